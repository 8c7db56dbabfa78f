package com.eldanex.commerce.adapter;

import android.view.View;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.adapter.ChatListAdapter;
import com.eldanex.commerce.sdk.bean.ChatListDisplay;
import com.eldanex.commerce.sdk.room.im.MSGMananger;
import com.eldanex.commerce.utils.UIUtils;

import java.util.List;

/**
 * The private-chat list of ChatSelectActivity. Same rows as the room's chat list, but a tapped
 * row opens the chat screen instead of the room's chat dialog.
 */
public class ActivityChatListAdapter extends ChatListAdapter implements View.OnClickListener {

    /**
     * Keeps the caller's list object itself; the caller changes it and notifies.
     */
    public ActivityChatListAdapter(List<ChatListDisplay> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(ChatListAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.root).setOnClickListener(this);
    }

    /** A tapped row (its tag is its item): the unread count is cleared before the chat screen opens. */
    @Override
    public void onClick(View row) {
        ChatListDisplay chatListDisplay = (ChatListDisplay) row.getTag();
        ((TextView) row.findViewById(R.id.badge)).setText("0");
        chatListDisplay.number = 0;
        MSGMananger.getInstance().clearChatListNumber(chatListDisplay.mLiveUserInfo.uid);
        UIUtils.startChatActivity(row.getContext(), "" + chatListDisplay.mLiveUserInfo.uid);
    }
}
