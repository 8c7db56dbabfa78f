/*
 * Runs one live room screen. onCreate reads the RoomDetailInfo extra, builds the video area, the
 * three-page content pager, the tab bar and the gift widgets, then passes those views to the
 * RoomLoader singleton and calls its enterRoom. Mic and player state is shared through the
 * LiveRoomManager and PlayerManager singletons. The video mode methods move the same VideoView
 * objects between the pager pages, the three fixed containers videoBig, videoBottomLeft and
 * videoBottomRight, and videoViewGroup itself, and keep mVideoMode in step. dispatchTouchEvent
 * measures the overlay views on every touch so it can close the keyboard, the face panel or the
 * title bar first; finish tears down the session, players and receivers and then posts closeRoom.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.SpeechRecognizer;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.statistics.UmengAgent;
import com.eldanex.commerce.lib.utils.FastClickChecker;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.ui.LoopViewPager;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.RoomParams;
import com.eldanex.commerce.sdk.adapter.HorizontalListViewAdapter;
import com.eldanex.commerce.sdk.adapter.LiveXiaoWoListViewAdapter;
import com.eldanex.commerce.sdk.bean.CancelFollowRoom;
import com.eldanex.commerce.sdk.bean.FollowRoom;
import com.eldanex.commerce.sdk.bean.Gift;
import com.eldanex.commerce.sdk.bean.ISFollowRoom;
import com.eldanex.commerce.sdk.bean.RoomDetailInfo;
import com.eldanex.commerce.sdk.bean.UserListFace;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.pack.RunWayRS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MIC_STATE_ID_V2;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MOBILE_MIC_STATE_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_MIC_STATE_INFO;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.logic.GiftManager;
import com.eldanex.commerce.sdk.ui.sgift.GiftAnim;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.sdk.utils.RoomUtils;
import com.eldanex.commerce.sdk.webcmd.DefaultWebCmdHandler;
import com.eldanex.commerce.sdk.webcmd.WebCmdParser;
import com.eldanex.player.PlayerManager;
import com.eldanex.player.RoomRtpVideoSurfaceView;
import com.eldanex.player.RtpMobilePlayer;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click listener for buttons, masks and video items, and also receives mic
 * counts from RoomLoader and marquee taps. That is why onClick switches on view ids and why many
 * views are wired with setOnClickListener(this).
 */
@SuppressWarnings("deprecation")
public class RoomActivity extends BaseRoomActivity implements View.OnClickListener,
		RoomLoader.OnReceiveMicCountListener,
		MarqueeSurfaceText.MarqueeTvOnClickListener {

	public static final String TAG = "RoomActivity";
	private static final boolean SHOW_SPEED = false;
	/**
	 * Set at the start of onCreate and read in onResume to log how long the screen took to reach
	 * resume. Because the field is static, a second instance overwrites the value.
	 */
	public static long creStart;
	public static boolean isQuickGift = false;
	private boolean softInputVisible = false;
	/**
	 * Handler created at construction on the thread that builds the activity. playGiftToast uses
	 * it to remove each toast after 2000 ms, and finish uses it to post closeRoom.
	 */
	private Handler handler = new Handler();
	public boolean request_song_hasShown = false;// 已经弹出一首歌的点歌面板了 只弹一次
	/**
	 * Read by the recharge reminder: while it is false, any banner whose actionType contains
	 * "21:4" is dropped before one is picked.
	 */
	public boolean isRequestSongRoom = false;// 是否为点歌房
	/**
	 * Starts true and only ever turns false, in onReceiveMicCount when the count is 3. It is
	 * exposed through isSingleMic().
	 */
	private boolean isSingleMic = true;
	/**
	 * Holds the pager's mic index between onPause, which saves it, and onResume, which restores
	 * it, so the same mic is selected after returning to the screen.
	 */
	private int micIndex = 0;
	public LinearLayout ll_private_mic_list;
	public LiveXiaoWoListViewAdapter xiaoWoListViewAdapter;
	public boolean isUnlogin_private_chat_shown = false;// 未开模式 私信引导弹框只显示一次
	public ListView hlv_private_mic_listview;
	public int micType;
	/**
	 * NORMAL means one big video and two small ones; THREE_VIDEO is set both by the side-by-side
	 * layout and by the private mic view. In THREE_VIDEO, tapping a video only toggles the title
	 * bar and does not swap videos.
	 */
	public VideoMode mVideoMode = VideoMode.NORMAL;
	public final static int MYMONEY_REQUESTCODE = 123;
	/**
	 * Registered in initReceiver for the "videoIndex" action. It stays null when onCreate returns
	 * early.
	 */
	VideoReciver myReciver;
	/**
	 * Registered for the "closePrivateMic" action; it is null under the same early-return cases as
	 * myReciver.
	 */
	VideoPrivateReciver privateMicReciver;
	public SpeechRecognizer recognizer;
	private String XUNFEI_APPID = "appid=XUNFEI_APPID_PLACEHOLDER";
	public static boolean isClick;
	/**
	 * Holds the normal-mode sizes, worked out once in onCreate from the screen width; every layout
	 * helper below reads it.
	 */
	VerticalInt verticalInt;
	/**
	 * uid of the private mic shown most recently. It is passed to callPrivateMicCMS when leaving
	 * that mic, so it must be read before being overwritten with the next uid.
	 */
	public long lastPrivateMicUID = 0;
	/**
	 * Counts how many recharge reminders have been scheduled; the fourth and later calls do
	 * nothing. startRechargeRemind below holds only the time of the last schedule, for logging.
	 */
	private int rechargeRemindNun = 0;
	private long startRechargeRemind;
	private LayoutInflater inflater;
	private Button btn_follow;
	private Button follow_Cancel;
	private RoomUser user;
	private ImageView iv_xiaowo_header;
	private RelativeLayout rl_zhiboxiaowo;
	private ListView lv_xiaowoList;
	/**
	 * Filled by OnEventGetFace; the header click copies face URLs from it onto mic users with a
	 * matching id.
	 */
	private ArrayList<UserListFace.UserFace> userFace;
	private RoomRequest mRoomRequest;
	public HorizontalListViewAdapter horizontalListViewAdapter;
	private Date date;
	/**
	 * Created in onCreate with only R.id.videoViewItem registered; onClick asks it before swapping
	 * a small video into the big slot.
	 */
	FastClickChecker fastClickChecker;
	private FrameLayout flSingleGift;
	ImageView ivView;
	private SpeedDialog speedDialog;
	boolean isFirstEnter = true;
	public TextView txtTitle;
	public ResizeLayout resizeLayout;
	public ChatPanelView private_panel_view;
	public ChatPanelView public_panel_view;
	public FrameLayout public_panel_view_wrapper;
	public View publicfragment_view1;
	public View publicfragment_view2;
	public RoomDetailInfo roomDetail;
	View videoArea;
	LinearLayout videoBig;
	LinearLayout videoBottomLeft;
	LinearLayout videoBottomRight;
	private ViewGroup faceViewLayout;
	private FrameLayout fl_driv_anim;
	private FrameLayout giftspace;
	private QuickGiftFragment fragQuickGift;
	/**
	 * Play index of the video currently in videoBig in normal mode. onClick compares a tapped
	 * video against it to tell a swap from a tap on the big view.
	 */
	int currentBigVideoIndex = 0;
	/**
	 * Time of the last accepted click on the live mic list and on the private mic list, used for
	 * the 3000 ms throttles in initPrivateMicList. finish resets both to 0.
	 */
	long frontClickTime = 0;
	long frontPrivateMicTime = 0;
	/**
	 * -1 means no private mic. requestPrivateMicPlay sets it from the mic state, and both routes
	 * back to public video reset it to -1.
	 */
	public int privateMicIndex = -1;
	/**
	 * Set by startPlayPrivateMic and cleared by closeRoom.
	 */
	public boolean isRequestPrivateMic = false;
	/**
	 * Backing list of horizontalListViewAdapter. It is a copy of LiveRoomManager's privateMiclist
	 * and is cleared and refilled in place, never reassigned, so the adapter keeps seeing the same
	 * list object.
	 */
	private ArrayList<RoomUser> mPrivateMicList = new ArrayList<RoomUser>();

	/**
	 * 页签切换
	 */
	protected RoomTabBar.OnRoomTabBarListener onRoomTabBarListener = new RoomTabBar.OnRoomTabBarListener() {
		// Positions follow the tabViewsList order built in InitViewPager: 0 is the public chat, 1
		// the user list, 2 the private mic list.
		@Override
		public void onChangedTab(int position) {
			switch (position) {
			case 0:
				setMessageViewVisible(View.VISIBLE);
				ll_private_mic_list.setVisibility(View.GONE);
				messageView.getlayout_send_msg().setVisibility(View.GONE);
				messageView.getRl_select_private().setVisibility(View.GONE);
				messageView.getViewGroup().setVisibility(View.VISIBLE);
				showQuickGift();
				break;

			case 1:
				// Room details are requested again only when none were passed in; the user list is
				// refreshed on every visit either way.
				if (roomDetail == null) {
					user_list_view.sendRoomDetail();
				}
				user_list_view.setUserListData();
				user_list_view.userImageLoader.onResume();
				setMessageViewVisible(View.GONE);
				ll_private_mic_list.setVisibility(View.GONE);
				hideQuickGift();
				break;

			case 2:
				ll_private_mic_list.setVisibility(View.VISIBLE);
				// The adapter is built on the first visit to the tab unless initPrivateMicList
				// already created one. The item click indexes LiveRoomManager's list directly,
				// which lines up with the adapter's copy as long as both hold the same elements.
				if (horizontalListViewAdapter == null) {
					horizontalListViewAdapter = new HorizontalListViewAdapter(
							RoomActivity.this, mPrivateMicList);
					hlv_private_mic_listview
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int position, long arg3) {
									RoomUser privateMic = LiveRoomManager
											.getInstance().privateMiclist
											.get(position);
									startPlayPrivateMic(privateMic.uid);
								}
							});
					// setAdapter is reached only when the shared list is non-null.
					// notifyDataSetChanged below still runs either way.
					if (LiveRoomManager.getInstance().privateMiclist != null) {
						mPrivateMicList.clear();
						mPrivateMicList
								.addAll(LiveRoomManager.getInstance().privateMiclist);
						hlv_private_mic_listview
								.setAdapter(horizontalListViewAdapter);
					}
					horizontalListViewAdapter.notifyDataSetChanged();

				} else {
					if (LiveRoomManager.getInstance().privateMiclist != null) {
						mPrivateMicList.clear();
						mPrivateMicList
								.addAll(LiveRoomManager.getInstance().privateMiclist);
						horizontalListViewAdapter.notifyDataSetChanged();
					}
				}

				setMessageViewVisible(View.GONE);
				hideQuickGift();
				break;

			default:
				break;
			}
			// isFromSlide comes from the tab bar. When it is set, the pager is not moved here,
			// because a swipe on the pager is what selected the tab in the first place through
			// onPageSelected.
			if (!roomTabBar.isFromSlide) {
				contentViewPager.setCurrentItem(position, false);
			}
			// touchHandle and the gift button read currentTab: on the user list tab (1) they also
			// hide messageView after dismissing the keyboard.
			currentTab = position;
		}
	};
	int currentTab = 0;

	void initRequestSongPanel(boolean isSong) {
	}

	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The event bus registration comes first so the follow and face events sent during room
		// entry reach the subscribers below.
		super.onCreate(savedInstanceState);
		EventBusManager.getInstance().register(this);
		mRoomRequest = new RoomRequest();
		creStart = System.currentTimeMillis();
		long setContentViewStartTime = System.currentTimeMillis();
		// Each setup stage is timed with currentTimeMillis and logged; the timings have no effect
		// on behaviour.
		setContentView(R.layout.activity_room);
		long setContentViewUseTime = System.currentTimeMillis()
				- setContentViewStartTime;
		fl_driv_anim = (FrameLayout) findViewById(R.id.fl_driv_anim);
		LogUtils.i(TAG, "start roomActivity setContentView use time:"
				+ setContentViewUseTime);

		long RoomActivityUseTime = System.currentTimeMillis()
				- RoomLoader.getInstance().startRoomActivityTime;
		verticalInt = new VerticalInt(this);
		LogUtils.i(TAG, "start roomActivity all use time:"
				+ RoomActivityUseTime);

		videoViewGroup = (VideoViewGroup) findViewById(R.id.videoViewGroup);
		videoBig = (LinearLayout) findViewById(R.id.ll_videoview_big);
		videoBottomLeft = (LinearLayout) findViewById(R.id.ll_videoview_bottom_left);
		videoBottomRight = (LinearLayout) findViewById(R.id.ll_videoview_bottom_right);
		// Runs in NORMAL mode, which only asks RoomUtils for the height, so videoViewGroup need
		// not be laid out yet.
		resizeViewAreaSize(VideoMode.NORMAL);
		titleView = findViewById(R.id.titleView);
		subscripts_layout = (LinearLayout) findViewById(R.id.subscripts_layout);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		messageView = (MessageView) findViewById(R.id.messageView);
		messageView.setActivity(this);
		faceViewLayout = (ViewGroup) findViewById(R.id.faceViewLayout);
		anchorView = (AnchorView) findViewById(R.id.anchorView);
		resizeLayout = (ResizeLayout) findViewById(R.id.room_root_layout); // 监听出现的软键盘
		// The resize listener is what keeps softInputVisible up to date; touchHandle and the gift
		// button rely on that flag.
		resizeLayout.setOnResizeListener(new MyOnResizeListener());
		runWayLayout = (FrameLayout) findViewById(R.id.runWayLayout);
		videoViewGroup.setOnClickListener(this);

		videoViewGroup.setOnPageChangeListener(onPageChangeListener);
		roomTabBar = (RoomTabBar) findViewById(R.id.roomTabBar);
		roomTabBar.setOnRoomTabBarListener(onRoomTabBarListener);
		// 初始化两个小视频选择按钮
		btnLeftVideo = (ImageView) findViewById(R.id.btnLeftVideo);
		btnRightVideo = (ImageView) findViewById(R.id.btnRightVideo);
		txtFlowerCount = (TextView) findViewById(R.id.txtFlowerCount);
		btn_follow = (Button) findViewById(R.id.btn_follow);
		follow_Cancel = (Button) findViewById(R.id.follow_Cancel);
		rl_zhiboxiaowo = (RelativeLayout) findViewById(R.id.rl_zhiboxiaowo);
		iv_xiaowo_header = (ImageView) findViewById(R.id.iv_xiaowo_header);
		lv_xiaowoList = (ListView) findViewById(R.id.lv_xiaowoList);
		btn_follow.setOnClickListener(this);
		follow_Cancel.setOnClickListener(this);
		iv_xiaowo_header.setOnClickListener(this);
		btnLeftVideo.setOnClickListener(this);
		btnRightVideo.setOnClickListener(this);

		long dialogStartTime = System.currentTimeMillis();
		// The gift dialog is built before the roomDetail check, so it exists even on the paths
		// that finish early.
		giftDialog = new GiftDialog(this);
		long dialogUseTime = System.currentTimeMillis() - dialogStartTime;
		LogUtils.d("useTime", "初始化dialog  " + dialogUseTime);
		flowerAnimate = new FlowerAnimate();
		// A missing extra sends control to the else branch, which finishes the activity without
		// entering a room.
		roomDetail = (RoomDetailInfo) getIntent().getSerializableExtra(
				"roomDetail");
		if (roomDetail != null) {
			roomId = roomDetail.room_id;
			txtTitle.setText(roomDetail.room_name);
			// The anchor id arrives as a string extra and is parsed with Utils.parseStr2Int.
			anchorId = Utils.parseStr2Int(getIntent().getStringExtra(
					"AnchorId"));// 主播id
			String refferKey = getIntent().getStringExtra("referKey");

			if (!TextUtils.isEmpty(refferKey)) {
				LogUtils.i(refferKey, "MobclickAgent statistics refferkey:"
						+ refferKey);
				UmengAgent.onEvent(this, "enterRoom", refferKey); // 运营统计
			}
			// 无网络提示
			if (!Utils.isNetworkAvailable(this)) {
				// The overridden finish runs here before most views exist. Its teardown sits in a
				// try block that swallows exceptions, so super.finish is still reached.
				ToastUtils.showToast(this, R.string.network_unreachable);
				finish();
				return;
			}
			// Both views must be found before InitViewPager, which adds ll_private_mic_list as the
			// third pager page.
			ll_private_mic_list = (LinearLayout) findViewById(R.id.ll_private_mic_list);
			hlv_private_mic_listview = (ListView) findViewById(R.id.hlv_private_mic_listview);
			long initVpStartTime = System.currentTimeMillis();
			InitViewPager(roomDetail);
			long initVpUseTime = System.currentTimeMillis() - initVpStartTime;
			LogUtils.d("useTime", "initVp " + initVpUseTime);
			giftspace = (FrameLayout) findViewById(R.id.giftspace);

			imgQuickGift = findViewById(R.id.rlQuickGift);

			// The fragment is placed in rlQuickGift, but the container stays INVISIBLE until
			// showQuickGift or the keyboard resize handler reveals it.
			fragQuickGift = new QuickGiftFragment();
			fragQuickGift.setOnClickListener(quickGiftOnClickListener);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.rlQuickGift, fragQuickGift).commit();

			imgQuickGift.setVisibility(View.INVISIBLE);

			flRepeatGift = (FrameLayout) this
					.findViewById(R.id.flRepeatGift);

			// RoomLoader gets the views before enterRoom so it can update them while entering. The
			// cycle views come from InitViewPager, which is why that call comes earlier.
			RoomLoader.getInstance().setRoomView(anchorView, messageView,
					giftDialog, runWayLayout, videoViewGroup, roomTabBar);
			RoomLoader.getInstance().setRoomCycleView(public_panel_view,
					private_panel_view, user_list_view);
			RoomLoader.getInstance().enterRoom(this, roomDetail, anchorId);
			RoomLoader.getInstance().setOnReceiveMicCountListener(this);
			initDebug();

			if (refferKey != null && refferKey.contains("Recharge_Fail")) { // 充值失败后回来进入
				// Set when the referKey contains "Recharge_Fail"; messageView reads the flag.
				messageView.FROM_NONE_NO_SEND = 2;
			}

			// Only the video item id is registered, so isFastClick is asked only for video swaps.
			fastClickChecker = new FastClickChecker();
			fastClickChecker.setView(new int[] { R.id.videoViewItem });

			// Both receivers are registered only on this successful path; finish guards each
			// unregister against null for that reason.
			initReceiver();
			initReceiverPrivateMicClose();
		} else {
			LogUtils.i(TAG, "enter room detail is null,force finish");
			finish();
		}
	}

	private TranslateAnimation enter_transanim;
	private AlphaAnimation out_anim;
	private View imgQuickGift;
	private FrameLayout flRepeatGift;

	public void initPackageGiftTip(ArrayList<Gift> videoAreaPackageGift,
			int videoAreaGiftNum, int messageViewTipGiftNum) {
		// Only the third argument is used: a positive count is shown as text on the message bar
		// badge, and zero or less hides the badge.
		if (messageViewTipGiftNum > 0) {
			messageView.packageGiftNotice.setVisibility(View.VISIBLE);
			messageView.packageGiftNotice.setText(String
					.valueOf(messageViewTipGiftNum));
		} else {
			messageView.packageGiftNotice.setVisibility(View.GONE);
		}
	}

	/** 开启推送充值提醒轮询 */
	public void startRechargeRemind() {
		// Reminders are offered only when the shared banner list is non-empty and its first banner
		// is qualified. Each call schedules one dialog: the first after 60000 ms, the second and
		// third after 120000 ms each. Both dialog buttons call this method again, so each answer
		// schedules the next reminder, and the fourth call returns with nothing scheduled.
		if (RoomLoader.getInstance().roomAlertBannerList == null
				|| RoomLoader.getInstance().roomAlertBannerList.size() == 0
				|| !RoomLoader.getInstance().roomAlertBannerList.get(0).isqualif) {
			// 数据不合格的时候就不弹
			return;
		}
		rechargeRemindNun++;
		if (rechargeRemindNun > 3) {
			return;
		}
		startRechargeRemind = System.currentTimeMillis();
		// Worked example: the first call gives 60000; the second and third give 120000. The
		// trailing 0 is never reached, because counts above 3 returned earlier.
		final int pending_time = rechargeRemindNun == 1 ? 60000
				: (rechargeRemindNun == 2 ? 120000
						: rechargeRemindNun == 3 ? 120000 : 0);

		// The timer is posted on messageView, so it runs on the UI thread after the delay,
		// provided the view is still attached.
		messageView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The list is checked again when the timer fires, since it may have been emptied
				// during the delay.
				if (RoomLoader.getInstance().roomAlertBannerList == null
						|| RoomLoader.getInstance().roomAlertBannerList.size() == 0) {
					return;
				}
				LogUtils.i(TAG, "alert Recharge Remind:"
						+ (System.currentTimeMillis() - startRechargeRemind));
				int random = 0;
				// The banners are copied so that filtering removes entries from the local list
				// only, never from RoomLoader's shared list.
				ArrayList<BannerModel> al = new ArrayList<BannerModel>();
				for (int i = 0; i < RoomLoader.getInstance().roomAlertBannerList
						.size(); i++) {
					al.add(RoomLoader.getInstance().roomAlertBannerList.get(i));
				}
				if (!isRequestSongRoom) { // 如果是非点歌房把点歌类banner删了
					for (int i = 0; i < RoomLoader.getInstance().roomAlertBannerList
							.size(); i++) {
						BannerModel bannerModel = RoomLoader.getInstance().roomAlertBannerList
								.get(i);
						if (bannerModel.actionType.contains("21:4")) {
							al.remove(bannerModel);
						}
					}
				}
				if (al.size() == 0) {
					return;
				}

				// A uniform pick: with 3 banners, Math.random() of 0.7 gives index 2.
				random = (int) (Math.random() * al.size());
				final BannerModel bannerModel = al.get(random);
				// okBtnId stays 0 when the actionType contains neither "21:4" nor "21:6"; the
				// close label is always used for the other button.
				int okBtnId = 0;
				int stopBtnId = R.string.close;

				LogUtils.i(TAG, bannerModel.actionType);
				if (bannerModel.actionType.contains("21:4")) {
					okBtnId = R.string.request_song;
				} else if (bannerModel.actionType.contains("21:6")) {
					okBtnId = R.string.support_anchor;
				}

				// RoomLoader holds one shared dialog slot. A dialog still showing is dismissed before
				// the slot is overwritten.
				if (RoomLoader.getInstance().dialog != null
						&& RoomLoader.getInstance().dialog.isShowing()) { // 如果之前Dialog尚未消失 那就隐藏
					RoomLoader.getInstance().dialog.dismiss();
				}
				RoomLoader.getInstance().dialog = RoomUtils.showDialog(
						RoomActivity.this, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The close button only reschedules. The positive button first
								// hands the banner's actionType to WebCmdParser and then
								// reschedules.
								switch (which) {
								case DialogInterface.BUTTON_NEGATIVE:
									startRechargeRemind();
									break;
								case DialogInterface.BUTTON_POSITIVE:
									// The parser calls back into the handler: the two overrides
									// open the request-song panel or the gift dialog, each with
									// its own analytics label.
									WebCmdParser wp = new WebCmdParser();
									wp.setWebCmdHandler(new DefaultWebCmdHandler(
											RoomActivity.this) {

										@Override
										public void showRequestSongDialog() {
											UmengAgent
													.onEvent(
															RoomActivity.this,
															"openRequestSongView",
															"从引导用户充值弹框调出点歌面板");
											RoomUtils
													.popRequestSongDialog(RoomActivity.this);
										}

										@Override
										public void popGiftDialog() {
											giftDialog.show();
											UmengAgent
													.onEvent(
															RoomActivity.this,
															"sendGift",
															"未充值用户间隔提醒_送礼物");
										}
									});
									wp.handle(bannerModel.actionType);
									startRechargeRemind();
									break;
								}
							}
						}, bannerModel.desc, okBtnId, stopBtnId);
			}
		}, pending_time);
	}

	/**
	 * Sets the video area height and returns it. In THREE_VIDEO mode the big video takes two
	 * thirds of the screen width, and the height keeps the current stream's aspect ratio.
	 * changeThreeVideosMode uses the returned height to size the right-hand column.
	 */
	private int resizeViewAreaSize(VideoMode mode) {
		videoArea = findViewById(R.id.video_area);
		ViewGroup.LayoutParams p = videoArea.getLayoutParams();
		if (mode == VideoMode.NORMAL) {
			p.height = RoomUtils.getVideoAreaHeight(this);
		} else if (mode == VideoMode.THREE_VIDEO) {
			// 左侧大视频占屏宽的2/3，按当前视频宽高比计算区域高度
			int curr = videoViewGroup.getCurrentItem();
			int currVedioW = PlayerManager.getInstance().getVideoWidth(curr);
			int currVedioH = PlayerManager.getInstance().getVideoHeight(curr);
			int screenW = RoomUtils.getScreenWidth(this);
			int nw = screenW * 2 / 3;
			// Worked example: a 1080 px screen gives nw 720; a 640x480 stream then gives 480 * 720
			// / 640 = 540. The multiplication comes before the integer division, so nothing is
			// lost to early rounding.
			p.height = currVedioH * nw / currVedioW;
		}
		videoArea.setLayoutParams(p);
		return p.height;
	}

	public void initVoiceInput() {
	}

	/**
	 * Builds the three content pages in a fixed order that the tab listener's positions depend on.
	 * The pages are the views themselves, which is why isViewFromObject compares by identity.
	 */
	private void InitViewPager(RoomDetailInfo room) {
		contentViewPager = (ViewPager) findViewById(R.id.contentViewPager);
		tabViewsList = new ArrayList<View>();
		public_panel_view_wrapper = new FrameLayout(this);
		public_panel_view = new ChatPanelView(this, 0);
		public_panel_view_wrapper.addView(public_panel_view);
		user_list_view = new UserListView(this);
		tabViewsList.add(public_panel_view_wrapper);
		tabViewsList.add(user_list_view);
		tabViewsList.add(ll_private_mic_list);
		contentViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return tabViewsList.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// addView fails if the page still has a parent. The exception is logged and the
				// same view is returned, so the pager keeps a valid page object.
				try {
					ViewPager pager = (ViewPager) container;
					pager.addView(tabViewsList.get(position));
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}
				return tabViewsList.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}
		});
		// A swipe on the pager selects the matching tab-bar view, which in turn reaches
		// onChangedTab.
		contentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				roomTabBar.slideToClick(roomTabBar.views[arg0], true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		contentViewPager.setCurrentItem(0);
	}

	private void initRoomHeader() {
		// Joins the live mic uids with commas, skipping the separator after the last one: uids
		// 101, 202 and 303 give "101,202,303".
		StringBuffer buffer = new StringBuffer();
		int len = LiveRoomManager.getInstance().liveMicList.size();
		for (int i = 0; i < len; i++) {
			String guagua_id = String.valueOf(LiveRoomManager.getInstance().liveMicList
					.get(i).uid);
			buffer.append(guagua_id);
			if (i != len - 1) {
				buffer.append(",");
			}
		}
		buffer.toString();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnEventGetFace(UserListFace userListFace) {
		// Delivered on the main thread. userFace becomes an empty list first and is replaced by
		// the response list only on success, so a failed response clears the old faces.
		userFace = new ArrayList<UserListFace.UserFace>();
		if (userListFace.isSuccess()) {
			userFace = userListFace.list;
		}
	}

	public void initPrivateMicList() {
		// Rebuilds LiveRoomManager's private and live mic lists from the latest mic state. Mic
		// entries are read only when the mic type is 2. It then recreates both list adapters and
		// their click handlers.
		STRU_CL_CAS_MIC_STATE_ID_V2 roomPrivateMicState = LiveRoomManager
				.getInstance().roomPrivateMicState;
		STRU_CL_CAS_MOBILE_MIC_STATE_ID liveMicState = LiveRoomManager
				.getInstance().liveMicState;
		LiveRoomManager.getInstance().privateMiclist.clear();
		LiveRoomManager.getInstance().liveMicList.clear();
		// Speaker ids of zero or less are skipped, and a user already in the list is not added
		// twice. Users that getRoomUser cannot find are dropped.
		if (roomPrivateMicState != null && roomPrivateMicState.m_byMicType == 2) {
			for (int i = 0; i < roomPrivateMicState.m_sMicCount; i++) {
				if (roomPrivateMicState.mic.get(i).m_i64SpeakUserID > 0) {
					RoomUser user = LiveRoomManager.getInstance().getRoomUser(
							roomPrivateMicState.mic.get(i).m_i64SpeakUserID);
					if (user != null
							&& !LiveRoomManager.getInstance().privateMiclist
									.contains(user)) {
						user.micIndex = roomPrivateMicState.mic.get(i).m_sMicIndex;
						LiveRoomManager.getInstance().privateMiclist.add(user);
					}
				}
			}
		}
		LogUtils.i("bbb", "liveMicState.m_sMicCount:");
		if (liveMicState != null && liveMicState.m_byMicType == 2) {
			for (int i = 0; i < liveMicState.m_sMicCount; i++) {
				long uid = liveMicState.mic.get(i).m_i64SpeakUserID;
				// The local user's own uid is left out of the live mic list.
				if (uid > 0 && uid != LiveSDKManager.getInstance().getUid()) {
					RoomUser user = LiveRoomManager.getInstance().getUser(
							liveMicState.mic.get(i).m_i64SpeakUserID);
					if (user != null
							&& !LiveRoomManager.getInstance().liveMicList
									.contains(user)) {
						user.micIndex = liveMicState.mic.get(i).m_sMicIndex;
						LiveRoomManager.getInstance().liveMicList.add(user);
						// The continue skips the fallback below, so a user is built from the mic
						// entry only when getUser finds nothing or returns someone already listed.
						continue;
					}
					// 房间用户列表中找不到时按麦位信息构造
					RoomUser user1 = new RoomUser();
					user1.uid = liveMicState.mic.get(i).m_i64SpeakUserID;
					user1.name = liveMicState.mic.get(i).m_szNickName;
					if (!LiveRoomManager.getInstance().liveMicList
							.contains(user1)) {
						LiveRoomManager.getInstance().liveMicList.add(user1);
					}
				}
			}
			initRoomHeader();
		}
		// The adapter is created here each time, which leaves the lazy branch in the tab listener
		// with an adapter that already exists.
		horizontalListViewAdapter = new HorizontalListViewAdapter(this,
				mPrivateMicList);
		hlv_private_mic_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						long cuenTime = System.currentTimeMillis();
						// 3000 ms throttle: a tap at 10000 ms is accepted, one at 12000 ms is
						// ignored because the gap is 2000, and one at 13500 ms is accepted.
						if (cuenTime - frontPrivateMicTime > 3000) {
							frontPrivateMicTime = cuenTime;
							RoomUser user = LiveRoomManager.getInstance().privateMiclist
									.get(position);
							startPlayPrivateMic(user.uid);
						}
					}
				});
		if (LiveRoomManager.getInstance().privateMiclist != null) {
			mPrivateMicList.clear();
			mPrivateMicList.addAll(LiveRoomManager.getInstance().privateMiclist);
			hlv_private_mic_listview.setAdapter(horizontalListViewAdapter);
		}
		xiaoWoListViewAdapter = new LiveXiaoWoListViewAdapter(this,
				LiveRoomManager.getInstance().liveMicList, userFace);
		lv_xiaowoList.setAdapter(xiaoWoListViewAdapter);
		// A tap opens the tapped mic user's own room through LiveSDKManager.enterRoom with the
		// same 3000 ms throttle, then finishes this activity, which tears down the current
		// session.
		lv_xiaowoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				long currenTime = System.currentTimeMillis();
				if (currenTime - frontClickTime > 3000) {
					frontClickTime = currenTime;
					RoomUser user = LiveRoomManager.getInstance().liveMicList
							.get(position);
					RoomParams params = new RoomParams();
					params.roomId = RoomLoader.getInstance().roomId;
					params.roomName = roomDetail.room_name;
					params.roomFace = roomDetail.room_face;
					params.roomAnthorId = anchorId;
					params.referKey = "";
					params.uid = LiveSDKManager.getInstance().getUid();
					params.meck = LiveSDKManager.getInstance().getMeck();
					params.anchorId = user.uid;
					params.anchorName = user.name;
					if (user.m_szFaceUrl == null || user.m_szFaceUrl.equals("")) {
						// 没有头像时使用默认头像资源
						String faceURL = "android.resource://"
								+ getResources().getResourcePackageName(
										R.drawable.li_default_head_small)
								+ "/"
								+ getResources().getResourceTypeName(
										R.drawable.li_default_head_small)
								+ "/"
								+ getResources().getResourceEntryName(
										R.drawable.li_default_head_small);
						// The android.resource URI, built from the package, type and entry name of
						// the default head drawable, is stored back on the user, so later taps
						// reuse it.
						user.m_szFaceUrl = faceURL;
					}
					params.anchorHead = user.m_szFaceUrl;
					params.isFollowed = false;
					LiveSDKManager.getInstance().enterRoom(RoomActivity.this,
							params);
					finish();
				}
			}
		});
	}

	public void updataliveMicList() {
		// The live mic adapter wraps LiveRoomManager's list directly, so a notify is enough here.
		// The private mic adapter below needs its copy refreshed first.
		if (xiaoWoListViewAdapter != null) {
			xiaoWoListViewAdapter.notifyDataSetChanged();
		}
	}

	public void updataPrivateMicList() {
		if (horizontalListViewAdapter != null) {
			// Nothing happens until an adapter exists; once it does, the copy is refreshed in
			// place, as the adapter requires.
			mPrivateMicList.clear();
			mPrivateMicList.addAll(LiveRoomManager.getInstance().privateMiclist);
			horizontalListViewAdapter.notifyDataSetChanged();
		}
	}

	public void startPlayPrivateMic(long uid) {
		isRequestPrivateMic = true;
		requestPrivateMicPlay(uid);
	}

	public void requestPrivateMicPlay(long uid) {
		// The last mic entry with a matching speaker wins. If none matches, privateMicIndex keeps
		// its previous value, possibly -1, and that value is what gets requested.
		for (int i = 0; i < LiveRoomManager.roomPrivateMicState.mic.size(); i++) {
			if (LiveRoomManager.roomPrivateMicState.mic.get(i).m_i64SpeakUserID == uid) {
				privateMicIndex = LiveRoomManager.roomPrivateMicState.mic.get(i).m_sMicIndex;
			}
		}
		LiveRoomManager.getInstance().getRoomCmdHandler()
				.reqRoomPrivateMicCMS(uid, privateMicIndex);
	}

	public void privateMicChangePublic() {
		privateChangePublicVideosMode();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventFollowRoom(FollowRoom roomInfo) {
		follow_Cancel.setVisibility(View.VISIBLE);
		btn_follow.setVisibility(View.GONE);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventIsFollowRoom(ISFollowRoom isFollowRoom) {
		// fwstate "1" shows the cancel button and "0" shows the follow button. Any other value, or
		// a failed response, leaves both buttons as they are.
		String isfollow = isFollowRoom.fwstate;
		LogUtils.i("TAGKKKK", isfollow);
		if (isFollowRoom.isSuccess()) {
			if (isFollowRoom.fwstate.equals("1")) {
				follow_Cancel.setVisibility(View.VISIBLE);
				btn_follow.setVisibility(View.GONE);
			} else if (isFollowRoom.fwstate.equals("0")) {
				btn_follow.setVisibility(View.VISIBLE);
				follow_Cancel.setVisibility(View.GONE);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventCancelFollowRoom(CancelFollowRoom cancelFollowRoom) {
		follow_Cancel.setVisibility(View.GONE);
		btn_follow.setVisibility(View.VISIBLE);
	}

	private void checkSendFlowerForRequestRecharge(
			final ArrayList<BannerModel> flowerClickBannerList) {
		// Counts flower sends per calendar day in the "flower_recharge_tip" preferences. last_time
		// is updated only when a new day starts.
		SharedPreferences sp = getSharedPreferences("flower_recharge_tip", 0);
		SharedPreferences.Editor e = sp.edit();
		long last_time = sp.getLong("last_time", 0);
		long current_time = System.currentTimeMillis();
		// The first send of a day stores the current time and a count of 1. Later sends on the
		// same day add one, and exactly the fifth shows the dialog: sends 1 to 4 don't, 5 does,
		// and 6 onward don't.
		if (!RoomUtils.isSameDay(last_time, current_time)) {
			e.putLong("last_time", current_time);
			e.putInt("send_amount", 1);
		} else {
			int send_amount = sp.getInt("send_amount", 0);
			send_amount++;
			if (send_amount == 5) {

				// The first banner of the passed list is used, so the list must be non-empty by
				// the time the fifth send arrives.
				final BannerModel bannerModel = flowerClickBannerList.get(0);
				if (RoomLoader.getInstance().dialog != null
						&& RoomLoader.getInstance().dialog.isShowing()) { // 如果之前Dialog尚未消失 那就隐藏
					RoomLoader.getInstance().dialog.dismiss();
				}

				RoomLoader.getInstance().dialog = RoomUtils.showDialog(
						RoomActivity.this, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_NEGATIVE:
									UmengAgent.onEvent(RoomActivity.this,
											"bannerClick", "送够5朵鲜花弹框-关闭");
									break;
								case DialogInterface.BUTTON_POSITIVE:
									WebCmdParser wp = new WebCmdParser();
									wp.setWebCmdHandler(new DefaultWebCmdHandler(
											RoomActivity.this) {
										@Override
										public void enterWeb(String url,
												String activityid) {
											RoomUtils
													.activityStatistics(
															RoomActivity.this,
															"bannerClick",
															"送够5朵鲜花弹框-去看看",
															activityid);// 活动统计
											Intent intent = new Intent(
													RoomActivity.this,
													WebViewActivity.class);
											intent.putExtra("url", url);
											startActivity(intent);
										}
									});
									wp.handle(bannerModel.actionType);
									break;
								}

							}
						}, bannerModel.desc, R.string.look_a_look,
						R.string.cancle);
			}
			e.putInt("send_amount", send_amount);
		}
		// commit writes the preferences synchronously, after both branches have staged their
		// values.
		e.commit();
	}

	public void changeNomalVideosMode(View mView) {
		// Returns from the side-by-side layout to one big video and two small ones. A loading mask
		// covers the area until the rebuild ends, and video stays disabled while the views move.
		mVideoMode = VideoMode.NORMAL;
		final View iv_background = LayoutInflater.from(this).inflate(
				R.layout.video_mask_state, null);
		ImageView iv = (ImageView) iv_background.findViewById(R.id.iv_state_img);
		iv.setImageResource(R.drawable.video_state_loading);
		iv_background.setOnClickListener(this);
		((FrameLayout) videoArea).addView(iv_background,
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));

		final PlayerManager manager = PlayerManager.getInstance();
		manager.enableVedio(false);

		// The last three children are taken to be the videos that changeThreeVideosMode added.
		// getChildAt returns null outside the range, so with two children all three lookups are
		// null and nothing is removed.
		int count = videoViewGroup.getChildCount();
		final View v0 = videoViewGroup.getChildAt(count - 1);
		final View v1 = videoViewGroup.getChildAt(count - 2);
		final View v2 = videoViewGroup.getChildAt(count - 3);
		if (v0 != null) {
			videoViewGroup.removeView(v0);
		}
		if (v1 != null) {
			videoViewGroup.removeView(v1);
		}
		if (v2 != null) {
			videoViewGroup.removeView(v2);
		}
		// The pager is put back only when there were at least three children, which is the case
		// after a three-video layout.
		if (count >= 3) {
			videoViewGroup.addView(videoViewGroup.videoViewPager);
		}

		// The tapped view's play index is kept for the anchor check that runs 1500 ms later. Any
		// other kind of view gives index 0.
		int videoIndex = 0;
		if (mView instanceof VideoView) {
			videoIndex = ((VideoView) mView).getPlayIndex();
		}
		final int mCurrentVideoIndex = videoIndex;
		// The rebuild goes through two posts, so it runs after the view changes above have gone
		// through the message queue, and getCurrentItem and pageViews then reflect the re-added
		// pager.
		videoArea.post(new Runnable() {

			@Override
			public void run() {
				videoViewGroup.post(new Runnable() {

					@Override
					public void run() {
						int currentItem = videoViewGroup.getCurrentItem();
						currentBigVideoIndex = currentItem;
						anchorView.setMicIndex((byte) 0, currentItem);
						messageView.setMicIndex((byte) 0, currentItem);
						anchorView.reSetView();
						giftDialog.setSelectUser((byte) 0, currentItem);
						VideoView vvBig = (VideoView) videoViewGroup.pageViews
								.get(currentItem);
						VideoView vvBottom_Left = null, vvBottom_Right = null;
						// The current page goes big, and the other two pages fill bottom-left and
						// bottom-right in ascending order: current 1 puts page 0 on the left and
						// page 2 on the right. pageViews must hold at least three views.
						if (currentItem == 0) {
							vvBottom_Left = (VideoView) videoViewGroup.pageViews.get(1);
							vvBottom_Right = (VideoView) videoViewGroup.pageViews.get(2);
						} else if (currentItem == 1) {
							vvBottom_Left = (VideoView) videoViewGroup.pageViews.get(0);
							vvBottom_Right = (VideoView) videoViewGroup.pageViews.get(2);
						} else {
							vvBottom_Left = (VideoView) videoViewGroup.pageViews.get(0);
							vvBottom_Right = (VideoView) videoViewGroup.pageViews.get(1);
						}

						vvBig.setVVLPNomal();
						vvBottom_Left.setVVLPSmall();
						vvBottom_Right.setVVLPSmall();

						// The big video uses maxW x maxH and the small ones minW x minH. With a
						// 1080 px screen and 10 dp equal to 30 px, that is 1080x810 and 240x180.
						initLinearLayoutP(vvBig, verticalInt.maxW,
								verticalInt.maxH);
						initLinearLayoutP(vvBottom_Left, verticalInt.minW,
								verticalInt.minH);
						initLinearLayoutP(vvBottom_Right, verticalInt.minW,
								verticalInt.minH);
						initFrameLayoutP(videoBig, verticalInt.maxW,
								verticalInt.maxH);
						// The bottom-left container's right margin is minW + 2*right, so it sits
						// one gap to the left of the bottom-right container. In the example that
						// is 300 against 30, which leaves a 30 px gap.
						initFrameLayoutP(videoBottomLeft, verticalInt.minW,
								verticalInt.minH, verticalInt.minW
										+ (verticalInt.right * 2));
						initFrameLayoutP(videoBottomRight, verticalInt.minW,
								verticalInt.minH, verticalInt.right);
						// The screen index records the slot each video now sits in: 0 big, 1 left,
						// 2 right.
						vvBig.setIsScreenIndex(0);
						vvBottom_Left.setIsScreenIndex(1);
						vvBottom_Right.setIsScreenIndex(2);

						// Each video is detached from its current parent before being added
						// elsewhere, because a view with a parent cannot be added to another one.
						removeViews(vvBig, vvBottom_Left, vvBottom_Right);

						if (videoBig != null) {
							videoBig.removeAllViews();
						}
						if (videoBottomLeft != null) {
							videoBottomLeft.removeAllViews();
						}
						if (videoBottomRight != null) {
							videoBottomRight.removeAllViews();
						}

						videoBottomLeft.addView(vvBottom_Left);
						videoBottomRight.addView(vvBottom_Right);
						videoBig.addView(vvBig);

						// Video is enabled again only after all three views are in their
						// containers, and each one is then asked to render.
						manager.enableVedio(true);
						vvBottom_Left.ensureRendering();
						vvBottom_Right.ensureRendering();
						vvBig.ensureRendering();

						// The mask stays for 500 + 1000 = 1500 ms. After that, if the anchor is
						// not on the tapped video's mic, RoomLoader picks the anchor index again.
						videoViewGroup.postDelayed(new Runnable() {

							@Override
							public void run() {
								videoViewGroup.postDelayed(new Runnable() {

									@Override
									public void run() {
										if (iv_background != null) {
											((FrameLayout) videoArea)
													.removeView(iv_background);
										}
										if (!RoomLoader.getInstance()
												.anchorIsOnMic(
														mCurrentVideoIndex)) {
											RoomLoader
													.getInstance()
													.setAnchorIndex();
										}
									}
								}, 1000);

							}
						}, 500);
					}
				});
			}
		});
	}

	public void switchNomalVideosMode(final VideoView videoView) {
		// Swaps a tapped small video with the big one. The old big video moves into the small slot
		// that was tapped, and the other small slot is left alone.
		mVideoMode = VideoMode.NORMAL;
		final View iv_background = LayoutInflater.from(this).inflate(
				R.layout.video_mask_state, null);
		ImageView iv = (ImageView) iv_background.findViewById(R.id.iv_state_img);
		iv.setImageResource(R.drawable.video_state_loading);
		iv_background.setOnClickListener(this);
		((FrameLayout) videoArea).addView(iv_background,
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));

		final PlayerManager manager = PlayerManager.getInstance();
		manager.enableVedio(false);

		videoArea.post(new Runnable() {

			@Override
			public void run() {
				// The tapped video's play index becomes the new big index, and the anchor bar,
				// message target and gift target follow it.
				int clickVideoIndex = videoView.getPlayIndex();
				currentBigVideoIndex = clickVideoIndex;
				anchorView.setMicIndex((byte) 0, clickVideoIndex);
				messageView.setMicIndex((byte) 0, clickVideoIndex);
				anchorView.reSetView();
				giftDialog.setSelectUser((byte) 0, clickVideoIndex);

				VideoView vvBig = videoView;
				// The bottom-left container must hold a VideoView. If its index differs from the
				// tapped one, the tap is assumed to have come from the right.
				VideoView leftTemp = (VideoView) videoBottomLeft.getChildAt(0);

				if (leftTemp.getPlayIndex() == clickVideoIndex) { // 左侧视频被选中显示为大视频
					VideoView vvBottom_Left = (VideoView) videoBig
							.getChildAt(0);
					vvBig.setVVLPNomal();
					vvBottom_Left.setVVLPSmall();
					initLinearLayoutP(vvBig, verticalInt.maxW,
							verticalInt.maxH);
					initLinearLayoutP(vvBottom_Left, verticalInt.minW,
							verticalInt.minH);
					initFrameLayoutP(videoBottomLeft, verticalInt.minW,
							verticalInt.minH, verticalInt.minW
									+ (verticalInt.right * 2));
					initFrameLayoutP(videoBig, verticalInt.maxW,
							verticalInt.maxH);
					vvBig.setIsScreenIndex(0);
					vvBottom_Left.setIsScreenIndex(1);

					removeView(vvBig);
					removeView(vvBottom_Left);
					if (videoBig != null) {
						videoBig.removeAllViews();
					}
					if (videoBottomLeft != null) {
						videoBottomLeft.removeAllViews();
					}
					videoBottomLeft.addView(vvBottom_Left);
					videoBig.addView(vvBig);

					manager.enableVedio(true);
					vvBig.ensureRendering();
					vvBottom_Left.ensureRendering();
					videoBig.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (iv_background != null) {
								((FrameLayout) videoArea)
										.removeView(iv_background);
							}
						}
					}, 500);
				} else {
					// Worked example: big shows 0, left shows 1 and right shows 2; tapping 2 puts
					// 2 in the big slot and 0 on the right, and 1 stays on the left.
					VideoView vvBottom_Right = (VideoView) videoBig
							.getChildAt(0);
					vvBig.setVVLPNomal();
					vvBottom_Right.setVVLPSmall();
					initLinearLayoutP(vvBig, verticalInt.maxW,
							verticalInt.maxH);
					initLinearLayoutP(vvBottom_Right, verticalInt.minW,
							verticalInt.minH);
					initFrameLayoutP(videoBottomRight, verticalInt.minW,
							verticalInt.minH, verticalInt.right);
					initFrameLayoutP(videoBig, verticalInt.maxW, verticalInt.maxH);

					vvBig.setIsScreenIndex(0);
					vvBottom_Right.setIsScreenIndex(2);

					removeView(vvBig);
					removeView(vvBottom_Right);
					if (videoBig != null) {
						videoBig.removeAllViews();
					}
					if (videoBottomRight != null) {
						videoBottomRight.removeAllViews();
					}

					videoBottomRight.addView(vvBottom_Right);
					videoBig.addView(vvBig);

					manager.enableVedio(true);
					vvBig.ensureRendering();
					vvBottom_Right.ensureRendering();
					videoBig.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (iv_background != null) {
								((FrameLayout) videoArea)
										.removeView(iv_background);
							}
						}
					}, 500);
				}

			}
		});
	}

	/**
	 * Shows only the private mic in the big container and hides both small containers. The new
	 * VideoView uses mic type 2 and privateMicIndex, so requestPrivateMicPlay must have set the
	 * index first. Setting THREE_VIDEO makes later taps toggle the title bar instead of swapping
	 * videos.
	 */
	public void publicChangePrivateVideosMode(final long uid) {
		mVideoMode = VideoMode.THREE_VIDEO; // 标识三视频模式
		final View iv_background = LayoutInflater.from(this).inflate(
				R.layout.video_mask_state, null);
		ImageView iv = (ImageView) iv_background.findViewById(R.id.iv_state_img);
		iv.setImageResource(R.drawable.video_state_loading);
		iv_background.setOnClickListener(this);
		((FrameLayout) videoArea).addView(iv_background,
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));

		videoBottomRight.setVisibility(View.GONE);
		videoBottomLeft.setVisibility(View.GONE);
		videoBottomRight.removeAllViews();
		videoBottomLeft.removeAllViews();

		videoBig.removeAllViews();
		lastPrivateMicUID = uid;
		// The view gets the videoViewItem id so that onClick handles it like the other video
		// items.
		final VideoView viewItem = new VideoView(this, privateMicIndex,
				(byte) 2);
		viewItem.setId(R.id.videoViewItem);
		viewItem.setOnClickListener(this);
		anchorView.setMicIndex((byte) 2, privateMicIndex);// 取私密麦的麦位信息
		messageView.setMicIndex((byte) 2, privateMicIndex);
		anchorView.reSetView();
		giftDialog.setSelectUser((byte) 2, privateMicIndex);
		videoArea.post(new Runnable() {

			@Override
			public void run() {
				viewItem.setVVLPNomal();
				videoBig.addView(viewItem);
				initLinearLayoutP(viewItem, verticalInt.maxW, verticalInt.maxH);
				initFrameLayoutP(videoBig, verticalInt.maxW, verticalInt.maxH);
				viewItem.ensureRendering();
				videoViewGroup.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (iv_background != null) {
							((FrameLayout) videoArea)
									.removeView(iv_background);
						}
					}
				}, 500);
			}
		});
	}

	/**
	 * Moves from one private mic to another. The previous mic is released through
	 * callPrivateMicCMS with the old lastPrivateMicUID, before that field is overwritten below.
	 */
	public void privateChangePrivateVideosMode(final long uid) {
		// 私密麦1 转到私密麦2
		LiveRoomManager.getInstance()
				.getRoomCmdHandler()
				.callPrivateMicCMS(lastPrivateMicUID);

		final View iv_background = LayoutInflater.from(this).inflate(
				R.layout.video_mask_state, null);
		ImageView iv = (ImageView) iv_background.findViewById(R.id.iv_state_img);
		iv.setImageResource(R.drawable.video_state_loading);
		iv_background.setOnClickListener(this);
		((FrameLayout) videoArea).addView(iv_background,
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));

		// The old view's listener is removed before the container is cleared, so the discarded
		// view stops receiving player updates.
		View vv = videoBig.getChildAt(0);
		if (vv instanceof VideoView) {
			((VideoView) vv).removeListener();
		}
		videoBig.removeAllViews();

		lastPrivateMicUID = uid;
		final VideoView viewItem = new VideoView(this, privateMicIndex,
				(byte) 2);
		viewItem.setId(R.id.videoViewItem);
		viewItem.setOnClickListener(this);
		anchorView.setMicIndex((byte) 2, privateMicIndex);
		messageView.setMicIndex((byte) 2, privateMicIndex);
		anchorView.reSetView();
		giftDialog.setSelectUser((byte) 2, privateMicIndex);
		videoArea.post(new Runnable() {

			@Override
			public void run() {
				viewItem.setVVLPNomal();
				videoBig.addView(viewItem);
				initLinearLayoutP(viewItem, verticalInt.maxW, verticalInt.maxH);
				initFrameLayoutP(videoBig, verticalInt.maxW, verticalInt.maxH);
				PlayerManager.getInstance().enableVedio(true);
				viewItem.ensureRendering();
				videoViewGroup.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (iv_background != null) {
							((FrameLayout) videoArea)
									.removeView(iv_background);
						}
					}
				}, 500);
			}
		});
	}

	/**
	 * Leaves the private mic for the three public videos: it releases the private mic, resets
	 * PlayerManager to mic type 0 and index 0, then rebuilds the big and small layout the same way
	 * changeNomalVideosMode does.
	 */
	public void privateChangePublicVideosMode() {
		mVideoMode = VideoMode.NORMAL; // 标识回公麦 普通模式
		final View iv_background = LayoutInflater.from(this).inflate(
				R.layout.video_mask_state, null);
		ImageView iv = (ImageView) iv_background.findViewById(R.id.iv_state_img);
		iv.setImageResource(R.drawable.video_state_loading);
		iv_background.setOnClickListener(this);
		((FrameLayout) videoArea).addView(iv_background,
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));

		// -1 marks that no private mic is selected; any later private request must set the index
		// again.
		privateMicIndex = -1;
		// 释放上一个私密麦位
		LiveRoomManager.getInstance()
				.getRoomCmdHandler()
				.callPrivateMicCMS(lastPrivateMicUID);
		// The player is reset to mic 0 of type 0 and told to play it, so the public stream starts
		// before the views come back.
		PlayerManager.getInstance().abyMicType = 0;
		PlayerManager.getInstance().abyMicIndex = 0;
		PlayerManager.getInstance().rtpMobilePlayer.playerPlay((byte) 0,
				(short) 0);
		View vv = videoBig.getChildAt(0);
		if (vv instanceof VideoView) {
			((VideoView) vv).removeListener();
		}
		videoBottomRight.setVisibility(View.VISIBLE);
		videoBottomLeft.setVisibility(View.VISIBLE);
		videoBottomRight.removeAllViews();
		videoBottomLeft.removeAllViews();
		videoBig.removeAllViews();

		videoArea.post(new Runnable() {

			@Override
			public void run() {
				int currentItem = videoViewGroup.getCurrentItem();
				currentBigVideoIndex = currentItem;
				VideoView vvBig = (VideoView) videoViewGroup.pageViews.get(currentItem);
				anchorView.setMicIndex((byte) 0, currentBigVideoIndex);
				messageView.setMicIndex((byte) 0, currentBigVideoIndex);
				anchorView.reSetView();
				giftDialog.setSelectUser((byte) 0, currentBigVideoIndex);
				VideoView vvBottom_Left = null, vvBottom_Right = null;
				if (currentItem == 0) {
					vvBottom_Left = (VideoView) videoViewGroup.pageViews.get(1);
					vvBottom_Right = (VideoView) videoViewGroup.pageViews.get(2);
				} else if (currentItem == 1) {
					vvBottom_Left = (VideoView) videoViewGroup.pageViews.get(0);
					vvBottom_Right = (VideoView) videoViewGroup.pageViews.get(2);
				} else {
					vvBottom_Left = (VideoView) videoViewGroup.pageViews.get(0);
					vvBottom_Right = (VideoView) videoViewGroup.pageViews.get(1);
				}

				vvBig.setVVLPNomal();
				vvBottom_Left.setVVLPSmall();
				vvBottom_Right.setVVLPSmall();
				// Unlike the plain normal-mode rebuild, each video refreshes its player state
				// here, because the views were showing the private stream.
				vvBig.setPlayerState();
				vvBottom_Left.setPlayerState();
				vvBottom_Right.setPlayerState();

				initLinearLayoutP(vvBig, verticalInt.maxW, verticalInt.maxH);
				initLinearLayoutP(vvBottom_Left, verticalInt.minW,
						verticalInt.minH);
				initLinearLayoutP(vvBottom_Right, verticalInt.minW,
						verticalInt.minH);
				initFrameLayoutP(videoBig, verticalInt.maxW, verticalInt.maxH);
				initFrameLayoutP(videoBottomLeft, verticalInt.minW,
						verticalInt.minH, verticalInt.minW
								+ (verticalInt.right * 2));
				initFrameLayoutP(videoBottomRight, verticalInt.minW,
						verticalInt.minH, verticalInt.right);

				vvBig.setIsScreenIndex(0);
				vvBottom_Left.setIsScreenIndex(1);
				vvBottom_Right.setIsScreenIndex(2);

				removeViews(vvBig, vvBottom_Left, vvBottom_Right);

				if (videoBig != null) {
					videoBig.removeAllViews();
				}
				if (videoBottomLeft != null) {
					videoBottomLeft.removeAllViews();
				}
				if (videoBottomRight != null) {
					videoBottomRight.removeAllViews();
				}

				videoBottomLeft.addView(vvBottom_Left);
				videoBottomRight.addView(vvBottom_Right);
				videoBig.addView(vvBig);

				// The player is pointed back at RoomLoader's public address before video is
				// enabled again.
				PlayerManager.getInstance().onCmsChange(
						RoomLoader.getInstance().publicCmsAddress, 3);
				PlayerManager.getInstance().enableVedio(true);
				vvBottom_Left.ensureRendering();
				vvBottom_Right.ensureRendering();
				vvBig.ensureRendering();
				videoViewGroup.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (iv_background != null) {
							((FrameLayout) videoArea)
									.removeView(iv_background);
						}

					}
				}, 500);
			}
		});
	}

	/**
	 * Identical to privateChangePublicVideosMode except that callPrivateMicCMS is skipped, so
	 * lastPrivateMicUID keeps its value.
	 */
	public void privateChangePublicNoCallPrivateMic() {
		// 回到公麦，不释放私密麦位
		mVideoMode = VideoMode.NORMAL; // 标识回公麦 普通模式
		final View iv_background = LayoutInflater.from(this).inflate(
				R.layout.video_mask_state, null);
		ImageView iv = (ImageView) iv_background.findViewById(R.id.iv_state_img);
		iv.setImageResource(R.drawable.video_state_loading);
		iv_background.setOnClickListener(this);
		((FrameLayout) videoArea).addView(iv_background,
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));

		privateMicIndex = -1;
		PlayerManager.getInstance().abyMicType = 0;
		PlayerManager.getInstance().abyMicIndex = 0;
		PlayerManager.getInstance().rtpMobilePlayer.playerPlay((byte) 0,
				(short) 0);
		View vv = videoBig.getChildAt(0);
		if (vv instanceof VideoView) {
			((VideoView) vv).removeListener();
		}
		videoBottomRight.setVisibility(View.VISIBLE);
		videoBottomLeft.setVisibility(View.VISIBLE);
		videoBottomRight.removeAllViews();
		videoBottomLeft.removeAllViews();
		videoBig.removeAllViews();

		videoArea.post(new Runnable() {

			@Override
			public void run() {
				int currentItem = videoViewGroup.getCurrentItem();
				currentBigVideoIndex = currentItem;
				VideoView vvBig = (VideoView) videoViewGroup.pageViews.get(currentItem);
				anchorView.setMicIndex((byte) 0, currentBigVideoIndex);
				messageView.setMicIndex((byte) 0, currentBigVideoIndex);
				anchorView.reSetView();
				giftDialog.setSelectUser((byte) 0, currentBigVideoIndex);
				VideoView vvBottom_Left = null, vvBottom_Right = null;
				if (currentItem == 0) {
					vvBottom_Left = (VideoView) videoViewGroup.pageViews.get(1);
					vvBottom_Right = (VideoView) videoViewGroup.pageViews.get(2);
				} else if (currentItem == 1) {
					vvBottom_Left = (VideoView) videoViewGroup.pageViews.get(0);
					vvBottom_Right = (VideoView) videoViewGroup.pageViews.get(2);
				} else {
					vvBottom_Left = (VideoView) videoViewGroup.pageViews.get(0);
					vvBottom_Right = (VideoView) videoViewGroup.pageViews.get(1);
				}

				vvBig.setVVLPNomal();
				vvBottom_Left.setVVLPSmall();
				vvBottom_Right.setVVLPSmall();
				vvBig.setPlayerState();
				vvBottom_Left.setPlayerState();
				vvBottom_Right.setPlayerState();

				initLinearLayoutP(vvBig, verticalInt.maxW, verticalInt.maxH);
				initLinearLayoutP(vvBottom_Left, verticalInt.minW,
						verticalInt.minH);
				initLinearLayoutP(vvBottom_Right, verticalInt.minW,
						verticalInt.minH);
				initFrameLayoutP(videoBig, verticalInt.maxW, verticalInt.maxH);
				initFrameLayoutP(videoBottomLeft, verticalInt.minW,
						verticalInt.minH, verticalInt.minW
								+ (verticalInt.right * 2));
				initFrameLayoutP(videoBottomRight, verticalInt.minW,
						verticalInt.minH, verticalInt.right);

				vvBig.setIsScreenIndex(0);
				vvBottom_Left.setIsScreenIndex(1);
				vvBottom_Right.setIsScreenIndex(2);

				removeViews(vvBig, vvBottom_Left, vvBottom_Right);

				if (videoBig != null) {
					videoBig.removeAllViews();
				}
				if (videoBottomLeft != null) {
					videoBottomLeft.removeAllViews();
				}
				if (videoBottomRight != null) {
					videoBottomRight.removeAllViews();
				}

				videoBottomLeft.addView(vvBottom_Left);
				videoBottomRight.addView(vvBottom_Right);
				videoBig.addView(vvBig);

				PlayerManager.getInstance().onCmsChange(
						RoomLoader.getInstance().publicCmsAddress, 3);
				PlayerManager.getInstance().enableVedio(true);
				vvBottom_Left.ensureRendering();
				vvBottom_Right.ensureRendering();
				vvBig.ensureRendering();
				videoViewGroup.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (iv_background != null) {
							((FrameLayout) videoArea)
									.removeView(iv_background);
						}
					}
				}, 500);
			}
		});
	}

	View iv_background2;
	/**
	 * Set on the first entry to the side-by-side layout and not cleared by the methods here.
	 */
	boolean isAlreadyThreeVideos = false;

	/**
	 * Lays out the current page at two thirds of the width and full height, with the other two
	 * pages stacked on the right. Video is disabled first, and the area height comes from the
	 * stream's aspect ratio. The three views are added straight to videoViewGroup, which is what
	 * changeNomalVideosMode later removes as the last three children.
	 */
	public void changeThreeVideosMode() {
		hideTitleAndAnchorViewForThreeVideoMode();
		mVideoMode = VideoMode.THREE_VIDEO; // 标识三视频模式
		final PlayerManager manager = PlayerManager.getInstance();
		manager.enableVedio(false);
		// The returned height is captured for the deferred layout, where it sizes each right-hand
		// video to half of it.
		final int areaH = resizeViewAreaSize(VideoMode.THREE_VIDEO);
		final View iv_background = LayoutInflater.from(this).inflate(
				R.layout.video_mask_state, null);
		ImageView iv = (ImageView) iv_background.findViewById(R.id.iv_state_img);
		iv.setImageResource(R.drawable.video_three_state_loading);
		iv_background.setOnClickListener(this);
		((FrameLayout) videoArea).addView(iv_background,
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
		// The removal of iv_background2 happens only on the first entry to three-video mode.
		if (!isAlreadyThreeVideos) { // 第一次进入三视频模式时移除遮罩
			isAlreadyThreeVideos = true;
			((FrameLayout) videoArea).removeView(iv_background2);
		}
		videoArea.post(new Runnable() {

			@Override
			public void run() {
				videoViewGroup.post(new Runnable() {

					@Override
					public void run() {
						int currentItem = videoViewGroup.getCurrentItem();
						VideoView vvLeft = (VideoView) videoViewGroup.pageViews
								.get(currentItem);
						// With fewer than three pages there is nothing to place on the right, and
						// the current video only gets normal layout params.
						if (videoViewGroup.pageViews.size() >= 3) {
							VideoView vvRight_Top = null, vvRight_Bottom = null;
							if (currentItem == 0) {
								vvRight_Top = (VideoView) videoViewGroup.pageViews.get(1);
								vvRight_Bottom = (VideoView) videoViewGroup.pageViews
										.get(2);
							} else if (currentItem == 1) {
								vvRight_Top = (VideoView) videoViewGroup.pageViews.get(0);
								vvRight_Bottom = (VideoView) videoViewGroup.pageViews
										.get(2);
							} else {
								vvRight_Top = (VideoView) videoViewGroup.pageViews.get(0);
								vvRight_Bottom = (VideoView) videoViewGroup.pageViews
										.get(1);
							}

							// Worked example: w 1080 and areaH 540 give a left width of 720 and
							// right videos of 360x270. Math.ceil rounds up, so w 1000 gives 667 +
							// 334, which covers the full width.
							double w = RoomUtils.getScreenWidth(RoomActivity.this);
							double h = areaH;
							vvLeft.setVVLPThreeVideo(areaH, 0);
							vvRight_Top.setVVLPThreeVideo(areaH, 1);
							vvRight_Bottom.setVVLPThreeVideo(areaH, 2);
							// All three videos get screen index 1 in this layout, not the 0/1/2
							// used in normal mode.
							vvLeft.setIsScreenIndex(1);
							vvRight_Top.setIsScreenIndex(1);
							vvRight_Bottom.setIsScreenIndex(1);

							FrameLayout.LayoutParams p_ll_left = new FrameLayout.LayoutParams(
									(int) Math.ceil(2.0 * w / 3.0),
									FrameLayout.LayoutParams.MATCH_PARENT);
							p_ll_left.gravity = Gravity.LEFT;
							vvLeft.setLayoutParams(p_ll_left);
							FrameLayout.LayoutParams p_ll_right_top = new FrameLayout.LayoutParams(
									(int) Math.ceil(w / 3.0),
									(int) Math.ceil(h / 2.0));
							p_ll_right_top.gravity = Gravity.RIGHT
									| Gravity.TOP;
							vvRight_Top.setLayoutParams(p_ll_right_top);
							FrameLayout.LayoutParams p_ll_right_bottom = new FrameLayout.LayoutParams(
									(int) Math.ceil(w / 3.0),
									(int) Math.ceil(h / 2.0));
							p_ll_right_bottom.gravity = Gravity.RIGHT
									| Gravity.BOTTOM;
							vvRight_Bottom.setLayoutParams(p_ll_right_bottom);

							// Clearing each old parent detaches the videos from their pager pages
							// so they can become direct children of videoViewGroup.
							ViewGroup vg0 = (ViewGroup) vvLeft.getParent();
							ViewGroup vg1 = (ViewGroup) vvRight_Top.getParent();
							ViewGroup vg2 = (ViewGroup) vvRight_Bottom
									.getParent();
							if (vg0 != null) {
								vg0.removeAllViews();
							}
							if (vg1 != null) {
								vg1.removeAllViews();
							}
							if (vg2 != null) {
								vg2.removeAllViews();
							}

							videoViewGroup.addView(vvLeft);
							videoViewGroup.addView(vvRight_Top);
							videoViewGroup.addView(vvRight_Bottom);
							manager.enableVedio(true);
							vvLeft.ensureRendering();
							vvRight_Top.ensureRendering();
							vvRight_Bottom.ensureRendering();
						} else {
							vvLeft.setVVLPNomal();
						}

						anchorView.setMicIndex((byte) 0, currentItem);
						messageView.setMicIndex((byte) 0, currentItem);

						// The three-video mask stays for 2000 ms, longer than the 500 ms used by
						// the other switches.
						videoViewGroup.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (iv_background != null) {
									((FrameLayout) videoArea)
											.removeView(iv_background);
								}
							}
						}, 2000);
					}
				});
			}
		});
	}

	/**
	 * Removes every child of the view's parent, not just this view. The video containers used here
	 * hold a single video each.
	 */
	private void removeView(VideoView vv) {
		ViewGroup vg0 = (ViewGroup) vv.getParent();
		if (vg0 != null) {
			vg0.removeAllViews();
		}
	}

	/**
	 * Same as removeView for the three videos, and the calls are skipped for any that has no
	 * parent.
	 */
	private void removeViews(VideoView vvBig, VideoView vvBottom_Left,
			VideoView vvBottom_Right) {
		ViewGroup vg0 = (ViewGroup) vvBig.getParent();
		ViewGroup vg1 = (ViewGroup) vvBottom_Left.getParent();
		ViewGroup vg2 = (ViewGroup) vvBottom_Right.getParent();
		if (vg0 != null) {
			vg0.removeAllViews();
		}
		if (vg1 != null) {
			vg1.removeAllViews();
		}
		if (vg2 != null) {
			vg2.removeAllViews();
		}
	}

	/**
	 * Sets the size only, with no gravity or margins; it is used for the big container.
	 */
	private void initFrameLayoutP(View view, int w, int h) {
		FrameLayout.LayoutParams p_ll_right_top = new FrameLayout.LayoutParams(w, h);
		view.setLayoutParams(p_ll_right_top);
	}

	/**
	 * Anchors a small container at the bottom right. margin is the right offset, and the bottom
	 * offset is always verticalInt.bottom.
	 */
	private void initFrameLayoutP(View view, int w, int h, int margin) {
		FrameLayout.LayoutParams p_ll_right_top = new FrameLayout.LayoutParams(w, h);
		p_ll_right_top.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		p_ll_right_top.setMargins(0, 0, margin, verticalInt.bottom);
		view.setLayoutParams(p_ll_right_top);
	}

	/**
	 * LinearLayout params because each VideoView sits inside one of the LinearLayout containers.
	 */
	private void initLinearLayoutP(View view, int w, int h) {
		LinearLayout.LayoutParams p_ll_right_top = new LinearLayout.LayoutParams(
				w, h);
		view.setLayoutParams(p_ll_right_top);
	}

	/**
	 * Normal-mode sizes at 4:3: the big video is screenW x screenW*3/4, and each small one is a
	 * quarter of the width minus one gap. padding and top are not assigned here.
	 */
	public class VerticalInt {
		public int maxW;
		public int maxH;
		public int minW;
		public int minH;
		/**
		 * Field initializers run before the constructor body, so screenW and right are ready when
		 * it computes the sizes. It must be created after the activity has a context, which
		 * onCreate does.
		 */
		public int screenW = RoomUtils.getScreenWidth(RoomActivity.this);
		public int right = Utils.dip2px(RoomActivity.this, 10);
		public int bottom = right * 2 / 3;
		public int padding;
		public int top;

		/**
		 * Worked example for a 1080 px screen and right 30: maxW 1080, maxH 810, minW 1080/4 - 30
		 * = 240, minH 180, bottom 30*2/3 = 20.
		 */
		private VerticalInt(Context context) {
			maxH = screenW * 3 / 4;
			maxW = screenW;
			minW = screenW / 4 - right;
			minH = minW * 3 / 4;
		}
	}

	/**
	 * Page i is matched to player index i, so each page shows the audio icon only when its stream
	 * has audio.
	 */
	public void setAudioIcon(RtpMobilePlayer rtpMobilePlayer) {
		for (int i = 0; i < videoViewGroup.pageViews.size(); i++) {
			VideoView videoView = (VideoView) videoViewGroup.pageViews.get(i);
			boolean isAudio = rtpMobilePlayer.isHaveAudio(i);
			videoView.isAudioIcon(isAudio);
		}

	}

	/**
	 * 在房间内的弹出送礼物
	 */
	public void popSendGift(RoomUser user, boolean isOnlySendToAnchor,
			String referKey) {
		// The title bar and anchor view are hidden first so they don't cover the dialog. The user
		// is recorded and selected only when the dialog is not already showing.
		UmengAgent.onEvent(this, "sendGift", referKey);
		if (titleView.getVisibility() == View.VISIBLE) {
			titleView.setVisibility(View.GONE);
			anchorView.hide();
		}
		// The user is added to the history of both choosers, the gift dialog's and the message
		// bar's, so both offer the same recent targets.
		if (!giftDialog.isShowing()) {
			giftDialog.getChooseUserView().addOrUpdateHistoryUser(user);
			messageView.getChooseUserView().addOrUpdateHistoryUser(user);
			giftDialog.getChooseUserView().setSelectedUser(user);
			giftDialog.show(user, null, isOnlySendToAnchor);
		}
	}

	/**
	 * 在房间内的弹出消息
	 */
	public void popSendMsg(RoomUser user, String referKey) {
		// Unlike popSendGift, this runs even when the message bar is already open, and it always
		// selects the user again.
		UmengAgent.onEvent(this, "sendMsg", referKey);
		if (titleView.getVisibility() == View.VISIBLE) {
			titleView.setVisibility(View.GONE);
			anchorView.hide();
		}
		giftDialog.getChooseUserView().addOrUpdateHistoryUser(user);
		messageView.getChooseUserView().addOrUpdateHistoryUser(user);
		messageView.getChooseUserView().setSelectedUser(user);
		messageView.setSelectedUser(user);
		messageView.show(user, null, true);
		// SHOW_FORCED opens the keyboard for messageView without waiting for a focus change.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(messageView, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Collects the overlay views that are visible now. It returns null rather than an empty list,
	 * and the callers test for null.
	 */
	private ArrayList<View> getVisibleView() {
		// 获取可见的view集合
		ArrayList<View> visibleViews = new ArrayList<View>();

		if (titleView.getVisibility() == View.VISIBLE) {
			visibleViews.add(titleView);
		}
		if (btnLeftVideo.getVisibility() == View.VISIBLE) {
			visibleViews.add(btnLeftVideo);
		}
		if (btnRightVideo.getVisibility() == View.VISIBLE) {
			visibleViews.add(btnRightVideo);
		}
		if (anchorView.getVisibility() == View.VISIBLE) {
			visibleViews.add(anchorView);
		}
		// Returning null when nothing is visible is what lets touchHandle skip the overlay checks.
		if (visibleViews.size() == 0) {
			visibleViews = null;
		}
		return visibleViews;
	}

	/**
	 * Returns a one-element list; autoHide reads only element 0.
	 */
	private ArrayList<View> getVideoView() {
		// 视频区域外层容器
		ArrayList<View> outViews = new ArrayList<View>();
		outViews.add(videoViewGroup);
		return outViews;
	}

	/**
	 * Both maps are refilled on every touch. messageView is a key in both, with separate Rect
	 * objects.
	 */
	Map<View, Rect> popViewRect = new HashMap<View, Rect>();
	Map<View, Rect> outViewRect = new HashMap<View, Rect>();

	/**
	 * Records the screen-space visible bounds of the video group and messageView, which
	 * touchHandle compares against raw touch coordinates.
	 */
	private void outViewInit() {
		// 外层View的位置
		Rect videoViewRect = new Rect();
		Rect messageViewRect = new Rect();
		outViewRect.put(videoViewGroup, videoViewRect);
		outViewRect.put(messageView, messageViewRect);
		videoViewGroup.getGlobalVisibleRect(outViewRect.get(videoViewGroup));
		messageView.getGlobalVisibleRect(messageViewRect);
	}

	/**
	 * All four views that getVisibleView can return are keys here, so the rect lookup in
	 * touchHandle always finds an entry.
	 */
	private void popViewInit() {
		Rect titleViewRect = new Rect();
		Rect anchorViewRect = new Rect();
		Rect messageViewRect = new Rect();
		Rect btnLeftVideoRect = new Rect();
		Rect btnRightVideoRect = new Rect();
		popViewRect.put(titleView, titleViewRect);
		popViewRect.put(anchorView, anchorViewRect);
		popViewRect.put(messageView, messageViewRect);
		popViewRect.put(btnLeftVideo, btnLeftVideoRect);
		popViewRect.put(btnRightVideo, btnRightVideoRect);
		titleView.getGlobalVisibleRect(popViewRect.get(titleView));
		anchorView.getGlobalVisibleRect(popViewRect.get(anchorView));
		messageView.getGlobalVisibleRect(popViewRect.get(messageView));
		btnLeftVideo.getGlobalVisibleRect(popViewRect.get(btnLeftVideo));
		btnRightVideo.getGlobalVisibleRect(popViewRect.get(btnRightVideo));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The rects are measured again on each event, because overlays show, hide and move between
		// touches.
		popViewInit();
		outViewInit();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// The raw down position is kept for the distance test on UP. If touchHandle consumes the
		// DOWN, the children never see the gesture start.
		case MotionEvent.ACTION_DOWN: {
			dy = (int) event.getRawY();
			dx = (int) event.getRawX();
			if (touchHandle(getVisibleView(), event)) {
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			// Distances are measured in raw screen pixels from the DOWN point.
			int distanceY = dy - (int) event.getRawY();
			int distanceX = dx - (int) event.getRawX();
			LogUtils.i(TAG,
					"dispatchTouchEvent distanceY:" + distanceY + " distanceX:"
							+ distanceX);
			// The UP counts as a tap when either axis moved less than 30 px. distanceY -12 with
			// distanceX 80 reaches touchHandle; 50 and -45 does not, and the event goes straight
			// to the children.
			if (((distanceY > -DISTANCE_RANGE && distanceY < DISTANCE_RANGE) || (distanceX > -DISTANCE_RANGE && distanceX < DISTANCE_RANGE))
					&& touchHandle(getVisibleView(), event)) {
				return true;
			}
			break;
		}
		// MOVE events always go on to the children, so scrolling and swiping are not affected.
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	final int DISTANCE_RANGE = 30;
	int dy = 0;
	int dx = 0;

	/**
	 * Checks run in priority order: the open keyboard, then the face panel, then the overlays. A
	 * touch outside messageView while the keyboard is open closes it and consumes the event. A
	 * touch inside messageView goes on to the later checks.
	 */
	private boolean touchHandle(ArrayList<View> visibleViews, MotionEvent event) {
		// 软键盘
		if (softInputVisible) {
			LogUtils.i(TAG, "dispatchTouchEvent hideSoftInput");
			Rect rect = outViewRect.get(messageView);
			if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {// 当前触点没有落在messageView
				Utils.hideSoftInput(messageView.getEditView(), this);
				messageView.clearFocus();
				if (currentTab == 1) {
					messageView.hide(MessageView.HIDE_FAST);
				}
				return true;
			}
		}
		// 表情
		if (messageView.faceViewIsShow()) {
			Rect rect = outViewRect.get(messageView);
			if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
				messageView.hideFaceView();
				return true;
			}
		}
		// A touch on any visible overlay restarts the auto-hide timer, but only when more than one
		// overlay is showing.
		if (visibleViews != null) {
			boolean isTouchActivieView = false;
			for (int i = 0; i < visibleViews.size(); i++) {
				View view = visibleViews.get(i);
				// popViewRect was filled for every view that getVisibleView can return, so the
				// rect is never null here.
				Rect rect = popViewRect.get(view);
				if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
					isTouchActivieView = true;
					break;
				}
			}
			if (isTouchActivieView) {
				if (visibleViews.size() > 1) {
					startAutoHideTimer();
				}
			}
			// autoHide returns false on every path, so a touch outside the overlays may hide the
			// title but is still passed to the children.
			if (!isTouchActivieView) {// 当前触点没有落在指定的区域
				if (autoHide(event)) {
					LogUtils.i(TAG, "dispatchTouchEvent isHandler");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * With several overlays showing it only checks whether the touch is inside the video group,
	 * and logs when it isn't. With exactly one showing, and that one being the title bar, it hides
	 * the title and anchor view.
	 */
	private boolean autoHide(MotionEvent event) {
		// 获取可见的view集合
		ArrayList<View> visibleViews = getVisibleView();

		boolean isTouchOutView = false;
		if (visibleViews != null) {
			if (visibleViews.size() > 1) {
				// 外层容器
				ArrayList<View> outViews = getVideoView();
				View view = outViews.get(0);
				Rect rect = outViewRect.get(view);
				if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
					isTouchOutView = true;
				}
				if (!isTouchOutView) {
					LogUtils.i(TAG, "hideTitleAndAnchorView from autoHide");
				}
			} else {
				// 内层容器
				View view = visibleViews.get(0);
				// isTouchOutView is still false in this branch, so the title bar is hidden
				// whenever it is the only visible overlay.
				if (!isTouchOutView && view == titleView) {
					if (!isTouchOutView) {
						hideTitleAndAnchorView();
					}
				}

			}
		}
		return false;
	}

	/**
	 * isHiding comes from the base class; setting it before the call prevents a second hide from
	 * starting while one is running. The timer is cancelled so it does not fire during the hide.
	 */
	@Override
	protected void hideControlsBar() {
		if (!isHiding) {
			if (titleView.getVisibility() != View.GONE) {
				cancelAutoHideTimer();
				isHiding = true;
				hideTitleAndAnchorView();
			}
		}
	}

	/**
	 * Every click is ignored while the message bar's speak button is held down.
	 */
	@Override
	public void onClick(View v) {
		LogUtils.i(TAG, "onClick " + v.getId());
		if (!messageView.speak_btn_down) {
			int id = v.getId();
			if (id == R.id.btnBack) { // 退出响应
				finish();
			} else if (id == R.id.btnMore) { // 更多面板：充值、游戏
				// The more panel is built on the first tap and placed below titleView inside
				// resizeLayout; later taps toggle its visibility.
				if (more_View == null) {
					more_View = new MoreView(this);
					RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					p.addRule(RelativeLayout.BELOW, R.id.titleView);
					resizeLayout.addView(more_View, p);
				} else {
					more_View.setVisibility(more_View.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			} else if (id == R.id.videoViewItem) {// 播放器Item事件
				if (v instanceof VideoView) {
					// In THREE_VIDEO, taps only toggle the overlay. In normal mode a tap on a
					// small video swaps it into the big slot unless it came too soon after the
					// last one. A tap on the big video toggles the overlay and, when it shows the
					// overlay, points the message and gift targets at that video's mic.
					if (mVideoMode == VideoMode.THREE_VIDEO) {// 操作控制显示及隐藏
						if (titleView.getVisibility() == View.GONE) {
							showTitleAndAnchorView();
						} else {
							hideTitleAndAnchorView();
						}
					} else {
						int mini2BigIndex = ((VideoView) v).getPlayIndex();
						if (mini2BigIndex != currentBigVideoIndex) {
							if (!fastClickChecker
									.isFastClick(R.id.videoViewItem)) {
								switchNomalVideosMode((VideoView) v);
							}
						} else {
							if (titleView.getVisibility() == View.GONE) {
								showTitleAndAnchorView();
								messageView.setMicIndex((byte) 0,
										((VideoView) v).getPlayIndex());
								giftDialog.setSelectUser((byte) 0,
										((VideoView) v).getPlayIndex());
							} else {
								hideTitleAndAnchorView();
							}
						}
					}
				} else {
					// Views with this id that are not a VideoView only toggle the overlay.
					if (titleView.getVisibility() == View.GONE) {
						showTitleAndAnchorView();
					} else {
						hideTitleAndAnchorView();
					}
				}
			} else if (id == R.id.btnPopGift) { // 显示送礼界面响应
				LogUtils.i(TAG, "btnPopSendGoods click");
				MobclickAgent.onEvent(this, "sendGift", "底部按扭"); // 运营统计
				TCAgent.onEvent(this, "三视频直播间", "送出礼物");
				if (messageView.faceViewIsShow()) {
					messageView.hideFaceView();
				}
				// With the keyboard open, it is closed first and the dialog opens 200 ms later.
				// The message bar hides only on the user list tab.
				if (softInputVisible) {
					Utils.hideSoftInput(messageView.getEditView(), this);
					messageView.clearFocus();
					if (currentTab == 1) {
						messageView.hide(MessageView.HIDE_FAST);
					}
					messageView.postDelayed(new Runnable() {
						@Override
						public void run() {
							giftDialog.show(null, null, false);
							LogUtils.i(TAG,
									"btnPopSendGoods giftDialog show delayed");
						}
					}, 200);

				} else {
					giftDialog.show(null, null, false);
					LogUtils.i(TAG, "btnPopSendGoods giftDialog show");
				}
				// If the last gift list request failed, the list is fetched again with a timestamp
				// in seconds.
				if (giftDialog.isRequestGiftFaild) {
					String timeStamp = timeStamp();
					GiftManager.getInstance().sendGiftList("room", timeStamp);
				}
			} else if (id == R.id.btn_follow) {
				// The follow and unfollow results arrive as FollowRoom and CancelFollowRoom
				// events, which switch the buttons.
				mRoomRequest.followRoom(String
						.valueOf(RoomLoader.getInstance().roomId));
			} else if (id == R.id.follow_Cancel) {
				mRoomRequest.cencelFwRoom(String
						.valueOf(RoomLoader.getInstance().roomId));
			} else if (id == R.id.iv_xiaowo_header) {
				// The list opens only when there are live mic users; otherwise a toast explains
				// why nothing opens. Opening it strips the local user and copies face URLs across
				// by id.
				if (LiveRoomManager.getInstance().liveMicList.size() > 0) {
					if (lv_xiaowoList.getVisibility() != View.VISIBLE) {
						lv_xiaowoList.setVisibility(View.VISIBLE);
						for (int a = 0; a < LiveRoomManager.getInstance().liveMicList
								.size(); a++) {
							if (LiveRoomManager.getInstance().liveMicList
									.get(a).uid == LiveSDKManager.getInstance()
									.getUid()) {
								// 列表中去掉自己
								LiveRoomManager.getInstance().liveMicList
										.remove(a);
								// Stepping the index back after remove keeps the element that
								// moved into slot a from being skipped.
								a--;
							} else {
								RoomUser user = LiveRoomManager.getInstance().liveMicList
										.get(a);
								if (userFace != null) {
									for (int b = 0; b < userFace.size(); b++) {
										// Entries with an empty id are skipped. Any other id is
										// parsed with Long.parseLong, which throws
										// NumberFormatException on text that is not a number.
										if (!userFace.get(b).guagua_id
												.equals("")
												&& user.uid == Long
														.parseLong(userFace.get(
																b).guagua_id)) {
											user.m_szFaceUrl = userFace.get(b).face;
										}
									}
								}

							}
						}
						if (xiaoWoListViewAdapter == null) {
							xiaoWoListViewAdapter = new LiveXiaoWoListViewAdapter(
									this,
									LiveRoomManager.getInstance().liveMicList,
									userFace);
							lv_xiaowoList
									.setAdapter(xiaoWoListViewAdapter);
						} else {
							xiaoWoListViewAdapter
									.notifyDataSetChanged();
						}

					} else {
						lv_xiaowoList.setVisibility(View.GONE);
					}
				} else {
					ToastUtils.showToast(this,
							getString(R.string.tips_no_follow_anchor_for_moment_room));
				}
			} else if (id == R.id.btnSendFlower) { // 送花响应
				// The count is read from the displayed text. One flower is sent to the current
				// mic's speaker only when the count is positive and that speaker id is above zero.
				int flowerCount = Utils.parseStr2Int(txtFlowerCount.getText()
						.toString());
				if (flowerCount > 0) {
					STRU_MIC_STATE_INFO mac = anchorView.getCurrentMic();
					if (mac != null && mac.m_i64SpeakUserID > 0) {
						try {
							UmengAgent.onEvent(this, "sendFlower"); // 运营统计
							LiveRoomManager.getInstance().getRoomCmdHandler()
									.sendFlower(mac.m_i64SpeakUserID, 1);
							flowerAnimate.playSendFlowerAnimation(this);
						} catch (Exception e) {
							LogUtils.e(TAG, e.toString());
						}

					} else {
						ToastUtils.showToast(this,
								R.string.room_send_flower_fail_no_anchor);
					}
				} else {
					ToastUtils.showToast(this,
							R.string.room_send_flower_fail_no_flower);
				}
			}
		}
	}

	/**
	 * Unix time in whole seconds: 1234567 ms gives "1234".
	 */
	public static String timeStamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public Bitmap getQuickGiftBitmap() {
		return fragQuickGift.getBitmap();
	}

	/**
	 * Maps the special gift counts 188, 521, 999 and 1314 to number images. For any other count
	 * SparseIntArray.get returns 0.
	 */
	private static SparseIntArray chooseToastNumberDrawables = new SparseIntArray();
	static {
		chooseToastNumberDrawables.append(188,
				R.drawable.room_gift_toast_number_one_eight_eight);
		chooseToastNumberDrawables.append(521,
				R.drawable.room_gift_toast_number_five_two_one);
		chooseToastNumberDrawables.append(999,
				R.drawable.room_gift_toast_number_three_nine);
		chooseToastNumberDrawables.append(1314,
				R.drawable.room_gift_toast_number_one_three_one_four);

	}

	/**
	 * The receiver gets videoViewGroup so it can act on the pager when a "videoIndex" broadcast
	 * arrives.
	 */
	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("videoIndex");
		myReciver = new VideoReciver(this, videoViewGroup);
		this.registerReceiver(myReciver, intentFilter);

	}

	/**
	 * Listens for "closePrivateMic" broadcasts; the receiver is given this activity.
	 */
	private void initReceiverPrivateMicClose() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("closePrivateMic");
		privateMicReciver = new VideoPrivateReciver(this);
		this.registerReceiver(privateMicReciver, intentFilter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the speak button is held every key is consumed. Otherwise Back first closes the
		// face panel and only a second press reaches the default handling.
		if (!messageView.speak_btn_down) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (faceViewLayout.getVisibility() == View.VISIBLE) {
					faceViewLayout.setVisibility(View.GONE);
					return true;
				}
				break;
			}
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Infers the soft keyboard state from the root layout's height, because the layout shrinks
	 * when the keyboard opens.
	 */
	private class MyOnResizeListener implements ResizeLayout.OnResizeListener {
		@Override
		public void onResize(int w, int h, int oldw, int oldh) {
			// Only changes of at least 150 px count: 1800 to 1100 means the keyboard opened, 1100
			// to 1800 means it closed, and 1800 to 1760 is ignored. A height of 0 is ignored too.
			LogUtils.i(TAG, "MyOnResizeListener onResize oldh:" + oldh + " h:"
					+ h);
			// 根据布局高度变化判断软键盘状态
			if (h > 0 && Math.abs(h - oldh) >= 150) {
				// A layout that grew means the keyboard closed; one that shrank means it opened.
				if (oldh < h) {
					softInputVisible = false;
				} else {
					softInputVisible = true;
				}

				if (softInputVisible) {
					messageView.getEditView().setMaxLines(2);
				} else {
					messageView.getEditView().setMaxLines(1);
					messageView.getViewGroup().setVisibility(View.VISIBLE);
					messageView.getlayout_send_msg().setVisibility(View.GONE);
					messageView.getRl_select_private()
							.setVisibility(View.GONE);
					messageView.getEditView().clearFocus();
				}
				LogUtils.i(TAG, "softInputVisible:" + softInputVisible);
				// When the message bar ends within 150 px of the screen bottom, the quick gift
				// button is placed 5 px above it and shown. With top 1500 and a button height of
				// 120, topMargin becomes 1375.
				int screenHeight = RoomUtils
						.getScreenHeight(RoomActivity.this);
				int bottom = screenHeight - messageView.getBottom();

				if (bottom < 150) {
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) imgQuickGift
							.getLayoutParams();
					p.topMargin = messageView.getTop()
							- imgQuickGift.getHeight() - 5;
					imgQuickGift.setLayoutParams(p);
					imgQuickGift.setVisibility(View.VISIBLE);
				}

			}
		}

	}

	/**
	 * Fades in over 500 ms, and only when the button is not already visible.
	 */
	private void showQuickGift() {
		if (imgQuickGift.getVisibility() != View.VISIBLE) {
			imgQuickGift.setVisibility(View.VISIBLE);
			Animation animation = new AlphaAnimation(0, 1);
			animation.setDuration(500);
			imgQuickGift.startAnimation(animation);
		}
	}

	/**
	 * Fades out over 500 ms from a visible state only. The view is left INVISIBLE, not GONE, so it
	 * keeps its space.
	 */
	private void hideQuickGift() {
		if (imgQuickGift.getVisibility() != View.GONE && imgQuickGift.getVisibility()!=View.INVISIBLE) {
			imgQuickGift.setVisibility(View.INVISIBLE);
			Animation animation = new AlphaAnimation(1, 0);
			animation.setDuration(500);
			imgQuickGift.startAnimation(animation);
		}
	}

	// 去充值界面 得到钱数后返回处理窗口
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2300 with RESULT_OK is handled. It broadcasts
		// "com.eldanex.action.activity_finish" and asks the gift dialog to reload the balance.
		if (2300 == requestCode && RESULT_OK == resultCode) {
			// activity finish广播
			Intent intent = new Intent("com.eldanex.action.activity_finish");
			sendBroadcast(intent);
			giftDialog.sendMyMoneyRequest();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		LogUtils.d("useTime",
				"跳转-》视频页面 " + (System.currentTimeMillis() - creStart));
		if (messageView != null) {
			messageView.onResume();
		}
		if (anchorView != null) {
			anchorView.onResume();
		}
		if (videoViewGroup != null && videoViewGroup.videoViewPager != null) {
			// The mic index saved in onPause is given back to the pager only when the pager
			// exists.
			videoViewGroup.setLastSelectMicIndex(micIndex);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (anchorView != null) {
			anchorView.onPause();
		}
		if (videoViewGroup != null && videoViewGroup.videoViewPager != null) {
			micIndex = videoViewGroup.getCurrentMicIndex();
		}
		// messageView is paused only while its speak button is visible.
		if (messageView != null
				&& (messageView.speak_btn.getVisibility() == View.VISIBLE)) {
			messageView.onPause();
		}
		super.onPause();
	}

	private void initDebug() {
		txtTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}

	/**
	 * CountDownTimer that carries the mic and gift ids for a send; both callbacks are empty, so
	 * running it has no effect.
	 */
	private class MyCountDownTimer extends CountDownTimer {
		// 参数依次为:总时长,计时间隔(ms),以及送礼物需要的参数

		public STRU_MIC_STATE_INFO mac;
		public int baseGoodsId;
		public int giftId;

		public MyCountDownTimer(long millisInFuture, long countDownInterval,
				STRU_MIC_STATE_INFO mac, int giftId, int baseGoodsId) {
			super(millisInFuture, countDownInterval);
			this.mac = mac;
			this.baseGoodsId = baseGoodsId;
			this.giftId = giftId;
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
		}
	}

	/**
	 * Shows a gift toast over the public chat page and removes it 2000 ms later. The number image
	 * comes from the count, and both name fields show the sender's name cut to 8 characters.
	 */
	public void playGiftToast(GiftAnim giftAnim, Bitmap giftBmp) {
		String senderName = giftAnim.sender;
		String receiverName = giftAnim.receiver;
		senderName = limitString(senderName, 8);
		receiverName = limitString(receiverName, 8);
		int num = giftAnim.num;
		String unit = giftAnim.unit;
		if (inflater == null) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		final View view = inflater.inflate(R.layout.room_gift_toast, null);
		TextView tvSender = (TextView) view.findViewById(R.id.tv_gift_sender);
		TextView tvSenderBold = (TextView) view
				.findViewById(R.id.tv_gift_sender_bold);
		ImageView ivGiftSrc = (ImageView) view.findViewById(R.id.tv_gift_src);
		ImageView ivGiftNumber = (ImageView) view
				.findViewById(R.id.iv_gift_number);
		// Counts outside the table give resource id 0.
		ivGiftNumber.setImageResource(chooseToastNumberDrawables.get(num));
		tvSender.setText(senderName);
		tvSenderBold.setText(senderName);
		ivGiftSrc.setImageBitmap(giftBmp);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = 10;
		// The entry animation is built once and reused. Its start offset, half of the wrapper's
		// measured height minus 60 dp, is fixed at the first call.
		if (enter_transanim == null) {
			enter_transanim = new TranslateAnimation(0, 0, public_panel_view_wrapper.getMeasuredHeight() / 2-Utils.dip2px(this,60), 0);
			enter_transanim.setDuration(200);
		}
		view.setAnimation(enter_transanim);
		view.startAnimation(enter_transanim);
		public_panel_view_wrapper.addView(view, params);

		// After 2000 ms the toast starts its fade, is set to GONE and is removed from the wrapper
		// in the same step.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (out_anim == null) {
					out_anim = new AlphaAnimation(1, 0);
					out_anim.setDuration(500);
				}
				view.setAnimation(out_anim);
				view.startAnimation(out_anim);
				view.setVisibility(View.GONE);
				if (public_panel_view_wrapper != null) {
					public_panel_view_wrapper.removeView(view);
				}
			}
		}, 2000);
	}

	/**
	 * Strings longer than limit keep limit - 1 characters plus "...": "ABCDEFGHIJ" with limit 8
	 * becomes "ABCDEFG...". Strings of up to limit characters are returned unchanged.
	 */
	private String limitString(String oriStr, int limit) {
		String result = oriStr;
		if (oriStr.length() > limit) {
			result = oriStr.substring(0, limit - 1) + "...";
		}
		return result;
	}

	/**
	 * Only a count of 3 changes anything: it hides the more button and marks the room as
	 * multi-mic. Other counts leave the earlier state in place.
	 */
	@Override
	public void onReceiveMicCount(int micCount) {
		if (micCount == 3) {
			findViewById(R.id.btnMore).setVisibility(View.GONE);
			isSingleMic = false;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtils.d(TAG, "onNewIntent");
		super.onNewIntent(intent);
		String refferKey = intent.getStringExtra("referKey");
		RoomDetailInfo room = (RoomDetailInfo) intent
				.getSerializableExtra("roomDetail");
		// The room is switched only when both the referKey and roomDetail extras are present;
		// otherwise the new intent is ignored.
		if (refferKey != null && room != null) {
			changeToNewRoom(intent, room);
		}
	}

	/**
	 * Reuses this activity for another room. It closes the session, records statistics and stops
	 * the players before entering the new room. After that it refreshes the user list, clears both
	 * chats and returns to the first tab.
	 */
	private void changeToNewRoom(Intent intent, RoomDetailInfo room) {
		// 关闭房间逻辑管理
		LiveRoomManager.getInstance().close(true, true);

		RoomLoader.getInstance().recordStatistics();

		// 停止房间播放器
		PlayerManager.getInstance().stopAllPlayer(false,
				LiveSDKManager.getInstance().getApplication());

		// 设置房间基础信息
		roomId = room.room_id;
		// The anchor id from the intent is stored, but enterRoom below is given 0.
		anchorId = Utils.parseStr2Int(intent.getStringExtra("AnchorId"));
		roomDetail = room;
		// 进入新房间 并刷新底部用户列表数据
		RoomLoader.getInstance().enterRoom(this, room, 0);
		user_list_view.sendRoomDetail();
		user_list_view.sendFavoriteStateRequest();
		if (public_panel_view != null) {
			public_panel_view.clearChat();
		}
		if (private_panel_view != null) {
			private_panel_view.clearChat();
		}
		contentViewPager.setCurrentItem(0);
	}

	/**
	 * 点击吊顶Marquee事件
	 * 
	 * @param runWayRS
	 */
	@Override
	public void marqueeTvClick(RunWayRS runWayRS) {
		// A marquee entry carries only the room id and name, so the switch starts from a
		// RoomDetailInfo that holds just those two fields.
		if (null != runWayRS) {
			LogUtils.d("marquee", runWayRS.roomID + " ");
			RoomDetailInfo detailInfo = new RoomDetailInfo();
			detailInfo.room_id = runWayRS.roomID;
			detailInfo.room_name = runWayRS.roomName;
			changeToServiceRoom(detailInfo);
		}

	}

	/**
	 * Follows the same switch sequence as changeToNewRoom, with anchorId forced to 0;
	 * public_panel_view is used without a null check.
	 */
	private void changeToServiceRoom(RoomDetailInfo room) {
		// 关闭房间逻辑管理
		LiveRoomManager.getInstance().close(true, true);

		RoomLoader.getInstance().recordStatistics();

		// 停止房间播放器
		PlayerManager.getInstance().stopAllPlayer(false,
				LiveSDKManager.getInstance().getApplication());

		// 设置房间基础信息
		roomId = room.room_id;
		anchorId = 0;
		roomDetail = room;
		// 进入新房间 并刷新底部用户列表数据
		RoomLoader.getInstance().enterRoom(this, room, 0);
		user_list_view.sendRoomDetail();
		user_list_view.sendFavoriteStateRequest();
		public_panel_view.clearChat();
		if (private_panel_view != null) {
			private_panel_view.clearChat();
		}

		contentViewPager.setCurrentItem(0);
	}

	public STRU_MIC_STATE_INFO getMIC_STATE_INFO() {
		return anchorView != null ? anchorView.getCurrentMic() : null;
	}

	public boolean isSingleMic() {
		return isSingleMic;
	}

	/**
	 * A fragment with start and stop controls for a speed readout. startSpeed resets the counters
	 * and posts the update runnable; stopSpeed drops every callback on its handler, and onDestroy
	 * calls it.
	 */
	@SuppressLint("ValidFragment")
	public class SpeedDialog extends Fragment implements View.OnClickListener {
		private long startTime;

		private View viewSpeedContent;
		private TextView tvSpeedCurrent;
		private TextView tvSpeedAvg;
		private TextView tvSpeedAvgTime;
		private Button btnStartSpeed;
		private Button btnStopSpeed;

		private Handler mHandler = new Handler();
		private long lastTimeFlow = 0;
		private long startTimeFlow = 0;
		private long minute = 0;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			stopSpeed();
		}

		@Override
		public void onClick(View v) {
		}

		private void startSpeed() {
			btnStartSpeed.setVisibility(View.GONE);
			viewSpeedContent.setVisibility(View.VISIBLE);
			lastTimeFlow = 0;
			startTimeFlow = 0;
			startTime = 0;
			minute = 0;

			mHandler.post(updateCurrentNetWorkSpeed);
		}

		private void stopSpeed() {
			btnStartSpeed.setVisibility(View.VISIBLE);
			viewSpeedContent.setVisibility(View.GONE);
			mHandler.removeCallbacksAndMessages(null);
		}

		private Runnable updateCurrentNetWorkSpeed = new Runnable() {
			@Override
			public void run() {
			}
		};
	}

	private long time_delay;

	/**
	 * Shows the message bar only from GONE and hides it slowly only from VISIBLE; INVISIBLE is a
	 * no-op.
	 */
	private void setMessageViewVisible(int visible) {
		switch (visible) {
		case View.VISIBLE:
			if (messageView.getVisibility() == View.GONE) {
				messageView.show(null, null, false);
			}
			break;
		case View.INVISIBLE:
			break;
		case View.GONE:
			if (messageView.getVisibility() == View.VISIBLE) {
				messageView.hide(MessageView.HIDE_SLOW);
			}
			break;
		}
	}

	MyCountDownTimer timer = null;
	/**
	 * Repeats the last quick gift. With no stored gift, or a count of zero or less, the gift
	 * dialog opens instead. Otherwise the same gift ids and count are sent to the current mic's
	 * speaker.
	 */
	private View.OnClickListener quickGiftOnClickListener = new View.OnClickListener() {
		GiftAnim giftAnim = null;

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(RoomActivity.this, "sendGift","底部按扭");
			if (QuickGiftHelper.lastGift == null
					|| QuickGiftHelper.lastGiftNum <= 0) {
				giftDialog.show(null, null, true);
			} else {
				STRU_MIC_STATE_INFO mac = anchorView.getCurrentMic();
				// The button is disabled while the send is prepared and enabled again on both
				// branches.
				v.setClickable(false);
				if (mac != null && mac.m_i64SpeakUserID > 0) {
					int giftId = Utils
							.parseStr2Int(QuickGiftHelper.lastGift.giftId);
					int baseGoodsId = Utils
							.parseStr2Int(QuickGiftHelper.lastGift.base_good_id);
					int num = QuickGiftHelper.lastGiftNum;
					v.setClickable(true);
					try {
						LiveRoomManager.getInstance().getRoomCmdHandler()
								.sendGoods(mac.m_i64SpeakUserID, "", giftId,
										baseGoodsId, num);
					} catch (Exception e) {
						LogUtils.printStackTrace(e);
					}
				} else {
					ToastUtils.showToast(RoomActivity.this,
							R.string.room_send_flower_fail_no_anchor);
					v.setClickable(true);
				}
			}
		}
	};

	/**
	 * The page start and entry analytics events are logged in onStart; onDestroy sends the
	 * matching page end and exit events.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		TCAgent.onPageStart(this, "三视频直播间");
		TCAgent.onEvent(this, "三视频直播间", "进入房间");
	}

	@Override
	protected void onDestroy() {
		LogUtils.i(TAG, "RoomActivity onDestroy");
		super.onDestroy();
		TCAgent.onPageEnd(this, "三视频直播间");
		TCAgent.onEvent(this, "三视频直播间", "退出房间");
	}

	/**
	 * Teardown order: RoomLoader is finished, the session logged out and its connections closed,
	 * statistics recorded, and every player stopped. After that, the mic selection is reset and
	 * the surfaces are stripped from the pager. Any exception in that block is swallowed, then the
	 * receivers are unregistered and super.finish runs.
	 */
	@Override
	public void finish() {
		LogUtils.i(TAG, "RoomActivity finish");
		try {
			RoomLoader.getInstance().finish();
			// 登出房间
			LiveRoomManager.getInstance().getRoomCmdHandler().reqLogout();
			// 关闭所有连接
			LiveRoomManager.getInstance().close(true, true);
			RoomLoader.getInstance().recordStatistics();
			// 停止所有播放
			PlayerManager.getInstance().stopAllPlayer(true,
					LiveSDKManager.getInstance().getApplication());

			// Mic type 0 and index 0 are the same reset values used when returning from a private
			// mic.
			PlayerManager.getInstance().abyMicType = 0;
			PlayerManager.getInstance().abyMicIndex = 0;
			user_list_view.userImageLoader.onDestroy();
			frontClickTime = 0;
			frontPrivateMicTime = 0;
			// The surface view is removed from every pager child except the one at (currentItem +
			// 1) % 3: with current item 0, child 1 keeps its surface.
			LoopViewPager vp = (LoopViewPager) findViewById(R.id.videoViewPager);
			int currentItem = vp.getCurrentItem();
			if (vp.getChildCount() > 1) {
				for (int i = 0; i < vp.getChildCount(); i++) {
					if (i != (currentItem + 1) % 3) {
						ViewGroup view = (ViewGroup) vp.getChildAt(i);

						RoomRtpVideoSurfaceView sv = (RoomRtpVideoSurfaceView) view
								.findViewById(R.id.streamVideoView);
						view.removeView(sv);
					}
				}
			}
		} catch (Exception e1) {
		}
		// Both receivers are null when onCreate ended early (no roomDetail, or no network), so
		// each unregister call is guarded.
		if (privateMicReciver != null) {
			unregisterReceiver(privateMicReciver);
		}
		PlayerManager.getInstance().getMicCount();
		if (myReciver != null) {
			unregisterReceiver(myReciver);
		}
		super.finish();
		// closeRoom is posted, so it runs after finish returns and stops the players a second
		// time.
		handler.post(new Runnable() {

			@Override
			public void run() {
				closeRoom();
			}
		});

	}

	/**
	 * Clears the private mic request flag, stops the players once more and marks the package gift
	 * tip as seen.
	 */
	private void closeRoom() {
		isRequestPrivateMic = false;
		// 再次确保释放播放器
		PlayerManager.getInstance().stopAllPlayer(true,
				LiveSDKManager.getInstance().getApplication());
		hiddenPackageTip();
	}

	private void hiddenPackageTip() {
		LogUtils.i(TAG, "hiddenPackageTip");
		// The preference defaults to -1 when missing and is written as 1 only when it is not
		// already 1.
		int tip = PreferencesUtils.getSharePrefInt(this, "guagua",
				"send_package_gift_tip", -1);
		if (tip != 1) {
			PreferencesUtils.putSharePref(this, "guagua",
					"send_package_gift_tip", 1);
		}
	}

	/**
	 * NORMAL is the big-plus-two-small layout; THREE_VIDEO covers both the side-by-side layout and
	 * the single private mic view.
	 */
	public enum VideoMode {
		NORMAL, THREE_VIDEO
	}
}
