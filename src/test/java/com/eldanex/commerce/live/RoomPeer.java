package com.eldanex.commerce.live;

import com.eldanex.commerce.lib.encrypt.CipherType;
import com.eldanex.commerce.lib.net.tcp.TcpListener;
import com.eldanex.commerce.lib.net.tcp.TcpPackBuffer;
import com.eldanex.commerce.lib.net.tcp.TcpSocketClient;
import com.eldanex.commerce.sdk.cmdHandler.CasWriteData;
import com.eldanex.commerce.sdk.cmdHandler.pack.PackConstants;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.data.Store;
import standin.room.RoomStandIn;

/** A second client in a room (the anchor or another viewer), speaking the room protocol with the app's packet code. */
class RoomPeer implements TcpListener {
	final long uid;
	final int roomId;
	final TcpSocketClient client;
	final List<byte[]> packets = new CopyOnWriteArrayList<byte[]>();

	RoomPeer(long uid, int roomId, boolean publish) throws Exception {
		this.uid = uid;
		this.roomId = roomId;
		String meck = "peer-" + uid;
		synchronized (Store.get()) {
			Store.get().user(uid).put("meck", meck);
		}
		client = new TcpSocketClient(RoomStandIn.HOST, RoomStandIn.start().casPort);
		client.packBuffer = TcpPackBuffer.newCProtocolsInstance(PackConstants.CAS_LOGIN_KEY.getBytes("GB2312"), CipherType.AES_C);
		client.setTcpListener(this);
		send(CasWriteData.login(uid, roomId, "", meck, "", publish, "", "", (short) 1));
		ByteBuffer login = await(1002);
		login.readLong();
		login.readInt();
		if (login.readByte() != 1) {
			throw new AssertionError(uid + " not let into room " + roomId);
		}
	}

	void send(byte[] packet) throws Exception {
		client.send(client.packBuffer.pack(packet));
	}

	/** The fields after the type of the next packet of this type received, or null. */
	ByteBuffer poll(int type) throws IOException {
		for (byte[] packet : packets) {
			ByteBuffer data = new ByteBuffer(packet);
			if (data.readShort() == type) {
				packets.remove(packet);
				return data;
			}
		}
		return null;
	}

	/** Waits for the login reply (the app need not run for it). */
	private ByteBuffer await(int type) throws Exception {
		for (int i = 0; i < 250; i++) {
			ByteBuffer data = poll(type);
			if (data != null) {
				return data;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no packet " + type);
	}

	/** Drops the packets received so far. */
	void forget() {
		packets.clear();
	}

	void leave() throws Exception {
		send(CasWriteData.logout(uid, roomId));
		client.close();
	}

	@Override
	public void onReceiveData(byte[] datas) {
		try {
			ByteBuffer data = new ByteBuffer(datas);
			if (data.readShort() == 1002) {
				// what follows the login reply comes with the session key it carries
				data.readLong();
				data.readInt();
				data.readByte();
				ByteBuffer.readGB2312String(data);
				data.readInt();
				byte[] key = new byte[data.readShort()];
				data.read(key, 0, key.length);
				client.packBuffer = TcpPackBuffer.newCProtocolsInstance(key, CipherType.AES_C);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		packets.add(datas);
	}

	@Override
	public void onDisconnect(int what, String msg) {
	}

	@Override
	public void onError(int what, String msg) {
	}
}
