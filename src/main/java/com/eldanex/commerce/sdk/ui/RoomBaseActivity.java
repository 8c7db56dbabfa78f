/*
 * Runs a live-room screen. onCreate reads RoomParams from the intent and logs into the room
 * through LiveRoomManager, fetching the cqs server list first when none is cached. When the params
 * carry channel data it starts the video player through sendCMS, then binds the chat panel, user
 * strip, gift and share dialogs. Server packets and HTTP results arrive as EventBus events, all on
 * the main thread except onEventRoomUserInfo, and become chat lines, gift animations, fly-screen
 * banners and dialogs. finish, closeAllRes and onDestroy all log out or close views, with
 * mIsAllUnRegister guarding the single release of the receiver and the EventBus registration.
 */
package com.eldanex.commerce.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.dialog.ConfirmDialog;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.app.BaseFragmentActivity;
import com.eldanex.commerce.lib.widget.ui.GAlertDialog;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.RoomParams;
import com.eldanex.commerce.sdk.SensitivewordFilterInterface;
import com.eldanex.commerce.sdk.adapter.HorizontalListViewAdapter;
import com.eldanex.commerce.sdk.adapter.LiveXiaoWoListViewAdapter;
import com.eldanex.commerce.sdk.bean.ChatListDisplay;
import com.eldanex.commerce.sdk.bean.CqsService;
import com.eldanex.commerce.sdk.bean.DialogDismissOrShow;
import com.eldanex.commerce.sdk.bean.Gift;
import com.eldanex.commerce.sdk.bean.LuckGiftShowBean;
import com.eldanex.commerce.sdk.bean.NumberWeidu;
import com.eldanex.commerce.sdk.bean.Praise;
import com.eldanex.commerce.sdk.bean.RoomUserInfo;
import com.eldanex.commerce.sdk.bean.UserBalance;
import com.eldanex.commerce.sdk.bean.UserListFace;
import com.eldanex.commerce.sdk.bean.UserTotalCoin;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.BugleOrSuperGiftBean;
import com.eldanex.commerce.sdk.cmdHandler.bean.CMSAddress;
import com.eldanex.commerce.sdk.cmdHandler.bean.LiveData;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.pack.CL_CAS_MANAGER_ON_ROOM_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.RunWayRS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CAS_CL_PACKAGE_RQ;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_ASK_ACTION_RQ;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LEAVE_USER_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LIVE_BROADCAST_MSG_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LIVE_PUBLISH_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LOGOUT_ROOM_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MESSAGE_DATA_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MOBILE_MIC_STATE_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MOBILR_DEPLETE_GOODS_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_GOODS_ID_V6;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_GOODS_RQ;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_WORLD_GOODS_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_RES_REQUEST_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_SEND_BUGLE_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CQS_NEW_BUGLE_ID_MOBILE;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CQS_PRESENT_WORLD_GOODS_ID;
import com.eldanex.commerce.sdk.cmdHandler.utils.UserGradeUtils;
import com.eldanex.commerce.sdk.event.RoomEvent;
import com.eldanex.commerce.sdk.http.LiveGiftSDK;
import com.eldanex.commerce.sdk.http.ResourceTask;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.logic.AVParams;
import com.eldanex.commerce.sdk.logic.GiftManager;
import com.eldanex.commerce.sdk.logic.PlayerManager;
import com.eldanex.commerce.sdk.room.ShareUtils;
import com.eldanex.commerce.sdk.room.im.LiveUserInfo;
import com.eldanex.commerce.sdk.room.im.MSGMananger;
import com.eldanex.commerce.sdk.room.pack.PackConstants;
import com.eldanex.commerce.sdk.room.pack.rls.STRU_RLS_MESSAGE_DATA_RS;
import com.eldanex.commerce.sdk.room.pack.rlsp.STRU_RLSP_SVR_FORCE_DISCONNECT;
import com.eldanex.commerce.sdk.room.pack.rlsp.sub.STRU_RLSP_SVR_ROOM_NUMBER_NOTIFY;
import com.eldanex.commerce.sdk.room.praise.DoLike;
import com.eldanex.commerce.sdk.room.praise.SCS000011;
import com.eldanex.commerce.sdk.room.praise.SSC000000;
import com.eldanex.commerce.sdk.room.praise.SSC000013;
import com.eldanex.commerce.sdk.room.praise.SSC000015;
import com.eldanex.commerce.sdk.ui.animationEffects.view.MovieAnimator;
import com.eldanex.commerce.sdk.ui.animationEffects.view.MovieDisplayer;
import com.eldanex.commerce.sdk.ui.animationEffects.view.PresentViewer;
import com.eldanex.commerce.sdk.ui.animationEffects.view.RunnerLayout;
import com.eldanex.commerce.sdk.utils.RoomUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own Handler callback, its own dialog show and dismiss listener, and its own
 * share callback. Share results and queued messages therefore come back through handleMessage, and
 * both dialogs toggle the same bottom bar and message panel.
 */
public class RoomBaseActivity extends BaseFragmentActivity implements Handler.Callback, PackConstants,
		PlayerManager.PlayerMonitorListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener,
		PlatformActionListener, AdapterView.OnItemClickListener {

	private static final String TAG = "RoomBaseActivity";

	/** true，表示不解绑Receiver跟EventBus **/
	protected boolean mIsAllUnRegister = false;

	private static final String WAKE_LOCK_TAG = "LiveWakeLockTag";
	/**
	 * Message code that handleMessage answers by adding a numbered test chat line and reposting
	 * itself 1000 ms later. Once one such message is posted, it repeats until closeRoom clears the
	 * handler queue.
	 */
	private static final int TEST_MSG = 10000000;
	private int testMsgNum = 0;
	public static final int LOGOUT_ROOM = 100, LOGOUT_APP = 101, ONLY_DISMISS = 102;
	/**
	 * Intent extra key under which onCreate expects a serialized RoomParams. If it is absent, the
	 * activity finishes before any view is bound.
	 */
	public static final String EXTRA_PARAMS = "room_params";
	protected static final boolean GIFT_DEBUG = false;
	protected RoomParams mRoomParams;

	protected LiveVideoView mVideoView;
	/**
	 * Created in onCreate with this activity as callback. closeRoom removes every pending message
	 * and runnable and then sets it to null.
	 */
	protected Handler mHandler;
	protected static final int WHAT_CHECK_TIMEOUT = 999;
	protected static final int WHAT_REQ_MIC_STATE = 1009;
	protected static final int TIMEOUT_DELAY = 30000;
	public static final int DIALOG_DISMISS_DELAY = 3000;
	/**
	 * Dialog type passed to showFragmentDialog when the user is kicked, logged out by the server,
	 * or finds the room locked.
	 */
	public static final int DIALOG_BE_STRIKED_OUT_ROOM = 4;
	/**
	 * Set false by NetChangeReceiver when the device reports no active network.
	 */
	protected boolean mIsVideoReady;
	private NetChangeReceiver mNetChangeReceiver;
	private ResizeLayout mRootLayout;
	private LayoutResizeListener mLayoutResizeListener;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Cache of RoomUserInfo keyed by uid. The ASYNC subscriber writes it off the main thread and
	 * closeRoom clears it on the main thread, so both sides lock on the map itself.
	 */
	private ArrayMap<Long, RoomUserInfo> mUserInfos;

	protected LiveSDKManager mSdkManager;

	protected RoomDialogFragment mRoomDialogFragment;

	protected FrameLayout mRootView;
	protected PraiseView mPraiseView;
	protected GiftShowContainer mGiftShowContainer;
	protected LuckGiftContainer luck_gift_show_container;

	protected View mReconnectView;
	protected ShareDialog mShareDialog;
	protected SensitivewordFilterInterface mSensitiveWordFilter;
	protected RoomBottomBar mRoomBottomBar;
	protected MessagePanel mMessagePanel;
	protected LiveGiftDialog mGiftDialog;
	protected View mFreezeView;
	protected RoomUsersView mUsersView;
	private PresentViewer presentViewer;
	private MovieDisplayer movieDisplayer;

	protected int flyMoveH;
	protected RunnerLayout runnerLayout;
	protected RoomRequest mRoomRequest;

	/**
	 * Bottom-bar codes arrive in RoomEvent.BottomBarItemClick.viewId and are dispatched by
	 * onBottomBarItemClick. The share channels use the separate codes 201 to 205.
	 */
	public static final int BOTTOM_BAR_GIFT = 1;
	public static final int BOTTOM_BAR_SHARE = 2;
	// 房间底部按钮点击事件分享--
	// 微博
	public static final int BOTTOM_BAR_SHARE_WEIBO = 201;
	// 微信好友聊天
	public static final int BOTTOM_BAR_SHARE_WCHAT = 202;
	// 微信朋友圈
	public static final int BOTTOM_BAR_SHARE_WCHAT_FRIENDS = 203;
	// qq 好友
	public static final int BOTTOM_BAR_SHARE_QQ = 204;
	// qq 空间
	public static final int BOTTOM_BAR_SHARE_QQZONE = 205;
	// --end
	public static final int BOTTOM_BAR_PRIVATE_CHAT = 3;
	public static final int BOTTOM_BAR_MESSAGE = 4;

	/**
	 * Built lazily on the first showNotEnoughMoneyDialog call and reused for every later call.
	 */
	private GAlertDialog.Builder mNoEnoughtMoneyDialogBuilder;
	private GAlertDialog.Builder mImmediateTransmissionDialogBuilder;

	public static final int BOTTOM_BAR_CHARGE = 7;
	public static final int BOTTOM_BAR_CLOSE = 8;
	public static final int BOTTOM_BAR_GAME = 9;
	public static final int BOTTOM_HORN_MSG = 10;
	public static final int BOTTOM_BAR_CAMERA_CHANGE = 0x1f5;
	public static final int BOTTOM_BAR_CAMERA_LIGHTING = 0x1f6;

	protected static final int NEW_USER_IN_ROOM = 1010;

	/**
	 * This flag and isFirstSend, isFirstEnter1171 and isFirst1057 are per-room flags. finish and
	 * closeAllRes reset them to their starting values, and reLogin resets two of them.
	 */
	boolean isshowFinishedView = false;
	public LiveRoomManager roomManager;
	public int roomid = 0;
	protected boolean isFirstSend = true;
	public boolean isFirstEnter1171 = true;
	public boolean isFirst1057 = true;

	/**
	 * Stays -1 until sendCMS parses liveData.micIndex, and goes back to -1 on finish or
	 * closeAllRes.
	 */
	public int micIndex = -1;

	/**
	 * Set by receiveDialogDisOrShow. While it is true, hideMessageViewFaceAndInput and the resize
	 * listener leave the bottom bar hidden.
	 */
	private boolean isMsgDialogShow = false;

	/**
	 * Media type handed to setPrivateMediaConfigInfo. sendCMS sets it to 2 before configuring the
	 * player.
	 */
	byte micType = 2;
	boolean isSendCMS = false;
	boolean isEnter = false;

	/**
	 * Sender uid of the last runway event, written by getRunawayCallBack.
	 */
	long sendId;

	ConfirmDialog conDialog;
	private Platform mPlatfrom;
	private Platform.ShareParams mShareSP;
	/**
	 * Indexed by the share channel index used in fristShareShowDialog and openShare: 0 chat, 1
	 * moments, 2 weibo, 3 QQ, 4 QQ zone. Indices 0 and 1 share one label, and so do 3 and 4.
	 */
	public int[] shareTagNameArray = { R.string.li_share_wechat, R.string.li_share_wechat, R.string.li_share_weibo,
			R.string.li_share_qq, R.string.li_share_qq };

	/**
	 * liveDatas, otherAnchor and roomId describe another anchor's stream.
	 * getBugleOrSuperGiftBeanCallBack fills them from a horn or super-gift packet.
	 */
	LiveData liveDatas;

	RoomUser otherAnchor;
	int roomId;
	/**
	 * sendName, recvName, recvUid and giftRoomId hold the last runway event. getMicInfoCallBack
	 * compares a mic-info reply against recvUid and giftRoomId before showing a banner.
	 */
	String sendName;
	String recvName;
	long recvUid;
	int giftRoomId;
	/**
	 * Set true by onActionRsCallBack and false by closeRoom. Horn banners, runway mic requests and
	 * mic-info banners are shown only while it is true.
	 */
	boolean isAfterEnter=false;
	/**
	 * Reset to 0 by finish.
	 */
	int countM = 0;
	private int silenceTime;
	float startH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// EventBus registration happens before the params check. If params are missing, finish
		// therefore unregisters EventBus and skips the receiver, whose field is still null.
		AVParams.resetAll();
		EventBusManager.getInstance().register(this);
		roomManager = LiveRoomManager.getInstance();
		mRoomParams = (RoomParams) getIntent().getSerializableExtra(EXTRA_PARAMS);
		if (mRoomParams == null) {
			finish();
			return;
		}
		mSdkManager = LiveSDKManager.getInstance();
		roomid = mRoomParams.roomId;
		roomManager.anchorId = mRoomParams.anchorId;
		// The Handler binds to the main looper, because onCreate runs there. onComplete and
		// onError post here, so share results reach handleMessage on the UI thread.
		mHandler = new Handler(this);
		mRoomRequest = new RoomRequest();
		mUserInfos = new ArrayMap<>();

		// Login starts before the layout is inflated. enterRoom either logs in now or requests the
		// cqs server list, after which receiveCqsList performs the login.
		enterRoom(RoomBaseActivity.this, mRoomParams, mRoomRequest);
		// A partial wake lock acquired in onResume and released in onPause. It keeps the CPU
		// running while the room is in the foreground.
		mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				WAKE_LOCK_TAG);
		setContentView(R.layout.li_activity_room);

		mVideoView = (LiveVideoView) findViewById(R.id.room_video_view);

		// sendCMS needs mVideoView, so it runs only after the view is found. It is skipped when
		// LiveRoomManager already has isUpLoad set.
		if (!LiveRoomManager.getInstance().isUpLoad) {
			sendCMS();
		}
		mSensitiveWordFilter = mSdkManager.getSensitivewordFilter();
		mRootView = (FrameLayout) findViewById(R.id.li_room_root_view);
		runnerLayout = (RunnerLayout) findViewById(R.id.runnerLayout);
		mFreezeView = findViewById(R.id.freeze_frame);
		mReconnectView = findViewById(R.id.tv_reconnect);
		iv_enter_room = (ImageView) findViewById(R.id.iv_enter_room);
		rl_zhiboxiaowo = (RelativeLayout) findViewById(R.id.rl_zhiboxiaowo);
		iv_xiaowo_header = (ImageView) findViewById(R.id.iv_xiaowo_header);
		lv_xiaowoList = (ListView) findViewById(R.id.lv_xiaowoList);
		iv_frame = (ImageView) findViewById(R.id.iv_frame);
		mMessagePanel = (MessagePanel) findViewById(R.id.layout_message_panel);
		mMessagePanel.setAnchorId(mRoomParams.anchorId);
		mMessagePanel.setRoomContext(this);
		mMessagePanel.showSystemMsg(getResources().getString(R.string.sdk_room_first_system_msg));
		mRootLayout = (ResizeLayout) findViewById(R.id.room_root_layout);
		mLayoutResizeListener = new LayoutResizeListener();
		mRootLayout.setOnResizeListener(mLayoutResizeListener);
		// The user strip is built in code and inserted at child index 0 of the root layout, so
		// views added in the layout file draw above it.
		mUsersView = new RoomUsersView(this, mRoomParams.anchorId, mRoomParams.anchorName, mRoomParams.anchorHead,
				mRoomParams.isFollowed, LiveRoomManager.getInstance().getUserList());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		mRootLayout.addView(mUsersView, 0, lp);
		mRoomBottomBar = (RoomBottomBar) findViewById(R.id.layout_room_bottom_bar);
		mPraiseView = (PraiseView) findViewById(R.id.praise_view);
		mGiftShowContainer = (GiftShowContainer) findViewById(R.id.gift_show_container);
		luck_gift_show_container = (LuckGiftContainer) findViewById(R.id.luck_gift_show_container);
		presentViewer = (PresentViewer) findViewById(R.id.big_gift_present_viewer);
		movieDisplayer = (MovieDisplayer) findViewById(R.id.movie_displayer);

		mGiftDialog = new LiveGiftDialog(this, roomid);
		mGiftDialog.setOnDismissListener(this);
		mGiftDialog.setOnShowListener(this);

		mShareDialog = new ShareDialog(this);
		mShareDialog.setOnDismissListener(this);
		mShareDialog.setOnShowListener(this);

		// Asks for the anchor's total coins. onEventUserTotalCoin shows the result and sends a new
		// request on any failure.
		requestMoney();

		iv_xiaowo_header.setOnClickListener(new View.OnClickListener() {// 点击小窝头像

					@Override
					public void onClick(View v) {

						// The header toggles the mic list. An empty liveMicList shows a toast
						// instead of opening the list.
						if (LiveRoomManager.getInstance().liveMicList.size() > 0) {

							if (lv_xiaowoList.getVisibility() != View.VISIBLE) {
								lv_xiaowoList.setVisibility(View.VISIBLE);
								// Removes this user's own entries from the shared liveMicList in
								// place, and i-- re-checks the slot that shifted down. For
								// example, [A, me, B] removes index 1, steps back to 1 and then
								// checks B.
								for (int i = 0; i < LiveRoomManager.getInstance().liveMicList.size(); i++) {
									if (LiveRoomManager.getInstance().liveMicList.get(i).uid == LiveSDKManager
											.getInstance().getUid()) {
										LiveRoomManager.getInstance().liveMicList.remove(i);
										i--;
										continue;
									}
								}
								// The adapter is created once over the shared liveMicList, so
								// later openings only need notifyDataSetChanged.
								if (null == xiaoWoListViewAdapter) {
									xiaoWoListViewAdapter = new LiveXiaoWoListViewAdapter(RoomBaseActivity.this,
											LiveRoomManager.getInstance().liveMicList, userFace);
									lv_xiaowoList.setAdapter(xiaoWoListViewAdapter);
								} else {
									xiaoWoListViewAdapter.notifyDataSetChanged();
								}

							} else {
								lv_xiaowoList.setVisibility(View.GONE);
							}
						} else {
							ToastUtils.showToast(RoomBaseActivity.this, "暂时还没有主播直播");
						}
					}
				});

		lv_xiaowoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击listview具体的条目

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// position indexes liveMicList directly, which is the same list the
						// adapter displays.
						RoomUser roomUser = LiveRoomManager.getInstance().liveMicList.get(position);
						switchLiveAnchor(roomUser);// 切换直播间
					}
				});

		iv_enter_room.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入其它直播间
				enterMoreVideosRoom(mRoomParams.roomId + "", mRoomParams.roomName, mRoomParams.roomFace,
						mRoomParams.roomAnthorId + "", mRoomParams.referKey);
			}
		});
		// Registered last in onCreate. CONNECTIVITY_ACTION is a sticky broadcast, so registering
		// delivers the current state at once, and the receiver drops that first delivery.
		mNetChangeReceiver = new NetChangeReceiver();
		registerReceiver(mNetChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		flyMoveH = Utils.dip2px(this, 40);

		int ids = mRoomParams.roomId;
		if ((mRoomParams.roomId < 40001) || (mRoomParams.roomId > 40005)) {
			iv_enter_room.setVisibility(View.GONE);
			rl_zhiboxiaowo.setVisibility(View.GONE);
		} else {
			iv_enter_room.setVisibility(View.GONE);
			rl_zhiboxiaowo.setVisibility(View.GONE);
		}

	}

	/**
	 * Rebuilds liveMicList from the static liveMicState. The list is cleared even when that state
	 * is null or not mic type 2, in which case it stays empty and no faces are requested.
	 */
	public void initPrivateMicList() {// 将麦上其他用户的信息存入麦序列表
		LiveRoomManager.getInstance();
		STRU_CL_CAS_MOBILE_MIC_STATE_ID mic = LiveRoomManager.liveMicState;
		LiveRoomManager.getInstance().liveMicList.clear();
		if ((mic != null) && (mic.m_byMicType == 2)) {
			// Walks the first m_sMicCount slots and keeps only speakers with a positive uid that
			// are neither the anchor nor this user.
			for (int i = 0; i < mic.m_sMicCount; i++) {
				long uid = mic.mic.get(i).m_i64SpeakUserID;
				if ((uid > 0) && (uid != mRoomParams.anchorId)
						&& (uid != LiveSDKManager.getInstance().getUid())) {

					RoomUser roomUser = new RoomUser();
					roomUser.uid = mic.mic.get(i).m_i64SpeakUserID;
					roomUser.name = mic.mic.get(i).m_szNickName;
					roomUser.m_szFaceUrl = mic.mic.get(i).m_szFaceUrl;
					roomUser.micIndex = mic.mic.get(i).m_sMicIndex;
					LiveRoomManager.getInstance().liveMicList.add(roomUser);
				}

			}
			initRoomHeader();
		}

	}

	/**
	 * Joins the mic-list uids with commas and no trailing comma: [101, 202, 303] becomes
	 * "101,202,303", and an empty list sends "". The reply arrives as a UserListFace event.
	 */
	private void initRoomHeader() {
		StringBuffer item_id_buffer = new StringBuffer();
		int len = LiveRoomManager.getInstance().liveMicList.size();
		for (int i = 0; i < len; i++) {
			String guagua_id = String.valueOf(LiveRoomManager.getInstance().liveMicList.get(i).uid);

			item_id_buffer.append(guagua_id);
			if (i != (len - 1)) {
				item_id_buffer.append(",");
			}
		}
		String guagua_ids = item_id_buffer.toString();
		mRoomRequest.sendUserList(guagua_ids, "room");
	}

	/**
	 * On success, replaces userFace with the event's list. On failure, userFace is left as the new
	 * empty list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnEventGetFace(UserListFace event) {
		userFace = new ArrayList<UserListFace.UserFace>();
		if (event.isSuccess()) {
			if (userFace.size() > 0) {
				userFace.clear();
			}
			userFace = event.list;
		}
	}

	/**
	 * A null or empty cqsList triggers a fetch of the "cqs" server list, and receiveCqsList logs
	 * in once it arrives. Otherwise login happens immediately. The context and roomRecord
	 * arguments are not read here.
	 */
	public void enterRoom(final Context context, final RoomParams roomRecord, final RoomRequest roomRequest) {
		if ((LiveRoomManager.getInstance().cqsList == null) || (LiveRoomManager.getInstance().cqsList.size() == 0)) {
			roomRequest.getServerList("cqs");
		} else {
			roomInit();
		}

	}

	/**
	 * Logs in with the roomid field set in onCreate and the user built by getLoginUser.
	 */
	public void roomInit() {
		LiveRoomManager.getInstance().login(roomid, getLoginUser());
	}

	/**
	 * Returns the SDK's stored RoomUser when present. Otherwise it builds a new one from the SDK's
	 * separate getters on every call, without storing it.
	 */
	public com.eldanex.commerce.sdk.bean.RoomUser getLoginUser() { // 获取登录用户
		com.eldanex.commerce.sdk.bean.RoomUser loginUser = LiveSDKManager.getInstance().getRoomUser();
		if (loginUser == null) {
			com.eldanex.commerce.sdk.bean.RoomUser mRoomUser = new com.eldanex.commerce.sdk.bean.RoomUser();
			mRoomUser.uid = (LiveSDKManager.getInstance().getUid());
			mRoomUser.name = (LiveSDKManager.getInstance().getUserName());
			mRoomUser.meck = (LiveSDKManager.getInstance().getMeck());
			mRoomUser.province = (LiveSDKManager.getInstance().getProvince());
			mRoomUser.faceUrl = LiveSDKManager.getInstance().getFaceUrl();
			return mRoomUser;
		}
		return loginUser;
	}

	@Override
	public void onPlayerJunk() {

	}

	@Override
	public void onBeginPlay() {

	}

	public void sendCMS() {
		// Runs before the parameter check, so the view is set to audio plus video even when no CMS
		// connection follows.
		mVideoView.setAudioAddVideo();
		// 连接cms观看主播直播间需要的参数不全时不连接
		LiveData liveData = mRoomParams.liveData;
		// Connects only when cmsPort and both channel IDs are non-empty. Integer.parseInt and
		// Long.parseLong still throw NumberFormatException on non-numeric port, mic index or
		// channel text.
		if ((liveData == null) || TextUtils.isEmpty(liveData.cmsPort) || TextUtils.isEmpty(liveData.audioChannelID)
				|| TextUtils.isEmpty(liveData.videoChannelID)) {
			return;
		} else {
			CMSAddress cmsAddress = new CMSAddress(mRoomParams.roomId, liveData.cmsAddr,
					Integer.parseInt(liveData.cmsPort));

			micIndex = Integer.parseInt(liveData.micIndex);
			// 麦类型
			cmsAddress.m_byMicType = (byte) 2;
			// 麦序号
			cmsAddress.m_sMicIndex = (short) micIndex;

			LiveRoomManager.getInstance().micIndex = (short) micIndex;
			micType = 2;

			// The channel IDs, CMS address and mic index are written into LiveRoomManager before
			// the player is initialised, configured and switched on for this mic index, in that
			// order.
			LiveRoomManager.getInstance().alAudioChannelID = Long.parseLong(liveData.audioChannelID);
			LiveRoomManager.getInstance().alVideoChannelID = Long.parseLong(liveData.videoChannelID);
			LiveRoomManager.getInstance().cmsAddress = cmsAddress;
			LiveRoomManager.getInstance().micIndex = (short) micIndex;
			mVideoView.initPlayer(mRoomParams.roomId, mRoomParams.uid);

			mVideoView.setCmsAddress(micIndex, cmsAddress, LiveRoomManager.getInstance().key);

			mVideoView.setPrivateMediaConfigInfo(micIndex, mVideoView.m_oAudioConfig, mVideoView.m_szVideoConfig,
					micType);
			mVideoView.micOnOff(micIndex);
			// Marks the CMS connection as started. finish and closeAllRes set it back to false.
			isSendCMS = true;
		}
	}

	/**
	 * On success, stores the server list and ISP type and then logs in. A failed reply does
	 * nothing, so no login is attempted.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveCqsList(CqsService cc) {
		if (cc.isSuccess()) {
			LiveRoomManager.getInstance().cqsList = cc.list;
			LiveRoomManager.getInstance().ClientSpType = cc.ispType;
			roomInit();
		}
	}

	/**
	 * WakeLock is reference-counted by default, so each acquire here must be matched by the
	 * release in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        MSGMananger.mInstance.refreshSiWeiduNumber();
    }

	/**
	 * Dismissing the gift and share dialogs also fires onDismiss, which makes the bottom bar and
	 * message panel visible again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		if (mGiftDialog != null && mGiftDialog.isShowing()) {
			mGiftDialog.dismiss();
		}
		if (mShareDialog != null && mShareDialog.isShowing()) {
			mShareDialog.dismiss();
		}
	}

	/**
	 * Unregisters only if finish or closeAllRes has not already done so, because a second
	 * unregisterReceiver throws. close runs before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		LogUtils.d(TAG, "onDestroy");
		if (!mIsAllUnRegister) {
			unregisterReceiver(mNetChangeReceiver);
			EventBusManager.getInstance().unregister(this);
		}
		if (mGiftDialog != null) {
			mGiftDialog.release();
		}
		if (mShareDialog != null) {
			mShareDialog.release();
		}
		close();
		super.onDestroy();
	}

	/**
	 * Performs the same teardown as finish without finishing the activity: it logs out, clears
	 * AVParams.videoConfig, resets per-room flags, closes views and closes LiveRoomManager with
	 * both flags true. It leaves countM unchanged.
	 */
	public void closeAllRes() {

		LiveRoomManager.getInstance().getRoomCmdHandler().reqLogout();
		AVParams.videoConfig = null;
		isSendCMS = false;
		isFirstEnter1171 = true;
		micIndex = -1;
		isEnter = false;
		isFirstSend = true;
		isFirst1057 = true;
		isMsgDialogShow = false;
		isshowFinishedView = false;
		close();
		// finish() may have unregistered already (RoomActivity.onDestroy calls this after it): a
		// second unregisterReceiver is rejected with IllegalArgumentException.
		if (!mIsAllUnRegister) {
			unregisterReceiver(mNetChangeReceiver);
			EventBusManager.getInstance().unregister(this);
		}
		mIsAllUnRegister = true;
		LiveRoomManager.getInstance().close(true, true);
	}

	@Override
	public void finish() {
		LogUtils.d(TAG, "finish");
		// super.finish() runs first. Then it logs out, resets the per-room flags and countM,
		// unregisters unless that is done already, and sets mIsAllUnRegister so onDestroy does not
		// unregister again.
		super.finish();
		LiveRoomManager.getInstance().getRoomCmdHandler().reqLogout();
		AVParams.videoConfig = null;
		isSendCMS = false;
		isFirstEnter1171 = true;
		micIndex = -1;
		isEnter = false;
		isFirstSend = true;
		isFirst1057 = true;
		isMsgDialogShow = false;
		isshowFinishedView = false;
		countM = 0;
		close();
		if (!mIsAllUnRegister) {
			// mNetChangeReceiver is still null when onCreate stopped early for missing params. The
			// check keeps unregisterReceiver from throwing in that case.
			if (mNetChangeReceiver != null) {
				unregisterReceiver(mNetChangeReceiver);
			}
			EventBusManager.getInstance().unregister(this);
		}
		mIsAllUnRegister = true;
		LiveRoomManager.getInstance().close(true, true);
	}

	/**
	 * The teardown hook used by finish, onDestroy, closeAllRes, forced disconnects and ban or kick
	 * notices. The last three do not finish the activity.
	 */
	protected void close() {
		LogUtils.d(TAG, "close");
		closeRoom();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * The first back press only closes an open bottom-bar submenu. A press with no submenu goes to
	 * super, which finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (mRoomBottomBar.isSubMenuShown()) {
			mRoomBottomBar.closeSubMenu();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected boolean hasCustomTitle() {
		return false;
	}

	/**
	 * Shared by the gift and share dialogs. It restores the message panel only when the bottom bar
	 * exists.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		LogUtils.d(TAG, "CLASS RoomBaseActivity,FUNC onDismiss(),Run...");
		if (mRoomBottomBar != null) {
			mRoomBottomBar.setVisibility(View.VISIBLE);
			if (mMessagePanel != null) {
				mMessagePanel.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Hides the bottom bar and message panel while either dialog is up, so the dialog has the
	 * lower screen to itself.
	 */
	@Override
	public void onShow(DialogInterface dialog) {
		LogUtils.d(TAG, "CLASS RoomBaseActivity,FUNC onShow(),Run...");
		if (mRoomBottomBar != null) {
			mRoomBottomBar.setVisibility(View.GONE);
			if (mMessagePanel != null) {
				mMessagePanel.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		// ACTION_MASK strips the pointer-index bits, so only a first-finger ACTION_DOWN is
		// checked. A second finger arrives as ACTION_POINTER_DOWN and passes straight through.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (hideMessageViewFaceAndInput(ev)) {
				if (mUsersView != null) {
					mUsersView.refreshUsers();
				}
				// When the tap closed the input panel or submenu, it is consumed and not
				// dispatched to views. The same tap therefore cannot also press whatever lies
				// under it.
				ret = true;
			}
			break;
		}
		return ret ? ret : super.dispatchTouchEvent(ev);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventCloseRoom(RoomEvent.Close close) {
		onCloseBtnClick();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventSendGift(RoomEvent.SendGift sendGift) {
		LogUtils.d(TAG, "CLASS RoomBaseActivity,FUNC mGiftDialog.send(),RUN...");
		// A target uid of 0 or below means the anchor, so -1 and 0 both send to
		// mRoomParams.anchorId.
		long receiverId = sendGift.targetUserId <= 0 ? mRoomParams.anchorId : sendGift.targetUserId;
		Gift gift = sendGift.gift;
		TCAgent.onEvent(this, "直播间", "发送礼物");
		// Any exception from building or sending the packet is caught and printed, including a
		// null gift.
		try {
			LiveRoomManager.getInstance().getRoomCmdHandler().sendGoods(receiverId, mRoomParams.anchorName,
					Utils.parseStr2Int(gift.giftId), Utils.parseStr2Int(gift.base_good_id),
					sendGift.number);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (gift != null && gift.giftSrc != null) {
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBottomBarItemClick(RoomEvent.BottomBarItemClick click) {
		onBottomBarItemClick(click.viewId, click.uid);
	}

	/**
	 * On success, updates both the gift dialog's coin display and the SDK's stored coin. The error
	 * code 200300 calls the room callback's exitLogin when a callback is set.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventUserBalance(UserBalance balanceInfo) {
		LogUtils.d(TAG, "CLASS RoomBaseActivityFUNC onEventUserBalance(),RUN...");
		if (balanceInfo.isSuccess()) {
			if (mGiftDialog != null && balanceInfo != null) {
				mGiftDialog.setCoin(balanceInfo.money);
				LiveSDKManager.getInstance().setCoin(balanceInfo.money);
			}
		} else {
			if (balanceInfo.getErrorCodeID() == 200300) {
				if (LiveSDKManager.getInstance().getmRoomCallBack() != null) {
					LiveSDKManager.getInstance().getmRoomCallBack().exitLogin();
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventPraise(Praise praise) {
		if (mPraiseView != null) {
			mPraiseView.start();
			mPraiseView.addHeart();
		}
	}

	/**
	 * Runs on a background thread, so the map is locked here and in closeRoom. A later event for
	 * the same uid replaces the earlier entry.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventRoomUserInfo(RoomUserInfo userItem) {
		LogUtils.i(TAG, "onEventRoomUserInfo, name = " + userItem.nickname);
		if (userItem.isSuccess()) {
			synchronized (mUserInfos) {
				mUserInfos.put(userItem.uid, userItem);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventRlspUserNumberChangedNotify(STRU_RLSP_SVR_ROOM_NUMBER_NOTIFY rlspSvrRoomNumberNotify) {

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventRlspForceDisconnect(STRU_RLSP_SVR_FORCE_DISCONNECT disconnect) {

		// The error code is only logged. close stops the player and clears the handler without
		// finishing the activity.
		final int code = disconnect.m_dwErrorCode;
		LogUtils.d(TAG, "onEventRlspForceDisconnect code = " + code);
		close();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventRlsMessageDataRs(STRU_RLS_MESSAGE_DATA_RS msgDataRs) {
		if (msgDataRs != null && msgDataRs.m_dwResult != 0) {
			String msg = "IRlsCallBack,m_dwResult: " + msgDataRs.m_dwResult;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventRlsRoomMsgBroadcastId(STRU_CL_CAS_MESSAGE_DATA_ID msgBroadcastId) {
		if (msgBroadcastId != null) {
			if (msgBroadcastId.txtMsg != null) {
				String txtMsg = msgBroadcastId.txtMsg;
				// A message with a sensitive word is dropped completely when a filter is present.
				// With no filter, every message passes.
				if (mSensitiveWordFilter == null || !mSensitiveWordFilter.isContainSensitiveWord(txtMsg)) {

					if (mMessagePanel != null) {
						RoomUser user = LiveRoomManager.getInstance().getRoomUser(msgBroadcastId.m_i64UserID);

						String fromName;
						long grade;
						// The sender name comes from the room user list, falls back to the numeric
						// uid, and is "" for uid 0 or below. Uids 550000 to 559999 take a compere
						// grade from m_i64EquipState, and all others a nobility grade from
						// m_i64EquipState2.
						if (user != null) {
							fromName = user.name;
							if ((user.uid >= 550000) && (user.uid <= 559999)) {
								grade = UserGradeUtils.getCompereGrade(user.m_i64EquipState);
							} else {
								grade = UserGradeUtils.getNobilityGrade(user.m_i64EquipState2);
							}
						} else {
							fromName = "";
							if (msgBroadcastId.m_i64UserID > 0) {
								fromName = msgBroadcastId.m_i64UserID + "";
							}

							grade = 0;
						}
						// This sender uid always shows the fixed display name, whatever the lookup
						// found.
						if (msgBroadcastId.m_i64UserID == 90000000L) {
							fromName = "神秘人";
						}
						String emgji = msgBroadcastId.txtMsg;
						LogUtils.d("fromName", "" + realName);
						LogUtils.d("msgBroadcastId.m_i64UserID", "" + msgBroadcastId.m_i64UserID);
						LogUtils.d("msgBroadcastId.m_i64DstUserID", "" + msgBroadcastId.m_i64DstUserID);
						// 判断是否为私聊
						boolean isPrivate = msgBroadcastId.m_bIsPrivate == 1 ? true : false;
						// Private messages go to MSGMananger instead of the panel, and ones this
						// user sent are skipped, so only incoming private chats are recorded.
						if (isPrivate) {// 私聊消息单独处理
							// 消息记录
							if (msgBroadcastId.m_i64UserID != LiveSDKManager.getInstance().getUid()) {

								// Known users are converted by getLiveUserInfo. Unknown ones get a
								// placeholder with the uid as name and the bundled default head.
								LiveUserInfo sender = null;
								if (user != null) {
									sender = getLiveUserInfo(user);
								} else {
									sender = new LiveUserInfo();
									sender.uid = msgBroadcastId.m_i64UserID;
									sender.userName = "" + msgBroadcastId.m_i64UserID;
									sender.smallHeadImg = "android.resource://"
											+ getResources().getResourcePackageName(R.drawable.li_default_head_small)
											+ "/"
											+ getResources().getResourceTypeName(R.drawable.li_default_head_small)
											+ "/"
											+ getResources().getResourceEntryName(R.drawable.li_default_head_small);
									sender.level = 0;
									sender.sex = 0;
									sender.age = 20;
									sender.isFriend = 2;
								}
								LiveUserInfo receiver = LiveSDKManager.getInstance().getmCurrentUser();

								MSGMananger.getInstance().receiveMSG(sender, receiver, emgji);
							}
						} else {
							mMessagePanel.showChatMsg(fromName, msgBroadcastId.m_i64UserID, grade, emgji, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Copies uid, name, face URL and level from the room user. sex 0, age 20 and isFriend 2 are
	 * fixed values.
	 */
	public LiveUserInfo getLiveUserInfo(RoomUser u) {
		LiveUserInfo sender = new LiveUserInfo();
		sender.uid = u.uid;
		sender.userName = u.name;
		sender.smallHeadImg = u.m_szFaceUrl;
		sender.level = u.level;
		sender.sex = 0;
		sender.age = 20;
		sender.isFriend = 2;
		return sender;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventRlsPresentGoodsRs(STRU_CL_CAS_PRESENT_GOODS_RQ goodsRs) {
		LogUtils.d(TAG, "CLASS RoomBaseActivity,FUNC onPresentGoodsRs(),Run...");
		LogUtils.e(TAG, "gift fail==:" + goodsRs.m_byResult + goodsRs.m_szDescribe);
		// A result of 0 is the failure case. A description containing the localised no-money
		// string opens the recharge dialog, and any other description is shown in a type 1
		// fragment dialog.
		if (goodsRs.m_byResult == 0) {
			String describe = goodsRs.m_szDescribe;
			if (describe.contains(getString(R.string.sdk_room_gift_error_no_money))) {
				// 余额不足
				showNotEnoughMoneyDialog();
			} else {
				showFragmentDialog(1, describe);
			}
		}
	}

	/**
	 * Looks the gift up in LiveGiftSDK, then GiftManager.getGift, then GiftManager.getRoomGift,
	 * and otherwise shows it with a null gift. Every path writes a chat line, plays the file
	 * animation for base ids 6000 to 6500 when ResourceTask has the file, and updates this user's
	 * coin when they sent it.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventRlsPresentGoodsIDCoin(STRU_CL_CAS_PRESENT_GOODS_ID_V6 goodsId) {
		long grade;
		// The anchor's bean count updates only for the anchor and money-goods id 1915. The cast
		// truncates, so a balance of 1234.9 shows "1234".
		if ((goodsId.m_i64RecvUserID == mRoomParams.anchorId) && (goodsId.m_lRecvMoneyGoodsID == 1915)) {
			mUsersView.setAnchorPeas(String.valueOf((long)goodsId.m_dbRecvBalance));
		}
		Gift gift = LiveGiftSDK.getInstance().getGiftByBaseGoodId(goodsId.m_lBaseGoodsID);// 后台礼物
		if (gift != null) {
			// realName is stored in the field, while the chat line uses the nickname carried in
			// the packet.
			RoomUser user = LiveRoomManager.getInstance().getRoomUser(goodsId.m_i64SenderUserID);
			if (user != null) {
				realName = user.name;
				if ((user.uid >= 550000) && (user.uid <= 559999)) {
					grade = UserGradeUtils.getCompereGrade(user.m_i64EquipState);
				} else {
					grade = UserGradeUtils.getNobilityGrade(user.m_i64EquipState2);
				}
			} else {
				realName = "";
				grade = 0;
			}

			mMessagePanel.showGift(goodsId.m_szSenderNickName, goodsId.m_i64SenderUserID, grade,
					goodsId.m_szRecvNickName, goodsId.m_i64RecvUserID, goodsId.m_lGoodsCount, gift, true, false);

			// For example, base id 6200 plays a full-screen movie if its file has been downloaded,
			// while base id 150 goes to the combo container below. Only this first lookup path
			// feeds the combo container.
			if ((goodsId.m_lBaseGoodsID >= 6000) && (goodsId.m_lBaseGoodsID <= 6500)) {
				if (ResourceTask.getInstance().isAvaliable(goodsId.m_lBaseGoodsID + "")) {
					String filepath = ResourceTask.getInstance().getFilePath(goodsId.m_lBaseGoodsID + "");
					presentViewer.displayMovie(filepath);
				}
			} else {
				// The sender shown in the combo prefers the room user list, with face URL. Without
				// a match it falls back to the packet's nickname and uid and no face.
				RoomUserInfo roomUserInfo = new RoomUserInfo();
				RoomUser user2 = LiveRoomManager.getInstance().getRoomUser(goodsId.m_i64SenderUserID);
				if (user2 != null) {
					roomUserInfo.nickname = user2.name;
					roomUserInfo.uid = user2.uid;
					roomUserInfo.headImgSmall = user2.m_szFaceUrl;
				} else {
					roomUserInfo.nickname = goodsId.m_szSenderNickName;
					roomUserInfo.uid = goodsId.m_i64SenderUserID;
				}
				mGiftShowContainer.setGiftInfo(roomUserInfo, gift, goodsId.m_lGoodsCount, 0);
			}

			if ((goodsId.m_i64RecvUserID == mRoomParams.anchorId) && (goodsId.m_lRecvMoneyGoodsID == 1915)) {
				mUsersView.setAnchorPeas(String.valueOf((long)goodsId.m_dbRecvBalance));
			}
			gift.sendNumber = goodsId.m_lGoodsCount;

			// Only the sender's own client updates its balance, from m_dbSrcBalance in the packet.
			if (goodsId.m_i64SenderUserID == LiveSDKManager.getInstance().getUid()) {
				preCostCoin(gift.giftPrice, goodsId.m_lGoodsCount, (long)goodsId.m_dbSrcBalance);
			}

		} else {
			// Not in the SDK catalogue, so the GiftManager catalogues are tried. These paths pass
			// false for the flag that the SDK path passes as true.
			if (GiftManager.getInstance().getGift(goodsId.m_lBaseGoodsID) != null) {
				RoomUser user = LiveRoomManager.getInstance().getRoomUser(goodsId.m_i64SenderUserID);
				if (user != null) {
					realName = user.name;

					if ((user.uid >= 550000) && (user.uid <= 559999)) {
						grade = UserGradeUtils.getCompereGrade(user.m_i64EquipState);
					} else {
						grade = UserGradeUtils.getNobilityGrade(user.m_i64EquipState2);
					}
				} else {
					realName = "";
					grade = 0;
				}

				mMessagePanel.showGift(goodsId.m_szSenderNickName, goodsId.m_i64SenderUserID, grade,
						goodsId.m_szRecvNickName, goodsId.m_i64RecvUserID, goodsId.m_lGoodsCount,
						GiftManager.getInstance().getGift(goodsId.m_lBaseGoodsID), false, false);

				if ((goodsId.m_lBaseGoodsID >= 6000) && (goodsId.m_lBaseGoodsID <= 6500)) {

					if (ResourceTask.getInstance().isAvaliable(goodsId.m_lBaseGoodsID + "")) {
						String filepath = ResourceTask.getInstance().getFilePath(goodsId.m_lBaseGoodsID + "");
						presentViewer.displayMovie(filepath);
					}
				}

				if (goodsId.m_i64SenderUserID == LiveSDKManager.getInstance().getUid()) {
					preCostCoin(0, goodsId.m_lGoodsCount, (long)goodsId.m_dbSrcBalance);
				}
			} else if (GiftManager.getInstance().getRoomGift(goodsId.m_lBaseGoodsID) != null) {// 房间礼物
				RoomUser user = LiveRoomManager.getInstance().getRoomUser(goodsId.m_i64SenderUserID);
				if (user != null) {
					realName = user.name;

					if ((user.uid >= 550000) && (user.uid <= 559999)) {
						grade = UserGradeUtils.getCompereGrade(user.m_i64EquipState);
					} else {
						grade = UserGradeUtils.getNobilityGrade(user.m_i64EquipState2);
					}
				} else {
					realName = "";
					grade = 0;
				}

				mMessagePanel.showGift(goodsId.m_szSenderNickName, goodsId.m_i64SenderUserID, grade,
						goodsId.m_szRecvNickName, goodsId.m_i64RecvUserID, goodsId.m_lGoodsCount,
						GiftManager.getInstance().getRoomGift(goodsId.m_lBaseGoodsID), false, false);
				// 礼物动画显示
				if ((goodsId.m_lBaseGoodsID >= 6000) && (goodsId.m_lBaseGoodsID <= 6500)) {

					if (ResourceTask.getInstance().isAvaliable(goodsId.m_lBaseGoodsID + "")) {
						String filepath = ResourceTask.getInstance().getFilePath(goodsId.m_lBaseGoodsID + "");
						presentViewer.displayMovie(filepath);
					}
				}
				if (goodsId.m_i64SenderUserID == LiveSDKManager.getInstance().getUid()) {
					preCostCoin(0, goodsId.m_lGoodsCount, (long)goodsId.m_dbSrcBalance);
				}
			} else {
				// No catalogue knows the base id, so the chat line is shown with a null gift. The
				// animation check still runs on the id alone.
				RoomUser user = LiveRoomManager.getInstance().getRoomUser(goodsId.m_i64SenderUserID);
				if (user != null) {
					realName = user.name;

					if ((user.uid >= 550000) && (user.uid <= 559999)) {
						grade = UserGradeUtils.getCompereGrade(user.m_i64EquipState);
					} else {
						grade = UserGradeUtils.getNobilityGrade(user.m_i64EquipState2);
					}
				} else {
					realName = "";
					grade = 0;
				}

				mMessagePanel.showGift(goodsId.m_szSenderNickName, goodsId.m_i64SenderUserID, grade,
						goodsId.m_szRecvNickName, goodsId.m_i64RecvUserID, goodsId.m_lGoodsCount, null, false, false);

				// 礼物动画显示
				if ((goodsId.m_lBaseGoodsID >= 6000) && (goodsId.m_lBaseGoodsID <= 6500)) {

					if (ResourceTask.getInstance().isAvaliable(goodsId.m_lBaseGoodsID + "")) {
						String filepath = ResourceTask.getInstance().getFilePath(goodsId.m_lBaseGoodsID + "");
						presentViewer.displayMovie(filepath);
					}
				}
				if (goodsId.m_i64SenderUserID == LiveSDKManager.getInstance().getUid()) {
					preCostCoin(0, goodsId.m_lGoodsCount, (long)goodsId.m_dbSrcBalance);
				}
			}

		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveWorldGoodsCallBackToAll(STRU_CL_CQS_PRESENT_WORLD_GOODS_ID priwaigoodstool) {
		long grade;
		// Runs only once both this user and the anchor are in the room user list. It shows only
		// gifts to this room's anchor in this room.
		if ((LiveRoomManager.getInstance().getRoomUser(LiveSDKManager.getInstance().getUid()) != null)
				&& (LiveRoomManager.getInstance().getRoomUser(mRoomParams.anchorId) != null)) {
			if ((mMessagePanel != null) && (priwaigoodstool.m_i64RecvUserID == mRoomParams.anchorId)
					&& (priwaigoodstool.m_lRoomID == mRoomParams.roomId)) {
				RoomUser user = LiveRoomManager.getInstance().getRoomUser(priwaigoodstool.m_i64UserID);
				if (user != null) {
					realName = user.name;

					if ((user.uid >= 550000) && (user.uid <= 559999)) {
						grade = UserGradeUtils.getCompereGrade(user.m_i64EquipState);
					} else {
						grade = UserGradeUtils.getNobilityGrade(user.m_i64EquipState2);
					}
				} else {
					realName = "";
					grade = 0;
				}

				// Here room gifts are looked up before ordinary gifts, and a miss in both shows a
				// null gift.
				if (GiftManager.getInstance().getRoomGift(priwaigoodstool.m_lBaseGoodsID) != null) {
					mMessagePanel.showGift(priwaigoodstool.m_szUserNickName, priwaigoodstool.m_i64UserID, grade,
							priwaigoodstool.m_szRecvUserNickName, priwaigoodstool.m_i64RecvUserID,
							priwaigoodstool.m_lGoodsCount,
							GiftManager.getInstance().getRoomGift(priwaigoodstool.m_lBaseGoodsID), false, false);
				} else if (GiftManager.getInstance().getGift(priwaigoodstool.m_lBaseGoodsID) != null) {
					mMessagePanel.showGift(priwaigoodstool.m_szUserNickName, priwaigoodstool.m_i64UserID, grade,
							priwaigoodstool.m_szRecvUserNickName, priwaigoodstool.m_i64RecvUserID,
							priwaigoodstool.m_lGoodsCount,
							GiftManager.getInstance().getGift(priwaigoodstool.m_lBaseGoodsID), false, false);
				} else {
					mMessagePanel.showGift(priwaigoodstool.m_szUserNickName, priwaigoodstool.m_i64UserID, grade,
							priwaigoodstool.m_szRecvUserNickName, priwaigoodstool.m_i64RecvUserID,
							priwaigoodstool.m_lGoodsCount, null, false, false);
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventRlsSendFlyScreenRs(STRU_CL_CAS_MOBILR_DEPLETE_GOODS_RS sendFlyScreenRs) {
		// Result 1 shows the banner, with the sender's face from the room list or "" if the sender
		// is not listed. Any other result opens the recharge dialog, but only on the sender's own
		// client.
		if (sendFlyScreenRs.m_byResult == 0x01) {
			long reUid = sendFlyScreenRs.m_i64SendUserID;
			RoomUser reUser = LiveRoomManager.getInstance().getRoomUser(reUid);
			String head = reUser != null ? reUser.m_szFaceUrl : "";
			LogUtils.d("Tag", head);
			LogUtils.d("Tag", head);
			showFlyScreen(sendFlyScreenRs.m_i64SendUserID, head, sendFlyScreenRs.m_szSendNickName,
					sendFlyScreenRs.m_strMsgText, 0, null);
		} else {
			if (sendFlyScreenRs.m_i64SendUserID == LiveSDKManager.getInstance().getUid()) {
				showNotEnoughMoneyDialog();
			}
		}
	}

	/**
	 * The builder is kept after the first call, and show is called on it each time. The positive
	 * button opens the pay page for roomid through the room callback.
	 */
	public void showNotEnoughMoneyDialog() {
		if (mNoEnoughtMoneyDialogBuilder == null) {
			mNoEnoughtMoneyDialogBuilder =
					new GAlertDialog.Builder(this).setTitle("").setMessage(getString(R.string.sdk_room_gift_error_no_money))
							.setPositiveButton(getResources().getString(R.string.li_to_recharge))
							.setNegativeButton(getString(R.string.btn_cancel)).setOnClickListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_NEGATIVE:
										if (dialog != null) {
											dialog.dismiss();
										}
										break;
									case DialogInterface.BUTTON_POSITIVE:
										LiveSDKManager.getInstance().getmRoomCallBack().openWXPayActivity(roomid);
										break;
									}
								}
							}).setCanceledOnTouchOutside(true);
		}
		mNoEnoughtMoneyDialogBuilder.show();
	}

	// 登录房间结果，被禁止进入时关闭房间并提示
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventLoginRoomProxy(SSC000000 ssc) {
		if (ssc.result == -1) {// 禁止进入
			// close stops the player and handlers before the type 9 dialog appears. Login results
			// other than -1 are ignored.
			close();
			showFragmentDialog(9, "禁止进入此房间,请联系管理员!");
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventPraise(SCS000011 ssc) {
		// A null or empty list returns before the praise view starts.
		List<DoLike> likeList = ssc.dl;
		if ((likeList == null) || (likeList.size() == 0)) {
			return;
		}
		int count = 0;
		// Sums num over every DoLike entry, so entries of 3, 5 and 2 add 10 hearts in one call.
		for (int i = 0; i < likeList.size(); i++) {
			DoLike like = likeList.get(i);
			count += like.num;
		}
		if (mPraiseView != null) {
			mPraiseView.start();
		}
		mPraiseView.addHearts(count);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventTirenBroadcast(SSC000013 ssc) {
		long userID = ssc.playerId;
		// Kick notices for other users are ignored. For this user the room is closed first, then
		// the type 4 dialog appears.
		if (userID == LiveSDKManager.getInstance().getUid()) {
			close();
			showFragmentDialog(DIALOG_BE_STRIKED_OUT_ROOM, "您被管理员踢出了房间!");
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventSilenceBroadcast(SSC000015 ssc) {
		long userID = ssc.playerId;
		int time = ssc.times;
		// Only this user gets the toast. ssc.times is shown as the number in the toast text.
		if (userID == LiveSDKManager.getInstance().getUid()) {
			ToastUtils.showToast(this, "您被管理员禁言" + time + "分钟");
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventUserTotalCoin(UserTotalCoin totalCoin) {
		if (totalCoin.isSuccess()) {
			// userId is parsed as a long and compared with the anchor. totalCoins is parsed as a
			// double and truncated, so "8800.75" shows "8800".
			if (mRoomParams.anchorId == Long.parseLong(totalCoin.userId)) {
				double total = Double.valueOf(totalCoin.totalCoins);
				mUsersView.setAnchorPeas(String.valueOf((long)total));
			}
		} else {
			// Every failed reply sends a new request at once, with no delay or limit.
			requestMoney();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventNumberWeidu(NumberWeidu numberWeidu) {
		if (mRoomBottomBar != null) {
			mRoomBottomBar.setChatWeiduNumber(numberWeidu.number);
		}
	}

	protected void requestMoney() {
		mRoomRequest.reqUserTotalCoins(mRoomParams.anchorId);
	}

	/**
	 * Only goodsBalance is used. A balance of 0 or below, such as a packet balance of 0.6
	 * truncated to 0, leaves the stored coin and dialog unchanged.
	 */
	private void preCostCoin(int price, int number, long goodsBalance) {
		if (goodsBalance > 0) {
			// 用礼物消息返回的余额更新
			LiveSDKManager.getInstance().setCoin(goodsBalance + "");
			mGiftDialog.setCoin(LiveSDKManager.getInstance().getCoin());
			
		}
	}

	private boolean hideMessageViewFaceAndInput(MotionEvent ev) {
		LogUtils.d(TAG, "CLASS RoomBaseActivity,FUNC hideMessageViewFaceAndInput(),Run...");
		// Raw coordinates are screen coordinates, which the input-layout and bottom-bar hit tests
		// use. The face and input case is checked before the submenu case.
		if (mMessagePanel.faceViewIsShow()
				&& !mMessagePanel.isClickInputlayout((int) ev.getRawX(), (int) ev.getRawY())) {
			LogUtils.d(TAG, "CLASS RoomBaseActivity,FUNC hideMessageViewFaceAndInput(),isClickInputlayout:false");
			mMessagePanel.hideInputAndFace();
			if (mRoomBottomBar.getVisibility() == View.GONE && !isMsgDialogShow) {// 聊天对话框关闭时显示底部按钮
				mRoomBottomBar.setVisibility(View.VISIBLE);
			}
		} else if (mRoomBottomBar.isSubMenuShown()
				&& !mRoomBottomBar.isClickBottonBar((int) ev.getRawX(), (int) ev.getRawY())) {
			LogUtils.d(TAG, "CLASS RoomBaseActivity,FUNC hideMessageViewFaceAndInput(),isClickBottonBar:false");
			mRoomBottomBar.closeSubMenu();
		} else {
			return false;
		}
		// True means a panel or submenu was closed, which dispatchTouchEvent uses to consume the
		// tap.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returns true only for the message codes it handles, so other codes fall through to the
		// Handler's default handling.
		boolean ret = false;
		String str;
		switch (msg.what) {
		case NEW_USER_IN_ROOM:
			ret = true;
			RoomUser user = (RoomUser) msg.obj;
			receiveNewUserInRoom(user);
			break;
		case TEST_MSG:
			ret = true;
			mMessagePanel.showChatMsg("测试", 1000, 1, "测试消息:" + testMsgNum++, false);
			mHandler.sendEmptyMessageDelayed(TEST_MSG, 1000);
			break;
		case ShareUtils.SHARE_SUCESS:// 分享成功
			ret = true;
			Platform mPlatform = (Platform) msg.obj;
			String name = mPlatform.getName();
			Log.e("RoomBaseActivity", "==========>SHARE_SUCESS:" + name);
			// Every successful share first notifies the room server. The per-platform shareLog
			// code is sent only for the five platforms named below, and other platform names skip
			// the log.
			LiveRoomManager
					.getInstance()
					.getRoomCmdHandler()
					.sendGaretId((short) 2, mRoomParams.anchorId,
							mRoomParams.anchorName);
			if (SinaWeibo.NAME.equals(name)) {
				mRoomRequest.shareLog(String.valueOf(mRoomParams.anchorId), String.valueOf(mRoomParams.roomId),
						String.valueOf(2229));
			} else if (QQ.NAME.equals(name)) {
				Log.e("RoomBaseActivity", "==========>SHARE_SUCESS QQ:");
				mRoomRequest.shareLog(String.valueOf(mRoomParams.anchorId), String.valueOf(mRoomParams.roomId),
						String.valueOf(22301));
			} else if (QZone.NAME.equals(name)) {
				mRoomRequest.shareLog(String.valueOf(mRoomParams.anchorId), String.valueOf(mRoomParams.roomId),
						String.valueOf(22302));
			} else if (Wechat.NAME.equals(name)) {
				mRoomRequest.shareLog(String.valueOf(mRoomParams.anchorId), String.valueOf(mRoomParams.roomId),
						String.valueOf(22401));
			} else if (WechatMoments.NAME.equals(name)) {
				mRoomRequest.shareLog(String.valueOf(mRoomParams.anchorId), String.valueOf(mRoomParams.roomId),
						String.valueOf(22402));
			}
			break;
		case ShareUtils.SHARE_FAIL:// 分享出错
			ret = true;
			// msg.obj is the Throwable from onError, matched by class simple name. For example, a
			// WechatClientNotExistException shows the chat-client toast, and unmatched names show
			// nothing.
			str = msg.obj.getClass().getSimpleName();
			if (str.contains("WechatClientNotExistException") || str.contains("WechatTimelineNotSupportedException")
					|| str.contains("WechatFavoriteNotSupportedException")) {
				ToastUtils.showToast(this, R.string.ssdk_wechat_client_inavailable);
			} else if (str.contains("QQClientNotExistException")) {
				ToastUtils.showToast(this, R.string.ssdk_qq_client_inavailable);
			}
			break;
		// SHARE_CANCLE is consumed with no action.
		case ShareUtils.SHARE_CANCLE:
			ret = true;
			break;
		}
		return ret;
	}

	/**
	 * Each object is null-checked, so a second call does not stop the player again. Handler
	 * messages are removed before the reference is dropped, so no queued share result or test
	 * message runs after close.
	 */
	private void closeRoom() {
		dismissDialog();
		isAfterEnter=false;
		if (mVideoView != null) {
			mVideoView.stopPlayAV();
			mVideoView = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null); // 清空所有的Message和Runnable
			mHandler = null;
		}
		if (mGiftShowContainer != null) {
			mGiftShowContainer.release();
		}
		if (mUserInfos != null) {
			synchronized (mUserInfos) {
				mUserInfos.clear();
			}
		}
		// Detaches the resize listener, so keyboard resizes after close no longer touch the
		// panels.
		if (mRootLayout != null) {
			mRootLayout.setOnResizeListener(null);
			mLayoutResizeListener = null;
		}
		if (conDialog != null) {
			conDialog = null;
		}
	}

	protected void dismissDialog() {
		if (mRoomDialogFragment != null) {
			// 使用allowingStateLoss，避免在状态保存后调用dismiss()出现state冲突
			mRoomDialogFragment.dismissAllowingStateLoss();
			mRoomDialogFragment = null;
		}
	}

	/**
	 * Subclasses can override this. Here, RoomEvent.Close and the back path both end in finish.
	 */
	protected void onCloseBtnClick() {
		finish();
	}

	/**
	 * true hides the gift combo container while the text input is open, and false shows it again.
	 */
	protected void setGiftBottom(boolean isOpen) {
		if (isOpen) {
			mGiftShowContainer.setVisibility(View.GONE);
		} else {
			mGiftShowContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns false for codes not handled here, such as BOTTOM_BAR_GIFT, BOTTOM_BAR_SHARE and the
	 * camera codes, so an overriding subclass can tell what is left for it.
	 */
	protected boolean onBottomBarItemClick(int viewId, long uid) {
		boolean reBoolean = true;
		switch (viewId) {
		case BOTTOM_BAR_PRIVATE_CHAT:// 私信列表
			LogUtils.d(TAG, "CLASS RoomBaseActivity,FUNC onPrivateChatBtnClick(),Run...");
			RoomChatSelectDialog roomChatSelectDialog = new RoomChatSelectDialog(this);
			roomChatSelectDialog.show();
			break;
		case BOTTOM_BAR_MESSAGE:
			LogUtils.d(TAG, "CLASS RoomBaseActivity,FUNC onMessageBtnClick(),Run...");
			if (mMessagePanel != null) {
				// Message type 0 is chat. Opening the input hides the bottom bar, user strip and
				// gift container until the resize listener restores them.
				mMessagePanel.setMsgTyte(0);
				mMessagePanel.setInputDisplay(true);
				mRoomBottomBar.closeSubMenu();
				mRoomBottomBar.setVisibility(View.GONE);
				mUsersView.setVisibility(View.GONE);
				setGiftBottom(true);
				// A nonzero uid prefills "@name，", or "@12345，" for an unknown uid 12345, and
				// moves the cursor to the end. Otherwise the hint depends on the panel's isChecked
				// flag.
				if (uid != 0) {
					RoomUser user = LiveRoomManager.getInstance().getRoomUser(uid);
					if (user != null) {
						mMessagePanel.mInputET.setText("@" + user.name + "，");
					} else {
						mMessagePanel.mInputET.setText("@" + uid + "，");
					}
					int textLength = mMessagePanel.mInputET.getText().toString().length();
					mMessagePanel.mInputET.setSelection(textLength);// 将光标移至文字末尾

				} else {
					mMessagePanel.mInputET.setText("");
					if (mMessagePanel.isChecked == true) {
						mMessagePanel.mInputET.setHint("发送弹幕，2000币/条");
					} else {
						mMessagePanel.mInputET.setHint("说点什么吧");
					}

				}
			}
			break;
		case BOTTOM_BAR_SHARE_WEIBO:// 微博
			// Each share channel first reports the share to the room server, then opens the
			// platform share.
			LiveRoomManager.getInstance().getRoomCmdHandler().sendShareVideoView(mRoomParams.anchorId);
			shareToWeibo();
			break;
		case BOTTOM_BAR_SHARE_WCHAT:// 微信聊天
			LiveRoomManager.getInstance().getRoomCmdHandler().sendShareVideoView(mRoomParams.anchorId);
			shareToWChat();
			break;
		case BOTTOM_BAR_SHARE_WCHAT_FRIENDS:// 分享到微信朋友圈
			LiveRoomManager.getInstance().getRoomCmdHandler().sendShareVideoView(mRoomParams.anchorId);
			shareToWChatFriends();
			break;
		case BOTTOM_BAR_SHARE_QQ:// 分享到Qq
			LogUtils.e("RoomBaseActivity", "========> share start:"+mRoomParams.anchorId);
			LiveRoomManager.getInstance().getRoomCmdHandler().sendShareVideoView(mRoomParams.anchorId);
			shareToQQ();
			break;
		case BOTTOM_BAR_SHARE_QQZONE:// 分享到Qq空间
			LiveRoomManager.getInstance().getRoomCmdHandler().sendShareVideoView(mRoomParams.anchorId);
			shareToQQZone();
			break;
		case BOTTOM_BAR_GAME:// 直播间游戏
			LiveSDKManager.getInstance().getmRoomCallBack().openGamePage();
			break;
		case BOTTOM_BAR_CLOSE:
			// Posted rather than called directly, so onEventCloseRoom and any other subscriber
			// receive it, and onEventCloseRoom finishes the activity.
			EventBusManager.getInstance().post(new RoomEvent.Close());
			break;
		case BOTTOM_HORN_MSG:// 喇叭
			if (mMessagePanel != null) {
				// Message type 1 is the horn. It clears the text, sets the horn hint, and opens
				// the input the same way the chat case does.
				mMessagePanel.setMsgTyte(1);
				mMessagePanel.mInputET.setText("");
				final List<String> soundSystem = new ArrayList<String>() {
					{
						add("厉害了我的哥，说点什么吧");
						add("看都看了，还不撩一下");
						add("双手打字以示清白");
					}
				};
				mMessagePanel.mInputET.setHint(R.string.bottom_horn_msg_hint);
				mMessagePanel.setInputDisplay(true);
				mRoomBottomBar.closeSubMenu();
				mRoomBottomBar.setVisibility(View.GONE);
				mUsersView.setVisibility(View.GONE);
				setGiftBottom(true);

			}
			break;
		case BOTTOM_BAR_CHARGE:
			LiveSDKManager.getInstance().getmRoomCallBack().openWXPayActivity(roomid);
			break;
		default:
			reBoolean = false;
			break;
		}
		return reBoolean;
	}

	/**
	 * The preference stored under shareTagArray[j] in SHARE_TAG is 0 until the first use. That
	 * first use sets it to 1 and shows the tip dialog, whose OK button calls openShare. For
	 * example, j 3 shows the QQ tip once, and later calls share to QQ directly.
	 */
	private void fristShareShowDialog(final int j) {
		int m;
		m = PreferencesUtils.getSharePrefInt(getApplicationContext(), ShareUtils.SHARE_TAG, ShareUtils.shareTagArray[j]);
		if (m == 0) {
			PreferencesUtils.putSharePref(getApplicationContext(), ShareUtils.SHARE_TAG, ShareUtils.shareTagArray[j], 1);
			shareShowTipDialog(j, getString(shareTagNameArray[j]));
		} else {
			openShare(j);
		}
	}

	/**
	 * Each share helper passes the viewer uid, anchor id, anchor name and anchor head to
	 * ShareUtils, and only the ShareType differs between them.
	 */
	private void shareToWeibo() {
		ShareUtils.share(ShareUtils.ShareType.WeiBo, this, mRoomParams.uid + "", mRoomParams.anchorId + "",
				mRoomParams.anchorName, mRoomParams.anchorHead);
	}

	private void shareToWChat() {// 分享给微信好友
		ShareUtils.share(ShareUtils.ShareType.WChat, this, mRoomParams.uid + "", mRoomParams.anchorId + "",
				mRoomParams.anchorName, mRoomParams.anchorHead);
	}

	private void shareToWChatFriends() {// 分享到微信朋友圈
		ShareUtils.share(ShareUtils.ShareType.WChatFriends, this, mRoomParams.uid + "", mRoomParams.anchorId + "",
				mRoomParams.anchorName, mRoomParams.anchorHead);
	}

	private void shareToQQ() {// 分享给QQ好友
		Log.e("RoomBaseActivity", "========>shareToQQ");
		ShareUtils.share(ShareUtils.ShareType.QQ, this, mRoomParams.uid + "", mRoomParams.anchorId + "", mRoomParams.anchorName,
				mRoomParams.anchorHead);
	}

	private void shareToQQZone() {// 分享到QQ空间
		ShareUtils.share(ShareUtils.ShareType.QQZone, this, mRoomParams.uid + "", mRoomParams.anchorId + "",
				mRoomParams.anchorName, mRoomParams.anchorHead);
	}

	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		Log.e("RoomBaseActivity", "=========>分享成功");

		// ShareSDK may call back off the main thread, so the result is posted to mHandler and
		// handleMessage processes it on the UI thread. arg2 carries the action code.
		Message msg = new Message();
		msg.what = ShareUtils.SHARE_SUCESS;
		msg.arg2 = i;
		msg.obj = platform;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		throwable.printStackTrace();
		// The throwable rides in obj so handleMessage can pick a toast from its class name.
		Message msg = new Message();
		msg.what = ShareUtils.SHARE_FAIL;
		msg.obj = throwable;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform platform, int i) {

	}

	public void showFlyScreen(long sendId, String imgUri, String senderName, String msg, int type, Object obj) {
		FlyItemLayout item = new FlyItemLayout(this, sendId, type);
		item.setHeadUriString(imgUri);
		item.setName(senderName);
		item.setMsg(msg);
		// Type 1 casts obj to a horn packet only when someone else sent it, so the send-result
		// packet passed for this user's own horn is never cast. Type 2 casts to a mic-info packet,
		// and type 0 uses no obj.
		if (type == 1 && sendId != LiveSDKManager.getInstance().getUid()) {
			STRU_CL_CQS_NEW_BUGLE_ID_MOBILE bugle = (STRU_CL_CQS_NEW_BUGLE_ID_MOBILE) obj;
			item.setBugle(bugle);
		} else if (type == 2) {
			STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS superGift = (STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS) obj;
			item.setSuperGift(superGift);
		}
		runnerLayout.displayFlyItem(item);

	}

	/**
	 * Indices match shareTagNameArray. Any index outside 0 to 4 does nothing.
	 */
	private void openShare(int index) {// 打开分享
		switch (index) {
		case 0:
			shareToWChat();
			break;
		case 1:
			shareToWChatFriends();
			break;
		case 2:
			shareToWeibo();
			break;
		case 3:
			shareToQQ();
			break;
		case 4:
			shareToQQZone();
			break;
		default:
			break;
		}
	}

	/**
	 * 开通分享渠道时，首先弹出一个提示框
	 * 
	 * @param index
	 *            分享到的渠道 0: 微信 1: 微信朋友圈 2: 微博 3: QQ 4: QQ空间
	 * @param contextTxt
	 *            渠道名称
	 */
	public void shareShowTipDialog(final int index, String contextTxt) {
		// The message is the tip text followed by the channel name in double quotes.
		String context = getString(R.string.li_share_tip_dialog_context) + "\"" + contextTxt + "\"";
		showDialog(this, "", context, getString(R.string.btn_ok),
				getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_NEGATIVE:
							if (dialog != null) {
								dialog.dismiss();
							}
							break;
						case DialogInterface.BUTTON_POSITIVE:
							if (dialog != null) {
								dialog.dismiss();
							}
							openShare(index);
							break;
						}
					}
				}, null, true);
	}

	private static GAlertDialog showDialog(Context context, CharSequence title, CharSequence msg,
			CharSequence positiveStr, CharSequence negativeStr, final DialogInterface.OnClickListener onClickLis,
			GAlertDialog.OnDialogDismissCallBack dismissCallBack, boolean isCanceledOnTouchOutside) {
		// Builder or show failures are caught and logged, and null is returned in that case.
		GAlertDialog dialog = null;
		try {
			GAlertDialog.Builder builder = new GAlertDialog.Builder(context);
			builder.setTitle("");
			builder.setMessage(msg != null ? msg.toString() : "");
			builder.setPositiveButton(positiveStr);
			builder.setNegativeButton(negativeStr);
			builder.setOnClickListener(onClickLis);
			builder.setDissmissCallBack(dismissCallBack);
			builder.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
			dialog = builder.show();
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		return dialog;
	}

	public void showFragmentDialog(int type, String msg) {
        LogUtils.d(TAG, "showFragmentDialog:" + msg);
        try {
            // Clears the old fragment's dismiss-to-finish flag first, so dismissing it to make
            // room for the new one does not close the activity.
            if (mRoomDialogFragment != null) {
                // 设置不需要关闭Activity
                mRoomDialogFragment.setOnDismiss2Finish(false);
            }

            dismissDialog(); // 直播间同时只出现一个对话框
            // 在Activity中显示新的对话框
            mRoomDialogFragment = RoomDialogFragment.newInstance(type, msg);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            mRoomDialogFragment.show(ft, "dialog");
        } catch (Exception e) {

        }
    }

	@Override
	public void onUserLeaveHint() {
		// Runs when the user leaves by their own action, such as pressing home. It closes any room
		// dialog and the keyboard panel.
		dismissDialog();
		mMessagePanel.hideInputAndFace();
	}

	/**
	 * Keeps the same room id but targets the chosen mic user as anchor. finish runs first, logging
	 * out and closing the manager, and then the SDK opens a fresh room activity with these params.
	 */
	public void switchLiveAnchor(RoomUser user) {// 切换直播间
		RoomParams params = new RoomParams();

		params.roomId = mRoomParams.roomId;
		params.referKey = "";

		params.uid = LiveSDKManager.getInstance().getUid();
		params.meck = LiveSDKManager.getInstance().getMeck();

		params.anchorId = user.uid;
		params.anchorName = user.name;
		params.anchorHead = user.m_szFaceUrl;
		params.isFollowed = false;

		finish();
		LiveSDKManager.getInstance();
		LiveSDKManager.enterRoom(RoomBaseActivity.this, params);
	}

	public void enterMoreVideosRoom(String roomId, String roomName, String roomFace, String anthorId, String referkey) {// 进入其他视频间
		finish();
		RoomUtils.enterRoom(RoomBaseActivity.this, roomId, roomName, roomFace, anthorId, referkey);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventUserList(ArrayList<RoomUser> arrayList) {
		mUsersView.refreshUsers();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveNewUserCallBack(RoomUser user) {
		// 新用户通知
		if (user.packType == 1005 && user.uid != mRoomParams.anchorId && user.uid != user.m_speakId) {
			receiveNewUserInRoom(user);
		}

	}

	private void receiveNewUserInRoom(RoomUser user) {
		mUsersView.refreshUsers();
		// For this user's own entry: if entering hidden, send the online state, whose failures are
		// caught. If the followed-message list is empty, inject a welcome message from the anchor.
		if (user.uid == LiveSDKManager.getInstance().getUid()) {
			if (user.isHideInRoom()) {// 隐身则向CAS发送状态改变
				int newState = user.toOnLineState();
				try {
					LiveRoomManager.getInstance().getRoomCmdHandler().sendUserStateChange(user.uid, newState);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			ArrayList<ChatListDisplay> mEnemyData = new ArrayList<ChatListDisplay>();
			ArrayList<ChatListDisplay> mFriendData = new ArrayList<ChatListDisplay>();
			MSGMananger.mInstance.loadGuanZhuMSGList(mFriendData, mEnemyData);
			if (mFriendData.size() == 0) {
				LiveUserInfo sender = new LiveUserInfo();
				sender.uid = mRoomParams.anchorId;
				sender.userName = mRoomParams.anchorName;
				sender.smallHeadImg = mRoomParams.anchorHead;
				sender.level = 0;
				sender.sex = 0;
				sender.age = 20;
				sender.isFriend = 2;
				LiveUserInfo receiver = LiveSDKManager.getInstance().getmCurrentUser();

				MSGMananger.getInstance().receiveMSG(sender, receiver, "您好，欢迎来观看我的直播~~");
			}
		}
		long grade;
		if ((user.uid >= 550000) && (user.uid <= 559999)) {
			grade = UserGradeUtils.getCompereGrade(user.m_i64EquipState);
		} else {
			grade = UserGradeUtils.getNobilityGrade(user.m_i64EquipState2);
		}

		//显示坐骑
		if(user.m_i64UserGrade>=20){
			MovieAnimator mOvieView = new MovieAnimator(this,(int)user.m_i64UserGrade,user.name);
			movieDisplayer.displayMovie(mOvieView);
		}


		mMessagePanel.showChatMsg(user.name, user.uid, grade, "进入房间，欢迎~", false);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveLevalUserCallBack(STRU_CL_CAS_LEAVE_USER_ID leaveUser) {
		// A leave notice with uid 0 does not refresh the strip.
		if (leaveUser.m_i64UserID != 0) {
			mUsersView.refreshUsers();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receivePCUserLeave(STRU_CL_CAS_ASK_ACTION_RQ usersAction) {
		// Opt type 15 with other param 0 records the user as leaving before the strip is redrawn.
		if ((usersAction.m_byOptType == 15)
				&& (usersAction.m_lOtherParam == 0)) {
			LiveRoomManager.getInstance().addLeave(usersAction.m_i64UserID, 0, mRoomParams.anchorId);
			mUsersView.refreshUsers();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveLogout(STRU_CL_CAS_LOGOUT_ROOM_ID logoutBody) {
		// Only this user's own logout shows the dialog, which carries the server's error text.
		if (logoutBody.m_i64UserID == LiveSDKManager.getInstance().getUid()) {
			showFragmentDialog(DIALOG_BE_STRIKED_OUT_ROOM, logoutBody.m_szErrInfo);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveRoomisLock(STRU_CAS_CL_PACKAGE_RQ stru) {
		// 房间锁住
		if ((stru != null) && stru.isFlag) {
			showFragmentDialog(DIALOG_BE_STRIKED_OUT_ROOM, "无法进入直播间");
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveShareVideoCallBack(STRU_CL_CAS_LIVE_PUBLISH_ID videoId) {

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventRlsFollow(STRU_CL_CAS_LIVE_BROADCAST_MSG_ID followDataRs) {

		// Opt types 1 to 6 each map to a panel message. Type 2 is skipped when the anchor is the
		// source, type 3 needs the source in the room list, and type 4 is skipped for this user's
		// own uid. Type 5 is hidden from the anchor, and type 6 sets the static isTempManager when
		// this user is appointed.
		if (followDataRs.m_wOptType == 1) {
			int userGrade;
			RoomUser user = LiveRoomManager.getInstance().getRoomUser(followDataRs.m_i64SrcUserID);
			if (user != null) {
				// The grade rule here tests the packet's source uid, which is the same id as the
				// looked-up user's uid.
				if ((followDataRs.m_i64SrcUserID >= 550000) && (followDataRs.m_i64SrcUserID <= 559999)) {
					userGrade = (int)UserGradeUtils.getCompereGrade(user.m_i64EquipState);
				} else {
					userGrade = (int)UserGradeUtils.getNobilityGrade(user.m_i64EquipState2);
				}
			} else {
				userGrade = 0;
			}
			boolean isPrivate = false;

			mMessagePanel.showFollowMsg(followDataRs.m_szSrcNickName, followDataRs.m_i64SrcUserID,
					followDataRs.m_i64DstUserID, userGrade, null, isPrivate, followDataRs.m_szDstNickName, 1);
		} else if (followDataRs.m_wOptType == 2) {
			if (followDataRs.m_i64SrcUserID != mRoomParams.anchorId) {
				int userGrade;
				RoomUser user = LiveRoomManager.getInstance().getRoomUser(followDataRs.m_i64SrcUserID);
				if (user != null) {
					if ((followDataRs.m_i64SrcUserID >= 550000) && (followDataRs.m_i64SrcUserID <= 559999)) {
						userGrade = (int)UserGradeUtils.getCompereGrade(user.m_i64EquipState);
					} else {
						userGrade = (int)UserGradeUtils.getNobilityGrade(user.m_i64EquipState2);
					}
				} else {
					userGrade = 0;
				}
				boolean isPrivate = false;
				mMessagePanel.showFollowMsg(followDataRs.m_szSrcNickName, followDataRs.m_i64SrcUserID,
						followDataRs.m_i64DstUserID, userGrade, null, isPrivate, followDataRs.m_szDstNickName, 2);
			}
		} else if (followDataRs.m_wOptType == 3) {// 点亮

			if (followDataRs != null) {
				RoomUser user = LiveRoomManager.getInstance().getRoomUser(followDataRs.m_i64SrcUserID);
				if (user != null) {
					int grade;
					if ((followDataRs.m_i64SrcUserID >= 550000) && (followDataRs.m_i64SrcUserID <= 559999)) {
						grade = (int)UserGradeUtils.getCompereGrade(user.m_i64EquipState);
					} else {
						grade = (int)UserGradeUtils.getNobilityGrade(user.m_i64EquipState2);
					}

					mMessagePanel.showChatMsg(user.name, user.uid, grade, "为主播点亮了", false);
				}
			}

		} else if (followDataRs.m_wOptType == 4) {// 点赞

			if (followDataRs != null) {
				if (followDataRs.m_i64SrcUserID != mRoomParams.uid) {
					mPraiseView.start();
					mPraiseView.addHeart();
				}
			}

		} else if (followDataRs.m_wOptType == 5) {// 离开

			if (LiveSDKManager.getInstance().getUid() != mRoomParams.anchorId) {
				mMessagePanel.showSystemMsg("主播离开一小会，马上回来哦");
			}

		} else if (followDataRs.m_wOptType == 6) {// 任命管理员

			if (followDataRs.m_i64DstUserID == LiveSDKManager.getInstance().getUid()) {
				LiveRoomManager.getInstance();
				LiveRoomManager.isTempManager = 1;
				mMessagePanel.showSystemMsg("您已被" + followDataRs.m_szSrcNickName + "任命为管理员");

			} else {

				mMessagePanel.showSystemMsg(followDataRs.m_szDstNickName + "被" + followDataRs.m_szSrcNickName
						+ "任命为管理员");
			}

		}
	}

	public void reLogin() {
		LiveRoomManager.getInstance().getRoomCmdHandler().reqLogout();
		isFirstEnter1171 = true;
		isFirstSend = true;
		// isUpLoad is saved before LiveRoomManager.close and written back after it, so the value
		// survives the reconnect.
		boolean isFlag = LiveRoomManager.getInstance().isUpLoad;

		LiveRoomManager.getInstance().close(true, true);
		LiveRoomManager.getInstance().isUpLoad = isFlag;
		LiveRoomManager.getInstance().login(roomid, LiveSDKManager.getInstance().getRoomUser());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActionRsCallBack(STRU_CL_CAS_RES_REQUEST_RS actionRs) {
		// Marks the room as entered. Horn, runway and mic-info banners are ignored until this
		// event arrives.
		isAfterEnter=true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveDialogDisOrShow(DialogDismissOrShow disOrShow) {
		// 1 hides the bottom bar and panel and records that a message dialog is open, and 2
		// restores them. Any other value does nothing.
		if (disOrShow.isShow == 1) {
			isMsgDialogShow = true;
			if (mRoomBottomBar != null && mRoomBottomBar.getVisibility() != View.GONE) {
				mRoomBottomBar.setVisibility(View.GONE);
			}
			if (mMessagePanel != null && mMessagePanel.getVisibility() != View.GONE) {
				mMessagePanel.setVisibility(View.GONE);
			}
		} else if (disOrShow.isShow == 2) {
			isMsgDialogShow = false;
			if (mRoomBottomBar != null && mRoomBottomBar.getVisibility() != View.VISIBLE) {
				mRoomBottomBar.setVisibility(View.VISIBLE);
			}
			if (mMessagePanel != null && mMessagePanel.getVisibility() != View.VISIBLE) {
				mMessagePanel.setVisibility(View.VISIBLE);
			}
		}
	}

	private ImageView iv_enter_room,iv_xiaowo_header;
	private RelativeLayout rl_zhiboxiaowo;
	LiveXiaoWoListViewAdapter xiaoWoListViewAdapter;
	public HorizontalListViewAdapter horizontalListViewAdapter;
	private ListView lv_xiaowoList;
	private ImageView iv_frame;
	private ArrayList<UserListFace.UserFace> userFace;


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveManageCallBack(CL_CAS_MANAGER_ON_ROOM_ID takeUserAction) {
		// Only opt type 11 with result 1 and other param 20170218 is treated as a luck-gift
		// notice. Other manage packets are ignored.
		if ((takeUserAction.m_byOptType == 11) && (takeUserAction.m_byResult == 1)
				&& (takeUserAction.m_lOtherParam == 20170218)) {
			// lastIndexOf returns -1 when the description has no "获", and substring(0, -1) then
			// throws StringIndexOutOfBoundsException.
			int index = takeUserAction.m_szDescribe.lastIndexOf("获");
			String[] good_luck = { takeUserAction.m_szDescribe.substring(0, index),
					takeUserAction.m_szDescribe.substring(index + 1, takeUserAction.m_szDescribe.length()) };
			String luck_times = good_luck[1].toString();
			String[] luck_times_num;
			LogUtils.i("luck_time", luck_times);
			// For example, "X获10倍奖金;5倍奖金" gives prefix "X" and pieces "10倍奖金" and "5倍奖金", shown as
			// "X得10倍奖金;" and "X得5倍奖金;". Pieces without "奖金" are skipped.
			luck_times_num = luck_times.split(";");
			if (luck_times_num.length >= 2) {
				for (int i = 0; i < luck_times_num.length; i++) {
					if (!TextUtils.isEmpty(luck_times_num[i].toString()) && luck_times_num[i].toString().contains("奖金")) {
						LuckGiftShowBean bean = new LuckGiftShowBean();
						bean.LuckInfo = good_luck[0].toString() + "得" + luck_times_num[i].toString() + ";";
						luck_gift_show_container.setGiftInfo(bean);
					}
				}
				return;
			}
			// Fewer than two pieces after the split shows the whole description as one banner.
			LuckGiftShowBean bean = new LuckGiftShowBean();
			bean.LuckInfo = takeUserAction.m_szDescribe;
			luck_gift_show_container.setGiftInfo(bean);
		}
	}

	/**
	 * Written by the gift handlers, and read only by the debug log in the chat handler.
	 */
	private String realName;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveWorldGoodsCallBack(STRU_CL_CAS_PRESENT_WORLD_GOODS_ID priwaigoodstool) {
		// Handles only world gifts to someone other than this room's anchor. An SDK catalogue hit
		// passes the gift with flag true, and a miss shows a null gift with false.
		if (priwaigoodstool.m_i64RecvUserID != mRoomParams.anchorId) {
			Gift gift = LiveGiftSDK.getInstance().getGiftByBaseGoodId(priwaigoodstool.m_lBaseGoodsID);
			long grade;
			if (gift != null) {
				RoomUser user = LiveRoomManager.getInstance().getRoomUser(priwaigoodstool.m_i64UserID);
				if (user != null) {
					realName = user.name;

					if ((user.uid >= 550000) && (user.uid <= 559999)) {
						grade = UserGradeUtils.getCompereGrade(user.m_i64EquipState);
					} else {
						grade = UserGradeUtils.getNobilityGrade(user.m_i64EquipState2);
					}
				} else {
					realName = "";
					grade = 0;
				}

				mMessagePanel.showGift(priwaigoodstool.m_szUserNickName, priwaigoodstool.m_i64UserID, grade,
						priwaigoodstool.m_szRecvUserNickName, priwaigoodstool.m_i64RecvUserID,
						priwaigoodstool.m_lGoodsCount, gift, true, false);

			} else {
				RoomUser user = LiveRoomManager.getInstance().getRoomUser(priwaigoodstool.m_i64UserID);
				if (user != null) {
					realName = user.name;

					if ((user.uid >= 550000) && (user.uid <= 559999)) {
						grade = UserGradeUtils.getCompereGrade(user.m_i64EquipState);
					} else {
						grade = UserGradeUtils.getNobilityGrade(user.m_i64EquipState2);
					}
				} else {
					realName = "";
					grade = 0;
				}

				mMessagePanel.showGift(priwaigoodstool.m_szUserNickName, priwaigoodstool.m_i64UserID, grade,
						priwaigoodstool.m_szRecvUserNickName, priwaigoodstool.m_i64RecvUserID,
						priwaigoodstool.m_lGoodsCount, null, false, false);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getHornCallBack(STRU_CL_CQS_NEW_BUGLE_ID_MOBILE obj) {
		if (isAfterEnter) {
			// Horns this user sent are skipped here, because getBugleRsCallBack shows them from
			// the send result.
			if (obj.m_i64UserID != LiveSDKManager.getInstance().getUid()) {
				showFlyScreen(obj.m_i64UserID, "", obj.m_szNickName, obj.m_strMsgText, 1, obj);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getRunawayCallBack(RunWayRS obj) {
		// The fields are overwritten by every runway event. Mic info is requested only after
		// entering and when the recipient is not this user, so only the latest request can be
		// matched.
		giftRoomId=mRoomParams.roomId;
		sendName=obj.sendNickName;
		recvName=obj.recvNickName;
		sendId=obj.sendUid;
		recvUid=obj.recvUid;
		if(recvUid!=LiveSDKManager.getInstance().getUid()){
			if(isAfterEnter){
				LiveRoomManager.getInstance().getRoomCmdHandler().getRoomLiveMicInfo(mRoomParams.roomId, obj.recvUid,obj.sendUid,obj.sendNickName,obj.baseGoodsID);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getMicInfoCallBack(STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS obj) {
		// The reply is shown only if it matches the stored room and recipient, the room was
		// entered, and the recipient is not this room's anchor.
		if (giftRoomId == mRoomParams.roomId) {
			if (recvUid == obj.m_i64UserID) {
				if(isAfterEnter){
					if(recvUid!=mRoomParams.anchorId){
						showFlyScreen(obj.m_i64SenderUserID, "", obj.m_szSenderNickName, obj.m_szNickName, 2, obj);						
					}

				}
			}

		}
	}

	// 发送喇叭返回
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getBugleRsCallBack(STRU_CL_CAS_SEND_BUGLE_RS obj) {

		// Result 1 for this user shows their own horn text from LiveRoomManager.bugleMsg, and
		// result 0 opens the recharge dialog. Other results do nothing.
		if (obj.m_byResult == 1) {// 发送成功
			if (obj.m_i64UserID == LiveSDKManager.getInstance().getUid()) {
				showFlyScreen(obj.m_i64UserID, "", LiveSDKManager.getInstance().getUserName(),
						LiveRoomManager.getInstance().bugleMsg, 1, obj);
			}
		}
		if (obj.m_byResult == 0) {// 金额不足
			showNotEnoughMoneyDialog();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getBugleOrSuperGiftBeanCallBack(BugleOrSuperGiftBean bean) {
		// Type 1 is a horn, and any other type is a super gift. Both are stored only when the
		// viewer is not the room's anchor, and a horn only when it names a different anchor.
		if (bean.type == 1) {// 喇叭
			STRU_CL_CQS_NEW_BUGLE_ID_MOBILE obj = bean.bugle;
			if (obj.m_i64GuaguaID != mRoomParams.anchorId) {
				if (mRoomParams.anchorId != LiveSDKManager.getInstance().getUid()) {
					otherAnchor = new RoomUser();
					otherAnchor.uid = obj.m_i64GuaguaID;
					otherAnchor.name = obj.m_szGuaguaName;
					otherAnchor.m_szFaceUrl = obj.m_szImgUrl;
					liveDatas = new LiveData();
					liveDatas.micIndex = "" + obj.m_stMicIndex;
					liveDatas.micType = "2";

					// Numbers are stored as strings because LiveData holds the textual form that
					// sendCMS parses back with Integer.parseInt and Long.parseLong.
					liveDatas.cmsPort = "" + obj.m_stCmsPort;
					liveDatas.cmsAddr = obj.m_lCmsIP;
					liveDatas.audioChannelID = "" + obj.m_lAudioChannelID;
					liveDatas.videoChannelID = "" + obj.m_lVideoChannelID;

					// This roomId field is separate from roomid, which keeps the current room.
					roomId = obj.m_lRoomID;
				}
			}
		} else {// 超级礼物
			STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS obj = bean.superGift;
			if (mRoomParams.anchorId != LiveSDKManager.getInstance().getUid()) {
				otherAnchor = new RoomUser();
				otherAnchor.uid = obj.m_i64UserID;
				otherAnchor.name = obj.m_szNickName;
				otherAnchor.m_szFaceUrl = "";
				liveDatas = new LiveData();
				liveDatas.micIndex = "" + obj.m_byMicIndex;
				liveDatas.micType = "2";
				liveDatas.cmsPort = "" + obj.m_wCmdPort;
				liveDatas.cmsAddr = obj.m_szCmdAddr;
				liveDatas.audioChannelID = "" + obj.m_lAudioChannelID;
				liveDatas.videoChannelID = "" + obj.m_lVideoChannelID;
				roomId = obj.m_lRoomID;

			
			}
		}

	}
	
	/**
	 * Infers the soft keyboard from root-layout height changes. Heights that grow mean the
	 * keyboard closed, and heights that shrink mean it opened.
	 */
	private class LayoutResizeListener implements ResizeLayout.OnResizeListener {
		private boolean softInputVisible;

		@Override
		public void onResize(int w, int h, int oldw, int oldh) {
			LogUtils.d(TAG, "RoomActivity LayoutResizeListener");
			// Changes under 150 px are ignored as ordinary layout jitter. For example, 1800 to
			// 1200 differs by 600 and counts as the keyboard opening, while 1800 to 1750 is
			// ignored.
			if (h <= 0 || (Math.abs(h - oldh) < 150)) {
				return;
			}
			if (oldh < h) {
				LogUtils.d(TAG, "RoomActivity LayoutResizeListener softInputVisible = false");
				softInputVisible = false;
				mMessagePanel.setInputDisplay(false);
				// The bottom bar returns only when neither the gift dialog nor a message dialog is
				// open. The user strip and gift container always return.
				if (!mGiftDialog.isShowing() && !isMsgDialogShow) {
					mRoomBottomBar.setVisibility(View.VISIBLE);
				}
				if (mUsersView != null) {
					mUsersView.refreshUsers();
				}
				mUsersView.setVisibility(View.VISIBLE);
				setGiftBottom(false);
				// Other subscribers learn the keyboard state through RoomEvent.SoftInput.
				EventBusManager.getInstance().post(new RoomEvent.SoftInput(false));
			} else {
				LogUtils.d(TAG, "RoomActivity LayoutResizeListener softInputVisible = true");
				softInputVisible = true;
				EventBusManager.getInstance().post(new RoomEvent.SoftInput(true));
			}
		}
	}

	/**
	 * 网络状态变化的Receiver
	 */
	private class NetChangeReceiver extends BroadcastReceiver {
		/**
		 * isFirstReceive drops the sticky broadcast delivered on registration. lastNetType keeps
		 * the last active network type, or -1 with no network.
		 */
		private boolean isFirstReceive = true;
		private int lastNetType = -1;

		/**
		 * Only CONNECTIVITY_ACTION intents after the first are handled. An empty action returns
		 * early.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// 监听网络变化
				if (isFirstReceive) {// 过滤掉注册后收到的第一个广播
					isFirstReceive = false;
				} else {
					String action = intent.getAction();
					if (TextUtils.isEmpty(action)) {
						return;
					}
					LogUtils.d(TAG, "NetChangeReceiver: is Connected "
							+ Utils.isNetworkConnected(getApplicationContext())
							+ " isNetworkAvailable: "
							+ Utils.isNetworkConnected(getApplicationContext()));
					if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
						ConnectivityManager m = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
						NetworkInfo networkInfo = m.getActiveNetworkInfo();
						// A null active network means no connection: the player is told the
						// network is gone, the video is marked not ready, and an error toast
						// appears. Any active network tells the player it is back.
						if (networkInfo != null) {
							// 有网络
							int netType = networkInfo.getType();
							lastNetType = netType;
							if (mVideoView.playerManager != null) {
								mVideoView.playerManager.onNetWorkChanged(true);
							}
						} else {
							// 没网络
							lastNetType = -1;
							if (mVideoView.playerManager != null) {
								mVideoView.playerManager.onNetWorkChanged(false);
							}
							mIsVideoReady = false;
							ToastUtils.showToast(getApplicationContext(), R.string.live_net_error);
						}
					}
				}
			}
		}
	}
}
