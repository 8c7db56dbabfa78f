/*
 * Binds search results, one per row, to a single item layout and handles taps on that row. Each
 * ViewHolder fills its views from a SearchResult and keeps that result as the item view's tag. A
 * single click handler then reads the tag and acts on the tapped view. The follow and
 * cancel-follow buttons send a request with the user's uid. A tap on the item root enters the
 * user's live room when a room id is present, and otherwise opens the user's personal page.
 */
package com.eldanex.commerce.adapter;

import android.app.Activity;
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
import com.eldanex.commerce.bean.SearchResult;
import com.eldanex.commerce.sdk.bean.HomeAnchor;
import com.eldanex.commerce.sdk.cmdHandler.bean.LiveData;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.ui.PersonalMainActivity;
import com.eldanex.commerce.utils.UIUtils;

import java.util.ArrayList;

/**
 * 搜索结果适配器
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {
    private ArrayList<SearchResult> mResultList;
    private String mKeyword;
    private static final int HIGH_LIGHT_COLOR = 0xFFFF4578;
    public int mPosition;
    public Context mContext;

    /**
     * Stores the given position in mPosition and returns it.
     */
    public int position(int position) {
        mPosition  = position;
        return mPosition;
    }

    /**
     * context is kept for entering a live room and is later cast to Activity, so it must be an
     * Activity.
     */
    public SearchResultAdapter(ArrayList<SearchResult> resultList, String keyword, Context context) {
        this.mResultList = resultList;
        this.mKeyword = keyword;
        this.mContext = context;
    }
    @Override
    public SearchResultAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_adapter_search_result_item,
                parent, false);
        return new SearchResultAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchResultAdapter.ViewHolder holder, int position) {
        holder.bindData(mResultList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null result list is treated as empty.
        return mResultList != null ? mResultList.size() : 0;
    }

    /**
     * One listener instance serves the whole row and both follow buttons. onClick tells them apart
     * by view id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView ivPic;
        View vIsLiving;
        TextView tvContent;
        ImageView ivSex;
        ImageView ivLevel;
        TextView tvUserDesc;
        ImageView ivFollow;
        ImageView ivCancelFollow;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPic = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic);
            vIsLiving = itemView.findViewById(R.id.v_is_living);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            ivSex = (ImageView) itemView.findViewById(R.id.iv_sex);
            ivLevel = (ImageView) itemView.findViewById(R.id.iv_level);
            tvUserDesc = (TextView) itemView.findViewById(R.id.tv_user_desc);
            ivFollow = (ImageView) itemView.findViewById(R.id.iv_follow);
            ivCancelFollow = (ImageView) itemView.findViewById(R.id.iv_cancel_follow);

            itemView.setOnClickListener(this);
            ivFollow.setOnClickListener(this);
            ivCancelFollow.setOnClickListener(this);

        }

        public void bindData(SearchResult searchResult) {
            ivPic.setImageURI(Uri.parse(searchResult.headImgSmall));
            vIsLiving.setVisibility(searchResult.isMic ? View.VISIBLE : View.GONE);
            tvContent.setText(searchResult.getNickName());
            // Only the string "0" picks the male icon; any other value, null included, shows the
            // female icon.
            ivSex.setImageResource("0".equals(searchResult.gender) ? R.drawable.li_global_male :
                    R.drawable.li_global_female);
            tvUserDesc.setText(searchResult.desc);
            // Exactly one of the two follow buttons is visible, chosen by the current follow
            // state.
            if (searchResult.isFollow) {
                ivCancelFollow.setVisibility(View.VISIBLE);
                ivFollow.setVisibility(View.GONE);
            } else {
                ivFollow.setVisibility(View.VISIBLE);
                ivCancelFollow.setVisibility(View.GONE);
            }
            // The tag is how onClick finds the result bound to this recycled row.
            itemView.setTag(searchResult);
        }

        @Override
        public void onClick(View v) {
            Object tag = itemView.getTag();
            if (tag instanceof SearchResult) {
                SearchResult searchResult = (SearchResult) tag;
                // Live data is parsed on every click, follow taps included, but only the
                // room-entry branch uses it.
                LiveData anchorLiveData = UIUtils.getLiveData(searchResult.live_data);
                if (v.getId() == R.id.iv_follow){
                    new RoomRequest().reqFollow(searchResult.uid);
                }else if (v.getId() == R.id.iv_cancel_follow){
                    new RoomRequest().cancelFollow(searchResult.uid);
                }else if (v.getId() == R.id.search_result_item_root) {
                    // A non-empty room_id means the user has a live room to enter. Otherwise the
                    // personal page opens with the uid as the "userId" extra.
                    if (!TextUtils.isEmpty(searchResult.room_id)) {
                        final String roomId = searchResult.room_id;
                        final long uid = searchResult.uid;
                        final String username = searchResult.nickName;
                        final String bigHeadImg = searchResult.headImgSmall;
                        HomeAnchor anchor = new HomeAnchor();
                        anchor.liveData = anchorLiveData;
                        anchor.roomId = roomId;
                        // The numeric uid becomes the anchor's string id.
                        anchor.guagua_id = uid + "";
                        anchor.userName = username;
                        anchor.bigHeadImg = bigHeadImg;
                        Activity activity = (Activity) mContext;
                        UIUtils.enterLiveRoom(activity,anchor);
                    }else {
                        Intent intent = new Intent(v.getContext(), PersonalMainActivity.class);
                        intent.putExtra("userId", searchResult.uid);
                        v.getContext().startActivity(intent);
                    }
                }
            }
        }
    }
}
