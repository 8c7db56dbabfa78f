/*
 * Runs the dialog where an anchor names a live room, picks at most one share target and starts the
 * broadcast. The constructor wires the views and leaves the friend-circle box checked, and show()
 * focuses the title box and opens the keyboard after a delay. Pressing start records a start time,
 * uploads the title, shares or falls back to the CMS stream, then posts LiveEvent.Start through
 * the event bus. The dialog is registered on the bus only while attached to a window, which is
 * when it receives the keyboard events that reposition the bottom bar. Closing it by any route
 * posts LiveEvent.LiveCancel.
 */
package com.eldanex.commerce.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.event.LiveEvent;
import com.eldanex.commerce.sdk.event.RoomEvent;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.room.ShareUtils;
import com.eldanex.commerce.sdk.utils.PublicUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateRoomDialog extends Dialog implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Key under ShareUtils.SHARE_TAG that stores the platform code chosen in share(): 1 to 5, or 0
     * when nothing is shared.
     */
    private static final String SHARE_CHOOSE_TAG = "SHARE_CHOOSE";
    private String mRoomTitle;
    private RadioGroup shareGroup;
    /**
     * Id of the checked share box, or -1 when none is checked; onCheckedChanged keeps at most one
     * box checked.
     */
    private int shareId = -1;
    private CreateRoomActivity mCreateRoomActivity;
    /**
     * Created in show(); startLive() posts to it, so start can only be pressed after show() has
     * run.
     */
    private Handler handler;
    private EditText mEditRoomName;
    //底部
    private View mBottomContainer;
    private CheckBox mShareWeibo;
    private CheckBox mShareWechatFriends;
    private CheckBox mShareWechat;
    private CheckBox mShareQQ;
    private CheckBox mShareQzone;
    private InputMethodManager inputManager;
    private RelativeLayout root;
    /**
     * Passed to ShareUtils.share so the share outcome reaches the activity's handler, not this
     * dialog.
     */
    PlatformActionListener mPlatformListener;


    public CreateRoomDialog(CreateRoomActivity context) {
        super(context, R.style.li_create_room_dialog_style);
        mCreateRoomActivity = context;
        setContentView(R.layout.li_dialog_create_room);
        mEditRoomName = (EditText) findViewById(R.id.edit_roomname);
        mBottomContainer = findViewById(R.id.bottom_container);
        root = (RelativeLayout) findViewById(R.id.root);
        root.setOnClickListener(this);
        // 预留顶部退出键
        findViewById(R.id.img_close_room).setOnClickListener(this);
        // 底部开始直播键
        findViewById(R.id.btn_start_live).setOnClickListener(this);
        //各种分享按钮
        mShareWeibo = (CheckBox) findViewById(R.id.img_sinaweibo);
        mShareWeibo.setOnCheckedChangeListener(this);
        mShareWechatFriends = (CheckBox) findViewById(R.id.img_friendcircle);
        mShareWechatFriends.setOnCheckedChangeListener(this);
        mShareWechat = (CheckBox) findViewById(R.id.img_wechat);
        mShareWechat.setOnCheckedChangeListener(this);
        mShareQQ = (CheckBox) findViewById(R.id.img_qq);
        mShareQQ.setOnCheckedChangeListener(this);
        mShareQzone = (CheckBox) findViewById(R.id.img_qqzone);
        mShareQzone.setOnCheckedChangeListener(this);
        // Share results are passed to the activity's handler as messages: SHARE_SUCESS2 complete,
        // SHARE_FAIL2 error, SHARE_CANCLE2 cancel. arg2 carries the action code. obj is the platform, or the throwable
        // on error.
        mPlatformListener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Message msg = new Message();
                msg.what = ShareUtils.SHARE_SUCESS2;
                msg.arg2 = i;
                msg.obj = platform;
                mCreateRoomActivity.mHandler.sendMessage(msg);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Message msg = new Message();
                msg.what = ShareUtils.SHARE_FAIL2;
                msg.arg2 = i;
                msg.obj = throwable;
                mCreateRoomActivity.mHandler.sendMessage(msg);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Message msg = new Message();
                msg.what = ShareUtils.SHARE_CANCLE2;
                msg.arg2 = i;
                msg.obj = platform;
                mCreateRoomActivity.mHandler.sendMessage(msg);
            }
        };
        // Runs after every box has its listener, so the friend-circle box goes through
        // onCheckedChanged like a user click.
        initShareChooseValue();
        mBottomContainer.setOnClickListener(this);
        mEditRoomName.requestFocus();
    }

    void initShareChooseValue() {
        // This fires onCheckedChanged while shareId is still -1, which already sets shareId; the
        // next line sets the same value again.
        mShareWechatFriends.setChecked(true);
        shareId = R.id.img_friendcircle;
    }


    @Override
    public void show() {
        super.show();
        //延迟弹出键盘   （避免在页面未弹出时便抢占焦点）
        handler = new Handler(Looper.getMainLooper());
        // The 200 ms delay lets the window finish showing before the edit box takes focus and the
        // keyboard opens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditRoomName.setFocusable(true);
                mEditRoomName.setFocusableInTouchMode(true);
                mEditRoomName.requestFocus();
                inputManager = (InputMethodManager) mEditRoomName.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditRoomName, 0);
            }
        }, 200);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach means soft-input events reach this dialog
        // only while it is on screen.
        EventBusManager.getInstance().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusManager.getInstance().unregister(this);
        // Drops a pending keyboard open or start event once the dialog leaves the window.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        close();
    }

    /**
     * Each close path (close icon, back key) runs this, so listeners always get
     * LiveEvent.LiveCancel when the dialog is closed without starting.
     */
    private void close() {
        dismiss();
        EventBusManager.getInstance().post(new LiveEvent.LiveCancel());
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.img_close_room) {
            close();
        } else if (i == R.id.btn_start_live) {
            // With no network, only a toast is shown and the dialog stays open with nothing
            // recorded.
            if (!Utils.isNetworkConnected(getContext())) {
                ToastUtils.showToast(getContext(), getContext().getString(R.string.sdk_create_room_network_error));
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String str = formatter.format(curDate);
                // The formatted local time is turned into startTime by PublicUtils.getTime and
                // kept in the STARTTIME preferences for later use.
                String startTime = PublicUtils.getTime(str);

                SharedPreferences sp = getContext().getSharedPreferences("STARTTIME", 0);

                SharedPreferences.Editor editor = sp.edit();
                editor.putString("STARTTIMENUM", startTime);
                editor.commit();


                // Requests the server list tagged "cqs" when LiveRoomManager has none cached yet.
                if (LiveRoomManager.getInstance().cqsList == null || LiveRoomManager.getInstance().cqsList.size() == 0) {
                    new RoomRequest().getServerList("cqs");
                }

                String name = mEditRoomName.getEditableText().toString();
                if (name == null) {
                    name = "";
                } else {
                    mCreateRoomActivity.liveTitle = name;
                    mCreateRoomActivity.mRoomRequest.upLoadLiveRoomTitle(mCreateRoomActivity.mRoomParams.roomId, name);
                }
                if (inputManager != null) inputManager.hideSoftInputFromWindow(mEditRoomName.getWindowToken(), 0);
                mRoomTitle = name;
                // Share is skipped when the activity's isFirst1057 flag is set; isClickShare is
                // set to true in both cases.
                if (!mCreateRoomActivity.isFirst1057)
                    share();//每次创建完房间，开始直播的时候还是要分享的
                mCreateRoomActivity.isClickShare = true;
                // Runs after the keyboard is hidden above, so the delayed start event follows the
                // keyboard closing.
                startLive();
            }
        } else if (i == R.id.root) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditRoomName.getWindowToken(), 0);
        }
    }

    void startLive() {
        //延迟下传递开始直播的事件，确保键盘先关闭
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBusManager.getInstance().post(new LiveEvent.Start(mRoomTitle));
            }
        }, 200);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRoomSoftInput(RoomEvent.SoftInput softInput) {
        // addRule with 0 removes that rule, so each branch clears the other branch's anchor before
        // setting its own.
        if (softInput.isOpen) {
            // Keyboard open: the bar leaves the parent bottom and sits 32 dp below the title box
            // so it stays above the keyboard.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBottomContainer.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            lp.topMargin = Utils.dip2px(getContext(), 32);
            lp.bottomMargin = 0;
            lp.addRule(RelativeLayout.BELOW, R.id.edit_roomname);
            mBottomContainer.setLayoutParams(lp);
        } else {
            // Keyboard closed: the bar is pinned back to the parent bottom with a 50 dp bottom
            // margin.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBottomContainer.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.topMargin = 0;
            lp.bottomMargin = Utils.dip2px(getContext(), 50);
            lp.addRule(RelativeLayout.BELOW, 0);
            mBottomContainer.setLayoutParams(lp);
        }
    }

    /**
     * Sends a share-video command for the anchor when a box is checked, then starts the matching
     * platform share; with none checked it plays the CMS stream. The chosen code is saved in each
     * case.
     */
    public void share() {
        if (shareId != -1)
            LiveRoomManager.getInstance().getRoomCmdHandler().sendShareVideoView(mCreateRoomActivity.mRoomParams.anchorId);
        Platform.ShareParams sp = new Platform.ShareParams();
        // Codes saved per platform: WeChat 1, friend circle 2, Weibo 3, QQ 4, QQ Zone 5; 0 means
        // no share.
        int value = 0;
        if (R.id.img_qq == shareId) {
            ShareUtils.share(ShareUtils.ShareType.QQ, mPlatformListener, mCreateRoomActivity.mRoomParams.uid + "", mCreateRoomActivity.mRoomParams.anchorId + "", mCreateRoomActivity.mRoomParams.anchorName, mCreateRoomActivity.mRoomParams.anchorHead);
            value = 4;
        } else if (R.id.img_qqzone == shareId) {
            ShareUtils.share(ShareUtils.ShareType.QQZone, mPlatformListener, mCreateRoomActivity.mRoomParams.uid + "", mCreateRoomActivity.mRoomParams.anchorId + "", mCreateRoomActivity.mRoomParams.anchorName, mCreateRoomActivity.mRoomParams.anchorHead);
            value = 5;
        } else if (R.id.img_friendcircle == shareId) {
            ShareUtils.share(ShareUtils.ShareType.WChatFriends, mPlatformListener, mCreateRoomActivity.mRoomParams.uid + "", mCreateRoomActivity.mRoomParams.anchorId + "", mCreateRoomActivity.mRoomParams.anchorName, mCreateRoomActivity.mRoomParams.anchorHead);
            value = 2;
        } else if (R.id.img_wechat == shareId) {
            ShareUtils.share(ShareUtils.ShareType.WChat, mPlatformListener, mCreateRoomActivity.mRoomParams.uid + "", mCreateRoomActivity.mRoomParams.anchorId + "", mCreateRoomActivity.mRoomParams.anchorName, mCreateRoomActivity.mRoomParams.anchorHead);
            value = 1;
        } else if (R.id.img_sinaweibo == shareId) {
            ShareUtils.share(ShareUtils.ShareType.WeiBo, mPlatformListener, mCreateRoomActivity.mRoomParams.uid + "", mCreateRoomActivity.mRoomParams.anchorId + "", mCreateRoomActivity.mRoomParams.anchorName, mCreateRoomActivity.mRoomParams.anchorHead);
            value = 3;
        } else {
            mCreateRoomActivity.setRoomCMSandPlay(mCreateRoomActivity.cmsAddress);//没有分享的时候转播流
        }
        PreferencesUtils.putSharePref(mCreateRoomActivity, ShareUtils.SHARE_TAG, SHARE_CHOOSE_TAG, value);

    }


    /**
     * Keeps the boxes single-choice but lets the user clear all of them. For example, with friend
     * circle checked, checking QQ first unchecks friend circle. That nested call sees a change to
     * false and sets shareId to -1, and on return the outer call sets shareId to the QQ id.
     * Unchecking QQ then leaves shareId at -1, so share() falls back to the CMS stream.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int i = buttonView.getId();
        // Calling setChecked(false) on the box that just changed to false does nothing, because it
        // is already unchecked, so this line does not recurse without end.
        if (shareId != -1) ((CheckBox) findViewById(shareId)).setChecked(false);
        if (isChecked) {
            shareId = i;
        } else {
            shareId = -1;
        }
    }
}
