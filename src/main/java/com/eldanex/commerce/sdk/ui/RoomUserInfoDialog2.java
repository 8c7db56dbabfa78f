/*
 * A full-screen dialog that shows one room user's profile card (avatar, nickname, sex, level
 * badge, id, location, signature, follow, fan, income and spend figures) and handles the actions
 * on it: follow, report, @ mention, private chat, home page and room management. The constructor
 * runs initView and then bindData2View, which registers the dialog on the EventBus; dismiss
 * unregisters it, so the @Subscribe handlers only receive events between those two calls. Follow
 * results come back as FollowState and Follow events and refresh the follow button and fan count.
 * Management runs tvManage → showManagePopWindow → a UserManageListener callback → manageUser → a
 * confirm dialog → sendManagePack, and limit requests finish in onEventLimitUser.
 */
package com.eldanex.commerce.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.dialog.ConfirmDialog;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.widget.ui.GAlertDialog;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.bean.Follow;
import com.eldanex.commerce.sdk.bean.FollowState;
import com.eldanex.commerce.sdk.bean.LimitUserBean;
import com.eldanex.commerce.sdk.bean.RoomUserInfo;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.utils.UserGradeUtils;
import com.eldanex.commerce.sdk.event.RoomEvent;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.room.im.LiveUserInfo;
import com.eldanex.commerce.sdk.room.im.MSGMananger;
import com.eldanex.commerce.sdk.ui.widget.AnchorManagePopWindow;
import com.eldanex.commerce.sdk.ui.widget.MangerManagePopWindow;
import com.eldanex.commerce.sdk.ui.widget.SuperManagePopWindow;
import com.eldanex.commerce.sdk.ui.widget.TempManagePopWindow;
import com.eldanex.commerce.sdk.utils.PublicUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements SuperManagePopWindow.UserManageListener, and each manage pop window is built with
 * this as its listener, so a menu choice in any of them comes back through onForbidTalk,
 * onWeedOut, onForbidAccount, onForbidDevice or onSetManager.
 */
public class RoomUserInfoDialog2 extends RoomUserInfoBaseDialog implements SuperManagePopWindow.UserManageListener {

    /**
     * onEventIsFollow logs under Tag; doReport and onEventFollow log under TAG.
     */
    private static final String Tag = "RoomUserInfoDialog";
    private static final String TAG = "RoomUserInfoDialog2";
    private View rootView;

    //个人信息
    private SimpleDraweeView mUserHeadImg;
    private ImageView ivSex;
    private TextView tvNickeName;
    private TextView tvUserId;
    private TextView tvUserDesc;
    private TextView tvLocation;
    private ImageView ivUserLevel;
    private TextView tvFollowerNum;
    private TextView tvFansNum;

    private TextView tvIncomeNum;
    private TextView tvConsumeNum;

    //按钮
    private TextView tvReport, tvAt;
    private TextView tvFollowState;
    private TextView tvUserHomePage, tvPrivateTalk;
    private TextView tvManage;
    private LinearLayout llFollowContainer, llFansContanier;
    private LinearLayout llInContainer, llOutContanier;
    private LinearLayout llBottombtnContanier;
    private Context mctx;
    /**
     * Holds 0 when no limit request is pending, or the limit type (1 or 2) set by sendManagePack
     * cases 3 and 6; onEventLimitUser reads it to resend once after a failure and then sets it
     * back to 0.
     */
    private int limitType;


    private View dlgBg;

    /**
     * Written only by displayFollowedUi and displayUnFollowedUi; doFollowUser sends a follow
     * request only while this is false, and no unfollow request is ever sent from here.
     */
    private boolean hasFollowed = false;
    /**
     * Callers pass USER_TYPE_ME or another value; for any value other than ME, bindData2View
     * replaces it with the viewer's own role (ANCHOR, MANAGER, SUPER_MANAGER, TEMP_MANAGER or
     * NORMAL), and showManagePopWindow picks its menu from that role.
     */
    public static final int USER_TYPE_ME = 1;
    public static final int USER_TYPE_OTHER = 2;
    public static final int USER_TYPE_ANCHOR = 3;
    public static final int USER_TYPE_MANAGER = 4;
    public static final int USER_TYPE_NORMAL = 5;
    public static final int USER_TYPE_TEMP_MANAGER = 6;
    public static final int USER_TYPE_SUPER_MANAGER = 7;
    /**
     * After binding, USER_TYPE_ME means the card shows the viewer's own profile; any other value
     * describes the viewer's role in the room, not the role of the user on the card.
     */
    private int mUserType;

    private RoomRequest mRoomRequest;


    private RoomUserInfo mRoomUserInfo;
    private LiveUserInfo mUserInfo;


    private MangerManagePopWindow managerManagePopWindow;
    private AnchorManagePopWindow anchorManagePopWindow;
    private SuperManagePopWindow superManagePopWindow;
    private TempManagePopWindow tempManagePopWindow;

    /**
     * initView must run before bindData2View, because binding writes into the views and the
     * RoomRequest that initView looks up and creates.
     */
    public RoomUserInfoDialog2(Context context, RoomUserInfo userData, int useType) {
        super(context);
        this.mctx = context;
        this.mRoomUserInfo = userData;
        initView();
        bindData2View(userData, useType);
    }

    private void initView() {
        rootView = findViewById(R.id.rl_rootview);
        // A tap on the full-screen root dismisses the dialog through the rl_rootview branch of
        // onClick.
        rootView.setOnClickListener(this);
        dlgBg = findViewById(R.id.rl_dlg_bg);
        //为了防止点击的时候会穿透过去点击下面的rootView，所以对内部的区域进行一次事件消费
        dlgBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the card area, so taps inside the card
                // never reach rootView and never dismiss the dialog.
                return true;
            }
        });
        tvReport = (TextView) findViewById(R.id.tv_report);
        tvReport.setOnClickListener(this);
        tvManage = (TextView) findViewById(R.id.tv_manage);
        tvManage.setOnClickListener(this);
        mUserHeadImg = (SimpleDraweeView) findViewById(R.id.li_user_head);

        tvNickeName = (TextView) findViewById(R.id.tv_user_nickname);
        ivSex = (ImageView) findViewById(R.id.iv_sex);
        tvUserId = (TextView) findViewById(R.id.tv_user_id);
        tvLocation = (TextView) findViewById(R.id.tv_location);

        ivUserLevel = (ImageView) findViewById(R.id.tv_user_level);
        tvUserDesc = (TextView) findViewById(R.id.tv_user_desc);

        tvFollowerNum = (TextView) findViewById(R.id.tv_follower_num);
        llFollowContainer = (LinearLayout) findViewById(R.id.ll_follow_container);
        llFollowContainer.setOnClickListener(this);


        llFansContanier = (LinearLayout) findViewById(R.id.ll_fans_container);
        llFansContanier.setOnClickListener(this);
        llInContainer = (LinearLayout) findViewById(R.id.ll_income_container);
        llOutContanier = (LinearLayout) findViewById(R.id.ll_consume_container);


        tvFansNum = (TextView) findViewById(R.id.tv_fans_num);

        tvFollowState = (TextView) findViewById(R.id.tv_follow_state);
        tvFollowState.setOnClickListener(this);


        tvAt = (TextView) findViewById(R.id.tv_at);
        tvAt.setOnClickListener(this);

        tvPrivateTalk = (TextView) findViewById(R.id.tv_private_talk);
        tvPrivateTalk.setOnClickListener(this);

        tvUserHomePage = (TextView) findViewById(R.id.tv_userinfo_homepage);
        tvUserHomePage.setOnClickListener(this);

        tvIncomeNum = (TextView) findViewById(R.id.tv_income_num);
        tvConsumeNum = (TextView) findViewById(R.id.tv_consume_num);

        llBottombtnContanier = (LinearLayout) findViewById(R.id.ll_bottom_btn_container);


        // The dialog can be closed with the back key or a tap outside the window, as well as
        // through the rootView click.
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);

        mRoomRequest = new RoomRequest();
        //获取窗口大小进行设置
        Activity activity = (Activity) this.mctx;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point pt = new Point();
        display.getSize(pt);
        Window dlgWindow = this.getWindow();
        WindowManager.LayoutParams windowParams = dlgWindow.getAttributes();
        // Setting the window to the full display width and height lets rootView cover the screen,
        // so a tap anywhere outside the card reaches rootView.
        windowParams.width = pt.x;
        windowParams.height = pt.y;
        dlgWindow.setAttributes(windowParams);


    }

    /**
     * Registers on the EventBus each time it is called, even when userData is null; a null
     * userData leaves every view unchanged. Any useType other than USER_TYPE_ME is replaced by the
     * viewer's role as worked out in the else branch.
     */
    public void bindData2View(RoomUserInfo userData, int useType) {
        EventBusManager.getInstance().register(this);
        this.mUserType = useType;
        if (userData != null) {
            mRoomUserInfo = userData;
            // Viewing yourself hides report, manage and follow, greys out @ and private chat, and
            // shows the income and spend rows that are hidden for other users.
            if (useType == USER_TYPE_ME) {
                tvReport.setVisibility(View.INVISIBLE);
                tvPrivateTalk.setTextColor(mctx.getResources().getColor(R.color.color_626262));

                tvManage.setVisibility(View.INVISIBLE);
                tvFollowState.setVisibility(View.GONE);


                tvAt.setTextColor(mctx.getResources().getColor(R.color.color_626262));

                llBottombtnContanier.setBackgroundResource(R.drawable.live_room_userinfo_dlg_bottom_bg_me);
                llInContainer.setVisibility(View.VISIBLE);
                llOutContanier.setVisibility(View.VISIBLE);


            } else {
                LiveRoomManager.getInstance().getRoomUser(LiveSDKManager.getInstance().getUid());
                // The checks run in a fixed order: the anchor flag first, then manager level 4,
                // then 7, then the temp-manager flag. An anchor who also has a manager level is
                // treated as ANCHOR, and any viewer matching none of them becomes NORMAL with the
                // manage button hidden.
                if (LiveSDKManager.getInstance().currentUserIsAnchor()) {
                    tvManage.setVisibility(View.VISIBLE);
                    mUserType = USER_TYPE_ANCHOR;
                } else if (getManagerLevel(LiveSDKManager.getInstance().getUid()) == 4) {
                    tvManage.setVisibility(View.VISIBLE);
                    mUserType = USER_TYPE_MANAGER;
                } else if (getManagerLevel(LiveSDKManager.getInstance().getUid()) == 7) {
                    tvManage.setVisibility(View.VISIBLE);
                    mUserType = USER_TYPE_SUPER_MANAGER;
                } else {
                    if (LiveRoomManager.getInstance().isTempManager > 0) {
                        tvManage.setVisibility(View.VISIBLE);
                        mUserType = USER_TYPE_TEMP_MANAGER;
                    } else {
                        tvManage.setVisibility(View.INVISIBLE);
                        mUserType = USER_TYPE_NORMAL;
                    }

                }
                tvReport.setVisibility(View.VISIBLE);
                tvFollowState.setVisibility(View.VISIBLE);


                //去@聊天

                tvAt.setTextColor(mctx.getResources().getColor(R.color.theme_color_text_and_bg));
                tvPrivateTalk.setTextColor(mctx.getResources().getColor(R.color.theme_color_text_and_bg));
                // The answer comes back as a FollowState event, handled by onEventIsFollow, which
                // sets the follow button's text and colour.
                mRoomRequest.reqUserIsFollow(userData.guagua_id);

                llBottombtnContanier.setBackgroundResource(R.drawable.live_room_userinfo_dlg_bottom_bg_other);
                llInContainer.setVisibility(View.GONE);
                llOutContanier.setVisibility(View.GONE);
            }

            //用户昵称
            if (TextUtils.isEmpty(mRoomUserInfo.guagua_name)) {
                tvNickeName.setText(R.string.sdk_username_null);
            } else {
                tvNickeName.setText(mRoomUserInfo.guagua_name);
            }

            //性别
            ivSex.setImageResource(mRoomUserInfo.isMale() ? R.drawable.li_global_male : R.drawable.li_global_female);


            // Picks the level badge drawable. Live room data in the RoomUser is preferred, and the
            // RoomUserInfo fields are used only when the user is not in the room list.
            int level = 0;
            RoomUser use = LiveRoomManager.getInstance().getRoomUser(mRoomUserInfo.guagua_id);
            // Only the room's anchor whose is_author flag is set gets an author badge, built from
            // user_level or from the compere grade in m_i64EquipState; every other case gets a
            // user-level badge from user_level or from m_i64UserGrade. On the author path with no
            // RoomUser, user_level must parse as an int, or parseInt throws NumberFormatException.
            if (mRoomUserInfo.guagua_id == LiveRoomManager.getInstance().anchorId) {
                if (mRoomUserInfo.is_author) {
                    if (use == null) {
                        level = PublicUtils.getAuthorLevel(Integer.parseInt(mRoomUserInfo.user_level));
                    } else {
                        level = PublicUtils.getAuthorLevel((int) UserGradeUtils.getCompereGrade(use.m_i64EquipState));

                    }
                } else {
                    if (use == null) {
                        level = PublicUtils.setUserLeavl(mRoomUserInfo.user_level);
                    } else {
                        level = PublicUtils.setUserLeavl(("" + use.m_i64UserGrade));
                    }

                }
            } else {
                if (use == null) {
                    level = PublicUtils.setUserLeavl(mRoomUserInfo.user_level);
                } else {
                    level = PublicUtils.setUserLeavl(("" + use.m_i64UserGrade));
                }

            }

            //用户等级
            ivUserLevel.setImageResource(level);

            //用户头像
            if (!TextUtils.isEmpty(mRoomUserInfo.headImgSmall)) {
                // A non-empty headImgSmall is always used first; the other avatar sources are
                // tried only when it is empty.
                mUserHeadImg.setImageURI(Uri.parse(mRoomUserInfo.headImgSmall));
            } else {
                // For ids at or above 56700000000, the face URL comes from getZoomUser when that
                // returns a user; otherwise, and for all lower ids, the default face URL built
                // from the id is used.
                if (mRoomUserInfo.guagua_id >= 56700000000l) {
                    RoomUser user = LiveRoomManager.getInstance().getZoomUser(mRoomUserInfo.guagua_id);
                    if (user != null) {
                        mUserHeadImg.setImageURI(Uri.parse(user.m_szFaceUrl));
                    } else {
                        mUserHeadImg.setImageURI(Uri.parse(PublicUtils.getDefFaceURL("" + mRoomUserInfo.guagua_id)));
                    }
                } else {
                    mUserHeadImg.setImageURI(Uri.parse(PublicUtils.getDefFaceURL("" + mRoomUserInfo.guagua_id)));
                }
            }

            //用户ID
            tvUserId.setText("" + mRoomUserInfo.guagua_id);

            //用户位置
            if (TextUtils.isEmpty(mRoomUserInfo.province)) {
                tvLocation.setText(R.string.li_no_location);
            } else {
                tvLocation.setText(mRoomUserInfo.province);
            }

            //用户个签
            if (TextUtils.isEmpty(mRoomUserInfo.signature)) {
                tvUserDesc.setText(R.string.sdk_sign_null);
            } else {
                tvUserDesc.setText(mRoomUserInfo.signature);
            }


            //空间数据
            tvFollowerNum.setText(getStringNumFormat(mRoomUserInfo.follow_num));
            // Follow and fan counts are abbreviated by getStringNumFormat, so 123456 shows as
            // "12.3万", while the income and spend figures below are shown as raw numbers.
            tvFansNum.setText(getStringNumFormat(mRoomUserInfo.fans_num));
            tvIncomeNum.setText("" + mRoomUserInfo.beans_in_month);
            tvConsumeNum.setText("" + mRoomUserInfo.coin_out_total);
        }

    }

    /**
     * A successful response with fwstate 1 or 3 shows the followed state and one with fwstate 0
     * shows the unfollowed state; any other fwstate leaves the button unchanged. A failed response
     * always shows the unfollowed state, so the button stays usable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventIsFollow(FollowState followState) {
        if (followState.isSuccess()) {

            if (followState.fwstate == 1 || followState.fwstate == 3) {
                Log.e(Tag, "============>onEventIsFollow:followed");
                displayFollowedUi();
            } else if (followState.fwstate == 0) {
                //已经取消关注的行为
                Log.e(Tag, "============>onEventIsFollow:unfollow");
                displayUnFollowedUi();
            }

        } else {
            Log.e(Tag, "============>onEventIsFollow:getData failed");
            displayUnFollowedUi();
        }
    }

    /**
     * Also redraws the fan count from mRoomUserInfo, so onEventFollow must update fans_num before
     * it calls this method for the new count to show.
     */
    private void displayUnFollowedUi() {
        tvFollowState.setText(R.string.sdk_userinfo_follow_user);
        tvFollowState.setTextColor(getContext().getResources().getColor(R.color.color_live_room_unattention));
        tvFollowState.setBackgroundResource(R.drawable.live_room_userinfo_dlg_followuser_bg);
        tvFansNum.setText(getStringNumFormat(mRoomUserInfo.fans_num));
        hasFollowed = false;
    }

    private void displayFollowedUi() {
        tvFollowState.setText(R.string.sdk_room_has_followed);
        tvFollowState.setTextColor(getContext().getResources().getColor(R.color.color_live_room_attention));
        tvFollowState.setBackgroundResource(R.drawable.live_room_userinfo_dlg_already_followuser_bg);
        tvFansNum.setText(getStringNumFormat(mRoomUserInfo.fans_num));
        hasFollowed = true;
    }


    /**
     * Routes each click by view id. The root view dismisses the dialog; every other listened view
     * calls its own action method.
     */
    @Override
    public void onClick(View v) {
        if (R.id.tv_report == v.getId()) {
            doReport();
        } else if (R.id.tv_manage == v.getId()) {
            showManagePopWindow(v);
        } else if (R.id.tv_follow_state == v.getId()) {
            doFollowUser();
        } else if (R.id.tv_at == v.getId()) {
            doAtUser();
        } else if (R.id.tv_private_talk == v.getId()) {
            doPrivateTalk();
        } else if (R.id.tv_userinfo_homepage == v.getId()) {
            turn2UserHomePage();
        } else if (R.id.rl_rootview == v.getId()) {
            dismiss();
        } else if (R.id.ll_follow_container == v.getId()) {
            turn2AttentionPage();
        } else if (v.getId() == R.id.ll_fans_container) {
            turn2FansPage();
        }
    }

    /**
     * AttentionFansActivity is started with open_flag 1 here and 0 in turn2AttentionPage; both
     * pass the id shown on the card as "Uid".
     */
    private void turn2FansPage() {
        Intent intent = new Intent(getContext(), AttentionFansActivity.class);
        intent.putExtra("open_flag", 1);
        intent.putExtra("Uid", mRoomUserInfo.guagua_id);
        getContext().startActivity(intent);
    }

    private void turn2AttentionPage() {
        Intent intent = new Intent(getContext(), AttentionFansActivity.class);
        intent.putExtra("open_flag", 0);
        intent.putExtra("Uid", mRoomUserInfo.guagua_id);
        getContext().startActivity(intent);
    }


    /**
     * Dismisses the card before showing the confirm dialog. On the positive button, the success
     * toast is shown before reqReport is sent, so it appears whatever the request's outcome; 20000
     * is passed to reqReport as is.
     */
    public void doReport() {
        LogUtils.e(TAG, "====>doReport");
        dismiss();
        GAlertDialog.Builder builder = new GAlertDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("确定举报吗？");
        builder.setPositiveButton("确定");
        builder.setNegativeButton("取消");
        builder.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ToastUtils.showToast(getContext(), "举报成功，我们会尽快妥善处理！");
                    mRoomRequest.reqReport(mRoomUserInfo.guagua_id, 20000);
                }
            }
        });
        builder.showCenter();
    }

    /**
     * Each role's pop window is created on first use and reused afterwards, and is always shown at
     * the bottom of the clicked view. For USER_TYPE_ME and USER_TYPE_NORMAL nothing is shown.
     */
    public void showManagePopWindow(View v) {
        if (mUserType == USER_TYPE_MANAGER) {
            if (managerManagePopWindow == null) {
                managerManagePopWindow = new MangerManagePopWindow(mctx, this);
            }
            managerManagePopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        } else if (mUserType == USER_TYPE_ANCHOR) {
            if (anchorManagePopWindow == null) {
                anchorManagePopWindow = new AnchorManagePopWindow(mctx, this);
            }
            anchorManagePopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        } else if (mUserType == USER_TYPE_SUPER_MANAGER) {
            if (superManagePopWindow == null) {
                superManagePopWindow = new SuperManagePopWindow(mctx, this);
            }
            superManagePopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        } else if (mUserType == USER_TYPE_TEMP_MANAGER) {
            if (tempManagePopWindow == null) {
                tempManagePopWindow = new TempManagePopWindow(mctx, this);
            }
            tempManagePopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * && binds tighter than ?:, so this returns false only when the user exists and its manager
     * level from m_i64EquipState2 is 7; a null user gives true. manageUser calls it only for types
     * 3 and 6.
     */
    public boolean isHaveAuthority(RoomUser user) {
        return user != null && UserGradeUtils.getManagerLevel(user.m_i64EquipState2) == 7 ? false : true;
    }

    /**
     * Returns 0 for uids at or above 56700000000, for users not in the room list, and for raw
     * levels 0 or 1. Any higher level is passed through unchanged, so bindData2View can test it
     * against 4 and 7.
     */
    private int getManagerLevel(long uid) {
        //游客是没有管理权限的
        if (uid >= 56700000000l) {
            return 0;
        }
        RoomUser user = LiveRoomManager.getInstance().getRoomUser(uid);


        int level = 0;
        if (user != null) {
            level = UserGradeUtils.getManagerLevel(user.m_i64EquipState2);
            if (level <= 1) {
                level = 0;
            }
        }
        return level;
    }


    /**
     * Sends both the HTTP follow request and a room command of type 1 carrying the nickname as
     * shown on screen, which is the placeholder string when guagua_name is empty. hasFollowed only
     * changes when an event arrives, so a second tap before the reply sends the request again.
     */
    public void doFollowUser() {
        if (!hasFollowed) {
            mRoomRequest.reqFollow(mRoomUserInfo.guagua_id);
            LiveRoomManager.getInstance().getRoomCmdHandler().sendFollowOrShare((short) 1, mRoomUserInfo.guagua_id, tvNickeName.getText().toString());// 1 关注
        }
    }

    /**
     * On success, stores the new follow flag and fan count in mRoomUserInfo and redraws the
     * button. Error code 200300 triggers the room callback's exitLogin when a callback is set. Any
     * other failure shows a toast, unless the button text equals sdk_userhome_has_attentioned.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFollow(Follow follow) {
        Log.e(TAG, "=======>follow user complete:" + follow.guagua_id + ":fansNum =" + follow.fansNum);
        if (follow.isSuccess()) {
            if (follow.isFollow) {
                if (mRoomUserInfo != null) {
                    mRoomUserInfo.isFollow = follow.isFollow;
                    // The cast happens before the comparison, so the long fansNum is first cut to
                    // an int and any negative result is stored as 0: a fansNum of -1 gives
                    // fans_num 0, and 42 stays 42.
                    mRoomUserInfo.fans_num = (int) follow.fansNum >= 0 ? (int) follow.fansNum : 0;
                    displayFollowedUi();
                }
            } else {
                if (!follow.isFollow) {
                    mRoomUserInfo.isFollow = follow.isFollow;
                    mRoomUserInfo.fans_num = (int) follow.fansNum >= 0 ? (int) follow.fansNum : 0;
                    displayUnFollowedUi();
                }
            }

        } else {
            if (follow.getErrorCodeID() == 200300) {
                if (LiveSDKManager.getInstance().getmRoomCallBack() != null) {
                    LiveSDKManager.getInstance().getmRoomCallBack().exitLogin();
                }
            } else {
                if (!tvFollowState.getText().toString().equals(getContext().getText(R.string.sdk_userhome_has_attentioned))) {
                    ToastUtils.showToast(getContext(), R.string.li_follow_fail);
                }
            }
        }
    }


    /**
     * Dismisses the card, then posts BottomBarItemClick with item 4 and the user's id for the chat
     * bar to handle. Viewing yourself does nothing.
     */
    public void doAtUser() {
        if (mUserType != USER_TYPE_ME) {
            //在主聊天区域@这个人
            dismiss();
            EventBusManager.getInstance().post(new RoomEvent.BottomBarItemClick(4, mRoomUserInfo.guagua_id));
        }
    }

    /**
     * Opens a chat dialog only when the target is in the current room user list, and clears that
     * user's unread chat count first. If the target is not found, the card is still dismissed and
     * nothing opens.
     */
    private void doPrivateTalk() {
        if (mUserType == USER_TYPE_ME) {
            return;
        } else {
            dismiss();
            RoomUser targetUser = LiveRoomManager.getInstance().getRoomUser(mRoomUserInfo.guagua_id);
            if (targetUser != null) {
                RoomChatDialog roomChatDialog = new RoomChatDialog(mctx, getLiveUserInfo(targetUser));
                MSGMananger.getInstance().clearChatListNumber(mRoomUserInfo.guagua_id);
                roomChatDialog.show();
            }
        }
    }

    /**
     * Copies uid, name, face URL and level from the RoomUser; sex, age and isFriend are always set
     * to the fixed values 0, 20 and 2.
     */
    private LiveUserInfo getLiveUserInfo(RoomUser user) {
        LiveUserInfo mSender = new LiveUserInfo();
        mSender.uid = user.uid;
        mSender.userName = user.name;
        mSender.smallHeadImg = user.m_szFaceUrl;
        mSender.level = user.level;
        mSender.sex = 0;
        mSender.age = 20;
        mSender.isFriend = 2;
        return mSender;
    }


    /**
     * Without a room callback, the tap does nothing and the card stays open; with one, the card is
     * dismissed before the personal page is opened.
     */
    private void turn2UserHomePage() {
        if (LiveSDKManager.getInstance().getmRoomCallBack() != null) {
            dismiss();
            if (mRoomUserInfo != null) {

                LiveSDKManager.getInstance().getmRoomCallBack().openPersonalMainPage(mRoomUserInfo.guagua_id);
            }
        }
    }


    /**
     * Returns the layout that holds every view id that initView looks up.
     */
    @Override
    public int customLayout() {
        return R.layout.li_dialog_room_user_info2;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void show() {
        super.show();
    }

    /**
     * Numbers below 10000 are shown in full. Larger ones show whole ten-thousands plus one
     * truncated decimal digit: 123456 gives w = 12 and k = 3456 / 1000 = 3, so "12.3万", and 10050
     * gives "1.0万".
     */
    private String getStringNumFormat(long num) {
        String fansStr;
        if (num < 10000) {
            fansStr = num + "";
        } else {
            long w = num / 10000;
            long k = (num - w * 10000) / 1000;
            fansStr = w + "." + k + "万";
        }
        return fansStr;
    }

    @Override
    public void dismiss() {
        // Unregistering here pairs with the register call in bindData2View; after dismiss, the
        // follow and limit events no longer reach this dialog.
        super.dismiss();
        EventBusManager.getInstance().unregister(this);
    }

    /**
     * Maps author levels 1 to 7 to the matching star drawable and returns 0 for any other level.
     */
    private int getAuthorLevel(int level) {
        int resource = 0;
        switch (level) {
            case 1:
                resource = R.drawable.icon_emcee_star1;
                break;
            case 2:
                resource = R.drawable.icon_emcee_star2;
                break;
            case 3:
                resource = R.drawable.icon_emcee_star3;
                break;
            case 4:
                resource = R.drawable.icon_emcee_star4;
                break;
            case 5:
                resource = R.drawable.icon_emcee_star5;
                break;
            case 6:
                resource = R.drawable.icon_emcee_star6;
                break;
            case 7:
                resource = R.drawable.icon_emcee_star7;
        }
        return resource;
    }

    /**
     * Each pop-window callback passes manageUser a type code (talk ban 1, kick 2, account ban 3,
     * device ban 6, set manager 5) and the Chinese action label that goes into the confirm text.
     */
    @Override
    public void onForbidTalk() {
        manageUser(1, "禁言");
    }

    @Override
    public void onWeedOut() {
        manageUser(2, "踢出直播间");
    }

    @Override
    public void onForbidAccount() {
        manageUser(3, "封号");
    }

    @Override
    public void onForbidDevice() {
        manageUser(6, "封设备");
    }

    @Override
    public void onSetManager() {
        manageUser(5, "设置为直播间管理员");
    }

    /**
     * Looks the target up in the live user list first and then among users who have left. Types 3
     * and 6 go ahead only when isHaveAuthority allows it; every other type always goes ahead. For
     * example, type 3 against a user at manager level 7 shows forbid_user_account_no_auth instead.
     */
    private void manageUser(int type, String contentTxt) {
        RoomUser user = LiveRoomManager.getInstance().getRoomUser(mRoomUserInfo.guagua_id);
        if (user == null) {
            user = LiveRoomManager.getInstance().getLeaveUser(mRoomUserInfo.guagua_id);
        }
        if (type != 3 && type != 6 || isHaveAuthority(user)) {
            // Any manage pop window still showing is closed before the confirm dialog opens, so
            // the two never overlap.
            if (managerManagePopWindow != null && managerManagePopWindow.isShowing()) {
                managerManagePopWindow.dismiss();
            }

            if (anchorManagePopWindow != null && anchorManagePopWindow.isShowing()) {
                anchorManagePopWindow.dismiss();
            }

            if (superManagePopWindow != null && superManagePopWindow.isShowing()) {
                superManagePopWindow.dismiss();
            }

            if (tempManagePopWindow != null && tempManagePopWindow.isShowing()) {
                tempManagePopWindow.dismiss();
            }
            shareShowTipDialog(type, contentTxt);
        } else {
            // Only types 3 and 6 can reach this branch, because all other types pass the check
            // above.
            int resId;
            if (type == 1) {
                resId = R.string.forbid_user_talk_no_auth;
            } else if (type == 2) {
                resId = R.string.weedout_user_no_auth;
            } else if (type == 3) {
                resId = R.string.forbid_user_account_no_auth;
            } else if (type == 6) {
                resId = R.string.forbid_user_device_no_auth;
            } else {
                resId = R.string.forbid_user_account_no_auth;
            }
            ToastUtils.showToast(mctx, resId);
        }
    }

    /**
     * Builds the prompt from the nickname, the id in parentheses, the action label and an
     * irreversibility note. Only the positive button sends anything, and it does so through
     * sendManagePack with the same type code.
     */
    public void shareShowTipDialog(final int index, String contentTxt) {
        // 创建弹窗
        String contentTxt2 = "确定将" + mRoomUserInfo.guagua_name + "(" + mRoomUserInfo.guagua_id + ")" + contentTxt + "?\n此操作不可回退";
        ConfirmDialog dialog = new ConfirmDialog(getContext()).setMessage(contentTxt2).setPositiveText(R.string.btn_ok)
                .setNegativeText(R.string.btn_cancel);
        dialog.setPositveListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                sendManagePack(index);
            }
        }).setNegativeListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Types 1 and 2 send a room command straight away (codes 22 and 23). Types 3 and 6 first send
     * an HTTP limit request (limit type 1 or 2), and the room command follows in onEventLimitUser.
     * Type 5 checks the target's level again before sending, and type 4 only shows a toast.
     */
    private void sendManagePack(int index) {
        switch (index) {
            case 1:
                try {
                    // The command carries the room's anchor id, the uid of LiveRoomManager's
                    // roomUser and the target id. Exceptions are caught and printed, so a failed
                    // send gives the user no feedback.
                    LiveRoomManager.getInstance().getRoomCmdHandler().sendManageOnUserV2(LiveRoomManager.getInstance().anchorId,
                            LiveRoomManager.getInstance().roomUser.uid, mRoomUserInfo.guagua_id,
                            (short) 22, 0, "扰乱秩序");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    LiveRoomManager.getInstance().getRoomCmdHandler().sendManageOnUserV2(LiveRoomManager.getInstance().anchorId,
                            LiveRoomManager.getInstance().roomUser.uid, mRoomUserInfo.guagua_id,
                            (short) 23, 0, "扰乱秩序");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3: {
                // limitType is recorded after the request call, so onEventLimitUser can resend the
                // same limit type once if this request fails.
                mRoomRequest.reqLimitUser(1, "扰乱秩序", mRoomUserInfo.guagua_id, LiveRoomManager.getInstance().roomID, LiveRoomManager.getInstance().anchorId);
                limitType = 1;
            }
            break;
            case 4:
                ToastUtils.showToast(getContext(), "发送解除禁言的包");
                break;
            case 5:
                try {

                    RoomUser user = LiveRoomManager.getInstance().getRoomUser(mRoomUserInfo.guagua_id);
                    int level = 0;
                    if (user != null) {
                        level = UserGradeUtils.getManagerLevel(user.m_i64EquipState2);
                    }
                    // Targets with a raw manager level above 1 are refused with a toast, so the
                    // set-manager command goes only to users at level 0 or 1, or to users not in
                    // the room list.
                    if (level > 1) {
                        ToastUtils.showToast(mctx, "您无法对临管以上的用户进行操作哦！！");
                    } else {
                        LiveRoomManager.getInstance().getRoomCmdHandler().sendFollowOrShare((short) 6, mRoomUserInfo.guagua_id,
                                mRoomUserInfo.guagua_name);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                mRoomRequest.reqLimitUser(2, "扰乱秩序", mRoomUserInfo.guagua_id, LiveRoomManager.getInstance().roomID, LiveRoomManager.getInstance().anchorId);
                limitType = 2;

                break;
        }
    }


    /**
     * A successful limit request of type "1" is followed by room command 24 and any other type by
     * 25; limitUserBean.type must be non-null, or equals throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLimitUser(LimitUserBean limitUserBean) {
        if (limitUserBean.isSuccess()) {
            if (limitUserBean.type.equals("1")) {
                try {
                    LiveRoomManager.getInstance().getRoomCmdHandler().sendManageOnUserV2(LiveRoomManager.getInstance().anchorId,
                            LiveRoomManager.getInstance().roomUser.uid, mRoomUserInfo.guagua_id,
                            (short) 24, 0, "扰乱秩序");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    LiveRoomManager.getInstance().getRoomCmdHandler().sendManageOnUserV2(LiveRoomManager.getInstance().anchorId,
                            LiveRoomManager.getInstance().roomUser.uid, mRoomUserInfo.guagua_id,
                            (short) 25, 0, "扰乱秩序");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // On the first failure the same limit request is sent again once with the limitType
            // saved in sendManagePack; a further failure shows a toast.
            if (limitType != 0) {
                mRoomRequest.reqLimitUser(limitType, "扰乱秩序", mRoomUserInfo.guagua_id, LiveRoomManager.getInstance().roomID, LiveRoomManager.getInstance().anchorId);
                limitType = 0;
            } else {
                ToastUtils.showToast(mctx, "操作失败");
            }
        }
    }
}
