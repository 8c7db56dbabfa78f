package com.eldanex.commerce.sdk.cmdHandler;

import com.eldanex.commerce.sdk.bean.Gift;
import com.eldanex.commerce.sdk.cmdHandler.bean.CMSAddress;
import com.eldanex.commerce.sdk.cmdHandler.bean.Cqs;
import com.eldanex.commerce.sdk.cmdHandler.bean.Room;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MEDIA_CONFIG_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MIC_STATE_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MIC_STATE_ID_V2;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MOBILE_MIC_STATE_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_USER_DUMMY_INFO_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_MIC_STATE_INFO;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_MIC_STATE_INFO_V2;
import com.eldanex.commerce.sdk.cmdHandler.utils.UserGradeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The room the user is in: the login (through CQS to the room's CAS), the room state the CAS packets
 * build up (users, mics, media configs, CMS address), the cached room list of CQS, and the two
 * connections' handlers.
 */
public class LiveRoomManager {
	private static LiveRoomManager sInstance;

	/** The room being entered or in; 0 when none. Its first digit picks the CQS app type. */
	public static int roomID;
	public static final int m_lOemID = 76;
	/** The mobile (anchor) mic state of the last full 1171 list. */
	public static STRU_CL_CAS_MOBILE_MIC_STATE_ID liveMicState;
	/** The users on the mobile mics other than the anchor, as the live screens build it. */
	public static ArrayList<RoomUser> liveMicList = new ArrayList<RoomUser>();
	/** The PC room's private mic state (1163). */
	public static STRU_CL_CAS_MIC_STATE_ID_V2 roomPrivateMicState;
	/** The users on the PC room's private mics. */
	public static ArrayList<RoomUser> privateMiclist = new ArrayList<RoomUser>();
	/** 1 once the anchor made the current user a manager of this room. */
	public static int isTempManager;
	/** The text of the last horn sent, shown when its result comes back. */
	public static String bugleMsg;
	/** 1 when the user card was opened by a tap (its info reply then opens the card). */
	public static int clickType;

	/** The CQS servers of getserver.do and the client's ISP type. */
	public ArrayList<Cqs> cqsList;
	public int ClientSpType;
	/** Set when the user enters to broadcast (anchor): the login asks the CAS for a mic to publish on. */
	public boolean isUpLoad;
	/** While true, a lost CQS or CAS connection is made again. */
	public boolean isRetryOn;
	/** 0 not logged in, 1 CAS login sent, 2 CAS login reply received. */
	public int loginState;
	/** The session key of the CAS login reply. */
	public long key;
	public RoomUser roomUser;
	public Room room;
	public String roomPwd = "";
	public long anchorId;
	public CMSAddress cmsAddress;
	public short micIndex = -1;
	public long alAudioChannelID;
	public long alVideoChannelID;
	public int curMicIndex;
	public int roomUserCount;
	public int zomUserListCount;
	public int unreadPrivateMsgCount;
	public short shortVersion;

	public STRU_CL_CAS_MIC_STATE_ID roomPublicMicState;
	public STRU_CL_CAS_MEDIA_CONFIG_ID roomPublicMediaCinfig;
	public STRU_CL_CAS_MEDIA_CONFIG_ID roomPrivateMediaCinfig;
	public STRU_CL_CAS_MEDIA_CONFIG_ID liveMediaCinfig;
	/** The public mic order (1024). */
	public ArrayList<Long> micUserIDList = new ArrayList<Long>();

	private final ArrayList<RoomUser> mUsers = new ArrayList<RoomUser>();
	private final ArrayList<RoomUser> mShownUsers = new ArrayList<RoomUser>();
	private final HashMap<Long, RoomUser> mLeaveUsers = new HashMap<Long, RoomUser>();
	private final ArrayList<STRU_MIC_STATE_INFO> mMicUsers = new ArrayList<STRU_MIC_STATE_INFO>();
	private final HashMap<Integer, Room> mRooms = new HashMap<Integer, Room>();
	private final ArrayList<Integer> mRequestRoomIds = new ArrayList<Integer>();
	private LinkedHashMap<String, ArrayList<Gift>> mGiftMap = new LinkedHashMap<String, ArrayList<Gift>>();
	private int mFreeFlowerCount;

	private RoomCmdHandler mRoomCmdHandler;
	private CqsCmdHandler mCqsCmdHandler;

	public static synchronized LiveRoomManager getInstance() {
		if (sInstance == null) {
			sInstance = new LiveRoomManager();
		}
		return sInstance;
	}

	public synchronized RoomCmdHandler getRoomCmdHandler() {
		if (mRoomCmdHandler == null) {
			mRoomCmdHandler = new RoomCmdHandler();
		}
		return mRoomCmdHandler;
	}

	public synchronized CqsCmdHandler getCqsCmdHandler() {
		if (mCqsCmdHandler == null) {
			mCqsCmdHandler = new CqsCmdHandler();
		}
		return mCqsCmdHandler;
	}

	/** The client version the CAS login carries. */
	public void setShrotVersion(short version) {
		shortVersion = version;
	}

	/** Enters a live room as the signed-in user of the SDK. */
	public void login(int roomId, com.eldanex.commerce.sdk.bean.RoomUser user) {
		RoomUser loginUser = new RoomUser(user.uid, user.name);
		loginUser.mesk = user.meck;
		loginUser.m_szCity = user.province;
		loginUser.m_szFaceUrl = user.faceUrl;
		loginRoom(roomId, loginUser);
	}

	/**
	 * Enters a room: CQS is asked for the room's CAS (4005); its answer (4023) makes RoomCmdHandler
	 * log in there. The CQS keep-alive and the connection check start here.
	 */
	public void loginRoom(int roomId, RoomUser user) {
		roomID = roomId;
		roomUser = user;
		room = new Room();
		room.m_szRoomId = roomId;
		loginState = 0;
		isRetryOn = true;
		if (isUpLoad) {
			anchorId = user.uid;
		}
		CqsCmdHandler cqsCmdHandler = getCqsCmdHandler();
		cqsCmdHandler.sendCASInfo();
		cqsCmdHandler.requestCasInfo();
		cqsCmdHandler.startcheckConnectionTask();
	}

	/** The CAS connection was lost: CQS is asked for the room's CAS again and the login is repeated. */
	public void reConnection() {
		if (!isRetryOn || roomID <= 0) {
			return;
		}
		getRoomCmdHandler().close();
		CqsCmdHandler cqsCmdHandler = getCqsCmdHandler();
		cqsCmdHandler.sendCASInfo();
		cqsCmdHandler.startcheckConnectionTask();
	}

	/**
	 * Leaves the room's connections. closeCqs also closes the CQS connection and stops its
	 * keep-alive; clearRoom forgets the room's users and mics (the Room itself stays, for a login
	 * with a password). A close that does neither (the anchor's end view, right after the logout)
	 * keeps the CAS connection for the room's last answer, the anchor's mic-down 1011 with the
	 * show's takings; the next full close drops it.
	 */
	public void close(boolean closeCqs, boolean clearRoom) {
		isRetryOn = false;
		isUpLoad = false;
		loginState = 0;
		if (closeCqs || clearRoom) {
			getRoomCmdHandler().close();
		}
		synchronized (this) {
			if (closeCqs && mCqsCmdHandler != null) {
				mCqsCmdHandler.close();
				mCqsCmdHandler.handler.removeCallbacksAndMessages(null);
				mCqsCmdHandler = null;
			}
		}
		if (clearRoom) {
			roomID = 0;
			anchorId = 0;
			micIndex = -1;
			cmsAddress = null;
			isTempManager = 0;
			zomUserListCount = 0;
			roomUserCount = 0;
			synchronized (mUsers) {
				mUsers.clear();
				mLeaveUsers.clear();
			}
			synchronized (mMicUsers) {
				mMicUsers.clear();
			}
			micUserIDList.clear();
			liveMicList.clear();
			privateMiclist.clear();
			liveMicState = null;
			roomPrivateMicState = null;
			roomPublicMicState = null;
			roomPublicMediaCinfig = null;
			roomPrivateMediaCinfig = null;
			liveMediaCinfig = null;
		}
	}

	/**
	 * The audio and video channel ids the anchor publishes on: one pair per room and mic
	 * (room * 100 + mic * 2, and the next id), announced to the room by sendMicUserChange.
	 */
	public void createUploadChannelID() {
		alAudioChannelID = roomID * 100L + micIndex * 2L;
		alVideoChannelID = alAudioChannelID + 1;
	}

	// ---------------------------------------------------------------- users

	public void addUserList(ArrayList<RoomUser> users) {
		for (RoomUser user : users) {
			addNewUser(user);
		}
	}

	/** Adds the user, or replaces the entry with the same id. */
	public void addNewUser(RoomUser user) {
		user.level = (int) UserGradeUtils.getCompereGrade(user.m_i64EquipState);
		synchronized (mUsers) {
			for (int i = 0; i < mUsers.size(); i++) {
				if (mUsers.get(i).uid == user.uid) {
					mUsers.set(i, user);
					return;
				}
			}
			mUsers.add(user);
			mLeaveUsers.remove(user.uid);
		}
	}

	/** Highest sortIndex first, then by id. */
	public void userSort() {
		synchronized (mUsers) {
			Collections.sort(mUsers, new Comparator<RoomUser>() {
				public int compare(RoomUser a, RoomUser b) {
					if (a.sortIndex != b.sortIndex) {
						return a.sortIndex > b.sortIndex ? -1 : 1;
					}
					return Long.compare(a.uid, b.uid);
				}
			});
		}
	}

	/**
	 * A user left: removed from the list and kept among the users who left. dummyCount is the
	 * number of stand-in users ("替身") that left with them.
	 */
	public void addLeave(long uid, int dummyCount, long speakerId) {
		synchronized (mUsers) {
			for (Iterator<RoomUser> it = mUsers.iterator(); it.hasNext(); ) {
				RoomUser user = it.next();
				if (user.uid == uid) {
					it.remove();
					mLeaveUsers.put(uid, user);
				}
			}
		}
		zomUserListCount = Math.max(0, zomUserListCount - dummyCount);
	}

	/** A stand-in user entered: the packet carries the room's new stand-in count. */
	public void addNewUserZom(STRU_CL_CAS_USER_DUMMY_INFO_ID userInfo) {
		zomUserListCount = userInfo.m_lDummyCount;
	}

	/** A user in the room, hidden ones included, or null. */
	public RoomUser getUser(long uid) {
		synchronized (mUsers) {
			for (RoomUser user : mUsers) {
				if (user.uid == uid) {
					return user;
				}
			}
		}
		return null;
	}

	public RoomUser getRoomUser(long uid) {
		return getUser(uid);
	}

	/** A stand-in user (ids from 56700000000) of the room list, or null. */
	public RoomUser getZoomUser(long uid) {
		return getUser(uid);
	}

	public RoomUser getLeaveUser(long uid) {
		synchronized (mUsers) {
			return mLeaveUsers.get(uid);
		}
	}

	/**
	 * The users the room shows (hidden users left out), in list order: one list, brought up to date on
	 * each call, so the adapters holding it show the room as it is now (the audience strip takes the
	 * anchor out of it; the users themselves stay in the room's list).
	 */
	public ArrayList<RoomUser> getUserList() {
		synchronized (mUsers) {
			mShownUsers.clear();
			for (RoomUser user : mUsers) {
				if (!user.isHideInRoom()) {
					mShownUsers.add(user);
				}
			}
		}
		return mShownUsers;
	}

	/** The room's user list itself. */
	public ArrayList<RoomUser> getAllRoomUsers() {
		return mUsers;
	}

	// ---------------------------------------------------------------- mics

	/** The public mics, ordered by mic index. */
	public ArrayList<STRU_MIC_STATE_INFO> getMicUser() {
		return mMicUsers;
	}

	/** Puts the mic in its slot (by mic index), replacing what was there. */
	public void addMicUser(STRU_MIC_STATE_INFO mic) {
		synchronized (mMicUsers) {
			int i = 0;
			while (i < mMicUsers.size() && mMicUsers.get(i).m_sMicIndex < mic.m_sMicIndex) {
				i++;
			}
			if (i < mMicUsers.size() && mMicUsers.get(i).m_sMicIndex == mic.m_sMicIndex) {
				mic.anchor = mMicUsers.get(i).m_i64SpeakUserID == mic.m_i64SpeakUserID ? mMicUsers.get(i).anchor : null;
				mMicUsers.set(i, mic);
			} else {
				mMicUsers.add(i, mic);
			}
		}
	}

	public void deleteMicUser(int micIndex) {
		synchronized (mMicUsers) {
			for (Iterator<STRU_MIC_STATE_INFO> it = mMicUsers.iterator(); it.hasNext(); ) {
				if (it.next().m_sMicIndex == micIndex) {
					it.remove();
				}
			}
		}
	}

	/** The position in getMicUser() of the mic the anchor speaks on, or -1. */
	public int getAnchorIndex(long anchorUid) {
		synchronized (mMicUsers) {
			for (int i = 0; i < mMicUsers.size(); i++) {
				if (mMicUsers.get(i).m_i64SpeakUserID == anchorUid) {
					return i;
				}
			}
		}
		return -1;
	}

	/** A PC private mic went off: its speaker is cleared. */
	public void updatePrivateMicList(int micIndex) {
		setPrivateMicSpeaker(0, micIndex);
	}

	/** One PC private mic changed speaker (0: off). */
	public void addPCprivateMicAnthor(long uid, short micIndex) {
		setPrivateMicSpeaker(uid, micIndex);
	}

	private void setPrivateMicSpeaker(long uid, int micIndex) {
		if (roomPrivateMicState != null) {
			for (STRU_MIC_STATE_INFO_V2 mic : roomPrivateMicState.mic) {
				if (mic.m_sMicIndex == micIndex) {
					mic.m_i64SpeakUserID = uid;
				}
			}
		}
		for (Iterator<RoomUser> it = privateMiclist.iterator(); it.hasNext(); ) {
			if (it.next().micIndex == micIndex) {
				it.remove();
			}
		}
		RoomUser user = getUser(uid);
		if (uid > 0 && user != null) {
			user.micIndex = (short) micIndex;
			privateMiclist.add(user);
		}
	}

	/** The full mobile mic list (1171 with all mics): the anchor is the speaker on a mic. */
	public void addLiveAnthorMicList(STRU_CL_CAS_MOBILE_MIC_STATE_ID micState) {
		liveMicState = micState;
		for (STRU_MIC_STATE_INFO_V2 mic : micState.mic) {
			if (mic.m_i64SpeakUserID > 0) {
				anchorId = mic.m_i64SpeakUserID;
				break;
			}
		}
	}

	/** One mobile mic changed speaker (0: off). */
	public void addLiveAnthorMic(long uid, short micIndex) {
		if (liveMicState != null) {
			for (STRU_MIC_STATE_INFO_V2 mic : liveMicState.mic) {
				if (mic.m_sMicIndex == micIndex) {
					mic.m_i64SpeakUserID = uid;
				}
			}
		}
		if (uid > 0) {
			anchorId = uid;
		}
	}

	// ---------------------------------------------------------------- CQS room cache

	/** Rooms of a CQS search (4023 type 2), each stamped with its arrival time. */
	public void updateRoomList(ArrayList<Room> rooms) {
		synchronized (mRooms) {
			for (Room r : rooms) {
				mRooms.put(r.m_szRoomId, r);
			}
		}
	}

	/** Ids of cached rooms older than expireMillis, to ask CQS about again. */
	public ArrayList<Integer> getRoomList(long expireMillis) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		long now = System.currentTimeMillis();
		synchronized (mRooms) {
			for (Room r : mRooms.values()) {
				if (now - r.cacheTimeMillis > expireMillis) {
					ids.add(r.m_szRoomId);
				}
			}
		}
		return ids;
	}

	/** Room ids waiting for the CQS server list. */
	public void addRequestRoomIds(ArrayList<Integer> roomIds) {
		synchronized (mRequestRoomIds) {
			mRequestRoomIds.addAll(roomIds);
		}
	}

	/** The waiting room ids, handed over once. */
	public ArrayList<Integer> getRequestRoomIds() {
		synchronized (mRequestRoomIds) {
			ArrayList<Integer> ids = new ArrayList<Integer>(mRequestRoomIds);
			mRequestRoomIds.clear();
			return ids;
		}
	}

	// ---------------------------------------------------------------- gifts and flowers

	public LinkedHashMap<String, ArrayList<Gift>> getGiftMap() {
		return mGiftMap;
	}

	public void setGiftMap(LinkedHashMap<String, ArrayList<Gift>> giftMap) {
		mGiftMap = giftMap;
	}

	/**
	 * The gift of the room's gift lists with this goods id (the runway, a refused gift), else the one
	 * with this base goods id (the song gift), or null.
	 */
	public Gift getGift(String goodsId) {
		for (Map.Entry<String, ArrayList<Gift>> entry : mGiftMap.entrySet()) {
			for (Gift gift : entry.getValue()) {
				if (gift.giftId.equals(goodsId)) {
					return gift;
				}
			}
		}
		return getGiftByBasegoodid(goodsId);
	}

	public Gift getGiftByBasegoodid(String baseGoodsId) {
		for (Map.Entry<String, ArrayList<Gift>> entry : mGiftMap.entrySet()) {
			for (Gift gift : entry.getValue()) {
				if (gift.base_good_id.equals(baseGoodsId)) {
					return gift;
				}
			}
		}
		return null;
	}

	public int getFreeFlowerCount() {
		return mFreeFlowerCount;
	}

	public void setFreeFlowerCount(int count) {
		mFreeFlowerCount = count;
	}
}
