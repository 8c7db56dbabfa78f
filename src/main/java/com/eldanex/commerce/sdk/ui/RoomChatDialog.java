/*
 * A bottom-anchored private chat dialog with one user, showing that user's stored messages and
 * sending new ones. Construction and onCreate load the user info and the message map keyed by
 * message id, then bind it to a RecyclerView. show registers the dialog on the event bus and
 * announces it; dismiss announces the close and unregisters. While registered, incoming messages
 * for this user are merged into the same map and the list refreshes. The back button closes this
 * dialog and reopens the chat selection dialog at the tab set through setFromTab.
 */
package com.eldanex.commerce.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.ui.MyLinearLayoutManager;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.adapter.ChatAdapter;
import com.eldanex.commerce.sdk.bean.DialogDismissOrShow;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.room.im.LiveUserInfo;
import com.eldanex.commerce.sdk.room.im.MSG;
import com.eldanex.commerce.sdk.room.im.MSGMananger;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomChatDialog extends Dialog implements View.OnClickListener {
    private static final String Tag = "RoomChatDialog";
    private View root;
    private TextView mTitle;
    private TextView mSendBtn;
    private EditText mInput;
    private RecyclerView mRecyclerView;
    private ChatAdapter mChatAdapter;
    private SparseArray<MSG> mData;
    private LiveUserInfo mLiveUserInfo;
    private Handler mHandler = new Handler();
    private View mClose;
    private View mBack;
    private boolean isShowBack;
    private View mLayoutChat;
    private Rect mEditGlobalVisible;
    /**
     * Scheduled 500 ms after each incoming message for this user; it clears that user's chat count
     * through the message manager.
     */
    private Runnable clear = new Runnable() {
        @Override
        public void run() {
            MSGMananger.getInstance().clearChatListNumber(mLiveUserInfo.uid);
        }
    };
    /**
     * The tab to reopen when back is pressed; it is only passed to RoomChatSelectDialog.
     */
    private int fromTab;

    public RoomChatDialog(Context ctx, LiveUserInfo userInfo) {
        super(ctx, R.style.RoomPrivateChatDialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        mLiveUserInfo = userInfo;
        MSGMananger.mInstance.loadAndUpdateUserInfo(mLiveUserInfo, true);
        isShowBack = false;
    }

    public void setFromTab(int tab) {
        this.fromTab = tab;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_dialog_room_chat);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and only as tall as the
        // content.
        getWindow().setLayout(-1, -2);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.alpha = 1.0f;
        lp.dimAmount = 0.0f;
        // With dimAmount 0 the dim flag darkens nothing, and assigning flags replaces any window
        // flags set earlier.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(lp);
        initView();
        initChatData();
    }

    private void initChatData() {
        mData = MSGMananger.mInstance.loadAllMSG(mLiveUserInfo);
        mChatAdapter = new ChatAdapter(getContext(), mData);
        mRecyclerView.setAdapter(mChatAdapter);
        // Starts the list at the newest message.
        mRecyclerView.scrollToPosition(mData.size() - 1);
        // One rectangle is reused for every touch check in dispatchTouchEvent instead of being
        // allocated per event.
        mEditGlobalVisible = new Rect();
    }

    private void initView() {
        root = findViewById(R.id.root);
        mTitle = (TextView) findViewById(R.id.user_name);
        if (TextUtils.isEmpty(mLiveUserInfo.userName)) {
            // Falls back to the numeric uid when the user has no name.
            mTitle.setText(mLiveUserInfo.uid + "");
        } else {
            mTitle.setText(mLiveUserInfo.userName);
        }
        mInput = (EditText) findViewById(R.id.input);
        mSendBtn = (TextView) findViewById(R.id.send);
        mSendBtn.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(getContext()));
        mBack = findViewById(R.id.back);
        mClose = findViewById(R.id.close);
        mBack.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mLayoutChat = findViewById(R.id.layout_chat);
    }

    public void setShowBack(boolean showBack) {
        isShowBack = showBack;
    }

    @Override public void show() {
        // Without a user nothing can be shown, so the dialog is closed instead and never registers
        // on the bus.
        if (mLiveUserInfo == null) {
            dismiss();
        } else {
            super.show();
            EventBusManager.getInstance().register(this);
            // The first value marks a show (1); dismiss posts the same event with 2.
            EventBusManager.getInstance().post(new DialogDismissOrShow(1, 0));
        }
    }

    @Override public void dismiss() {
        super.dismiss();
        EventBusManager.getInstance().post(new DialogDismissOrShow(2, 0));
        EventBusManager.getInstance().unregister(this);
    }

    @Override public void cancel() {
        super.cancel();
        EventBusManager.getInstance().unregister(this);
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.send) {
            String msg = mInput.getEditableText().toString();
            if (TextUtils.isEmpty(msg)) {
                ToastUtils.showToast(LiveSDKManager.getInstance().getApplication(), R.string.input_something_tips);
            } else if (msg.length() > 300) {
                ToastUtils.showToast(LiveSDKManager.getInstance().getApplication(), R.string.input_is_last_size);
            } else {
                if (Utils.isNetworkAvailable(getContext())) {
                    // The input is cleared before sending. A failure in the command handler is
                    // only printed, and the message is still stored locally by sendSimpleMSG.
                    mInput.setText("");
                    try {
                        LiveRoomManager.getInstance().getRoomCmdHandler().sendMsg(mLiveUserInfo.uid, msg, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MSGMananger.mInstance.sendSimpleMSG(mLiveUserInfo, msg);
                } else {
                    ToastUtils.noNetwork(LiveSDKManager.getInstance().getApplication());
                }
                // The analytics events are sent for any non-empty message within the length limit,
                // even when there was no network and nothing was sent.
                TCAgent.onEvent(getContext(), "直播间", "发送私聊");
                TalkingDataAppCpa.onCustEvent1();
            }
        } else if (v.getId() == R.id.close) {
            dismiss();
        } else if (v.getId() == R.id.back) {
            dismiss();
            RoomChatSelectDialog dialog = new RoomChatSelectDialog(getContext());
            dialog.setCurrentTab(fromTab);
            dialog.show();
        }
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        final int actionMask = MotionEventCompat.getActionMasked(ev);
        switch (actionMask) {
            case MotionEvent.ACTION_DOWN:
                final int index = MotionEventCompat.getActionIndex(ev);
                int x = (int) MotionEventCompat.getX(ev, index);
                int y = (int) MotionEventCompat.getY(ev, index);
                // Touches are compared with the whole chat input bar, so tapping the send button
                // or the input keeps the keyboard open.
                mLayoutChat.getGlobalVisibleRect(mEditGlobalVisible);
                // 点击输入区域以外时收起软键盘
                if (!mEditGlobalVisible.contains(x, y)) {
                    Utils.hideSoftInput(mInput, getContext());
                    return super.dispatchTouchEvent(ev);
                }
            // A down inside the input bar falls through to here, and every other action comes here
            // too, so each event still reaches the normal dispatch.
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMSG(MSG msg) {
        // Only messages sent by or to this dialog's user are handled; the dialog sees any message
        // posted on the bus while it is shown.
        if ((msg.sender.uid == mLiveUserInfo.uid)
                || (msg.receiver.uid == mLiveUserInfo.uid)) {
            MSG temp = mData.get(msg.getId().intValue());
            mHandler.postDelayed(clear, 500);
            // A message whose id is already in the map is not added again, but the list is
            // refreshed and scrolled either way.
            if (temp == null) {
                mData.append(msg.getId().intValue(), msg);
            }
            mChatAdapter.notifyDataSetChanged();
            mRecyclerView.smoothScrollToPosition(mData.size() - 1);
        }
    }
}
