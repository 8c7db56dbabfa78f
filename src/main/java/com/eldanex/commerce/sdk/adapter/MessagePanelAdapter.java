/*
 * Each row is one TextView whose text is built from spans: the sender's name, then a part chosen
 * by messageType, each piece in its own colour. The list is the caller's own and is read by
 * position, so changes must be announced through the adapter's notify calls.
 */
package com.eldanex.commerce.sdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldanex.commerce.R;

import java.util.List;

/**
 * The lines of the room's message panel, newest at index 0 (the panel lays out reversed).
 */
public class MessagePanelAdapter extends RecyclerView.Adapter<MessagePanelAdapter.ViewHolder> {
	/**
	 * These are ARGB colours with full alpha.
	 */
	private static final int COLOR_NAME = 0xff9fe6ff;
	private static final int COLOR_SYSTEM = 0xffffd700;
	private static final int COLOR_GIFT = 0xffff9cc2;

	private final List<MessageBean> mList;
	private Context mContext;

	/**
	 * One panel line. messageType: 0 chat, 1 system, 3 gift, 4 entered the room, 5 room broadcast,
	 * 6 a follow (mType 1) or share (mType 2) notice.
	 */
	public static class MessageBean {
		public long fromId;
		public String fromName;
		public int level;
		public long noble;
		public String message;
		public int messageType;
		public boolean isPrivate;
		public String comeName;
		public int mType;
		public int giftNum;
		public String giftUrl;
		public Bitmap bitmap;
		public boolean isLiveRoom;
		public String targetName;
	}

	public MessagePanelAdapter(List<MessageBean> list) {
		mList = list;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Rows inflate with the context from setContext when one was given, otherwise with the
		// parent's.
		Context context = mContext != null ? mContext : parent.getContext();
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.li_message_panel_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		MessageBean bean = mList.get(position);
		Context context = holder.text.getContext();
		SpannableStringBuilder line = new SpannableStringBuilder();
		// The name takes the system colour for type 1 and the name colour otherwise, and a null
		// name adds nothing.
		append(line, bean.fromName, bean.messageType == 1 ? COLOR_SYSTEM : COLOR_NAME);
		switch (bean.messageType) {
			case 3:
				String to = TextUtils.isEmpty(bean.targetName) ? "" : context.getString(R.string.li_msg_gift_to, bean.targetName);
				append(line, " " + to + bean.message, COLOR_GIFT);
				if (bean.bitmap != null) {
					// The bitmap replaces one appended space, since the image span covers just
					// that character after the gift text.
					int start = line.length();
					line.append(" ");
					line.setSpan(new ImageSpan(context, bean.bitmap), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				break;
			case 4:
				append(line, " " + bean.message, Color.WHITE);
				break;
			case 6:
				// mType 1 shows the follow text with comeName, and any other mType shows the share
				// text.
				String notice = bean.mType == 1 ? context.getString(R.string.li_msg_follow, bean.comeName)
						: context.getString(R.string.li_msg_share);
				append(line, " " + notice, COLOR_SYSTEM);
				break;
			// Every type without its own case, including 0, 1 and 5, lands here: a full-width
			// colon, then the message, with null shown as empty. Only type 0 is white.
			default:
				append(line, "：" + (bean.message == null ? "" : bean.message), bean.messageType == 0 ? Color.WHITE : COLOR_SYSTEM);
				break;
		}
		holder.text.setText(line);
	}

	/**
	 * The colour span covers exactly the appended range, and EXCLUSIVE_EXCLUSIVE keeps text
	 * appended later from taking it on.
	 */
	private static void append(SpannableStringBuilder line, String text, int color) {
		if (text == null) {
			return;
		}
		int start = line.length();
		line.append(text);
		line.setSpan(new ForegroundColorSpan(color), start, line.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView text;

		ViewHolder(View view) {
			super(view);
			text = (TextView) view.findViewById(R.id.tv_message_item);
		}
	}
}
