/*
 * Keeps a TCP link to a CQS server and turns that server's packets into messages for the room
 * command handler. The constructor picks a server from LiveRoomManager's cqsList and builds an
 * encrypted TcpSocketClient for it. The server is either a random entry matching the client's ISP
 * type and an apptype taken from the room id, or the next one in round-robin order. Outgoing
 * bodies from CqsWriteData (4005 room queries, 4008 polls) are wrapped by the client's packBuffer
 * before sending. Incoming packets are parsed by MyTcpListener and posted through handleMessage,
 * with the packet type as Message.what. One Android Handler runs both the keep-alive loop and the
 * one-shot connection check. The static last*Id fields carry the newest ids from 4010, 4024 and
 * 4211 packets into the next 4008 polls.
 */
package com.eldanex.commerce.sdk.cmdHandler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.eldanex.commerce.lib.encrypt.CipherType;
import com.eldanex.commerce.lib.net.tcp.TcpListener;
import com.eldanex.commerce.lib.net.tcp.TcpPackBuffer;
import com.eldanex.commerce.lib.net.tcp.TcpSocketClient;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.cmdHandler.bean.Cqs;
import com.eldanex.commerce.sdk.cmdHandler.bean.Room;
import com.eldanex.commerce.sdk.cmdHandler.pack.RunWayRS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CQS_NEW_BUGLE_ID_MOBILE;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CQS_PRESENT_WORLD_GOODS_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CQS_ROOM_LIST_ID_V3;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Random;

/**
 * CQS交互 命令解析类
 */
public class CqsCmdHandler {
	public static final String TAG = "CqsCmdHandler";

	public static final String RECEIVE_DATA = "receive_data";
  
	/**
	 * Round-robin position into cqsList, static so it is shared by every instance; takeCqsServer
	 * wraps it back to 0 once it reaches the list size.
	 */
	public static int availableCqsIndex = 0;

	// 活动送礼id
	public static long lastGiftId = 0L;
	// 世界送礼id
	public static long lastWorldGiftId = 0L;
	// 喇叭id标记
	public static long lastHornId = 0L;
	
	/** cqs检测连接延迟 5秒, 间隔时间 8秒 */
	private static final int CAS_CHECK_CONNECT_DELAY = 5 * 1000;
	/**
	 * Used as the delay of startcheckConnectionTask; the 5-second constant above only appears in
	 * the reconnect log text.
	 */
	private static final int CAS_CHECK_CONNECT_INTERVAL = 8 * 1000;
	
	/** cqs 心跳启动延迟 2秒, 间隔时间 10秒 */
	private static final int CQS_START_KEEP_LIVE_DELAY = 2 * 1000;
	/**
	 * The keep-alive task first runs 2 s after startCqsKeepLiveTask, then reposts itself every 10
	 * s.
	 */
	private static final int CQS_KEEP_LIVE_INTERVAL = 10 * 1000;

	/** room缓存过期 */
	private static final int CAS_SERVER_CACHE_EXPIRE_TIME = 60 * 1000;

	/**
	 * Room ids go out at most 50 per 4005 request, so 120 ids become batches of 50, 50 and 20.
	 */
	private static final int SEND_ROOM_LIST_SIZE = 50;
	
	/** tcp 连接对象 */
	public TcpSocketClient socketClient = null;

	/**
	 * Produces the raw request bodies that socketClient.packBuffer wraps before each send.
	 */
	private CqsWriteData write;

	private TcpListener myTcpListener = new MyTcpListener();

	/** cqs 服务 */
	private Cqs currentCqs;

	/** 伴于cqs连接生命周期的线程任务 */
	public Handler handler = new Handler();

	// ##########RoomCmdHandler
	public Handler roomCmdHandler;

	/**
	 * The socket is built right away, so a server must already be in LiveRoomManager's cqsList for
	 * currentCqs to be set.
	 */
	public CqsCmdHandler() {
		LogUtils.i(TAG, "new instance CqsCmdHandler");
		socketInit();
	}

	/** 初始化Tcp 连接 * */
	private void socketInit() {
		// 连接服务器

		try {
			takeCqsServer();

			write = new CqsWriteData();

			// A second pick is tried only when the first left currentCqs unset.
			if (currentCqs == null) {
				takeCqsServer();
			}
			
			LogUtils.i(TAG, "ip:"+currentCqs.address +",port:" +currentCqs.port);
			socketClient = new TcpSocketClient(currentCqs.address,
					currentCqs.port);
			LogUtils.i(TAG, "ip:"+currentCqs.address +",port:" +currentCqs.port);

			socketClient.isWorkSleep = true;
			socketClient.setTcpListener(myTcpListener);

			// Outgoing bodies are passed through pack() of this buffer, keyed with the GB2312
			// bytes of the given string and the AES_C cipher type.
			TcpPackBuffer tcpPackBuffer = TcpPackBuffer
					.newCProtocolsInstance(
							"CQS_AES_KEY_PLACEHOLDER".getBytes("GB2312"),
							CipherType.AES_C);
			socketClient.packBuffer = tcpPackBuffer;

			// Cached target for handleMessage; if it is still null here, handleMessage looks it up
			// again.
			roomCmdHandler = LiveRoomManager.getInstance().getRoomCmdHandler()
					.getHandler();
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}

	}

	/**
	 * Nulling socketClient makes the next send rebuild it through socketInit; the pending
	 * connection check is cancelled, but the keep-alive loop keeps running.
	 */
	public void close() {
		if (socketClient != null) {
			socketClient.close();
			LogUtils.i(TAG, "socketClient close::");
		}
		socketClient = null;
		cancelCheckConnectionTask();
	}

	/** 请求解析服务trans ip */
	public void sendCASInfo() {
		// Rebuilds the connection lazily after close() or a reconnect.
		if (socketClient == null) {
			socketInit();
		}

		// cqs连接成功后对应的cas未连接成功时应重试

		LiveRoomManager.getInstance().loginState = 0;

		// loginState was reset to 0 just above; checkConnection treats any state other than 2 as
		// not yet logged in and retries.
		try {
			byte[] msg1 = write._4005();
			msg1 = socketClient.packBuffer.pack(msg1);
			socketClient.send(msg1);
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}

	}

	/** 请求解析服务cas ip */
	public void sendCASInfo(ArrayList<Integer> roomLists) {
		// With no server list yet, the ids are parked in LiveRoomManager and sent later by
		// requestCasInfo.
		if (LiveRoomManager.getInstance().cqsList == null) {
			LiveRoomManager.getInstance().addRequestRoomIds(roomLists);
		} else {
			// A null or empty list sends nothing.
			if (roomLists != null && roomLists.size() != 0) {
				if (socketClient == null) {
					socketInit();
				}

				LogUtils.i(TAG, "CqsCmdHandler sendCAS list size:"+ roomLists.size());

				ArrayList<Integer> sendlists = new ArrayList<Integer>();

				// Consumes roomLists in place, so the caller's list is empty when this returns.
				while (roomLists.size() > 0) {

					for (int i = 0; i < SEND_ROOM_LIST_SIZE; i++) {
						if (roomLists.size() > 0) {
							Integer id = roomLists.remove(0);
							sendlists.add(id);
						}
					}

					sendCASListInfo(sendlists);
					// The same batch list is reused, so it is cleared after each send.
					sendlists.clear();
				}
			}
		}

	}
	
	/**
	 * Relies on the caller having created socketClient; only sendCASInfo(ArrayList) calls it,
	 * after that check.
	 */
	private void sendCASListInfo(ArrayList<Integer> roomLists) {
		try {
			byte[] msg1 = write._4005(roomLists);
			msg1 = socketClient.packBuffer.pack(msg1);
			socketClient.send(msg1);
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		
	}	

	/**
	 * Flushes ids queued while cqsList was null, then restarts the keep-alive loop, which happens
	 * even when nothing was queued.
	 */
	public void requestCasInfo() {
		ArrayList<Integer> roomLists = LiveRoomManager.getInstance()
				.getRequestRoomIds();
		int dealRoomCount = 0;
		if (roomLists != null && roomLists.size() > 0) {
			dealRoomCount = roomLists.size();
			sendCASInfo(roomLists);
		}

		startCqsKeepLiveTask();
		LogUtils.i(TAG, "requestCasInfo deal room count:" + dealRoomCount);
	}

	public void sendRunAway() {
		// The three ids are read once up front, so the three polls below use values from the same
		// moment.
		long hornId = lastHornId;
		long giftId = lastGiftId;
		long worldGiftId = lastWorldGiftId;
		
		if (socketClient == null) {
			socketInit();
		}
		LogUtils.i(TAG, "CqsCmdHandler sendRunAway lastGiftId:" +lastGiftId);
		try {
			// Three 4008 polls, pairing the codes 0, 10 and 18 with the last gift, world gift and
			// horn ids seen in incoming packets.
			byte[] msg2 = socketClient.packBuffer.pack(write._4008((short) 0, giftId));
			socketClient.send(msg2);
			 
			byte[] msg3 = socketClient.packBuffer.pack(write._4008((short) 10, worldGiftId));
			socketClient.send(msg3);
			
			byte[] msg5 = socketClient.packBuffer.pack(write._4008((short) 18, hornId));
			socketClient.send(msg5);
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}

	}

	/**
	 * 检测连接线程
	 */
	private Runnable checkConnectionTask = new Runnable() {

		public void run() {
			LogUtils.i(TAG, "CqsCmdHandler checkConnectionTask");
			// Runs once per post; checkConnection never reposts it.
			checkConnection();
		}
	};

	/**
	 * 检验cas服务连接并重新链接
	 */
	private void checkConnection() {
		// With retry on, reconnect and post 100005 when the room has no CAS address. Stop checking
		// when logged in (state 2) or the room is locked. Otherwise reconnect and post 100005 as
		// well.
		if (LiveRoomManager.getInstance().isRetryOn) {

			// cqs连接未连接成功时应当重试cqs
			if (TextUtils.isEmpty(LiveRoomManager.getInstance().room.CasAddress)) {
				LogUtils.e(TAG, "CqsCmdHandler checkConnection retry connection cqs");
				cqsTryConnect();
				handleMessage(100005, null);
				return;

			} else if (LiveRoomManager.getInstance().loginState == 2
					|| (LiveRoomManager.getInstance().room != null
							&& LiveRoomManager.getInstance().room.isLock())) {
				cancelCheckConnectionTask();
			} else if (LiveRoomManager.getInstance().loginState != 2) {
				LogUtils.e(
						TAG,
						"CqsCmdHandler checkConnection retry connection CAS roomId:"
								+ LiveRoomManager.getInstance().room.m_szRoomId);
				cqsTryConnect();
				handleMessage(100005, null);
			}

		}
		// With retry off, the whole LiveRoomManager session is closed.
		if (!LiveRoomManager.getInstance().isRetryOn) {
			LiveRoomManager.getInstance().close(true, true);
		}
	}

	/**
	 * 开始检测Tcp连接线程
	 */
	public void startcheckConnectionTask() {
		// Cancelling first keeps at most one check pending; it fires once after 8 s.
		cancelCheckConnectionTask();
		if ((handler != null))
			handler.postDelayed(checkConnectionTask,
					CAS_CHECK_CONNECT_INTERVAL);
	}

	/**
	 * 停止检测Tcp连接线程
	 */
	private void cancelCheckConnectionTask() {
		if ((handler != null))
			handler.removeCallbacks(checkConnectionTask);
	}

	/**
	 * 心跳保持连接线程
	 */
	private Runnable keepLiveTask = new Runnable() {

		// Order per tick: poll the latest ids, re-request rooms, then the room handler's
		// keep-alive. The repost comes last, so an exception in an earlier step ends the loop.
		public void run() {
			LogUtils.i(TAG, "CqsCmdHandler keepLiveTask");
			sendRunAway();
			updateRoomInfoCache();
			LiveRoomManager.getInstance().getRoomCmdHandler()
					.casKeepLiveAndReqestFlower();
			if ((handler != null))
				handler.postDelayed(keepLiveTask, CQS_KEEP_LIVE_INTERVAL);
		}
	};

	/**
	 * 开始心跳保持连接
	 */
	public void startCqsKeepLiveTask() {
		// Cancelling first stops repeated calls from stacking parallel loops.
		cancelCqsKeepLiveTask();
		if ((handler != null))
			handler.postDelayed(keepLiveTask, CQS_START_KEEP_LIVE_DELAY);
	}

	/**
	 * 停止心跳保持连接
	 */
	private void cancelCqsKeepLiveTask() {
		if ((handler != null))
			handler.removeCallbacks(keepLiveTask);
	}

	/**
	 * 更新房间缓存
	 */
	public void updateRoomInfoCache() {
		
		// Gets room ids from LiveRoomManager using the 60-second expiry and re-requests them
		// through sendCASInfo, which sends them in batches of 50.
		ArrayList<Integer> roomIds = LiveRoomManager.getInstance().getRoomList(
				CAS_SERVER_CACHE_EXPIRE_TIME);
		sendCASInfo(roomIds);
	}

	/**
	 * 通知响应界面处理
	 * 
	 * @param msg
	 */
	private void handleMessage(int packType, Object msg) {
		// Looked up lazily in case it was not available when the socket was built.
		if (roomCmdHandler == null) {
			roomCmdHandler = LiveRoomManager.getInstance()
					.getRoomCmdHandler().getHandler();
		}

		Bundle bundle = new Bundle();
		// The cast requires a Serializable payload; null, used for 100005, passes through.
		bundle.putSerializable(RECEIVE_DATA, (Serializable) msg);
		Message msg1 = new Message();
		msg1.what = packType;
		msg1.setData(bundle);
		// The message is dropped when no room handler can be found.
		if (roomCmdHandler != null) {
			roomCmdHandler.sendMessage(msg1);
		}
	}

	/** 选择可用的cqs服务 */
	private void takeCqsServer() {
		// A null or empty cqsList leaves currentCqs unchanged.
		if (LiveRoomManager.getInstance().cqsList != null
				&& LiveRoomManager.getInstance().cqsList.size() > 0) {
			if (availableCqsIndex >= LiveRoomManager.getInstance().cqsList
					.size()) {
				availableCqsIndex = 0;
			}

			// 匹配网络分流方式
			if (isMatchNetType()) {
				String roomIdStr = String.valueOf(LiveRoomManager.roomID);
				String apptype = "";

				// The apptype comes from the first digit of roomID: a roomID of 512345 takes the
				// "5" branch. Other leading digits leave it empty, so only servers with an empty
				// apptype match.
				if (roomIdStr.startsWith("2"))
					apptype = "kele55";
				if (roomIdStr.startsWith("5"))
					apptype = "qixi55";
				if (roomIdStr.startsWith("6"))
					apptype = "pingguo55";
				Log.i(TAG, "roomId:" + roomIdStr + " apptype:" + apptype);
				ArrayList<Cqs> matchCqsList = new ArrayList<Cqs>();
				for (int i = 0; i < LiveRoomManager.getInstance().cqsList.size(); i++) {

					Cqs cqs = LiveRoomManager.getInstance().cqsList.get(i);
					// A server must match both the ISP type and the apptype to be a candidate.
					if (cqs.ispType == LiveRoomManager.getInstance().ClientSpType
							&& cqs.apptype.equals(apptype)) {
						matchCqsList.add(cqs);
					}

				}

				// Uniform random pick among the candidates; availableCqsIndex is not advanced in
				// this mode.
				Random rand = new Random();
				currentCqs = matchCqsList.get(rand
						.nextInt(matchCqsList.size()));
			}
			// 轮询方式
			else {
				// With 3 servers and index 2, server 2 is taken and the index becomes 3; the next
				// call wraps it to 0.
				currentCqs = LiveRoomManager.getInstance().cqsList
						.get(availableCqsIndex);
				LogUtils.i(TAG, "takeCqsServer availableCqsIndex:"
						+ availableCqsIndex + " ClientSpType:"
						+ LiveRoomManager.getInstance().ClientSpType
						+ " Cqs isType:" + currentCqs.ispType + " ip:"
						+ currentCqs.address + " port:" + currentCqs.port);
				availableCqsIndex++;
			}

		}

	}

	/**
	 * True as soon as any cqsList entry has the client's ISP type.
	 */
	private boolean isMatchNetType() {
		if (LiveRoomManager.getInstance().cqsList != null
				&& LiveRoomManager.getInstance().cqsList.size() > 0) {
			for (int i = 0; i < LiveRoomManager.getInstance().cqsList.size(); i++) {

				Cqs cqs = LiveRoomManager.getInstance().cqsList.get(i);
				if (cqs.ispType == LiveRoomManager.getInstance().ClientSpType) {
					return true;
				}
			}
		}

		return false;
	}

	/** cqs重新连接 */
	private void cqsTryConnect() {
		// No socket is opened here. close() nulls socketClient, and the next send rebuilds it
		// through socketInit, which picks a server again.
		LogUtils.i(TAG, "CqsCmdHandler cqsTryConnect close socket and new socket init");
		takeCqsServer();
		close();
		cancelCheckConnectionTask();

	}

	/**
	 * Called from the listener callbacks. Blocks the calling thread for 2 s, then drops the socket
	 * and posts 100005 to the room handler; it always returns true.
	 */
	boolean reConnection() {
		LogUtils.e("CqsCmdHandler", "CqsCmdHandler 与服务器链接断开,"+ (CAS_CHECK_CONNECT_DELAY / 1000) + "秒后尝试重新链接");
		try {
			Thread.sleep(2000L);
			cqsTryConnect();
			handleMessage(100005, null);
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		return true;

	}

	private class MyTcpListener implements TcpListener {
		/** 根据协议解析收到的数据并交由主界面处理 */
		public void onReceiveData(byte[] datas) {
			// Each packet starts with a short type, and the rest is the body for the matching
			// _xxxx parser; unknown types are only logged.
			ByteBuffer dataBuffer = new ByteBuffer(datas);
			int packType = 0;
			try {
				packType = dataBuffer.readShort();
				LogUtils.i(TAG, "CqsCmdHandler onReceiveData packType:" + packType + " packSize:" + datas.length);
				switch (packType) {

				case 4023:
				{
					// 互动房间列表
					STRU_CL_CQS_ROOM_LIST_ID_V3 obj = _4023(dataBuffer);
					handleMessage(packType, obj);
				}
					break;

				case 4024:
				{
					// 世界送礼
					STRU_CL_CQS_PRESENT_WORLD_GOODS_ID obj = _4024(dataBuffer);
					handleMessage(packType, obj);
				}
					break;

				case 4211:
				{
					// 喇叭喊话
					STRU_CL_CQS_NEW_BUGLE_ID_MOBILE obj = _4211(dataBuffer);
					handleMessage(packType, obj);
				}
					break;
					
				case 4010:
				
					// 赠送礼物通知
					RunWayRS runWayRS = _4010(dataBuffer);
					handleMessage(packType, runWayRS);
					break;
				}
			} catch (IOException e) {
				LogUtils.printStackTrace(e);
			}
		}

		/**
		 * tcp 链接断开通知
		 */
		public void onDisconnect(int what, String msg) {

			LogUtils.e(TAG, "CqsCmdHandler onDisconnect 链接断开：" + msg);
			reConnection();
		}

		/**
		 * tcp 链接失败通知, 超时时重新链接
		 */
		public void onError(int what, final String msg) {
			LogUtils.e(TAG, "CqsCmdHandler onError 链接失败:" + msg);
			// Only errors whose text contains "timed out" reconnect; any other error is only
			// logged.
			if (msg.contains("timed out")) {
				reConnection();
			}
		}
	}

	/**
	 * Reads a fixed header, then m_nTotalNum room records. Each field is read in exact wire order,
	 * including the skipped byte after the name and the two trailing ints, so any change shifts
	 * every following room.
	 */
	private STRU_CL_CQS_ROOM_LIST_ID_V3 _4023(ByteBuffer data)
			throws IOException {
		STRU_CL_CQS_ROOM_LIST_ID_V3 obj = new STRU_CL_CQS_ROOM_LIST_ID_V3();
		obj.m_i64UserID = data.readLong();
		obj.m_lSessionKey = data.readInt();
		obj.m_bySearchType = data.readByte();
		obj.m_lCategoryID = data.readInt();
		obj.m_nStartIndex = data.readInt();
		obj.m_nTotalNum = data.readInt();

		obj.roomList = new ArrayList<Room>();
		for (int i = 0; i < obj.m_nTotalNum; i++) {
			Room room = new Room();
			room.m_szRoomId = (data.readInt());
			room.roomName = (ByteBuffer.readGB2312String(data));
			data.readByte();
			room.m_lRoomProperty = (data.readInt());
			room.m_lRoomState = (data.readInt());

			room.casIspType = (data.readByte());
			
			// The int is sign-extended into the long; long2IpStr uses only the low 32 bits, so the
			// sign does not matter.
			long lip = data.readInt();
			room.CasAddress = (long2IpStr(lip));
			room.casPort = (data.readShort());

			room.micNum = (data.readByte());
			room.m_wMaxUserCount = (data.readShort());
			room.m_wUserCount = (data.readShort());
			room.m_byRed = data.readByte();
			room.m_lPlugID = (data.readInt());

			room.m_lDegree = (data.readInt());

			room.m_lRoomTypePlugID = (data.readInt());
			// The receive time is stored so cached rooms can later be judged against the 60-second
			// expiry.
			room.cacheTimeMillis = System.currentTimeMillis();

			// 跳过未使用的两个字段
			data.readInt();
			data.readInt();
			obj.roomList.add(room);
		}

		// Only search type 2 updates LiveRoomManager's room list; every type is still posted to
		// the room handler.
		if (obj.m_bySearchType == 2) {
			LiveRoomManager.getInstance().updateRoomList(obj.roomList);
		}

		return obj;
	}

	/**
	 * Reads one gift notice in wire order. The gift id goes into lastGiftId for the next 4008
	 * poll, and giftType 1 tells it apart from world gifts (2).
	 */
	private RunWayRS _4010(ByteBuffer data) throws IOException {
		RunWayRS runWayRS = new RunWayRS();
		runWayRS.roomID = (data.readInt());
		runWayRS.roomName = (ByteBuffer.readGB2312String(data));
		runWayRS.sendUid = (data.readLong());
		runWayRS.sendNickName = (ByteBuffer.readGB2312String(data));
		runWayRS.recvUid = (data.readLong());
		runWayRS.recvNickName = (ByteBuffer.readGB2312String(data));
		runWayRS.goodsID = (data.readInt());
		runWayRS.baseGoodsID = (data.readInt());
		runWayRS.goodsCount = (data.readInt());
		runWayRS.sendTime = (data.readLong());

		int giftID = data.readInt();
		
		// The int id is widened into the static long.
		lastGiftId = giftID;

		// 跳过未使用的字段
		data.readInt();
		data.readLong();
		data.readLong();
		data.readLong();
		data.readLong();
		data.readLong();

		runWayRS.m_szDescript = ByteBuffer.readGB2312String(data);

		runWayRS.giftType = 1;

		return runWayRS;
	}

	/**
	 * Reads the full world-gift record, then copies its display fields into a RunWayRS with
	 * giftType 2, attached as obj.runWayRS.
	 */
	private STRU_CL_CQS_PRESENT_WORLD_GOODS_ID _4024(ByteBuffer data)
			throws IOException {
		STRU_CL_CQS_PRESENT_WORLD_GOODS_ID obj = new STRU_CL_CQS_PRESENT_WORLD_GOODS_ID();

		obj.m_lRoomID = data.readInt();
		obj.m_szRoomName = ByteBuffer.readGB2312String(data);
		obj.m_bySendStationID = data.readByte();
		obj.m_szSendStationName = ByteBuffer.readGB2312String(data);
		obj.m_bySendUserStationID = data.readByte();
		obj.m_szSendUserStationName = ByteBuffer.readGB2312String(data);
		obj.m_i64UserID = data.readLong();
		obj.m_szUserNickName = ByteBuffer.readGB2312String(data);
		obj.m_byRecvUserStationID = data.readByte();
		obj.m_szRecvUserStationName = ByteBuffer.readGB2312String(data);
		obj.m_i64RecvUserID = data.readLong();
		obj.m_szRecvUserNickName = ByteBuffer.readGB2312String(data);

		obj.m_lGoodsID = data.readInt();
		obj.m_lBaseGoodsID = data.readInt();
		obj.m_lGoodsCount = data.readInt();
		obj.m_i64SendTime = data.readLong();
		obj.m_i64WorldGiftID = data.readLong();
		obj.m_lActionProperty = data.readInt();
		obj.m_szDescript = ByteBuffer.readGB2312String(data);
		obj.m_lOtherPara = data.readInt();
		obj.m_lOemID = data.readInt();

		obj.m_i64SendUserEquipState = data.readLong();
		obj.m_i64SendUserEquipState2 = data.readLong();

		obj.m_i64RecvUserEquipState = data.readLong();
		obj.m_i64RecvUserEquipState2 = data.readLong();

		RunWayRS runWayRS = new RunWayRS();
		runWayRS.roomID = (obj.m_lRoomID);
		runWayRS.roomName = (obj.m_szRoomName);
		runWayRS.sendUid = (obj.m_i64UserID);
		runWayRS.sendNickName = (obj.m_szUserNickName);
		runWayRS.recvUid = (obj.m_i64RecvUserID);
		runWayRS.recvNickName = (obj.m_szRecvUserNickName);
		runWayRS.goodsID = (obj.m_lGoodsID);
		runWayRS.baseGoodsID = (obj.m_lBaseGoodsID);
		runWayRS.goodsCount = (obj.m_lGoodsCount);
		runWayRS.sendTime = (obj.m_i64SendTime);
		runWayRS.m_szDescript = (obj.m_szDescript);
		// The sender's user station id is tried first. Ids 1/19, 2/21 and 6/23 share a name, 0 has
		// its own, and any other value leaves the name unset.
		if (obj.m_bySendUserStationID == 0) {
			runWayRS.sendStationName = GUA_GUA_STATE;
		} else if (obj.m_bySendUserStationID == 1
				|| obj.m_bySendUserStationID == 19) {
			runWayRS.sendStationName = KE_LE_STATE;
		} else if (obj.m_bySendUserStationID == 2
				|| obj.m_bySendUserStationID == 21) {
			runWayRS.sendStationName = QI_XI_STATE;
		} else if (obj.m_bySendUserStationID == 6
				|| obj.m_bySendUserStationID == 23) {
			runWayRS.sendStationName = PING_GUO_STATE;
		}

		// If the user station id matched nothing, the send station id is tried with the same
		// mapping.
		if (TextUtils.isEmpty(runWayRS.sendStationName)) {
			if (obj.m_bySendStationID == 0) {
				runWayRS.sendStationName = GUA_GUA_STATE;
			} else if (obj.m_bySendStationID == 1
					|| obj.m_bySendStationID == 19) {
				runWayRS.sendStationName = KE_LE_STATE;
			} else if (obj.m_bySendStationID == 2
					|| obj.m_bySendStationID == 21) {
				runWayRS.sendStationName = QI_XI_STATE;
			} else if (obj.m_bySendStationID == 6
					|| obj.m_bySendStationID == 23) {
				runWayRS.sendStationName = PING_GUO_STATE;
			}
		}

		// The receiver has no fallback id, so an unmatched value leaves resvStationName unset.
		if (obj.m_byRecvUserStationID == 0) {
			runWayRS.resvStationName = GUA_GUA_STATE;
		} else if (obj.m_byRecvUserStationID == 1
				|| obj.m_byRecvUserStationID == 19) {
			runWayRS.resvStationName = KE_LE_STATE;
		} else if (obj.m_byRecvUserStationID == 2
				|| obj.m_byRecvUserStationID == 21) {
			runWayRS.resvStationName = QI_XI_STATE;
		} else if (obj.m_byRecvUserStationID == 6
				|| obj.m_byRecvUserStationID == 23) {
			runWayRS.resvStationName = PING_GUO_STATE;
		}

		runWayRS.giftType = 2;
		obj.runWayRS = runWayRS;
		
		// The long world-gift id is kept for the next 4008 poll with code 10.
		lastWorldGiftId = obj.m_i64WorldGiftID;
		return obj;
	}

	private final static String GUA_GUA_STATE = "呱呱站";
	private final static String KE_LE_STATE = "可乐站";
	private final static String QI_XI_STATE = "七喜站";
	private final static String PING_GUO_STATE = "苹果站";

	/**
	 * Reads one horn message in wire order and stores its id in lastHornId for the next 4008 poll
	 * with code 18.
	 */
	public STRU_CL_CQS_NEW_BUGLE_ID_MOBILE _4211(ByteBuffer data)
			throws IOException {

		STRU_CL_CQS_NEW_BUGLE_ID_MOBILE obj = new STRU_CL_CQS_NEW_BUGLE_ID_MOBILE();
		obj.m_lBugleID = data.readInt();
		obj.m_i64UserID = data.readLong();
		obj.m_szNickName = ByteBuffer.readGB2312String(data);
		obj.m_lRoomID = data.readInt();
		obj.m_byBugleType = data.readByte();
		obj.m_byBackPic = data.readByte();
		obj.m_byScope = data.readByte();
		obj.m_byRepeatTimes = data.readByte();
		obj.m_szFontName = ByteBuffer.readGB2312String(data);
		obj.m_byFontSize = data.readByte();
		obj.m_dwFontColor = data.readInt();
		obj.m_strMsgText = ByteBuffer.readGB2312String(data);
		obj.m_i64GuaguaID = data.readLong();
		obj.m_szGuaguaName = ByteBuffer.readGB2312String(data);
		obj.m_szImgUrl = ByteBuffer.readGB2312String(data);
		obj.m_byIsAnchor = data.readByte();
		obj.m_lUserLevel = data.readInt();
		obj.m_lUserGrade = data.readInt();
		// Unlike the 4023 room records, this server address arrives as a string, not a packed int.
		obj.m_lCmsIP = ByteBuffer.readGB2312String(data);
		obj.m_stCmsPort = data.readShort();
		obj.m_stMicIndex = data.readShort();
		obj.m_lAudioChannelID = data.readInt();
		obj.m_lVideoChannelID = data.readInt();
		
		lastHornId = obj.m_lBugleID;
		
		return obj;
	}

	/**
	 * 将一个数值(低字节在前)转换为点分十进制ip
	 * 
	 * @param raw
	 * @return
	 */
	public static String long2IpStr(long raw) {
	    int byte0 = (int) raw;
	    int byte1 = (int) (raw >> 8);
	    int byte2 = (int) (raw >> 16);
	    int byte3 = (int) (raw >> 24);
	    
	    byte[] addr = new byte[] { (byte) byte0, (byte) byte1, (byte) byte2, (byte) byte3 };
	    String ip = null;
		try {
			ip = InetAddress.getByAddress(addr).getHostAddress();
		} catch (Exception e) {
		}

		return ip;
	}
}
