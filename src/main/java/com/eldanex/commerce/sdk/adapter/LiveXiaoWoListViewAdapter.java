/*
 * Shows room users as a list of head images with names for the little-home view. Each row
 * downloads m_szFaceUrl through an ImageDownloadThread created with the adapter, or shows a
 * default header image when that URL is null. The list is held by reference, and setmList replaces
 * it without a refresh call, so the caller must notify the list view.
 */
package com.eldanex.commerce.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.bean.UserListFace;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.utils.ImageDownloadThread;

import java.util.ArrayList;

/**
 * 小窝的头像显示
 *
 */
public class LiveXiaoWoListViewAdapter extends BaseAdapter {

	ArrayList<RoomUser> mList;
	Context mContext;

	/**
	 * A single downloader created in the constructor serves every row's avatar.
	 */
	private ImageDownloadThread mImageDownloadThread = null;

	public LiveXiaoWoListViewAdapter(Context context, ArrayList<RoomUser> currentUserList, ArrayList<UserListFace.UserFace> list) {
		mList = currentUserList;
		mContext = context;
		mImageDownloadThread = new ImageDownloadThread();
	}

	public void setmList(ArrayList<RoomUser> list) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.live_xiaowo_item, null);
			holder.iv_header = (ImageView) convertView.findViewById(R.id.iv_xiaowo_live_header);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			// Setting the name view selected lets marquee scrolling run if the layout asks for it.
			// This is done once per inflated view.
			holder.tv_name.setSelected(true);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RoomUser roomUser = mList.get(position);

		// 下载头像
		if(roomUser.m_szFaceUrl!=null){
			mImageDownloadThread.download(mList.get(position).m_szFaceUrl, holder.iv_header, mContext,
					102);
			holder.tv_name.setText(mList.get(position).name);
		}else{
			// Setting the default image here stops a recycled row from keeping the previous user's
			// avatar.
			holder.iv_header.setImageResource(R.drawable.xiaowo_header_normal);
			holder.tv_name.setText(mList.get(position).name);
		}


		return convertView;
	}

	public static class ViewHolder {
		ImageView iv_header;
		TextView tv_name;
	}
}
