/*
 * Binds Gift items into grid cells, filling each cell's image, name, price or description and
 * count badge, and reports taps to a registered OnGiftClickCallBack. Selection is shared through
 * the static GiftDialog.selectedGift and lastSelectedHolder, so one highlight is kept across every
 * adapter instance and setSelectedItem clears the old one before marking the new one. A ring
 * animation starts only on the gift whose id equals APPLEID while the BannerModel mission checks
 * pass. The holder that started it is remembered, and every later tap passes that holder's button
 * to the callback.
 */
package com.eldanex.commerce.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.widget.ui.ArrayListAdapter;
import com.eldanex.commerce.lib.widget.ui.GImageButton;
import com.eldanex.commerce.sdk.bean.Gift;
import com.eldanex.commerce.sdk.ui.room.BannerModel;
import com.eldanex.commerce.sdk.ui.room.GiftDialog;

public class RoomGiftAdapter extends ArrayListAdapter<Gift> {

	public static final String TAG = "RoomGiftAdapter";

	private ImageLoader imageLoader;

	/**
	 * Holder currently highlighted; because it is static, one highlight spans every adapter
	 * instance, and setSelectedItem clears it before highlighting another.
	 */
	public static Holder lastSelectedHolder = null;

	private OnGiftClickCallBack giftClickCallBack;

	private static final String APPLEID = "3821";
	/**
	 * Scratch holder shared by getView calls; each bind overwrites it with the holder of the view
	 * being filled.
	 */
	private Holder holder = null;

	/**
	 * Last holder whose ring animation was started in getView; the click listener passes its
	 * button for whichever gift is tapped, or null until a ring has started.
	 */
	private Holder clickAnimationHolder;

	public interface OnGiftClickCallBack {
		void onGiftClick(Gift gift, View view, ImageButton imgButtonMissionCircle);
	}

	public RoomGiftAdapter(Context context) {
		super(context);
	}

	private class OnGiftClickListener implements View.OnClickListener {
		private Gift gift;

		@Override
		public void onClick(View v) {

			// The tap is recorded as the selection before the callback runs, so the next getView
			// pass highlights this gift.
			GiftDialog.selectedGift = gift;
			if (giftClickCallBack != null) {
				if (clickAnimationHolder != null) {
					giftClickCallBack.onGiftClick(gift, v, clickAnimationHolder.btnGiftCircleAnim);
				} else {
					giftClickCallBack.onGiftClick(gift, v, null);
				}
			}
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Gift gift = mList.get(position);
		// A view is bound only when none is recycled, when the parent holds exactly position
		// children, or when this gift is the selected one; any other recycled view is returned
		// with its old content.
		if (convertView == null || parent.getChildCount() == position
				|| (GiftDialog.selectedGift != null && TextUtils.equals(GiftDialog.selectedGift.giftId, gift.giftId))) {
			// gift dialog pager is mulit , selected one need highlight

			LogUtils.i(TAG, "RoomGiftAdapter " + gift.typeName + " getView position:" + position);
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(mContext, R.layout.gift_item, null);
				holder.giftImage = (SimpleDraweeView) convertView.findViewById(R.id.giftImage);
				holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
				holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
				holder.giftSelectorView = convertView.findViewById(R.id.gift_backgroud);
				holder.packageGiftNotice = (TextView) convertView.findViewById(R.id.packageGiftNotice);
				holder.btnGiftCircleAnim = (GImageButton) convertView.findViewById(R.id.btnGiftCircleAnim);
				holder.listener = new OnGiftClickListener();
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.giftImage.setImageURI(Uri.parse(gift.giftViewSrc));

			// The ring needs the gift id to equal APPLEID and both mission checks to pass, plus
			// either the task-from-mission or the first-entry-today check.
			boolean baseCondition = gift.giftId.equals(APPLEID) && BannerModel.isDoSendAppleMission()
					&& BannerModel.isNewMissionQualify();
			if (baseCondition && (BannerModel.isTaskFromNewMission() || BannerModel.isTodayFirstEnterRoom())) {
				// 启动任务动画
				holder.btnGiftCircleAnim.setVisibility(View.VISIBLE);
				holder.btnGiftCircleAnim.setTag(holder);
				holder.btnGiftCircleAnim.setOnClickListener(holder.listener);
				clickAnimationHolder = holder;

				// The button's drawable must be an AnimationDrawable for this cast; starting only
				// when it is not running keeps a rebind from restarting the frames.
				AnimationDrawable mAnimation = (AnimationDrawable) holder.btnGiftCircleAnim.getDrawable();
				if (!mAnimation.isRunning()) {
					mAnimation.start();
				}
			} else {
				holder.btnGiftCircleAnim.setVisibility(View.GONE);
			}
			holder.txtName.setText(gift.name);
			// Type 1 gifts show their description; others show the price followed by the coin name
			// string, so a price of 10 shows "10" and then that text.
			if (gift.giftType == 1) {
				holder.txtPrice.setText(gift.giftDesc);
			} else {
				holder.txtPrice.setText(gift.giftPrice + convertView.getContext().getString(R.string.coin_name));
			}
			holder.listener.gift = gift;

			// A positive giftNum shows the count badge; zero or a negative value hides it.
			if (gift.giftNum > 0) {
				holder.packageGiftNotice.setVisibility(View.VISIBLE);
				holder.packageGiftNotice.setText(String.valueOf(gift.giftNum));
			} else {
				holder.packageGiftNotice.setVisibility(View.GONE);
			}
			if (GiftDialog.selectedGift != null && TextUtils.equals(GiftDialog.selectedGift.giftId, gift.giftId)) {
				setSelectedItem(convertView);
			} else {
				holder.giftSelectorView.setBackgroundColor(Color.TRANSPARENT);
			}

			convertView.setOnClickListener(holder.listener);
		} else {
			LogUtils.i(TAG, "RoomGiftAdapter" + " <getView> drop" + position);
		}
		return convertView;
	}

	/**
	 * 高亮选中的礼物项，并取消上一个选中项的高亮
	 * 
	 * @param v
	 */
	public static void setSelectedItem(View v) {
		// If the view carries no Holder tag, the old highlight is still cleared and
		// lastSelectedHolder becomes null.
		Holder holder = (Holder) v.getTag();
		if (lastSelectedHolder != null) {
			lastSelectedHolder.giftSelectorView.setBackgroundColor(Color.TRANSPARENT);
		}
		if (holder != null) {
			// The selected cell hides its ring animation button.
			holder.btnGiftCircleAnim.setVisibility(View.GONE);
			holder.giftSelectorView.setBackgroundResource(R.drawable.room_gift_item_pressed);
		}
		lastSelectedHolder = holder;
	}

	public void setOnGiftClickCallBack(OnGiftClickCallBack callback) {
		this.giftClickCallBack = callback;
	}

	public class Holder {
		public SimpleDraweeView giftImage;
		public View giftSelectorView;
		public TextView txtName;
		public TextView txtPrice;
		public TextView packageGiftNotice;
		public GImageButton btnGiftCircleAnim;
		public OnGiftClickListener listener;
	}
}
