/*
 * Fills the end-of-live summary with the anchor's portrait, name, audience count, broadcast
 * length, coin total, level icon and ID, and offers one button that posts RoomEvent.Close. Like
 * RoomFinishedView, it registers on EventBus only while attached, sends a last-live request from
 * bindData and redraws the audience count when the LastLiveInfo reply arrives. updateView
 * refreshes the length and the coin total afterwards.
 */
package com.eldanex.commerce.sdk.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.sdk.RoomParams;
import com.eldanex.commerce.sdk.bean.LastLiveInfo;
import com.eldanex.commerce.sdk.event.RoomEvent;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.utils.PublicUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播结束页面
 */
public class RoomLiveFinishedView extends FrameLayout implements View.OnClickListener {
    private RoomParams mRoomParams;
    private TextView mTvUserName;
    private TextView mTvAudienceNum;
    private int userCount = 0;
    private TextView tv_live_time;
    private TextView tv_coin_in;
    private ImageView iv_leave;
    private TextView tv_user_id;
    private SimpleDraweeView mImgUserPortrait;

    public RoomLiveFinishedView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.li_room_status_live_finished, this, true);
        mImgUserPortrait = (SimpleDraweeView) findViewById(R.id.img_user_portrait);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvAudienceNum = (TextView) findViewById(R.id.tv_audience_num);
        tv_live_time = (TextView) findViewById(R.id.tv_live_time);
        tv_coin_in = (TextView) findViewById(R.id.tv_coin_in_this);
        iv_leave = (ImageView) findViewById(R.id.iv_leave);
        tv_user_id = (TextView) findViewById(R.id.tv_user_id);
        // 退出
        findViewById(R.id.btn_go_home).setOnClickListener(this);
    }

    // 有数据的view
    public void bindData(RoomParams roomParams, int userCount, int speakTime, long AuserLeavl,
                         String userId, long userLeavl, float coinSum) {
        mRoomParams = roomParams;

        // Zero or negative counts are shown as 0.
        if (userCount <= 0) {
            this.userCount = 0;
        } else {
            this.userCount = userCount;
        }

        mImgUserPortrait.setImageURI(Uri.parse(mRoomParams.anchorHead));
        if (TextUtils.isEmpty(mRoomParams.anchorName)) {
            mTvUserName.setText(R.string.sdk_username_null);
        } else {
            mTvUserName.setText(mRoomParams.anchorName);
        }
        mTvAudienceNum.setText(this.userCount + "");
        // speakTime goes to secToTime unchanged, so callers pass seconds here.
        String time = PublicUtils.secToTime(speakTime);
        tv_live_time.setText("直播时长" + time);
        // The float total is truncated toward zero for display, so 12.9 shows as "12".
        tv_coin_in.setText((int) coinSum + "");

        // 设置用户等级
        if (Long.parseLong(userId) >= 550000 && Long.parseLong(userId) <= 559999) {
            // IDs from 550000 to 559999 inclusive use the author level from AuserLeavl, and all
            // others use userLeavl; a non-numeric userId throws NumberFormatException.
            int AuthorLeavl = PublicUtils.getAuthorLevel((int) AuserLeavl);
            iv_leave.setImageResource(AuthorLeavl);
        } else {
            int userLevel = PublicUtils.setUserLeavl(userLeavl + "");
            iv_leave.setImageResource(userLevel);
        }
        tv_user_id.setText("ID:" + userId);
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
        if (id == R.id.btn_go_home) {
            EventBusManager.getInstance().post(new RoomEvent.Close());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLastLive(LastLiveInfo lastInfo) {
        // Only redraws the stored count; the reply itself is not read.
        mTvAudienceNum.setText(userCount + "");
    }

    /**
     * Changes only the length and coin fields; time is in seconds, and content is truncated as in
     * bindData.
     */
    public void updateView(int time, float content) {
        String timeLong = PublicUtils.secToTime(time);
        tv_live_time.setText("直播时长" + timeLong);
        tv_coin_in.setText((int) content + "");
    }

}
