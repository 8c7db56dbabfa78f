/*
 * Fills the viewer's end-of-live screen with the anchor's portrait, name, audience count,
 * broadcast length, level icon and ID, and lets the viewer follow the anchor or leave. bindData
 * draws the values it is given and sends follow-state and last-live requests through RoomRequest.
 * The replies come back as EventBus events, which the view receives only while attached, because
 * it registers in onAttachedToWindow and unregisters on detach. onEventIsFollow and onEventFollow
 * then keep the follow button's label in step with the server. bindData must run before any event
 * handler, since the handlers read mRoomParams.
 */
package com.eldanex.commerce.sdk.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.RoomParams;
import com.eldanex.commerce.sdk.bean.Follow;
import com.eldanex.commerce.sdk.bean.FollowState;
import com.eldanex.commerce.sdk.bean.LastLiveInfo;
import com.eldanex.commerce.sdk.event.RoomEvent;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.utils.PublicUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomFinishedView extends FrameLayout implements View.OnClickListener {
    private Button mBtnFollow;
    private ImageView iv_leave;
    private TextView tv_user_id;
    private RoomParams mRoomParams;
    private TextView mTvUserName;
    private TextView mTvAudienceNum;
    private SimpleDraweeView mImgUserPortrait;
    private TextView tv_live_time;
    /**
     * The audience count is kept as display text so that onEventLastLive can redraw it.
     */
    private String userCount = "0";


    public RoomFinishedView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.li_room_status_finished, this, true);
        mImgUserPortrait = (SimpleDraweeView) findViewById(R.id.img_user_portrait);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvAudienceNum = (TextView) findViewById(R.id.tv_audience_num);
        mBtnFollow = (Button) findViewById(R.id.btn_follow_anchor);
        tv_live_time = (TextView) findViewById(R.id.tv_live_time);
        tv_user_id = (TextView) findViewById(R.id.tv_user_id);
        iv_leave = (ImageView) findViewById(R.id.iv_leave);
        // 关注主播
        mBtnFollow.setVisibility(View.INVISIBLE);
        // The button starts invisible, and bindData decides whether it is shown.
        mBtnFollow.setOnClickListener(this);
        findViewById(R.id.btn_go_home).setOnClickListener(this);
        // 观看人数先置零
        mTvAudienceNum.setText("0");
    }

    public void bindData(RoomParams roomParams, boolean isFollow, int userCount, long speakTime, long AuserLeavl, String userId, long userLeavl) {
        mRoomParams = roomParams;

        // Zero or negative counts display as "0"; for example, -3 gives "0" and 57 gives "57".
        if (userCount <= 0) {
            this.userCount = "0";
        } else {
            this.userCount = userCount + "";
        }
        LogUtils.e("roomfinish", "uid2:" + mRoomParams.anchorId);

        // In the signed-in user's own room the button is GONE, so it takes no space and no follow
        // state is requested.
        if (LiveSDKManager.getInstance().getUid() == mRoomParams.anchorId) {
            // 自己不能关注自己
            mBtnFollow.setVisibility(View.GONE);
        } else {
            // 查询用户是否关注此主播的请求
            new RoomRequest().reqIsFollow(mRoomParams.anchorId);
            // The follow-state request is sent first; its FollowState reply can later make the
            // button visible again with the followed label, even when isFollow hides it below.
            mBtnFollow.setVisibility(View.VISIBLE);

            if (isFollow) {
                mBtnFollow.setVisibility(View.INVISIBLE);
            } else {
                mBtnFollow.setVisibility(View.VISIBLE);
                mBtnFollow.setText(R.string.sdk_room_follow_anchor);
            }
        }

        mImgUserPortrait.setImageURI(Uri.parse(mRoomParams.anchorHead));
        if (TextUtils.isEmpty(mRoomParams.anchorName)) {
            mTvUserName.setText(R.string.sdk_username_null);
        } else {
            mTvUserName.setText(mRoomParams.anchorName);
        }
        mTvAudienceNum.setText(this.userCount);

        // The int cast binds before the division, so speakTime is read as milliseconds within int
        // range; for example, 125000 gives 125 seconds for secToTime.
        String time = PublicUtils.secToTime((int) speakTime / 1000);
        tv_live_time.setText("直播时长" + time);

        // 设置用户等级
        if (Long.parseLong(userId) >= 550000 && Long.parseLong(userId) <= 559999) {
            // IDs from 550000 to 559999 inclusive take the author-level icon from AuserLeavl, and
            // all others use userLeavl; userId must be numeric, or Long.parseLong throws
            // NumberFormatException.
            int AuthorLeavl = PublicUtils.getAuthorLevel((int) AuserLeavl);
            iv_leave.setImageResource(AuthorLeavl);
        } else {
            int userLevel = PublicUtils.setUserLeavl(userLeavl + "");
            iv_leave.setImageResource(userLevel);
        }
        tv_user_id.setText("ID:" + userId);

        // Its LastLiveInfo reply triggers onEventLastLive.
        new RoomRequest().reqRoomLastLive(mRoomParams.anchorId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusManager.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusManager.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_follow_anchor) {
            LogUtils.e("roomfinish", "uid:" + mRoomParams.anchorId);
            // Unfollow is chosen only when the label equals the literal "已关注"; any other label,
            // including the follow-anchor text, sends a follow request.
            if (mBtnFollow.getText().equals("已关注")) {
                new RoomRequest().cancelFollow(mRoomParams.anchorId);
            } else {
                new RoomRequest().reqFollow(mRoomParams.anchorId);
            }
        } else if (id == R.id.btn_go_home) {
            // Closing is left to whichever subscriber handles RoomEvent.Close.
            EventBusManager.getInstance().post(new RoomEvent.Close());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFollow(Follow follow) {
        // Every Follow event is handled here, with no check of which anchor it concerns.
        if (follow.isSuccess()) {
            mBtnFollow.setText(follow.isFollow ? R.string.sdk_room_has_followed : R.string.sdk_room_follow_anchor);
        } else {
            // This error code goes to the host's exitLogin callback, which is skipped when no
            // callback is set; any other failure shows a toast.
            if (follow.getErrorCodeID() == 200300) {//未登录
                if (LiveSDKManager.getInstance().getmRoomCallBack() != null) {
                    LiveSDKManager.getInstance().getmRoomCallBack().exitLogin();
                }
            } else {
                ToastUtils.showToast(getContext(), R.string.li_follow_fail);
            }

        }
    }

    // 关注按钮显示关注状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventIsFollow(FollowState followState) {
        if (followState.isSuccess()) {
            // Replies about other users are ignored; an fwstate of 1 or 3 shows the followed
            // label, 0 shows the follow label, and any other value leaves the button as it is.
            if (followState.uid == mRoomParams.anchorId && followState.isSuccess()) {
                if (followState.fwstate == 1 || followState.fwstate == 3) {
                    mBtnFollow.setVisibility(View.VISIBLE);
                    mBtnFollow.setText(R.string.sdk_room_has_followed);
                } else if (followState.fwstate == 0) {
                    mBtnFollow.setVisibility(View.VISIBLE);
                    mBtnFollow.setText(R.string.sdk_room_follow_anchor);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLastLive(LastLiveInfo lastInfo) {
        // Redraws the count stored by bindData whether or not the request succeeded; the reply's
        // contents are not read.
        mTvAudienceNum.setText(userCount);
        if (lastInfo.isSuccess()) {
        }
    }
}
