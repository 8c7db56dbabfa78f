/*
 * Shows a RecyclerView of chat conversations, one ChatListDisplay per row with the peer's name,
 * head image, gender icon, last message text, formatted time and unread count. The adapter keeps
 * the list it was given, so callers change rows by editing that list and notifying. A row tap,
 * handled by the ViewHolder itself, zeroes the unread count in the row, the bean and MSGMananger,
 * tells the optional OnItemClickListener, and opens a RoomChatDialog for that user on a tab chosen
 * from isFriend.
 */
package com.eldanex.commerce.sdk.adapter;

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
import com.eldanex.commerce.sdk.ui.RoomChatDialog;

import java.util.List;

/**
 * 列表数据
 *
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {


    /**
     * Optional; the row click still opens the dialog when this is null.
     */
    private OnItemClickListener mOnItemClickListener;

    public OnItemClickListener getmOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ChatListDisplay mChatList);
    }

    /**
     * This is the caller's list itself, not a copy; getListData returns the same instance.
     */
    private final List<ChatListDisplay> mList;

    public ChatListAdapter(List<ChatListDisplay> items) {
        this.mList = items;
    }

    @Override
    public ChatListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_chat_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    public List<ChatListDisplay> getListData() {
        return mList;
    }

    public ChatListDisplay getItemByPosition(int position){
        return mList.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatListDisplay chatListDisplay = mList.get(position);
        // The bean travels in the root view's tag, so the shared click handler finds the row's
        // current data after recycling without needing a position.
        holder.root.setTag(chatListDisplay);
        // Sets the same listener the holder installed in its constructor, so the holder stays the
        // click target either way.
        holder.root.setOnClickListener(holder);
        holder.userName.setText(chatListDisplay.mLiveUserInfo.userName);
        holder.time.setText(IMUtils.getFormatTime(chatListDisplay.mMSG.date));
        holder.userHead.setImageURI(Uri.parse(chatListDisplay.mLiveUserInfo.smallHeadImg));
        holder.content.setText(chatListDisplay.mMSG.content);
        // The count is joined to an empty string so setText receives text; a bare int would be
        // read as a string resource id.
        holder.weidu.setText(chatListDisplay.number + "");
        //用户性别
        if (chatListDisplay.mLiveUserInfo.sex == 1) {
            holder.userGender.setImageResource(R.drawable.global_male);

        } else {
            holder.userGender.setImageResource(R.drawable.global_female);

        }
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
        private TextView weidu;

        public ViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            root.setOnClickListener(this);
            userHead = (SimpleDraweeView) view.findViewById(R.id.user_head);
            userName = (TextView) view.findViewById(R.id.user_name);
            userGender = (ImageView) view.findViewById(R.id.user_gender);
            content = (TextView) view.findViewById(R.id.content);
            time = (TextView) view.findViewById(R.id.time);
            weidu = (TextView) view.findViewById(R.id.badge);
        }

        @Override
        public void onClick(View v) {
            // v is the root view, and its tag is the ChatListDisplay set in onBindViewHolder.
            ChatListDisplay chatListDisplay = (ChatListDisplay) v.getTag();
            RoomChatDialog roomChatDialog = new RoomChatDialog(v.getContext(),chatListDisplay.mLiveUserInfo);
            roomChatDialog.setShowBack(true);
            // The unread count is cleared in three places: the badge text, the bean (so a rebind
            // shows 0), and MSGMananger by uid.
            weidu.setText("0");
            chatListDisplay.number=0;
            MSGMananger.getInstance().clearChatListNumber(chatListDisplay.mLiveUserInfo.uid);
            // The listener receives the bean after its count is already 0.
            if (mOnItemClickListener != null){
                mOnItemClickListener.onItemClick(chatListDisplay);
            }
            // isFriend 2 opens the dialog on tab 0; any other value opens it on tab 1.
            if (chatListDisplay.mLiveUserInfo.isFriend==2){
                roomChatDialog.setFromTab(0);
            }else{
                roomChatDialog.setFromTab(1);
            }
            roomChatDialog.show();
        }
    }
}
