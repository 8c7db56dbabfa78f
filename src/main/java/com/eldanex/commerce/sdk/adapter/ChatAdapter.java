/*
 * Binds a SparseArray of messages by index, so rows follow the array's ascending key order.
 * getItemViewType picks the self or other layout by comparing the sender's uid with the SDK's
 * current uid. onCreateViewHolder inflates that layout, and onBindViewHolder fills it with the
 * text, the formatted time and the sender's avatar.
 */
package com.eldanex.commerce.sdk.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.room.im.IMUtils;
import com.eldanex.commerce.sdk.room.im.MSG;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The messages of one private chat, oldest first: the other user's on the left, the current user's
 * on the right.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {
	private static final int TYPE_OTHER = 0;
	private static final int TYPE_SELF = 1;
	private final Context mContext;
	/**
	 * This is the caller's array, kept by reference, so whoever changes it must notify the
	 * adapter.
	 */
	private final SparseArray<MSG> mData;

	public ChatAdapter(Context context, SparseArray<MSG> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getItemViewType(int position) {
		MSG msg = mData.valueAt(position);
		// A message with no sender is drawn as the other user's.
		return msg.sender != null && msg.sender.uid == LiveSDKManager.getInstance().getUid() ? TYPE_SELF : TYPE_OTHER;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int layout = viewType == TYPE_SELF ? R.layout.li_chat_item_self : R.layout.li_chat_item_other;
		return new ViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		MSG msg = mData.valueAt(position);
		holder.content.setText(msg.content);
		holder.time.setText(IMUtils.getFormatTime(msg.date));
		// Without a sender or an avatar URL the head image is left untouched.
		if (msg.sender != null && !TextUtils.isEmpty(msg.sender.smallHeadImg)) {
			holder.head.setImageURI(Uri.parse(msg.sender.smallHeadImg));
		}
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	/**
	 * Both layouts must hold the chat_head, chat_content and chat_time ids, which are looked up
	 * once per inflated row.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		final SimpleDraweeView head;
		final TextView content;
		final TextView time;

		ViewHolder(View view) {
			super(view);
			head = (SimpleDraweeView) view.findViewById(R.id.chat_head);
			content = (TextView) view.findViewById(R.id.chat_content);
			time = (TextView) view.findViewById(R.id.chat_time);
		}
	}
}
