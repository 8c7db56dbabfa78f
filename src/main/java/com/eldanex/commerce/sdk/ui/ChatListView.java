/*
 * Shows one chat list, either friends or non-friends as fixed by the constructor, with an empty
 * placeholder whenever the adapter holds no items. NowChatList events either update the matching
 * ChatListDisplay in place or build a new one, and then repost it. onEventUpdateChatView then adds
 * the posted entry to the adapter's list if it is absent and refreshes. Both subscribers skip
 * entries whose friend status, as reported by MSGMananger, differs from this view's flag, so two
 * instances with opposite flags split conversations between them. Events are received only between
 * window attach and detach.
 */
package com.eldanex.commerce.sdk.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.widget.ui.MyLinearLayoutManager;
import com.eldanex.commerce.sdk.adapter.ChatListAdapter;
import com.eldanex.commerce.sdk.bean.ChatListDisplay;
import com.eldanex.commerce.sdk.room.im.LiveUserInfo;
import com.eldanex.commerce.sdk.room.im.MSGMananger;
import com.eldanex.commerce.sdk.room.im.NowChatList;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatListView extends FrameLayout {

	private RecyclerView mRecyclerView;
	private ChatListAdapter mChatListAdapter;
	private View mEmpty;

	// 是否好友
	private boolean isFriend;

	/**
	 * The caller supplies the adapter; init attaches it and registers an observer on it, so the
	 * adapter must not be null.
	 */
	public ChatListView(Context context, ChatListAdapter chatListAdapter, boolean isFriend) {
		super(context);
		mChatListAdapter = chatListAdapter;
		init();
		this.isFriend = isFriend;
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.li_chat_list_view,
				this);
		mEmpty = findViewById(R.id.empty_view);
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
		mRecyclerView.setLayoutManager(new MyLinearLayoutManager(getContext()));
		mRecyclerView.setAdapter(mChatListAdapter);
		// onEventUpdateChatView refreshes with notifyDataSetChanged, which reaches onChanged here
		// and keeps the placeholder in step with the item count.
		mChatListAdapter
				.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

					@Override
					public void onChanged() {
						super.onChanged();
						// 检测数据是否为空，决定是否显示空界面
						checkAdapterIsEmpty();
					}

					@Override
					public void onItemRangeRemoved(int positionStart,
							int itemCount) {
						super.onItemRangeRemoved(positionStart, itemCount);
						// 检测数据是否为空，决定是否显示空界面
						checkAdapterIsEmpty();
					}
				});
		// The first check covers an adapter that already holds items before any change is
		// notified.
		checkAdapterIsEmpty();
	}

	private void checkAdapterIsEmpty() {
		if (mChatListAdapter.getItemCount() == 0) {
			mEmpty.setVisibility(View.VISIBLE);
		} else {
			mEmpty.setVisibility(View.GONE);
		}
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

	/**
	 * Runs on the main thread. It only updates an existing entry or builds a new one, then posts
	 * it so that onEventUpdateChatView changes the adapter on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventUpdateChatList(NowChatList nowChatList) {
		// 好友状态与本列表一致时才处理
		boolean isFriend = MSGMananger.getInstance().isFriend(nowChatList.userId);
		if (isFriend == this.isFriend) {
			// 找出相同的数据，并更新UI
			List<ChatListDisplay> data = mChatListAdapter.getListData();
			int size = data.size();
			for (int i = 0; i < size; i++) {
				ChatListDisplay chatListDisplay = data.get(i);
				// Conversations are matched by uid. The first match is updated and reposted as the
				// same object, so onEventUpdateChatView finds it already listed and only
				// refreshes.
				if (chatListDisplay.mLiveUserInfo.uid == nowChatList.userId) {
					chatListDisplay.mMSG = nowChatList.msg;
					chatListDisplay.number = nowChatList.number;
					EventBusManager.getInstance().post(chatListDisplay);
					return;
				}
			}
			LiveUserInfo liveUserInfo;
			// The other party is the sender when the sender's uid equals the conversation's
			// userId; otherwise it is the receiver.
			if (nowChatList.userId == nowChatList.msg.sender.uid) {
				liveUserInfo = nowChatList.msg.sender;
			} else {
				liveUserInfo = nowChatList.msg.receiver;
			}
			// 不包含这个对象，就创建一个
			ChatListDisplay chatListDisplay = ChatListDisplay.build(nowChatList.msg, liveUserInfo, nowChatList.number);
			EventBusManager.getInstance().post(chatListDisplay);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventUpdateChatView(ChatListDisplay chatListDisplay) {
		// 好友状态与本列表一致时才处理
		boolean isFriend = MSGMananger.getInstance().isFriend(chatListDisplay.mLiveUserInfo.uid);
		if (isFriend == this.isFriend) {
			List<ChatListDisplay> list = mChatListAdapter.getListData();
			// Because an entry reposted from the update path is already in the list, this check
			// stops it from being added twice.
			if (!list.contains(chatListDisplay)) {
				list.add(chatListDisplay);
			}
			mChatListAdapter.notifyDataSetChanged();
		}
	}
}
