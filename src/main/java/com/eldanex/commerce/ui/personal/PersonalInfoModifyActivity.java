/*
 * Shows the signed-in user's avatar, gender, nickname and signature, and opens a sub-screen to
 * edit each one. The screen first draws from the cached user in UserManager. onCreate and every
 * onResume then request fresh user info from the server. The AppLiveUserInfo handler merges the
 * reply into that cached object and redraws. Gender is picked in SexSelectActivity: its result
 * code starts a save request, and the cached gender changes only when the ModifyUserInfo reply
 * reports success. Both event handlers run only while the window is attached, because EventBus
 * registration follows onAttachedToWindow/onDetachedFromWindow.
 */
package com.eldanex.commerce.ui.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.AppLiveUserInfo;
import com.eldanex.commerce.bean.ModifyUserInfo;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.logic.LogManager;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改信息activity
 */
@SuppressWarnings("deprecation")
public class PersonalInfoModifyActivity extends LiveBaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "PersonalInfoModifyActivity";
    /**
     * 请求参数id
     */
    public static final String REQUEST_ID = "req_id";
    /**
     * 昵称修改请求码
     */
    public static final int EDIT_NAME_REQUEST = 1000;
    /**
     * 个性签名修改请求码
     */
    public static final int EDIT_SIGN_REQUEST = 1001;
    /**
     * 性别选择 请求码
     */
    public static final int SELECT_SEX_REQUEST = 1002;
    /**
     * 性别选择 女 返回码
     */
    public static final int SELECT_GIRL_RESULT = 1003;
    /**
     * 性别选择 男 返回码
     */
    public static final int SELECT_BOY_RESULT = 1004;

    private RelativeLayout mModifyHeadLayout, mSelectSexLayout, mNameLayout, mSignLayout;
    private SimpleDraweeView mUserHeadSDV;

    private TextView mSexTV, mNameTV, mSignTV;

    /**
     * Created in initView and reused by onActivityResult and onResume. Its replies come back as
     * EventBus events handled below, not as return values.
     */
    private HomeRequest mHomeRequest;
    /**
     * Built as a field initializer, so it binds to the thread that constructs the activity (the
     * main thread). This lets showNotNetworkForDelay post toasts to the UI.
     */
    private Handler mHandler = new Handler();
    /** 0 标示男  1 标示女. */
    private int sexSelectedRes = 0;//默认男

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_personal_info_modify);
        setTitle(R.string.modify_userinfo_title);
        setLeftBtnDrawable(R.drawable.li_icon_arrow_left);
        initView();
    }

    /**
     * Every layout lookup and click listener must be in place before initUserInfo runs, because
     * initUserInfo writes into these text views.
     */
    private void initView() {
        LogUtils.d(TAG, "CLASS PersonalInfoModifyActivityFUNC initView()");
        mModifyHeadLayout = (RelativeLayout)findViewById(R.id.layout_personal_modify_head);
        mModifyHeadLayout.setOnClickListener(this);
        mSelectSexLayout = (RelativeLayout)findViewById(R.id.layout_personal_modify_sex);
        mSelectSexLayout.setOnClickListener(this);
        mNameLayout = (RelativeLayout)findViewById(R.id.layout_personal_info_modify_name);
        mNameLayout.setOnClickListener(this);
        mSignLayout = (RelativeLayout)findViewById(R.id.layout_personal_info_modify_sign);
        mSignLayout.setOnClickListener(this);
        
        mUserHeadSDV = (SimpleDraweeView)this.findViewById(R.id.sdv_personal_modify_head);
        mSexTV = (TextView)this.findViewById(R.id.tv_personal_modify_sex);
        mNameTV = (TextView)this.findViewById(R.id.tv_personal_modify_name);
        mSignTV = (TextView)this.findViewById(R.id.tv_personal_modify_sign);
        
        mHomeRequest = new HomeRequest();
        // The reply is handled by onEventUserInfo. onResume sends the same request again, so the
        // first launch issues it twice.
        mHomeRequest.reqUserInfo(UserManager.getUserID(), "face");
        mHomeRequest.reqGetPushStatus();
        // Draws cached data right away so the screen is filled while the server request is
        // pending.
        initUserInfo();
    }

    /**
     * 初始化用户信息.
     */
    private void initUserInfo() {
        LogUtils.d(LogManager.PERSONAL_LOG, TAG, "CLASS PersonalInfoModifyActivity,FUNC initUserInfo(),RUN...");
        // Any value other than 0 counts as woman, so gender 1 and gender 2 both show tips_woman.
        if (UserManager.getUser().gender == 0) {
            mSexTV.setText(getString(R.string.tips_man));
        }else {
            mSexTV.setText(getString(R.string.tips_woman));
        }
        mNameTV.setText(UserManager.getUserName());
        mSignTV.setText(UserManager.getUser().signature);
        // An empty or null signature replaces the text just set with the default prompt.
        if (TextUtils.isEmpty(UserManager.getUser().signature)) {
            mSignTV.setText(R.string.li_sign_default);
        }
        
        // With no avatar URL the local default drawable is used; otherwise the string is parsed as
        // a URI for the Fresco view.
        if (TextUtils.isEmpty(UserManager.getUser().face)) {
            mUserHeadSDV.setImageResource(R.drawable.li_default_head);
        } else {
            mUserHeadSDV.setImageURI(Uri.parse(UserManager.getUser().face));
        }
    }
    
    @Override
    public void onClick(View v) {
        // Dispatches on view id. The avatar editor is started without a result. Name and signature
        // both open PersonalInfoEditActivity: REQUEST_ID tells it which field to edit, and the
        // current text goes under the same "nameText" key. Their results fall to the default case
        // of onActivityResult; the new values show up through onResume's user-info refresh.
        if (v.getId() == R.id.layout_personal_modify_head) {
            Intent modifyIntent = new Intent(this, HeadImgModifyActivity.class);
            this.startActivity(modifyIntent);
        } else if (v.getId() == R.id.layout_personal_modify_sex) {
            Intent selectSexIntent = new Intent(this, SexSelectActivity.class);
            this.startActivityForResult(selectSexIntent, SELECT_SEX_REQUEST);
        } else if (v.getId() == R.id.layout_personal_info_modify_name) {
            Intent editIntent = new Intent(this, PersonalInfoEditActivity.class);
            editIntent.putExtra(REQUEST_ID, EDIT_NAME_REQUEST);
            editIntent.putExtra("nameText", mNameTV.getText());
            this.startActivityForResult(editIntent, EDIT_NAME_REQUEST);
        } else if (v.getId() == R.id.layout_personal_info_modify_sign) {
            Intent signIntent = new Intent(this, PersonalInfoEditActivity.class);
            signIntent.putExtra(REQUEST_ID, EDIT_SIGN_REQUEST);
            signIntent.putExtra("nameText", mSignTV.getText());
            this.startActivityForResult(signIntent, EDIT_SIGN_REQUEST);
        }
    }
    
    /**
     * 网络未连接情况下,delay多少时间 attention in UI thread 试用.
     *
     * @param delay the delay
     */
    private void showNotNetworkForDelay(long delay) {
        // The toast fires delay ms after posting, on the main thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(PersonalInfoModifyActivity.this, R.string.net_cut_error);
            }
        }, delay);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gender picker's result is handled. Result code 1003 selects woman and 1004
        // selects man; any other code, such as a cancel, changes nothing.
        switch (requestCode) {
        case SELECT_SEX_REQUEST:
            if (resultCode == SELECT_GIRL_RESULT) {
                LogUtils.d(LogManager.PERSONAL_LOG, TAG, "CLASS PersonalInfoModifyActivity,FUNC " +
                        "onActivityResult(),SELECT_GIRL_RESULT");
                if (mSexTV != null) {
                    // When offline, a toast appears after 1000 ms and the method returns before
                    // touching the label or sexSelectedRes, so the old gender stays shown.
                    if (!Utils.isNetworkConnected(this)) {
                        showNotNetworkForDelay(1000L);
                        return;
                    }
                    // Stored now and read in onEventSaveUserInfo, which commits it to the cached
                    // user only on a successful save.
                    sexSelectedRes = 1;
                    mSexTV.setText("女");
                    // The gender travels as the third argument with the other two left empty. This
                    // path sends the literal "女", while the man path sends the tips_man string.
                    mHomeRequest.reqSaveUserInfo("", "", "女");
                    // Paired with dismissAnimLoading at the start of onEventSaveUserInfo, which
                    // runs for both success and failure.
                    showAnimLoading();
                }
            }
            // A separate if rather than else-if; since 1003 and 1004 differ, at most one branch
            // runs.
            if (resultCode == SELECT_BOY_RESULT) {
                if (mSexTV != null) {
                    LogUtils.d(LogManager.PERSONAL_LOG, TAG, "CLASS PersonalInfoModifyActivity,FUNC " +
                            "onActivityResult(),SELECT_BOY_RESULT");
                    if (!Utils.isNetworkConnected(this)) {
                        showNotNetworkForDelay(1000L);
                        return;
                    }
                    sexSelectedRes = 0;
                    mSexTV.setText(getString(R.string.tips_man));
                    mHomeRequest.reqSaveUserInfo("", "", ""+getString(R.string.tips_man));
                    showAnimLoading();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * On event user info.
     *
     * @param userInfo the user info
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserInfo(final AppLiveUserInfo userInfo) {
        // Failed replies are ignored, leaving the cached user and the screen unchanged.
        if (userInfo.isSuccess()) {
            // Mutates the shared cached user in place, so anything else reading
            // UserManager.getUser() sees the merged values.
            final AppLiveUserInfo localUserInfo = UserManager.getUser();
            localUserInfo.guagua_id = userInfo.guagua_id;
            // Image URLs are copied only when non-empty, so a reply lacking them keeps the
            // previous ones. headImgMid also becomes face, which is what initUserInfo draws.
            if (!TextUtils.isEmpty(userInfo.headImgSmall)) {
                localUserInfo.headImgSmall = userInfo.headImgSmall;
            }

            if (!TextUtils.isEmpty(userInfo.headImgMid)) {
                localUserInfo.headImgMid = userInfo.headImgMid;
                localUserInfo.face = userInfo.headImgMid;
            }

            if (!TextUtils.isEmpty(userInfo.headImgBig)) {
                localUserInfo.headImgBig = userInfo.headImgBig;
            }

            // These fields are copied unconditionally. An empty signature in the reply therefore
            // overwrites the cached one and is then shown as the default prompt.
            localUserInfo.gender = userInfo.gender;
            localUserInfo.room_id = userInfo.room_id;
            localUserInfo.room_name = userInfo.room_name;
            localUserInfo.coin = userInfo.coin;
            localUserInfo.user_level = userInfo.user_level;
            localUserInfo.follow_num = userInfo.follow_num;
            localUserInfo.fans_num = userInfo.fans_num;
            localUserInfo.signature = userInfo.signature;
            localUserInfo.province = userInfo.province;
            localUserInfo.is_author = userInfo.is_author;
            LogUtils.d(TAG, "CLASS PersonalInfoModifyActivity,FUNC onEventUserInfo(),SUCCESS");
            initUserInfo();
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSaveUserInfo(final ModifyUserInfo result) {
        dismissAnimLoading();
        if (result.isSuccess()) {
            // Only type 2 is treated as a gender save here; successful replies of other types do
            // nothing beyond dismissing the loader.
            if (result.type == 2) {
                LogUtils.d(LogManager.PERSONAL_LOG, TAG, "CLASS PersonalInfoModifyActivity,FUNC " +
                        "onEventSaveUserInfo()" +
                        ".SEX,RUN.,..");
                ToastUtils.showToast(this, getString(R.string.li_modify_user_head_success));
                // Commits the pending choice (0 man, 1 woman) to the cache and redraws the label
                // from resources.
                UserManager.getUser().gender = sexSelectedRes;
                if (sexSelectedRes == 1) {
                    mSexTV.setText(getString(R.string.tips_woman));
                }else {
                    mSexTV.setText(getString(R.string.tips_man));
                }
            }
        } else {
            // For error code 200300, exitLogin is called on the room callback if one is set. For
            // other errors, the server message is toasted only for type 2.
            if (result.getErrorCodeID() == 200300) {
                if(LiveSDKManager.getInstance().getmRoomCallBack() != null) {
                    LiveSDKManager.getInstance().getmRoomCallBack().exitLogin();
                }
            }else {
                if (result.type == 2) {
                    ToastUtils.showToast(this, result.getMessage());
                }
            }
            
        }
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration and unregistration must stay paired. Events posted while detached are not
        // delivered to this instance.
        EventBusManager.getInstance().register(this);
    }
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusManager.getInstance().unregister(this);
    }
    
    @Override
    protected boolean hasCustomTitle() {
        return true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(LogManager.PERSONAL_LOG, TAG, "CLASS PersonalInfoModifyActivity,FUNC onResume(),RUN.,..");
        // Runs on every return to the screen, including after the avatar, name and signature
        // editors, so their edits appear via onEventUserInfo.
        mHomeRequest.reqUserInfo(UserManager.getUserID(), "face");
    }
}
