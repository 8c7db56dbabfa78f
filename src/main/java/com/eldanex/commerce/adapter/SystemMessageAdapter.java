/*
 * Shows system messages in a RecyclerView and handles the user's actions on each row. Each row's
 * root view stores its list position as a tag, and the click and long-click handlers use that tag
 * to find the Message. A click opens the detail screen, marks the message read and saves it. A
 * confirmed long-press marks the message deleted, saves it and removes it from the list. The
 * adapter keeps the caller's list by reference, so removals here also change the caller's list,
 * and binding the last row asks the listener for more data.
 */
package com.eldanex.commerce.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.room.im.Message;
import com.eldanex.commerce.ui.home.MessageDetailActivity;
import com.eldanex.commerce.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SystemMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener,View.OnLongClickListener {

    private static final String Tag = "SystemMessageAdapter";

    private List<Message> mData ;
    private Context mCtx;
    /**
     * sdf1 parses stored send times in the "yyyy-MM-dd HH:mm:ss" pattern, and sdf2 re-renders them
     * as month, day, hour and minute for display.
     */
    private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日 HH:mm");

    /**
     * Optional callback; it may stay null, and onBindViewHolder checks for null before calling it.
     */
    private LoadMoreListener mLoadMoreListener;


    public void setLoadMoreListener(LoadMoreListener mLoadMoreListener) {
        this.mLoadMoreListener = mLoadMoreListener;
    }

    public LoadMoreListener getLoadMoreListener() {
        return mLoadMoreListener;
    }

    public interface LoadMoreListener {
        public void onLoadMore();
    }

    public SystemMessageAdapter(List<Message> data, Context ctx) {
        mData = data;
        mCtx = ctx;
    }


    @Override
    public void onClick(View v) {

        // The tag holds the position written by bindData at the last bind, so it points into mData
        // as it was then.
        int postion = (int) v.getTag();
        Message msg = mData.get(postion);
        Intent intent = new Intent(mCtx, MessageDetailActivity.class);
        intent.putExtra("Message", msg);
        // Restyles the tapped row at once instead of waiting for a rebind; setting the read flag
        // on the same Message object keeps later rebinds consistent.
        changeItemViewState(v);
        mCtx.startActivity(intent);

        msg.setReaded(true);
        saveMessage(msg);
    }

    private void changeItemViewState(View v) {
        ImageView ivMsgLogo=(ImageView)v.findViewById(R.id.iv_msg_logo);
        ivMsgLogo.setImageResource(R.drawable.icon_sys_msg_read);
        v.findViewById(R.id.iv_msg_unread).setVisibility(View.INVISIBLE);
        TextView tvMsgTitle=(TextView)v.findViewById(R.id.tv_msg_type);
        tvMsgTitle.setTextColor(mCtx.getResources().getColor(R.color.color_cccccc));
        TextView tvMsgContent=(TextView)v.findViewById(R.id.tv_msg_content);
        tvMsgContent.setTextColor(mCtx.getResources().getColor(R.color.color_cccccc));
        TextView tvMsgTime=(TextView)v.findViewById(R.id.tv_msg_time);
        tvMsgTime.setTextColor(mCtx.getResources().getColor(R.color.color_cccccc));
    }

    /**
     * Finds the stored row by message id and the current user id, with the user id turned into a
     * string. If no row exists, the message itself is stamped with the user id and saved. If a row
     * exists, only the read flag, deleted flag and user id are copied onto it, so its other stored
     * fields stay as they were.
     */
    private void saveMessage(Message msg) {
        List<Message> list = Message.find(Message.class, "msg_Id = ? and user_Id = ?", msg.getMsgId(), UserManager.getUserID() + "");
        if (list.size() == 0) {
            msg.setUserId(UserManager.getUserID() + "");
            msg.save();
            LogUtils.e(Tag, "========>saveMessage:  111111");
        } else {
            Message cacheMessage = list.get(0);
            cacheMessage.setReaded(msg.isReaded());
            cacheMessage.setUserId(UserManager.getUserID() + "");
            cacheMessage.setDeleted(msg.isDeleted());
            cacheMessage.save();
            LogUtils.e(Tag, "========>saveMessage:  333333 :");
        }
    }

    @Override
    public boolean onLongClick(View v) {

        // msg is final so the dialog listener below can capture it.
        int postion = (int) v.getTag();
        final Message msg = mData.get(postion);

        String msgContent = mCtx.getString(R.string.message_delete);
        String cancel = mCtx.getString(R.string.btn_cancel);
        String ok = mCtx.getString(R.string.btn_ok);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts; the negative button and any other value do
                // nothing.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        deleteMessage(msg);

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                    default:
                        break;
                }
            }
        };

        UIUtils.showDialog(mCtx, null, msgContent, ok, cancel, listener, null, true);

        // Returning true consumes the long press, so Android does not also deliver onClick for the
        // same touch.
        return true;
    }

    /**
     * The message is kept in storage with its deleted flag set and is only dropped from the
     * in-memory list. The full notifyDataSetChanged rebinds every row, which rewrites the position
     * tags that shifted after the removal.
     */
    private void deleteMessage(Message msg) {
        msg.setDeleted(true);
        saveMessage(msg);
        if (mData != null && mData.size() > 0) {
            mData.remove(msg);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns "" when parsing fails, including a null or wrongly formatted sendTime, because every
     * Exception is caught.
     */
    private String getFormatTime(String sendTime) {
        String returnValue = "";
        try {
            Date date = sdf1.parse(sendTime);
            returnValue = sdf2.format(date).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passes false for attach because RecyclerView adds the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_sys_message_item, parent, false);

        SysMsgItemHolder vh = new SysMsgItemHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fires whenever the last row binds, including rebinds after notifyDataSetChanged, so the
        // listener can be called more than once for the same end of the list.
        if (position == (getItemCount() - 1)) {
            if (null != mLoadMoreListener) {
                mLoadMoreListener.onLoadMore();
            }
        }
        ((SysMsgItemHolder) holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (mData == null) ? 0 : mData.size();
    }

    private class SysMsgItemHolder extends RecyclerView.ViewHolder {
        private View itemRootView;
        private ImageView ivMsgLogo;
        private ImageView ivMsgUnreadDot;
        private TextView tvMsgTitle;
        private TextView tvMsgContent;
        private TextView tvMsgTime;

        public SysMsgItemHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            itemRootView = itemView.findViewById(R.id.rl_item_rootview);
            // One adapter instance handles clicks for every row; the row is identified by the tag
            // set in bindData.
            itemRootView.setOnClickListener(SystemMessageAdapter.this);
            itemRootView.setOnLongClickListener(SystemMessageAdapter.this);
            ivMsgLogo = (ImageView) itemView.findViewById(R.id.iv_msg_logo);
            ivMsgUnreadDot = (ImageView) itemView.findViewById(R.id.iv_msg_unread);
            tvMsgTitle = (TextView) itemView.findViewById(R.id.tv_msg_type);
            tvMsgContent = (TextView) itemView.findViewById(R.id.tv_msg_content);
            tvMsgTime = (TextView) itemView.findViewById(R.id.tv_msg_time);
        }

        public void bindData(int postion) {

            Message msg = mData.get(postion);

            // Both branches set the icon, dot and all three text colours because holders are
            // recycled. If a view were left unset, it would keep the previous row's read or unread
            // style.
            if (msg.isReaded()) {
                ivMsgLogo.setImageResource(R.drawable.icon_sys_msg_read);
                ivMsgUnreadDot.setVisibility(View.INVISIBLE);
                tvMsgTime.setTextColor(mCtx.getResources().getColor(R.color.color_cccccc));
                tvMsgTitle.setTextColor(mCtx.getResources().getColor(R.color.color_cccccc));
                tvMsgContent.setTextColor(mCtx.getResources().getColor(R.color.color_cccccc));
            } else {
                ivMsgLogo.setImageResource(R.drawable.icon_sys_msg_unread);
                ivMsgUnreadDot.setVisibility(View.VISIBLE);
                tvMsgTime.setTextColor(mCtx.getResources().getColor(R.color.color_666666));
                tvMsgTitle.setTextColor(mCtx.getResources().getColor(R.color.color_333333));
                tvMsgContent.setTextColor(mCtx.getResources().getColor(R.color.color_666666));
            }

            tvMsgTitle.setText(msg.getMsgTitle());
            tvMsgTime.setText(getFormatTime(msg.getSendTime()));
            tvMsgContent.setText(msg.getMsgContent());

            // Stores the position here for use by onClick and onLongClick.
            itemRootView.setTag(postion);
        }
    }


}
