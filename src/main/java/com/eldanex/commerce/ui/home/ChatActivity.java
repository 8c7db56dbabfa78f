/*
 * Shows and sends private messages with one user. onCreate resolves the user from the uid extra,
 * loads the stored conversation into a SparseArray that ChatAdapter reads directly, and resets the
 * unread count; onEventMSG adds later messages for this user to that same array. Sending checks
 * the length, then hands the text to the room connection when there is a room user and to the
 * message store every time.
 */
package com.eldanex.commerce.ui.home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.ui.MyLinearLayoutManager;
import com.eldanex.commerce.sdk.adapter.ChatAdapter;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.room.im.LiveUserInfo;
import com.eldanex.commerce.sdk.room.im.MSG;
import com.eldanex.commerce.sdk.room.im.MSGMananger;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 私聊: the conversation with one user (extra "user_info_uid", UIUtils.startChatActivity), oldest
 * message first. A message sent here goes out through the room connection (when the user is in a
 * room) and is kept in the private-message store; new messages with this user appear as they are stored.
 */
public class ChatActivity extends LiveBaseFragmentActivity implements View.OnClickListener {

	/**
	 * Counted in Java chars: 300 passes, 301 shows the too-long toast.
	 */
	private static final int MAX_LENGTH = 300;

	private LiveUserInfo mUser;
	private SparseArray<MSG> mData;
	private ChatAdapter mAdapter;
	private RecyclerView mRecyclerView;
	private EditText mInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_activity_chat);
		setLeftBtnDrawable(R.drawable.li_icon_arrow_left);
		mUser = new LiveUserInfo();
		mUser.uid = Utils.parseStr2Long(getIntent().getStringExtra("user_info_uid"));
		MSGMananger.getInstance().loadAndUpdateUserInfo(mUser, false);
		// The title falls back to the numeric uid when no user name is known after
		// loadAndUpdateUserInfo.
		setTitle(TextUtils.isEmpty(mUser.userName) ? String.valueOf(mUser.uid) : mUser.userName);

		mInput = (EditText) findViewById(R.id.input);
		findViewById(R.id.send).setOnClickListener(this);
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
		mRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));
		mData = MSGMananger.getInstance().loadAllMSG(mUser);
		mAdapter = new ChatAdapter(this, mData);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.scrollToPosition(mData.size() - 1);
		MSGMananger.getInstance().clearChatListNumber(mUser.uid);
		EventBusManager.getInstance().register(this);
	}

	@Override
	public void onClick(View v) {
		String msg = mInput.getText().toString();
		if (TextUtils.isEmpty(msg)) {
			toast(R.string.input_something_tips);
		} else if (msg.length() > MAX_LENGTH) {
			toast(R.string.input_is_last_size);
		} else {
			// Clearing first means a second tap finds an empty box and only shows the hint.
			mInput.setText("");
			if (LiveRoomManager.getInstance().roomUser != null) {
				LiveRoomManager.getInstance().getRoomCmdHandler().sendMsg(mUser.uid, msg, true);
			}
			MSGMananger.getInstance().sendSimpleMSG(mUser, msg);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMSG(MSG msg) {
		if (msg.sender.uid == mUser.uid || msg.receiver.uid == mUser.uid) {
			// Keyed by the id's int value; a message already present is not replaced. SparseArray
			// keeps keys sorted, so a new message lands in id order, last when its id is the
			// largest.
			if (mData.get(msg.getId().intValue()) == null) {
				mData.append(msg.getId().intValue(), msg);
			}
			mAdapter.notifyDataSetChanged();
			mRecyclerView.scrollToPosition(mData.size() - 1);
			// The conversation is on screen, so its unread count is reset for each new message.
			MSGMananger.getInstance().clearChatListNumber(mUser.uid);
		}
	}

	@Override
	protected void onDestroy() {
		EventBusManager.getInstance().unregister(this);
		super.onDestroy();
	}
}
