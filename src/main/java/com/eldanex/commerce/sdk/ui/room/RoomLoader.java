/*
 * Drives one live-room screen by holding views, counters and dialogs for the current room as a
 * process-wide singleton. enterRoom may ask once for consent on a mobile network.
 * ifNeedRequestforCqs then registers this object on the event bus, fetches the server list if it
 * is missing, and roomInit logs in. Server packets come back as main-thread bus events whose
 * handlers update the user count, mic list, player and flower count. They also render chat, gift,
 * flower, entry and broadcast lines as script-call strings handed to the public chat panel through
 * loadUrl. One shared dialog field holds the current popup, and finish clears the views the
 * activity supplied.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.statistics.UmengAgent;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.app.BaseApplication;
import com.eldanex.commerce.lib.widget.ui.GAlertDialog;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.adapter.RoomGiftAdapter;
import com.eldanex.commerce.sdk.bean.CqsService;
import com.eldanex.commerce.sdk.bean.Gift;
import com.eldanex.commerce.sdk.bean.RoomDetailInfo;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.Anchor;
import com.eldanex.commerce.sdk.cmdHandler.bean.CMSAddress;
import com.eldanex.commerce.sdk.cmdHandler.bean.Room;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.pack.CL_CAS_MANAGER_ON_ROOM_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.PackConstants;
import com.eldanex.commerce.sdk.cmdHandler.pack.RunWayRS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CAS_CL_ROOM_USERNUMBER_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CHECK_CAS_KEEP_LIVE_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_ASK_ACTION_RQ;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_ASK_ACTION_RQ_V3;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_ASK_ACTION_RS_V2;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_ASK_ACTION_RS_V3;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_KING_KICK_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LEAVE_USER_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LOGIN_ROOM_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LOGOUT_ROOM_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MANAGER_ON_USER_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MANAGER_ON_USER_ID_V2;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MEDIA_CONFIG_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MESSAGE_DATA_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MESSAGE_DATA_ID_V2;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MIC_STATE_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MIC_STATE_ID_V2;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MOBILE_MIC_STATE_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_GOODS_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_GOODS_ID_V4;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_GOODS_ID_V5;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_GOODS_RQ;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_WORLD_GOODS_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_WORLD_GOODS_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_RES_REQUEST_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_ROOM_PROPERTY;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_SEND_NOTIFY_ID_V2;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CQS_PRESENT_WORLD_GOODS_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_MIC_STATE_INFO;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_SVR_ACS_PACKAGE_PRESENT_RS;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;
import com.eldanex.commerce.sdk.cmdHandler.utils.UserGradeUtils;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.utils.RoomUtils;
import com.eldanex.player.PlayerManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every mutable field is shared by all rooms because only one instance is ever handed out.
 * Anything set for one room must be reset in finish or overwritten by enterRoom before the next
 * room uses it.
 */
public class RoomLoader {
	public static final String TAG = "RoomLoader";
	/**
	 * These constants are compared with option-type and result bytes from manager and action
	 * packets. Several share a value: TEXT_CHAT and CHANGE_ADMIN_POWER are both 11, and
	 * ADMIN_TEMP_ADD, SUCCESS, SYS_MSG_TYPE and MSG_ENTER_ROOM are all 1. A single switch can
	 * therefore use only one name per value.
	 */
	public static final int MIC_UP_DOWN = 5;
	public static final int ADMIN_TEMP_ADD = 1;
	public static final int ADMIN_TEMP_CANCLE = 2;
	public static final int IP_LIMIT = 4;
	public static final int TEXT_CHAT = 11;
	public static final int CHANGE_ADMIN_POWER = 11;
	public static final int STRIKE_OUT_ROOM = 0;
	public static final int WATCH_TALK = 16;
	public static final int MY_FLOWER=17;
	public static final int FLOWER_CALLBACK =18;
	
	public static final int MSG_LIMIT = 3;

	public static final int SYS_MSG_TYPE = 1;
	public static final int SYS_COMMON_MSG_TYPE = 2;
	public static final int COMMON_MSG_TEMP_ADMIN = 1;
	public static final int SYS_BROAD_CAST = 3;
	
	public static final int ROOM_BROAD_CAST = 1;
	public static final int NOBILITY_BROAD_CAST = 2;
	public static final int TEMP_ADMIN = 2;
	public static final int SUCCESS = 1;

	/**
	 * Entry kinds passed as the type argument of roomMessage, which writes them into the
	 * roomMessage script call. receiveNewUserCallBack passes MSG_ENTER_ROOM and
	 * receiveLevalUserCallBack passes MSG_EXIT_ROOM.
	 */
	public static final int MSG_CALL_BACK = 0;
	public static final int MSG_ENTER_ROOM = 1;
	public static final int MSG_EXIT_ROOM = 2;
	public static final int MSG_ENTER_ROOM_WITH_CAR = 3;
	public static final int MSG_ENTER_ROOM_FOR_SINGLE_ANCHOR = 4;

	// 不足多少显示充值图片
	public static final int NOT_ENOUGH_MONEY_LIMIT_VALUE = 6000;
	/**
	 * Lazily created by getInstance and never cleared, so it outlives each RoomActivity. Only the
	 * references nulled in finish are released between rooms.
	 */
	private static RoomLoader instance;
	public RoomActivity context;
	private RoomRequest roomRequest;
	public RoomDetailInfo roomInfo;
	/**
	 * Current coin balance as this class knows it. The two failure handlers subtract it from price
	 * × count to get the shortfall; this class never assigns it.
	 */
	public float coins;
	/**
	 * The one popup slot. Most show* methods dismiss whatever is showing here before storing their
	 * own dialog, so a new prompt replaces the old one instead of stacking.
	 */
	public Dialog dialog;
	private VideoViewGroup videoViewGroup;
	private GiftDialog giftDialog;
	private FrameLayout runWayLayout;
	private static final String APPLEID = "3821";
	private MessageView messageView;
	private AnchorView anchorView;
	private UserListView user_list_view;
	private RoomTabBar roomTabBar;
	public boolean hasInputPwd = false;
	/**
	 * Static, so once the user accepts the mobile-network prompt in enterRoom, no later room asks
	 * again until the process restarts. Declining leaves it false and exits the room.
	 */
	private static boolean hasPromptMobileNetwork = false;
	/**
	 * Media-server address built from a successful login reply and handed to PlayerManager with
	 * the mic count.
	 */
	public CMSAddress publicCmsAddress;
	/**
	 * Copied from RoomDetailInfo.room_id in enterRoom. Compared with LiveRoomManager.roomID to
	 * decide whether a new login is needed, and passed to every loadUrl call.
	 */
	public int roomId = 0;
	/**
	 * Created on the thread that builds the singleton, and used for delayed reconnect checks, the
	 * login reminder and marquee chaining. Code that posts here expects a main-thread looper.
	 */
	private Handler handler = new Handler();
	/**
	 * 房间内普通礼物
	 */
	public LinkedHashMap<String, ArrayList<Gift>> packageGiftMap;

	/**
	 * 视频区礼物
	 */
	public ArrayList<Gift> videoAreaPackageGift = new ArrayList<Gift>();

	/** 轮播图 */
	public ArrayList<BannerModel> bannerList;
	public ArrayList<BannerModel> roomAlertBannerList;
	public ArrayList<BannerModel> flowerClickBannerList;

	/**
	 * The public chat panel. loadUrl sends every rendered line here, so lines are dropped silently
	 * while it is null, before setRoomCycleView or after finish.
	 */
	private ChatPanelView public_panel_view;

	private OnReceiveMicCountListener onReceiveMicCountListener;

	/**
	 * Local count of users in the room. The join, leave and user-count handlers change it while
	 * holding the TAG lock; onUSerCountCallBackV2 overwrites it with the list size.
	 */
	int userCount = 0;

	/**
	 * Set when a login starts and cleared to 0 by recordStatistics, so a session is measured once
	 * even if close paths call recordStatistics several times.
	 */
	private long statisticsStartTime;
	public long startRoomActivityTime;
	/**
	 * Taken at the start of roomInit; receiveMicUserCallBack logs the time since then as the
	 * room-init duration.
	 */
	private long startInitTime;

	/**
	 * loginRemind posts this after 60 seconds and finish removes it. It only checks whether the
	 * shared dialog is showing.
	 */
	private Runnable loginRemindRunnable = new Runnable() {
		@Override
		public void run() {
			if (dialog != null && dialog.isShowing()) {
			}
		}
	};

	/**
	 * Double-checked creation with the lock taken on LiveRoomManager.class. A second caller that
	 * finds instance already set skips the lock.
	 */
	public static RoomLoader getInstance() {
		if (instance == null) {
			// double-checked locking
			synchronized (LiveRoomManager.class) {
				if (instance == null) {
					instance = new RoomLoader();
				}
			}
		}
		return instance;
	}

	/**
	 * 视频和消息布局
	 * 
	 * @param anchorView
	 * @param messageView
	 * @param giftDialog
	 * @param runWayLayout
	 * @param videoViewGroup
	 * @param roomTabBar
	 */
	public void setRoomView(AnchorView anchorView, MessageView messageView, GiftDialog giftDialog, FrameLayout runWayLayout, VideoViewGroup videoViewGroup,
			RoomTabBar roomTabBar) {
		// Only stores references. None of these may be null once handlers run, because finish
		// calls videoViewGroup.onDestory and giftDialog.onDestroy whenever anchorView is set.
		this.anchorView = anchorView;
		this.messageView = messageView;
		this.giftDialog = giftDialog;
		this.runWayLayout = runWayLayout;
		this.videoViewGroup = videoViewGroup;
		this.roomTabBar = roomTabBar;

	}

	/**
	 * tab 滑动
	 */
	public void setRoomCycleView(ChatPanelView publicFragmentView, ChatPanelView privateFragmentView, UserListView userFragmentView) {
		// privateFragmentView is accepted but not kept; every chat line goes to publicFragmentView
		// through loadUrl.
		this.public_panel_view = publicFragmentView;
		this.user_list_view = userFragmentView;
	}

	/**
	 * isFirst_1028 makes onActionRsCallBack run its setup once per entry. isAlreView and tempTime
	 * record a private-mic drop so receivePlayerCallBack can suppress a second dialog for 20
	 * seconds.
	 */
	public boolean isFirst_1028 = true;
	boolean isAlreView = false;
	long tempTime = 0L;

	/**
	 * Resets counters and flags for the next room. It unregisters from the bus and destroys the
	 * views only if anchorView is non-null, so calling it twice, or before setRoomView, only
	 * resets the counters.
	 */
	public void finish() {
		userCount = 0;
		isFirst_1028 = true;
		isAlreView = false;
		isStarting = false;
		tempTime = 0;
		LiveRoomManager.getInstance().getRoomCmdHandler();
		if (anchorView != null) {
			// Must come before the fields are nulled, or a queued bus event could reach a handler
			// after context and the views are gone.
			EventBusManager.getInstance().unregister(this);
			videoViewGroup.onDestory();
			giftDialog.onDestroy();
			anchorView = null;
			messageView = null;
			giftDialog = null;
			videoViewGroup = null;
			roomTabBar = null;
			user_list_view = null;
			public_panel_view = null;
			packageGiftMap = null;
			context = null;
			handler.removeCallbacks(loginRemindRunnable);
			LogUtils.i(TAG, "RoomLoader finish");
		}
	}

	/**
	 * 进入房间, 加载房间数据
	 * 
	 * @param context
	 * @param anchorId
	 */
	public void enterRoom(RoomActivity context, RoomDetailInfo room, int anchorId) {
		// Stores the room and anchor before any prompt, because the dialog callbacks and
		// ifNeedRequestforCqs read context and roomId from these fields.
		this.context = context;
		this.roomInfo = room;
		this.roomId = room.room_id;
		this.anchorId = anchorId;
		// The prompt shows only on a mobile network and only if nobody has accepted it yet.
		// Positive records acceptance and continues loading; negative exits.
		if (!hasPromptMobileNetwork && Utils.isMobileNetworkAvailable(context)) {
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						exitRoom();
						break;
					case DialogInterface.BUTTON_POSITIVE:
						hasPromptMobileNetwork = true;
						ifNeedRequestforCqs();
						break;

					default:
						break;
					}
				}
			};
			RoomUtils.showDialog(context, clickListener, R.string.sdk_network_3g_msg, R.string.yes, R.string.no);
		} else {
			ifNeedRequestforCqs();
		}

	}

	/**
	 * Registers for bus events before any request, so a server-list reply is not missed. Without a
	 * cached server list it fetches one, and onGetserverFinish calls roomInit; otherwise it calls
	 * roomInit at once.
	 */
	private void ifNeedRequestforCqs() {
		RoomUtils.showAnimLoading(context, false, true);
		roomRequest = new RoomRequest();
		EventBusManager.getInstance().register(this);
		if (LiveRoomManager.getInstance().cqsList == null || LiveRoomManager.getInstance().cqsList.size() == 0) {
			roomRequest.getServerList("cqs");
		} else {
			roomInit();
		}
		context.isUnlogin_private_chat_shown = false;
		initMoreViewData();
	}

	/**
	 * The MoreView lists are static and shared by every room. Each is cleared and refilled
	 * whenever its size is not 5: the recharge entry first, then the car-drift entry only when
	 * IS_CAR_DIRFT is set.
	 */
	private void initMoreViewData() {
		int nameList = 5;
		int picList = 5;
		if (com.eldanex.commerce.sdk.ui.room.MoreView.nameList.size() != nameList) {
			com.eldanex.commerce.sdk.ui.room.MoreView.nameList.clear();
			com.eldanex.commerce.sdk.ui.room.MoreView.nameList.add(R.string.room_more_recharge);
			if(LiveSDKManager.getInstance().IS_CAR_DIRFT){
				com.eldanex.commerce.sdk.ui.room.MoreView.nameList.add(R.string.car_drift);
			}
		}
		if (com.eldanex.commerce.sdk.ui.room.MoreView.picList.size() != picList) {
			com.eldanex.commerce.sdk.ui.room.MoreView.picList.clear();
			com.eldanex.commerce.sdk.ui.room.MoreView.picList.add(R.drawable.room_more_recharge_selector);
			if(LiveSDKManager.getInstance().IS_CAR_DIRFT){
				com.eldanex.commerce.sdk.ui.room.MoreView.picList.add(R.drawable.car_drift_selector);
			}
		}

	}

	/**
	 * Re-entering the room that is already logged in skips the login, leaving the existing
	 * connection and the state restored by roomReSet. Switching rooms closes the old connection
	 * and records its statistics before logging in, so the old timer is not reused.
	 */
	protected void roomInit() {

		startInitTime = System.currentTimeMillis();
		LogUtils.i(TAG, "BaseRoomActivity room start init cur RoomId:" + roomId + " pre roomId:" + LiveRoomManager.roomID);
		roomReSet();
		if (LiveRoomManager.roomID != this.roomId) {
			// A roomID of 0 or less means nothing is open, so there is no connection to close or
			// time to record.
			if (LiveRoomManager.roomID <= 0) {
				LiveRoomManager.getInstance().loginRoom(this.roomId, getLoginUser());
				startStatisticsTimer();
			} else if (LiveRoomManager.roomID > 0) {
				LiveRoomManager.getInstance().close(true, true);
				getInstance().recordStatistics();
				LiveRoomManager.getInstance().loginRoom(this.roomId, getLoginUser());
				startStatisticsTimer();
			}
		}
	}

	/**
	 * Brings views up to date from LiveRoomManager without a network round trip. Mic users and the
	 * user count are copied only when the manager already holds this room.
	 */
	private void roomReSet() {
		if (LiveRoomManager.roomID == this.roomId) {
			setMicUser();
		}
		if (anchorView != null) {
			anchorView.setActivity(context);
		}
		if (messageView != null) {

			messageView.setActivity(context);
		}
		LiveRoomManager.getInstance().getRoomCmdHandler();

		// The free flower count lives in LiveRoomManager; setFlowerCount clamps it at 0 and
		// mirrors it into the activity label.
		int count = LiveRoomManager.getInstance().getFreeFlowerCount();
		setFlowerCount(count);
		if (LiveRoomManager.roomID == this.roomId) {
			if (roomTabBar != null) {
				roomTabBar.updateRoomUserCount(LiveRoomManager.getInstance().roomUserCount);

			}
		}
	}

	/**
	 * Schedules loginRemindRunnable for 60000 ms later; finish removes it.
	 */
	private void loginRemind() {
		handler.postDelayed(loginRemindRunnable, 60000);
	}

	public void showPopupLoginDialog(Context context, String refferKey) {
		dialog = RoomUtils.showPopupLoginDialog(context, refferKey);
	}

	/**
	 * Login reply. On success with a non-empty media address and a positive port it creates the
	 * player and passes it the address and mic count. A wrong-password reply closes the room and
	 * asks for a password; any other failure goes to roomLoginFailDialog. The loading animation is
	 * dismissed on every path.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoginFinished(STRU_CL_CAS_LOGIN_ROOM_RS obj) {
		if (obj != null && obj.m_byLoginResult == SUCCESS) {
			if (obj != null && !TextUtils.isEmpty(obj.m_szMcsAddr) && obj.m_wMcsPort > 0) {
				publicCmsAddress = new CMSAddress(obj.m_lRoomID, obj.m_szMcsAddr, obj.m_wMcsPort);
				PlayerManager.getInstance().PlayerCreate(obj.m_lRoomID, LiveRoomManager.getInstance());
				LogUtils.d(TAG, "启动-》视频结束,videoViewGroup=" + videoViewGroup);
				this.videoViewGroup.curMicCount = obj.m_byMicCount;
				PlayerManager.getInstance().setCmsAddress(publicCmsAddress, obj.m_byMicCount);
				LogUtils.d("CmsAddress",
						"roomIp : " + publicCmsAddress.roomIp + "  roomId:  " + publicCmsAddress.roomId + " roomPort:  " + publicCmsAddress.roomPort);

			}
		} else {
			// Matches the server's exact wrong-password text after trimming. The first prompt uses
			// input_pwd and later ones re_input_pwd, tracked by hasInputPwd.
			if (obj.m_szErrInfo.trim().equals("房间密码不正确")) {
				LiveRoomManager.getInstance().close(false, true);
				getInstance().recordStatistics();
				if (hasInputPwd) {
					showPwdDialog(R.string.re_input_pwd);
				} else {
					showPwdDialog(R.string.input_pwd);
					hasInputPwd = true;
				}
			} else {
				roomLoginFailDialog(obj);
			}
		}
		RoomUtils.dismissAnimLoading();
	}

	/**
	 * 得到码率
	 * 
	 * @param obj
	 */

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveMeidaConfigCallBack(STRU_CL_CAS_MEDIA_CONFIG_ID obj) {
		// Only mic type 0, the public mic, is handled here. In NORMAL video mode it switches to
		// the normal layout, reports the mic count to the listener, and stores the config in the
		// player.
		LogUtils.i(TAG, "receive: 获取媒体信息完成");
		if (obj.m_byMicType == 0) {
			STRU_CL_CAS_MEDIA_CONFIG_ID tempObj = obj;
			if(context.mVideoMode == RoomActivity.VideoMode.NORMAL){
				context.changeNomalVideosMode(null);
			}
			
			if (onReceiveMicCountListener != null) {
				onReceiveMicCountListener.onReceiveMicCount(tempObj.m_byMicCount);
			}
			PlayerManager.getInstance().setMediaConfigInfo(obj);
		}

	}

	/**
	 * 视频监测码率变化
	 * 
	 * @param obj
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCMSChangeCallBack(CMSAddress obj) {
		// Type 0 passes the new address to the player. Type 2 restarts the private mic, and only
		// when the activity has a private mic chosen, that is privateMicIndex is not -1; it reuses
		// the private media config and mic state cached in LiveRoomManager.
		LogUtils.i("RoomReadData", "1057的 回包-------m_byMicType：" + obj.m_byMicType);
		if (obj.m_byMicType == 0) {
			PlayerManager.getInstance().onCmsChange(obj, 3);
		} else if (obj.m_byMicType == 2) {
			if (context.privateMicIndex != -1) {
				STRU_CL_CAS_MEDIA_CONFIG_ID mediaConfigInfo = LiveRoomManager.getInstance().roomPrivateMediaCinfig;
				STRU_CL_CAS_MIC_STATE_ID_V2 roomPrivateMicState = LiveRoomManager.getInstance().roomPrivateMicState;
				PlayerManager.getInstance().startSetPrivateMic(obj, mediaConfigInfo, roomPrivateMicState, mediaConfigInfo.m_byMicCount,
						context.privateMicIndex, obj.m_byMicType);
			}
		}
	}

	/**
	 * 重播的监听回包
	 * 
	 * @param obj
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receivePrivateAndLiveMicCallBack(STRU_CL_CAS_MOBILE_MIC_STATE_ID obj) {
	}

	/**
	 * CMS流无的时候RS
	 * 
	 * @param obj
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActionRsCallBack(STRU_CL_CAS_RES_REQUEST_RS obj) {
		// Runs only on the first such reply after entering, because the flag is set back to true
		// only in finish and exitRoom. That first reply builds the private-mic list and seeds
		// userCount from the full user list.
		if (isFirst_1028) {
			isFirst_1028 = false;
			context.initPrivateMicList();
			com.eldanex.commerce.sdk.ui.room.RoomTabBar roomTabBar = this.roomTabBar;
			userCount = LiveRoomManager.getInstance().getUserList().size();
			synchronized (TAG) {
				if (roomTabBar != null) {
					roomTabBar.updateRoomUserCount(userCount);
				}
			}
		}
	}

	/**
	 * Shows a logout dialog, whose button exits the room, only when both the room id and the user
	 * id in the packet match this session.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveLogout(STRU_CL_CAS_LOGOUT_ROOM_ID obj) {
		if (obj.m_lRoomID == roomId && obj.m_i64UserID == LiveSDKManager.getInstance().getUid()) {
			showSysMsgLogout(obj.m_szErrInfo, 0);
		}
	}

	/**
	 * A packType 1005 packet with m_speakId 0 counts and announces a joining user. A 1015 packet
	 * only updates that user's row in the list view.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveNewUserCallBack(RoomUser obj) {
		if (obj != null && obj.packType == 1005 && obj.m_speakId == 0) {
			synchronized (TAG) {
				userCount++;
				if (roomTabBar != null) {
					roomTabBar.updateRoomUserCount(userCount);
				}
			}
			// When the joining user is the current user and is marked hidden, the client sends its
			// online state back to the server. A failure there is printed and the entry message is
			// still shown.
			boolean isSelf = LiveRoomManager.getInstance().roomUser.uid == obj.uid;
			if (isSelf) {
				if (obj.isHideInRoom()) {
					int newState = obj.toOnLineState();
					try {
						LiveRoomManager.getInstance().getRoomCmdHandler().sendUserStateChange(obj.uid, newState);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			roomMessage(obj.name, obj.uid, MSG_ENTER_ROOM, obj.m_i64EquipState, isSelf, 0, obj.m_i64EquipState2);
		} else if (obj != null && obj.packType == 1015) {
			if (user_list_view != null) {
				user_list_view.changeRoomUserState(obj);
			}
		}

	}

	// 退出房间
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveLevalUserCallBack(STRU_CL_CAS_LEAVE_USER_ID obj) {
		// Removes the leaving user from LiveRoomManager's list and decrements the count under the
		// TAG lock. The tab bar is updated only while the count stays above 0, so it never shows 0
		// or a negative value.
		if (obj != null) {
			LiveRoomManager liveRoomManager = LiveRoomManager.getInstance();
			RoomUser user = liveRoomManager.getRoomUser(obj.m_i64UserID);

			synchronized (TAG) {
				liveRoomManager.getAllRoomUsers().remove(user);
				userCount--;
				if (roomTabBar != null) {
					if (userCount > 0) {
						roomTabBar.updateRoomUserCount(userCount);
					}
				}
			}

			// The exit line needs the cached user's name and equipment bits, so an unknown user id
			// updates the count but produces no chat line.
			if (user != null) {
				try {
					// Converts the signed 64-bit equipment state to its unsigned value for the log
					// only; an IOException here also skips the exit line.
					BigDecimal bigValue = ByteBuffer.readUnsignedLong(user.m_i64EquipState);
					roomMessage(user.name, user.uid, MSG_EXIT_ROOM, user.m_i64EquipState, false, 0, user.m_i64EquipState2);
					LogUtils.i(TAG, "obj.uid:" + user.uid + " m_i64EquipState:" + user.m_i64EquipState + " convert to:" + bigValue.toString());
				} catch (IOException e) {
					LogUtils.printStackTrace(e);
				}

			}
		}
	}

	/**
	 * 管理员操作
	 * 
	 * @param obj
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onManagerActionCallBack(STRU_CL_CAS_MANAGER_ON_USER_ID obj) {
		// When a private mic goes down, the option is MIC_UP_DOWN, the result is SUCCESS and the
		// target is 0. The private and live mic lists are then refreshed. If that mic is the one
		// being watched in THREE_VIDEO mode, a leave dialog opens and the time is recorded for
		// receivePlayerCallBack.
		if (obj != null) {
			if (obj.m_byOptType == MIC_UP_DOWN && obj.m_byResult == SUCCESS && obj.m_i64DstUserId == 0) {
				// m_lOtherParam packs the mic type in its high 16 bits and the index in its low
				// 16. For example 0x00020003 gives type 2, index 3.
				int temp = obj.m_lOtherParam;
				int micType = temp >> 16;
				int micIndex = obj.m_lOtherParam & 0x0000ffff;
				if (micType == 2) {
					context.updataPrivateMicList();
					context.updataliveMicList();
					if (context.mVideoMode == RoomActivity.VideoMode.THREE_VIDEO && context.privateMicIndex == micIndex) {
						showPrivateMicLeave("主播已下麦......", 0);
						isAlreView = true;
						tempTime = System.currentTimeMillis();
					}
				}
			}

			// Either lookup may return null. Each case checks only the user it needs, and
			// MIC_UP_DOWN, IP_LIMIT and WATCH_TALK need neither.
			RoomUser managerUserInfo = LiveRoomManager.getInstance().getUser(obj.m_i64ManagerId);
			RoomUser dsUserInfo = LiveRoomManager.getInstance().getUser(obj.m_i64DstUserId);
			if (obj.m_byResult == SUCCESS) {
				switch (obj.m_byOptType) {
				case MIC_UP_DOWN:
					upOrDownMic(obj.m_i64DstUserId, obj.m_lOtherParam);
					break;
				case TEMP_ADMIN:
					if (dsUserInfo != null) {
						tempAdmin(managerUserInfo, dsUserInfo, obj.m_lOtherParam);
					}

					break;
				case IP_LIMIT:
					limitIp(obj.m_i64DstUserId);
					break;
				case STRIKE_OUT_ROOM:
					if (managerUserInfo != null) {
						strikeOutRoom(managerUserInfo.uid, managerUserInfo.name, obj.m_i64DstUserId, obj.m_szDescribe);
					}
					break;
				case MSG_LIMIT:
					if (managerUserInfo != null) {
						msgLimit(obj.m_i64ManagerId, managerUserInfo.name, obj.m_i64DstUserId, obj.m_lOtherParam);
					}

					break;
				case CHANGE_ADMIN_POWER:
					if (dsUserInfo != null) {
						changeAdminPower(dsUserInfo, obj.m_lOtherParam);
					}
					break;
				case WATCH_TALK:
					watchTalk(obj.m_lOtherParam);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 管理员操作
	 * 
	 * @param obj
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onManagerActionCallBackV2(STRU_CL_CAS_MANAGER_ON_USER_ID_V2 obj) {
		// Same dispatch as onManagerActionCallBack, but the packet carries the manager and target
		// users itself. Nothing here checks them for null, and the private-mic drop logic is not
		// repeated.
		if (obj.managerV1.m_byResult == SUCCESS) {
			switch (obj.managerV1.m_byOptType) {
			case MIC_UP_DOWN:
				upOrDownMic(obj.managerV1.m_i64DstUserId, obj.managerV1.m_lOtherParam);
				break;
			case TEMP_ADMIN:
				tempAdmin(obj.managerUser, obj.destUser, obj.managerV1.m_lOtherParam);
				break;
			case IP_LIMIT:
				limitIp(obj.managerV1.m_i64DstUserId);
				break;
			case STRIKE_OUT_ROOM:
				strikeOutRoom(obj.managerV1.m_i64ManagerId, obj.managerUser.name, obj.managerV1.m_i64DstUserId, obj.managerV1.m_szDescribe);
				break;
			case MSG_LIMIT:
				msgLimit(obj.managerV1.m_i64ManagerId, obj.managerUser.name, obj.managerV1.m_i64DstUserId, obj.managerV1.m_lOtherParam);
				break;
			case CHANGE_ADMIN_POWER:
				changeAdminPower(obj.destUser, obj.managerV1.m_lOtherParam);
				break;
			case WATCH_TALK:
				watchTalk(obj.managerV1.m_lOtherParam);
				break;
			default:
				break;
			}
		}
	}

	// 踢出房间
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onKingKIckCallBack(STRU_CL_CAS_KING_KICK_RS obj) {
		// King-kick reply. Both success and failure need the kicking user to be in the cache;
		// otherwise nothing is shown.
		RoomUser kingUser = LiveRoomManager.getInstance().getUser(obj.m_i64UsrId);
		if (kingUser != null) {
			if (obj.m_byResult == SUCCESS) {
				strikeOutRoom(kingUser.uid, kingUser.name, obj.m_i64DstUserId, obj.m_szDescribe);
			} else {
				showSysDialog(obj.m_szDescribe);
			}
		}
	}

	// 麦上用户回包
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveMicUserCallBack(STRU_CL_CAS_MIC_STATE_ID obj) {

		// 重新挂载每个视频页的首个子View
		ViewPager vp = context.videoViewGroup.videoViewPager;
		// Removes the first child of every page and adds it straight back at index 0, which makes
		// each page lay out its video child again. Each pager child must be a VideoView with at
		// least one child.
		for (int i = 0; i < vp.getChildCount(); i++) {
			VideoView videoView = (VideoView) vp.getChildAt(i);
			View view = videoView.getChildAt(0);
			videoView.removeViewAt(0);
			videoView.addView(view, 0);
		}

		LogUtils.i(TAG, "RoomLoader receiveMicUserCallBack");
		ArrayList<STRU_MIC_STATE_INFO> macUsers = LiveRoomManager.getInstance().getMicUser();
		StringBuffer buffer = new StringBuffer();
		// Collects speaker ids for mics with no anchor profile yet. Public mics, type 0, are
		// copied into PlayerManager.micUsers at the same index, so that array must be at least as
		// long as the mic list.
		for (int i = 0; i < macUsers.size(); i++) {
			if (macUsers.get(i).anchor == null) {//视频区域 查主播资料
				if (macUsers.get(i).m_i64SpeakUserID > 0) {
					buffer.append(macUsers.get(i).m_i64SpeakUserID + ",");
				}
			}
			if (macUsers.get(i).m_byMicType == 0) {
				PlayerManager.getInstance().micUsers[i] = macUsers.get(i);
			}
		}
		// 读取主播资料
		String ids = buffer.toString();
		// Drops the trailing comma, so speakers 101 and 202 are sent as "101,202". With no ids
		// missing a profile, no request is made.
		if (ids.length() > 0) {
			ids = ids.substring(0, ids.length() - 1);
			roomRequest.sendAnchorList(ids, "room");
		}
		// Player, anchor view and pager position are refreshed only after micUsers is filled, so
		// playback starts on the new mic layout.
		PlayerManager.getInstance().ensurePlayingAll();
		setMicUser();
		setAnchorIndex();
		long useTime = System.currentTimeMillis() - startInitTime;
		LogUtils.i(TAG, "BaseRoomActivity room end init time:" + useTime);
	}

	/*********************************************** 房间动作 *************************************************/
	// 获取麦上用户资料回包
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetUserListSuccess(Anchor anchor) {
		// Reply to sendAnchorList. Each returned profile is attached to every mic whose speaker id
		// equals its guagua_id, so later calls skip those mics.
		if (anchor.isSuccess() && anchor.list != null && anchor.list.size() > 0) {
			for (int i = 0; i < anchor.list.size(); i++) {
				for (int j = 0; j < LiveRoomManager.getInstance().getMicUser().size(); j++) {
					if (LiveRoomManager.getInstance().getMicUser().get(j).m_i64SpeakUserID == anchor.list.get(i).guagua_id) {
						LiveRoomManager.getInstance().getMicUser().get(j).anchor = anchor.list.get(i);
					}
				}
			}
		}

	}

	/**
	 * A single mic change. Only public mics, type 0, refresh the anchor view and switch playback;
	 * type 2 changes are ignored here.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveMicUserChangeCallBack(STRU_MIC_STATE_INFO obj) {
		LogUtils.i(TAG, "receiveMacUserChangeCallBack obj.m_i64SpeakUserID" + obj.m_i64SpeakUserID + " index:" + obj.m_sMicIndex + " micType:" + obj.m_byMicType);

		if (obj.m_byMicType == 0) {
			setMicUser();
			PlayerManager.getInstance().micOnOff(obj);
		} else if (obj.m_byMicType == 2) {

		}
	}

	/**
	 * Legacy action reply with only user ids. Flower options update or log counts. Option 0 shows
	 * a dialog only when the current user was the sender, and option 15 handles a private-video
	 * request.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActionCallBack(STRU_CL_CAS_ASK_ACTION_RQ obj) {
		LogUtils.i("RoomReadData", "1030---" + "m_byOptType:" + obj.m_byOptType + "," + "m_i64DstUserId:" + obj.m_i64DstUserId + "," + "m_lOtherParam:" + obj.m_lOtherParam + ","
				+ "m_lResult:" + obj.m_lResult);
		switch (obj.m_byOptType) {
		case MY_FLOWER:
			LogUtils.i(TAG, "onActionCallBack "  +MY_FLOWER+" 我当前的鲜花是："+ String.valueOf(obj.m_lOtherParam));
			setFlowerCount(obj.m_lOtherParam);
			break;
		case FLOWER_CALLBACK:
			LogUtils.i(TAG, "onActionCallBack "  +FLOWER_CALLBACK+" 送出去的鲜花数量："+ String.valueOf(obj.m_lOtherParam));
			break;
		case 0:
			// Incoming private chat on this legacy packet only looks up users and never displays
			// the message; the V2 and V3 handlers call showMsg instead.
			if (obj.m_i64UserID != LiveRoomManager.getInstance().roomUser.uid && obj.m_i64DstUserId == LiveRoomManager.getInstance().roomUser.uid) {// 别人 对我说
				LiveRoomManager.getInstance().getUser(obj.m_i64UserID);
				Long uid = context.getSharedPreferences("speakUserIdInfo", Context.MODE_PRIVATE).getLong("speakUid", 0);
				LiveRoomManager.getInstance().getUser(uid);
				LiveRoomManager.getInstance().getUser(obj.m_i64DstUserId);

			} else if (obj.m_i64UserID == LiveRoomManager.getInstance().roomUser.uid) {// 我自己发的消息被禁言
				LogUtils.e(TAG, "onActionCallBack 发送聊天消息失败：result:" + obj.m_lResult + " userId:" + obj.m_i64UserID + " desc:" + obj.m_szDescribe + " m_byOptType:" + obj.m_byOptType
						+ " m_lOtherParam:" + obj.m_lOtherParam);
				showSysDialog(obj.m_szDescribe);

			}
			break;
		case TEXT_CHAT:
			LogUtils.e(TAG, "onActionCallBack 拒绝文本聊天：result:" + obj.m_lResult + " userId:" + obj.m_i64UserID + " desc:" + obj.m_szDescribe
					+ " m_byOptType:" + obj.m_byOptType + " m_lOtherParam:" + obj.m_lOtherParam);
			break;

		// Result 0 shows the server's reason. Result 1 with param 1 or 2 opens the sender's
		// private video: it switches from public in NORMAL mode, otherwise between private views.
		case 15:

			if (obj.m_lResult == 0) {
				showSysDialog(obj.m_szDescribe);
			} else if (obj.m_lResult == 1) {
				switch (obj.m_lOtherParam) {
				case 2:
				case 1:
					if (context.mVideoMode == RoomActivity.VideoMode.NORMAL) {
						context.publicChangePrivateVideosMode(obj.m_i64UserID);
					} else {
						Long publicAnchorId = obj.m_i64UserID;
						context.privateChangePrivateVideosMode(publicAnchorId);
					}
					break;
				default:
					break;
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 播放器
	 * 
	 * @param playerState
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receivePlayerCallBack(PlayerState playerState) {
		// A state 4 report from the watched private mic normally opens the logout dialog. If
		// onManagerActionCallBack saw that mic go down under 20000 ms earlier in THREE_VIDEO mode,
		// it only clears the flag. For example, a drop at T and a report at T+5 s shows no second
		// dialog, while a report at T+25 s does.
		if (playerState.state == 4 && playerState.micType == 2 && context.privateMicIndex == playerState.micIndex) {
			long curTime = System.currentTimeMillis();
			long diffTime = curTime - tempTime;
			if (isAlreView && context.mVideoMode == RoomActivity.VideoMode.THREE_VIDEO && diffTime < 20000) {
				isAlreView = false;
			} else {
				showPrivateMicLogout("主播在火星，别等了......", playerState.micType);
			}

		} else if (playerState.state == 10 && playerState.micType == 2) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * 聊天消息
	 * 
	 * @param obj
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActionCallBackV2(STRU_CL_CAS_ASK_ACTION_RS_V2 obj) {
		// Unlike the legacy handler, this packet carries both users, so chat addressed to the
		// current user is rendered. A sent-flowers reply lowers the free count by the number sent,
		// clamped at 0 by setFlowerCount, and draws the flower line.
		switch (obj.actionRS.m_byOptType) {
		case MY_FLOWER:
			LogUtils.i(TAG, "onActionCallBackV2 "  +MY_FLOWER+" 我当前的鲜花是："+ String.valueOf(obj.actionRS.m_lOtherParam));
			setFlowerCount(obj.actionRS.m_lOtherParam);
			break;
		case FLOWER_CALLBACK:
			// For example, 3 free flowers and 5 sent gives -2, which setFlowerCount stores and
			// shows as 0.
			int count = LiveRoomManager.getInstance().getFreeFlowerCount();
			setFlowerCount(count-obj.actionRS.m_lOtherParam);
			showFlowers(obj.sendUser, obj.receiveUser, obj.actionRS.m_lOtherParam, false);
			LogUtils.i(TAG, "onActionCallBackV2 "  +FLOWER_CALLBACK+" 送出去的鲜花数量："+ String.valueOf(obj.actionRS.m_lOtherParam));
			
			break;
		case 0:
			if (obj.sendUser.uid != LiveRoomManager.getInstance().roomUser.uid && obj.receiveUser.uid == LiveRoomManager.getInstance().roomUser.uid) {// 别人
				showMsg(obj.sendUser, obj.receiveUser, obj.actionRS.m_szDescribe, true, true);
			} else if (obj.sendUser.uid == LiveRoomManager.getInstance().roomUser.uid) {// 我自己发的消息被禁言
				LogUtils.e(TAG, "onActionCallBackV2 发送聊天消息失败：result:" + obj.actionRS.m_lResult + " userId:" + obj.sendUser.uid + " desc:" + obj.actionRS.m_szDescribe
						+ " m_byOptType:" + obj.actionRS.m_byOptType + " m_lOtherParam:" + obj.actionRS.m_lOtherParam);
				showSysDialog(obj.actionRS.m_szDescribe);

			}
			break;
		case TEXT_CHAT:
			LogUtils.e(TAG, "onActionCallBackV2 拒绝文本聊天：result:" + obj.actionRS.m_lResult + " userId:" + obj.sendUser.uid + " desc:" + obj.actionRS.m_szDescribe
					+ " m_byOptType:" + obj.actionRS.m_byOptType + " m_lOtherParam:" + obj.actionRS.m_lOtherParam);
			break;

		default:
			break;
		}
	}

	/**
	 * Same handling as onActionCallBackV2 for the V3 packet; the log tags still read V2.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActionCallBackV3(STRU_CL_CAS_ASK_ACTION_RS_V3 obj) {
		switch (obj.actionRS.m_byOptType) {
		case MY_FLOWER:
			LogUtils.i(TAG, "onActionCallBackV2 "  +MY_FLOWER+" 我当前的鲜花是："+ String.valueOf(obj.actionRS.m_lOtherParam));
			setFlowerCount(obj.actionRS.m_lOtherParam);
			break;
		case FLOWER_CALLBACK:
			int count = LiveRoomManager.getInstance().getFreeFlowerCount();
			setFlowerCount(count-obj.actionRS.m_lOtherParam);
			showFlowers(obj.sendUser, obj.receiveUser, obj.actionRS.m_lOtherParam, false);
			LogUtils.i(TAG, "onActionCallBackV2 "  +FLOWER_CALLBACK+" 送出去的鲜花数量："+ String.valueOf(obj.actionRS.m_lOtherParam));
			
			break;
		case 0:
			if (obj.sendUser.uid != LiveRoomManager.getInstance().roomUser.uid && obj.receiveUser.uid == LiveRoomManager.getInstance().roomUser.uid) {// 别人 对我说
				showMsg(obj.sendUser, obj.receiveUser, obj.actionRS.m_szDescribe, true, true);
			} else if (obj.sendUser.uid == LiveRoomManager.getInstance().roomUser.uid) {// 我自己发的消息被禁言
				LogUtils.e(TAG, "onActionCallBackV2 发送聊天消息失败：result:" + obj.actionRS.m_lResult + " userId:" + obj.sendUser.uid + " desc:" + obj.actionRS.m_szDescribe
						+ " m_byOptType:" + obj.actionRS.m_byOptType + " m_lOtherParam:" + obj.actionRS.m_lOtherParam);
				showSysDialog(obj.actionRS.m_szDescribe);

			}
			break;
		case TEXT_CHAT:
			LogUtils.e(TAG, "onActionCallBackV2 拒绝文本聊天：result:" + obj.actionRS.m_lResult + " userId:" + obj.sendUser.uid + " desc:" + obj.actionRS.m_szDescribe
					+ " m_byOptType:" + obj.actionRS.m_byOptType + " m_lOtherParam:" + obj.actionRS.m_lOtherParam);
			break;

		default:
			break;
		}
	}

	/**
	 * Draws a flower line for a flower request from the source user to the target user, without
	 * changing the local count.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActionCallBackV3Rs(STRU_CL_CAS_ASK_ACTION_RQ_V3 obj) {
		if(obj.actionRQ.m_byOptType==FLOWER_CALLBACK){
			showFlowers(obj.srcUser, obj.desUser, obj.actionRQ.m_lOtherParam, false);
		}
		
	}

	/**
	 * 房间消息
	 * 
	 * @param obj
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveMessageCallBackV2(STRU_CL_CAS_MESSAGE_DATA_ID_V2 obj) {
		// A target of 0 means everyone. A private message to a specific user goes to the private
		// area flag; other targeted messages stay public.
		boolean isPrivate = obj.msg.m_bIsPrivate ==1;
		String msg = "";
		if (obj.msg.m_i64DstUserID == 0) {// 公屏所有人
			msg = "公屏消息:" + obj.sendUser.name + " 对  大家 说:" + obj.msg.txtMsg;
			showMsg(obj.sendUser, obj.receiveUser, obj.msg.txtMsg, false, isPrivate);
		} else {
			msg = "公屏消息:" + obj.sendUser.name + " 对  " + obj.receiveUser.name + " 说:" + obj.msg.txtMsg;
			if (isPrivate) {
				showMsg(obj.sendUser, obj.receiveUser, obj.msg.txtMsg, true, isPrivate);
			} else {
				showMsg(obj.sendUser, obj.receiveUser, obj.msg.txtMsg, false,isPrivate);
			}
		}
		LogUtils.i(TAG, "receiveMessageCallBackV2 obj.m_i64UserID:" + obj.sendUser.uid + " msg:" + msg);
	}

	/**
	 * 房间消息
	 * 
	 * @param obj
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveMessageCallBack(STRU_CL_CAS_MESSAGE_DATA_ID obj) {
		RoomUser sendUser = null;
		RoomUser receiveUser = null;
		sendUser = LiveRoomManager.getInstance().getRoomUser(obj.m_i64UserID);
		if (sendUser == null) {
			sendUser = new RoomUser();
			sendUser.uid = obj.m_i64UserID;
			int len = (obj.m_i64UserID + "").length();
			if (len < 3) {
				sendUser.name = "用户" + obj.m_i64UserID;
			} else {
				sendUser.name = "用户" + (obj.m_i64UserID + "").substring(len - 3);
			}
			sendUser.m_i64EquipState2 = 0;
			sendUser.m_i64EquipState = 0;
		}
		String msg = "";
		// A public message asks LiveRoomManager for a user keyed by the room id. If that returns
		// null, showMsg renders the target as everyone.
		if (obj.m_i64DstUserID == 0) {// 公屏所有人
			receiveUser = LiveRoomManager.getInstance().getUser(obj.m_lRoomID);
			msg = "公屏消息:" + sendUser.name + " 对  大家 说:" + obj.txtMsg;
			showMsg(sendUser, receiveUser, obj.txtMsg, false, false);
		} else {
			receiveUser = LiveRoomManager.getInstance().getRoomUser(obj.m_i64DstUserID);
			if (receiveUser == null) {
				receiveUser = new RoomUser();
				receiveUser.uid = obj.m_i64DstUserID;
				int len = (obj.m_i64DstUserID + "").length();
				if (len < 3) {
					receiveUser.name = "用户" + obj.m_i64DstUserID;
				} else {
					receiveUser.name = "用户" + (obj.m_i64DstUserID + "").substring((obj.m_i64DstUserID + "").length() - 3);
				}
				receiveUser.m_i64EquipState2 = 0;
				receiveUser.m_i64EquipState = 0;
			}
			if (receiveUser == null) {
				ToastUtils.showToast(context, "用户已离开房间");
				return;
			}
			if (obj.m_bIsPrivate == 0) {// 公屏
				showMsg(sendUser, receiveUser, obj.txtMsg, false, false);
			} else {
				showMsg(sendUser, receiveUser, obj.txtMsg, false, true);
			}
			msg = "公屏消息:" + sendUser.name + " 对  " + receiveUser.name + " 说:" + obj.txtMsg;

		}
		LogUtils.i(TAG, "receiveMessageCallBack obj.m_i64UserID:" + sendUser.uid + " msg:" + msg);

	}

	/**
	 * For gifts the current user sent, it refreshes the balance and records the gift for quick
	 * resend. A match on APPLEID while both banner mission checks pass also calls getMicCount.
	 * Every gift is then drawn, with count 1 passed as isSingle.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveGoodsCallBackV2(STRU_CL_CAS_PRESENT_GOODS_ID_V4 obj) {
		String goodsID = String.valueOf(obj.goodsV3.m_lGoodsID);
		String msg = "   goodsID=" + goodsID + "   baseGoodsID=" + obj.goodsV3.m_lBaseGoodsID + "   " + obj.goodsV3.m_lGoodsCount + "   " + obj.goodsV3.m_szDescribe;
		LogUtils.i("GiftDialog", "receiveGoodsCallBackV2:" + msg);
		RoomUser roomUser = LiveRoomManager.getInstance().roomUser;
		if (obj.goodsV3.m_i64SenderUserID == roomUser.uid || obj.goodsV3.m_i64RecvUserID == roomUser.uid) {// 送礼&接收
			if (obj.goodsV3.m_i64SenderUserID == roomUser.uid) {// 送礼
				if (APPLEID.equals(goodsID) && BannerModel.isDoSendAppleMission() && BannerModel.isNewMissionQualify()) {
					PlayerManager.getInstance().getMicCount();
				}
				if (giftDialog != null) {
					giftDialog.sendMyMoneyRequest();
				}
				UmengAgent.onEvent(context, "sendGiftEvent", "增送成功");
				int baseGoodId = obj.goodsV3.m_lBaseGoodsID;
				Gift gift = GiftHelper.getGift(baseGoodId);
				if (gift != null) {
					int num = obj.goodsV3.m_lGoodsCount;
					QuickGiftHelper.saveSendedGift(context, gift, num);
				}

			}
		}
		// The sender state goes both as a string for the equipment-2 slot and as the sumUserState
		// int. The station ids are 0 because this packet has none.
		boolean isSingle = obj.goodsV3.m_lGoodsCount == 1;
		showGift(obj.goodsV3.m_szSenderNickName, obj.goodsV3.m_i64SenderUserID, obj.goodsV3.m_i64SenderEquipState, obj.goodsV3.m_lSenderUserState + "", obj.goodsV3.m_szRecvNickName,
				obj.goodsV3.m_i64RecvUserID, obj.goodsV3.m_i64RecvEquipState, obj.goodsV3.m_lRecvUserState + "", obj.goodsV3.m_lGoodsCount, obj.goodsV3.m_lBaseGoodsID, obj.goodsV3.m_lGoodsID,
				obj.goodsV3.m_szDescribe, isSingle, obj.goodsV3.m_lSenderUserState, 0, 0);

		// The song-request base id is read from preferences, defaulting to 6542. A toast is shown
		// only when the current user sent it and the room is a song room; RoomLoader's own
		// roomInfo must be non-null.
		if (obj.goodsV3.m_i64SenderUserID == roomUser.uid && PreferencesUtils.getSharePrefInt(context, "song_dialog", "songBaseGoodId", 6542) == obj.goodsV3.m_lBaseGoodsID && RoomLoader.getInstance().roomInfo.isSong) {// 是否是点歌消息
			ToastUtils.showToast(context, "点歌成功");
			UmengAgent.onEvent(context, "requestSongSuccess", "点歌成功");
		}
	}
	/**
	 * V5 is passed straight to the V4 handler, which the compiler allows only because V5 is a
	 * subtype of V4, so both render the same way.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveGoodsCallBackV3(STRU_CL_CAS_PRESENT_GOODS_ID_V5 obj) {
		receiveGoodsCallBackV2(obj);
	}

	/**
	 * 增送
	 * 
	 * @param obj
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveGoodsCallBack(STRU_CL_CAS_PRESENT_GOODS_ID obj) {
		// Older gift packet. It repeats the sender-side bookkeeping but has no sender state, so
		// the equipment bits come from the cached receiver when both users are cached and are zero
		// otherwise.
		String goodsID = String.valueOf(obj.m_lGoodsID);
		String msg = "   goodsID=" + goodsID + "   " + obj.m_lGoodsCount + "   " + obj.m_szDescribe;
		LogUtils.i("GiftDialog", "receiveGoodsCallBackV2:" + msg);
		RoomUser roomUser = LiveRoomManager.getInstance().roomUser;
		if (obj.m_i64UserID == roomUser.uid || obj.m_i64RecvUserID == roomUser.uid) {// 送礼&接收
			if (obj.m_i64UserID == roomUser.uid) {// 送礼
				if (APPLEID.equals(goodsID) && BannerModel.isDoSendAppleMission() && BannerModel.isNewMissionQualify()) {
					PlayerManager.getInstance().getMicCount();
				}
				if (giftDialog != null) {
					giftDialog.sendMyMoneyRequest();
				}
				UmengAgent.onEvent(context, "sendGiftEvent", "增送成功");
				int baseGoodId = obj.m_lBaseGoodsID;
				Gift gift = GiftHelper.getGift(baseGoodId);
				if (gift != null) {
					int num = obj.m_lGoodsCount;
					QuickGiftHelper.saveSendedGift(context, gift, num);
				}

			}
		}
		RoomUser sendUser = LiveRoomManager.getInstance().getRoomUser(obj.m_i64UserID);
		RoomUser recvUser = LiveRoomManager.getInstance().getRoomUser(obj.m_i64RecvUserID);
		if (sendUser != null && recvUser != null) {
			showGift(obj.m_szSrcNickName, obj.m_i64UserID, 0, "0", obj.m_szRecvNickName, obj.m_i64RecvUserID, recvUser.m_i64EquipState, recvUser.m_i64EquipState2 + "", obj.m_lGoodsCount,
					obj.m_lBaseGoodsID, obj.m_lGoodsID, obj.m_szDescribe, false, 0, 0, 0);
		} else {
			showGift(obj.m_szSrcNickName, obj.m_i64UserID, 0, "0", obj.m_szRecvNickName, obj.m_i64RecvUserID, 0, "0", obj.m_lGoodsCount, obj.m_lBaseGoodsID, obj.m_lGoodsID, obj.m_szDescribe,
					false, 0, 0, 0);
		}

		if (obj.m_i64UserID == roomUser.uid && PreferencesUtils.getSharePrefInt(context, "song_dialog", "songBaseGoodId", 6542) == obj.m_lBaseGoodsID && RoomLoader.getInstance().roomInfo.isSong) {// 是否是点歌消息
			ToastUtils.showToast(context, "点歌成功");
			UmengAgent.onEvent(context, "requestSongSuccess", "点歌成功");
		}
	}

	
	/**
	 * 优惠礼包
	 * 
	 * @param obj
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceivePackageGiftCallBack(STRU_SVR_ACS_PACKAGE_PRESENT_RS obj) {
		LogUtils.i(TAG, "onReceivePackageGiftCallBack obj.m_byResult:" + obj.m_byResult + " rs.m_szDescribe:" + obj.m_szDescribe);
		// Looks the gift up in the package map by base id. On success it must be found, because
		// its count is decremented with no null check.
		final Gift packageGift = getGift(String.valueOf(obj.m_iBaseGoodsID));
		if (obj.m_byResult == SUCCESS) {
			RoomUser roomUser = LiveRoomManager.getInstance().roomUser;
			if (obj.m_i64UserID == roomUser.uid || obj.m_i64RecvUserID == roomUser.uid) {// 送礼&接收
				if (obj.m_i64UserID == roomUser.uid) {// 送礼
					// Local count after sending: 5 held and 2 consumed leaves 3. At 0 the gift is
					// removed from the pager, and the page set is rebuilt first so the removal
					// acts on current data.
					packageGift.giftNum = packageGift.giftNum - obj.m_iConsumedAmount;
					if (RoomGiftAdapter.lastSelectedHolder != null) {
						RoomGiftAdapter.lastSelectedHolder.packageGiftNotice.setText(String.valueOf(packageGift.giftNum));
					}
					giftDialog.initPageGift(packageGiftMap);
					if (packageGift.giftNum == 0) {
						giftDialog.remoreViewPageGift(packageGift);
					}
					if (giftDialog != null) {
						giftDialog.sendMyMoneyRequest();
					}
					UmengAgent.onEvent(context, "sendGiftEvent", "增送成功");
					// 服务返回特殊提示
					if (!TextUtils.isEmpty(packageGift.succ_tips)) {
						ToastUtils.showToast(context, packageGift.succ_tips);
					}
				}
			}
			showGift(obj.m_szSrcNickName, obj.m_i64UserID, obj.m_i64EquipState, obj.m_i64EquipState2 + "", obj.m_szRecvNickName, obj.m_i64RecvUserID, obj.m_i64RecvState,
					obj.m_i64RecvState2 + "", obj.m_iConsumedAmount, obj.m_iBaseGoodsID, obj.m_iGoodsId, null, false, obj.m_iSendUserState, 0, 0);
		} else {
			showSysDialog(obj.m_szDescribe);
		}
	}

	/**
	 * 增送余额不足/点歌失败RS回包
	 * 
	 * @param obj
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveGoodsFailCallBack(STRU_CL_CAS_PRESENT_GOODS_RQ obj) {
		LogUtils.i(TAG, "receiveGoodsFailCallBack obj.m_byResult:" + obj.m_byResult + " resion:" + obj.m_szDescribe);
		// A reply whose text contains the insufficient-balance phrase opens the recharge dialog
		// with the shortfall. Any other reason is written to the chat as a private system line.
		if (obj.m_szDescribe.contains("余额不足")) {// 普通礼物余额不足
			Gift gift = LiveRoomManager.getInstance().getGift(String.valueOf(obj.m_lGoodsID));
			if (gift != null) {
				// Shortfall = unit price × count − coins; for example 100 × 99 − 2700 = 7200. When
				// the gift isn't in LiveRoomManager's catalogue, nothing is shown.
				float less = gift.giftPrice * obj.m_lGoodsCount - coins;
				reChargeWithBanner(less);
			}
		} else {
			showSysMsg(obj.m_szDescribe, true, 1);
		}

		RoomUser roomUser = LiveRoomManager.getInstance().roomUser;
		if (obj.m_i64RecvUserID == roomUser.uid && PreferencesUtils.getSharePrefInt(context, "song_dialog", "songBaseGoodId", 6542) == obj.m_lBaseGoodsID && RoomLoader.getInstance().roomInfo.isSong) {// 是否是点歌消息
			ToastUtils.showToast(context, "点歌失败");
		}

	}

	/**
	 * 飘屏
	 * 
	 * @param obj
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveWorldGoodsCallBack(STRU_CL_CAS_PRESENT_WORLD_GOODS_ID obj) {
		// Room-wide gift. The current user's bookkeeping is the same as in the normal gift
		// handlers; the line is drawn with zero equipment bits and the two station ids.
		String goodsID = String.valueOf(obj.m_lGoodsID);
		String msg = "   goodsID=" + goodsID + "   " + obj.m_lGoodsCount + "   " + obj.m_szDescribe;
		LogUtils.i(TAG, "receiveWorldGoodsCallBackV2:" + msg);
		RoomUser roomUser = LiveRoomManager.getInstance().roomUser;
		if (obj.m_i64UserID == roomUser.uid || obj.m_i64RecvUserID == roomUser.uid) {// 送礼&接收
			if (obj.m_i64UserID == roomUser.uid) {// 送礼
				if (APPLEID.equals(goodsID) && BannerModel.isDoSendAppleMission() && BannerModel.isNewMissionQualify()) {
					PlayerManager.getInstance().getMicCount();
				}
				if (giftDialog != null) {
					giftDialog.sendMyMoneyRequest();
				}
				UmengAgent.onEvent(context, "sendGiftEvent", "增送成功");
				int baseGoodId = obj.m_lBaseGoodsID;
				Gift gift = GiftHelper.getGift(baseGoodId);
				if (gift != null) {
					int num = obj.m_lGoodsCount;
					QuickGiftHelper.saveSendedGift(context, gift, num);
				}

			}
		}
		showGift(obj.m_szUserNickName, obj.m_i64UserID, 0, "0", obj.m_szRecvUserNickName, obj.m_i64RecvUserID, 0, "0", obj.m_lGoodsCount, obj.m_lBaseGoodsID, obj.m_lGoodsID, obj.m_szDescribe,
				false, 0, obj.m_byUserStationID, obj.m_byRecvUserStationId);

	}

	/**
	 * CQS 所有房间的礼物接收
	 * 
	 * @param obj
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveWorldGoodsCallBackToAll(STRU_CL_CQS_PRESENT_WORLD_GOODS_ID obj) {
		// A gift broadcast to all rooms. The line is drawn only when someone else sent it, since
		// the sender's own room already drew it. The marquee payload inside is always re-posted on
		// the bus for onRunWayNotice.
		String goodsID = String.valueOf(obj.m_lGoodsID);
		String msg = "   goodsID=" + goodsID + "   " + obj.m_lGoodsCount + "   " + obj.m_szDescript;
		RoomUser roomUser = LiveRoomManager.getInstance().roomUser;
		if (obj.m_i64UserID == roomUser.uid || obj.m_i64RecvUserID == roomUser.uid) {// 送礼&接收
			if (obj.m_i64UserID == roomUser.uid) {// 送礼
				if (giftDialog != null) {
					giftDialog.sendMyMoneyRequest();
				}
				UmengAgent.onEvent(context, "sendGiftEvent", "增送成功");
				int baseGoodId = obj.m_lBaseGoodsID;
				Gift gift = GiftHelper.getGift(baseGoodId);
				if (gift != null) {
					int num = obj.m_lGoodsCount;
					QuickGiftHelper.saveSendedGift(context, gift, num);
				}

			}
		}
		if (obj.m_i64UserID != roomUser.uid) {
			showGift(obj.m_szUserNickName, obj.m_i64UserID, obj.m_i64SendUserEquipState, obj.m_i64SendUserEquipState2 + "", obj.m_szRecvUserNickName, obj.m_i64RecvUserID,
					obj.m_i64RecvUserEquipState, obj.m_i64RecvUserEquipState2 + "", obj.m_lGoodsCount, obj.m_lBaseGoodsID, obj.m_lGoodsID, obj.m_szDescript, false, 0, obj.m_bySendUserStationID,
					obj.m_byRecvUserStationID);
		}
		EventBusManager.getInstance().post(obj.runWayRS);
	}

	/**
	 * 飞屏失败
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveWorldGoodsFailCallBack(STRU_CL_CAS_PRESENT_WORLD_GOODS_RS obj) {
		LogUtils.i(TAG, "receiveWorldGoodsFailCallBack obj.m_byResult:" + obj.m_byResult + " resion:" + obj.m_szDescribe);
		if (obj.m_szDescribe.contains("余额不足")) {// 普通礼物余额不足
			Gift gift = LiveRoomManager.getInstance().getGift(String.valueOf(obj.m_lGoodsID));
			if (gift != null) {
				float less = gift.giftPrice * obj.m_lGoodsCount - coins;
				reChargeWithBanner(less);
			}
		} else {
			showSysMsg(obj.m_szDescribe, true, 1);
		}

	}

	/**************************************************** 广播信息 ************************************************/
	/**
	 * 广播
	 * 
	 * @param obj
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveManageCallBack(CL_CAS_MANAGER_ON_ROOM_ID obj) {
		// Only option 4 is shown. A manager id of 0 marks a system broadcast, and any other id
		// marks a room-owner or admin broadcast, chosen by the type constant passed on.
		LogUtils.i(TAG, "广播: " + obj.m_szManagerNickName + " " + obj.m_szDescribe + " " + obj.m_byOptType + " " + obj.m_i64ManagerId);
		if (obj.m_byOptType == 4) {
			RoomUser managerUserInfo = LiveRoomManager.getInstance().getUser(obj.m_i64ManagerId);
			RoomUser targetUser = LiveRoomManager.getInstance().getUser(obj.m_i64DstUserId);

			if (obj.m_i64ManagerId != 0) { // 房主或则管理员
				showBroadCastMessage(managerUserInfo, targetUser, obj.m_szManagerNickName, obj.m_i64ManagerId, obj.m_szDescribe, ROOM_BROAD_CAST);
			} else { // 系统

				showBroadCastMessage(managerUserInfo, targetUser, obj.m_szManagerNickName, obj.m_i64ManagerId, obj.m_szDescribe, SYS_BROAD_CAST);
			}
		}
	}

	/**
	 * 跑道
	 */
	ArrayList<RunWayRS> runWayRSList = new ArrayList<RunWayRS>();

	/**
	 * Queues each notice and finds the marquee container lazily from the activity if setRoomView
	 * did not supply one. Playback starts only when nothing is running, and the finish callback
	 * plays the rest in order.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRunWayNotice(RunWayRS runWay) {
		if (runWayRSList == null) {
			runWayRSList = new ArrayList<RunWayRS>();
		}
		runWayRSList.add(runWay);
		if (runWayLayout == null) {
			if (context != null) {
				runWayLayout = (FrameLayout) context.findViewById(R.id.runWayLayout);
			}
		}
		if (runWayLayout != null) {
			if (runWayRSList.size() > 0 && !isStarting) {
				startRunWayRS();
			}
		}

	}

	boolean isStarting = false;

	/**
	 * Takes the next notice from the head of the queue. isStarting stays true from here until the
	 * marquee's finish runnable, so concurrent notices only queue.
	 */
	public void startRunWayRS() {
		isStarting = true;
		if (runWayRSList.size() <= 0) {
			isStarting = false;
			return;
		}
		final RunWayRS runWay = runWayRSList.remove(0);
		if (context != null) {
			// The marquee is added to the layout only after its gift image is ready. Removing it
			// and starting the next one are posted to the handler so both happen on the main
			// thread.
			final MarqueeSurfaceText marquee = new MarqueeSurfaceText(context);
			marquee.setMarqueeListener(new MarqueeSurfaceText.MarqueeListener() {
				@Override
				public void onFinish(final MarqueeSurfaceText marquee) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							isStarting = false;
							runWayLayout.removeView(marquee);
							startRunWayRS();
						}
					});

				}

				@Override
				public void onObtainGiftImage() {
					runWayLayout.addView(marquee);
				}
			});
			marquee.setformatText(runWay);
		}

	}

	/**
	 * 房间属性
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRoomPropertyCallback(ArrayList mallData) {
		// The list mixes property records, media addresses and longs. The welcome text becomes a
		// public system line, and the room name updates the title and the user-list header through
		// a minimal RoomDetailInfo.
		LogUtils.i(TAG, "onRoomPropertyCallback");
		if (mallData == null || mallData.size() == 0)
			return;

		for (int i = 0, n = mallData.size(); i < n; i++) {

			if (mallData.get(i) instanceof STRU_CL_CAS_ROOM_PROPERTY) {
				STRU_CL_CAS_ROOM_PROPERTY roomProperty = (STRU_CL_CAS_ROOM_PROPERTY) mallData.get(i);

				if (roomProperty.m_wPropertyType == PackConstants.enum_Room_Property_Type.enum_Room_Property_Welcome.getValue()) { // 欢迎语
					LogUtils.i(TAG, "onRoomPropertyCallback m_wPropertyType:" + roomProperty.m_wPropertyType + "欢迎语:" + roomProperty.m_szDataBuff);
					if (!TextUtils.isEmpty(roomProperty.m_szDataBuff)) {
						showSysMsg(roomProperty.m_szDataBuff, false, 1);

					}

				} else if (roomProperty.m_wPropertyType == PackConstants.enum_Room_Property_Type.enum_Room_Property_Name.getValue()) { // 房间名称;
					if (context != null) {
						context.txtTitle.setText(roomProperty.m_szDataBuff);
						final RoomDetailInfo room = new RoomDetailInfo();
						room.room_id = roomId;
						room.room_name = roomProperty.m_szDataBuff;
						user_list_view.initRoomDetail(room);

					}

				}

			} else if (mallData.get(i) instanceof CMSAddress) {
				// Each CMSAddress element in the list makes the whole list be passed to the
				// player, which receives the mixed list as it is.
				if (mallData != null && mallData.size() > 0) {
					PlayerManager.getInstance().addCmsAddressList(mallData);
				}
			} else if (mallData.get(i) instanceof Long) {
			}

		}

	}

	/**
	 * 人数
	 * 
	 * @param obj
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUSerCountCallBackV2(STRU_CAS_CL_ROOM_USERNUMBER_ID obj) {
		// Only counts for this room are used. The count becomes the size the user list reports
		// after reloading, and the tab bar and LiveRoomManager are updated only when it is above
		// 0.
		LogUtils.i(TAG, "onUSerCountCallBackV2");
		if (obj.m_lRoomID == roomId) {
			if (user_list_view != null) {
				userCount = user_list_view.setUserListData();
				if (user_list_view.userImageLoader != null) {
					user_list_view.userImageLoader.onResume();
				}
			}
			if (userCount > 0) {
				if (roomTabBar != null) {
					roomTabBar.updateRoomUserCount(userCount);
				}
				LiveRoomManager.getInstance().roomUserCount = userCount;
			}
		}

	}

	/**
	 * 广播
	 * 
	 * @param obj
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSiteNotify(final STRU_CL_CAS_SEND_NOTIFY_ID_V2 obj) {
		// Any notify type above 0 is drawn as a broadcast of type 2 from the notifying user, with
		// no target user.
		LogUtils.i(TAG, "onSiteNotify: notify.m_byNotifyType:" + obj.m_byNotifyType + " " + obj.m_oUserInfo.name + " 说: " + obj.m_szNotifyInfo);
		if (obj.m_byNotifyType > 0) {
			showBroadCastMessage(obj.m_oUserInfo, null, obj.m_oUserInfo.name, obj.m_oUserInfo.uid, obj.m_szNotifyInfo, 2);

		}
	}

	/**
	 * Keep-alive outcomes by description. For a reconnect, it waits 1000 ms and then reconnects
	 * only if neither the room handler is initialised nor the CQS socket is connected. A
	 * disconnect or an error exits the room after a toast.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoginError(final STRU_CHECK_CAS_KEEP_LIVE_ID obj) {
		if (obj.m_describ.equals("onReLogin")) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (context == null) {
						return;
					}
					if (LiveRoomManager.getInstance().getRoomCmdHandler().isInit ||// 房间
							(LiveRoomManager.getInstance().getCqsCmdHandler().socketClient != null && LiveRoomManager.getInstance().getCqsCmdHandler().socketClient.isConnected)) {
					} else {
						ToastUtils.showToast(context, "网络不给力，服务器连接中...");
						reLogin();
					}
				}
			}, 1000);

		} else if (obj.m_describ.equals("onDisconnect")) {
			ToastUtils.showToast(context, "网络链接失败");
			exitRoom();
		} else if (obj.m_describ.equals("onError")) {
			ToastUtils.showToast(context, "网络链接连接错误");
			exitRoom();
		}
	}

	/**
	 * 解析车驾id
	 * 
	 * @param gift
	 * @return
	 */
	private int matcherCarId(String gift) {
		// Scans the gift text for a tag such as "[GI:15001]". The regex keeps the character on
		// each side, substring(4) drops the opening character and "GI:", and the closing bracket
		// is removed. For example 15001 lies in 13001–18000 and is returned; a text without such a
		// tag gives 0.
		int carId = 0;
		ArrayList<String> jarList = new ArrayList<String>();
		jarList.add(".GI:[0-9]+.");
		jarList.add(".GN:[0-9]+.");

		for (int x = 0; x < jarList.size(); x++) {
			Matcher matcher = Pattern.compile(jarList.get(x)).matcher(gift);
			while (matcher.find()) {
				String result = matcher.group();
				String id = result.substring(4).replace("]", "");
				int gift2001 = Utils.parseStr2Int(id);
				if (gift2001 >= 13001 && gift2001 <= 18000) {
					carId = gift2001;
					return carId;
				}
			}
		}

		return carId;
	}

	/**
	 * A managerType of 0 means the user was kicked, so either button leaves the room; the positive
	 * button then also opens the nobility page with the current mic anchors. Other types leave the
	 * user in the room.
	 */
	private void showGoNobilityDialog(String reson, final int managerType) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = RoomUtils.showDialog(context, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					if (managerType == 0) {
						exitRoom();
					}
					break;
				case DialogInterface.BUTTON_POSITIVE:
					if (managerType == 0) {
						exitRoom();
					}
					String anchorId = RoomLoader.getInstance().getMicAnchorIds();
					RoomUtils.enterAristocraticPrivilege(context, String.valueOf(context.roomId), anchorId);
					break;
				default:
					break;
				}
			}
		}, reson, R.string.go_nobility_detail, R.string.btn_ok);
	}

	/**
	 * The kicked user gets the nobility dialog and leaves. The kicking manager sees a confirmation
	 * and the user is removed from the list, and other users see nothing.
	 */
	private void strikeOutRoom(long managerId, String managerName, long dstUserId, String describe) {
		if (dstUserId == LiveRoomManager.getInstance().roomUser.uid) {
			String reson = "您因如下原因被管理员" + managerName + "（" + managerId + "）请出了房间：" + describe + "，成为贵族，防踢防禁言";
			showGoNobilityDialog(reson, 0);
		} else if (managerId == LiveRoomManager.getInstance().roomUser.uid) {
			showSysDialog("踢出房间成功");
			user_list_view.strikeOutRoom(dstUserId);
		}
	}

	/**
	 * otherParam 0 means text chat was blocked and 1 means it was allowed. The target gets a
	 * nobility dialog of type 3, which does not exit, and the acting manager gets a confirmation.
	 */
	private void msgLimit(long managerId, String managerName, long dstUserId, int otherParam) {
		if (dstUserId == LiveRoomManager.getInstance().roomUser.uid) {
			if (otherParam == 0) {
				String reson = "管理员" + managerName + "(" + managerId + ")禁止您进行文本聊天，成为贵族，防踢防禁言";
				showGoNobilityDialog(reson, 3);
			} else if (otherParam == 1) {
				String reson = "管理员" + managerName + "(" + managerId + ")允许您进行文本聊天，成为贵族，防踢防禁言";
				showGoNobilityDialog(reson, 3);
			}
		} else if (managerId == LiveRoomManager.getInstance().roomUser.uid) {
			if (otherParam == 0) {
				showSysDialog("禁止文本聊天成功");
				user_list_view.setUserListData();
			} else if (otherParam == 1) {
				showSysDialog("解除禁言成功");
			}
		}
	}

	/**
	 * Writes the new rule byte into the cached user, keeping only the low 8 bits of otherParam, so
	 * later permission checks on that cache entry see it.
	 */
	private void changeAdminPower(RoomUser destUser, int otherParam) {
		if (destUser != null) {
			RoomUser cacheUser = LiveRoomManager.getInstance().getUser(destUser.uid);
			if (cacheUser != null) {
				cacheUser.m_byUserRule = (byte) otherParam;
				LogUtils.i(TAG, "changeAdminPower  更改 " + destUser.name + " 的管理权限");
			}
		}
	}

	/**
	 * otherParam 1 sets the cached rule to 30 and announces the appointment; any other value sets
	 * it to 0 and announces the removal. Both need the manager and the cached target to be
	 * present.
	 */
	private void tempAdmin(RoomUser managerUser, RoomUser destUser, int otherParam) {
		if (destUser != null && managerUser != null) {
			RoomUser cacheUser = LiveRoomManager.getInstance().getUser(destUser.uid);
			if (cacheUser != null) {
				if (otherParam == 1) {
					cacheUser.m_byUserRule = 30;
					LogUtils.i(TAG, managerUser.name + " 任命 " + destUser.name + " 为临时管理员");
					showCommonMsg(managerUser, destUser, COMMON_MSG_TEMP_ADMIN, ADMIN_TEMP_ADD, SYS_COMMON_MSG_TYPE);
				} else if (destUser != null) {
					cacheUser.m_byUserRule = 0;
					LogUtils.i(TAG, managerUser.name + " 取消了 " + destUser.name + " 为临时管理员");
					showCommonMsg(managerUser, destUser, COMMON_MSG_TEMP_ADMIN, ADMIN_TEMP_CANCLE, SYS_COMMON_MSG_TYPE);
				}
			}
		}
	}

	/**
	 * Only the current user reacts. The dialog's button exits the room.
	 */
	private void limitIp(long dstUserId) {
		if (dstUserId == LiveRoomManager.getInstance().roomUser.uid) {
			String reson = "您的IP地址被管理员列入房间黑名单";
			dialog = RoomUtils.showDialog(context, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exitRoom();
				}
			}, reson, R.string.btn_ok);
		}
	}

	private void upOrDownMic(long dstUserId, int otherParam) {
		LogUtils.i(TAG, "onManagerActionCallBackV2 上下麦:" + dstUserId);
		// A non-zero target is only logged for a mic going up. A target of 0 is a mic going down,
		// and its packed param is split like the one in onManagerActionCallBack before being sent
		// to the player. The anchor view is refreshed in both cases.
		if (dstUserId != 0) {
			LogUtils.i(TAG, "onManagerActionCallBackV2 上麦:" + dstUserId);
		} else {
			// 高16位为麦类型，低16位为麦索引
			int micType = otherParam >> 16;
			int micIndex = otherParam & 0x0000ffff;
			PlayerManager.getInstance().micOnOff(micType, micIndex, dstUserId);
			LogUtils.i(TAG, "onManagerActionCallBackV2 下麦 麦索引:" + otherParam);
		}
		setMicUser();
	}

	/**
	 * Shows the warning only for param 0.
	 */
	private void watchTalk(int otherParam) {
		if (otherParam == 0) {
			showSysDialog("您的发言已被房间管理员观察，请注意言行。谢谢!");
		}
	}

	/**
	 * Shows the recharge dialog with the first banner image if any. For example a shortfall of
	 * 7200 exceeds 6000 and the title reads 7200.0 using the "0.0" pattern; a shortfall of 500
	 * keeps the default title and the recharge page gets 0.
	 */
	public void reChargeWithBanner(final float coins) {
		boolean bannerVisible = false;
		String bannerImageUrl = null;
		String format = "只需要再充%s可乐币就赠送成功啦~";
		String title = context.getText(R.string.no_enough_money).toString();
		if (coins > NOT_ENOUGH_MONEY_LIMIT_VALUE) {
			DecimalFormat df = new DecimalFormat();
			String style = "0.0";
			df.applyPattern(style);
			title = String.format(format, df.format(coins));
		}
		if (bannerList != null && bannerList.size() > 0) {
			bannerVisible = true;
			bannerImageUrl = bannerList.get(0).imgUrl;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = RoomUtils.showBannerDialog(context, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					UmengAgent.onEvent(context, "enterEncharge", "送礼物不足充值");
					String anchorId = getMicAnchorIds();
					if (context.giftDialog != null && context.giftDialog.isShowing()) {
						context.giftDialog.dismiss();
					}
					context.getIntent().putExtra("FromWhichActivity", context.getClass().getName());
					// Closes the activity's gift dialog and tags the intent with this activity's
					// class name before opening recharge with the room id and current mic anchor
					// ids.
					RoomUtils.enterRechargeDiffercoin(context, coins > NOT_ENOUGH_MONEY_LIMIT_VALUE ? coins : 0.0F, String.valueOf(context.roomId), anchorId);
					break;
				default:
					break;
				}
				LogUtils.i(TAG, "showNetErrorDialog onClick which:" + String.valueOf(which));
			}
		}, title, R.string.now_recharge, R.string.say_later, bannerImageUrl, bannerVisible);
	}

	/**
	 * Builds the from/to part of a script object literal and ends it with a comma. The current
	 * user appears as the fixed name with fromId '0' or toId '1' instead of the real id; other
	 * names are escaped.
	 */
	private String fromToFormat(String fromName, long uid1, String toName, long uid2) {

		StringBuilder buf = new StringBuilder();
		if (uid1 == LiveRoomManager.getInstance().roomUser.uid) {
			buf.append("fromName:'" + "您");
			buf.append("'" + ",");
			buf.append("fromId:'" + 0);
			buf.append("'" + ",");
		} else {
			fromName = getStringESC(fromName);
			buf.append("fromName:'" + fromName);
			buf.append("'" + ",");
			buf.append("fromId:'" + uid1);
			buf.append("'" + ",");
		}
		if (uid2 == LiveRoomManager.getInstance().roomUser.uid) {
			buf.append("toName:'" + "您");
			buf.append("'" + ",");
			buf.append("toId:'" + 1);
			buf.append("'" + ",");
		} else {
			toName = getStringESC(toName);
			buf.append("toName:'" + toName);
			buf.append("'" + ",");
			buf.append("toId:'" + uid2);
			buf.append("'" + ",");
		}
		return buf.toString();
	}

	/**
	 * Escapes backslashes first so the backslashes added for quotes and line breaks are not
	 * doubled. For example it's becomes it\'s, and a null or empty name becomes "".
	 */
	private String getStringESC(String str) {
		if (TextUtils.isEmpty(str)) {
			str = "";
		} else {
			str = str.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
		}
		return str;
	}

	/**
	 * Strips a numeric id in parentheses from broadcast text. For type 3 only a text starting with
	 * the congratulation prefix counts, and the first pair is used. Otherwise the last pair is
	 * tried, then the pair before it, so "abc(123)" becomes "abc".
	 */
	private String getRemoveUID(String msg, int type) {
		String str = msg;
		if (TextUtils.isEmpty(str)) {
			str = "";
		} else {
			String reg = "^\\d+$";
			String temp = str;
			LogUtils.e("aaa", "str---:" + str);
			if (temp.contains("(") && temp.contains(")")) {
				if (type == 3) {
					if (temp.startsWith("恭喜")) {
						int start2 = temp.indexOf("(");
						int end2 = temp.indexOf(")");
						// A ")" before the "(" means there is no proper pair, so the text is
						// returned unchanged rather than calling substring with reversed bounds.
						if (start2 > end2) {
							return str;
						}
						String name = temp.substring(start2 + 1, end2);
						if (name.matches(reg)) {
							str = temp.substring(0, start2) + temp.substring(end2 + 1);
						}
					}
				} else {
					int start = temp.lastIndexOf("(");
					int end = temp.lastIndexOf(")");
					if (start > end) {
						return str;
					}
					String name = temp.substring(start + 1, end);
					if (name.matches(reg)) {
						str = temp.substring(0, start) + temp.substring(end + 1);
					} else {
						String str1 = temp.substring(0, start);
						if (str1.contains("(") && str1.contains(")")) {
							int start1 = str1.lastIndexOf("(");
							int end1 = str1.lastIndexOf(")");
							if (start1 > end1) {
								return str;
							}
							String name1 = str1.substring(start1 + 1, end1);
							if (name1.matches(reg)) {
								str = temp.substring(0, start1) + temp.substring(end1 + 1);
							}
						}
					}
				}
			}
		}
		return str;
	}

	/**
	 * 聊天消息
	 */
	public void showMsg(RoomUser sendUser, RoomUser receiveUser, String txtMsg, boolean isPrivateArea, boolean isPrivate) {
		// Draws one chat line. A null message produces nothing. A missing receiver is first looked
		// up in both caches and then replaced by a placeholder with uid 0, so the line reads as
		// addressed to everyone.
		if (txtMsg != null) {
			String msg = txtMsg.trim();
			long uid1 = sendUser.uid;
			long uid2 = receiveUser == null ? 0 : receiveUser.uid;
			if (sendUser == null) {
				sendUser = LiveRoomManager.getInstance().getUser(uid1);
			}
			if (receiveUser == null) {
				receiveUser = LiveRoomManager.getInstance().getUser(uid2);
			}
			if (sendUser == null) {
				sendUser = LiveRoomManager.getInstance().getRoomUser(uid1);
			}
			if (receiveUser == null) {
				receiveUser = LiveRoomManager.getInstance().getRoomUser(uid2);
			}

			int is_b_view = 1;
			if (msg != null) {
				// Doubles each backslash before quotes and line breaks are escaped, so "a\b"
				// reaches the script as "a\\b" and decodes back to one backslash.
				msg = msg.replaceAll("[\\\\]", "\\\\\\\\");
			}

			if (receiveUser == null) {
				receiveUser = new RoomUser();
				receiveUser.m_i64EquipState2 = 0;
				receiveUser.m_i64EquipState = 0;
				receiveUser.name = "大家";
				receiveUser.uid = 0;
			}
			// Equipment states are sent as binary strings. A negative long gives its full 64-bit
			// two's-complement form.
			String src = Long.toBinaryString(sendUser.m_i64EquipState);
			String des = Long.toBinaryString(receiveUser.m_i64EquipState);
			String dstnobit2 = Long.toBinaryString(receiveUser.m_i64EquipState2);
			String srcnobit2 = Long.toBinaryString(sendUser.m_i64EquipState2);
			String escapedMsg = msg.replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'");
			StringBuilder buf = new StringBuilder();
			buf.append("showMessage('");
			buf.append(76);
			buf.append("','");
			buf.append(BaseApplication.getInstance().version);
			buf.append("','");
			buf.append(BaseApplication.getInstance().channel);
			buf.append("',");
			buf.append("{"+fromToFormat(sendUser.name,sendUser.uid,receiveUser.name,receiveUser.uid));
			buf.append("msg:'" + escapedMsg);
			buf.append("'" + ",");
			// appdLevel returns a braced object; the braces are stripped so its fields join this
			// object literal.
			String level = "," + appdLevel(sendUser, receiveUser).replace("{", "").replace("}", "");
			buf.append("is_private:" + (isPrivate ? 1 : 0) + level + ",");
			buf.append("is_b_view:" + is_b_view + ",");
			buf.append("srcnobility:'" + src + "',");
			buf.append("dstnobit2:'" + dstnobit2 + "',");
			buf.append("srcnobit2:'" + srcnobit2 + "',");
			buf.append("dstnobility:'" + des + "'");
			buf.append("})");
			int level2 = (int) UserGradeUtils.getNobilityGrade(receiveUser.m_i64EquipState);
			LogUtils.e("chatMsg", buf.toString());

			loadUrl(buf.toString(), isPrivateArea, true, roomId);
		}
	}

	/**
	 * 系统通用消息
	 */
	public void showCommonMsg(RoomUser srcUser, RoomUser desUser, int type, int subType, int sysType) {

		// System line about two users, such as a temporary-admin change. The line goes to the
		// private area when the target is the current user.
		String src = Long.toBinaryString(srcUser.m_i64EquipState);
		String des = Long.toBinaryString(desUser.m_i64EquipState);
		String dstnobit2 = Long.toBinaryString(desUser.m_i64EquipState2);
		String srcnobit2 = Long.toBinaryString(srcUser.m_i64EquipState2);
		StringBuilder buf = new StringBuilder();
		buf.append("sysMessage('");
		buf.append(76);
		buf.append("','");
		buf.append(BaseApplication.getInstance().version);
		buf.append("','");
		buf.append(BaseApplication.getInstance().channel);
		buf.append("','");
		buf.append(sysType);
		buf.append("',");
		buf.append("{");
		buf.append("fromName:'" + getStringESC(srcUser.name) + "',");
		buf.append("fromId:" + srcUser.uid + ",");
		buf.append("toName:'" + getStringESC(desUser.name) + "',");
		buf.append("toId:" + desUser.uid + ",");
		buf.append("subtype:" + subType + ",");
		buf.append("srcnobility:'" + src + "',");
		buf.append("dstnobit2:'" + dstnobit2 + "',");
		buf.append("srcnobit2:'" + srcnobit2 + "',");
		buf.append("dstnobility:'" + des + "'");
		buf.append("})");
		LogUtils.e("sysmsg", buf.toString());
		boolean isVip = false;
		if (desUser.uid == LiveRoomManager.getInstance().roomUser.uid) {
			isVip = true;
		}
		loadUrl(buf.toString(), isVip, true, roomId);
	}

	/**
	 * 普通礼物
	 */

	public void showGift(String fromName, long uid1, long fromEquip, String fromEquip2, String toName, long uid2, long toEquip, String toEquip2, int cnt, int baseGoodId, int goodId,
			String msg, boolean isSingle, int sumUserState, int byUserState, int recUserState) {
		// The cached users only decide where the equipment bits come from. Both found means the
		// cached values are used; otherwise the packet's values are, and fromEquip2 and toEquip2
		// must then hold decimal longs or parseLong throws.
		RoomUser sendUser = LiveRoomManager.getInstance().getUser(uid1);
		RoomUser receiveUser = LiveRoomManager.getInstance().getUser(uid2);
		if (sendUser == null) {
			sendUser = LiveRoomManager.getInstance().getRoomUser(uid1);
		}
		if (receiveUser == null) {
			receiveUser = LiveRoomManager.getInstance().getRoomUser(uid2);
		}

		Gift gift = null;
		// Base ids 9801–9900 are looked up by base id; others are looked up by goods id in
		// LiveRoomManager, falling back to the base id. An unknown gift still draws with a default
		// name and an empty image URL.
		if (baseGoodId <= 9900 && baseGoodId >= 9801) {
			gift = GiftHelper.getGift(baseGoodId);
		} else {
			gift = LiveRoomManager.getInstance().getGift(String.valueOf(goodId));
		}
		if (gift == null) {
			gift = GiftHelper.getGift(baseGoodId);
		}

		StringBuilder buf = new StringBuilder();
		buf.append("showGift('");
		buf.append(76);
		buf.append("','");
		buf.append(BaseApplication.getInstance().version);
		buf.append("','");
		buf.append(BaseApplication.getInstance().channel);
		buf.append("',");
		buf.append("{"+fromToFormat(fromName,uid1,toName,uid2));
		buf.append("srcusrplatid:'");
		buf.append(byUserState);
		buf.append("',");
		buf.append("dstusrplatid:'");
		buf.append(recUserState);
		buf.append("',");
		buf.append("giftId:'");
		buf.append(baseGoodId);
		buf.append("',");
		buf.append("giftNum:'");
		buf.append(cnt);
		buf.append("',");
		buf.append("giftName:'");
		buf.append(gift == null ? "礼物" : gift.name);
		buf.append("',");
		buf.append("gifturl:'");
		buf.append(gift == null ? "" : gift.giftViewSrc);
		buf.append("',");
		if (receiveUser != null && sendUser != null) {
			buf.append("dstnobit2:'" + Long.toBinaryString(receiveUser.m_i64EquipState2));
			buf.append("',");
			buf.append("srcnobit2:'" + Long.toBinaryString(sendUser.m_i64EquipState2));
			buf.append("',");
			buf.append(appdLevel(sendUser.m_i64EquipState, receiveUser.m_i64EquipState) + "})");
		} else {
			buf.append("dstnobit2:'" + Long.toBinaryString(Long.parseLong(toEquip2)));
			buf.append("',");
			buf.append("srcnobit2:'" + Long.toBinaryString(Long.parseLong(fromEquip2)));
			buf.append("',");
			buf.append(appdLevel(fromEquip, toEquip) + "})");
		}

		LogUtils.e("showGift", buf.toString());
		loadUrl(buf.toString(), false, true, roomId);
	}
	/**
	 * Flower line between two users, sent with addToCache true. Both users must be non-null
	 * because their equipment states are read directly.
	 */
	private void showFlowers(RoomUser srcUser, RoomUser desUser, int cnt,
			boolean isPrivate) {

		String src = Long.toBinaryString(srcUser.m_i64EquipState);
		String des = Long.toBinaryString(desUser.m_i64EquipState);
		String dstnobit2 = Long.toBinaryString(desUser.m_i64EquipState2);
		String srcnobit2 = Long.toBinaryString(srcUser.m_i64EquipState2);
		StringBuilder buf = new StringBuilder();
		buf.append("showFlowers('");
		buf.append(76);
		buf.append("','");
		buf.append(BaseApplication.getInstance().version);
		buf.append("','");
		buf.append(BaseApplication.getInstance().channel);
		buf.append("',");
		buf.append("{"+fromToFormat(srcUser.name,srcUser.uid,desUser.name,desUser.uid));
		buf.append("num:");
		buf.append(cnt);
		buf.append(",");
		String level = appdLevel(srcUser, desUser).replace("{", "").replace("}", "");
		buf.append(level + ",");
		buf.append("srcnobility:'" + src + "',");
		buf.append("dstnobit2:'" + dstnobit2 + "',");
		buf.append("srcnobit2:'" + srcnobit2 + "',");
		buf.append("dstnobility:'" + des + "'");
		buf.append("})");
		Log.e("showFlowers", buf.toString());
		loadUrl(buf.toString(), isPrivate, true, roomId);
	}
	/**
	 * 进出房间
	 */
	public void roomMessage(String fromName, long uid1, int type, long fromEquip, boolean isSelf, int carId, long fromEquip2) {
		// Entry and exit lines are sent with addToCache false, and self is always written as 0.
		fromName = getStringESC(fromName);
		String src = Long.toBinaryString(fromEquip);
		String srcnobit2 = Long.toBinaryString(fromEquip2);
		StringBuilder buf = new StringBuilder();
		buf.append("roomMessage('");
		buf.append(76);
		buf.append("','");
		buf.append(BaseApplication.getInstance().version);
		buf.append("','");
		buf.append(BaseApplication.getInstance().channel);
		buf.append("','");
		buf.append(type);
		buf.append("',");
		buf.append("{fromName:'" + fromName);
		buf.append("'" + ",");
		buf.append("fromId:'" + uid1);
		buf.append("'" + ",");
		buf.append("srcnobility:'" + src + "',srcnobit2:'" + srcnobit2 + "',self:0}");
		buf.append(")");
		LogUtils.e("insertRoom", buf.toString());
		loadUrl(buf.toString(), false, false, roomId);
	}

	public void showBroadCastMessage(RoomUser managerUserInfo, RoomUser destUserInfo, String fromName, long fromId, String msg, int type) {
		// Removes any numeric id in parentheses before escaping. A null manager or target leaves
		// its bit fields as "0", and the line always goes to the private area and is cached.
		msg = getRemoveUID(msg, type);
		String src = "0", dst = "0";
		String srcnobit2 = "0", dstnobit2 = "0";
		if (managerUserInfo != null) {
			src = Long.toBinaryString(managerUserInfo.m_i64EquipState);
			srcnobit2 = Long.toBinaryString(managerUserInfo.m_i64EquipState2);
		}
		if (destUserInfo != null) {
			dst = Long.toBinaryString(destUserInfo.m_i64EquipState);
			dstnobit2 = Long.toBinaryString(destUserInfo.m_i64EquipState2);
		}
		StringBuilder buf = new StringBuilder();
		buf.append("gbMessage('");
		buf.append(76);
		buf.append("','");
		buf.append(BaseApplication.getInstance().version);
		buf.append("','");
		buf.append(BaseApplication.getInstance().channel);
		buf.append("','");
		buf.append(type);
		buf.append("',");
		buf.append("{fromName:'");
		buf.append(getStringESC(fromName));
		buf.append("',");
		buf.append("fromId:");
		buf.append(fromId);
		buf.append(",");
		buf.append("msg:'");
		buf.append(getStringESC(msg));
		buf.append("',");
		buf.append("srcnobility:'" + src + "',dstnobit2:'" + dstnobit2 + "',srcnobit2:'" + srcnobit2 + "',dstnobility:'" + dst + "',is_private:0}");
		buf.append(")");
		LogUtils.e("gbMessage", buf.toString());
		loadUrl(buf.toString(), true, true, roomId);
	}

	/**
	 * Rewrites two known server refusals into send-failure wording by exact match. The full-width
	 * exclamation mark is removed, and the text is parsed as HTML, so markup in server messages is
	 * rendered.
	 */
	public void showSysDialog(String msg) {
		String msgSendFail30Second = "进房间30秒后才能发言!";
		String msgSendFast = "发言太频繁!";
		if(msg.equals(msgSendFail30Second)){
			msg = "消息发送失败，进房间30秒后才能发言";
		}
		if(msg.equals(msgSendFast)){
			msg = "消息发送失败，发言太频繁";
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = RoomUtils.showDialog(context, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}, Html.fromHtml(msg.replace("！", "")), R.string.btn_ok);

	}

	/**
	 * The dialog's only button exits the room. The type argument is not read.
	 */
	public void showSysMsgLogout(String msg, int type) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = RoomUtils.showDialog(context, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitRoom();
			}
		}, Html.fromHtml(msg), R.string.btn_ok);
	}

	/**
	 * The button returns from the private mic to public video.
	 */
	public void showPrivateMicLogout(String msg, int type) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = RoomUtils.showDialog(context, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.privateChangePublicVideosMode();
			}
		}, Html.fromHtml(msg), R.string.btn_leave);

	}

	/**
	 * The button returns to public video without calling the private mic again.
	 */
	public void showPrivateMicLeave(String msg, int type) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = RoomUtils.showDialog(context, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.privateChangePublicNoCallPrivateMic();
			}
		}, Html.fromHtml(msg), R.string.btn_leave);

	}

	/**
	 * A text containing a listed phrase is also shown as a toast. The logged-in-elsewhere text
	 * opens a dialog that exits the room. Every message is still written to the chat as a system
	 * line of the given type.
	 */
	public void showSysMsg(String msg, boolean isPrivate, int type) {

		ArrayList<String> toastList = new ArrayList<>();
		toastList.add("禁止黄色Vip及以下用户发言");

		for (int i = 0; i < toastList.size(); i++) {
			if (msg.contains(toastList.get(i))) {
				ToastUtils.showToast(context, msg);
				break;
			}
		}

		if (msg.contains("您的账号已在别处登录，若不是您本人，请及时修改密码，若有疑问可咨询客服")) {
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exitRoom();
				}
			};
			dialog = RoomUtils.showDialog(context, clickListener, Html.fromHtml(msg), R.string.btn_ok);
		}

		StringBuilder buf = new StringBuilder();
		buf.append("sysMessage('");
		buf.append(76);
		buf.append("','");
		buf.append(BaseApplication.getInstance().version);
		buf.append("','");
		buf.append(BaseApplication.getInstance().channel);
		buf.append("','");
		buf.append(type);
		buf.append("',");
		buf.append("{");
		buf.append("msg:'");
		buf.append(getStringESC(msg) + "'})");
		LogUtils.e("sysmsg", buf.toString());
		loadUrl(buf.toString(), isPrivate, true, roomId);
	}

	/**
	 * The line carries only the current user's id and is not cached; type 3 goes to the private
	 * area.
	 */
	public void showFunMessage(int type) {
		StringBuilder buf = new StringBuilder();
		buf.append("funMessage('");
		buf.append(76);
		buf.append("','");
		buf.append(BaseApplication.getInstance().version);
		buf.append("','");
		buf.append(BaseApplication.getInstance().channel);
		buf.append("','");
		buf.append(type);
		buf.append("',");
		buf.append("{");
		buf.append("guagua_id:'" + LiveSDKManager.getInstance().getUid());
		buf.append("'})");
		LogUtils.e("funmsg", buf.toString());
		if (type == 3) {
			loadUrl(buf.toString(), true, false, roomId);
		} else {
			loadUrl(buf.toString(), false, false, roomId);
		}
	}

	/**
	 * Uses the sender's user state as srcstatedyid; the receiver's state is not included.
	 */
	private String appdLevel(RoomUser sendUser, RoomUser receiveUser) {
		return appdLevel(sendUser.m_i64EquipState, receiveUser.m_i64EquipState,sendUser.m_userState);
	}

	private String getSrcstatedyid(int userState) {
		String userStateString = "srcstatedyid :'" + Integer.toBinaryString(userState) + "'";
		return userStateString;
	}

	/**
	 * The state string is spliced into the format before String.format runs. It holds only binary
	 * digits, so it adds no placeholders, and the extra state argument is ignored. For example 5,
	 * 2 and 3 give {srcnobility:'101',dstnobility:'10',srcstatedyid :'11'}.
	 */
	private String appdLevel(long srcNobility, long desNobility, int srcUserSate) {
		LogUtils.e("des", desNobility + "");
		String format = "{srcnobility:'%s',dstnobility:'%s',"+getSrcstatedyid(srcUserSate) +"}";
		String content = String.format(format, Long.toBinaryString(srcNobility), Long.toBinaryString(desNobility),srcUserSate);
		return content;
	}

	/**
	 * Unlike the three-argument form, it returns fields without braces, so showGift appends it
	 * directly before closing the object.
	 */
	private String appdLevel(long srcNobility, long desNobility) {
		LogUtils.e("des", desNobility + "");
		String format = "srcnobility:'%s',dstnobility:'%s'";
		String content = String.format(format, Long.toBinaryString(srcNobility), Long.toBinaryString(desNobility));
		return content;
	}

	private String getSrcDyIdJS(long srcDyId) {

		String content = "srcdyid:\"" + Long.toBinaryString(srcDyId) + "\"";
		return content;
	}

	private String getDstDyIdJS(long desDyId) {

		String content = "dstdyid:\"" + Long.toBinaryString(desDyId) + "\"";
		return content;
	}

	/**
	 * Accepts a decimal id of any size through BigInteger, so "5" becomes '101'. A non-numeric
	 * string throws NumberFormatException.
	 */
	private String getSrcDyIdJS(String srcDyId) {

		String content = "srcdyid:'" + new BigInteger(srcDyId).toString(2) + "'";
		return content;
	}

	/**
	 * Both branches send to the public panel, passing isPrivate and addToCache through, so the
	 * panel decides where the line appears.
	 */
	private void loadUrl(String js, boolean isPrivate, boolean addToCache, int roomId) {
		if (isPrivate) {

			if (public_panel_view != null) {
				public_panel_view.loadUrl(js, isPrivate, addToCache, roomId);
			}

		} else {
			if (public_panel_view != null) {
				public_panel_view.loadUrl(js, isPrivate, addToCache, roomId);
			}

		}

	}

	/**
	 * Not cancellable: cancel exits the room. An empty entry shows a toast and reopens the dialog
	 * with the same title, and a non-empty one is stored in LiveRoomManager before logging in to
	 * the cached room again.
	 */
	public void showPwdDialog(final int title) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		hasInputPwd = true;
		final EditText editView = (EditText) View.inflate(context, R.layout.pwd_edittext, null);
		GAlertDialog.Builder builder = new GAlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setMessage(context.getResources().getString(title));

		builder.setView(editView).setNegativeButton(context.getResources().getString(R.string.cancle), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				exitRoom();
			}
		});
		builder.setPositiveButton(context.getResources().getString(R.string.sure), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String pwd = editView.getText().toString();
				if (TextUtils.isEmpty(pwd)) {
					ToastUtils.showToast(context, "密码不能为空");
					showPwdDialog(title);
				} else {
					LiveRoomManager.getInstance().roomPwd = pwd;
					LiveRoomManager.getInstance().getRoomCmdHandler().login(LiveRoomManager.getInstance().room);
				}
			}
		});
		dialog = builder.show();
		// Posting the keyboard request runs it after the dialog has been shown, so the edit field
		// can take input focus.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Utils.showSoftInput(context);
			}
		});
	}

	/**
	 * 网络异常
	 */
	private void showNetErrorDialog() {
		// Tells the player about the network error before the retry/cancel dialog. Retry goes
		// through tryReLogin, so the network is checked again.
		PlayerManager.getInstance().netError();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					exitRoom();
					break;
				case DialogInterface.BUTTON_POSITIVE:
					tryReLogin();
					break;
				default:
					break;
				}
				LogUtils.i(TAG, "showNetErrorDialog onClick which:" + String.valueOf(which));
			}
		};
		dialog = RoomUtils.showDialog(context, clickListener, R.string.net_cut_error, R.string.retry, R.string.cancle);
	}

	/**
	 * Closes the room connection and stops every player, then removes any open dialog.
	 */
	public void showGuestFullDialog() {
		LiveRoomManager.getInstance().close(true, true);
		PlayerManager.getInstance().stopAllPlayer(true, context);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Guest-limit errors show no dialog. Some known texts are replaced with retry hints, and any
	 * text containing a fixed address string becomes a message that the room type is not supported
	 * on mobile. The dialog's button exits the room.
	 */
	private void roomLoginFailDialog(STRU_CL_CAS_LOGIN_ROOM_RS obj) {
		String guestEnterRoomMsg = context.getText(R.string.guest_enter_room_limit).toString();
		if (!obj.m_szErrInfo.contains(guestEnterRoomMsg)) {// 非游客登录限制
			String mediaInfoFailed = context.getString(R.string.room_media_info_failed);
			if (obj.m_szErrInfo.contains(mediaInfoFailed)) {
				Room room = LiveRoomManager.getInstance().room;
			}
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exitRoom();
				}
			};
			String blackListErr = "您被列入黑名单";
			String ipBlackLIst = "您的IP地址被管理员列入房间黑名单";
			String userNameLimit = "昵称不合法";
			String unsupportedRoomUrl = "http://www.room.example";
			if (obj.m_szErrInfo.equals(blackListErr)) {
				obj.m_szErrInfo = "您被列入黑名单，请重试。";
			}
			if (obj.m_szErrInfo.equals(ipBlackLIst)) {
				obj.m_szErrInfo = "您的IP地址被管理员列入房间黑名单，请重试。";
			}
			if (obj.m_szErrInfo.equals(userNameLimit)) {
				obj.m_szErrInfo = "昵称不合法，请修改重试。";
			}

			if (obj.m_szErrInfo.contains(unsupportedRoomUrl)) {
				obj.m_szErrInfo = "移动客户端暂不支持此类房间哦~";
			}
			dialog = RoomUtils.showDialog(context, clickListener, Html.fromHtml(obj.m_szErrInfo), R.string.btn_ok);
		}

	}

	/**
	 * Finishes the activity first, then closes the connection and records time. isFirst_1028 is
	 * reset so the first-reply setup runs again on the next entry.
	 */
	protected void exitRoom() {
		if (context != null) {
			context.finish();
		}
		isFirst_1028 = true;
		LiveRoomManager.getInstance().close(true, true);
		RoomLoader.getInstance().recordStatistics();
		RoomUtils.dismissAnimLoading();
	}

	/**
	 * No network opens the error dialog. A mobile network asks before reconnecting, and any other
	 * connection reconnects at once.
	 */
	public void tryReLogin() {
		if (Utils.isNetworkAvailable(context)) {
			if (Utils.isMobileNetworkAvailable(context)) {
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_NEGATIVE:
							exitRoom();
							break;
						case DialogInterface.BUTTON_POSITIVE:
							reLogin();
							break;
						default:
							break;
						}
					}
				};
				RoomUtils.showDialog(context, clickListener, R.string.sdk_network_3g_msg, R.string.yes, R.string.no);
			} else {
				reLogin();
			}
		} else {
			showNetErrorDialog();
		}

	}

	/**
	 * Does nothing while the room handler is still initialised. Otherwise it closes the room,
	 * restores views from cache, re-sends the CAS info and logs in again with the same room id and
	 * user.
	 */
	private void reLogin() {
		LogUtils.i(TAG, "RoomLoader onReLogin");
		if (!LiveRoomManager.getInstance().getRoomCmdHandler().isInit) {// 房间
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			LiveRoomManager.getInstance().close(false, true);
			getInstance().recordStatistics();
			if (context != null) {
				RoomUtils.showAnimLoadingWithClose(context,false,false);
				roomReSet();
			}
			LiveRoomManager.getInstance().getCqsCmdHandler().sendCASInfo();
			LiveRoomManager.getInstance().loginRoom(this.roomId, getLoginUser());
		}
	}

	private void setMicUser() {

		if (this.anchorView != null) {
			this.anchorView.setMicList(LiveRoomManager.getInstance().getMicUser());
		}
	}

	/**
	 * Uses the SDK's room user if present; otherwise it builds one from the SDK's uid, user name
	 * and key getters.
	 */
	private RoomUser getLoginUser() {

		com.eldanex.commerce.sdk.bean.RoomUser mRoomUser = LiveSDKManager.getInstance().getRoomUser();
		RoomUser user = new RoomUser();
		if (mRoomUser == null) {
			user.uid = LiveSDKManager.getInstance().getUid();
			user.name = LiveSDKManager.getInstance().getUserName();
			user.mesk = LiveSDKManager.getInstance().getMeck();
		} else {
			user.uid = mRoomUser.uid;
			user.name = mRoomUser.name;
			user.mesk = mRoomUser.meck;
		}

		return user;
	}

	/**
	 * 统计
	 */
	public void startStatisticsTimer() {
		this.statisticsStartTime = System.currentTimeMillis();
	}

	/**
	 * Measures the time since startStatisticsTimer once; the reset to 0 means a second call before
	 * the next login does nothing.
	 */
	public void recordStatistics() {
		if (statisticsStartTime > 0) {
			long elapsedTime = System.currentTimeMillis() - statisticsStartTime;
			statisticsStartTime = 0;
			if (roomId > 0) {
			}
		}

	}


	/**
	 * CQS 返回后处理，
	 * @param cqsService
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetserverFinish(CqsService cqsService) {
		// Stores the server list and the ISP type, then logs in through roomInit. A failed reply
		// stops the flow here with the loading animation still showing.
		if (cqsService.isSuccess()) {
			LiveRoomManager.getInstance().cqsList = cqsService.list;
			LiveRoomManager.getInstance().ClientSpType = cqsService.ispType;
			roomInit();
		}
	}

	private static void logGiftAnim(String msg) {
		LogUtils.d("RoomLoader", "giftAnim " + msg);
	}

	public interface OnReceiveMicCountListener {
		void onReceiveMicCount(int count);
	}

	/**
	 * Negative counts, for example from subtracting more sent flowers than were free, are stored
	 * and shown as 0. The label updates only while an activity is attached.
	 */
	public void setFlowerCount(int count) {
		if (count < 0) {
			count = 0;
		}
		LiveRoomManager.getInstance().setFreeFlowerCount(count);
		if (context != null && context.txtFlowerCount != null) {
			context.txtFlowerCount.setText(String.valueOf(count));
		}
	}
	public int anchorId;

	/**
	 * Joins the speaker ids of occupied mics with a valid index: ids 11, 0 and 22 give "11,22". It
	 * returns null rather than an empty string when no mic is occupied.
	 */
	public String getMicAnchorIds() {
		String anchorId = null;
		StringBuilder buffer = new StringBuilder();
		ArrayList<STRU_MIC_STATE_INFO> micList = LiveRoomManager.getInstance().getMicUser();
		if (micList != null && micList.size() > 0) {
			for (int i = 0; i < micList.size(); i++) {
				if (micList.get(i).m_sMicIndex >= 0 && micList.get(i).m_i64SpeakUserID > 0) {
					buffer.append(String.valueOf(micList.get(i).m_i64SpeakUserID));
					buffer.append(",");
				}
			}
		}
		if (buffer.length() > 0) {
			anchorId = buffer.substring(0, buffer.length() - 1);
		}
		return anchorId;
	}

	public void setOnReceiveMicCountListener(OnReceiveMicCountListener listener) {
		this.onReceiveMicCountListener = listener;
	}

	// 设置主播的Index以及视频的播放位置
	public void setAnchorIndex() {
		// Prefers the entered anchor's mic, then the first occupied mic. Only an index above 0
		// moves the pager, so a result of 0 or -1 leaves the current page as it is.
		int index = 0;
		if (anchorId > 0) {
			index = LiveRoomManager.getInstance().getAnchorIndex(anchorId);
		}
		if (index <= 0) {
			index = getAvailableMicIndex();
		}
		if (index > 0) {
			if (videoViewGroup != null) {
				if (videoViewGroup != null) {
					videoViewGroup.setCurrentItem(index);
				}
			}
		}

	}

	/**
	 * Returns the first position whose speaker id is above 0, or -1 when every mic is empty.
	 */
	public int getAvailableMicIndex() {
		int index = -1;
		ArrayList<STRU_MIC_STATE_INFO> micList = LiveRoomManager.getInstance().getMicUser();
		for (int i = 0; i < micList.size(); i++) {
			STRU_MIC_STATE_INFO micUser = micList.get(i);
			if (micUser != null && micUser.m_i64SpeakUserID > 0) {
				index = i;
				break;
			}
		}
		return index;
	}

	// 第index个位置上的主播是否在麦上
	public boolean anchorIsOnMic(int index) {
		// An index beyond the list gives false.
		boolean flag = false;
		ArrayList<STRU_MIC_STATE_INFO> micList = LiveRoomManager.getInstance().getMicUser();
		if (micList != null && micList.size() > index) {
			if (micList.get(index).m_i64SpeakUserID > 0) {
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;
	}
	/**
	 * Searches only the first six groups of packageGiftMap, in insertion order, comparing
	 * base_good_id with the given id. Gifts in later groups, or with no package map, return null.
	 */
	public Gift getGift(String giftId){
		if(packageGiftMap!=null){
			Iterator<Map.Entry<String, ArrayList<Gift>>> entryKeyIterator = packageGiftMap.entrySet().iterator();
			int index = 0;
			while (entryKeyIterator.hasNext() && index < 6) {
				Map.Entry<String, ArrayList<Gift>> entry = entryKeyIterator.next();
				ArrayList<Gift> giftList = entry.getValue();
				for(int i=0;i<giftList.size();i++){
					Gift gift = giftList.get(i);
					if(gift.base_good_id.equals(giftId)){
						return gift;
					}
				}
				index++;
			}
		}
		return null;
	}

	/**
	 * Returns the first video-area gift with a positive count, or null when all are used up or the
	 * list is empty.
	 */
	public Gift getVideoAreaGift(){
		Gift gift = null;
		if(videoAreaPackageGift.size()>0){
			for(int i=0;i<videoAreaPackageGift.size();i++){
				if(videoAreaPackageGift.get(i).giftNum>0){
					gift = videoAreaPackageGift.get(i);
					break;
				}
			}
		}
		return gift;
	}
	
}
