/*
 * Backs a RecyclerView list of users for the follow and fans screens. setAnchorList replaces the
 * held rows and redraws, and onBindViewHolder fills one row per UserBean with avatar, gender icon,
 * name, signature, grade icon and a follow toggle. The toggle shows iv_follow for fwstate 0 and
 * iv_followed for 1 or 3, and hides both on the logged-in user's own row. Tapping the toggle
 * checks the network, sends a follow or cancel request through RoomRequest, records the row in
 * mPosition and flips the two icons locally. Tapping the row reads the uid tagged on the name view
 * and opens PersonalMainActivity with it.
 */
package com.eldanex.commerce.sdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.bean.UserBean;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.ui.PersonalMainActivity;
import com.eldanex.commerce.sdk.utils.ImageDownloadThread;
import com.eldanex.commerce.sdk.utils.PublicUtils;

import java.util.ArrayList;

/**
 * 我的关注。我的粉丝列表Adapter
 */
public class AttentionFansListAdapter extends RecyclerView.Adapter<AttentionFansListAdapter.ViewHolder> {
    private static final String TAG = "AttentionFansListAdapter";

    /**
     * Filled only by copying in setAnchorList, so later changes to the caller's list do not reach
     * the adapter until that method is called again.
     */
    private ArrayList<UserBean> mAnchorList = new ArrayList<UserBean>(); //关注主播列表
    /**
     * Index of the row whose follow icon was last tapped; both click handlers update it through
     * position(), and nothing here resets it.
     */
    public int mPosition = 0;
    protected Context mContext;
    protected OnAttentionAnchorLinstener mCheckedAnchorListener; //接口。 实现相应点击事件
    private ImageDownloadThread mImageDownloadThread = null; //加载网络图片

    /**
     * Written by the unfollow handler just before the id is parsed for cancelFollow.
     */
    private String guagua_id;

    public AttentionFansListAdapter(Context context, OnAttentionAnchorLinstener listener) {
        mCheckedAnchorListener = listener;
        mContext = context;
        mImageDownloadThread = new ImageDownloadThread();
    }


    /**
     * Stores the tapped row index and hands the same value back; for example, position(4) leaves
     * mPosition at 4 and returns 4.
     */
    public int position(int position) {
        mPosition = position;
        return mPosition;
    }

    /**
     * 刷新列表
     * @param anchorList
     */
    public void setAnchorList(ArrayList<UserBean> anchorList) {
        // The log reads anchorList.size(), so a null list fails here before the held rows are
        // touched.
        LogUtils.d(TAG, "CLASS" + " " + TAG + "," + "FUNC" + " " + "setAnchorList()," + "anchorList.size():" + anchorList.size());
        // Clearing before addAll replaces the rows rather than appending; an empty list leaves the
        // adapter with zero items.
        mAnchorList.clear();
        mAnchorList.addAll(anchorList);
        // Rebinding sets the follow icons from each bean's fwstate. The tap handlers do not change
        // fwstate, so a local flip lasts only until the row is bound again.
        notifyDataSetChanged();
    }

    @Override
    public AttentionFansListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_item_attention_fans_list, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final UserBean anchor = mAnchorList.get(position);
        //判断是否关注
        String face = anchor.face;
        final int fwstate = anchor.fwstate;
        // Only 0, 1 and 3 are handled; for any other fwstate the icons keep the visibility the
        // recycled holder last had.
        if (fwstate == 0) { //0未关注
            holder.iv_followed.setVisibility(View.GONE);
            holder.iv_follow.setVisibility(View.VISIBLE);
        } else if (fwstate == 1) { //1已关注
            holder.iv_follow.setVisibility(View.GONE);
            holder.iv_followed.setVisibility(View.VISIBLE);
        } else if (fwstate == 3) { //3相互关注
            holder.iv_follow.setVisibility(View.GONE);
            holder.iv_followed.setVisibility(View.VISIBLE);
        }

        //如果是自己不显示关注标志
        String ggid = mAnchorList.get(position).guagua_id;
        long mUid = LiveSDKManager.getInstance().getUid();

        // Long.parseLong throws if guagua_id is null or not numeric. When the id matches the
        // logged-in uid, both icons are hidden, overriding the fwstate choice above.
        if (Long.parseLong(ggid)==mUid) {
            holder.iv_follow.setVisibility(View.GONE);
            holder.iv_followed.setVisibility(View.GONE);
        }

        //加载头像
        if (!TextUtils.isEmpty(anchor.face)) {
            // A null or empty face falls back to a default avatar URL that PublicUtils builds from
            // the user's id.
            holder.iv_header.setImageURI(Uri.parse(anchor.face));
        }else{
            holder.iv_header.setImageURI(Uri.parse(PublicUtils.getDefFaceURL(anchor.guagua_id)));
        }
        //设置性别
        holder.iv_sex.setImageResource (anchor.gender.equals("男")?R.drawable.li_icon_attention_boy:R.drawable.li_icon_attention_girl);
        // The uid is stored as a Long tag on the name view so itemClick can recover it from that
        // view without a position.
        holder.tv_realName.setTag(Long.valueOf(anchor.guagua_id));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick(holder.tv_realName);
            }
        });
        //设置用户名
        if (TextUtils.isEmpty(anchor.guagua_name)) {
            holder.tv_realName.setText(R.string.sdk_username_null);
        } else {
            holder.tv_realName.setText(anchor.guagua_name);
        }

        //设置个签
        if (TextUtils.isEmpty(anchor.signature)) {
            holder.describe.setText(R.string.sdk_sign_null);
        } else {
            holder.describe.setText(anchor.signature);
        }
        //设置vip
        if (!TextUtils.isEmpty(anchor.user_grade)) {
            // Maps the grade string to a drawable resource id. An empty grade clears the icon so a
            // recycled row does not show the previous user's level.
            int leavl_num = PublicUtils.setUserLeavl(anchor.user_grade);
            holder.iv_user_leavl.setImageResource(leavl_num);
        } else {
            holder.iv_user_leavl.setImageDrawable(null);
        }
        // Both listeners are replaced on every bind and capture this bind's position and holder.
        holder.iv_follow.setOnClickListener(new View.OnClickListener() { //没有关注
            @Override
            public void onClick(View v) {
                // Without a network the tap only shows a toast, and no request is sent and the
                // icons stay as they were.
                if (!Utils.isNetworkConnected(mContext)) {
                    ToastUtils.showToast(mContext, R.string.live_net_error);
                    return;
                }
                RoomRequest roomRequest = new RoomRequest();
                roomRequest.reqFollow(Long.valueOf(mAnchorList.get(position).guagua_id));

                position(position);//点击的position

                // The icons flip right after the request is issued, without waiting for any reply.
                holder.iv_follow.setVisibility(View.GONE);
                holder.iv_followed.setVisibility(View.VISIBLE);
            }
        });
        holder.iv_followed.setOnClickListener(new View.OnClickListener() { //已经关注
            @Override
            public void onClick(View v) {
                if (!Utils.isNetworkConnected(mContext)) {
                    ToastUtils.showToast(mContext, R.string.live_net_error);
                    return;
                }
                RoomRequest roomRequest = new RoomRequest();
                guagua_id = mAnchorList.get(position).guagua_id;
                roomRequest.cancelFollow(Long.valueOf(guagua_id));

                position(position);//点击的position

                // Mirrors the follow handler: the follow icon comes back and the followed icon
                // hides.
                holder.iv_follow.setVisibility(View.VISIBLE);
                holder.iv_followed.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mAnchorList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_realName; //昵称
        private TextView describe; //个签
        private ImageView iv_sex; //性别
        private ImageView iv_follow; //关注
        private ImageView iv_followed; //已经关注
        private SimpleDraweeView iv_header; //头像
        private ImageView iv_user_leavl; //vip

        public ViewHolder(View itemView) {
            super(itemView);
            tv_realName = (TextView) itemView.findViewById(R.id.tv_realName);
            describe = (TextView) itemView.findViewById(R.id.describe);
            iv_sex = (ImageView) itemView.findViewById(R.id.iv_sex);
            iv_follow = (ImageView) itemView.findViewById(R.id.iv_follow);
            iv_followed = (ImageView) itemView.findViewById(R.id.iv_followed);
            iv_header = (SimpleDraweeView) itemView.findViewById(R.id.iv_header);
            iv_user_leavl = (ImageView) itemView.findViewById(R.id.iv_user_leavl);
        }
    }

    /**
     * The tag must hold the Long set during binding, because the cast unboxes it and a missing tag
     * would throw. The uid is sent under the "userId" extra.
     */
    public void itemClick(TextView nameTV) {
        // 获取标签当中的 uid
        long uid = (Long) nameTV.getTag();
        // 进入个人信息页面
        Intent pintent = new Intent(mContext, PersonalMainActivity.class);
        // 传入UID
        pintent.putExtra("userId", uid);
        mContext.startActivity(pintent);
    }

}
