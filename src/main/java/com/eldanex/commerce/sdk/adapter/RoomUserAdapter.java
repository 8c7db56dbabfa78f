/*
 * Shows room users as a RecyclerView list of head images with level badges, one ViewHolder per
 * row. On bind each holder stores its RoomUser as the row view's tag, and on tap it reads the user
 * back from that tag. Users whose uid is at least 56700000000 open a RoomUserInfoDialog2 built
 * from the list data. Other users trigger a server request for their details, and the tap sets the
 * public type field to 1.
 */
package com.eldanex.commerce.sdk.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.bean.RoomUserInfo;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.ui.RoomUserInfoDialog2;
import com.eldanex.commerce.sdk.utils.PublicUtils;

import java.util.List;

public class RoomUserAdapter extends RecyclerView.Adapter<RoomUserAdapter.ViewHolder> {
	private List<RoomUser> mUserInfos;
	private Context mContext;
	private RoomRequest mRoomRequest;
	/**
	 * Set to 1 when a tap sends a server request; nothing in this adapter sets it back.
	 */
	public int type = 0; // 0 普通点击

	public RoomUserAdapter(List<RoomUser> userInfos, Context context) {
		mUserInfos = userInfos;
		mRoomRequest = new RoomRequest();
		mContext = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_room_user_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		// Positions past the list end are skipped, leaving the holder with whatever it showed
		// before.
		if (position < mUserInfos.size()) {
			RoomUser roomUser = mUserInfos.get(position);
			holder.bindData(roomUser);
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return mUserInfos != null ? mUserInfos.size() : 0;
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private SimpleDraweeView userHeadImg; // 该数据将会显示在该ViewHolder
		private SimpleDraweeView userTypeImg;
		private View itemView;

		public ViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;

			userHeadImg = (SimpleDraweeView) itemView.findViewById(R.id.li_img_user_head);
			userTypeImg = (SimpleDraweeView) itemView.findViewById(R.id.li_img_user_type);

			itemView.setOnClickListener(this);
		}

		public void bindData(RoomUser roomUserInfo) {
			// onClick finds the user through this tag; a null user leaves a null tag, which fails
			// the instanceof check, so tapping does nothing.
			itemView.setTag(roomUserInfo);
			// Without a face URL the level badge is hidden and the head image is cleared.
			if (roomUserInfo != null && roomUserInfo.m_szFaceUrl != null) {
				userHeadImg.setImageURI(Uri.parse(roomUserInfo.m_szFaceUrl));
				userTypeImg.setVisibility(View.VISIBLE);
				// The grade is narrowed from long to int before it is mapped to a badge drawable.
				userTypeImg.setBackgroundResource(PublicUtils.getUserListLeavel((int) roomUserInfo.m_i64UserGrade));
			} else {
				userHeadImg.setImageURI((Uri) null);
				userTypeImg.setVisibility(View.GONE);
			}

		}

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag instanceof RoomUser) {
				RoomUser userInfo = (RoomUser) v.getTag();
				// At or above this uid the dialog is filled from the row's own id, name and face
				// with level "0"; below it, reqRoomUserInfo asks for the listed fields instead.
				if (userInfo.uid >= 56700000000L) {
					RoomUserInfo rUserInfo = new RoomUserInfo();
					rUserInfo.guagua_id = userInfo.uid;
					rUserInfo.guagua_name = userInfo.name;
					rUserInfo.face = userInfo.m_szFaceUrl;
					rUserInfo.user_level = "0";
					RoomUserInfoDialog2 dialog2 = new RoomUserInfoDialog2(mContext,rUserInfo,2);
					dialog2.show();
				} else {
					mRoomRequest.reqRoomUserInfo(userInfo.uid, "gradelevel,face,income,fnum,pos");
					type = 1;
				}
			}
		}

	}
}
