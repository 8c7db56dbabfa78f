package com.eldanex.commerce.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldanex.commerce.R;

import java.util.List;

/**
 * The cells of the room's "more" grid: a name (string resource) over an icon (drawable resource).
 * The item id is the icon's resource id, which the grid's click handler tells the cells apart by.
 */
public class RoomMoreGridViewAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<Integer> mNames;
	private final List<Integer> mPics;

	public RoomMoreGridViewAdapter(Context context, List<Integer> names, List<Integer> pics) {
		mContext = context;
		mNames = names;
		mPics = pics;
	}

	@Override
	public int getCount() {
		return Math.min(mNames.size(), mPics.size());
	}

	@Override
	public Object getItem(int position) {
		return mNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mPics.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.room_more_grid_item, parent, false);
		}
		TextView cell = (TextView) convertView.findViewById(R.id.txt_more_name);
		cell.setText(mNames.get(position));
		cell.setCompoundDrawablesWithIntrinsicBounds(0, mPics.get(position), 0, 0);
		return convertView;
	}
}
