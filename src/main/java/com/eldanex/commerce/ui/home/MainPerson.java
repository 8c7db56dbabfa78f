/*
 * Shows the signed-in user's personal page and keeps it in step with server data. onCreate builds
 * the views, prepares the upload parameters and registers for EventBus events. Each onResume sends
 * four requests (contribution rank, user info, balance, anchor status). Their replies arrive as
 * main-thread events that write into the shared UserManager user and redraw the page. Changing the
 * background image runs from the action sheet to the gallery (101) or camera
 * (REQUESTCODE_CAPTURE), then to PhotoCropActivity (103), and a result code of 203 uploads the
 * cropped file. The upload callback hands its JSON back through mHandler to uploadResult.
 */
package com.eldanex.commerce.ui.home;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.AnchorStatusInfo;
import com.eldanex.commerce.bean.AppLiveUserInfo;
import com.eldanex.commerce.bean.ContributionRank;
import com.eldanex.commerce.bean.DotShowEvent;
import com.eldanex.commerce.bean.PushState;
import com.eldanex.commerce.bean.SignEvent;
import com.eldanex.commerce.bean.UploadImg;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.ui.AnimLoadingDialog;
import com.eldanex.commerce.lib.widget.ui.DropZoomScrollView;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.bean.UserBalance;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.ui.AttentionFansActivity;
import com.eldanex.commerce.sdk.utils.PublicUtils;
import com.eldanex.commerce.ui.page.PageModel;
import com.eldanex.commerce.ui.personal.ContactCustomerActivity;
import com.eldanex.commerce.ui.personal.ParcleGiftList;
import com.eldanex.commerce.ui.personal.PersonalBecomeAnchorActivity;
import com.eldanex.commerce.ui.personal.PersonalDiamondActivity;
import com.eldanex.commerce.ui.personal.PersonalInfoModifyActivity;
import com.eldanex.commerce.ui.personal.SettingActivity;
import com.eldanex.commerce.utils.MediaUtils;
import com.eldanex.commerce.utils.UIUtils;
import com.eldanex.commerce.utils.UploadUserHeadUtils;
import com.eldanex.commerce.utils.camera.CameraActivity;
import com.eldanex.commerce.widget.ActionSheetDialog;
import com.eldanex.commerce.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心 我的 页面
 *
 */

public class MainPerson extends PageModel implements View.OnClickListener {


    /**
     * Log tag, used only by onEventDotShowEvent; the other log calls pass the literal class name.
     */
    private static final String TAG = "MainPerson";

    /**
     * Avatar at the top of the page, set from the user's face URL or from a default URL built from
     * the user id.
     */
    private SimpleDraweeView mUserHeadSDV;


    /**
     * Three avatar slots filled in rank order by initContributionRank; any entries past the third
     * are not shown.
     */
    private SimpleDraweeView mContributionHeadSDV1, mContributionHeadSDV2, mContributionHeadSDV3;

    private TextView mUserNameTV;

    private TextView mUserIdTV;

    private TextView mUserSignTV;

    private ImageView mNameEditIB;

    private ImageView mSignIV;

    /**
     * Shows the balance from onEventUserBalance with its last two characters removed.
     */
    private TextView tvLiJuBeen;

    private TextView coinOut;

    private TextView beansIn;

    private TextView mFollowNumTV;
    private RelativeLayout mLayoutPersonalContribution;

    private TextView mFollowerNumTV;

    private RelativeLayout mHeadLayout;

    private RelativeLayout mSettingLayout;

    private RelativeLayout mLayoutTabmainBecomeAnchor;

    private RelativeLayout mQiQiCoinLayout;
    private RelativeLayout mTabmainPersonalGoldCoinLayout;

    private LinearLayout mAttentionLayout;

    private LinearLayout mFanslayout;

    private LinearLayout mNameLayout;

    private ImageView mSexIB;
    private ImageView mLevelLayout;

    private ImageView room_button_select;

    private TextView tv_month_time;

    private TextView tv_all_time;
    private ImageView iv_leave;
    private TextView tvPersonalUserLocation;

    /**
     * Set true at the end of onCreate and false in onDestroy; initUserInfo draws nothing while it
     * is false.
     */
    private boolean isAttach = false;

    /**
     * Created on the thread that runs onCreate, so Runnables posted from the upload callbacks run
     * on that thread and can touch views.
     */
    private Handler mHandler;
    /**
     * Loading dialog created lazily when the first upload starts; it is dismissed by uploadResult
     * or by the upload error callback.
     */
    private AnimLoadingDialog dialog;
    private SimpleDraweeView sdvMineBg;
    /**
     * Anchor application status and reason from onEventAchorStatusInfo. They are forwarded to
     * PersonalBecomeAnchorActivity only when status is non-zero.
     */
    private int status;
    private String reason;

    //个人中心下拉放大
    private DropZoomScrollView dzsvScrollView;


    private LinearLayout llMineMessageView;

    /**
     * Upload request reused for every background upload: onCreate fills in the type, user id and
     * callback, and each upload sets only filePath before sending.
     */
    private UploadImg mUploadParams;

    /**
     * File name and paths shared between the step that starts the camera or crop and the
     * onActivityResult call that later reads them back.
     */
    private String mCropPath;
    private String mPicPath;
    private String fileName;

    /**
     * Background-image picker built once in initViewAndListener and shown when the background view
     * is clicked.
     */
    private ActionSheetDialog mActionSheetDialog;
    private MySheetItemClickListener mySheetItemClickListener;

    private ImageView ivpackageRedPoint;
    private ImageView ivCoinRedPoint;

    /**
     * Flags from the previous DotShowEvent. The gift flag keeps the package dot visible for one
     * more event after the flag turns off.
     */
    private boolean showCoinDotFirst;
    private boolean showGiftDotFirst;
    private HomeRequest mHomeRequest;
    private RoomRequest mRoomRequest;

    private RelativeLayout mLayoutTabmainPersonalPackage;

    private boolean isAnchor = false;

    /**
     * Builds the page and the upload parameters before registering with EventBus, so events that
     * arrive later find the views and the callback ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Handler is built here, before super.onCreate and the views, so the upload callbacks
        // have a target whenever they fire.
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_fragment_tabmain_personal);
        initViewAndListener();
        mUploadParams = new UploadImg();
        mUploadParams.uploadType = "imgBig";
        mUploadParams.userId = UserManager.getUserID();
        // The callback may not run on the UI thread, so a successful result is posted through
        // mHandler before uploadResult parses it and updates views.
        mUploadParams.callback = new UploadUserHeadUtils.OnUploadImgCallback() {
            @Override
            public void onUploadResult(final String result) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadResult(result);
                    }
                });
            }

            @Override
            public void onUploadError(int retcode) {
                // Only this return code triggers exitLogin, and only when a room callback is
                // registered. Every error code dismisses the loading dialog and reports the failure.
                if(retcode == 200300 && LiveSDKManager.getInstance().getmRoomCallBack() != null){
                    LiveSDKManager.getInstance().getmRoomCallBack().exitLogin();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtils.showToast(getContext(), R.string.li_modify_user_head_fail);
                    }
                });
            }
        };
        // Marks the page as attached so that initUserInfo, driven by onEventUserInfo, is allowed
        // to draw.
        isAttach = true;
        EventBusManager.getInstance().register(this);
    }

    /**
     * Looks up every view and sets this page as the click listener for the tappable ones. It also
     * wires the pull-to-zoom scroll and builds the background picker sheet.
     */
    private void initViewAndListener() {

        //签到
        mSignIV = (ImageView) findViewById(R.id.iv_sign_in);
        mSignIV.setOnClickListener(this);

        mHeadLayout = (RelativeLayout) findViewById(R.id.layout_personal_head);
        mHeadLayout.setOnClickListener(this);

        mNameLayout = (LinearLayout) findViewById(R.id.layout_personal_name);
        mNameLayout.setOnClickListener(this);

        mAttentionLayout = (LinearLayout) findViewById(R.id.layout_tabmain_personal_attention);
        mAttentionLayout.setOnClickListener(this);

        mUserHeadSDV = (SimpleDraweeView) findViewById(R.id.sdv_personal_user_head);
        mContributionHeadSDV1 = (SimpleDraweeView) findViewById(R.id.sdv_personal_contribution_one);
        mContributionHeadSDV2 = (SimpleDraweeView) findViewById(R.id.sdv_personal_contribution_two);
        mContributionHeadSDV3 = (SimpleDraweeView) findViewById(R.id.sdv_personal_contribution_three);

        mUserNameTV = (TextView) findViewById(R.id.tv_personal_user_name);

        mUserIdTV = (TextView) findViewById(R.id.tv_personal_userid);

        tvLiJuBeen = (TextView) findViewById(R.id.tv_li_ju_been);


        mUserIdTV.setOnClickListener(this);

        mUserSignTV = (TextView) findViewById(R.id.tv_personal_user_sign);

        mUserSignTV.setOnClickListener(this);


        coinOut = (TextView) findViewById(R.id.tv_coin_out);
        beansIn = (TextView) findViewById(R.id.tv_beans_in);


        mFollowNumTV = (TextView) findViewById(R.id.tv_personal_follow_num);

        mFollowerNumTV = (TextView) findViewById(R.id.tv_personal_follower_num);

        mSettingLayout = (RelativeLayout) findViewById(R.id.layout_personal_setting);
        mSettingLayout.setOnClickListener(this);

        mFanslayout = (LinearLayout) findViewById(R.id.layout_tabmain_personal_follow);
        mFanslayout.setOnClickListener(this);

        mQiQiCoinLayout = (RelativeLayout) findViewById(R.id.layout_tabmain_personal_qiqicoin);
        mQiQiCoinLayout.setOnClickListener(this);

        mTabmainPersonalGoldCoinLayout = (RelativeLayout) findViewById(R.id.layout_tabmain_personal_gold_coin);
        mTabmainPersonalGoldCoinLayout.setOnClickListener(this);

        mLayoutTabmainPersonalPackage = (RelativeLayout) findViewById(R.id.layout_tabmain_personal_package);
        mLayoutTabmainPersonalPackage.setOnClickListener(this);

        mLayoutTabmainBecomeAnchor = (RelativeLayout) findViewById(R.id.layout_tabmain_become_anchor);
        mLayoutTabmainBecomeAnchor.setOnClickListener(this);

        mLayoutPersonalContribution = (RelativeLayout) findViewById(R.id.layout_personal_contribution);
        mLayoutPersonalContribution.setOnClickListener(this);

        mSexIB = (ImageView) findViewById(R.id.ib_personal_boy);
        mSexIB.setOnClickListener(this);

        mNameEditIB = (ImageView) findViewById(R.id.ib_personal_name_edit);
        mNameEditIB.setOnClickListener(this);

        sdvMineBg = (SimpleDraweeView) findViewById(R.id.sdv_mine_bg);
        sdvMineBg.setOnClickListener(this);
        findViewById(R.id.layout_personal_level).setOnClickListener(this);
        findViewById(R.id.privatemessage_layout).setOnClickListener(this);
        mLevelLayout = (ImageView) findViewById(R.id.ib_personal_level);
        tv_month_time = (TextView) findViewById(R.id.tv_month_time);
        tv_all_time = (TextView) findViewById(R.id.tv_all_time);
        iv_leave = (ImageView) findViewById(R.id.iv_leave);
        tvPersonalUserLocation = (TextView) findViewById(R.id.tv_personal_user_location);
        ivpackageRedPoint = (ImageView) findViewById(R.id.iv_package_red_point);
        ivCoinRedPoint = (ImageView) findViewById(R.id.iv_coin_red_point);
        dzsvScrollView = (DropZoomScrollView) findViewById(R.id.dzsv_scrollView);
        llMineMessageView = (LinearLayout) findViewById(R.id.ll_mine_message_view);
        dzsvScrollView.setOnDropScrollListner(new MyDropScrollListener());
        //是主播则不显示签到和背包

        mSignIV.setVisibility(UserManager.getUser().is_author ? View.INVISIBLE : View.VISIBLE);
        // is_author is read only once, at creation; a later change from onEventUserInfo updates
        // the user object but does not run these two lines again.
        mLayoutTabmainPersonalPackage.setVisibility(UserManager.getUser().is_author ? View.GONE : View.VISIBLE);

        // The sheet is built only if it does not exist yet. Its two items share one listener that
        // receives 1 for the album entry and 2 for the photo entry.
        if (mActionSheetDialog == null) {
            mySheetItemClickListener = new MySheetItemClickListener();
            mActionSheetDialog = new ActionSheetDialog(getContext())
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem(getString(R.string.modify_head_image_select_photo_from_album),
                            ActionSheetDialog.SheetItemColor.Gray, mySheetItemClickListener)
                    .addSheetItem(getString(R.string.tips_take_one_photo),
                            ActionSheetDialog.SheetItemColor.Gray, mySheetItemClickListener);
        }

    }

    /**
     * Copies the cached UserManager user onto the views. It returns without drawing if the user is
     * missing, the page is not attached, or a required view was never found.
     */
    private void initUserInfo() {
        LogUtils.d("MainPerson", "CLASS MainPersonFUNC initUserInfo(),RUN...");

        if (UserManager.getUser() == null || !isAttach || mUserHeadSDV == null || mUserIdTV == null || mUserNameTV == null || mUserSignTV == null || mFollowNumTV == null || mFollowerNumTV == null) {
            return;
        }

        String face = UserManager.getUser().face;

        if (!TextUtils.isEmpty(face)) {
            mUserHeadSDV.setImageURI(Uri.parse(face));
        } else {
            // With no face URL, the avatar falls back to the default URL that PublicUtils builds
            // from the numeric user id.
            mUserHeadSDV.setImageURI(Uri.parse(PublicUtils.getDefFaceURL(UserManager.getUserID() + "")));
        }
        if (!TextUtils.isEmpty(UserManager.getUser().backgroundImgBig)) {
            sdvMineBg.setImageURI(UserManager.getUser().backgroundImgBig);
        } else {
            // With no big background URL, the bundled default background drawable is shown.
            sdvMineBg.setImageDrawable(getResources().getDrawable(R.drawable.mine_bg_image));
        }
        // set name
        if (TextUtils.isEmpty(UserManager.getUserName())) {
            mUserNameTV.setText(R.string.li_default_name);
        } else {
            mUserNameTV.setText(UserManager.getUserName());
        }

        // set ID

        long uid = UserManager.getUserID();
        String sh_id = getResources().getString(R.string.personal_center_uid_prefix);
        // The visible id is the prefix string followed by the raw user id, for example a prefix
        // plus 12345.
        mUserIdTV.setText(sh_id + uid);

        // set sig
        if (!TextUtils.isEmpty(UserManager.getUser().signature)) {
            mUserSignTV.setText(UserManager.getUser().signature);
        } else {
            mUserSignTV.setText(R.string.sdk_sign_null);
        }

        //bean
        String coinOutnum = UserManager.getUser().coinOut;
        // An empty coinOut or beansIn leaves the old text on screen instead of showing a bare
        // unit.
        if (!TextUtils.isEmpty(coinOutnum)) {
            coinOut.setText(coinOutnum + getString(R.string.li_ju_bean));
        }
        // bean
        String beansInnum = UserManager.getUser().beansIn;
        if (!TextUtils.isEmpty(beansInnum)) {
            beansIn.setText(beansInnum + getString(R.string.li_ju_beans));
        }


        // set sex
        mSexIB.setImageResource(UserManager.getUser().gender == 0 ? R.drawable.li_global_malezhifu : R.drawable.li_global_femalezhifu);

        // set follows
        int follows = UserManager.getUser().follow_num;
        // -1 is kept as a sentinel for "no count", so the text view keeps its previous value;
        // every other count goes through getStringNumFormat.
        if (follows != -1) {
            mFollowNumTV.setText(getStringNumFormat(follows));
        }

        // set followers
        int followers = UserManager.getUser().fans_num;
        if (followers != -1) {
            mFollowerNumTV.setText(getStringNumFormat(followers));
        }

        tv_month_time.setText(UserManager.getUser().month_mictime);
        tv_all_time.setText(UserManager.getUser().total_mictime);

        // PublicUtils turns the user's grade into a drawable resource id for the grade icon.
        int kele_the_user_grade = PublicUtils.setUserLeavl(UserManager.getUser().user_grade);
        iv_leave.setImageResource(kele_the_user_grade);
        tvPersonalUserLocation.setText(UserManager.getUser().province);
    }


    /**
     * Rank reply from reqContributionRank. A failed reply passes null, which leaves the three
     * avatars exactly as they were.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventContributionRank(ContributionRank contributionRank) {
        if (contributionRank.isSuccess()) {
            LogUtils.d("MainPerson", "CLASS MainPerson,FUNC onEventContributionRank(),SUCCESS");
            initContributionRank(contributionRank.list);
        } else {
            initContributionRank(null);
        }

    }

    /**
     * Holds the latest non-empty rank list. It is cleared and refilled on each call so that stale
     * entries never mix with new ones.
     */
    ArrayList<ContributionRank.RankBean> mRankList = new ArrayList<ContributionRank.RankBean>();

    /**
     * Fills as many avatar slots as there are entries, up to three. For two entries only slots one
     * and two change and slot three keeps its old image.
     */
    private void initContributionRank(ArrayList<ContributionRank.RankBean> list) {
        LogUtils.d("MainPerson", "CLASS MainPerson,FUNC initContributionRank(),list:" + list);
        if (list == null || list.size() == 0) {
            return;
        }

        mRankList.clear();// 先清空
        mRankList.addAll(list);

        if (mRankList.size() == 1) {

            mContributionHeadSDV1.setImageURI(Uri.parse(mRankList.get(0).headImgSmall));
        } else if (mRankList.size() == 2) {

            mContributionHeadSDV1.setImageURI(Uri.parse(mRankList.get(0).headImgSmall));
            mContributionHeadSDV2.setImageURI(Uri.parse(mRankList.get(1).headImgSmall));
        } else if (mRankList.size() >= 3) {

            mContributionHeadSDV1.setImageURI(Uri.parse(mRankList.get(0).headImgSmall));
            mContributionHeadSDV2.setImageURI(Uri.parse(mRankList.get(1).headImgSmall));
            mContributionHeadSDV3.setImageURI(Uri.parse(mRankList.get(2).headImgSmall));
        }

    }

    /**
     * Formats counts of 10000 and up in units of 万 with one truncated decimal. For example, 12345
     * gives wan 1 and b (12345-10000)/1000 = 2, so the result is "1.2万". 10000 gives "1.0万", and
     * 9999 stays "9999".
     */
    private String getStringNumFormat(long num) {
        LogUtils.d("MainPerson", "CLASS MainPersonFUNC getStringNumFormat(),num" + num);
        String sNum = "";
        if (num < 10000) {
            sNum = "" + num;
        } else {
            long wan = num / 10000;
            long b = (num - wan * 10000) / 1000;
            sNum = wan + "." + b + "万";
        }
        return sNum;
    }

    /**
     * Routes a click by view id through two if-chains. The first starts the matching activity for
     * most rows. The second handles sign-in and the contribution row, so a click can match in only
     * one of the two chains.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.privatemessage_layout) {
            UIUtils.startChatSelectActivity(getContext());
        } else if (v.getId() == R.id.layout_personal_head) {
            startActivity(new Intent(getContext(), PersonalInfoModifyActivity.class));
        } else if (v.getId() == R.id.layout_tabmain_personal_attention) {
            //jump To AttentionFansActivity
            Intent intent = new Intent(getContext(), AttentionFansActivity.class);
            // open_flag 0 opens AttentionFansActivity on the follow list and 1 on the fan list;
            // both pass the SDK's uid.
            intent.putExtra("open_flag", 0);
            intent.putExtra("Uid",LiveSDKManager.getInstance().getUid());
            startActivity(intent);

        } else if (v.getId() == R.id.layout_tabmain_personal_follow) {
            // jump To AttentionFansActivity
            Intent intent = new Intent(getContext(), AttentionFansActivity.class);
            intent.putExtra("open_flag", 1);
            intent.putExtra("Uid",LiveSDKManager.getInstance().getUid());
            startActivity(intent);

        } else if (v.getId() == R.id.layout_personal_setting) {
            startActivity(new Intent(getContext(), SettingActivity.class));
        } else if (v.getId() == R.id.layout_tabmain_personal_qiqicoin) {
            startActivity(new Intent(getContext(), PersonalDiamondActivity.class));
        } else if (v.getId() == R.id.layout_personal_level) {
            startActivity(new Intent(getActivity(), ContactCustomerActivity.class));
        } else if (v.getId() == R.id.layout_tabmain_personal_gold_coin) {
            // Tapping the gold-coin row hides its red dot before opening the pay screen.
            if (ivCoinRedPoint.getVisibility() == View.VISIBLE) {
                ivCoinRedPoint.setVisibility(View.GONE);
            }
            startActivity(new Intent(getContext(), WXPayEntryActivity.class));

        } else if (v.getId() == R.id.sdv_mine_bg) {
            if (mActionSheetDialog != null) {
                mActionSheetDialog.show();
            }
        } else if (v.getId() == R.id.layout_personal_name) {
            startActivity(new Intent(getContext(), PersonalInfoModifyActivity.class));
        } else if (v.getId() == R.id.layout_tabmain_personal_package) {
            // The package row can only be clicked while it is visible, so this check always clears
            // its red dot before opening the gift list.
            if (mLayoutTabmainPersonalPackage.getVisibility() == View.VISIBLE
                    || ivpackageRedPoint.getVisibility() == View.VISIBLE) {
                ivpackageRedPoint.setVisibility(View.GONE);
            }
            startActivity(new Intent(getContext(), ParcleGiftList.class));
        } else if (v.getId() == R.id.layout_tabmain_become_anchor) {
            Intent intent = new Intent(getContext(), PersonalBecomeAnchorActivity.class);
            // Status 0 sends no extras, so PersonalBecomeAnchorActivity starts with whatever
            // defaults it applies itself.
            if (status != 0) {

                intent.putExtra("status", status);
                intent.putExtra("reason", reason);

            }
            startActivity(intent);

        }
        if (v.getId() == R.id.iv_sign_in) {
            showSignDlg();
        }else if (v.getId() == R.id.layout_personal_contribution) {
            // The contribution rank opens through the room callback only when one is registered;
            // otherwise the click does nothing.
            if (LiveSDKManager.getInstance().getmRoomCallBack() != null) {
                LiveSDKManager.getInstance().getmRoomCallBack().openContributionRank(LiveSDKManager.getInstance().getUid(), "luxurious");
            }
        }
    }

    /**
     * Does not draw a dialog here: it posts SignEvent(1) on EventBus for another subscriber to
     * handle.
     */
    private void showSignDlg() {
        EventBusManager.getInstance().post(new SignEvent(1));

    }

    /**
     * Creates the request objects on first resume, then re-requests all four data sets on every
     * resume. The data therefore refreshes whenever the page comes back to the front, and the
     * replies arrive as the events handled below.
     */
    @Override
    public void onResume() {
        LogUtils.d("MainPerson", "CLASS MainPerson,FUNC onResume()");
        if (mHomeRequest == null) {
            mHomeRequest = new HomeRequest();
        }
        super.onResume();
        if (mRoomRequest == null) {
            mRoomRequest = new RoomRequest();
        }

        mHomeRequest.reqContributionRank(UserManager.getUserID());
        mHomeRequest.reqUserInfo(UserManager.getUserID(), "");
        // The field list asks the balance call for identity, grade and money; its reply is handled
        // by onEventUserBalance.
        mRoomRequest.reqUserBalance(UserManager.getUserID(), "ide,grade,money");
        mHomeRequest.reqAnchorStatus();
    }

    /**
     * Clearing isAttach stops initUserInfo from drawing, and unregistering stops further events
     * from reaching this page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isAttach = false;
        EventBusManager.getInstance().unregister(this);
    }

    /**
     * Shows the anchor star for anchors and the grade icon for everyone else, then stores the
     * balance on the user and displays it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserBalance(UserBalance userBalance) {
        if (userBalance.isSuccess()) {
            //get user level
            UserManager.getUser().nobleLevel = userBalance.user_level;
            boolean isanchor = userBalance.isanchor;
            String level = UserManager.getUser().nobleLevel;
            if (isanchor){
                iv_leave.setVisibility(View.GONE);
                mLevelLayout.setVisibility(View.VISIBLE);
                // Levels "1" through "7" map to star drawables; any other value leaves the
                // previously set star image.
                if (level.equals("1")) {
                    mLevelLayout.setImageResource(R.drawable.icon_emcee_star1);
                } else if (level.equals("2")) {
                    mLevelLayout.setImageResource(R.drawable.icon_emcee_star2);
                } else if (level.equals("3")) {
                    mLevelLayout.setImageResource(R.drawable.icon_emcee_star3);
                } else if (level.equals("4")) {
                    mLevelLayout.setImageResource(R.drawable.icon_emcee_star4);
                } else if (level.equals("5")) {
                    mLevelLayout.setImageResource(R.drawable.icon_emcee_star5);
                } else if (level.equals("6")) {
                    mLevelLayout.setImageResource(R.drawable.icon_emcee_star6);
                } else if (level.equals("7")) {
                    mLevelLayout.setImageResource(R.drawable.icon_emcee_star7);
                }
            }else {
                iv_leave.setVisibility(View.VISIBLE);
                mLevelLayout.setVisibility(View.GONE);
            }

            // 余额去掉最后两位后显示
            UserManager.getUser().coin = userBalance.money;
            String liJuBeen = UserManager.getUser().coin;
            if (!TextUtils.isEmpty(liJuBeen)) {
                // Only balances longer than two characters are shown, with the last two removed.
                // For example, "12345" is displayed as "123", while "99" leaves the old text
                // unchanged.
                if (liJuBeen.length() > 2) {
                    liJuBeen = liJuBeen.substring(0, liJuBeen.length() - 2);
                    tvLiJuBeen.setText(liJuBeen);
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return "我的页面";
    }

    /**
     * Merges a successful user-info reply into the shared UserManager user, then redraws with
     * initUserInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserInfo(AppLiveUserInfo userInfo) {
        if (userInfo.isSuccess()) {
            AppLiveUserInfo __userInfo = UserManager.getUser();

            __userInfo.guagua_id = userInfo.guagua_id;
            // Image URLs are copied only when the reply holds a non-empty value, so a blank field
            // keeps the cached URL. The medium head image also becomes the face that initUserInfo
            // shows.
            if (!TextUtils.isEmpty(userInfo.headImgSmall)) {
                __userInfo.headImgSmall = userInfo.headImgSmall;
            }
            if (!TextUtils.isEmpty(userInfo.headImgMid)) {
                __userInfo.headImgMid = userInfo.headImgMid;
                __userInfo.face = userInfo.headImgMid;
            }
            if (!TextUtils.isEmpty(userInfo.headImgBig)) {
                __userInfo.headImgBig = userInfo.headImgBig;
            }
            if (!TextUtils.isEmpty(userInfo.backgroundImgSmall)) {
                __userInfo.backgroundImgSmall = userInfo.backgroundImgSmall;
            }
            if (!TextUtils.isEmpty(userInfo.backgroundImgMid)) {
                __userInfo.backgroundImgMid = userInfo.backgroundImgMid;
            }
            if (!TextUtils.isEmpty(userInfo.backgroundImgBig)) {
                __userInfo.backgroundImgBig = userInfo.backgroundImgBig;
            }
            // The remaining fields are copied as they are, including empty or default values.
            __userInfo.imgurl2_max = userInfo.imgurl2_max;
            __userInfo.gender = userInfo.gender;
            __userInfo.room_id = userInfo.room_id;
            __userInfo.room_name = userInfo.room_name;
            __userInfo.guagua_name = userInfo.guagua_name;
            __userInfo.coin = userInfo.coin;
            __userInfo.user_level = userInfo.user_level;
            __userInfo.follow_num = userInfo.follow_num;
            __userInfo.fans_num = userInfo.fans_num;
            __userInfo.signature = userInfo.signature;
            __userInfo.province = userInfo.province;
            __userInfo.is_author = userInfo.is_author;
            __userInfo.month_mictime = userInfo.month_mictime;
            __userInfo.total_mictime = userInfo.total_mictime;
            __userInfo.week_mictime = userInfo.week_mictime;
            __userInfo.user_grade = userInfo.user_grade;
            __userInfo.coinOut = userInfo.coinOut;
            __userInfo.beansIn = userInfo.beansIn;
            isAnchor = userInfo.is_author;
            LogUtils.i("bbb", "isAnchor--1111--" + userInfo.is_author + ",room:" + userInfo.room_name);
            LogUtils.d("MainPerson", "CLASS MainPerson,FUNC onEventUserInfo(),SUCCESS");

            initUserInfo();
        }
    }


    /**
     * Stores only the push-enabled flag on the user; nothing on this page is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserInfo(PushState.GET push) {
        if (push.isSuccess()) {
            UserManager.getUser().isOpenPush = push.isOpen;
        }
    }


    /**
     * Status and reason are updated only when the reply marks the user as an anchor. A non-zero
     * status shows the become-anchor row and zero hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAchorStatusInfo(AnchorStatusInfo statusInfo) {

        if (statusInfo.isSuccess()) {
            if (statusInfo.isanchor) {
                this.status = statusInfo.status;
                this.reason = statusInfo.reason;

                if (status != 0) {
                    mLayoutTabmainBecomeAnchor.setVisibility(View.VISIBLE);
                } else {
                    mLayoutTabmainBecomeAnchor.setVisibility(View.GONE);
                }

            }

        }


    }

    /**
     * The package dot is shown if the current event or the previous one asked for the gift dot.
     * The method never hides the dot; only a tap on the package row does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDotShowEvent(DotShowEvent dotShowEvent) {
        LogUtils.d(TAG, dotShowEvent.toString());
        if (showGiftDotFirst || dotShowEvent.showGiftDot) {
            ivpackageRedPoint.setVisibility(View.VISIBLE);
        }
        showCoinDotFirst = dotShowEvent.showCoinDot;
        showGiftDotFirst = dotShowEvent.showGiftDot;
    }


    /**
     * Picks between the app's own CameraActivity and the system camera, as chosen by
     * MediaUtils.isStartLocalCamera().
     */
    private void startTakePhoto() {
        // Both camera paths report back under MediaUtils.REQUESTCODE_CAPTURE, which
        // onActivityResult tells apart by the same check.
        if (MediaUtils.isStartLocalCamera()) {
            Intent startCustomCameraIntent = new Intent(
                    getContext(), CameraActivity.class);
            startActivityForResult(startCustomCameraIntent,
                    MediaUtils.REQUESTCODE_CAPTURE);
        } else {
            // The timestamped name and mPicPath are kept in fields because the capture result reads
            // them back to find the photo.
            fileName = System.currentTimeMillis() + ".png";
            mPicPath = MediaUtils.KELE_PHOTOS_DIR + File.separator + fileName;
            startTakePhoto(MediaUtils.KELE_PHOTOS_DIR, fileName);
        }
    }

    /**
     * Handles all three steps of the background flow: a gallery pick (101) starts a crop; a camera
     * capture starts a crop; a result code of 203 from any request uploads the file at mCropPath.
     * A cancelled result skips everything, including the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 101:
                    LogUtils.d("MainPerson", "CLASS MainPerson,FUNC onActivityResult(),requestCode:" + requestCode + ",从相册选择图片返回！");
                    // A new timestamped name is made for the crop output so that it does not
                    // overwrite an earlier crop.
                    if (data != null && data.getData() != null) {
                        fileName = System.currentTimeMillis() + ".png";
                        mCropPath = MediaUtils.KELE_PHOTOS_DIR + File.separator
                                + fileName;
                        try {
                            startCustomPhotoCrop(data.getData(), mCropPath, true, true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case MediaUtils.REQUESTCODE_CAPTURE:
                    LogUtils.d("MainPerson", "CLASS MainPerson,FUNC onActivityResult(),case MediaUtils.REQUESTCODE_CAPTURE RUN...");
                    File file = null;
                    if (MediaUtils.isStartLocalCamera()) {
                        Uri photo = data.getData();
                        String path = photo.toString().replace("file://", "");
                        mUploadParams.filePath = path;
                        mUploadParams.userId = UserManager.getUserID();

                        LogUtils.d("MainPerson", "CLASS MainPerson,FUNC onActivityResult(), case MediaUtils.REQUESTCODE_CAPTURE,isStartLocalCamera(),path:" + path);
                        file = new File(path);

                    } else {
                        // A system-camera photo with a non-zero EXIF rotation is rotated and saved
                        // under a new timestamped name, and that copy is cropped instead of the
                        // original.
                        int degree = MediaUtils.readPictureDegree(mPicPath);
                        if (degree != 0) {
                            Bitmap bitmap = MediaUtils.rotateBitmap(
                                    mPicPath, degree);
                            fileName = System.currentTimeMillis() + ".png";
                            String photoPath = MediaUtils.KELE_PHOTOS_DIR
                                    + File.separator + fileName;
                            MediaUtils.writeBitmapToPath(bitmap,
                                    MediaUtils.KELE_PHOTOS_DIR,
                                    fileName);
                            file = new File(photoPath);
                        } else {
                            file = new File(mPicPath);
                        }
                    }

                    try {
                        Uri uri = Uri.fromFile(file);

                        // The crop output path is built from the current fileName, so for a
                        // rotated photo it is the same path as the rotated copy.
                        mCropPath = MediaUtils.KELE_PHOTOS_DIR + File.separator
                                + fileName;
                        startCustomPhotoCrop(uri, mCropPath, false, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
            }
            // The upload is sent only when the network is connected. The loading dialog is shown
            // first and is later closed by uploadResult or onUploadError.
            if (resultCode == 203) {
                mUploadParams.filePath = mCropPath;
                if (!Utils.isNetworkConnected(getContext())) {
                    ToastUtils.showToast(getContext(), R.string.net_cut_error);
                    return;
                }
                if (dialog == null) {
                    dialog = new AnimLoadingDialog(getContext())
                            .setWatchOutsideTouch(true);
                }
                dialog.show();
                //上传背景图
                UploadUserHeadUtils.uploadUserImg(mUploadParams, false, false);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Parses the upload reply. A state of 0 with a content object updates the background URLs, and
     * any other state shows the failure toast. A missing state or content makes the method return
     * before the dialog is dismissed, and an empty result is ignored entirely.
     */
    private void uploadResult(String result) {
        LogUtils.d("MainPerson", "CLASS MainPerson,FUNC uploadResult(),result:" + result);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject retJobj = null;
                JSONObject resObj = new JSONObject(result);
                if (!resObj.has("state")) {
                    return;
                }

                int retcode = resObj.getInt("state");

                if (retcode == 0) {
                    //请求成功
                    if (!resObj.has("content")) {
                        return;
                    }
                    retJobj = resObj.getJSONObject("content");

                    String imgurl2_min;
                    String imgurl2_mid;
                    String imgurl2_max;

                    if (retJobj.has("background_imgurl_min")) {
                        imgurl2_min = retJobj.getString("background_imgurl_min");
                        if (!TextUtils.isEmpty(imgurl2_min)) {
                            UserManager.getUser().backgroundImgSmall = imgurl2_min;
                        }
                    }
                    if (retJobj.has("background_imgurl_mid")) {
                        imgurl2_mid = retJobj.getString("background_imgurl_mid");
                        if (!TextUtils.isEmpty(imgurl2_mid)) {
                            UserManager.getUser().backgroundImgMid = imgurl2_mid;
                        }
                    }

                    // Only the max-size URL is put on screen; the min and mid URLs are just stored
                    // on the user.
                    if (retJobj.has("background_imgurl_max")) {
                        imgurl2_max = retJobj.getString("background_imgurl_max");
                        if (!TextUtils.isEmpty(imgurl2_max)) {
                            UserManager.getUser().backgroundImgBig = imgurl2_max;
                            sdvMineBg.setBackgroundColor(getResources().getColor(R.color.white));
                            sdvMineBg.setImageURI(imgurl2_max);
                        }
                    }
                    ToastUtils.showToast(getContext(), R.string.li_modify_user_head_success);
                } else {
                    ToastUtils.showToast(getContext(), R.string.li_modify_user_head_fail);
                }
            } catch (JSONException e) {
                e.printStackTrace();// JSON格式有问题
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Starts PhotoCropActivity with request code 103, passing the source URI, the output path and
     * the gallery and background flags. The throws clause lets callers wrap the call in try/catch.
     */
    public void startCustomPhotoCrop(Uri mImageCaptureUri, String cropPath,
                                     boolean isGallery, boolean isBackgroundImg) throws IOException {

        Intent intent = new Intent(getActivity(), PhotoCropActivity.class);
        intent.putExtra("uri", mImageCaptureUri.toString());
        intent.putExtra("cropPath", cropPath);
        intent.putExtra("isGallery", isGallery);
        intent.putExtra("isBackgroundImg", isBackgroundImg);

        startActivityForResult(intent, 103);
    }

    /**
     * Resolves the default camera app and starts it through an explicit component under
     * REQUESTCODE_CAPTURE. It returns the output URI, or null if the named device model is matched
     * or anything throws.
     */
    public Uri startTakePhoto(String path, String fileName) {
        Uri uri = null;
        Intent i = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            @SuppressWarnings("deprecation")
            ResolveInfo mInfo = getActivity().getPackageManager()
                    .resolveActivity(i, 0);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(mInfo.activityInfo.packageName,
                    mInfo.activityInfo.name));
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            File file = new File(path);
            // Creates the photo directory so that the camera can write the output file into it.
            if (!file.exists()) {
                file.mkdirs();
            }
            // For the one model named here no EXTRA_OUTPUT is passed, so the camera chooses where
            // to store the photo.
            if (!Build.MODEL.equals("HM 1SW")) {
                uri = Uri.fromFile(new File(path + File.separator + fileName));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            startActivityForResult(intent,
                    MediaUtils.REQUESTCODE_CAPTURE);
        } catch (Exception e) {

        }
        return uri;
    }

    /**
     * Opens the system image picker under request 101, which onActivityResult sends on to
     * cropping. If no app can handle the pick, a toast is shown instead.
     */
    public void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 跳转到相册
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, 101);
        } else {
            Toast.makeText(getApplicationContext(), "打开相册失败", Toast.LENGTH_SHORT).show();
        }
    }

    private class MySheetItemClickListener implements ActionSheetDialog.OnSheetItemClickListener {

        @Override
        public void onClick(int which) {
            // 1 and 2 follow the order in which the sheet items were added: album first, then
            // camera.
            if (which == 1) {
                pickFromGallery();
            } else if (which == 2) {
                startTakePhoto();
            }
        }
    }

    /**
     * Moves the user info block along with the pull-to-zoom gesture and animates it back when the
     * user lets go.
     */
    class MyDropScrollListener implements DropZoomScrollView.DropScrollListner {

        @Override
        public void dropScrollY(int distance) {
            // Moves the block down by 70% of the pull. For example, a pull of 100 gives
            // scrollTo(0, -70); a negative distance is ignored.
            if (distance >= 0) {
                llMineMessageView.scrollTo(0, (int) -(distance * 0.7));
                LogUtils.d("MainPerson", distance + "---distance----Y距离");
            }
        }

        @Override
        public void replyScroll(final float distance) {
            // The animation lasts 0.8 ms per pixel of pull and runs the offset from -0.7·distance
            // back to 0. For example, a pull of 100 lasts 80 ms and is at -35 halfway through.
            ValueAnimator anim = ObjectAnimator.ofFloat(0.0f, 1.0f).setDuration((long) (distance * 0.8));
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float cVal = (Float) animation.getAnimatedValue();
                    llMineMessageView.scrollTo(0, (int) -(distance * 0.7 - distance * 0.7 * cVal));
                }
            });
            anim.start();
        }
    }
}
