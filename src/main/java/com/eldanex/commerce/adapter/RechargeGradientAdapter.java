/*
 * RecyclerView adapter listing recharge tiers, each row showing the coin amount and price of a
 * RechargeGradient. Tapping a row makes it the only selected tier in the shared list, then rebinds
 * every row so the selection shows, and finally passes the tier to the OnRechargeItemListener. The
 * selection lives in the items' isSelected flags, so it survives rebinding and belongs to whoever
 * holds the list.
 */
package com.eldanex.commerce.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.RechargeGradient;

import java.util.ArrayList;
import java.util.Iterator;

public class RechargeGradientAdapter extends RecyclerView.Adapter<RechargeGradientAdapter.ViewHolder> {
	private ArrayList<RechargeGradient> mRechargeGradients;
	private Context mContext;

	public RechargeGradientAdapter(Context context, ArrayList<RechargeGradient> rechargeGradients) {
		mRechargeGradients = rechargeGradients;
		mContext = context;
	}

	private OnRechargeItemListener mOnRechargeItemListener;

	public void setOnRechargeItemListener(OnRechargeItemListener onRechargeItemListener) {
		this.mOnRechargeItemListener = onRechargeItemListener;
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private TextView mBeanTV, mMoneyTV;
		private View mItemView;

		public ViewHolder(View itemView) {
			super(itemView);
			mItemView = itemView;
			mBeanTV = (TextView) itemView.findViewById(R.id.tv_recharge_item_bean);
			mMoneyTV = (TextView) itemView.findViewById(R.id.tv_recharge_item_money);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The tier comes from the tag set in onBindViewHolder. Without a listener the click is
			// ignored and the selection does not change.
			if (mMoneyTV != null && mMoneyTV.getTag() != null && mOnRechargeItemListener != null) {
				RechargeGradient rechargeGradient = (RechargeGradient) mMoneyTV.getTag();
				// Every item is cleared first, so exactly one tier is selected afterwards.
				Iterator<RechargeGradient> iterator = mRechargeGradients.iterator();
				while (iterator.hasNext()) {
					RechargeGradient tmpRechargeGradient = iterator.next();
					tmpRechargeGradient.isSelected = false;
				}
				rechargeGradient.isSelected = true;
				notifyDataSetChanged();
				mOnRechargeItemListener.itemClick(rechargeGradient);
			}
		}
	}

	@Override
	public RechargeGradientAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_adapter_recharge_gradient_item,
				parent, false);
		ViewHolder viewHolder = new ViewHolder(itemView);
		return viewHolder;
	}


	@Override
	public void onBindViewHolder(RechargeGradientAdapter.ViewHolder holder, int position) {

		RechargeGradient rechargeGradient = mRechargeGradients.get(position);
		// Coins are the price times 2000, so money 6 shows "12000币" and "￥6".
		holder.mBeanTV.setText(rechargeGradient.money * 2000 + "币");
		holder.mMoneyTV.setText("￥" + rechargeGradient.money);
		holder.mMoneyTV.setTag(rechargeGradient);
		// Both branches are needed because a recycled holder keeps the selected state of its
		// previous item.
		if (rechargeGradient.isSelected)
			holder.mItemView.setSelected(true);
		else
			holder.mItemView.setSelected(false);

	}

	@Override
	public int getItemCount() {
		return mRechargeGradients.size();
	}

	public interface OnRechargeItemListener {
		public void itemClick(RechargeGradient rechargeGradient);
	}
}
