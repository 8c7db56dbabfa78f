/*
 * Runs one live-stream room screen: doCreate inflates the room layout and logs into the room,
 * fetching the CQS server list first when none is cached. It then starts the video player and
 * registers this object with EventBus and for connectivity broadcasts. Room socket packets and
 * RoomRequest replies arrive as EventBus events, and the @Subscribe handlers turn them into chat
 * lines, gift animations, fly-screen items, dialogs or the finished-room view. A Handler built on
 * this object carries delayed work: mic-state retries, share results and logout actions. Callers
 * must run doCreate first, then doStart, doResume and doPause with the activity lifecycle, and
 * doClose last, which unregisters everything and nulls the activity and handler. Room-wide state
 * lives in the LiveRoomManager singleton: mic index, CMS address, channel IDs and user lists.
 */
package com.eldanex.commerce.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.dialog.ConfirmDialog;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.app.ActivityStack;
import com.eldanex.commerce.lib.widget.ui.GAlertDialog;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.RoomParams;
import com.eldanex.commerce.sdk.SensitivewordFilterInterface;
import com.eldanex.commerce.sdk.bean.ChatListDisplay;
import com.eldanex.commerce.sdk.bean.CqsService;
import com.eldanex.commerce.sdk.bean.DialogDismissOrShow;
import com.eldanex.commerce.sdk.bean.FinishBean;
import com.eldanex.commerce.sdk.bean.Gift;
import com.eldanex.commerce.sdk.bean.HomeAnchor;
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
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CHECK_CAS_KEEP_LIVE_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_ASK_ACTION_RQ;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LEAVE_USER_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LIVE_BROADCAST_MSG_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LIVE_PUBLISH_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LOGIN_ROOM_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LOGOUT_ROOM_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MANAGER_ON_USER_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MANAGER_ON_USER_ID_V4;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MEDIA_CONFIG_ID;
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
import com.eldanex.commerce.sdk.event.PlayerEvent;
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
import com.eldanex.commerce.sdk.room.pack.rlsp.sub.STRU_RLSP_SVR_ROOM_NUMBER_NOTIFY;
import com.eldanex.commerce.sdk.room.praise.DoLike;
import com.eldanex.commerce.sdk.room.praise.SCS000011;
import com.eldanex.commerce.sdk.room.praise.SSC000015;
import com.eldanex.commerce.sdk.ui.animationEffects.view.MovieAnimator;
import com.eldanex.commerce.sdk.ui.animationEffects.view.MovieDisplayer;
import com.eldanex.commerce.sdk.ui.animationEffects.view.PresentViewer;
import com.eldanex.commerce.sdk.ui.animationEffects.view.RunnerLayout;
import com.eldanex.commerce.ui.home.LoginActivity;
import com.eldanex.commerce.utils.UIUtils;
import com.tencent.tauth.Tencent;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Works as a controller object, not a view: it owns the inflated content view and forwards
 * activity-like calls (findViewById, getString, getResources) through the Activity given to
 * doCreate. It implements Handler.Callback for its own delayed messages, PlayerMonitorListener for
 * playback stalls, the dialog show and dismiss listeners for the gift and share dialogs, and
 * PlatformActionListener for ShareSDK results.
 */
public class LiveViewBuilder implements Handler.Callback, PackConstants, PlayerManager.PlayerMonitorListener,
        DialogInterface.OnDismissListener, DialogInterface.OnShowListener, PlatformActionListener, AdapterView.OnItemClickListener {

    /**
     * Bottom bar item ids. setupRoomView pairs six of them with icons, and onBottomBarItemClick
     * switches on them. The 201 to 205 ids are share sub-menu entries; each one sends a share
     * notice for the anchor through the room command handler and then opens that platform's share.
     */
    public static final int BOTTOM_BAR_CHARGE = 7;
    public static final int BOTTOM_BAR_CLOSE = 8;
    public static final int BOTTOM_BAR_GAME = 9;
    public static final int BOTTOM_BAR_GIFT = 1;
    public static final int BOTTOM_BAR_MESSAGE = 4;
    public static final int BOTTOM_BAR_PRIVATE_CHAT = 3;
    public static final int BOTTOM_BAR_SHARE = 2;
    public static final int BOTTOM_BAR_SHARE_QQ = 204;
    public static final int BOTTOM_BAR_SHARE_QQZONE = 205;
    public static final int BOTTOM_BAR_SHARE_WCHAT = 202;
    public static final int BOTTOM_BAR_SHARE_WCHAT_FRIENDS = 203;
    public static final int BOTTOM_BAR_SHARE_WEIBO = 201;
    public static final int BOTTOM_HORN_MSG = 10;

    /**
     * Message codes for mHandler that end a dialog state. LOGOUT_ROOM finishes the activity,
     * LOGOUT_APP also clears the user and returns to the login screen, and ONLY_DISMISS only
     * closes the fragment dialog. strikeOutRoom posts LOGOUT_ROOM and limitIp posts LOGOUT_APP.
     */
    public static final int LOGOUT_ROOM = 100;
    public static final int LOGOUT_APP = 101;
    public static final int ONLY_DISMISS = 102;

    private static final String TAG = "RoomBaseActivity";
    /**
     * Incremented by the TEST_MSG handler case on every sample line, so consecutive lines read as
     * numbers 0, 1, 2 and so on.
     */
    private int testMsgNum = 0; //测试发送聊天内容，消息编号。

    /**
     * 直播刚开始，连接超时的检测。
     */
    protected static final int WHAT_CHECK_TIMEOUT = 999;
    /**
     * Thirty seconds in milliseconds. doCreate posts WHAT_CHECK_TIMEOUT with this delay, player
     * event 10 removes it, and if it fires first handleMessage only logs it.
     */
    protected static final int TIMEOUT_DELAY = 30 * 1000;   //无法连接超时检测。
    /**
     * handleMessage case that shows a sample chat line and posts itself again 1000 ms later, so
     * once started it repeats every second until doClose clears the handler.
     */
    private static final int TEST_MSG = 10000000;

    /**
     * 40 dp converted to pixels once in doCreate through Utils.dip2px.
     */
    protected int flyMoveH;

    /**
     * 跑道，用于显示喇叭和超级礼物消息
     */
    protected RunnerLayout runnerLayout;

    /**
     * 高等级用户进场动画
     */
    private MovieDisplayer movieDisplayer;

    /**
     * Fields from the last runway notice, written by getRunawayCallBack. getMicInfoCallBack later
     * compares giftRoomId with this room and recvUid with the mic-info user before it shows a
     * super-gift fly item, so only the most recent notice can match.
     */
    int giftRoomId;

    String sendName;

    String recvName;

    long sendId;

    long recvUid;

    /**
     * 邀请方房间ID
     */
    int roomId;

    /**
     * otherAnchor and liveDatas, with roomId above, are filled by getBugleOrSuperGiftBeanCallBack.
     * The transfer dialog's positive button reads them at click time, so if several notices arrive
     * before the click, the latest one decides where the switch goes.
     */
    RoomUser otherAnchor;

    LiveData liveDatas;

    protected static final boolean GIFT_DEBUG = false;

    /**
     * Created in doCreate before enterRoom. Server list, balance, user info, follow state, coin
     * totals, face lists and share logs are all requested through it, and the replies come back as
     * EventBus events handled below.
     */
    protected RoomRequest mRoomRequest;

    /**
     * showFragmentDialog dismisses the current fragment before it creates another, and
     * dismissDialog nulls this field, so at most one is referenced at a time.
     */
    protected LiveRoomDialogFragment mLiveRoomDialogFragment;

    //打赏条数
    protected LuckGiftContainer luck_gift_show_container;

    /**
     * Copied from RoomParams.roomId in doCreate. Used for login and reLogin, the gift dialog, and
     * the recharge page opened from the bottom bar and the no-money dialog.
     */
    public int roomid = 0;

    /**
     * Lets receivePrivateAndLiveMicCallBack request the anchor mic's CMS only once per entry.
     * doClose and reLogin set it back to true so the next login asks again.
     */
    public boolean isFirstEnter1171 = true;
    public boolean isFirst1057 = true;
    /**
     * -1 means the anchor's mic slot is not known yet. sendCMS and
     * receivePrivateAndLiveMicCallBack set it, onLoginFinished and doClose reset it, and
     * onManagerActionCallBack compares a closed mic against it.
     */
    public int micIndex = -1;

    /**
     * Set to LiveRoomManager.getInstance() in doCreate; the rest of the class mostly calls
     * getInstance directly instead of using this field.
     */
    public LiveRoomManager roomManager;

    /**
     * Host hooks. goCloseState runs for close requests and for a FinishBean with nextPos 20000;
     * onTransmitor runs when the user accepts switching to another anchor's room. doClose nulls
     * mCallback, so neither hook fires after teardown.
     */
    public interface StateCallback {

        void goCloseState();

        void onTransmitor(HomeAnchor anchor);

    }

    private static final int DIALOG_DISMISS_DELAY = 3000;         //顶弹框消失时间
    /**
     * The same value 4 is passed as the type to showFragmentDialog for a forced logout, a locked
     * room and failed logins.
     */
    public static final int DIALOG_BE_STRIKED_OUT_ROOM = 4;  //请求踢出房间错误

    /**
     * handleMessage casts msg.obj of this code to RoomUser and passes it to receiveNewUserInRoom,
     * so senders must attach one.
     */
    protected static final int NEW_USER_IN_ROOM = 1010;
    protected static final int WHAT_REQ_MIC_STATE = 1009;
    /**
     * Delay in milliseconds between WHAT_REQ_MIC_STATE retries in onPlayerJunk and handleMessage.
     */
    private static final int RELOGIN_ROOM_DELAY = 1000;

    /**
     * Set in doCreate and nulled at the end of doClose. getResources, getApplicationContext,
     * getSystemService and the dialog builders all go through it, so none of them may run after
     * doClose.
     */
    private Activity activity;

    /**
     * Inflated with no parent in doCreate. The host attaches it through getContentView, and
     * doClose casts its parent to ViewGroup to remove it.
     */
    private View mContent;

    /**
     * True between a DialogDismissOrShow with isShow 1 and one with isShow 2. While it is true,
     * the touch-outside and keyboard-hidden paths leave the bottom bar hidden.
     */
    private boolean isMsgDialogShow = false;
    private static final String WAKE_LOCK_TAG = "LiveWakeLockTag";
    private RoomFinishedView mRoomFinishedView;

    /**
     * Index order matches openShare: 0 WeChat, 1 WeChat moments, 2 Weibo, 3 QQ, 4 QZone. The two
     * WeChat entries share one label, as do the two QQ entries.
     */
    public int[] shareTagNameArray = new int[]{
            R.string.li_share_wechat,
            R.string.li_share_wechat,
            R.string.li_share_weibo,
            R.string.li_share_qq,
            R.string.li_share_qq
    };

    /**
     * Freeze-frame bitmap captured in onEventSurfaceDestroy; recycled and cleared when player
     * event 10 reports playback again.
     */
    Bitmap bmp = null;

    private ArrayList<UserListFace.UserFace> userFace;

    /**
     * Built with this object as callback, so handleMessage runs its messages on the looper of the
     * thread that called doCreate. doClose removes every pending message and nulls it.
     */
    protected Handler mHandler;

    /**
     * Built once by sendMenDialogShow and reused; only its message text changes between shows.
     */
    private GAlertDialog.Builder mImmediateTransmissionDialogBuilder;

    protected MessagePanel mMessagePanel;
    protected GiftShowContainer mGiftShowContainer;

    protected RoomUsersView mUsersView;

    protected ShareDialog mShareDialog;
    protected LiveGiftDialog mGiftDialog;

    protected FrameLayout mRootView;

    private RoomParams mRoomParams;


    protected RoomBottomBar mRoomBottomBar;
    protected PraiseView mPraiseView;

    private PresentViewer presentViewer;

    protected LiveSDKManager mSdkManager;

    /**
     * 敏感词过滤实例。
     */
    protected SensitivewordFilterInterface mSensitiveWordFilter;

    ConfirmDialog conDialog;

    /**
     * Registered for CONNECTIVITY_ACTION in doCreate and unregistered in doClose.
     */
    private NetChangeReceiver mNetChangeReceiver;

    //用户信息
    private ArrayMap<Long, RoomUserInfo> mUserInfos;

    private StateCallback mCallback;

    /**
     * Overwritten by the gift handlers with the sender's room-list name, or an empty string when
     * the sender is not listed; the chat handler only logs it.
     */
    private String realName;

    protected LiveVideoView mVideoView;

    /**
     * Partial wake lock created in doCreate; doResume acquires it and doPause releases it.
     */
    private PowerManager.WakeLock mWakeLock;

    private boolean mIsFollowed;

    /**
     * True after player event 10, false after event -1, event 8001 or a lost network. The
     * WHAT_REQ_MIC_STATE retry stops once this is true and no stall is counted.
     */
    protected boolean mIsVideoReady;

    /**
     * Reacts to connectivity changes: tells the video view whether a network is active and, when
     * none is, marks the video not ready and shows the network-error toast.
     */
    private class NetChangeReceiver extends BroadcastReceiver {

        /**
         * Registering for CONNECTIVITY_ACTION delivers the current sticky broadcast at once. This
         * flag drops that first delivery so only later changes count.
         */
        private boolean isFirstReceive = true;

        /**
         * Holds the active network type, or -1 when none is active; only this receiver writes it.
         */
        private int lastNetType = -1;

        @Override
        public void onReceive(Context context, Intent intent) {

            // A null intent or an empty action is ignored before any system service is queried.
            if (intent == null) {
                return;
            }

            if (isFirstReceive) {
                isFirstReceive = false;
                return;
            }

            String action = intent.getAction();

            if (TextUtils.isEmpty(action)) {
                return;
            }

            LogUtils.d(TAG, "NetChangeReceiver: is Connected " + Utils.isNetworkConnected(getApplicationContext()) +
                    " isNetworkAvailable: " + Utils.isNetworkConnected(getApplicationContext()));
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

                ConnectivityManager m = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when no network is active, which is the branch
                // that reports the loss.
                NetworkInfo networkInfo = m.getActiveNetworkInfo();
                if (networkInfo != null) {
                    int netType = networkInfo.getType();
                    lastNetType = netType;

                    if (mVideoView != null) {
                        mVideoView.noticeNetWorkChanged(true);
                    }

                } else {
                    lastNetType = -1;

                    if (mVideoView != null) {
                        mVideoView.noticeNetWorkChanged(false);
                    }

                    // Clearing readiness keeps later WHAT_REQ_MIC_STATE passes from treating the
                    // stream as playing.
                    mIsVideoReady = false;
                    ToastUtils.showToast(getApplicationContext(), R.string.live_net_error);
                }
            }
        }
    }

    /**
     * Static, so every instance shares one timestamp. doClose sets it before its printtime("t1")
     * to "t5") calls, so each logged value is the milliseconds spent since the previous step.
     */
    static long last_time = 0;

    /**
     * Logs the milliseconds since last_time, then moves last_time to now. For example, calls at
     * 1000 ms and 1250 ms log the second one as 250.
     */
    public void printtime(String tag) {

        long time = System.currentTimeMillis() - last_time;
        Log.i("LiveViewBuilder", tag + ":" + time);
        last_time = System.currentTimeMillis();
    }

    /**
     * Activity-style helpers: findViewById searches the inflated content, and the other helpers
     * forward to the activity, so they fail once doClose has nulled it.
     */
    private View findViewById(int id) {
        return mContent.findViewById(id);
    }

    private String getString(int resid) {
        return getResources().getString(resid);
    }

    private Context getApplicationContext() {
        return activity.getApplicationContext();
    }

    private Object getSystemService(String name) {
        return activity.getSystemService(name);
    }

    public View getContentView() {
        return mContent;
    }

    /**
     * Setup order matters. The layout is inflated first because findViewById reads mContent, and
     * the activity, params, handler and request object are stored before enterRoom uses them.
     * mVideoView is found before sendCMS, which calls into it, and the views are bound before
     * setupRoomView and the loading view use them. The final step posts the 30 s timeout check.
     */
    public void doCreate(Activity acivity, RoomParams params, StateCallback callback) {
        LogUtils.e("aaa", "doCreate-----begin");
        LayoutInflater inflater = acivity.getLayoutInflater();
        // Inflated with a null parent, so the layout stays detached until the host adds
        // getContentView to its hierarchy.
        mContent = inflater.inflate(R.layout.live_view_builder, null);

        // Registration comes before enterRoom, so replies to the server-list and login requests
        // can reach this object's handlers.
        EventBusManager.getInstance().register(this);
        this.activity = acivity;
        mRoomParams = params;
        mCallback = callback;
        roomManager = LiveRoomManager.getInstance();

        mSdkManager = LiveSDKManager.getInstance();
        roomid = mRoomParams.roomId;
        roomManager.anchorId = mRoomParams.anchorId;
        // Must exist before any message is posted; onPlayerJunk, the share callbacks and the
        // timeout check all send through it.
        mHandler = new Handler(this);

        mRoomRequest = new RoomRequest();

        mUserInfos = new ArrayMap<>();

        enterRoom(mRoomRequest);

        // Only created here; doResume acquires it.
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);

        mVideoView = (LiveVideoView) findViewById(R.id.room_video_view);

        // When isUpLoad is false, the player is started straight from RoomParams.liveData.
        // Otherwise the CMS address comes later through receivePrivateAndLiveMicCallBack and
        // onCMSChangeCallBack.
        if (!LiveRoomManager.getInstance().isUpLoad) {
            sendCMS();
        }

        mSensitiveWordFilter = mSdkManager.getSensitivewordFilter();

        mRootView = (FrameLayout) findViewById(R.id.li_room_root_view);
        runnerLayout = (RunnerLayout) findViewById(R.id.runnerLayout);
        mFreezeView = findViewById(R.id.freeze_frame);
        mMessagePanel = (MessagePanel) findViewById(R.id.layout_message_panel);
        mMessagePanel.setAnchorId(mRoomParams.anchorId);
        mMessagePanel.setRoomContext(acivity);
        // The system greeting is the first line in the chat panel, ahead of any room traffic.
        mMessagePanel.showSystemMsg(getResources().getString(R.string.sdk_room_first_system_msg));

        mRootLayout = (ResizeLayout) findViewById(R.id.room_root_layout);
        // The listener tells a keyboard opening from a keyboard closing by how much the root
        // height changes.
        mRootLayout.setOnResizeListener(new LayoutResizeListener());

        //用户列表
        mUsersView = new RoomUsersView(acivity, mRoomParams.anchorId, mRoomParams.anchorName, mRoomParams.anchorHead, mRoomParams.isFollowed, LiveRoomManager.getInstance().getUserList());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 places the users view first among the root layout's children, so the other
        // children draw over it.
        mRootLayout.addView(mUsersView, 0, lp);

        //主功能按钮项
        mRoomBottomBar = (RoomBottomBar) findViewById(R.id.layout_room_bottom_bar);

        mPraiseView = (PraiseView) findViewById(R.id.praise_view);

        mGiftShowContainer = (GiftShowContainer) findViewById(R.id.gift_show_container);

        //打赏收到条数
        luck_gift_show_container = (LuckGiftContainer) findViewById(R.id.luck_gift_show_container);

        presentViewer = (PresentViewer) findViewById(R.id.big_gift_present_viewer);
        movieDisplayer = (MovieDisplayer) findViewById(R.id.movie_displayer);

        mGiftDialog = new LiveGiftDialog(acivity, roomid);
        // The gift and share dialogs both report show and dismiss to this object, which hides the
        // bottom bar and message panel while either is on screen.
        mGiftDialog.setOnDismissListener(this);
        mGiftDialog.setOnShowListener(this);

        mShareDialog = new ShareDialog(acivity);
        mShareDialog.setOnDismissListener(this);
        mShareDialog.setOnShowListener(this);

        // Asks for the anchor's coin total; onEventUserTotalCoin shows it and asks again when the
        // reply fails.
        requestMoney();

        mNetChangeReceiver = new NetChangeReceiver();
        acivity.registerReceiver(mNetChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        flyMoveH = Utils.dip2px(acivity, 40);

        setupRoomView();
        // The field list names what the balance reply should carry; onEventUserBalance uses its
        // money value.
        mRoomRequest.reqUserBalance(LiveSDKManager.getInstance().getUid(), "ide,grade,face,money");
        mRoomFinishedView = new RoomFinishedView(acivity);
        // The loading overlay is added only when the video view is not already playing; player
        // event 10, event 8001, the mic-state handler and the CMS change handler remove it.
        if (!mVideoView.isHavePlay()) {
            mRoomLoadingView = new RoomLoadingView(acivity, mRoomParams.anchorHead);
            mRootView.addView(mRoomLoadingView);
        }

        // Anchor details and follow state are requested only for a positive anchor id.
        if (mRoomParams.anchorId > 0) {
            mRoomRequest.reqRoomUserInfo(mRoomParams.anchorId, "gradelevel,face,income,fnum");
            mRoomRequest.reqIsFollow(mRoomParams.anchorId);
        }

        if (mHandler != null) {
            // Player event 10 removes this message if playback starts within 30 s.
            mHandler.sendEmptyMessageDelayed(WHAT_CHECK_TIMEOUT, TIMEOUT_DELAY);
        }

        LogUtils.e("aaa", "doCreate-----end");
    }

    public void doStart() {
        // Refreshes the unread message count held by MSGMananger; onEventNumberWeidu shows it on
        // the bottom bar.
        MSGMananger.mInstance.refreshSiWeiduNumber();

        TCAgent.onPageStart(activity, "直播间");
        TCAgent.onEvent(activity, "直播间", "进入房间");
    }

    //onResume
    public void doResume() {
        // Paired with doPause; the lock keeps the CPU running while the room is in the foreground.
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
    }

    //onPause
    public void doPause() {
        if (mWakeLock != null) {
            // With reference counting off, one release frees the lock however many times doResume
            // acquired it.
            mWakeLock.setReferenceCounted(false);
            mWakeLock.release();
        }

        // Open gift and share dialogs are dismissed so they are not left showing behind a paused
        // screen.
        if (mGiftDialog != null && mGiftDialog.isShowing()) {
            mGiftDialog.dismiss();
        }
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
    }

    //onClose
    public void doClose() {

        // Teardown roughly reverses doCreate. The callback is dropped first so no host hook runs
        // during teardown. Then the view is detached, the room is left, the flags go back to their
        // initial values, the player and handler are stopped, the listeners and subscriptions are
        // removed, and the activity reference goes last.
        mCallback = null;
        last_time = System.currentTimeMillis();

        // The cast assumes the host attached mContent to a ViewGroup parent before this call.
        ViewGroup parent = (ViewGroup) mContent.getParent();
        parent.removeViewInLayout(mContent);

        // The logout request goes out before LiveRoomManager.close further down.
        LiveRoomManager.getInstance().getRoomCmdHandler().reqLogout();

        // Clearing the shared config makes the next onEventSurfaceDestroy read a fresh one from
        // its video view.
        AVParams.videoConfig = null;

        // These flags return to their field defaults, so the next doCreate starts from the same
        // state as the first.
        isSendCMS = false;
        isFirstEnter1171 = true;
        micIndex = -1;

        isEnter = false;
        isFirstSend = true;
        isFirst1057 = true;
        isMsgDialogShow = false;
        isshowFinishedView = false;

        dismissDialog();
        isAfterEnter = false;

        printtime("t1");

        if (mVideoView != null) {
            mVideoView.stopPlayAV();

            mVideoView = null;
        }

        printtime("t2");

        // Removing every message with a null token stops pending retries, timeouts and share
        // results from running against a closed room.
        if (mHandler != null) {

            //清除所有消息,避免内存泄露到Activity
            mHandler.removeCallbacksAndMessages(null);

            mHandler = null;
        }

        if (mGiftShowContainer != null) {
            mGiftShowContainer.release();
        }
        printtime("t3");

        if (mUserInfos != null) {
            // Synchronized because onEventRoomUserInfo writes this map on an EventBus background
            // thread.
            synchronized (mUserInfos) {
                mUserInfos.clear();
            }
        }

        if (mRootLayout != null) {
            mRootLayout.setOnResizeListener(null);
        }

        if (conDialog != null) {
            conDialog = null;
        }

        printtime("t4");
        // Unregistered here, before activity is nulled, because the receiver was registered on
        // that activity.
        activity.unregisterReceiver(mNetChangeReceiver);
        EventBusManager.getInstance().unregister(this);

        LiveRoomManager.getInstance().close(true, true);

        if (mGiftDialog != null) {
            mGiftDialog.release();
        }

        if (mShareDialog != null) {
            mShareDialog.release();
        }

        printtime("t5");

        isFirstEnter1171 = true;
        micIndex = -1;

        TCAgent.onPageEnd(activity, "直播间");
        TCAgent.onEvent(activity, "直播间", "退出房间");
        // Any later call that reaches getResources, getApplicationContext or the dialog builders
        // through this field will fail.
        activity = null;
    }


    private void setupRoomView() {
        // Share platforms with their icons: 202 WeChat, 203 moments, 201 Weibo, 204 QQ, 205 QZone.
        ArrayList<RoomBottomBar.Item> shareSubItems = new ArrayList<>();
        shareSubItems.add(new RoomBottomBar.Item(BOTTOM_BAR_SHARE_WCHAT, R.drawable.li_room_endshare_wechatx));
        shareSubItems.add(new RoomBottomBar.Item(BOTTOM_BAR_SHARE_WCHAT_FRIENDS, R.drawable.li_room_endshare_timeline));
        shareSubItems.add(new RoomBottomBar.Item(BOTTOM_BAR_SHARE_WEIBO, R.drawable.li_room_endshare_weibo));
        shareSubItems.add(new RoomBottomBar.Item(BOTTOM_BAR_SHARE_QQ, R.drawable.li_room_endshare_qq));
        shareSubItems.add(new RoomBottomBar.Item(BOTTOM_BAR_SHARE_QQZONE, R.drawable.li_room_endshare_qqzone));
        // The bottom bar shows these six buttons in the order they are added here: message,
        // private chat, close, share, charge and gift.
        ArrayList<RoomBottomBar.Item> itemList = new ArrayList<>();

        itemList.add(new RoomBottomBar.Item(BOTTOM_BAR_MESSAGE, R.drawable.li_btn_room_bottom_bar_message_selector));
        itemList.add(new RoomBottomBar.Item(BOTTOM_BAR_PRIVATE_CHAT, R.drawable.li_btn_room_bottom_bar_privatechat_selector));
        itemList.add(new RoomBottomBar.Item(BOTTOM_BAR_CLOSE, R.drawable.li_btn_room_bottom_bar_close_selector));
        itemList.add(new RoomBottomBar.Item(BOTTOM_BAR_SHARE, R.drawable.li_btn_room_bottom_bar_share_selector));
        itemList.add(new RoomBottomBar.Item(BOTTOM_BAR_CHARGE, R.drawable.li_btn_room_bottom_bar_chagre_selector));
        itemList.add(new RoomBottomBar.Item(BOTTOM_BAR_GIFT, R.drawable.li_btn_room_bottom_bar_gift_selector));
        mRoomBottomBar.init(itemList);

    }

    /**
     * 用户进入房间之后，判断用户此时是否有处于麦上状态
     */
    public void initPrivateMicList() {
        LiveRoomManager.getInstance();
        STRU_CL_CAS_MOBILE_MIC_STATE_ID liveMicState = LiveRoomManager.liveMicState;
        LiveRoomManager.getInstance();
        // The mic list is emptied before the state is checked, so a missing state or a mic type
        // other than 2 leaves the list empty and skips the avatar request.
        LiveRoomManager.liveMicList.clear();
        if (liveMicState == null || liveMicState.m_byMicType != 2)
            return;

        // Each slot whose speaker id is positive and is neither the anchor nor the local user
        // becomes a RoomUser with uid, nickname, face URL and mic index. For example, slots with
        // speakers 0, the anchor and 7001 yield one entry, for 7001.
        for (int i = 0; i < liveMicState.m_sMicCount; i++) {
            long uid = liveMicState.mic.get(i).m_i64SpeakUserID;
            if (uid <= 0 || uid == mRoomParams.anchorId || uid == LiveSDKManager.getInstance().getUid()) {
                continue;
            }
            RoomUser user = new RoomUser();
            user.uid = liveMicState.mic.get(i).m_i64SpeakUserID;
            user.name = liveMicState.mic.get(i).m_szNickName;
            user.m_szFaceUrl = liveMicState.mic.get(i).m_szFaceUrl;
            user.micIndex = liveMicState.mic.get(i).m_sMicIndex;
            LiveRoomManager.getInstance();
            LiveRoomManager.liveMicList.add(user);

        }
        // Runs only after the list is rebuilt, because the request is built from that list.
        initRoomHeader();
    }

    /**
     * 主播和用户进入房间时初始化房间头像
     */
    private void initRoomHeader() {
        // Joins the mic users' uids with commas and no trailing comma, for example 101, 202 and
        // 303 become "101,202,303". An empty list sends "".
        StringBuffer buffer = new StringBuffer();
        LiveRoomManager.getInstance();
        int len = LiveRoomManager.liveMicList.size();
        for (int i = 0; i < len; i++) {
            LiveRoomManager.getInstance();
            String guagua_id = String.valueOf(LiveRoomManager.liveMicList.get(i).uid);
            buffer.append(guagua_id);
            if (i != len - 1) {
                buffer.append(",");
            }
        }
        String guagua_ids = buffer.toString();
        mRoomRequest.sendUserList(guagua_ids, "room");
    }



    /**
     * On success userFace ends up pointing at the reply's own list; on failure it is left as a new
     * empty list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventGetFace(UserListFace userListFace) {
        userFace = new ArrayList<>();
        if (userListFace.isSuccess()) {
            if (userFace.size() > 0) {
                userFace.clear();
            }
            userFace = userListFace.list;
        }
    }

    /**
     * 没有CQS服务器列表时先请求列表，否则直接登录房间
     */
    public void enterRoom(RoomRequest roomRequest) {
        // Both branches end in a login. When the list has to be fetched first, receiveCqsList
        // stores the reply and then calls roomInit.
        if (LiveRoomManager.getInstance().cqsList == null || LiveRoomManager.getInstance().cqsList.size() == 0) {
            roomRequest.getServerList("cqs");
        } else {
            roomInit();
        }
    }


    /**
     * 登录房间
     */
    public void roomInit() {
        // Logs in with the room id from doCreate and the user built by getLoginUser;
        // onLoginFinished receives the result.
        LiveRoomManager.getInstance().login(roomid, getLoginUser());
    }




    /**
     * 获得登陆用户信息
     *
     * @return
     */
    public com.eldanex.commerce.sdk.bean.RoomUser getLoginUser() {
        // Returns the SDK's stored room user object itself when it exists. Only when none is
        // stored does it build a new one from the SDK's uid, name, meck, province and face URL.
        com.eldanex.commerce.sdk.bean.RoomUser mRoomUser = LiveSDKManager.getInstance().getRoomUser();
        com.eldanex.commerce.sdk.bean.RoomUser user = new com.eldanex.commerce.sdk.bean.RoomUser();
        if (mRoomUser == null) {
            user.uid = LiveSDKManager.getInstance().getUid();
            user.name = LiveSDKManager.getInstance().getUserName();
            user.meck = LiveSDKManager.getInstance().getMeck();
            user.province = LiveSDKManager.getInstance().getProvince();
            user.faceUrl = LiveSDKManager.getInstance().getFaceUrl();
        } else {
            user = mRoomUser;
        }
        return user;
    }

    /**
     * Starts playback straight from RoomParams.liveData, without waiting for mic-state packets.
     * The steps run in order: audio-and-video mode, mic index and channel ids stored in
     * LiveRoomManager, then initPlayer, the CMS address, the media config and finally micOnOff.
     * Without complete liveData it only sets the audio-and-video mode.
     */
    public void sendCMS() {

        mVideoView.setAudioAddVideo();

        LiveData liveData = mRoomParams.liveData;
        // cmsPort and both channel ids must be non-empty; cmsPort, micIndex and the channel ids
        // are then parsed as numbers. For example, cmsPort "8000" and micIndex "3" give a CMS port
        // of 8000 and mic slot 3.
        if (liveData != null && !TextUtils.isEmpty(
                liveData.cmsPort)
                && !TextUtils.isEmpty(liveData.audioChannelID) && !TextUtils.isEmpty(liveData.videoChannelID)) {
            CMSAddress cmsAddress = new CMSAddress(mRoomParams.roomId,liveData.cmsAddr,
                    Integer.parseInt(liveData.cmsPort));
            micIndex = Integer.parseInt(liveData.micIndex);
            // Mic type 2 is written into the CMS address, LiveRoomManager and micType alike,
            // matching the media-config type handled in receiveMeidaConfigCallBack.
            cmsAddress.m_byMicType = 2;
            cmsAddress.m_sMicIndex = (short) this.micIndex;
            LiveRoomManager.getInstance().micIndex = (short) micIndex;
            micType = 2;
            LiveRoomManager.getInstance().alAudioChannelID = Long.parseLong(liveData.audioChannelID);
            LiveRoomManager.getInstance().alVideoChannelID = Long.parseLong(liveData.videoChannelID);
            LiveRoomManager.getInstance().cmsAddress = cmsAddress;
            LiveRoomManager.getInstance().micIndex = (short) micIndex;

            mVideoView.initPlayer(mRoomParams.roomId, mRoomParams.uid);
            mVideoView.setCmsAddress(micIndex, cmsAddress, LiveRoomManager.getInstance().key);
            mVideoView.setPrivateMediaConfigInfo(micIndex,
                    mVideoView.m_oAudioConfig,
                    mVideoView.m_szVideoConfig,
                    micType);
            mVideoView.micOnOff(micIndex);
            // Once set, onCMSChangeCallBack only records new addresses and does not start the
            // player a second time.
            isSendCMS = true;

        }
    }

    /**
     * 收到CQS服务器列表
     *
     * @param cqsService
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveCqsList(CqsService cqsService) {
        // A failed reply stores nothing and does not log in.
        if (cqsService.isSuccess()) {
            LiveRoomManager.getInstance().cqsList = cqsService.list;
            LiveRoomManager.getInstance().ClientSpType = cqsService.ispType;
            roomInit();
        }

    }


    /**
     * Set by showFinishedView and onManagerActionCallBack and cleared in doClose; keeps the
     * finished view from being built twice.
     */
    boolean isshowFinishedView = false;

    private void showFinishedView() {
        // Runs when the view was never shown or has been detached since. It logs out, removes the
        // loading overlay, hides input and the gift dialog, fills the finished view, stops
        // playback and closes the room.
        if (!isshowFinishedView || mRoomFinishedView.getParent() == null) {
            isshowFinishedView = true;
            LiveRoomManager.getInstance().getRoomCmdHandler().reqLogout();
            mRootView.removeView(mRoomLoadingView);
            mMessagePanel.hideInputAndFace();
            if (mGiftDialog.isShowing()) {
                mGiftDialog.dismiss();
            }
            RoomUser user = LiveRoomManager.getInstance().getRoomUser(mRoomParams.anchorId);
            long userLeavl2 = 0;
            long userLeavl = 0;
            if (user != null) {
                userLeavl = user.level;
                userLeavl2 = user.m_i64UserGrade;

            }
            // The audience count passed on is one less than the room list size, and never below
            // zero. For example, a list of 5 gives 4, and an empty list gives 0.
            int count = LiveRoomManager.getInstance().getUserList().size();

            if (count <= 0) {
                count = 0;
            } else {
                count = count - 1;
            }

            // The live-time argument is 0 here, while onManagerActionCallBack passes the speaker's
            // live time.
            mRoomFinishedView.bindData(mRoomParams, mIsFollowed, count, 0, userLeavl, "" + LiveRoomManager.getInstance().anchorId, userLeavl2);
            if (mRoomFinishedView.getParent() == null) {
                mRootView.addView(mRoomFinishedView);
            }
            if (mVideoView != null) {
                mVideoView.stopPlayAV();
            }
            LiveRoomManager.getInstance().close(false, true);
        }
    }

    /**
     * Set true only when onLoginFinished reports result 1; until then onClick does nothing.
     */
    boolean isEnter = false;
    protected boolean isFirstSend = true;
    /**
     * Defaults to 2 and is replaced by the mic type of each media-config packet of type 2.
     */
    byte micType = (byte) 2;
    boolean isSendCMS = false;

    /**
     * After login, a click sends packets through sendGaretId and adds a heart to the praise view.
     * The first click after entry sends types 3 and 4; later clicks send only type 4. A send
     * failure is printed and the heart still shows.
     */
    public void onClick(View view) {

        if (isEnter) {
            try {
                if (isFirstSend) {
                    isFirstSend = false;
                    LiveRoomManager.getInstance().getRoomCmdHandler().sendGaretId((short) 3, mRoomParams.anchorId, mRoomParams.anchorName);
                    LiveRoomManager.getInstance().getRoomCmdHandler().sendGaretId((short) 4, mRoomParams.anchorId, mRoomParams.anchorName);
                } else {

                    LiveRoomManager.getInstance().getRoomCmdHandler().sendGaretId((short) 4, mRoomParams.anchorId, mRoomParams.anchorName);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            mPraiseView.start();
            mPraiseView.addHeart();
        }


    }

    /**
     * Only closes an open bottom bar sub-menu; it returns nothing, so the host decides what else a
     * back press does.
     */
    public void onBackPressed() {
        if (mRoomBottomBar.isSubMenuShown()) {
            mRoomBottomBar.closeSubMenu();
        }
    }

    /**
     * Reached from the close event; does nothing once doClose has nulled the callback.
     */
    protected void onCloseBtnClick() {
        if (mCallback != null) {
            mCallback.goCloseState();

        }

    }

    /**
     * Counts playback stalls. The first and second stalls schedule a WHAT_REQ_MIC_STATE check 1 s
     * later; the third resets the count to 0 and schedules nothing. Each stall also cancels any
     * pending check and zeroes the retry count.
     */
    @Override
    public void onPlayerJunk() {
        mJunkCount++;
        mHandler.removeMessages(WHAT_REQ_MIC_STATE);
        mReqMicStateCount = 0;
        if (mJunkCount >= 3) {
            mJunkCount = 0;

        } else {
            Utils.sendEmptyMsgDelayed(mHandler, WHAT_REQ_MIC_STATE, RELOGIN_ROOM_DELAY);
        }
    }

    @Override
    public void onBeginPlay() {

    }

    /**
     * Shared by the gift and share dialogs: closing either one brings back the bottom bar and the
     * message panel.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mRoomBottomBar != null) {
            mRoomBottomBar.setVisibility(View.VISIBLE);
            if (mMessagePanel != null) {
                mMessagePanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Showing either dialog hides the bottom bar and the message panel so they do not overlap it.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        if (mRoomBottomBar != null) {
            mRoomBottomBar.setVisibility(View.GONE);
            if (mMessagePanel != null) {
                mMessagePanel.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 按下时点击外部则隐藏输入框和表情
     * @param ev
     * @return
     */

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN does work: a touch outside the open input or sub-menu closes it and
        // refreshes the user avatars. The method returns true for every event.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (hideMessageViewFaceAndInput(ev) && mUsersView != null) {
                    mUsersView.refreshUsers();
                }
                break;

            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_MOVE:
                break;
        }
        return true;
    }

    /**
     * Fired by the close button through onBottomBarItemClick and handed on to the host.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCloseRoom(RoomEvent.Close closeRoomEvent) {
        onCloseBtnClick();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSendGift(RoomEvent.SendGift sendGift) {
        LogUtils.d(TAG, "CLASS RoomBaseActivity,FUNC mGiftDialog.send(),RUN...");

        long receiverId;
        // A target id of zero or less means the gift goes to the room's anchor.
        if (sendGift.targetUserId <= 0) {
            receiverId = mRoomParams.anchorId;
        } else {
            receiverId = sendGift.targetUserId;
        }

        Gift gift = sendGift.gift;
        TCAgent.onEvent(activity, "直播间", "发送礼物");

        // The gift and base goods ids are strings converted by Utils.parseStr2Int before the
        // socket send. Any exception is printed and not shown to the user.
        try {
            // 调用RoomCmdHandler，发送Socket包。
            LiveRoomManager.getInstance().getRoomCmdHandler().sendGoods(receiverId, mRoomParams.anchorName, Utils.parseStr2Int(gift.giftId), Utils.parseStr2Int(gift.base_good_id), sendGift.number);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (gift != null && gift.giftSrc != null) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBottomBarItemClick(RoomEvent.BottomBarItemClick itemClick) {
        onBottomBarItemClick(itemClick.viewId, itemClick.uid);
    }

    /**
     * On success the money value updates both the gift dialog and the SDK's stored coin.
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
            // Error 200300 asks the room callback to exit login; any other error sends the same
            // balance request again.
            if (balanceInfo.getErrorCodeID() == 200300) {
                if (LiveSDKManager.getInstance().getmRoomCallBack() != null) {
                    LiveSDKManager.getInstance().getmRoomCallBack().exitLogin();
                }
            } else {
                mRoomRequest.reqUserBalance(LiveSDKManager.getInstance().getUid(), "ide,grade,face,money");
            }
        }
    }
    /**
     * Each Praise event starts the praise animation and adds one heart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPraise(Praise praise) {
        if (mPraiseView != null) {
            mPraiseView.start();
            mPraiseView.addHeart();
        }
    }

    /**
     * from {@link RoomRequest#reqRoomUserInfo(long, String)}
     *
     * @param userInfo
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventRoomUserInfo(RoomUserInfo userInfo) {
        // Runs on an EventBus background thread; the map is locked for the write because doClose
        // clears it from another thread.
        LogUtils.i(TAG, "onEventRoomUserInfo, name = " + userInfo.nickname);
        if (userInfo.isSuccess()) {
            synchronized (mUserInfos) {
                mUserInfos.put(userInfo.uid, userInfo);
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRlspUserNumberChangedNotify(STRU_RLSP_SVR_ROOM_NUMBER_NOTIFY numberNotify) {

    }
    /**
     * Chat text is dropped when the sensitive-word filter flags it. Otherwise the sender's name
     * and grade are resolved: public messages go to the chat panel, and private messages from
     * other users go to MSGMananger.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRlsRoomMsgBroadcastId(STRU_CL_CAS_MESSAGE_DATA_ID msgBroadcastId) {

        if (msgBroadcastId != null && msgBroadcastId.txtMsg != null) {
            if (mSensitiveWordFilter != null && mSensitiveWordFilter.isContainSensitiveWord(msgBroadcastId.txtMsg)) {
                return;
            }
            if (mMessagePanel != null) {
                RoomUser user = LiveRoomManager.getInstance().getRoomUser(msgBroadcastId.m_i64UserID);
                String realNameMes;
                long leave;
                if (user != null) {
                    realNameMes = user.name;
                    // Users with uid 550000 to 559999 take their grade from m_i64EquipState
                    // through getCompereGrade; all others take it from m_i64EquipState2 through
                    // getNobilityGrade. For example, uid 551234 uses the first path and uid 42 the
                    // second.
                    if (user.uid >= 550000 && user.uid <= 559999) {
                        long leal = user.m_i64EquipState;
                        leave = UserGradeUtils.getCompereGrade(leal);
                    } else {
                        long leav = user.m_i64EquipState2;
                        leave = UserGradeUtils.getNobilityGrade(leav);
                    }
                } else {
                    // A sender missing from the room list is shown by its numeric id, or by an
                    // empty name when the id is zero or less, with grade 0.
                    if (msgBroadcastId.m_i64UserID > 0) {
                        realNameMes = "" + msgBroadcastId.m_i64UserID;
                    } else {
                        realNameMes = "";
                    }
                    leave = 0;
                }
                String emgji = msgBroadcastId.txtMsg;
                LogUtils.d("fromName", "" + realName);
                LogUtils.d("msgBroadcastId.m_i64UserID", "" + msgBroadcastId.m_i64UserID);
                LogUtils.d("msgBroadcastId.m_i64DstUserID", "" + msgBroadcastId.m_i64DstUserID);
                // Sender id 90000000 is always displayed under the fixed name in this literal.
                if (msgBroadcastId.m_i64UserID == 90000000) {
                    realNameMes = "神秘人";
                }
                boolean isPrivate = false;

                if (msgBroadcastId.m_bIsPrivate == 1) {
                    isPrivate = true;
                } else {
                    isPrivate = false;
                }

                if (isPrivate) {
                    // A private message the local user sent is not passed on again.
                    if (msgBroadcastId.m_i64UserID != LiveSDKManager.getInstance().getUid()) {
                        LiveUserInfo sender;
                        if (user != null) {
                            sender = getLiveUserInfo(user);
                        } else {
                            sender = new LiveUserInfo();

                            sender.uid = msgBroadcastId.m_i64UserID;
                            sender.userName = "" + msgBroadcastId.m_i64UserID;
                            // A sender missing from the room list gets an android.resource URI
                            // built from the package, type and entry names of the default small
                            // head drawable, so it still shows an image.
                            sender.smallHeadImg = "android.resource://" + getResources().getResourcePackageName(R.drawable.li_default_head_small)
                                    + '/' + getResources().getResourceTypeName(R.drawable.li_default_head_small) + '/'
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
                    // Public lines carry the resolved name, the sender id, the grade and the raw
                    // text.
                    mMessagePanel.showChatMsg(realNameMes, msgBroadcastId.m_i64UserID, leave, emgji, true);
                }
            }

        }

    }

    /**
     * Copies uid, name, face URL and level from the room user. Sex 0, age 20 and isFriend 2 are
     * fixed values, the same ones used for the unknown-sender fallback above.
     */
    public LiveUserInfo getLiveUserInfo(RoomUser user) {
        LiveUserInfo sender = new LiveUserInfo();
        sender.uid = user.uid;
        sender.userName = user.name;
        sender.smallHeadImg = user.m_szFaceUrl;
        sender.level = user.level;
        sender.sex = 0;
        sender.age = 20;
        sender.isFriend = 2;
        return sender;
    }

    /**
     * Only result 0 is acted on. A description containing the no-money text opens the recharge
     * dialog, and any other description is shown in a type-1 fragment dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRlsPresentGoodsRs(STRU_CL_CAS_PRESENT_GOODS_RQ goodsRs) {
        LogUtils.d(TAG, "CLASS RoomBaseActivity,FUNC onPresentGoodsRs(),Run...");


        LogUtils.e(TAG, "gift fail==:" + goodsRs.m_byResult + goodsRs.m_szDescribe);
        if (goodsRs.m_byResult == 0) {
            String describe = goodsRs.m_szDescribe;
            if (describe.contains(getString(R.string.sdk_room_gift_error_no_money))) {
                showNotEnoughMoneyDialog();
            } else {
                showFragmentDialog(1, describe);
            }
        }

    }

    /**
     * 送礼物（贡献值）
     *
     * @param goodsId
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRlsPresentGoodsIDCoin(STRU_CL_CAS_PRESENT_GOODS_ID_V6 goodsId) {
        long level;

        // When the receiver is the anchor and m_lRecvMoneyGoodsID is 1915, the anchor's peas label
        // shows m_dbRecvBalance truncated to a whole number, for example 1520.75 becomes "1520".
        // The same check repeats after a gift found through LiveGiftSDK is shown.
        if (goodsId.m_i64RecvUserID == mRoomParams.anchorId && goodsId.m_lRecvMoneyGoodsID == 1915) {
            mUsersView.setAnchorPeas(String.valueOf((long) goodsId.m_dbRecvBalance));
        }
        // The gift lookup falls through LiveGiftSDK, then GiftManager's persistent gifts, then
        // GiftManager's room gifts. Only the LiveGiftSDK branch passes true as the chat panel's
        // first flag and can use the gift show container.
        Gift gift = LiveGiftSDK.getInstance().getGiftByBaseGoodId(goodsId.m_lBaseGoodsID);

        if (gift != null) {
            RoomUser user = LiveRoomManager.getInstance().getRoomUser(goodsId.m_i64SenderUserID);

            if (user != null) {
                realName = user.name;
                if (user.uid >= 550000 && user.uid <= 559999) {
                    long leal = user.m_i64EquipState;
                    level = UserGradeUtils.getCompereGrade(leal);
                } else {
                    long leav = user.m_i64EquipState2;
                    level = UserGradeUtils.getNobilityGrade(leav);
                }
            } else {
                level = 0;
                realName = "";
            }
            // The chat line uses the nicknames carried in the packet, while the grade comes from
            // the room list.
            mMessagePanel.showGift(goodsId.m_szSenderNickName, goodsId.m_i64SenderUserID, level,
                    goodsId.m_szRecvNickName, goodsId.m_i64RecvUserID, goodsId.m_lGoodsCount, gift, true,false);

            // Base goods ids 6000 to 6500 play a downloaded movie when ResourceTask reports it
            // available. For example, id 6100 with no downloaded file shows only the chat line.
            if (goodsId.m_lBaseGoodsID >= 6000 && goodsId.m_lBaseGoodsID <= 6500) {
                if (ResourceTask.getInstance().isAvaliable(goodsId.m_lBaseGoodsID + "")) {
                    String filepath = ResourceTask.getInstance().getFilePath(goodsId.m_lBaseGoodsID + "");
                    presentViewer.displayMovie(filepath);
                }
            } else {
                // Other gifts found through LiveGiftSDK go to the gift show container, using the
                // sender's name and head from the room list when the sender is listed.
                RoomUserInfo roomUserInfo = new RoomUserInfo();
                RoomUser user1 = LiveRoomManager.getInstance().getRoomUser(goodsId.m_i64SenderUserID);

                roomUserInfo.nickname = user1 != null ? user1.name : goodsId.m_szSenderNickName;
                roomUserInfo.uid = goodsId.m_i64SenderUserID;
                roomUserInfo.headImgSmall = user1 != null ? user1.m_szFaceUrl : "";
                //主播的礼物展示在动画效果上
                mGiftShowContainer.setGiftInfo(roomUserInfo, gift, goodsId.m_lGoodsCount, 0);
            }

            if (goodsId.m_i64RecvUserID == mRoomParams.anchorId && goodsId.m_lRecvMoneyGoodsID == 1915) {
                mUsersView.setAnchorPeas(String.valueOf((long) goodsId.m_dbRecvBalance));
            }

            gift.sendNumber = goodsId.m_lGoodsCount;
            // The coin shown in the gift dialog is updated only for gifts the local user sent,
            // from the sender balance in the packet.
            if (goodsId.m_i64SenderUserID == LiveSDKManager.getInstance().getUid()) {
                preCostCoin(gift.giftPrice, goodsId.m_lGoodsCount, (long) goodsId.m_dbSrcBalance);
            }
        } else {
            // Gifts found only in GiftManager get the chat line and, within 6000 to 6500, the
            // movie; they never reach the gift show container.
            if (GiftManager.getInstance().getGift(goodsId.m_lBaseGoodsID) != null) {
                RoomUser user = LiveRoomManager.getInstance().getRoomUser(goodsId.m_i64SenderUserID);

                if (user != null) {
                    realName = user.name;
                    if (user.uid >= 550000 && user.uid <= 559999) {
                        long leal = user.m_i64EquipState;
                        level = UserGradeUtils.getCompereGrade(leal);
                    } else {
                        long leav = user.m_i64EquipState2;
                        level = UserGradeUtils.getNobilityGrade(leav);
                    }
                } else {
                    level = 0;
                    realName = "";
                }
                mMessagePanel.showGift(goodsId.m_szSenderNickName, goodsId.m_i64SenderUserID, level,
                        goodsId.m_szRecvNickName, goodsId.m_i64RecvUserID, goodsId.m_lGoodsCount, GiftManager.getInstance().getGift(goodsId.m_lBaseGoodsID), false, false);

                if (goodsId.m_lBaseGoodsID >= 6000 && goodsId.m_lBaseGoodsID <= 6500) {
                    if (ResourceTask.getInstance().isAvaliable(goodsId.m_lBaseGoodsID + "")) {
                        String filepath = ResourceTask.getInstance().getFilePath(goodsId.m_lBaseGoodsID + "");
                        presentViewer.displayMovie(filepath);

                    }
                }
                if (goodsId.m_i64SenderUserID == LiveSDKManager.getInstance().getUid()) {
                    preCostCoin(0, goodsId.m_lGoodsCount, (long) goodsId.m_dbSrcBalance);
                }
            } else if (GiftManager.getInstance().getRoomGift(goodsId.m_lBaseGoodsID) != null) {
                // Room gifts are handled the same way as GiftManager's persistent gifts.
                RoomUser user = LiveRoomManager.getInstance().getRoomUser(goodsId.m_i64SenderUserID);

                if (user != null) {
                    realName = user.name;
                    if (user.uid >= 550000 && user.uid <= 559999) {
                        long leal = user.m_i64EquipState;
                        level = UserGradeUtils.getCompereGrade(leal);
                    } else {
                        long leav = user.m_i64EquipState2;
                        level = UserGradeUtils.getNobilityGrade(leav);
                    }
                } else {
                    level = 0;
                    realName = "";
                }
                mMessagePanel.showGift(goodsId.m_szSenderNickName, goodsId.m_i64SenderUserID, level,
                        goodsId.m_szRecvNickName, goodsId.m_i64RecvUserID, goodsId.m_lGoodsCount, GiftManager.getInstance().getRoomGift(goodsId.m_lBaseGoodsID), false, false);

                if (goodsId.m_lBaseGoodsID >= 6000 && goodsId.m_lBaseGoodsID <= 6500) {
                    if (ResourceTask.getInstance().isAvaliable(goodsId.m_lBaseGoodsID + "")) {
                        String filepath = ResourceTask.getInstance().getFilePath(goodsId.m_lBaseGoodsID + "");
                        presentViewer.displayMovie(filepath);

                    }
                }
                if (goodsId.m_i64SenderUserID == LiveSDKManager.getInstance().getUid()) {
                    preCostCoin(0, goodsId.m_lGoodsCount, (long) goodsId.m_dbSrcBalance);
                }
            } else {

                // An unknown goods id still produces a chat line with a null gift, and the movie
                // when a resource exists for the id.
                RoomUser user = LiveRoomManager.getInstance().getRoomUser(goodsId.m_i64SenderUserID);

                if (user != null) {
                    realName = user.name;
                    if (user.uid >= 550000 && user.uid <= 559999) {
                        long leal = user.m_i64EquipState;
                        level = UserGradeUtils.getCompereGrade(leal);
                    } else {
                        long leav = user.m_i64EquipState2;
                        level = UserGradeUtils.getNobilityGrade(leav);
                    }
                } else {
                    level = 0;
                    realName = "";
                }

                mMessagePanel.showGift(goodsId.m_szSenderNickName, goodsId.m_i64SenderUserID, level,
                        goodsId.m_szRecvNickName, goodsId.m_i64RecvUserID, goodsId.m_lGoodsCount, null, false, false);

                if (goodsId.m_lBaseGoodsID >= 6000 && goodsId.m_lBaseGoodsID <= 6500) {
                    if (ResourceTask.getInstance().isAvaliable(goodsId.m_lBaseGoodsID + "")) {
                        String filepath = ResourceTask.getInstance().getFilePath(goodsId.m_lBaseGoodsID + "");
                        presentViewer.displayMovie(filepath);
                    }
                }
                if (goodsId.m_i64SenderUserID == LiveSDKManager.getInstance().getUid()) {
                    preCostCoin(0, goodsId.m_lGoodsCount, (long) goodsId.m_dbSrcBalance);
                }
            }
        }
    }

    /**
     * Nothing is shown until both the local user and the anchor are in the room list. Only gifts
     * to this room's anchor in this room reach the panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveWorldGoodsCallBackToAll(STRU_CL_CQS_PRESENT_WORLD_GOODS_ID goodsId) {
        long level;
        if (LiveRoomManager.getInstance().getRoomUser(LiveSDKManager.getInstance().getUid()) == null
                || LiveRoomManager.getInstance().getRoomUser(mRoomParams.anchorId) == null)
            return;
        if (mMessagePanel == null) {
            return;
        }

        //主播的收礼，才公屏显示
        if ((goodsId.m_i64RecvUserID == mRoomParams.anchorId) && (goodsId.m_lRoomID == mRoomParams.roomId)) {

            RoomUser user = LiveRoomManager.getInstance().getRoomUser(goodsId.m_i64UserID);

            //贡献值，level贡献值
            if (user != null) {
                realName = user.name;
                if (user.uid >= 550000 && user.uid <= 559999) {
                    long leal = user.m_i64EquipState;
                    level = UserGradeUtils.getCompereGrade(leal);
                } else {
                    long leav = user.m_i64EquipState2;
                    level = UserGradeUtils.getNobilityGrade(leav);
                }
            } else {
                level = 0;
                realName = "";
            }

            //判断临时礼物
            if (GiftManager.getInstance().getRoomGift(goodsId.m_lBaseGoodsID) != null) {
                // A room gift takes precedence over a persistent gift with the same base id; if
                // neither exists, the line is shown with a null gift.
                mMessagePanel.showGift(goodsId.m_szUserNickName, goodsId.m_i64UserID, level,
                        goodsId.m_szRecvUserNickName, goodsId.m_i64RecvUserID, goodsId.m_lGoodsCount, GiftManager.getInstance().getRoomGift(goodsId.m_lBaseGoodsID), false, false);
            }

            //判断持久礼物
            else if (GiftManager.getInstance().getGift(goodsId.m_lBaseGoodsID) != null) {
                mMessagePanel.showGift(goodsId.m_szUserNickName, goodsId.m_i64UserID, level,
                        goodsId.m_szRecvUserNickName, goodsId.m_i64RecvUserID, goodsId.m_lGoodsCount, GiftManager.getInstance().getGift(goodsId.m_lBaseGoodsID), false, false);
            } else {
                mMessagePanel.showGift(goodsId.m_szUserNickName, goodsId.m_i64UserID, level,
                        goodsId.m_szRecvUserNickName, goodsId.m_i64RecvUserID, goodsId.m_lGoodsCount, null, false, false);
            }
        }
    }

    /**
     * Result 1 shows a fly-screen item with the sender's face URL when the sender is listed, or an
     * empty one otherwise. Any other result opens the no-money dialog, but only for the local
     * user's own send.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRlsSendFlyScreenRs(STRU_CL_CAS_MOBILR_DEPLETE_GOODS_RS flyScreenRs) {
        if (flyScreenRs.m_byResult == 1) {
            long reUid = flyScreenRs.m_i64SendUserID;
            RoomUser reUser = LiveRoomManager.getInstance().getRoomUser(reUid);
            String head = reUser != null ? reUser.m_szFaceUrl : "";

            LogUtils.d("Tag", head);
            LogUtils.d("Tag", head);
            showFlyScreen(flyScreenRs.m_i64SendUserID, head, flyScreenRs.m_szSendNickName, flyScreenRs.m_strMsgText, 0, null);
        } else {
            if (flyScreenRs.m_i64SendUserID == LiveSDKManager.getInstance().getUid()) {
                showNotEnoughMoneyDialog();
            }
        }
    }

    /**
     * Built on first use by showNotEnoughMoneyDialog and kept for later shows.
     */
    private GAlertDialog.Builder mNoEnoughtMoneyDialogBuilder;

    /**
     * The positive button opens the payment page for roomid through the SDK room callback, and the
     * negative button dismisses the dialog. A touch outside also cancels it.
     */
    public void showNotEnoughMoneyDialog() {
        if (mNoEnoughtMoneyDialogBuilder == null) {
            mNoEnoughtMoneyDialogBuilder = new GAlertDialog.Builder(activity)
                    .setTitle("")
                    .setMessage(getString(R.string.sdk_room_gift_error_no_money))
                    .setPositiveButton(getResources().getString(R.string.li_to_recharge))
                    .setNegativeButton(getString(R.string.btn_cancel))
                    .setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {

                                /**
                                 * 微信充值
                                 */
                                case DialogInterface.BUTTON_POSITIVE:
                                    LiveSDKManager.getInstance().getmRoomCallBack().openWXPayActivity(roomid);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    }).setCanceledOnTouchOutside(true);

        }

        mNoEnoughtMoneyDialogBuilder.show();
    }


    /**
     * 主播点赞数
     *
     * @param bean1030
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPraise(SCS000011 bean1030) {
        // Adds up the num of every like entry, for example likes of 3 and 2 add 5 hearts. A null
        // or empty list returns before the view is touched.
        int count = 0;
        List<DoLike> lists = bean1030.dl;
        if (lists == null || lists.size() == 0) {
            return;
        }

        for (int i = 0; i < lists.size(); i++) {
            DoLike doLike = lists.get(i);
            count += doLike.num.intValue();
        }

        if (mPraiseView != null) {
            mPraiseView.start();
        }

        mPraiseView.addHearts(count);

    }

    /**
     * Only the muted user gets the toast, which includes the minutes from the packet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSilenceBroadcast(SSC000015 bean1036) {
        long userID = bean1036.playerId;
        int time = bean1036.times.intValue();

        if (userID == LiveSDKManager.getInstance().getUid()) {
            ToastUtils.showToast(getApplicationContext(), "您被管理员禁言"+time+"分钟");
        }
    }

    /**
     * Applied only when the reply's userId parses to the anchor id. The coin total is parsed as a
     * double and truncated, for example "1234.9" shows as "1234". A failed reply sends the request
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserTotalCoin(UserTotalCoin userTotalCoin) {
        if (userTotalCoin.isSuccess()) {
            if (mRoomParams.anchorId == Long.parseLong(userTotalCoin.userId)) {
                double totalCoins = Double.valueOf(userTotalCoin.totalCoins);
                mUsersView.setAnchorPeas(String.valueOf((long) totalCoins));
            }
        } else {
            requestMoney();
        }
    }

    /**
     * Passes the unread count to the bottom bar's chat button.
     */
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
     * When the packet carries a positive balance, the SDK coin is set to it and the gift dialog
     * shows the stored value. A balance of zero or less leaves the coin as it was.
     */
    private void preCostCoin(int price, int number, long goodsBalance) {
        if (goodsBalance > 0) {
            LiveSDKManager.getInstance().setCoin("" + goodsBalance);
            mGiftDialog.setCoin(LiveSDKManager.getInstance().getCoin());
        }
    }

    /**
     * 点击外部时隐藏键盘和表情
     *
     * @param ev
     * @return 点击的位置是否输入框和功能框
     */
    private boolean hideMessageViewFaceAndInput(MotionEvent ev) {
        LogUtils.d(TAG, "CLASS RoomBaseActivity,FUNC hideMessageViewFaceAndInput(),Run...");

        // The open face or input panel is handled first, the bottom bar sub-menu second. The
        // bottom bar reappears only if it was hidden and no message dialog is open.
        if (mMessagePanel.faceViewIsShow() &&
                !mMessagePanel.isClickInputlayout((int) ev.getRawX(), (int) ev.getRawY())) {
            LogUtils.d(TAG, "CLASS RoomBaseActivity,FUNC hideMessageViewFaceAndInput(),isClickInputlayout:" + false);
            mMessagePanel.hideInputAndFace();
            if ((mRoomBottomBar.getVisibility() == View.GONE) && (!isMsgDialogShow)) {
                mRoomBottomBar.setVisibility(View.VISIBLE);
            }
            return true;
        } else if (mRoomBottomBar.isSubMenuShown() &&
                !mRoomBottomBar.isClickBottonBar((int) ev.getRawX(), (int) ev.getRawY())) {
            LogUtils.d(TAG, "CLASS RoomBaseActivity,FUNC hideMessageViewFaceAndInput(),isClickBottonBar:" + false);
            // A touch outside the bar closes the sub-menu and counts as handled.
            mRoomBottomBar.closeSubMenu();
            return true;
        }
        return false;
    }


    /**
     * Item clicks from adapter views are accepted and ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Returns false for codes it does not know, so the Handler's own handleMessage sees them;
     * every known code returns true.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // The open fragment's OnDismiss2Finish flag is turned off before dismissDialog runs
            // and before the activity is finished.
            case LOGOUT_ROOM:
                if (mLiveRoomDialogFragment != null) {
                    mLiveRoomDialogFragment.setOnDismiss2Finish(false);
                }
                dismissDialog();
                activity.finish();
                break;
            case LOGOUT_APP:
                if (mLiveRoomDialogFragment != null) {
                    mLiveRoomDialogFragment.setOnDismiss2Finish(false);
                }

                dismissDialog();

                // Order: clear the stored user, report the device token, log out of the QQ SDK,
                // open the login screen, then finish this activity and the whole ActivityStack.
                UserManager.clearUser();
                LiveApplication application = (LiveApplication) getApplicationContext();
                application.reportDeviceToken();
                Tencent.createInstance("YOUR_QQ_APP_ID", activity).logout(activity);
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                activity.finish();
                ActivityStack.finishProgram();
                break;
            case ONLY_DISMISS:
                if (mLiveRoomDialogFragment != null) {
                    mLiveRoomDialogFragment.setOnDismiss2Finish(false);
                }
                dismissDialog();
                break;

            // Only logs; the actual reconnection handling is in WHAT_REQ_MIC_STATE.
            case WHAT_CHECK_TIMEOUT:
                LogUtils.i(TAG, "WHAT_CHECK_TIMEOUT ");
                break;

            case WHAT_REQ_MIC_STATE:
                LogUtils.i(TAG, "WHAT_CHECK_TIMEOUT mIsVideoReady" + mIsVideoReady + ",mJunkCount :" + mJunkCount);

                // The retry loop ends when the stream is ready and no stall is counted. With no
                // network it keeps posting every 1 s. With a stall counted it bumps
                // mReqMicStateCount and posts again. If the stream is not ready, the network is up
                // and no stall is counted, nothing is posted and the loop stops.
                if (mIsVideoReady && mJunkCount == 0) {
                    // 播放中
                    mHandler.removeMessages(WHAT_REQ_MIC_STATE);
                    break;
                }
                if (!Utils.isNetworkConnected(getApplicationContext())) {
                    LogUtils.i(TAG, "WHAT_CHECK_TIMEOUT no network");
                    //如果没有网络，一直发
                    mHandler.removeMessages(WHAT_REQ_MIC_STATE);
                    Utils.sendEmptyMsgDelayed(mHandler, WHAT_REQ_MIC_STATE, RELOGIN_ROOM_DELAY);
                    break;
                }

                if (mJunkCount > 0) {
                    LogUtils.i(TAG, "WHAT_REQ_MIC_STATE reqGetMicState");
                    mReqMicStateCount++;
                    mHandler.removeMessages(WHAT_REQ_MIC_STATE);
                    Utils.sendEmptyMsgDelayed(mHandler, WHAT_REQ_MIC_STATE, RELOGIN_ROOM_DELAY);
                }


                break;
            case NEW_USER_IN_ROOM:
                //显示新用户到来
                receiveNewUserInRoom((RoomUser) msg.obj);
                break;
            // After a successful share, a type-2 packet is sent for the anchor, and shareLog
            // records the anchor, the room and a code chosen by platform name. Platforms other
            // than these five log nothing.
            case ShareUtils.SHARE_SUCESS:
                //分享成功回调
                Platform mPlatform = (Platform) msg.obj;

                String name = mPlatform.getName();

                LiveRoomManager.getInstance().getRoomCmdHandler().sendGaretId((short) 2, mRoomParams.anchorId, mRoomParams.anchorName);

                if (SinaWeibo.NAME.equals(name)) {//新浪微博
                    mRoomRequest.shareLog(String.valueOf(mRoomParams.anchorId), String.valueOf(mRoomParams.roomId), String.valueOf(2229));
                } else {
                    if (QQ.NAME.equals(name)) {//QQ
                        mRoomRequest.shareLog(String.valueOf(mRoomParams.anchorId), String.valueOf(mRoomParams.roomId), String.valueOf(22301));
                    } else {
                        if (QZone.NAME.equals(name)) {//QQ空间
                            mRoomRequest.shareLog(String.valueOf(mRoomParams.anchorId), String.valueOf(mRoomParams.roomId), String.valueOf(22302));
                        } else {
                            if (Wechat.NAME.equals(name)) {//微信好友
                                mRoomRequest.shareLog(String.valueOf(mRoomParams.anchorId), String.valueOf(mRoomParams.roomId), String.valueOf(22401));
                            } else {
                                if (WechatMoments.NAME.equals(name)) {//朋友圈
                                    mRoomRequest.shareLog(String.valueOf(mRoomParams.anchorId), String.valueOf(mRoomParams.roomId), String.valueOf(22402));
                                }
                            }
                        }
                    }
                }

                break;
            case ShareUtils.SHARE_FAIL:
                //分享失败回调
                String expName = msg.obj.getClass().getSimpleName();
                // The error is matched by its class simple name, so only the listed WeChat and QQ
                // client errors show a toast; other failures stay silent.
                if (expName.contains("WechatClientNotExistException")
                        || expName.contains("WechatTimelineNotSupportedException")
                        || expName.contains("WechatFavoriteNotSupportedException")) {
                    ToastUtils.showToast(getApplicationContext(), R.string.ssdk_wechat_client_inavailable);
                } else if (expName.contains("QQClientNotExistException")) {
                    ToastUtils.showToast(getApplicationContext(), R.string.ssdk_qq_client_inavailable);
                }
                break;

            case ShareUtils.SHARE_CANCLE:
                break;

            // Test loop: each pass shows a numbered sample line and posts itself again 1000 ms
            // later.
            case TEST_MSG:
                mMessagePanel.showChatMsg("测试", 1000l, 1, "测试消息:" + testMsgNum++, false);
                mHandler.sendEmptyMessageDelayed(TEST_MSG, 1000l);

                break;

            default:
                return false;
        }
        return true;
    }

    private RoomLoadingView mRoomLoadingView;


    private Resources getResources() {
        return activity.getResources();
    }


    /**
     * dismissAllowingStateLoss lets this run even after the activity has saved its state, and the
     * field is nulled so the next showFragmentDialog starts fresh.
     */
    protected void dismissDialog() {
        if (mLiveRoomDialogFragment != null) {
            mLiveRoomDialogFragment.dismissAllowingStateLoss();
            mLiveRoomDialogFragment = null;
        }
    }
    /**
     * true hides the gift show container while the input is open, and false shows it again.
     */
    protected void setGiftBottom(boolean isOpen) {

        if (isOpen) {

            mGiftShowContainer.setVisibility(View.GONE);

        } else {
            mGiftShowContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 底部栏按钮点击处理
     *
     * @param viewId 按钮ID
     * @return 是否已处理
     */
    protected boolean onBottomBarItemClick(int viewId, long uid) {
        boolean result = true;

        // Returns false only for ids it does not handle. The horn and message cases reuse the same
        // input field and differ in the message type passed to setMsgTyte (1 for horn, 0 for chat)
        // and in the hint.
        switch (viewId) {
            case BOTTOM_BAR_GIFT:
                LogUtils.d(TAG, "CLASS RoomBaseActivity,FUNC onGiftBtnClick(),Run...");
                mGiftDialog.show();

                break;

            case BOTTOM_BAR_SHARE:
                LogUtils.d(TAG, "CLASS RoomBaseActivity,FUNC onShareBtnClick(),Run...");
                mShareDialog.show();
                break;
            case BOTTOM_HORN_MSG:

                if (mMessagePanel != null) {
                    mMessagePanel.setMsgTyte(1);
                    mMessagePanel.mInputET.setText("");
                    mMessagePanel.mInputET.setHint(R.string.bottom_horn_msg_hint);
                    mMessagePanel.setInputDisplay(true);
                    mRoomBottomBar.closeSubMenu();
                    mRoomBottomBar.setVisibility(View.GONE);
                    mUsersView.setVisibility(View.GONE);
                    setGiftBottom(true);

                }
                break;
            case BOTTOM_BAR_PRIVATE_CHAT:
                LogUtils.d(TAG, "CLASS RoomBaseActivity,FUNC onPrivateChatBtnClick(),Run...");
                RoomChatSelectDialog roomChatSelectDialog = new RoomChatSelectDialog(activity);
                roomChatSelectDialog.show();
                break;

            case BOTTOM_BAR_MESSAGE:
                LogUtils.d(TAG, "CLASS RoomBaseActivity,FUNC onMessageBtnClick(),Run...");

                // Opening chat input hides the bottom bar, the users view and the gift show
                // container. LayoutResizeListener brings them back when the keyboard closes.
                if (mMessagePanel != null) {
                    mMessagePanel.setMsgTyte(0);
                    mMessagePanel.setInputDisplay(true);
                    mRoomBottomBar.closeSubMenu();
                    mRoomBottomBar.setVisibility(View.GONE);
                    mUsersView.setVisibility(View.GONE);
                    setGiftBottom(true);
                    // A non-zero uid pre-fills an @mention and moves the cursor to the end. A
                    // listed user gives "@" plus their name and "，"; an unlisted uid 123 gives
                    // "@123，".
                    if (uid != 0) {
                        RoomUser user = LiveRoomManager.getInstance().getRoomUser(uid);

                        if (user != null) {
                            mMessagePanel.mInputET.setText("@" + user.name + "，");
                        } else {
                            mMessagePanel.mInputET.setText("@" + uid + "，");
                        }

                        int length = mMessagePanel.mInputET.getText().toString().length();
                        mMessagePanel.mInputET.setSelection(length);
                    } else {
                        mMessagePanel.mInputET.setText("");
                        // The hint follows the panel's isChecked state, which selects between the
                        // paid bullet-comment text and the normal chat text.
                        if (mMessagePanel.isChecked) {
                            mMessagePanel.mInputET.setHint("发送弹幕，2000币/条");
                        } else {
                            mMessagePanel.mInputET.setHint("说点什么吧");
                        }
                    }

                }

                break;

            case BOTTOM_BAR_CHARGE:
                LiveSDKManager.getInstance().getmRoomCallBack().openWXPayActivity(roomid);
                break;

            case BOTTOM_BAR_GAME:
                LiveSDKManager.getInstance().getmRoomCallBack().openGamePage();
                break;
            // Closing goes through EventBus: onEventCloseRoom then calls onCloseBtnClick, which
            // calls the host's goCloseState.
            case BOTTOM_BAR_CLOSE:
                EventBusManager.getInstance().post(new RoomEvent.Close());
                break;

            // Every share case first sends sendShareVideoView for the anchor and then opens the
            // platform share.
            case BOTTOM_BAR_SHARE_WEIBO:
                LiveRoomManager.getInstance().getRoomCmdHandler().sendShareVideoView(mRoomParams.anchorId);
                shareToWeibo();
                break;
            case BOTTOM_BAR_SHARE_WCHAT:
                LiveRoomManager.getInstance().getRoomCmdHandler().sendShareVideoView(mRoomParams.anchorId);
                shareToWChat();

                break;
            case BOTTOM_BAR_SHARE_WCHAT_FRIENDS:
                LiveRoomManager.getInstance().getRoomCmdHandler().sendShareVideoView(mRoomParams.anchorId);
                shareToWChatFriends();
                break;
            case BOTTOM_BAR_SHARE_QQ:
                LiveRoomManager.getInstance().getRoomCmdHandler().sendShareVideoView(mRoomParams.anchorId);
                shareToQQ();
                break;
            case BOTTOM_BAR_SHARE_QQZONE:
                LiveRoomManager.getInstance().getRoomCmdHandler().sendShareVideoView(mRoomParams.anchorId);
                shareToQQZone();
                break;

            default:
                result = false;
                break;
        }
        return result;
    }


    /**
     * 分享到新浪微博
     */
    private void shareToWeibo() {
        // Each share helper passes this object, which implements PlatformActionListener, along
        // with the viewer id, anchor id, anchor name and anchor head; the results come back
        // through onComplete and onError.
        ShareUtils.share(ShareUtils.ShareType.WeiBo, this, mRoomParams.uid + "", mRoomParams.anchorId + "", mRoomParams.anchorName, mRoomParams.anchorHead);
    }

    /**
     * 分享到微信
     */
    private void shareToWChat() {
        ShareUtils.share(ShareUtils.ShareType.WChat, this, mRoomParams.uid + "", mRoomParams.anchorId + "", mRoomParams.anchorName, mRoomParams.anchorHead);
    }

    /**
     * 分享到微信朋友圈
     */
    private void shareToWChatFriends() {
        ShareUtils.share(ShareUtils.ShareType.WChatFriends, this, mRoomParams.uid + "", mRoomParams.anchorId + "", mRoomParams.anchorName, mRoomParams.anchorHead);
    }

    /**
     * 分享到QQ
     */
    private void shareToQQ() {
        ShareUtils.share(ShareUtils.ShareType.QQ, this, mRoomParams.uid + "", mRoomParams.anchorId + "", mRoomParams.anchorName, mRoomParams.anchorHead);
    }

    /**
     * 分享到QQ空间
     */
    private void shareToQQZone() {
        ShareUtils.share(ShareUtils.ShareType.QQZone, this, mRoomParams.uid + "", mRoomParams.anchorId + "", mRoomParams.anchorName, mRoomParams.anchorHead);
    }

    /**
     * Hands the result to mHandler, so the share log runs in handleMessage on the handler's
     * thread; the platform goes in obj and the action code in arg2.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        Message msg = new Message();
        msg.what = ShareUtils.SHARE_SUCESS;
        msg.arg2 = i;
        msg.obj = platform;
        mHandler.sendMessage(msg);
    }

    /**
     * The throwable travels in msg.obj, and handleMessage picks a toast from its class name.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = ShareUtils.SHARE_FAIL;
        msg.obj = throwable;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int i) {
    }

    /**
     * Type 0 is a plain item, type 1 attaches the horn packet when someone else sent it, and type
     * 2 attaches the super-gift packet. obj must be the matching packet class, or the cast fails.
     */
    public void showFlyScreen(long sendId, String imgUri, String senderName, String msg, int type, Object obj) {
        FlyItemLayout item = new FlyItemLayout(getApplicationContext(), sendId, type);
        item.setHeadUriString(imgUri);
        item.setName(senderName);
        item.setMsg(msg);
        // type 1 为喇叭，2 为超级礼物
        if (type == 1 && sendId != LiveSDKManager.getInstance().getUid()) {
            STRU_CL_CQS_NEW_BUGLE_ID_MOBILE bugle = (STRU_CL_CQS_NEW_BUGLE_ID_MOBILE) obj;
            item.setBugle(bugle);
        } else {
            if (type == 2) {
                STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS superGift = (STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS) obj;
                item.setSuperGift(superGift);
            }
        }

        //显示
        runnerLayout.displayFlyItem(item);
    }

    /**
     * Maps list positions in the order of shareTagNameArray to the share helpers; any other index
     * does nothing.
     */
    private void openShare(int index) {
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
        }
    }

    /**
     * Builds and shows a GAlertDialog with an empty title and the no-money message, the given
     * button texts, click listener, dismiss callback and outside-touch setting. Returns null if
     * building or showing throws.
     */
    private static GAlertDialog showDialog(Context context, CharSequence title, CharSequence msg,
                                           CharSequence positiveStr, CharSequence negativeStr,
                                           DialogInterface.OnClickListener onClickListener,
                                           GAlertDialog.OnDialogDismissCallBack dismissCallBack,
                                           boolean isCanceledOnTouchOutside) {
        GAlertDialog dialog = null;
        try {
            GAlertDialog.Builder builder = new GAlertDialog.Builder(context);
            builder.setTitle("");
            builder.setMessage(R.string.sdk_room_gift_error_no_money);
            builder.setPositiveButton(positiveStr);
            builder.setNegativeButton(negativeStr);
            builder.setOnClickListener(onClickListener);
            builder.setDissmissCallBack(dismissCallBack);
            builder.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            dialog = builder.show();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return dialog;
    }


    /**
     * Only one fragment dialog exists at a time, because any open one is dismissed first. An
     * exception while showing is logged, and then no dialog appears.
     */
    public void showFragmentDialog(int type, String msg) {
        LogUtils.d(TAG, "showFragmentDialog:" + msg);

        try {
            // The old dialog's OnDismiss2Finish flag is cleared before it is dismissed, as in the
            // handler's logout cases.
            if (mLiveRoomDialogFragment != null) {
                mLiveRoomDialogFragment.setOnDismiss2Finish(false);
            }

            dismissDialog();
            mLiveRoomDialogFragment = LiveRoomDialogFragment.newInstance(type, msg);
            // Requires the activity to be a FragmentActivity; otherwise the cast throws, the
            // exception is logged and no dialog appears.
            FragmentTransaction ft = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();

            mLiveRoomDialogFragment.show(ft, "dialog");
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * Packs the target room id, the user and the live data into a HomeAnchor for the host. Does
     * nothing once the callback is gone.
     */
    public void switchLiveOtherAnchor(int roomId, RoomUser user, LiveData liveData) {
        if (mCallback != null) {
            HomeAnchor anchor = new HomeAnchor();
            anchor.liveData = liveData;
            anchor.roomId = roomId + "";
            anchor.guagua_id = user.uid + "";
            anchor.userName = user.name;
            anchor.bigHeadImg = user.m_szFaceUrl;
            mCallback.onTransmitor(anchor);
        }
    }

    /**
     * 用户列表变化时刷新用户头像
     * @param users
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserList(ArrayList<RoomUser> users) {
        // Any user-list event triggers a full avatar refresh; the list itself is not read here.
        mUsersView.refreshUsers();
    }

    /**
     * 有新用户进来显示新用户消息
     * @param obj
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveNewUserCallBack(RoomUser obj) {
        // Only pack type 1005 counts as an arrival, and the anchor and a user whose uid equals
        // m_speakId are skipped.
        if (obj.packType == 1005) {
            if (!(obj.uid == mRoomParams.anchorId) && !(obj.uid == obj.m_speakId)) {
                receiveNewUserInRoom(obj);
            }
        }
    }

    private void receiveNewUserInRoom(RoomUser obj) {
        mUsersView.refreshUsers();
        // Extra work happens only when the arriving user is the local user: a hidden user is
        // switched to its online state, and the welcome message may be injected.
        if (obj.uid == LiveSDKManager.getInstance().getUid()) {
            //隐身
            if (obj.isHideInRoom()) {
                int newState = obj.toOnLineState();

                try {
                    LiveRoomManager.getInstance().getRoomCmdHandler().sendUserStateChange(obj.uid, newState);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            //第一次进直播间，如果没有发过消息的情况下
            ArrayList<ChatListDisplay> mEnemyData = new ArrayList<ChatListDisplay>();
            ArrayList<ChatListDisplay> mFriendData = new ArrayList<ChatListDisplay>();

            // MSGMananger fills the two lists. When the friend list comes back empty, a welcome
            // message from the anchor is delivered to the local user as if the anchor had sent it.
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

        long leave = 0;
        if (obj.uid >= 550000 && obj.uid <= 559999) {
            long leal = obj.m_i64EquipState;
            leave = UserGradeUtils.getCompereGrade(leal);
        } else {
            long leav = obj.m_i64EquipState2;
            leave = UserGradeUtils.getNobilityGrade(leav);
        }
        // Users whose m_i64UserGrade is 20 or more also get an entrance animation, for example
        // grade 25 does and grade 19 does not.
        if (obj.m_i64UserGrade >= 20l) {
            MovieAnimator animator = new MovieAnimator(activity, (int) obj.m_i64UserGrade, obj.name);
            movieDisplayer.displayMovie(animator);
        }
        mMessagePanel.showChatMsg(obj.name, obj.uid, leave, "进入房间，欢迎~", false);
    }

    /**
     * 用户离开房间的消息
     *
     * @param obj
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLevalUserCallBack(STRU_CL_CAS_LEAVE_USER_ID obj) {
        // A leave packet with user id 0 is ignored.
        if (obj.m_i64UserID != 0) {
            mUsersView.refreshUsers();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePCUserLeave(STRU_CL_CAS_ASK_ACTION_RQ obj) {

        // Opt type 15 with other-param 0 records the user as left through addLeave before the
        // avatars refresh.
        if (obj.m_byOptType == 15 && obj.m_lOtherParam == 0) {

            LiveRoomManager.getInstance().addLeave(obj.m_i64UserID, 0, mRoomParams.anchorId);

            mUsersView.refreshUsers();
        }
    }

    /**
     * 自己被登出房间
     *
     * @param obj
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLogout(STRU_CL_CAS_LOGOUT_ROOM_ID obj) {
        // Only a logout aimed at the local user opens the type-4 dialog with the server's error
        // text.
        if (obj.m_i64UserID == LiveSDKManager.getInstance().getUid()) {

            showFragmentDialog(4, obj.m_szErrInfo);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveRoomisLock(STRU_CAS_CL_PACKAGE_RQ rq) {
        // Any packet with isFlag set opens the same type-4 dialog with a fixed message.
        if (rq != null && rq.isFlag) {

            //不能进入房间的原因
            showFragmentDialog(4, "无法进入直播间");
        }
    }

    /**
     * 被分享，直播间提示
     *
     * @param obj
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveShareVideoCallBack(STRU_CL_CAS_LIVE_PUBLISH_ID obj) {


    }

    /**
     * 关注
     *
     * @param followDataRs
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRlsFollow(STRU_CL_CAS_LIVE_BROADCAST_MSG_ID followDataRs) {

        // Opt types: 1 and 2 add follow lines (type 2 skipped when the anchor sent it), 3 adds a
        // lit-up chat line for listed users, 4 adds a heart unless the viewer sent it, 5 posts an
        // anchor-away notice to non-anchors, and 6 announces a new manager and marks the local
        // user as temporary manager when targeted.
        if (followDataRs.m_wOptType == 1) {

            // The name argument is always null here, and the grade stays 0 for senders missing
            // from the room list.
            String name = null;
            int leave = 0;
            RoomUser user = LiveRoomManager.getInstance().getRoomUser(followDataRs.m_i64SrcUserID);
            if (user != null) {
                if (followDataRs.m_i64SrcUserID >= 550000 && followDataRs.m_i64SrcUserID <= 559999) {
                    long leal = user.m_i64EquipState;
                    leave = (int) UserGradeUtils.getCompereGrade(leal);
                } else {
                    long leav = user.m_i64EquipState2;
                    leave = (int) UserGradeUtils.getNobilityGrade(leav);
                }
            }
            boolean isPrivate = false;
            mMessagePanel.showFollowMsg(followDataRs.m_szSrcNickName, followDataRs.m_i64SrcUserID, followDataRs.m_i64DstUserID, leave, name, isPrivate, followDataRs.m_szDstNickName, 1);

        } else if (followDataRs.m_wOptType == 2) {

            if (followDataRs.m_i64SrcUserID != mRoomParams.anchorId) {
                String name = null;
                int leave = 0;
                RoomUser user = LiveRoomManager.getInstance().getRoomUser(followDataRs.m_i64SrcUserID);
                if (user != null) {
                    if (followDataRs.m_i64SrcUserID >= 550000 && followDataRs.m_i64SrcUserID <= 559999) {
                        long leal = user.m_i64EquipState;
                        leave = (int) UserGradeUtils.getCompereGrade(leal);
                    } else {
                        long leav = user.m_i64EquipState2;
                        leave = (int) UserGradeUtils.getNobilityGrade(leav);
                    }
                }
                boolean isPrivate = false;
                mMessagePanel.showFollowMsg(followDataRs.m_szSrcNickName, followDataRs.m_i64SrcUserID, followDataRs.m_i64DstUserID, leave, name, isPrivate, followDataRs.m_szDstNickName, 2);
            }
        } else if (followDataRs.m_wOptType == 3) {
            if (followDataRs != null) {
                RoomUser user = LiveRoomManager.getInstance().getRoomUser(followDataRs.m_i64SrcUserID);
                if (user != null) {

                    long leave;
                    if (followDataRs.m_i64SrcUserID >= 550000 && followDataRs.m_i64SrcUserID <= 559999) {
                        long leal = user.m_i64EquipState;
                        leave = (int) UserGradeUtils.getCompereGrade(leal);
                    } else {
                        long leav = user.m_i64EquipState2;
                        leave = (int) UserGradeUtils.getNobilityGrade(leav);
                    }
                    mMessagePanel.showChatMsg(user.name, user.uid, (int) leave, "为主播点亮了", false);
                }
            }
        } else if (followDataRs.m_wOptType == 4) {
            if (followDataRs != null) {
                if (followDataRs.m_i64SrcUserID != mRoomParams.uid) {
                    mPraiseView.start();
                    mPraiseView.addHeart();
                }
            }
        } else if (followDataRs.m_wOptType == 5) {
            if (LiveSDKManager.getInstance().getUid() != mRoomParams.anchorId) {
                mMessagePanel.showSystemMsg("主播离开一小会，马上回来哦");
            }

        } else if (followDataRs.m_wOptType == 6) {
            if (followDataRs.m_i64DstUserID == LiveSDKManager.getInstance().getUid()) {
                LiveRoomManager.getInstance().isTempManager = 1;
                mMessagePanel.showSystemMsg("您已被" + followDataRs.m_szSrcNickName + "任命为管理员");
            } else {
                mMessagePanel.showSystemMsg(followDataRs.m_szDstNickName + "被" + followDataRs.m_szSrcNickName + "任命为管理员");
            }

        }
    }

    //重新登录房间
    public void reLogin() {
        // Leaves and closes the room, then logs in again with the SDK's stored room user.
        // Resetting the two flags lets the CMS request and the first praise packet run again after
        // re-entry.
        LiveRoomManager.getInstance().getRoomCmdHandler().reqLogout();

        isFirstEnter1171 = true;
        isFirstSend = true;
        // isUpLoad is read before close and written back after it, so the new login sees the value
        // it had before the reconnect.
        boolean isFlag = LiveRoomManager.getInstance().isUpLoad;

        //相当于把取流部分也close了
        LiveRoomManager.getInstance().close(true, true);
        LiveRoomManager.getInstance().isUpLoad = isFlag;
        LiveRoomManager.getInstance().login(roomid, LiveSDKManager.getInstance().getRoomUser());
    }

    private ResizeLayout mRootLayout;

    /**
     * Reads keyboard state from height changes of the root layout. Growth of 150 px or more means
     * the keyboard closed: input is hidden and the bottom bar, users view and gift container come
     * back. A shrink of the same size means it opened. Both post RoomEvent.SoftInput.
     */
    private class LayoutResizeListener implements ResizeLayout.OnResizeListener {

        private boolean softInputVisible;

        @Override
        public void onResize(int w, int h, int oldw, int oldh) {

            LogUtils.d(TAG, "RoomActivity LayoutResizeListener");

            // A zero or negative height is ignored, as happens before layout.
            if (h <= 0) {
                return;
            }

            //避免老页面和新页面之间焦点上下移动抖动
            if (Math.abs(h - oldh) >= 150) {
                if (oldh < h) {

                    LogUtils.d(TAG, "RoomActivity LayoutResizeListener softInputVisible = " + false);
                    softInputVisible = false;
                    mMessagePanel.setInputDisplay(false);
                    // The bottom bar comes back only if neither the gift dialog nor a message
                    // dialog is showing.
                    if (!mGiftDialog.isShowing() && !isMsgDialogShow) {
                        mRoomBottomBar.setVisibility(View.VISIBLE);
                    }
                    if (mUsersView != null) {

                        mUsersView.refreshUsers();
                    }
                    mUsersView.setVisibility(View.VISIBLE);
                    setGiftBottom(false);
                    EventBusManager.getInstance().post(new RoomEvent.SoftInput(false));

                } else {
                    LogUtils.d(TAG, "RoomActivity LayoutResizeListener softInputVisible = " + true);
                    softInputVisible = true;
                    EventBusManager.getInstance().post(new RoomEvent.SoftInput(true));
                }
            }
        }
    }

    /**
     * The first resource-request reply sets isAfterEnter. Until then, horn, runway and super-gift
     * notices are not shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionRsCallBack(STRU_CL_CAS_RES_REQUEST_RS obj) {
        isAfterEnter = true;
    }

    boolean isAfterEnter = false;

    /**
     * isShow 1 hides the bottom bar and message panel and marks a message dialog open, and 2
     * reverses it; any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveDialogDisOrShow(DialogDismissOrShow dialogDismissOrShow) {
        if (dialogDismissOrShow.isShow == 1) {
            isMsgDialogShow = true;

            if (mRoomBottomBar != null && mRoomBottomBar.getVisibility() != View.GONE) {

                mRoomBottomBar.setVisibility(View.GONE);
            }
            if (mMessagePanel != null && mMessagePanel.getVisibility() != View.GONE) {
                mMessagePanel.setVisibility(View.GONE);
            }
        } else if (dialogDismissOrShow.isShow == 2) {
            isMsgDialogShow = false;

            if (mRoomBottomBar != null && mRoomBottomBar.getVisibility() != View.VISIBLE) {

                mRoomBottomBar.setVisibility(View.VISIBLE);
            }
            if (mMessagePanel != null && mMessagePanel.getVisibility() != View.VISIBLE) {
                mMessagePanel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveManageCallBack(CL_CAS_MANAGER_ON_ROOM_ID obj) {

        // Only opt type 11 with result 1 and other-param 20170218 is handled; the description
        // carries the prize text.
        if (obj.m_byOptType == 11 && obj.m_byResult == 1 && obj.m_lOtherParam == 20170218) {
            // The text before the last 获 becomes the prefix, and the text after it is split on
            // ";". For example "P获a;b奖金" gives prefix "P" and parts "a" and "b奖金", and only parts
            // containing 奖金 are shown, as "P得b奖金;".
            int iWZ = obj.m_szDescribe.lastIndexOf("获");
            String good_luck[] = {
                    obj.m_szDescribe.substring(0, iWZ),
                    obj.m_szDescribe.substring(iWZ + 1, (obj.m_szDescribe.length()))
            };

            String luck_times = good_luck[1].toString();
            LogUtils.i("luck_time", luck_times);
            String luck_times_num[] = luck_times.split(";");
            if (luck_times_num.length >= 2) {
                for (int i = 0; i < luck_times_num.length; i++) {
                    //礼物和ID+名字的消息接收
                    if (!TextUtils.isEmpty(luck_times_num[i].toString()) && luck_times_num[i].toString().contains("奖金")) {
                        LuckGiftShowBean luckGiftShowBean = new LuckGiftShowBean();
                        luckGiftShowBean.LuckInfo = good_luck[0].toString() + "得" + luck_times_num[i].toString() + ";";

                        luck_gift_show_container.setGiftInfo(luckGiftShowBean);
                    }

                }
            } else {
                // With fewer than two parts after the split, the whole description is shown as one
                // entry.
                LuckGiftShowBean luckGiftShowBean = new LuckGiftShowBean();
                luckGiftShowBean.LuckInfo = obj.m_szDescribe;
                luck_gift_show_container.setGiftInfo(luckGiftShowBean);
            }
        }

    }

    /**
     * 收到普通世界礼物广播 其他人格式发礼物
     *
     * @param goodsId
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveWorldGoodsCallBack(STRU_CL_CAS_PRESENT_WORLD_GOODS_ID goodsId) {

        long level;
        // Only gifts to someone other than this room's anchor are handled here; gifts to the
        // anchor go through receiveWorldGoodsCallBackToAll.
        if (goodsId.m_i64RecvUserID != mRoomParams.anchorId) {

            Gift gift = LiveGiftSDK.getInstance().getGiftByBaseGoodId(goodsId.m_lBaseGoodsID);

            if (gift != null) {
                RoomUser user = LiveRoomManager.getInstance().getRoomUser(goodsId.m_i64UserID);

                if (user != null) {
                    realName = user.name;
                    if (user.uid >= 550000 && user.uid <= 559999) {
                        long leal = user.m_i64EquipState;
                        level = UserGradeUtils.getCompereGrade(leal);
                    } else {
                        long leav = user.m_i64EquipState2;
                        level = UserGradeUtils.getNobilityGrade(leav);
                    }
                } else {
                    level = 0;
                    realName = "";
                }
                // A LiveGiftSDK gift passes true as the first flag, while an unknown one shows
                // with a null gift.
                mMessagePanel.showGift(goodsId.m_szUserNickName, goodsId.m_i64UserID, level,
                        goodsId.m_szRecvUserNickName, goodsId.m_i64RecvUserID, goodsId.m_lGoodsCount, gift, true, false);


            } else {
                RoomUser user = LiveRoomManager.getInstance().getRoomUser(goodsId.m_i64UserID);

                if (user != null) {
                    realName = user.name;
                    if (user.uid >= 550000 && user.uid <= 559999) {
                        long leal = user.m_i64EquipState;
                        level = UserGradeUtils.getCompereGrade(leal);
                    } else {
                        long leav = user.m_i64EquipState2;
                        level = UserGradeUtils.getNobilityGrade(leav);
                    }
                } else {
                    level = 0;
                    realName = "";
                }
                mMessagePanel.showGift(goodsId.m_szUserNickName, goodsId.m_i64UserID, level,
                        goodsId.m_szRecvUserNickName, goodsId.m_i64RecvUserID, goodsId.m_lGoodsCount, null, false, false);
            }
        }
    }

    /**
     * 收到喇叭
     *
     * @param obj
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getHornCallBack(STRU_CL_CQS_NEW_BUGLE_ID_MOBILE obj) {
        // Horns are shown only after entry completes, and never for the local user's own horn;
        // getBugleRsCallBack shows that one.
        if (isAfterEnter) {

            if (obj.m_i64UserID != LiveSDKManager.getInstance().getUid()) {
                showFlyScreen(obj.m_i64UserID, "", obj.m_szNickName, obj.m_strMsgText, 1, obj);
            }
        }
    }

    /**
     * 收到跑道通知
     *
     * @param obj
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRunawayCallBack(RunWayRS obj) {
        // The notice is stored even when nothing is requested, so getMicInfoCallBack always
        // compares against the latest one.
        giftRoomId = mRoomParams.roomId;
        sendName = obj.sendNickName;
        recvName = obj.recvNickName;
        sendId = obj.sendUid;
        recvUid = obj.recvUid;

        // A runway notice to the local user, or one that arrives before entry completes, requests
        // nothing.
        if (recvUid != LiveSDKManager.getInstance().getUid()) {
            if (isAfterEnter) {
                LiveRoomManager.getInstance().getRoomCmdHandler().getRoomLiveMicInfo(mRoomParams.roomId, obj.recvUid, obj.sendUid, obj.sendNickName, obj.baseGoodsID);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMicInfoCallBack(STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS obj) {
        // The mic-info reply must match the stored room and receiver, and the receiver must not be
        // this room's anchor, before a type-2 fly item appears.
        if (giftRoomId == mRoomParams.roomId) {
            if (recvUid == obj.m_i64UserID) {
                if (isAfterEnter && (recvUid != mRoomParams.anchorId)) {
                    showFlyScreen(obj.m_i64SenderUserID, "", obj.m_szSenderNickName, obj.m_szNickName, 2, obj);
                }
            }
        }
    }

    /**
     * 发喇叭结果
     *
     * @param obj
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBugleRsCallBack(STRU_CL_CAS_SEND_BUGLE_RS obj) {
        // Result 1 shows the local user's own horn text, held in LiveRoomManager.bugleMsg, under
        // the user's own name. Result 0 opens the recharge dialog.
        if (obj.m_byResult == 1) {
            if (obj.m_i64UserID == LiveSDKManager.getInstance().getUid()) {
                showFlyScreen(obj.m_i64UserID, "", LiveSDKManager.getInstance().getUserName(), LiveRoomManager.getInstance().bugleMsg, 1, obj);
            }
        }

        if (obj.m_byResult == 0) {
            showNotEnoughMoneyDialog();
        }

    }


    /**
     * 收到喇叭和超级礼物消息
     *
     * @param bean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBugleOrSuperGiftBeanCallBack(BugleOrSuperGiftBean bean) {
        // Type 1 carries a horn that names another anchor's room, and any other type carries a
        // super gift. Either one prepares a switch target and asks the user only when the local
        // user is not this room's anchor.
        if (bean.type == 1) {
            STRU_CL_CQS_NEW_BUGLE_ID_MOBILE obj = bean.bugle;
            // A horn from this room's own anchor offers no switch.
            if (obj.m_i64GuaguaID != mRoomParams.anchorId) {//不是自己的直播间
                if (mRoomParams.anchorId != LiveSDKManager.getInstance().getUid()) {//我不是主播
                    // The horn packet's mic index, CMS port and address and channel ids become a
                    // LiveData with mic type 2, ready for switchLiveOtherAnchor.
                    otherAnchor = new RoomUser();
                    otherAnchor.uid = obj.m_i64GuaguaID;
                    otherAnchor.name = obj.m_szGuaguaName;
                    otherAnchor.m_szFaceUrl = obj.m_szImgUrl;

                    liveDatas = new LiveData();
                    liveDatas.micIndex = "" + obj.m_stMicIndex;
                    liveDatas.micType = "2";
                    liveDatas.cmsPort = "" + obj.m_stCmsPort;
                    liveDatas.cmsAddr = obj.m_lCmsIP;
                    liveDatas.audioChannelID = "" + obj.m_lAudioChannelID;
                    liveDatas.videoChannelID = "" + obj.m_lVideoChannelID;
                    roomId = obj.m_lRoomID;
                    sendMenDialogShow();
                }
            }
        } else {
            //超级礼物
            STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS obj = bean.superGift;
            // The super-gift target has no face URL, and its CMS details come from the packet's
            // command address and port fields.
            if (mRoomParams.anchorId != LiveSDKManager.getInstance().getUid()) {//我不是主播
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
                sendMenDialogShow();
            }
        }
    }

    private void sendMenDialogShow() {

        // The builder is built once, and its message is set from otherAnchor.name on every call.
        // The positive button reads roomId, otherAnchor and liveDatas at the moment it is clicked.
        if (mImmediateTransmissionDialogBuilder == null) {
            mImmediateTransmissionDialogBuilder = new GAlertDialog.Builder(activity)
                    .setTitle(getString(R.string.tips_send_men))
                    .setMessage(getString(R.string.tips_send_men_to) + otherAnchor.name + getString(R.string.tips_live_between))
                    .setPositiveButton(getResources().getString(R.string.tips_immediate_transmission))
                    .setNegativeButton(getString(R.string.btn_cancel))
                    .setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {

                                /**
                                 * 切换到对方直播间
                                 */
                                case DialogInterface.BUTTON_POSITIVE:
                                    switchLiveOtherAnchor(roomId, otherAnchor, liveDatas);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    }).setCanceledOnTouchOutside(true);

        }
        // Runs on every call, so a reused builder shows the current anchor's name rather than the
        // first one.
        mImmediateTransmissionDialogBuilder.setMessage(getString(R.string.tips_send_men_to) + otherAnchor.name + getString(R.string.tips_live_between));
        mImmediateTransmissionDialogBuilder.show();
    }

    /**
     * 播放状态改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPlayerEvent(PlayerEvent playerEvent) {
        // Event 10 means playing: the timeout and retry messages are cancelled, the loading
        // overlay and freeze frame go away, and the stall counters reset. Event -1 only marks the
        // stream not ready, and 8001 shows the finished view.
        switch (playerEvent.event) {
            case 10:
                mIsVideoReady = true;
                if (mHandler != null) {
                    mHandler.removeMessages(WHAT_CHECK_TIMEOUT);
                }

                if (mRoomLoadingView != null) {
                    mRootView.removeView(mRoomLoadingView);
                }
                // The freeze-frame bitmap is recycled once live frames are showing again.
                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }

                mFreezeView.setVisibility(View.GONE);
                //播放成功
                mJunkCount = 0;
                mReqMicStateCount = 0;
                mHandler.removeMessages(WHAT_REQ_MIC_STATE);
                break;

            case -1:
                mIsVideoReady = false;
                break;

            case 8001:

                mIsVideoReady = false;
                if (mRoomLoadingView != null) {
                    mRootView.removeView(mRoomLoadingView);
                }

                showFinishedView();

                break;

        }
    }

    /**
     * Shown with a captured frame while the video surface is gone, and hidden by player event 10.
     */
    protected View mFreezeView;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSurfaceDestroy(RoomEvent.SurfaceDestroy destroy) {
        // The shared config is taken from the first video config entry only when none is cached;
        // doClose clears the cache.
        if (AVParams.videoConfig == null) {
            AVParams.videoConfig = mVideoView.m_szVideoConfig.get(0);
        }
        if (AVParams.videoConfig != null && mVideoView.hasPlayerManager()) {
            // One int per pixel: a 640×360 config gives a 230400-entry ARGB buffer, filled by
            // getPNGdata for the current mic index.
            int size = AVParams.videoConfig.m_sFrameHeight * AVParams.videoConfig.m_sFrameWidth;
            LogUtils.i(TAG, "onEventSurfaceDestroy vWidth:" + AVParams.videoConfig.m_sFrameWidth +
                    " vHeight:" + AVParams.videoConfig.m_sFrameHeight);

            int[] argb = new int[size];

            int iRet = mVideoView.getPNGdata((byte) 2, micIndex, argb, size);
            // A result of zero or less is only logged, and the freeze view stays as it was.
            if (iRet <= 0) {
                LogUtils.i(TAG, "onEventSurfaceDestroy getPNGdata failed iRet: " + iRet);
            } else {
                bmp = Bitmap.createBitmap(argb, AVParams.videoConfig.m_sFrameWidth, AVParams.videoConfig.m_sFrameHeight, Bitmap.Config.ARGB_8888);
                if (bmp != null) {
                    mFreezeView.setBackgroundDrawable(new BitmapDrawable(bmp));
                    mFreezeView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Stall count from onPlayerJunk and retry count from handleMessage; player event 10 resets
     * both.
     */
    private int mJunkCount = 0;
    private int mReqMicStateCount = 0;

    /**
     * Only shows the network-error toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNetWorkError(RoomEvent.NetWorkError error) {


        ToastUtils.showToast(getApplicationContext(), R.string.live_net_error);
    }

    /**
     * Result 1 marks the room entered and resets micIndex so the next mic-state packet finds the
     * anchor's slot. Results 0, 2 and 11 show the server's error in a type-4 dialog, and any other
     * result is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginFinished(STRU_CL_CAS_LOGIN_ROOM_RS obj) {

        if (obj.m_byLoginResult == 1) {

            micIndex = -1;
            isEnter = true;
        } else if (obj.m_byLoginResult == 0) {

            showFragmentDialog(4, obj.m_szErrInfo);
        } else if (obj.m_byLoginResult == 2) {

            showFragmentDialog(4, obj.m_szErrInfo);

        } else if (obj.m_byLoginResult == 11) {

            showFragmentDialog(4, obj.m_szErrInfo);

        }
    }


    //准备音视频设备配置
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMeidaConfigCallBack(STRU_CL_CAS_MEDIA_CONFIG_ID obj) {

        // Only mic type 2 configs are stored: their audio and video settings go onto the video
        // view for sendCMS and onCMSChangeCallBack to pass to the player.
        if (obj == null) {
            return;
        }

        if (obj.m_byMicType == 0) {

        } else if (obj.m_byMicType == 2) {//语聊的音视频设备配置

            mVideoView.m_oAudioConfig = obj.m_oAudioConfig;
            mVideoView.m_szVideoConfig = obj.m_szVideoConfig;
            micType = obj.m_byMicType;

        }
    }

    /**
     * 获得语聊的音视频服务器
     *
     * @param obj
     */
    //直播的话单点获取主播麦的CMS
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePrivateAndLiveMicCallBack(STRU_CL_CAS_MOBILE_MIC_STATE_ID obj) {
        // Scans for the slot whose speaker is the anchor and copies its index and channel ids into
        // this object and LiveRoomManager. Slots after the first match are not read.
        for (int i = 0; i < obj.mic.size(); i++) {
            long lm = obj.mic.get(i).m_i64SpeakUserID;
            if (lm == mRoomParams.anchorId) {
                micIndex = obj.mic.get(i).m_sMicIndex;//主播麦序
                LiveRoomManager.getInstance().micIndex = (short) micIndex;
                LiveRoomManager.getInstance().alAudioChannelID = obj.mic.get(i).m_lAudioChannelID;
                LiveRoomManager.getInstance().alVideoChannelID = obj.mic.get(i).m_lVideoChannelID;
                break;
            }
        }
        // A known mic index triggers one CMS request per entry. If micIndex is still -1, the
        // anchor is on no slot and the finished view is shown.
        if (micIndex != -1) {
            if (isFirstEnter1171) {
                isFirstEnter1171 = false;
                LiveRoomManager.getInstance().getRoomCmdHandler().reqPrivateMicCMS(mRoomParams.anchorId, micIndex);
            }
        } else {// 没有麦就退出
            if (mRoomLoadingView != null) {
                mRootView.removeView(mRoomLoadingView);
            }
            showFinishedView();
        }
    }

    /**
     * 收到用户踢人/封ip
     *
     * @param obj
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionCallBack(STRU_CL_CAS_ASK_ACTION_RQ obj) {
        // Opt 15 with other-param 1 and result 0 ends the broadcast view. Opt 0 with other-param 0
        // and result 0 shows the description in a dialog, and result 2 shows a dialog that
        // finishes the activity.
        LogUtils.e("RoomBaseActivity", "======>_1030_handle");
        if (obj.m_byOptType == 15 && obj.m_lOtherParam == 1 && obj.m_lResult == 0) {
            if (mRoomLoadingView != null) {
                mRootView.removeView(mRoomLoadingView);
            }
            showFinishedView();
        } else if (obj.m_byOptType == 0 && obj.m_lOtherParam == 0 && obj.m_lResult == 0) {
            showFragmentDialog(1, obj.m_szDescribe);
        } else if (obj.m_lResult == 2) {
            //踢人后不能再回入房间，关闭了Activity了
            showDlg(obj.m_szDescribe);
        }
    }

    /**
     * The dialog has only an OK button and cannot be cancelled, so the user must press OK, which
     * finishes the activity.
     */
    private void showDlg(String msg) {
        String btCan = getString(R.string.btn_cancel);
        String btOk = getString(R.string.btn_ok);
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        exitRoom();
                        break;
                }
            }
        };
        Dialog dlg = UIUtils.showDialog(activity, null, msg, btOk, null, onClick, null, false);
        dlg.setCancelable(false);
    }

    /**
     * Only finishes the activity; doClose does the room teardown.
     */
    private void exitRoom() {
        activity.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCMSChangeCallBack(CMSAddress obj) {
        // Only an address for the mic slot already chosen is accepted. The player starts from it
        // only when sendCMS did not start one, and the loading overlay goes once the view reports
        // playback.
        if (LiveRoomManager.getInstance().micIndex != -1 && LiveRoomManager.getInstance().micIndex == obj.m_sMicIndex) {
            LiveRoomManager.getInstance().cmsAddress = obj;
            LiveRoomManager.getInstance().micIndex = obj.m_sMicIndex;
            if (!isSendCMS) {
                mVideoView.initPlayer(obj.roomId, mRoomParams.uid);
                mVideoView.setCmsAddress(obj.m_sMicIndex, obj, LiveRoomManager.getInstance().key);
                mVideoView.setPrivateMediaConfigInfo(obj.m_sMicIndex, mVideoView.m_oAudioConfig, mVideoView.m_szVideoConfig, micType);
                mVideoView.micOnOff(obj.m_sMicIndex);
            }
            if (mRoomLoadingView != null && mVideoView.isHavePlay()) {
                mRootView.removeView(mRoomLoadingView);

            }
        }
    }
    /**
     * 主播麦被关闭时显示直播结束页
     *
     * @param obj
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onManagerActionCallBack(STRU_CL_CAS_MANAGER_ON_USER_ID obj) {

        // Opt type 5 with result 1 and no target user means a mic was closed; the room ends only
        // if that mic is this room's type-2 mic.
        if (obj.m_byOptType == 5 && obj.m_byResult == 1 && obj.m_i64DstUserId == 0) {
            int temp = obj.m_lOtherParam;
            // m_lOtherParam packs the mic type in the high 16 bits and the mic index in the low 16
            // bits, for example 0x00020003 gives type 2 and index 3.
            int micType = temp >> 16;
            int micIndex = obj.m_lOtherParam & 0xFFFF;
            if ((micType == 2) && (micIndex == this.micIndex)) {

                // Mirrors showFinishedView, but takes the grade from getCompereGrade for every
                // user, passes the speaker's live time, and closes with both arguments true.
                if (!isshowFinishedView) {

                    isshowFinishedView = true;

                    LiveRoomManager.getInstance().getRoomCmdHandler().reqLogout();
                    mRootView.removeView(mRoomLoadingView);
                    mMessagePanel.hideInputAndFace();
                    if (mGiftDialog.isShowing()) {
                        mGiftDialog.dismiss();
                    }
                    RoomUser user = LiveRoomManager.getInstance().getRoomUser(LiveRoomManager.getInstance().anchorId);
                    long userLeavl2 = 0;
                    long userLeavl = 0;
                    if (user == null) {
                        userLeavl = 0;
                    } else {
                        userLeavl = UserGradeUtils.getCompereGrade(user.m_i64EquipState);
                        userLeavl2 = user.m_i64UserGrade;
                    }
                    int count = LiveRoomManager.getInstance().getUserList().size();

                    if (count <= 0) {
                        count = 0;
                    } else {
                        count = count - 1;
                    }

                    mRoomFinishedView.bindData(mRoomParams, mIsFollowed, count, obj.m_i64SpeakerLiveTime, userLeavl, "" + LiveRoomManager.getInstance().anchorId, userLeavl2);
                    if (mRoomFinishedView.getParent() == null) {
                        mRootView.addView(mRoomFinishedView);
                    }
                    if (mVideoView != null) {
                        mVideoView.stopPlayAV();
                    }
                    LiveRoomManager.getInstance().close(true, true);

                }

            }
        }
    }

    /**
     * Result 0 routes opt types 22 (mute), 23 (kick), 24 and 25 (IP or device ban) to helpers, and
     * does so only when the manager is in the room list. A non-zero result shows the description
     * in a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onManagerActionCallBackV4(STRU_CL_CAS_MANAGER_ON_USER_ID_V4 obj) {

        RoomUser managerUserInfo = LiveRoomManager.getInstance().getRoomUser(obj.m_i64ManagerId);
        RoomUser dstUserInfo = LiveRoomManager.getInstance().getRoomUser(obj.m_i64DstUserId);
        if (obj.m_byResult == 0) {

            switch (obj.m_byOptType) {
                case 22:
                    if (managerUserInfo != null) {
                        msgLimit(obj.m_i64ManagerId, managerUserInfo.name, obj.m_i64DstUserId, obj.m_lOtherParam);
                    }
                    break;
                case 23:
                    if (managerUserInfo != null) {
                        strikeOutRoom(managerUserInfo.uid, managerUserInfo.name, obj.m_i64DstUserId, obj.m_szDescribe);
                    }
                    break;
                case 24:
                    if (managerUserInfo != null) {
                        limitIp(managerUserInfo.uid, managerUserInfo.name, obj.m_i64DstUserId, obj.m_byOptType);
                    }
                    break;
                case 25:
                    LogUtils.e("ck", "========>obj.optype:" + obj.m_byOptType);
                    if (managerUserInfo != null) {
                        limitIp(managerUserInfo.uid, managerUserInfo.name, obj.m_i64DstUserId, obj.m_byOptType);
                    }
                    break;
            }

            return;
        }

        showFragmentDialog(1, obj.m_szDescribe);
    }
    /**
     * Three cases, checked in order: the local user was kicked, so the room is left through
     * LOGOUT_ROOM; the local user did the kick, so a dialog and a system line appear; or a third
     * party did it, so only a system line appears. A target missing from the room list is looked
     * up among users who left, then shown by id.
     */
    private void strikeOutRoom(long m_i64ManagerId, String managerName, long m_i64DstUserId, String m_szDescribe) {
        if (m_i64DstUserId == LiveRoomManager.getInstance().roomUser.uid) { //被踢
            mHandler.sendEmptyMessage(LiveViewBuilder.LOGOUT_ROOM);
        } else if (m_i64ManagerId == LiveRoomManager.getInstance().roomUser.uid) { //自己的踢人操作
            RoomUser user = LiveRoomManager.getInstance().getRoomUser(m_i64DstUserId);
            if (user == null) {
                user = LiveRoomManager.getInstance().getLeaveUser(m_i64DstUserId);
            }
            showFragmentDialog(1, getString(R.string.tips_your_logout_room_msg));
            mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_logout_room_success), user != null ? user.name : m_i64DstUserId + ""));
            return;
        } else {  //第三人的踢人操作
            RoomUser user = LiveRoomManager.getInstance().getRoomUser(m_i64DstUserId);
            if (user == null) {
                user = LiveRoomManager.getInstance().getLeaveUser(m_i64DstUserId);
            }
            mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_logout_room_msg), user != null ? user.name : m_i64DstUserId + "", managerName));
            return;
        }
    }

    /**
     * Same three-way split as strikeOutRoom. The muted user sees a dialog and a system line, the
     * manager who muted sees a success dialog and line with the target's name or id, and everyone
     * else sees a line naming the target and the manager.
     */
    private void msgLimit(long m_i64ManagerId, String managerName, long m_i64DstUserId, int m_lOtherParam) {
        if (m_i64DstUserId == LiveRoomManager.getInstance().roomUser.uid) { //被禁言
            showFragmentDialog(1, getString(R.string.tips_your_in_limit_msg));
            mMessagePanel.showSystemMsg(getString(R.string.tips_your_in_limit_msg));
        } else if (m_i64ManagerId == LiveRoomManager.getInstance().roomUser.uid) {//自己的禁言操作
            RoomUser user = LiveRoomManager.getInstance().getRoomUser(m_i64DstUserId);
            if (user == null) {
                user = LiveRoomManager.getInstance().getLeaveUser(m_i64DstUserId);
            }
            showFragmentDialog(1, String.format(getString(R.string.tips_your_in_limit_msg_success), user != null ? user.name : m_i64DstUserId + ""));
            mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_limit_msg_success), user != null ? user.name : m_i64DstUserId + ""));
            return;
        } else { //第三人的禁言操作
            RoomUser user = LiveRoomManager.getInstance().getRoomUser(m_i64DstUserId);
            if (user == null) {
                user = LiveRoomManager.getInstance().getLeaveUser(m_i64DstUserId);
            }
            mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_limit_msg_msg), user != null ? user.name : m_i64DstUserId + "", managerName));
            return;
        }
    }

    /**
     * A banned local user leaves the app through LOGOUT_APP, and type 25 first marks the device
     * forbidden in the SDK. The banning manager sees a dialog and line, others a line; in every
     * case an unknown target is shown by id.
     */
    private void limitIp(long m_i64ManagerId, String managerName, long m_i64DstUserId, byte type) {
        if (m_i64DstUserId == LiveRoomManager.getInstance().roomUser.uid) {
            LogUtils.e("ck", "==========>11111111");
            if (type == 25) {
                LiveSDKManager.getInstance().setDeviceForbidden(true);
            }

            mHandler.sendEmptyMessage(LiveViewBuilder.LOGOUT_APP);
        } else if (m_i64ManagerId == LiveRoomManager.getInstance().roomUser.uid) {
            LogUtils.e("ck", "==========>22222222");
            RoomUser user = LiveRoomManager.getInstance().getRoomUser(m_i64DstUserId);
            if (user == null) {
                user = LiveRoomManager.getInstance().getLeaveUser(m_i64DstUserId);
            }
            if (null != user) {
                showFragmentDialog(1, getString(R.string.tips_your_logout_room_msg));
                mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_limit_ip_success), user.name));
                return;
            } else {
                showFragmentDialog(1, getString(R.string.tips_your_logout_room_msg));
                mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_limit_ip_success), m_i64DstUserId + ""));
                return;
            }
        } else {  //第三人的封禁操作
            LogUtils.e("ck", "==========>333333");
            RoomUser user = LiveRoomManager.getInstance().getRoomUser(m_i64DstUserId);
            if (user == null) {
                user = LiveRoomManager.getInstance().getLeaveUser(m_i64DstUserId);
            }
            if (null != user) {
                mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_limit_ip_msg), managerName, user.name));
                return;
            } else {
                mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_limit_ip_msg), managerName, m_i64DstUserId + ""));
                return;
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUserLogout(STRU_CHECK_CAS_KEEP_LIVE_ID obj) {

        // An "alreadyLogout" report with overTime 120000 ends the room with a toast. Otherwise no
        // network ends the room, and a missing or disconnected CQS socket triggers reLogin.
        if (obj.m_describ.equals("alreadyLogout") && obj.overTime == 120000) {
            ToastUtils.showToast(activity, getString(R.string.live_net_error_and_out_room));
            showFinishedView();
            return;
        } else {

            if (!Utils.isNetworkConnected(activity)) {
                showFinishedView();
                return;
            }

            if (LiveRoomManager.getInstance().getCqsCmdHandler().socketClient == null || !LiveRoomManager.getInstance().getCqsCmdHandler().socketClient.isConnected) {
                reLogin();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishBeanCallBack(FinishBean finishBean) {
        // Only nextPos 20000 asks the host to close, and only while the callback is still set.
        if (finishBean.nextPos == 20000) {
            if (mCallback != null) {
                mCallback.goCloseState();
            }
        }
    }


}
