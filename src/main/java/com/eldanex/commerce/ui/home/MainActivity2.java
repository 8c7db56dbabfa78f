/*
 * Hosts the app's main four-tab screen and connects it to the live-streaming SDK. onCreate builds
 * the tab pages, registers with the event bus and sends the startup requests: user info, channel
 * id, parcel gift, gift image download and upgrade check. The subscriber methods below handle
 * result objects such as AppLiveUserInfo, ChannelBean, ParcelGiftShow and CanLiveResolve. Creating
 * a room runs from a click through createRoomAndCheck to reqCanLive, and the CanLiveResolve result
 * decides whether LiveSDKManager.createRoom is called. The preference flag first_boot drives a
 * two-step guide overlay, and the activity acts as the SDK's RoomCallBack, turning its requests
 * into activity launches.
 */
package com.eldanex.commerce.ui.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AbstractAnimatedDrawable;
import com.facebook.imagepipeline.image.ImageInfo;
import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.AppLiveUserInfo;
import com.eldanex.commerce.bean.ChannelBean;
import com.eldanex.commerce.bean.DotShowEvent;
import com.eldanex.commerce.bean.ParcelGiftShow;
import com.eldanex.commerce.bean.ParcelRecvGift;
import com.eldanex.commerce.dialog.ParcelGiftDialog;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.dialog.PromptDialog;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.app.ActivityStack;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.logic.LogManager;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.RoomParams;
import com.eldanex.commerce.sdk.UpgradeMsg;
import com.eldanex.commerce.sdk.UpgradeSDK;
import com.eldanex.commerce.sdk.bean.CanLiveResolve;
import com.eldanex.commerce.sdk.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.http.ResourceTask;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.logic.Monitor;
import com.eldanex.commerce.sdk.room.RoomProxyHandler;
import com.eldanex.commerce.sdk.room.im.MSGMananger;
import com.eldanex.commerce.sdk.ui.PersonalMainActivity;
import com.eldanex.commerce.sdk.ui.RoomActivity;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.sdk.utils.SharedPrefUtil;
import com.eldanex.commerce.service.SensitiveUpdateService;
import com.eldanex.commerce.service.XGManager;
import com.eldanex.commerce.ui.page.TabConfig;
import com.eldanex.commerce.ui.page.TabDisplay;
import com.eldanex.commerce.ui.personal.HeadImgModifyActivity;
import com.eldanex.commerce.utils.SensitivewordFilter;
import com.eldanex.commerce.utils.UIUtils;
import com.eldanex.commerce.widget.TabBarLayout;
import com.eldanex.commerce.wxapi.OpenVipActivity;
import com.eldanex.commerce.wxapi.WXPayEntryActivity;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.lang.reflect.Field;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity2 extends com.eldanex.commerce.ui.page.TabActivity implements LiveSDKManager.RoomCallBack, View.OnClickListener {

    private static final String TAG = "MainActivity2";

    /**
     * ivGuideToMine and ivGuideToCreateRoom are the two steps of the first-boot guide overlay;
     * ivMineRedPoint is the unread-reward dot shown on the "mine" tab.
     */
    private ImageView ivGuideToMine, ivGuideToCreateRoom, ivMineRedPoint;
    private SimpleDraweeView sdvMainCreateRoom;
    private HomeRequest mHomeRequest;
    /**
     * Kept up to date by onPageSelected so onEventDotShowEvent can skip the red dot while the user
     * is already on tab 3.
     */
    private int currentSelectedPosition;

    private RoomRequest mRoomRequest;

    /**
     * Shown by createRoomAndCheck while reqCanLive is pending and dismissed in both branches of
     * onEventCanLive.
     */
    private Dialog mLoadingDialog;

    @Override
    public TabDisplay getTabDisplay() {
        // Looked up again on every call rather than cached; onCreate uses it to set the offscreen
        // page limit.
        TabDisplay display = (TabDisplay) findViewById(R.id.tabDisplay);
        return display;
    }

    /**
     * Backed by the "is_first_open_app" preference file, whose "first_boot" key decides whether
     * the guide overlay appears and whether onCreate switches the starting tab.
     */
    private SharedPrefUtil sp;
    /**
     * Counts failed channel-id requests. A failure sends a new request only while the count is
     * below 3, so at most three requests go out in total: the first plus two retries.
     */
    private int reqChannelCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity);
        // Registration comes before any request below is sent, so the subscriber methods are in
        // place when the results are posted.
        EventBusManager.getInstance().register(this);
        ActivityStack.add(this);
        sdvMainCreateRoom = (SimpleDraweeView) findViewById(R.id.sdv_main_create_room);
        ivGuideToMine = (ImageView) findViewById(R.id.iv_guide_to_mine);
        ivGuideToCreateRoom = (ImageView) findViewById(R.id.iv_guide_to_create_room);
        ivMineRedPoint = (ImageView) findViewById(R.id.iv_mine_red_point);

        sdvMainCreateRoom.setOnClickListener(this);
        ivGuideToMine.setOnClickListener(this);
        ivGuideToCreateRoom.setOnClickListener(this);

        sp = new SharedPrefUtil(MainActivity2.this, "is_first_open_app");
        boolean firstboot = sp.getBoolean("first_boot", true);

        boolean is_author = getIntent().getBooleanExtra("is_author", false);
        // The guide is shown only to authors on their first launch; tapping it starts the two-step
        // flow handled in onClick.
        if (is_author && firstboot) {
            ivGuideToMine.setVisibility(View.VISIBLE);
        }

        //配置广场
        TabBarLayout tabGroup = (TabBarLayout) findViewById(R.id.tabGroup);
        // The tab order fixes the indices used elsewhere: 0 is the square, 1 game, 2 discover and
        // 3 the personal page, which onPageSelected, onClick and onEventDotShowEvent check by
        // number.
        View menu0 = tabGroup.getChildAt(0);
        TabConfig page0 = new TabConfig(menu0, new MainSquare2(), this);
        //配置游戏
        View menu1 = tabGroup.getChildAt(1);
        TabConfig page1 = new TabConfig(menu1, new MainGame(), this);

        //配置发现
        View menu2 = tabGroup.getChildAt(2);
        TabConfig page2 = new TabConfig(menu2, new TabActivity2(), this);
        //配置我的界面
        View menu3 = tabGroup.getChildAt(3);
        TabConfig page3 = new TabConfig(menu3, new MainPerson(), this);


        displayChildren(page0, page1, page2, page3);

        // A limit of 4 with four pages keeps every tab page alive while switching, instead of
        // rebuilding pages that scroll out of range.
        getTabDisplay().setOffscreenPageLimit(4);

        // On first boot the default page stays so the guide overlay lines up; afterwards authors
        // land on tab 3 and everyone else on tab 0.
        if (!firstboot){
            switchCurrent(UserManager.getUser().is_author ? 3 : 0);
        }

        mHomeRequest = new HomeRequest();
        mRoomRequest = new RoomRequest();
        // Asks for the "gradelevel,face" fields; the result is merged into the cached user in
        // onEventUserInfo(AppLiveUserInfo), which also initialises the SDK.
        mHomeRequest.reqUserInfo(UserManager.getUserID(), "gradelevel,face");
        LiveSDKManager.getInstance().setUid(UserManager.getUserID());
        // Makes this activity the SDK's RoomCallBack, so the open* and exitLogin methods below are
        // called from inside the SDK.
        LiveSDKManager.getInstance().setmRoomCallBack(this);

        // Schedules the sensitive-word update service at a fixed interval.
        initIllegalWordUpdateAlarm();

        MSGMananger.getInstance().getOfflineMSG();

        /*
         * 初始化信鸽
         */
        XGManager.initialize(this);

        /*
         * 请求逻辑服务器
         */
        RoomProxyHandler.getInstance().reqLogicServer();

        // When the launching intent carries "room_params", the room screen opens straight on top
        // of the home screen, passing the same params through.
        RoomParams roomParams = (RoomParams) getIntent().getSerializableExtra("room_params");
        if (roomParams != null) {
            Intent intent = new Intent(this, RoomActivity.class);
            intent.putExtra("room_params", roomParams);
            startActivity(intent);
        }

        // The result arrives in onEventGetChannelId, which retries on failure using
        // reqChannelCount.
        mHomeRequest.getChannelID(UserManager.getUserID());
        //请求包裹礼物
        mHomeRequest.reqShowParcelGift();
        //下载背包礼物的图片
        ResourceTask.getInstance().downloadGift();
        // 升级检查
        UpgradeSDK.getInstance(this).checkUpgrade();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the counter here lets a newly created instance get its full set of channel-id
        // retries.
        reqChannelCount = 0;
        EventBusManager.getInstance().unregister(this);
        ActivityStack.remove(this);
    }

    private void initIllegalWordUpdateAlarm() {
        // 1 × 60 × 60 × 1000 = 3,600,000 ms, so the sensitive-word update runs once per hour.
        long interval = 1 * 60 * 60 * 1000;
        SensitiveUpdateService.setHeartAlarm(interval);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Stored before the branch so the red-dot handler can see which tab is showing.
        currentSelectedPosition = position;
        // Selecting the personal tab clears its red dot and shows the animated create-room button;
        // any other tab hides the button.
        if (position == 3) {
            if (ivMineRedPoint.getVisibility() == View.VISIBLE) {
                ivMineRedPoint.setVisibility(View.GONE);
            }

            sdvMainCreateRoom.setVisibility(View.VISIBLE);

            Uri imageUri = Uri.parse("asset:///img_start_create_room.gif");

            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setUri(imageUri)
                    .setAutoPlayAnimations(true);

            DraweeController controller = controllerBuilder
                    .setControllerListener(new MyControllerListener())
                    .setOldController(sdvMainCreateRoom.getController())
                    .build();
            sdvMainCreateRoom.setController(controller);
        } else {
            sdvMainCreateRoom.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdv_main_create_room) {
            // Both create-room entry points store first_boot as false, so the guide stays hidden
            // and onCreate picks the starting tab on later launches.
            sp.putBoolean("first_boot", false);
            sp.commit();

            createRoomAndCheck();

        } else if (v.getId() == R.id.iv_guide_to_mine) {
            // First guide step: move to the personal tab, where the create-room button is visible,
            // then show the second overlay pointing at it.
            switchCurrent(3);
            ivGuideToMine.setVisibility(View.GONE);
            ivGuideToCreateRoom.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.iv_guide_to_create_room) {
            sp.putBoolean("first_boot", false);
            sp.commit();
            ivGuideToCreateRoom.setVisibility(View.GONE);

            createRoomAndCheck();
        }
    }

    /**
     * Checks run in order. With no network it only shows a toast. When the large head image
     * imgurl2_max is empty, it sends the user to HeadImgModifyActivity with "clickActivity" set.
     * Otherwise it sends reqCanLive and shows the loading dialog, and onEventCanLive continues the
     * flow.
     */
    private void createRoomAndCheck() {
        if (!Utils.isNetworkConnected(getApplicationContext())) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.sdk_create_room_network_error));
        } else if (TextUtils.isEmpty(UserManager.getUser().imgurl2_max)) {
            Intent intent = new Intent(MainActivity2.this, HeadImgModifyActivity.class);
            intent.putExtra("clickActivity", "createRoomActivity");
            startActivity(intent);
        } else {
            Monitor.log("MainActivity::onClick reqLive", true);
            mRoomRequest.reqCanLive();
            mLoadingDialog = UIUtils.showAnimLoading(MainActivity2.this, "", false, false);
        }
    }


    /**
     * gift_show keeps the last parcel shown so the receive call and its retries can reuse its
     * package id; testCount counts receive retries and is incremented only in the ParcelRecvGift
     * handler.
     */
    ParcelGiftShow gift_show;
    int testCount;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserInfo(final ParcelGiftShow show) {
        // A dialog appears only for a successful result with at least one gift.
        if (show.isSuccess() && show.getGiftNumber() > 0) {
            gift_show = show;
            ParcelGiftDialog dialog = new ParcelGiftDialog(this);
            // Closing the dialog is what sends the receive request, so the gift is claimed when
            // the user leaves the dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mHomeRequest.reqRecvParcelGift(gift_show.getPackageId());
                }
            });
            // Non-cancelable, so the back key does not close the dialog.
            dialog.setCancelable(false);
            dialog.show(); //弹出对话框
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserInfo(final ParcelRecvGift gift) {
        // A failed receive is retried with the stored package id until testCount reaches 3, so at
        // most three retries. After a success, or a fourth failure, it posts a DotShowEvent built
        // from the iscoins and isgoods flags, which onEventDotShowEvent in this class also
        // receives.
        if (!gift.isSuccess() && testCount < 3) {
            mHomeRequest.reqRecvParcelGift(gift_show.getPackageId());
            testCount++;
        } else {

            DotShowEvent event = new DotShowEvent(gift.iscoins, gift.isgoods);
            EventBusManager.getInstance().post(event);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppUpgrade(final UpgradeMsg msg) {

        // The install intent views the downloaded file at msg.apkpath with the APK MIME type.
        // NEW_TASK is added to the launch flags, and the dialog is dismissed before the installer
        // starts.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Uri uri = Uri.fromFile(new File(msg.apkpath));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(intent);
            }
        };
        PromptDialog upgradeDialog = new PromptDialog(this);
        upgradeDialog.setOnClickListener(listener).setMessage(getString(R.string.tips_have_new_version_release)).setButtonLable(getString(R.string.tips_now_to_update)).show();
    }

    // 个人信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserInfo(final AppLiveUserInfo userInfo) {
        // Only a successful result is merged into the cached user. Empty head image URLs overwrite
        // the cached ones with "" and clear the stored face too, while an empty name leaves the
        // cached name in place. The remaining profile fields are copied as they come.
        if (userInfo.isSuccess()) {
            AppLiveUserInfo __userInfo = UserManager.getUser();

            if (!TextUtils.isEmpty(userInfo.headImgSmall)) {
                __userInfo.headImgSmall = userInfo.headImgSmall;
            } else {
                __userInfo.headImgSmall = "";
            }

            if (!TextUtils.isEmpty(userInfo.headImgMid)) {
                __userInfo.headImgMid = userInfo.headImgMid;
                __userInfo.face = userInfo.headImgMid;
                UserManager.updateUserFace(__userInfo.face);
            } else {
                __userInfo.headImgMid = "";
                __userInfo.face = "";
                UserManager.updateUserFace(__userInfo.face);
            }

            if (!TextUtils.isEmpty(userInfo.headImgBig)) {
                __userInfo.headImgBig = userInfo.headImgBig;
            } else {
                __userInfo.headImgBig = "";
            }
            __userInfo.level = userInfo.level;

            if (!TextUtils.isEmpty(userInfo.guagua_name)) {
                __userInfo.guagua_name = userInfo.guagua_name;
            }
            __userInfo.idiograph = userInfo.idiograph;
            __userInfo.gender = userInfo.gender;
            __userInfo.place = userInfo.place;
            __userInfo.follow = userInfo.follow;
            __userInfo.follower = userInfo.follower;
            LogUtils.d(TAG, "CLASS MainActivity2,FUNC onEventUserInfo(),SUCCESS");

            // The SDK's face URL falls back from small to mid to big head image, taking the first
            // one that is not empty.
            RoomUser user = new RoomUser();
            /** 头像 */
            user.faceUrl = userInfo.headImgSmall;
            if (TextUtils.isEmpty(user.faceUrl))
                user.faceUrl = userInfo.headImgMid;
            if (TextUtils.isEmpty(user.faceUrl))
                user.faceUrl = userInfo.headImgBig;
            /** 省份 */
            user.province = userInfo.province;

            /** 用户名 */
            if (!TextUtils.isEmpty(userInfo.guagua_name)) {
                user.name = userInfo.guagua_name;
            }
            // Sets up the SDK session with the stored id, meck, name, openid and access token plus
            // this RoomUser; the head image, word filter and web token are set after it.
            LiveSDKManager.getInstance().init(UserManager.getUserID(), UserManager.getMeck(), UserManager.getUserName(), UserManager.getOpenId(), UserManager.getAccessToken(), user);
            LiveSDKManager.getInstance().setUserHead(userInfo.headImgSmall);
            /* 添加用户敏感词库*/
            LiveSDKManager.getInstance().setSensitivewordFilter(SensitivewordFilter.getInstance());
            // The web token is read from the "jufan" preference file under "jufan_web_token".
            LiveSDKManager.getInstance().setWebToken(PreferencesUtils.getSharePrefStr(LiveApplication.getInstance(), "jufan", "jufan_web_token"));

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDotShowEvent(DotShowEvent dotShowEvent) {
        // Dot events that arrive while tab 3 is showing only get logged, since the user is already
        // on that page.
        if (currentSelectedPosition != 3) {
            ivMineRedPoint.setVisibility(View.VISIBLE);
        }
        LogUtils.d(TAG, dotShowEvent.toString());
    }

    /**
     * Runs on a background thread, so it only updates static fields and preferences and touches no
     * views.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventGetChannelId(final ChannelBean channelBean) {
        if (channelBean.isSuccess()) {
            // The channel is replaced only when the server returns a type 2 channel other than -1.
            // The previous value is kept in ori_channel, and both are saved under the "guagua"
            // preference file.
            if (Long.parseLong(channelBean.channel) != -1
                    && channelBean.type == 2) {
                LiveApplication.ori_channel = LiveApplication.channel;
                LiveApplication.channel = channelBean.channel;
                PreferencesUtils.putSharePref(getApplicationContext(),
                        "guagua", "channel", channelBean.channel);
                PreferencesUtils.putSharePref(getApplicationContext(),
                        "guagua", "ori_channel", LiveApplication.ori_channel);
            }
        } else {
            // Failure path: this is where reqChannelCount limits the retries described at its
            // field.
            reqChannelCount++;
            if (reqChannelCount < 3)
                mHomeRequest.getChannelID(UserManager.getUserID());

        }
    }


    @Override
    public void onBackPressed() {
        // 退出应用
        String msg = getString(R.string.live_home_quit_app_confirm);
        String cancel = getString(R.string.btn_cancel);
        String ok = getString(R.string.btn_ok);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button exits the app; the cancel button has no listener and
                // just closes the dialog.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        LiveApplication.getInstance().exitApp();
                        break;
                }
            }
        };

        UIUtils.showDialog(this, null, msg, ok, cancel,
                listener, null, true);
    }


    @Override
    public void openPersonalMainPage(long uid) {
        Intent pintent = new Intent(MainActivity2.this, PersonalMainActivity.class);
        pintent.putExtra("userId", uid);
        startActivity(pintent);
    }

    @Override
    public void openContributionRank(long uid, String type) {
        LogUtils.d(LogManager.PM_LOG, TAG, "CLASS MainActivity2,FUNC openContributionRank(),RUN...");
        Intent cintent = new Intent(this, WebViewActivity.class);
        // The template has the tokens guagua_id and roomid, replaced by the uid and
        // LiveRoomManager's m_lOemID. String.format then fills the %s with type. For uid 1001 and
        // type "week", recv_uid=guagua_id becomes recv_uid=1001 and type=%s becomes type=week.
        String url = "http://service.mobile.example/static/contribution/pslist2.html?recv_uid=guagua_id&oemid=roomid&type=%s";
        String uri = null;
        if (url.contains("guagua_id") && url.contains("roomid")) {
            uri = url.replace("guagua_id", "" + uid);
            uri = uri.replace("roomid", "" + LiveRoomManager.getInstance().m_lOemID);
        }
        uri = String.format(uri, type);
        cintent.putExtra("url", uri);
        startActivity(cintent);
    }

    @Override
    public void openHeadModify() {
        LogUtils.d(LogManager.PM_LOG, TAG, "CLASS MainActivity2,FUNC openHeadModify(),RUN...");
        startActivity(new Intent(MainActivity2.this, HeadImgModifyActivity.class));
    }

    @Override
    public void openWXPayActivity(int roomId) {
        Intent intent = new Intent(this, WXPayEntryActivity.class);
        intent.putExtra("roomId", roomId);
        startActivity(intent);
    }

    @Override
    public void exitLogin() {
        // Clears the cached user and logs out of the QQ SDK, then starts the login screen before
        // ActivityStack.finishProgram closes the activity stack.
        UserManager.clearUser();
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        tencent.logout(this);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        ActivityStack.finishProgram();
    }

    @Override
    public void openVip(int roomId) {
        Intent intent = new Intent(this, OpenVipActivity.class);
        intent.putExtra("roomId", roomId);
        startActivity(intent);
    }

    @Override
    public void openGamePage() {
        // The URL comes from the "commerce" preference key "car_drift_url", with a built-in
        // default when it is empty.
        String url = PreferencesUtils.getSharePrefStr(MainActivity2.this, "commerce", "car_drift_url");
        if (TextUtils.isEmpty(url)) {
            url = "http://forward.example/pcvs/vc/mcar?uid=guagua_id&mcheck=meck&mid=1";
        }

        String uri = url;
        // Both tokens must be present before any replacing happens: guagua_id becomes the user id
        // and meck becomes the user's meck. A URL missing either is passed on unchanged.
        if (url.contains("guagua_id") && url.contains("meck")) {
            uri = url.replace("guagua_id", "" + UserManager.getUserID());
            uri = uri.replace("meck", UserManager.getMeck());
        }

        String activityId = PreferencesUtils.getSharePrefStr(MainActivity2.this,
                "commerce", "activity_id");
        Intent intent = new Intent(MainActivity2.this, WebViewActivity.class);

        intent.putExtra("show_title", false);
        intent.putExtra("activity_id", 59);
        intent.putExtra(WebViewActivity.URL, uri);
        intent.putExtra(WebViewActivity.ACTIVITYID, activityId);
        startActivity(intent);
    }

    /**
     * Fresco listener for the create-room GIF; its main job is in onFinalImageSet, and the other
     * overrides only log or call through.
     */
    private class MyControllerListener extends BaseControllerListener<ImageInfo> {

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
        }

        @Override
        public void onFinalImageSet(
                String id,
                @javax.annotation.Nullable ImageInfo imageInfo,
                @javax.annotation.Nullable Animatable animatable) {
            super.onFinalImageSet(id, imageInfo, animatable);
            // Runs only for an animated image that is not yet playing and has a non-zero loop
            // count. It writes 0 into the private field mLoopCount by reflection. If that field
            // cannot be found or set, the exception is printed and the animation keeps its own
            // loop count.
            if (animatable != null) {
                // make the animation loop indefinitely
                if (!animatable.isRunning()
                        && animatable instanceof AbstractAnimatedDrawable) {
                    long l = ((AbstractAnimatedDrawable) animatable).getDuration();
                    int loopCount = ((AbstractAnimatedDrawable) animatable)
                            .getLoopCount();

                    if (loopCount != 0) {
                        try {
                            Field field = AbstractAnimatedDrawable.class
                                    .getDeclaredField("mLoopCount");
                            field.setAccessible(true);
                            field.set(animatable, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public void onSubmit(String id, Object callerContext) {
            super.onSubmit(id, callerContext);
            LogUtils.e("ck", "=======>onSubmit:");
        }

        @Override
        public void onRelease(String id) {
            super.onRelease(id);
            LogUtils.e("ck", "=======>onRelease:");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCanLive(CanLiveResolve canLiveResolve) {
        // The loading dialog from createRoomAndCheck is dismissed in both branches, so it closes
        // whether or not live streaming is allowed.
        if (canLiveResolve.isSuccess()) {
            UIUtils.dismissAnimLoading(mLoadingDialog);

            String is_anchor = canLiveResolve.is_anchor;
            String room_name = canLiveResolve.room_name;
            String room_id = canLiveResolve.room_id;

            // room_id arrives as a string and is parsed to an int for the SDK before the room is
            // created.
            LiveSDKManager.getInstance().setRoomId(Integer.parseInt(room_id));

            Monitor.log("MainActivity::onEventCanLive able ，canLiveResolve.micKey ：" + canLiveResolve.micKey);

            LiveRoomManager.getInstance().isUpLoad = true;
            boolean isWifi = PreferencesUtils.isWifi(this);
            SharedPrefUtil s = new SharedPrefUtil(this, "network_flow");
            boolean openOrClose = s.getBoolean("network_flow_state", false);
            // The room is created on Wi-Fi, or on mobile data only when "network_flow_state" in
            // the "network_flow" preference file is true; otherwise a toast asks the user to
            // enable the network.
            if (isWifi) {
                LiveSDKManager.getInstance().createRoom(this);
            } else if (openOrClose) {
                LiveSDKManager.getInstance().createRoom(this);
            } else {
                Toast.makeText(this, getString(R.string.tips_please_open_network_wifi), Toast.LENGTH_SHORT).show();
            }
        } else {
            UIUtils.dismissAnimLoading(mLoadingDialog);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result to the superclass, so tab pages or the base class handle any
        // returned results.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
