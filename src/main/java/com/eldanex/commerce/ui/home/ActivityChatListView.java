/*
 * Shows one tab's chat list in a RecyclerView and switches to an empty view when the list has no
 * entries. Incoming NowChatList events are first filtered by whether the user is a friend,
 * matching this view's isFriend flag. They are then turned into a ChatListDisplay, which is posted
 * back through the event bus. onEventUpdateChatView receives it, adds it when new and refreshes
 * the adapter. The view listens for events only while it is attached to a window.
 */
package com.eldanex.commerce.ui.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.eldanex.commerce.R;
import com.eldanex.commerce.adapter.ActivityChatListAdapter;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.widget.ui.MyLinearLayoutManager;
import com.eldanex.commerce.sdk.bean.ChatListDisplay;
import com.eldanex.commerce.sdk.room.im.LiveUserInfo;
import com.eldanex.commerce.sdk.room.im.MSGMananger;
import com.eldanex.commerce.sdk.room.im.NowChatList;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityChatListView extends FrameLayout {

	private RecyclerView mRecyclerView;

	private ActivityChatListAdapter mChatListAdapter;

	private View mEmpty;

	/**
	 * This is the caller's list object, so entries added here also appear in the list the caller
	 * holds.
	 */
	private final List<ChatListDisplay> mShowChatData;

	private boolean isFriend;

	public ActivityChatListView(Context context, List<ChatListDisplay> mFinalData, boolean isFriend) {
		super(context);
		mShowChatData = mFinalData;
		init();
		// Set after init, which does not read it; the event handlers are the only readers.
		this.isFriend = isFriend;
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.li_chat_list_view, this);

		mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
		mRecyclerView.setLayoutManager(new MyLinearLayoutManager(getContext()));
		mChatListAdapter = new ActivityChatListAdapter(mShowChatData);
		mRecyclerView.setAdapter(mChatListAdapter);
		mEmpty = findViewById(R.id.empty_view);

		// Keeps the empty view in step with the data. notifyDataSetChanged in
		// onEventUpdateChatView reaches onChanged, and removals reach onItemRangeRemoved; insert
		// notifications are not handled here.
		mChatListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				checkAdapterIsEmpty();
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				super.onItemRangeRemoved(positionStart, itemCount);
				checkAdapterIsEmpty();
			}
		});
		// The observer fires only on later changes, so the state for the initial list has to be
		// set here.
		checkAdapterIsEmpty();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Events are received only between attach and detach, so a view that is not on screen
		// misses updates.
		EventBusManager.getInstance().register(this);
	}

	private void checkAdapterIsEmpty() {
		if (mChatListAdapter.getItemCount() == 0) {
			mEmpty.setVisibility(View.VISIBLE);
		} else {
			mEmpty.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBusManager.getInstance().unregister(this);
	}

	/**
	 * Runs on the main thread. An existing entry for the user gets its message and number
	 * updated. A new user gets a new entry. Either way, the entry is reposted to
	 * onEventUpdateChatView, which touches the adapter on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventUpdateChatList(NowChatList nowChatList) {
		boolean isFriend = MSGMananger.getInstance().isFriend(nowChatList.userId);
		// Both tab views receive every event; each one keeps only the users whose friend status
		// matches its own flag.
		if (isFriend != this.isFriend) {
			return;
		}
		int size = mShowChatData.size();
		ChatListDisplay chatListDisplay;
		for (int i = 0; i < size; i++) {
			chatListDisplay = mShowChatData.get(i);
			if (chatListDisplay.mLiveUserInfo.uid == nowChatList.userId) {
				chatListDisplay.mMSG = nowChatList.msg;
				chatListDisplay.number = nowChatList.number;
				EventBusManager.getInstance().post(chatListDisplay);
				return;
			}
		}

		LiveUserInfo liveUserInfo;
		// The listed user is whichever side of the message has userId: the sender when the ids
		// match, otherwise the receiver.
		if (nowChatList.userId == nowChatList.msg.sender.uid) {
			liveUserInfo = nowChatList.msg.sender;
		} else {
			liveUserInfo = nowChatList.msg.receiver;
		}
		chatListDisplay = ChatListDisplay.build(nowChatList.msg, liveUserInfo, nowChatList.number);
		EventBusManager.getInstance().post(chatListDisplay);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventUpdateChatView(ChatListDisplay chatListDisplay) {
		boolean isFriend = MSGMananger.getInstance().isFriend(chatListDisplay.mLiveUserInfo.uid);
		if (isFriend != this.isFriend) {
			return;
		}
		// An existing entry comes back as the same object that was updated in place, so contains
		// finds it and it is not added twice. A new entry is appended at the end.
		if (!mShowChatData.contains(chatListDisplay)) {
			mShowChatData.add(chatListDisplay);
		}
		mChatListAdapter.notifyDataSetChanged();
	}
}
