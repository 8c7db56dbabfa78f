/*
 * Shows the launch screen and decides where the user goes next. onCreate sends the channel,
 * initialize and server-list requests, and their replies come back as EventBus events;
 * onEventInitRs keeps the init result and either loads a promotional image or goes straight to the
 * login check. A loaded image starts a countdown that handleMessage drives by polling the progress
 * view every 60 ms. Skip, image failure, the countdown reaching zero and returning from the
 * image's web page all lead into checkUserIsLogin. That method, onEventLoginRs and
 * startMainActivity share isclickSkip, isLoginSucess and isLoginPending, so startMainActivity will
 * not leave while the countdown runs unless skip was forced.
 */
package com.eldanex.commerce.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.AppLiveUserInfo;
import com.eldanex.commerce.bean.ChannelBean;
import com.eldanex.commerce.bean.InitBean;
import com.eldanex.commerce.bean.LoginResolve;
import com.eldanex.commerce.contant.ApiConstant;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.statistics.UmengAgent;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.lib.widget.app.ActivityStack;
import com.eldanex.commerce.lib.widget.ui.CircleProgressView;
import com.eldanex.commerce.logic.LogManager;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.bean.CqsService;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.constant.ChangeURLConstant;
import com.eldanex.commerce.sdk.room.im.MSG;
import com.eldanex.commerce.sdk.room.im.NowChatList;
import com.eldanex.commerce.sdk.room.im.RelationShip;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.service.NotifyOnClickAgentService;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements ApiConstant, Handler.Callback {
    private static final String TAG = "SplashActivity";
    /**
     * Message codes for handleMessage. TIME_STEP0 is also sent when the countdown bar reaches zero.
     */
    public static final int TIME_STEP0 = 0;
    public static final int COUNT_DOWN = 4;
    /**
     * Milliseconds added to the start time in onCreate to set mEndTime; the visible countdown uses
     * its own 3000 ms animation in COUNT_DOWN.
     */
    public static final int MINIMUM_DISPLAY_TIMEOUT = 3000;
    public static final int USER_LOGIN = 3;
    public static final int TURN_TO_MAIN = 5;
    public static final int TIME_STEP_BAR = 6;

    public static boolean downloadFinshed = false;
    /**
     * Built with this activity as its callback, so every message code above is dispatched to
     * handleMessage on the thread that created the activity; onDestroy clears its queue and sets
     * it to null.
     */
    private Handler mHandler = new Handler(this);
    SimpleDraweeView activity_pic;
    CircleProgressView progressView;
    TextView tv_skip;
    /**
     * Last value read from the countdown bar by TIME_STEP_BAR; the bar animates from 100 down to
     * 0, and zero or below ends the countdown.
     */
    public int progress = 100;

    private HomeRequest mHomeRequest;

    //判断是否点击跳转
    boolean isToActivity = false;
    //判断是否有广告页图片显示
    boolean isShowPic = false;
    //是否点击了跳过
    boolean isclickSkip = false;
    //user是否已经登录成功了
    boolean isLoginSucess = false;
    //倒计时开始时发出的loginPeriod请求是否尚未返回
    boolean isLoginPending = false;

    /**
     * Set only when the init reply reports success, so it stays null while init is pending or
     * failed; TIME_STEP0, onResume, clickPic and clickSkip each branch on that null.
     */
    InitBean mInitBean;

    //闪屏最短显示时间
    private long mEndTime;
    private long mStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the requests below are sent, so their EventBus replies reach the
        // @Subscribe methods; onDestroy unregisters.
        EventBusManager.getInstance().register(this);
        setContentView(R.layout.li_activity_splash);
        activity_pic = (SimpleDraweeView) findViewById(R.id.sv_activity_pic);
        tv_skip = (TextView) findViewById(R.id.tv_skip);
        progressView = (CircleProgressView) findViewById(R.id.progress_bar);
        // All three views start hidden; the image appears only when init returns an activity_url,
        // and the bar and skip button only once that image has loaded (COUNT_DOWN).
        activity_pic.setVisibility(View.GONE);
        tv_skip.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        LiveApplication.getInstance().liveAppChannelInit();
        HomeRequest homeRequest = new HomeRequest();
        homeRequest.getSetUpChannelID(LiveApplication.isuninstall);
        initDB();
        new HomeRequest().requestInitialize();
        LogUtils.d(LogManager.LOGIN_LOG, TAG, "CLASS SplashActivity,FUNC onCreate(),RUN...");
        //如果当前栈不为空，而且栈顶的activity不是自己的class，就切换到栈顶的activity，并直接传递intent参数
        if (!ActivityStack.isActivityStackEmpty() && !ActivityStack.getTopActivity().getClass().equals(getClass())) {
            // Relaunch case: another activity of the app is already on top, so that activity is
            // brought forward with this intent's extras and the splash finishes without adding
            // itself to the stack or starting a countdown.
            LogUtils.d(TAG, "Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED");
            Intent intent = new Intent(this, ActivityStack.getTopActivity().getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
        } else {
            //栈空了，直接加入到管理实体的栈
            ActivityStack.add(this);
            new HomeRequest().getServerList("cqs");
            // The minimum display window is measured from here: mEndTime is 3000 ms after this
            // moment, and getLimitTime reports what remains of it.
            mStartTime = System.currentTimeMillis();
            mEndTime = System.currentTimeMillis() + MINIMUM_DISPLAY_TIMEOUT;
            LogUtils.d(LogManager.LOGIN_LOG, TAG, "CLASS SplashActivity,FUNC onCreate(),END...");
        }
    }

    private void initDB() {
        LogUtils.e(TAG,"===========>initDB test:");
        // Each of the three local tables is queried once; the returned lists are discarded.
        NowChatList.findAll(NowChatList.class);
        MSG.findAll(MSG.class);
        RelationShip.findAll(RelationShip.class);
    }

    private void startNotifyService() {
        Intent notifyOnClickAgentService = new Intent(this, NotifyOnClickAgentService.class);
        startService(notifyOnClickAgentService);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengAgent.onResume(this);
        //点击活动图片跳转回来的判断
        if (isToActivity && mInitBean != null) {
            checkUserIsLogin(mInitBean);
        } else if (isToActivity) {
            setUserLogin();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        EventBusManager.getInstance().unregister(this);
        ActivityStack.remove(this);
        //这儿需要把handler的所有message清空
        if (mHandler != null) {
            // Removing every pending callback and message keeps a queued TIME_STEP_BAR or
            // TIME_STEP0 from running handleMessage after the activity is gone.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }


    /**
     * 跳转到主页面
     */
    private void startMainActivity(boolean is_anchor) {
        LogUtils.d(LogManager.LOGIN_LOG, TAG, "CLASS SplashActivity,FUNC startMainActivity(),RUN...");
        // Guard against leaving during the countdown: unless skip was forced, a bar above zero
        // means return now. For example, a login reply that arrives at progress 40 returns here;
        // when the bar reaches 0, TIME_STEP_BAR sets isclickSkip and TIME_STEP0 re-enters through
        // checkUserIsLogin.
        if (!isclickSkip && progressView.getProgress() > 0)
            return;
        Intent intent = new Intent(this, MainActivity2.class);
        intent.putExtra("is_author", is_anchor);
        startActivity(intent);
        finish();

    }

    private void doLoginSuccess(AppLiveUserInfo reloadUserReq, boolean enterMainActivity) {
        if (reloadUserReq != null) {
            try {
                // Set before startMainActivity so that, if the countdown makes it return early,
                // checkUserIsLogin later sees the success and opens main itself. An exception from
                // the steps below is logged and swallowed, and the screen stays where it is.
                isLoginSucess = true;
                LogUtils.e(TAG, "=======>doLoginSuccess:sss");
                UserManager.setLogin(reloadUserReq);
                UserManager.getUser().is_author = reloadUserReq.is_author;
                //添加TalkingData统计登录用户信息
                TalkingDataAppCpa.onLogin("" + reloadUserReq.guagua_id);
                startMainActivity(reloadUserReq.is_author);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginRs(LoginResolve loginResolve) {
        LogUtils.e(TAG, "===========> 用户未登录11");
        LogUtils.d(LogManager.LOGIN_LOG, TAG, "CLASS SplashActivity,FUNC onEventLoginRs(),RUN...");
        // A failed session refresh sends the user to the login screen; a successful one copies the
        // reply fields into a user record and hands it to doLoginSuccess.
        if (loginResolve.isSuccess()) {
            AppLiveUserInfo reloadUserReq = new AppLiveUserInfo();
            reloadUserReq.guagua_id = loginResolve.uid;
            reloadUserReq.meck = loginResolve.meck;
            reloadUserReq.guagua_name = loginResolve.nickName;
            reloadUserReq.isNP = loginResolve.isNew;
            reloadUserReq.isAdmin = loginResolve.isAdmin;
            reloadUserReq.authtoken = loginResolve.webToken;
            //获取用户类型
            reloadUserReq.is_author = loginResolve.is_author;
            doLoginSuccess(reloadUserReq, true);
        } else {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
        }
    }

    /**
     * 这个是初始化返回的时候做出的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventInitRs(InitBean initBean) throws JSONException {
        LogUtils.e(TAG, "===========> 用户未登录22");
        if (initBean.isSuccess()) {
            // Kept only on success; the image, URL, pay and forbidden handling below run whether
            // or not init succeeded.
            mInitBean = initBean;
            if (mInitBean.liveCategoryList != null)
                LiveSDKManager.getInstance().setLiveCategoryList(mInitBean.liveCategoryList);
        }
        //如果有活动图片
        if (!TextUtils.isEmpty(initBean.activity_url)) {
            activity_pic.setVisibility(View.VISIBLE);
            // Animations are not auto-played. The listener turns a loaded image into COUNT_DOWN
            // and a failed load into USER_LOGIN, so the countdown starts only after the image is
            // shown.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(false)
                    .setOldController(activity_pic.getController())
                    .setControllerListener(new MyControllerListener(initBean, initBean.activity_url))
                    .setUri(initBean.activity_url)
                    .build();

            activity_pic.setController(controller);
            if (!TextUtils.isEmpty(initBean.default_face_url)) {
                LiveSDKManager.getInstance().defFaceURL = initBean.default_face_url;
            }

            if (!TextUtils.isEmpty(initBean.pay_url)) {
                // pay_url is a JSON object whose p1 to p4 strings overwrite four shared URL
                // constants; a missing key or malformed JSON throws JSONException out of this
                // handler before the forbidden check runs.
                JSONObject jsonObject = new JSONObject(initBean.pay_url);
                ChangeURLConstant.URL_GET_WXPAY_ORDER = jsonObject.getString("p1");
                ChangeURLConstant.URL_GET_WXPAY_VIPORDER = jsonObject.getString("p2");
                ChangeURLConstant.URL_TIXIAN_HISTORY = jsonObject.getString("p3");
                ChangeURLConstant.URL_TIXIAN_CONFIRM = jsonObject.getString("p4");
            }
            LiveSDKManager.getInstance().setDeviceForbidden(initBean.isDeviceforbidden);
            // A forbidden device goes to the login screen with this intent's extras; otherwise the
            // flow waits for the image listener.
            if (initBean.isDeviceforbidden) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
            }
        } else {
            if (!TextUtils.isEmpty(initBean.default_face_url)) {
                LiveSDKManager.getInstance().defFaceURL = initBean.default_face_url;
            }
            if (!TextUtils.isEmpty(initBean.pay_url)) {
                JSONObject jsonObject = new JSONObject(initBean.pay_url);
                ChangeURLConstant.URL_GET_WXPAY_ORDER = jsonObject.getString("p1");
                ChangeURLConstant.URL_GET_WXPAY_VIPORDER = jsonObject.getString("p2");
                ChangeURLConstant.URL_TIXIAN_HISTORY = jsonObject.getString("p3");
                ChangeURLConstant.URL_TIXIAN_CONFIRM = jsonObject.getString("p4");
            }
            LiveSDKManager.getInstance().setDeviceForbidden(initBean.isDeviceforbidden);
            if (initBean.isDeviceforbidden) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
            } else {
                // No image means no countdown, so isclickSkip is forced on to let
                // startMainActivity pass its progress guard.
                isclickSkip = true;
                checkUserIsLogin(initBean);
            }
        }
    }

    /**
     * 接收到channelBean
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventGetChannelId(ChannelBean channelBean) {
        // The server channel replaces the local one only when the reply succeeds, is of type 1 and
        // its channel parses to a long other than -1; the previous channel is kept as ori_channel
        // and both are persisted. This handler runs on a background thread.
        if (channelBean.isSuccess() && Long.parseLong(channelBean.channel) != -1 && channelBean.type == 1) {
            //用服务器返回的渠道覆盖当前渠道，并保存原渠道
            LiveApplication.ori_channel = LiveApplication.channel;
            LiveApplication.channel = channelBean.channel;
            PreferencesUtils.putSharePref(getApplicationContext(), "guagua", "channel", channelBean.channel);
            PreferencesUtils.putSharePref(getApplicationContext(), "guagua", "ori_channel", LiveApplication.ori_channel);
        }
    }

    /**
     * 根据 不同的网络类型，拿到不同的ISPtype,此处根据ISP来获取服务器列表中的CQS
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCQSList(CqsService cqsService) {
        if (cqsService.isSuccess()) {
            // A failed reply leaves the earlier list and ISP type in place.
            LiveRoomManager.getInstance().cqsList = cqsService.list;
            LiveRoomManager.getInstance().ClientSpType = cqsService.ispType;
        }
    }


    //距离闪屏最短显示时间结束还剩余的时间
    private long getLimitTime() {
        // Milliseconds left in the minimum display window; negative once mEndTime has passed, so
        // 500 ms after it this returns -500.
        return mEndTime - System.currentTimeMillis();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case TIME_STEP0:
                if (mInitBean != null) {
                    checkUserIsLogin(mInitBean);
                } else if (UserManager.isLogin() && !TextUtils.isEmpty(UserManager.getMeck())) {
                    new HomeRequest().loginPeriod(UserManager.getMeck());
                } else {
                    setUserLogin();
                }
                break;
            case TIME_STEP_BAR:
                progress = progressView.getProgress();
                // The 3000 ms animation is sampled about 50 times at 60 ms. The first reading at
                // or below zero forces the skip flag and ends polling by sending TIME_STEP0
                // instead of another tick.
                if (progress <= 0) {
                    isclickSkip = true;
                    mHandler.sendEmptyMessage(TIME_STEP0);
                } else {
                    mHandler.sendEmptyMessageDelayed(TIME_STEP_BAR, 60);
                }
                break;

            case USER_LOGIN:
                isShowPic = false;
                checkUserIsLogin(mInitBean);
                break;

            case COUNT_DOWN:
                //判断用户是否登录
                if (UserManager.isLogin() && mInitBean != null && !mInitBean.is_login && !TextUtils.isEmpty(UserManager.getMeck())) {
                    HomeRequest homeRequest = new HomeRequest();
                    homeRequest.loginPeriod(UserManager.getMeck());
                    isLoginPending = true;
                }
                isShowPic = true;
                //显示跳过按钮并启动倒计时进度条
                progressView.setVisibility(View.VISIBLE);
                tv_skip.setVisibility(View.VISIBLE);
                progressView.startAnimation(100, 0, 3000);
                mHandler.sendEmptyMessageDelayed(TIME_STEP_BAR, 60);
                break;

            case TURN_TO_MAIN:
                Intent intent = new Intent(SplashActivity.this, MainActivity2.class);
                // arg1 of 1 means the user is an author; any other value gives false.
                intent.putExtra("is_author", msg.arg1 == 1 ? true : false);
                startActivity(intent);
                finish();
                break;

            default:
                // Unknown codes return false, so the Handler's own handleMessage gets them.
                return false;
        }
        return true;
    }

    private void setUserLogin() {
        // Does nothing for a logged-in user; only the logged-out case navigates, to login with
        // this intent's extras.
        if (!UserManager.isLogin()) {
            LogUtils.e(TAG, "===========> 用户未登录");
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
        }
    }


    /**
     * When init says logged in, main opens directly. Otherwise the meck session is reused: main
     * opens if the refresh already succeeded, else loginPeriod is sent (unless the one sent at
     * COUNT_DOWN is still pending) and onEventLoginRs continues. An empty meck does nothing.
     */
    private void checkUserIsLogin(InitBean initBean) {
        if (UserManager.isLogin()) {
            if (!initBean.is_login) {

                LogUtils.e(TAG, "=========>333333");
                if (!TextUtils.isEmpty(UserManager.getMeck())) {
                    // isLoginSucess comes from doLoginSuccess; forcing isclickSkip lets main open
                    // even if the bar has not reached zero.
                    if (isLoginSucess && mInitBean != null) {
                        isclickSkip = true;
                        startMainActivity(mInitBean.is_anchor);
                    } else if (!isLoginPending) {
                        new HomeRequest().loginPeriod(UserManager.getMeck());
                    }
                }
            } else {
                LogUtils.e(TAG, "=========>2222222");
                // startMainActivity may return early here while the countdown runs; the author
                // flag is still written, and the countdown's end re-enters this branch with
                // isclickSkip set.
                startMainActivity(initBean.is_anchor);
                UserManager.getUser().is_author = initBean.is_anchor;
            }
        } else {
            LogUtils.e(TAG, "===========> 用户未登录");
            setUserLogin();
        }
    }

    private class MyControllerListener extends BaseControllerListener<ImageInfo> {
        /**
         * Holds the init reply; the callbacks below only post messages to mHandler, and
         * handleMessage acts on them.
         */
        InitBean initBean;

        public MyControllerListener(InitBean initBean, String activity_url) {
            this.initBean = initBean;
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            LogUtils.e(TAG, "===========> "+"图片加载失败时 回调");
            super.onFailure(id, throwable);
            // A failed load skips the countdown and goes straight to the login check.
            mHandler.sendEmptyMessage(USER_LOGIN);
        }

        @Override
        public void onFinalImageSet(
                String id,
                ImageInfo imageInfo,
                Animatable anim) {
            LogUtils.e(TAG, "===========> "+"图片加载成功");
            super.onFinalImageSet(id, imageInfo, anim);
            // The countdown and the session refresh start only once the image is actually on
            // screen.
            mHandler.sendEmptyMessage(COUNT_DOWN);
        }
    }

    public void clickPic(View view) {
        // With no init data or no target URL, the tap is ignored and the countdown continues.
        if (mInitBean == null || TextUtils.isEmpty(mInitBean.activity_skip_url))
            return;
        // Stopping the bar and clearing all messages freezes the countdown while the web page is
        // open. isToActivity makes onResume resume the flow on return, and isclickSkip lets
        // startMainActivity pass its guard.
        isToActivity = true;
        isclickSkip = true;
        progressView.abortAnimation();
        mHandler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL, mInitBean.activity_skip_url);
        startActivity(intent);
    }

    public void clickSkip(View view) {
        // Skip stops the countdown and runs the login check at once instead of waiting for the bar
        // to reach zero.
        isclickSkip = true;
        progressView.abortAnimation();
        mHandler.removeCallbacksAndMessages(null);
        if (mInitBean != null) {
            checkUserIsLogin(mInitBean);
        } else
            setUserLogin();
    }
}
