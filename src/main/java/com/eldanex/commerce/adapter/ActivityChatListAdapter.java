package com.eldanex.commerce.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.bean.ChatListDisplay;
import com.eldanex.commerce.sdk.room.im.IMUtils;
import com.eldanex.commerce.sdk.room.im.MSGMananger;
import com.eldanex.commerce.utils.UIUtils;

import java.util.List;

/**
 * The private-chat list of ChatSelectActivity. Same rows as the room's chat list, but a tapped
 * row opens the chat screen instead of the room's chat dialog.
 */
public class ActivityChatListAdapter extends RecyclerView.Adapter<ActivityChatListAdapter.ViewHolder> {

    private final List<ChatListDisplay> mList;

    /**
     * Keeps the caller's list object itself; the caller changes it and notifies.
     */
    public ActivityChatListAdapter(List<ChatListDisplay> items) {
        mList = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_chat_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatListDisplay chatListDisplay = mList.get(position);
        holder.root.setTag(chatListDisplay);
        holder.userName.setText(chatListDisplay.mLiveUserInfo.userName);
        holder.time.setText(IMUtils.getFormatTime(chatListDisplay.mMSG.date));
        holder.userHead.setImageURI(Uri.parse(chatListDisplay.mLiveUserInfo.smallHeadImg));
        holder.content.setText(chatListDisplay.mMSG.content);
        holder.badge.setText(chatListDisplay.number + "");
        holder.userGender.setImageResource(chatListDisplay.mLiveUserInfo.sex == 1
                ? R.drawable.global_male : R.drawable.global_female);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View root;
        private SimpleDraweeView userHead;
        private TextView userName;
        private ImageView userGender;
        private TextView content;
        private TextView time;
        private TextView badge;

        public ViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            root.setOnClickListener(this);
            userHead = (SimpleDraweeView) view.findViewById(R.id.user_head);
            userName = (TextView) view.findViewById(R.id.user_name);
            userGender = (ImageView) view.findViewById(R.id.user_gender);
            content = (TextView) view.findViewById(R.id.content);
            time = (TextView) view.findViewById(R.id.time);
            badge = (TextView) view.findViewById(R.id.badge);
        }

        @Override
        public void onClick(View v) {
            // The unread count is cleared before the chat screen opens.
            ChatListDisplay chatListDisplay = (ChatListDisplay) v.getTag();
            badge.setText("0");
            chatListDisplay.number = 0;
            MSGMananger.getInstance().clearChatListNumber(chatListDisplay.mLiveUserInfo.uid);
            UIUtils.startChatActivity(v.getContext(), "" + chatListDisplay.mLiveUserInfo.uid);
        }
    }
}
