package com.eldanex.commerce.sdk.cmdHandler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eldanex.commerce.lib.encrypt.CipherType;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.net.tcp.TcpPackBuffer;
import com.eldanex.commerce.lib.net.tcp.TcpSocketClient;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.cmdHandler.bean.CMSAddress;
import com.eldanex.commerce.sdk.cmdHandler.bean.Room;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.pack.PackConstants;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CAS_CL_PACKAGE_RQ;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CAS_CL_ROOM_USERNUMBER_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CHECK_CAS_KEEP_LIVE_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CQS_ROOM_LIST_ID_V3;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * The CAS (room server) connection: logs in to the room CQS named (4023), sends the room commands,
 * and turns the packets RoomReadData parsed into EventBus events of the same classes, which the
 * screens subscribe to. It also watches the keep-alive answers and tells the screens when the
 * room has gone quiet ("alreadyLogout": after 20 s a reconnect is tried, after 120 s the room is
 * given up).
 */
public class RoomCmdHandler {
	private static final String TAG = "RoomCmdHandler";

	public static final String ALREADY_LOGOUT = "alreadyLogout";
	public static final String ON_RELOGIN = "onReLogin";
	/** Without a keep-alive answer for this long the room is reconnected (and the screens told). */
	public static final int RECONNECT_TIME = 20 * 1000;
	/** Without a keep-alive answer for this long the room is given up. */
	public static final int LOGOUT_TIME = 2 * 60 * 1000;

	/** CAS ask-action kinds: my free flowers, and flowers given. */
	private static final int ASK_MY_FLOWER = 17;
	private static final int ASK_SEND_FLOWER = 18;
	private static final int MIC_TYPE_PRIVATE = 2;

	/** True from a successful CAS login until logout, close or a lost connection. */
	public volatile boolean isInit;

	private volatile TcpSocketClient socketClient;
	/** When the CAS last answered (login or keep-alive); 0 when not watched. */
	private volatile long mAliveTime;

	private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			onPacket(msg.what, msg.getData().getSerializable(RoomReadData.RECEIVE_DATA));
			return true;
		}
	});

	public Handler getHandler() {
		return handler;
	}

	/** Connects to the room's CAS and logs in as LiveRoomManager.roomUser (with roomPwd, if any). */
	public void login(Room room) {
		close();
		LiveRoomManager manager = LiveRoomManager.getInstance();
		LiveRoomManager.roomID = room.m_szRoomId;
		TcpSocketClient client = new TcpSocketClient(room.CasAddress, room.casPort);
		try {
			client.packBuffer = TcpPackBuffer.newCProtocolsInstance(PackConstants.CAS_LOGIN_KEY.getBytes("GB2312"), CipherType.AES_C);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		client.setTcpListener(new RoomReadData(this, client, handler));
		socketClient = client;
		manager.loginState = 1;
		RoomUser user = manager.roomUser;
		LogUtils.i(TAG, "login room " + room.m_szRoomId + " at " + room.CasAddress + ":" + room.casPort + " as " + user.uid);
		send(CasWriteData.login(user.uid, room.m_szRoomId, user.name, user.mesk, manager.roomPwd, manager.isUpLoad,
				user.m_szCity, user.m_szFaceUrl, manager.shortVersion));
	}

	/** Called by RoomReadData once a login reply says the user is in. */
	public void roomInfoInit() {
		isInit = true;
		mAliveTime = System.currentTimeMillis();
	}

	/** Drops the CAS connection (no logout is sent). */
	public void close() {
		isInit = false;
		TcpSocketClient client = socketClient;
		socketClient = null;
		if (client != null) {
			client.close();
		}
	}

	public void reqLogout() {
		LiveRoomManager manager = LiveRoomManager.getInstance();
		manager.isRetryOn = false;
		if (isInit) {
			send(CasWriteData.logout(manager.roomUser.uid, LiveRoomManager.roomID));
		}
		isInit = false;
	}

	/** Called with every CQS keep-alive (10 s): the CAS keep-alive, the free flower count and the silence watch. */
	public void casKeepLiveAndReqestFlower() {
		LiveRoomManager manager = LiveRoomManager.getInstance();
		if (isInit) {
			send(CasWriteData.keepLive(LiveRoomManager.roomID, manager.roomUser.uid, (int) manager.key));
			send(CasWriteData.askAction(LiveRoomManager.roomID, manager.roomUser.uid, 0, ASK_MY_FLOWER, 0));
		}
		long aliveTime = mAliveTime;
		if (manager.isRetryOn && aliveTime > 0) {
			long silent = System.currentTimeMillis() - aliveTime;
			if (silent >= LOGOUT_TIME) {
				mAliveTime = 0;
				postNotice(ALREADY_LOGOUT, LOGOUT_TIME);
			} else if (silent >= RECONNECT_TIME) {
				postNotice(ALREADY_LOGOUT, RECONNECT_TIME);
				if (isInit) {
					manager.reConnection();
				}
			}
		}
	}

	public void sendMsg(long dstUid, String text, boolean isPrivate) {
		send(CasWriteData.message(LiveRoomManager.roomID, myUid(), dstUid, isPrivate, text));
	}

	/** A paid fly-screen message ("弹幕"): goods baseGoodsId x count is spent on it. */
	public void sendBarrage(byte type, byte scope, int baseGoodsId, int count, String text, RoomUser recvUser) {
		send(CasWriteData.depleteGoods(LiveRoomManager.roomID, myUid(), type, scope, baseGoodsId, count, text, recvUser.uid));
	}

	/** A horn to every room, carrying the anchor's live (its CMS and channels) so others can jump there. */
	public void sendHorn(String text, byte type, byte backPic, byte scope, byte repeatTimes, RoomUser anchor, CMSAddress cms) {
		LiveRoomManager manager = LiveRoomManager.getInstance();
		send(CasWriteData.sendBugle(LiveRoomManager.roomID, myUid(), text, type, backPic, scope, repeatTimes, anchor.uid,
				anchor.name, anchor.m_szFaceUrl, cms != null ? cms.roomIp : "", cms != null ? cms.roomPort : 0,
				manager.micIndex, (int) manager.alAudioChannelID, (int) manager.alVideoChannelID));
	}

	public void sendGoods(long recvUid, String recvName, int goodsId, int baseGoodsId, int count) {
		send(CasWriteData.presentGoods(LiveRoomManager.roomID, myUid(), recvUid, recvName, goodsId, baseGoodsId, count));
	}

	/** A gift out of the user's parcel. */
	public void sendPackgeGoods(long recvUid, int goodsId, int baseGoodsId, int count) {
		send(CasWriteData.packagePresent(LiveRoomManager.roomID, myUid(), recvUid, goodsId, baseGoodsId, count));
	}

	public void sendFlower(long recvUid, int count) {
		send(CasWriteData.askAction(LiveRoomManager.roomID, myUid(), recvUid, ASK_SEND_FLOWER, count));
	}

	/** A live room action told to the room: 2 share, 3 first tap (light up), 4 tap (like), 5 anchor stops. */
	public void sendGaretId(short opt, long anchorUid, String anchorName) {
		send(CasWriteData.liveBroadcast(LiveRoomManager.roomID, myUid(), opt, anchorUid, anchorName));
	}

	/** 1: the user follows uid; 6: the anchor makes uid a manager. */
	public void sendFollowOrShare(short opt, long uid, String name) {
		send(CasWriteData.liveBroadcast(LiveRoomManager.roomID, myUid(), opt, uid, name));
	}

	public void sendShareVideoView(long anchorUid) {
		send(CasWriteData.shareVideo(LiveRoomManager.roomID, myUid(), anchorUid));
	}

	/** A PC room manager action (0 kick, 3 forbid text, ...). */
	public void sendManageOnUser(long managerUid, long dstUid, short opt, int param, String reason) {
		send(CasWriteData.managerOnUser(LiveRoomManager.roomID, managerUid, dstUid, opt, param, reason));
	}

	/** A live room manager action: 22 mute, 23 kick, 24 limit IP, 25 limit device. */
	public void sendManageOnUserV2(long anchorUid, long managerUid, long dstUid, short opt, int param, String reason) {
		send(CasWriteData.managerOnUserV4(LiveRoomManager.roomID, anchorUid, managerUid, dstUid, opt, param, reason));
	}

	public void sendUserStateChange(long uid, int state) {
		send(CasWriteData.userState(LiveRoomManager.roomID, uid, state));
	}

	/** The anchor announces the mic and channels it publishes on. */
	public void sendMicUserChange(short micIndex, int audioChannel, int videoChannel) {
		send(CasWriteData.micUserChange(LiveRoomManager.roomID, myUid(), micIndex, audioChannel, videoChannel));
	}

	/** Asks for the CMS of the anchor's mobile mic (answered by 1057). */
	public void reqPrivateMicCMS(long anchorUid, int micIndex) {
		send(CasWriteData.cmsAddress(LiveRoomManager.roomID, myUid(), anchorUid, MIC_TYPE_PRIVATE, micIndex, true));
	}

	/** Asks for the CMS of a PC room private mic (answered by 1057). */
	public void reqRoomPrivateMicCMS(long speakerUid, int micIndex) {
		send(CasWriteData.cmsAddress(LiveRoomManager.roomID, myUid(), speakerUid, MIC_TYPE_PRIVATE, micIndex, true));
	}

	/** Stops watching the private mic of speakerUid. */
	public void callPrivateMicCMS(long speakerUid) {
		send(CasWriteData.cmsAddress(LiveRoomManager.roomID, myUid(), speakerUid, MIC_TYPE_PRIVATE, -1, false));
	}

	/** Where the anchor recvUid (who got a gift from sendUid) is live now (answered by 1229). */
	public void getRoomLiveMicInfo(int roomId, long recvUid, long sendUid, String sendNickName, int baseGoodsId) {
		send(CasWriteData.roomMobileOnMicInfo(roomId, recvUid, sendUid, sendNickName, baseGoodsId));
	}

	private long myUid() {
		return LiveRoomManager.getInstance().roomUser.uid;
	}

	private void send(byte[] packet) {
		TcpSocketClient client = socketClient;
		if (client == null) {
			LogUtils.w(TAG, "not connected to CAS, packet dropped");
			return;
		}
		try {
			client.send(client.packBuffer.pack(packet));
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
	}

	private void postNotice(String describ, int overTime) {
		STRU_CHECK_CAS_KEEP_LIVE_ID notice = new STRU_CHECK_CAS_KEEP_LIVE_ID();
		notice.m_roomId = LiveRoomManager.roomID;
		notice.m_describ = describ;
		notice.overTime = overTime;
		EventBusManager.getInstance().post(notice);
	}

	/** A packet from CAS (RoomReadData) or CQS (CqsCmdHandler), on the main thread. */
	private void onPacket(int packType, Serializable data) {
		switch (packType) {
			case 4023:
				onRoomList((STRU_CL_CQS_ROOM_LIST_ID_V3) data);
				return;
			case 1035:
				mAliveTime = System.currentTimeMillis();
				return;
			case 100005:
				// CQS moved to its next server: the screens log in again.
				postNotice(ON_RELOGIN, 0);
				return;
			default:
				break;
		}
		if (data == null) {
			return;
		}
		if (data instanceof RoomUser) {
			((RoomUser) data).packType = packType;
		}
		EventBusManager.getInstance().post(data);
		if (packType == 1040 || packType == 1226 || packType == 1005 || packType == 1006 || packType == 1015) {
			STRU_CAS_CL_ROOM_USERNUMBER_ID number = new STRU_CAS_CL_ROOM_USERNUMBER_ID();
			number.m_lRoomID = LiveRoomManager.roomID;
			EventBusManager.getInstance().post(number);
		}
	}

	/** CQS named the CAS of rooms: the room being entered is logged in to, unless it is locked. */
	private void onRoomList(STRU_CL_CQS_ROOM_LIST_ID_V3 list) {
		LiveRoomManager manager = LiveRoomManager.getInstance();
		for (Room room : list.roomList) {
			if (room.m_szRoomId == LiveRoomManager.roomID && manager.loginState == 0 && manager.isRetryOn) {
				manager.room = room;
				if (room.isLock()) {
					STRU_CAS_CL_PACKAGE_RQ locked = new STRU_CAS_CL_PACKAGE_RQ();
					locked.isFlag = true;
					EventBusManager.getInstance().post(locked);
				} else {
					login(room);
				}
			}
		}
	}
}
