/*
 * Shows a user's profile page: header details, a level badge, follow and follower counts, and a
 * paged list with pull-to-refresh that switches between the accounts the user follows and the
 * user's followers. onCreate reads the target id, and initView sends RoomRequest calls. The
 * answers come back as EventBus events, handled on the main thread by the onEvent methods, which
 * fill mUserInfo, the shared mAttentionList and the header views. Event registration follows
 * window attach and detach. currentTabId decides which list responses are accepted, and opentag
 * decides which list refresh and load-more request. mCurPage and mTotalPage decide when scrolling
 * to the last row loads another page; ids at or above a fixed threshold skip the initial profile
 * requests and show placeholder values.
 */
package com.eldanex.commerce.sdk.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.app.BaseFragmentActivity;
import com.eldanex.commerce.lib.widget.ui.MyLinearLayoutManager;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.adapter.AttentionFansListAdapter;
import com.eldanex.commerce.sdk.adapter.DividerItemDecoration;
import com.eldanex.commerce.sdk.adapter.OnAttentionAnchorLinstener;
import com.eldanex.commerce.sdk.bean.Follow;
import com.eldanex.commerce.sdk.bean.FollowList;
import com.eldanex.commerce.sdk.bean.FollowState;
import com.eldanex.commerce.sdk.bean.FollowerList;
import com.eldanex.commerce.sdk.bean.OtherFollowList;
import com.eldanex.commerce.sdk.bean.OtherFollowerList;
import com.eldanex.commerce.sdk.bean.RoomUserInfo;
import com.eldanex.commerce.sdk.bean.UserBalance;
import com.eldanex.commerce.sdk.bean.UserBean;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.utils.PublicUtils;
import com.eldanex.commerce.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own click listener, as the adapter's follow callback and as the refresh listener,
 * so all three kinds of input reach this one instance and share its fields.
 */
public class PersonalMainActivity extends BaseFragmentActivity implements View.OnClickListener,
        OnAttentionAnchorLinstener, PullToRefreshView.OnRefreshListener {
    private final static String TAG = "PersonalMainActivity";
    public static final String USER_ID = "userId";
    /**
     * Packed ARGB colours: the top byte is alpha, so 0x66 gives partly transparent text and 0xff
     * gives opaque text. selectTAB paints the active tab's label and count with
     * COLOR_NUM_TEXT_SELECTED.
     */
    public static final int COLOR_TEXT_SELECTED = 0x66f92e3f;
    public static final int COLOR_TEXT_NORMAL = 0xffffffff;
    public static final int COLOR_NUM_TEXT_SELECTED = 0xfff92e3f;
    public static final int COLOR_NUM_TEXT_NORMAL = 0x66ffffff;
    private PullToRefreshView mPullToRefreshView;
    private RelativeLayout mHeadLayout;
    private LinearLayout mNameLayout;
    private LinearLayout mAttentionLayout;
    private LinearLayout mFanslayout;
    private RelativeLayout mContributionLayout;
    private RelativeLayout mQiQiCoinLayout;
    private RelativeLayout mSettingLayout;
    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow; initUserInfo renders the
     * profile only while this is true.
     */
    private boolean isAttach;
    private ImageButton mNameEditIB, mSexIB;
    private ImageView iv_back, ivUserGrade, mLevelLayout;
    private View mPrivateLayout;
    private RelativeLayout mContributionHeadLayout1, mContributionHeadLayout2, mContributionHeadLayout3,
            mContributionHeadEmptyLayout;
    private SimpleDraweeView mContributionHeadSDV1, mContributionHeadSDV2, mContributionHeadSDV3;
    private SimpleDraweeView mUserHeadSDV;
    private RoomUserInfo mUserInfo;
    /**
     * Id of the profile being shown, read from the USER_ID extra; it is 0 when the extra is
     * missing.
     */
    private long uid;
    /**
     * Last page received and the page total reported with it, both written by setData. The scroll
     * listener compares them to decide whether another page exists.
     */
    private int mCurPage;
    private int mTotalPage;
    private TextView mUserNameTV, mUserIdTV, mUserSignTV;
    private TextView mFollowNumTV, mFollowerNumTV, mFollowTextTV, mFollowerTextTV, mWeidu;
    /**
     * Backing list handed to the adapter. setData merges page rows into it, and it is emptied when
     * page 1 arrives or the activity finishes.
     */
    private ArrayList<UserBean> mAttentionList = new ArrayList<UserBean>();
    private ArrayList<UserBean> mFansList = new ArrayList<UserBean>();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearlayoutManager;
    private AttentionFansListAdapter mAttentionFansListAdapter;
    private final static int ATTENTION_TAB_ID = 0;
    private final static int FANS_TAB_ID = 1;

    /**
     * Tab currently on screen; the two list handlers drop responses that belong to the other tab
     * by checking this value.
     */
    private int currentTabId = ATTENTION_TAB_ID;
    private RoomRequest mRoomRequest;
    private TextView tv_follow;
    /**
     * Tab whose list onRefresh and updateData request. It is set next to each selectTAB call, so
     * it normally matches currentTabId.
     */
    private int opentag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_personal_main);
        ((TextView) findViewById(R.id.title_text)).setText(getString(R.string.title_personal_info));
        setLeftBtnDrawable(R.drawable.li_icon_arrow_left);
        findViewById(R.id.navigatebar).setBackgroundResource(R.drawable.theme_title_bar);
        uid = getIntent().getLongExtra(USER_ID, 0);
        LogUtils.e(TAG, "=======>onCreate:" + uid);
        mRoomRequest = new RoomRequest();
        // initView must run after setContentView and after uid is read, because it looks up views
        // and uses uid to choose between placeholder data and network requests.
        initView();
    }

    /**
     * Ids at or above this fixed threshold take the placeholder path: initView sends no profile,
     * balance or list request, onClick sends no list request, and selectTAB sets the empty-list
     * texts itself.
     */
    private boolean isZoomUser() {
        return uid >= 56700000000L;

    }

    private void initView() {
        LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC initView(),RUN...");
        // Each clickable view is wired to this activity, and onClick tells them apart by comparing
        // the clicked view with the stored fields.
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(this);
        ivUserGrade = (ImageView) findViewById(R.id.iv_user_grade);
        mHeadLayout = (RelativeLayout) findViewById(R.id.layout_personal_head);
        mHeadLayout.setOnClickListener(this);
        mNameLayout = (LinearLayout) findViewById(R.id.layout_personal_name);
        mNameLayout.setOnClickListener(this);
        mAttentionLayout = (LinearLayout) findViewById(R.id.layout_tabmain_personal_attention);
        mAttentionLayout.setOnClickListener(this);
        mUserHeadSDV = (SimpleDraweeView) findViewById(R.id.sdv_personal_user_head);
        mUserNameTV = (TextView) findViewById(R.id.tv_personal_user_name);
        mUserIdTV = (TextView) findViewById(R.id.tv_personal_userid);
        mUserIdTV.setOnClickListener(this);
        mUserSignTV = (TextView) findViewById(R.id.tv_personal_user_sign);
        mUserSignTV.setOnClickListener(this);
        mFollowNumTV = (TextView) findViewById(R.id.tv_personal_follow_num);
        mFollowerNumTV = (TextView) findViewById(R.id.tv_personal_follower_num);
        mFollowTextTV = (TextView) findViewById(R.id.mFollowTextTV);
        mFollowerTextTV = (TextView) findViewById(R.id.mFollowerTextTV);
        mFanslayout = (LinearLayout) findViewById(R.id.layout_tabmain_personal_follow);
        mFanslayout.setOnClickListener(this);
        mSexIB = (ImageButton) findViewById(R.id.ib_personal_boy);
        mSexIB.setOnClickListener(this);
        mLevelLayout = (ImageView) findViewById(R.id.ib_personal_level);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        mLevelLayout.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_personal_main_attention_fans);
        tv_follow = (TextView) findViewById(R.id.tv_follow);
        mAttentionFansListAdapter = new AttentionFansListAdapter(this, this);
        // The listener reads mLinearlayoutManager and mAttentionList, both of which are set up
        // just below.
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        // 设置recyclerView的LayoutManager
        mLinearlayoutManager = new MyLinearLayoutManager(this);
        // The adapter is given mAttentionList here, and again after each page of rows arrives.
        mAttentionFansListAdapter.setAnchorList(mAttentionList);
        mRecyclerView.setLayoutManager(mLinearlayoutManager);
        mRecyclerView.setAdapter(mAttentionFansListAdapter);
        if (isZoomUser()) {
            initZomUserInfo();
        } else {
            // Page "1" of the followed list; the final "2" is the type value that
            // onEventFollowList checks before accepting a response.
            mRoomRequest.reqUserFollowList("" + uid, "1", "", "2");
            // mUserInfo is still null at this point, so this call only sends the profile request.
            // The header is filled once onEventOtherUserInfo stores the answer and calls
            // initUserInfo again.
            initUserInfo();
            // The answer arrives as a UserBalance event, and onEventUserBalance sets the level
            // badge from it.
            mRoomRequest.reqUserBalance(uid, "ide,grade");
        }
        // Start on the attention tab, with currentTabId and opentag in step.
        selectTAB(0);
        opentag = 0;

    }

    /**
     * Fills the header with local placeholders (default face for the id, empty name, zero counts,
     * first grade icon) without any network call.
     */
    private void initZomUserInfo() {
        // Uses the same id prefix format as the loaded profile, but with the id passed in the
        // intent.
        mUserIdTV.setText(String.format(getString(R.string.user_id_prefix), "" + uid));
        mUserHeadSDV.setImageURI(Uri.parse(PublicUtils.getDefFaceURL("" + uid)));
        mUserNameTV.setText("");
        mUserSignTV.setText(R.string.sdk_sign_null);
        mSexIB.setBackgroundResource(R.drawable.li_icon_personal_sex_boy);
        mFollowNumTV.setText("0");
        mFollowerNumTV.setText("0");
        ivUserGrade.setImageResource(R.drawable.user_leavl_1);
    }

    /**
     * Runs twice in the normal flow: first with mUserInfo null, to send the profile request, then
     * from onEventOtherUserInfo, to render the answer. Rendering is skipped while the window is
     * detached or a header view is missing.
     */
    private void initUserInfo() {
        LogUtils.d(TAG, "CLASS PersonalMainActivity" + "FUNC initUserInfo(),RUN...");
        if (mUserInfo == null) {
            mRoomRequest.reqUserInfo(uid, "gradelevel,face,income,fnum,pos");
        } else {
            if (!isAttach || mUserHeadSDV == null || mUserNameTV == null || mUserSignTV == null) {
                return;
            }
            if (!TextUtils.isEmpty(mUserInfo.face)) {
                mUserHeadSDV.setImageURI(Uri.parse(mUserInfo.face));
            } else {
                // The profile has no face URL, so a default one is built from the profile's own
                // id.
                mUserHeadSDV.setImageURI(Uri.parse(PublicUtils.getDefFaceURL("" + mUserInfo.guagua_id)));
            }
            // The id shown comes from the loaded profile, not from uid.
            mUserIdTV.setText(String.format(getString(R.string.user_id_prefix), "" + mUserInfo.guagua_id));
            if (TextUtils.isEmpty(mUserInfo.guagua_name)) {
                mUserNameTV.setText(R.string.sdk_username_null);
            } else {
                mUserNameTV.setText(mUserInfo.guagua_name);
            }
            if (!TextUtils.isEmpty(mUserInfo.signature)) {
                mUserSignTV.setText(mUserInfo.signature);
            } else {
                mUserSignTV.setText(R.string.sdk_sign_null);
            }
            ivUserGrade.setImageResource(PublicUtils.setUserLeavl("" + mUserInfo.userGrade));
            // gender 0 shows the boy icon, and every other value shows the girl icon.
            mSexIB.setBackgroundResource(mUserInfo.gender == 0 ? R.drawable.li_icon_attention_boy
                                                               : R.drawable.li_icon_attention_girl);

            // Counts go through getStringNumFormat, so 25000 is shown as 2.5万.
            mFollowNumTV.setText(getStringNumFormat(mUserInfo.follow_num));
            mFollowerNumTV.setText(getStringNumFormat(mUserInfo.fans_num));
        }
    }

    /**
     * Turns the level string into a badge on mLevelLayout. Anchors use "1" to "7", which map to
     * star icons 1 to 7. Non-anchors map "1" and "2" to vipIndex 1 and 2, and "6" to "13" to
     * vipIndex 3 to 10. For example, "8" gives vipIndex 5 and icon_super_daheng. A failed response
     * changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserBalance(UserBalance userBalance) {
        int starIndex = -1;
        int vipIndex = 0;
        if (userBalance.isSuccess()) {
            // The level is stored on the shared LiveSDKManager singleton, and both switches below
            // read it back from there.
            LiveSDKManager.getInstance().user_leave = userBalance.user_level;
            boolean isanchor = userBalance.isanchor;
            if (isanchor) {
                switch (LiveSDKManager.getInstance().user_leave) {

                    case "1":
                        starIndex = 0;
                        break;
                    case "2":
                        starIndex = 1;
                        break;
                    case "3":
                        starIndex = 2;
                        break;
                    case "4":
                        starIndex = 3;
                        break;
                    case "5":
                        starIndex = 4;
                        break;
                    case "6":
                        starIndex = 5;
                        break;
                    case "7":
                        starIndex = 6;
                        break;
                    default:
                        break;
                }
                // starIndex stays -1 for any level outside "1" to "7"; -1 matches no case, so the
                // current badge is left as it is.
                switch (starIndex) {
                    case 0:
                        mLevelLayout.setImageResource(R.drawable.icon_emcee_star1);
                        break;
                    case 1:
                        mLevelLayout.setImageResource(R.drawable.icon_emcee_star2);
                        break;
                    case 2:
                        mLevelLayout.setImageResource(R.drawable.icon_emcee_star3);
                        break;
                    case 3:
                        mLevelLayout.setImageResource(R.drawable.icon_emcee_star4);
                        break;
                    case 4:
                        mLevelLayout.setImageResource(R.drawable.icon_emcee_star5);
                        break;
                    case 5:
                        mLevelLayout.setImageResource(R.drawable.icon_emcee_star6);
                        break;
                    case 6:
                        mLevelLayout.setImageResource(R.drawable.icon_emcee_star7);
                        break;
                    default:
                        break;
                }
            } else {

                // "0" leaves vipIndex at 0. "3", "4", "5" and any unlisted value fall to the
                // default -1. Neither 0 nor -1 matches a case in the next switch, so no badge is
                // set.
                switch (LiveSDKManager.getInstance().user_leave) {
                    case "0":
                        break;
                    case "1":
                        vipIndex = 1;
                        break;
                    case "2":
                        vipIndex = 2;
                        break;
                    // 普通用户VIP等级
                    case "6":
                        vipIndex = 3;
                        break;
                    case "7":
                        vipIndex = 4;
                        break;
                    case "8":
                        vipIndex = 5;
                        break;
                    case "9":
                        vipIndex = 6;
                        break;
                    case "10":
                        vipIndex = 7;
                        break;
                    case "11":
                        vipIndex = 8;
                        break;
                    case "12":
                        vipIndex = 9;
                        break;
                    case "13":
                        vipIndex = 10;
                        break;
                    default:
                        vipIndex = -1;
                        break;
                }

                switch (vipIndex) {
                    case 1:
                        mLevelLayout.setImageResource(R.drawable.icon_yellow_vip);
                        break;
                    case 2:
                        mLevelLayout.setImageResource(R.drawable.icon_vip);
                        break;
                    case 3:
                        mLevelLayout.setImageResource(R.drawable.icon_fushang);
                        break;
                    case 4:
                        mLevelLayout.setImageResource(R.drawable.icon_daheng);
                        break;
                    case 5:
                        mLevelLayout.setImageResource(R.drawable.icon_super_daheng);
                        break;
                    case 6:
                        mLevelLayout.setImageResource(R.drawable.icon_caizhu);
                        break;
                    case 7:
                        mLevelLayout.setImageResource(R.drawable.icon_super_caizhu);
                        break;
                    case 8:
                        mLevelLayout.setImageResource(R.drawable.icon_super_fuwen);
                        break;
                    case 9:
                        mLevelLayout.setImageResource(R.drawable.icon_shoufu);
                        break;
                    case 10:
                        mLevelLayout.setImageResource(R.drawable.icon_zhizun);
                        break;
                }
            }
        }
    }

    @Override
    protected boolean hasCustomTitle() {
        return false;
    }

    /**
     * Counts under 10000 are shown as plain digits, and larger ones as ten-thousands with one
     * truncated decimal. For 123456: wan = 12 and qian = (123456 - 120000) / 1000 = 3, giving
     * "12.3万". 19999 gives "1.9万", because the decimal is not rounded up.
     */
    private String getStringNumFormat(long num) {
        LogUtils.d(TAG, "CLASS PersonalMainActivity" + "FUNC getStringNumFormat(),num" + num);
        long wan, qian;
        String s;
        if (num < 10000) {
            s = "" + num;
        } else {
            wan = num / 10000;
            qian = (num - wan * 10000) / 1000;
            s = wan + "." + qian + "万";
        }
        return s;
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onClick(),FUN...");
        // A tab switch updates the display first. It reloads page 1 only for ids below the
        // threshold, and only once the profile has loaded, because the request uses
        // mUserInfo.guagua_id.
        if (v.equals(mAttentionLayout)) {
            selectTAB(ATTENTION_TAB_ID);
            opentag = ATTENTION_TAB_ID;
            if (uid < 56700000000L) {
                if (mUserInfo != null) {
                    mRoomRequest.reqUserFollowList("" + mUserInfo.guagua_id, "1", "", "2");
                }
            }
        } else if (v.equals(mFanslayout)) {
            selectTAB(FANS_TAB_ID);
            opentag = FANS_TAB_ID;
            if (uid < 56700000000L) {
                if (mUserInfo != null) {
                    mRoomRequest.reqUserFollowerList("" + mUserInfo.guagua_id, "1");
                }
            }
        } else if (v.equals(iv_back)) {
            finish();
        } else if (v.equals(mHeadLayout)) {
            // Head editing opens only when a room callback is registered and the profile shown
            // belongs to the logged-in SDK user.
            if (LiveSDKManager.getInstance().getmRoomCallBack() != null && uid == LiveSDKManager.getInstance()
                    .getUid()) {
                LiveSDKManager.getInstance().getmRoomCallBack().openHeadModify();
            }

        }
    }

    // 关注操作
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFollow(Follow follow) {
        // Handles a follow or unfollow result. On success it shows a toast and requests the shown
        // user's followed and follower lists again; their answers refresh the two counts in
        // onEventOtherFollowList and onEventOtherFollowerList.
        LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventFollow(),RUN...");
        if (follow.isSuccess()) {
            if (follow.isFollow) {
                ToastUtils.showToast(this, "关注成功！");
            } else {
                ToastUtils.showToast(this, "取消关注成功！");
            }
            mRoomRequest.reqOtherUserFollowList(uid, 0, 100);
            mRoomRequest.reqOtherUserFollowerList(uid, 0, 100);
        } else {
            // Error code 200300 goes to the room callback's exitLogin instead of showing the
            // server message; nothing happens if no callback is set.
            if (follow.getErrorCodeID() == 200300) {
                if (LiveSDKManager.getInstance().getmRoomCallBack() != null)
                    LiveSDKManager.getInstance().getmRoomCallBack().exitLogin();
            } else {
                ToastUtils.showToast(this, follow.getMessage());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFollowState(FollowState state) {
        LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventToBlack(),RUN...");
        if (state.isSuccess()) {
            if (state.uid == uid) {
                if (state.isFollow) {

                }
            }
        }

    }

    // 获取他人的关注人的信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventOtherFollowList(OtherFollowList followList) {
        LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventOtherFollowList(),uid:" + followList.uid);
        // Responses for any other uid are ignored, so only this profile's followed count changes.
        if (followList.isSuccess() && followList.uid == uid) {
            if (followList.list != null && followList.list.size() > 0) {
                LogUtils
                        .d(TAG, "CLASS PersonalMainActivity,FUNC onEventOtherFollowList(),"
                                + "有关注数据,size:" + followList.list.size());
                if (mFollowNumTV != null) {
                    // The count shown is the number of entries in the returned list.
                    mFollowNumTV.setText(getStringNumFormat(followList.list.size()));
                }
            } else {
                LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventOtherFollowList()," + "没有关注数");
                if (mFollowNumTV != null) {
                    // With an empty or missing list, the count falls back to the size of the local
                    // mAttentionList.
                    mFollowNumTV.setText(getStringNumFormat(mAttentionList.size()));
                }
            }
        } else {
            LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventOtherFollowList()," + "请求失败!");
        }
    }

    // 获取他人的粉丝的信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventOtherFollowerList(OtherFollowerList followerList) {
        LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventOtherFollowerList(),uid:" + followerList.uid);
        // As with the followed count, only responses for this uid change the follower count.
        if (followerList.isSuccess() && followerList.uid == uid) {
            if (followerList.list != null && followerList.list.size() > 0) {
                LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventOtherFollowerList()," +
                        "有关注数据,size:" + followerList.list.size());
                if (mFollowNumTV != null) {
                    mFollowerNumTV.setText(getStringNumFormat(followerList.list.size()));
                }
            } else {
                if (mFollowNumTV != null) {
                    // A missing list counts as 0.
                    mFollowerNumTV.setText(getStringNumFormat(followerList.list == null ? 0 : followerList.list.size()));
                }
                LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventFollowerList()," + "没有关注数");

            }
        } else {
            LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventFollowerList()," + "请求失败!");
        }
    }

    @Override
    public void onResume() {
        LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onResume()");
        super.onResume();
    }

    @Override
    public void onDetachedFromWindow() {
        LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onDetach()");
        super.onDetachedFromWindow();
        // Unregistering here pairs with the register call in onAttachedToWindow, so the event
        // handlers stop running once the window is detached.
        isAttach = false;
        EventBusManager.getInstance().unregister(this);
    }

    @Override
    public void onAttachedToWindow() {
        LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onAttach()");
        super.onAttachedToWindow();
        // isAttach is set before registering, so a profile event handled after this point can
        // render through initUserInfo.
        isAttach = true;
        EventBusManager.getInstance().register(this);
    }

    @Override
    public void itemClick() {
    }

    @Override
    public void checkedAnchor(boolean isOpen, long uid) {
        // Called by the adapter when a row's follow control is used. The uid parameter is that
        // row's user, not the profile shown, and isOpen is only logged. The result comes back as a
        // Follow event.
        LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC checkedAnchor(),uid:" + uid + ",isOpen:" + isOpen);
        mRoomRequest.reqFollow(uid);
    }


    /**
     * Requests the given page of whichever list opentag names; the scroll listener calls it with
     * mCurPage + 1.
     */
    private void updateData(int mPageIndex, boolean isLoadMore) {
        if (opentag == ATTENTION_TAB_ID) {//获取关注列表
            mRoomRequest.reqUserFollowList("" + uid, "" + mPageIndex, "", "2");

        } else {//获取粉丝列表
            mRoomRequest.reqUserFollowerList("" + uid, "" + mPageIndex);

        }

    }

    /**
     * Switches the visible tab. It records currentTabId, points the adapter at that tab's list,
     * and highlights the chosen label and count while greying the other. For placeholder ids it
     * also sets the empty-list text, worded for the user's own profile or for someone else's.
     */
    private void selectTAB(int tabId) {
        currentTabId = tabId;
        LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC selectTAB(),tabId:" + tabId);
        switch (tabId) {
            case ATTENTION_TAB_ID:
                if (mAttentionFansListAdapter != null && mAttentionList != null && mRecyclerView != null) {
                    mAttentionFansListAdapter.setAnchorList(mAttentionList);
                    mFollowTextTV.setTextColor(COLOR_NUM_TEXT_SELECTED);
                    mFollowNumTV.setTextColor(COLOR_NUM_TEXT_SELECTED);
                    mFollowerTextTV.setTextColor(getResources().getColor(R.color.light_grey));
                    mFollowerNumTV.setTextColor(getResources().getColor(R.color.light_grey));
                    if (isZoomUser()) {
                        if (LiveSDKManager.getInstance().getUid() == uid) {
                            tv_follow.setText("您还没有关注任何人哦！");
                        } else {
                            tv_follow.setText("哎哟喂，TA的关注列表还空空的哟！");
                        }
                    }
                }
                break;

            case FANS_TAB_ID:
                if (mAttentionFansListAdapter != null && mFansList != null && mRecyclerView != null) {
                    mAttentionFansListAdapter.setAnchorList(mFansList);
                    mFollowTextTV.setTextColor(getResources().getColor(R.color.light_grey));
                    mFollowNumTV.setTextColor(getResources().getColor(R.color.light_grey));
                    mFollowerTextTV.setTextColor(COLOR_NUM_TEXT_SELECTED);
                    mFollowerNumTV.setTextColor(COLOR_NUM_TEXT_SELECTED);
                    if (isZoomUser()) {
                        if (LiveSDKManager.getInstance().getUid() == uid) {
                            tv_follow.setText("您还没有任何粉丝哦!");
                        } else {
                            tv_follow.setText("哎哟喂，TA的粉丝列表还空空的哟!");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Records the paging state that the scroll listener reads, and merges one page into
     * mAttentionList, assuming 20 rows per page.
     */
    protected void setData(List<UserBean> dataList, int curPage, int totalPage) {
        mCurPage = curPage;
        mTotalPage = totalPage;
        // The list handlers also clear the list for page 1 before calling here, so in both cases
        // page 1 starts from an empty list.
        if (curPage == 1) {
            mAttentionList.clear();
        }
        // Page 1 has already cleared the list, so its rows are always appended. A later page is
        // written in place only if the list already reaches startIndex plus the page size. For
        // example, page 2 with 20 rows overwrites positions 20 to 39 only when the list holds at
        // least 40 entries; otherwise it is appended.
        int startIndex = (curPage - 1) * 20;
        if (mAttentionList.size() >= startIndex + dataList.size()) {
            for (int i = 0; i < dataList.size(); ++i) {
                mAttentionList.set(startIndex + i, dataList.get(i));
            }
        } else {
            mAttentionList.addAll(dataList);

        }
    }

    /**
     * Handles a page of the followed list. It returns early once the activity has finished
     * (adapter null), while the fans tab is showing, or when the type check on "2" fails. Page 1
     * clears the list and notifies the adapter straight away, so old rows disappear even if the
     * request failed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFollowList(FollowList followList) {
        LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventFollowList(),RUN...");
        if (mAttentionFansListAdapter == null)
            return;
        if (currentTabId == FANS_TAB_ID)
            return;
        if (followList.mType != "2")
            return;
        if (followList.page == 1) {
            mAttentionList.clear();
        }
        mAttentionFansListAdapter.notifyDataSetChanged();
        if (followList.isSuccess()) {

            // If rows came back, they are merged, the adapter is rebound, and the list replaces
            // the empty text. If no rows came back, the list is hidden and an empty message is
            // shown, worded by whether the shown uid is the logged-in user.
            if (followList.list != null && followList.list.size() > 0) {

                LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventFollowList(),"
                        + "有关注数据,size:" + followList.list.size());
                setData(followList.list, followList.page, followList.totalpage);
                mAttentionFansListAdapter.setAnchorList(mAttentionList);
                mAttentionFansListAdapter.notifyDataSetChanged();
                tv_follow.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mAttentionFansListAdapter.notifyDataSetChanged();

                mRecyclerView.setVisibility(View.GONE);
                LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventFollowList()," + "没有关注数");
                tv_follow.setVisibility(View.VISIBLE);
                if (LiveSDKManager.getInstance().getUid() == uid) {
                    tv_follow.setText("您还没有关注任何人哦！");
                } else {
                    tv_follow.setText("哎哟喂，TA的关注列表还空空的哟！");
                }
            }

        } else {
            mAttentionFansListAdapter.notifyDataSetChanged();

            //网络不给力
            if (!Utils.isNetworkConnected(this) || followList.getErrorCodeID() == 2) {

                ToastUtils.showToast(this, " 您的网络不给力，请重试！");
            }
            if (mAttentionList != null && mAttentionList.size() == 0) {
            }
            LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventFollowList()," + "请求失败!");
        }

    }

    /**
     * Follows the same flow as onEventFollowList for follower pages, which are accepted only while
     * the fans tab is showing. setData merges the rows into mAttentionList, and the adapter is
     * then bound to that list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFollowerList(FollowerList followerList) {
        LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventFollowerList(),RUN...");
        if (mAttentionFansListAdapter == null)
            return;
        if (currentTabId == ATTENTION_TAB_ID)
            return;
        if (followerList.page == 1) {
            mAttentionList.clear();
        }
        mAttentionFansListAdapter.notifyDataSetChanged();
        if (followerList.isSuccess()) {
            if (followerList.list != null && followerList.list.size() > 0) {
                LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventFollowerList()," +
                        "有关注数据,size:" + followerList.list.size());
                setData(followerList.list, followerList.page, followerList.totalpage);
                mAttentionFansListAdapter.setAnchorList(mAttentionList);
                mAttentionFansListAdapter.notifyDataSetChanged();

                tv_follow.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventFollowerList()," + "  没有关注数");
                mAttentionFansListAdapter.notifyDataSetChanged();

                mRecyclerView.setVisibility(View.GONE);
                tv_follow.setVisibility(View.VISIBLE);
                if (LiveSDKManager.getInstance().getUid() == uid) {
                    tv_follow.setText("您还没有任何粉丝哦！");
                } else {
                    tv_follow.setText("哎哟喂，TA的粉丝列表还空空的哟！");
                }
            }
        } else {
            mAttentionFansListAdapter.notifyDataSetChanged();

            //网络不给力
            if (!Utils.isNetworkConnected(this) || followerList.getErrorCodeID() == 2) {

                ToastUtils.showToast(this, "您的网络不给力，请重试！");
            }
            if (mAttentionList != null && mAttentionList.size() == 0) {
            }
            LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventFollowerList()," + "请求失败!");
        }


    }

    @Override
    public void onRefresh() {
        // Reloads page 1 of the tab held in opentag, where 0 is ATTENTION_TAB_ID.
        if (opentag == 0) {

            mRoomRequest.reqUserFollowList("" + uid, "1", "", "2");

        } else {

            mRoomRequest.reqUserFollowerList("" + uid, "1");


        }
        // The spinner is cleared after a fixed 2000 ms rather than when a response arrives, so it
        // stops even if no response ever comes.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullToRefreshView.setRefreshing(false);
            }

        }, 2000);


    }

    /**
     * Copies the received profile into a new mUserInfo and renders it through initUserInfo. face
     * is taken from the medium head image only when that image is non-empty; otherwise face keeps
     * the value a new RoomUserInfo starts with.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventOtherUserInfo(RoomUserInfo userInfo) {
        LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventOtherUserInfo(),RUN...");
        if (userInfo.isSuccess()) {
            LogUtils.d(TAG, "CLASS PersonalMainActivity,FUNC onEventOtherUserInfo(),SUCCESS");
            if (userInfo.isSuccess()) {
                mUserInfo = new RoomUserInfo();
                mUserInfo.guagua_id = userInfo.guagua_id;
                if (!TextUtils.isEmpty(userInfo.headImgSmall)) {
                    mUserInfo.headImgSmall = userInfo.headImgSmall;
                }
                if (!TextUtils.isEmpty(userInfo.headImgMid)) {
                    mUserInfo.headImgMid = userInfo.headImgMid;
                    mUserInfo.face = userInfo.headImgMid;
                }
                if (!TextUtils.isEmpty(userInfo.headImgBig)) {
                    mUserInfo.headImgBig = userInfo.headImgBig;
                }
                mUserInfo.gender = userInfo.gender;
                mUserInfo.room_id = userInfo.room_id;
                mUserInfo.room_name = userInfo.room_name;
                mUserInfo.coin = userInfo.coin;
                mUserInfo.user_level = userInfo.user_level;
                mUserInfo.follow_num = userInfo.follow_num;
                mUserInfo.fans_num = userInfo.fans_num;
                mUserInfo.signature = userInfo.signature;
                mUserInfo.province = userInfo.province;
                mUserInfo.is_author = userInfo.is_author;
                mUserInfo.guagua_name = userInfo.guagua_name;
                mUserInfo.userGrade = userInfo.userGrade;
                initUserInfo();
            }
        } else {
            LogUtils.d(TAG, "CLASS PersonalMainActivity" + "FUNC onEventOtherUserInfo(),fail:"
                    + userInfo.getErrorObject().toString());
        }
    }


    /**
     * Shared scroll listener: when scrolling stops it may load the next page, and while scrolling
     * it turns pull-to-refresh on or off.
     */
    protected RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        // When scrolling stops, the next page is requested only if mCurPage is below mTotalPage
        // and the last visible position is the last index of mAttentionList. For example, with 20
        // rows from page 1 of 3, stopping on position 19 requests page 2.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // 当不滚动时
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 获取最后一个可见的ItemPosition
                int lastVisibleItem = mLinearlayoutManager.findLastVisibleItemPosition();

                // 判断是否滚动到底部
                if ((mCurPage < mTotalPage) && (lastVisibleItem == mAttentionList.size() - 1)) {
                    //加载更多功能的代码
                    updateData(mCurPage + 1, true);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // With no children, top stays 0, so refresh stays enabled for an empty list.
            int top = 0;
            if (recyclerView != null && recyclerView.getChildCount() != 0) {
                top = recyclerView.getChildAt(0).getTop();
            }

            // Pull-to-refresh is enabled only while the first attached child's top edge is not
            // above the list's top edge.
            mPullToRefreshView.setEnabled(top >= 0);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the list and dropping the adapter make both list handlers return early if a
        // response arrives after finishing.
        mAttentionList.clear();
        mAttentionFansListAdapter = null;
    }
}
