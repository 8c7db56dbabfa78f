/*
 * Feeds a horizontal list of room users, and each row shows an identity badge, the user's name and
 * the uid in parentheses. The adapter keeps the ArrayList it is given rather than a copy. setList
 * swaps that reference without notifying, so the view shows the change only after the caller
 * notifies it.
 */
package com.eldanex.commerce.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.ui.room.RoomActivity;
import com.eldanex.commerce.sdk.ui.room.RoomUserIdentityView;

import java.util.ArrayList;

public class HorizontalListViewAdapter extends BaseAdapter {

	ArrayList<RoomUser> mList;
	RoomActivity mContext;

	/**
	 * The context is typed as RoomActivity, though here it is used only for inflation.
	 */
	public HorizontalListViewAdapter(RoomActivity context, ArrayList<RoomUser> currentUserList) {
		mList = currentUserList;
		mContext = context;
	}

	public void setList(ArrayList<RoomUser> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they do not stay with a user when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Inflating without a parent drops the item root's layout_ attributes.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_private_view, null);
			holder.textView = (TextView) convertView.findViewById(R.id.tv_private_names);
			holder.tv_zhuboId = (TextView) convertView.findViewById(R.id.tv_zhuboId);
			holder.identityView = (RoomUserIdentityView) convertView.findViewById(R.id.identityView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		RoomUser mUser = mList.get(position);
		// Both equip-state fields and the uid go to the identity view, which decides the badge.
		holder.identityView.display(mUser.m_i64EquipState2, mUser.m_i64EquipState, mUser.uid);
		holder.textView.setText(mList.get(position).name);
		// For example, uid 12345 is shown as "(12345)".
		holder.tv_zhuboId.setText("(" + String.valueOf(mList.get(position).uid) + ")");
		return convertView;
	}

	public static class Holder {
		TextView textView;
		TextView tv_zhuboId;
		RoomUserIdentityView identityView;
	}
}
