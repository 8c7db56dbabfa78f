package com.eldanex.commerce;

import com.eldanex.commerce.lib.encrypt.CipherType;
import com.eldanex.commerce.lib.net.tcp.TcpListener;
import com.eldanex.commerce.lib.net.tcp.TcpPackBuffer;
import com.eldanex.commerce.lib.net.tcp.TcpSocketClient;
import com.eldanex.commerce.sdk.cmdHandler.CasWriteData;
import com.eldanex.commerce.sdk.cmdHandler.pack.PackConstants;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.data.Store;
import standin.room.RoomStandIn;

/**
 * A second client in a room (the anchor, another viewer, a manager), speaking the room protocol with the
 * app's packet code: it logs in at the CAS stand-in with the session token ("meck") the account server would
 * have given, then says and gives things and reads what the room sends it.
 */
public class RoomPeer implements TcpListener {
	public final long uid;
	public final int roomId;
	private final TcpSocketClient mClient;
	private final List<byte[]> mPackets = new CopyOnWriteArrayList<byte[]>();

	public RoomPeer(long uid, int roomId) throws Exception {
		this(uid, roomId, false);
	}

	/** Logs in (taking the mic when it publishes) and waits until the room has let it in. */
	public RoomPeer(long uid, int roomId, boolean publish) throws Exception {
		this.uid = uid;
		this.roomId = roomId;
		String meck = "meck-" + uid;
		synchronized (Store.get()) {
			Store.get().user(uid).put("meck", meck);
		}
		mClient = new TcpSocketClient(RoomStandIn.HOST, RoomStandIn.start().casPort);
		mClient.packBuffer = TcpPackBuffer.newCProtocolsInstance(PackConstants.CAS_LOGIN_KEY.getBytes("GB2312"), CipherType.AES_C);
		mClient.setTcpListener(this);
		send(CasWriteData.login(uid, roomId, "", meck, "", publish, "", "", (short) 1));
		ByteBuffer login = await(1002);
		login.readLong();
		login.readInt();
		if (login.readByte() != 1) {
			throw new AssertionError(uid + " not let into room " + roomId);
		}
	}

	public void send(byte[] packet) throws Exception {
		mClient.send(mClient.packBuffer.pack(packet));
	}

	/** The fields after the type of the next packet of this type received, or null. */
	public ByteBuffer poll(int type) throws IOException {
		for (byte[] packet : mPackets) {
			ByteBuffer data = new ByteBuffer(packet);
			if (data.readShort() == type) {
				mPackets.remove(packet);
				return data;
			}
		}
		return null;
	}

	/** Waits for the next packet of this type (the app's main looper does not run meanwhile). */
	public ByteBuffer await(int type) throws Exception {
		for (int i = 0; i < 250; i++) {
			ByteBuffer data = poll(type);
			if (data != null) {
				return data;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no packet " + type);
	}

	/** The text of a chat line (1007) whose room id and sender have been read: what follows them is skipped up to it. */
	public static String chatText(ByteBuffer line) throws IOException {
		line.readInt();
		line.readLong();
		line.readByte();
		line.readShort();
		line.readShort();
		line.readInt();
		line.readShort();
		line.readInt();
		ByteBuffer.readGB18030String(line);
		return ByteBuffer.readGB18030String(line);
	}

	/** Drops the packets received so far. */
	public void forget() {
		mPackets.clear();
	}

	/** Logs out of the room, then closes the connection. */
	public void leave() throws Exception {
		send(CasWriteData.logout(uid, roomId));
		close();
	}

	/** Drops the connection without logging out. */
	public void close() {
		mClient.close();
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
				mClient.packBuffer = TcpPackBuffer.newCProtocolsInstance(key, CipherType.AES_C);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		mPackets.add(datas);
	}

	@Override
	public void onDisconnect(int what, String msg) {
	}

	@Override
	public void onError(int what, String msg) {
	}
}
