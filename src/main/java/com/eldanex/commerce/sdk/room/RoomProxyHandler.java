package com.eldanex.commerce.sdk.room;

import com.eldanex.commerce.lib.encrypt.CipherType;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.net.tcp.TcpListener;
import com.eldanex.commerce.lib.net.tcp.TcpPackBuffer;
import com.eldanex.commerce.lib.net.tcp.TcpSocketClient;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.Cqs;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;
import com.eldanex.commerce.sdk.room.pack.PackConstants;
import com.eldanex.commerce.sdk.room.pack.rlsp.STRU_RLSP_SVR_FORCE_DISCONNECT;

import java.io.IOException;

/**
 * The signed-in user's session with the logic server, which the CQS servers of getserver.do also
 * serve. It tells this client when the account signs in on another client
 * (STRU_RLSP_SVR_FORCE_DISCONNECT, which closes the room).
 */
public class RoomProxyHandler implements TcpListener {
	private static final String TAG = "RoomProxyHandler";
	/** The key of the logic server session, the same as the CQS key. */
	private static final String LOGIC_SERVER_KEY = "CQS_AES_KEY_PLACEHOLDER";

	private static RoomProxyHandler sInstance;
	private TcpSocketClient mSocketClient;

	public static synchronized RoomProxyHandler getInstance() {
		if (sInstance == null) {
			sInstance = new RoomProxyHandler();
		}
		return sInstance;
	}

	/** Opens the session on a server of the CQS list (one of the client's ISP type if there is one). */
	public synchronized void reqLogicServer() {
		LiveRoomManager manager = LiveRoomManager.getInstance();
		if (manager.cqsList == null || manager.cqsList.isEmpty()) {
			LogUtils.w(TAG, "no server list yet, no logic server session");
			return;
		}
		Cqs server = manager.cqsList.get(0);
		for (Cqs cqs : manager.cqsList) {
			if (cqs.ispType == manager.ClientSpType) {
				server = cqs;
				break;
			}
		}
		if (mSocketClient != null) {
			mSocketClient.close();
		}
		try {
			mSocketClient = new TcpSocketClient(server.address, server.port);
			mSocketClient.packBuffer = TcpPackBuffer.newCProtocolsInstance(LOGIC_SERVER_KEY.getBytes("GB2312"), CipherType.AES_C);
			mSocketClient.setTcpListener(this);
			byte[] login = new ByteBuffer().writeShort(PackConstants.RLSP_LOGIN_RQ).writeLong(LiveSDKManager.getInstance().getUid())
					.writeGB2312String(LiveSDKManager.getInstance().getMeck()).toByteArray();
			mSocketClient.send(mSocketClient.packBuffer.pack(login));
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
	}

	@Override
	public void onReceiveData(byte[] datas) {
		ByteBuffer data = new ByteBuffer(datas);
		try {
			if (data.readShort() == PackConstants.RLSP_SVR_FORCE_DISCONNECT) {
				STRU_RLSP_SVR_FORCE_DISCONNECT disconnect = new STRU_RLSP_SVR_FORCE_DISCONNECT();
				disconnect.m_dwErrorCode = data.readInt();
				synchronized (this) {
					mSocketClient.close();
					mSocketClient = null;
				}
				EventBusManager.getInstance().post(disconnect);
			}
		} catch (IOException e) {
			LogUtils.printStackTrace(e);
		}
	}

	@Override
	public void onDisconnect(int what, String msg) {
		LogUtils.w(TAG, "logic server session lost: " + msg);
	}

	@Override
	public void onError(int what, String msg) {
		LogUtils.w(TAG, "logic server unreachable: " + msg);
	}
}
