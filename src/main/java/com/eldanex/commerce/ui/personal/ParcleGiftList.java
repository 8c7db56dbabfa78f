/*
 * Shows the user's parcel gifts in a four-column grid with pull-to-refresh. doRefresh sends
 * HomeRequest.reqUserParcelGift, and the reply arrives as a ParcelUserGift event in onGiftList on
 * the main thread, which creates or refreshes GiftAdapter and toggles the empty prompt. The
 * refreshing flag links the two: it is set when a request goes out and cleared only by onGiftList.
 * An item decoration draws a solid border around every visible cell and dashed outlines for the
 * empty slots when fewer than four cells exist.
 */
package com.eldanex.commerce.ui.personal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.ParcelUserGift;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;
import com.eldanex.commerce.widget.PullToRefreshView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParcleGiftList extends LiveBaseFragmentActivity implements PullToRefreshView.OnRefreshListener{

	private RecyclerView recyclerView;
	private PullToRefreshView refreshView;
	private GiftAdapter giftAdapter;
	private LinearLayout promptView;
	private HomeRequest homeRequest;
	/**
	 * While true, doRefresh sends no new request; only onGiftList clears it.
	 */
	private boolean refreshing;
	

	@Override
	public boolean hasCustomTitle() {
		return true;
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parcle_gift_list);

		setTitle("我的礼包");
		promptView = (LinearLayout) findViewById(R.id.promptView);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			Path drawPath;
			Paint linePaint;
			Paint dashPaint;
			// Offsets stay zero, so borders are drawn over each cell's own edges without adding
			// spacing.
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			}

			@Override
			public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
				// The path and both paints are created on the first draw and reused after that.
				if(drawPath == null)
					drawPath = new Path();
				if(linePaint == null) {
					// The width rounds density to whole pixels: density 2.0 gives (int)2.5 = 2,
					// and density 3.0 gives 3.
					float density = parent.getResources().getDisplayMetrics().density;
					int strokeWidth = (int)(0.5f + density);
					linePaint = new Paint();
					linePaint.setStyle(Paint.Style.STROKE);
					linePaint.setStrokeWidth(strokeWidth);
					linePaint.setColor(Color.parseColor("#e3e3e3"));
				}
				if(dashPaint == null) {
					float density = parent.getResources().getDisplayMetrics().density;
					int strokeWidth = (int)(0.5f + density);
					// Dash and gap are each 3dp rounded: at density 2.0, (int)(0.5 + 6.0) = 6, so
					// 6px on and 6px off, with phase 1.
					int px3 = (int)(0.5f + density * 3.0f);
					dashPaint = new Paint();
					dashPaint.setStyle(Paint.Style.STROKE);
					dashPaint.setStrokeWidth(strokeWidth);
					dashPaint.setColor(Color.parseColor("#e3e3e3"));
					PathEffect effects = new DashPathEffect(new float[] { px3,px3 ,px3,px3}, 1);
					dashPaint.setPathEffect(effects);
				}
				int childCount = parent.getChildCount();
				for(int i= 0;i < childCount;i++) {
					View view = parent.getChildAt(i);
					parent.getChildLayoutPosition(view);
					int left = view.getLeft();
					int right = view.getRight();
					int top = view.getTop();
					int bottom = view.getBottom();
					// Each visible child gets a solid rectangle along its own bounds.
					c.drawRect(left, top, right, bottom, linePaint);
				}
				// 不足一行时用虚线补齐空位
				if(childCount > 0 && childCount < 4) {
					// With one to three children, the missing slots are outlined using the first
					// child's width. For example, two children 180px wide starting at 0 give
					// dashed slots at 360–540 and 540–720. Each path draws the top, right and
					// bottom sides; the left edge lies on the previous cell's border.
					View view = parent.getChildAt(0);
					int left = view.getLeft();
					int right = view.getRight();
					int top = view.getTop();
					int bottom = view.getBottom();
					int item_width = right - left;
					for(int i= childCount;i < 4;i++) {
						int item_left = left + i * item_width;
						int item_right = item_left + item_width;
						drawPath.reset();
						drawPath.moveTo(item_left, top);
						drawPath.lineTo(item_right, top);
						drawPath.lineTo(item_right, bottom);
						drawPath.lineTo(item_left, bottom);
						c.drawPath(drawPath, dashPaint);
					}
				}
			}
		});
		// Four columns; the lookup gives every item span 1, so each item takes exactly one cell.
		GridLayoutManager lm = new GridLayoutManager(getApplicationContext(), 4);
		lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 1;
			}
		});
		recyclerView.setLayoutManager(lm);
		refreshView.setOnRefreshListener(this);
		EventBusManager.getInstance().register(this);

		homeRequest = new HomeRequest();
		doRefresh();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		EventBusManager.getInstance().unregister(this);
		super.onDestroy();
	}
	public void doRefresh() {
		// Drops repeat calls while a request is in flight, so a pull during loading sends nothing
		// new.
		if(!refreshing) {
			refreshing = true;
			homeRequest.reqUserParcelGift();
		}
	}

	@Override
	public void onRefresh() {
		doRefresh();
		Runnable action = new Runnable() {
			@Override
			public void run() {
				refreshView.setRefreshing(false);
			}		
		};
		// The spinner hides after 1000 ms whatever the request does, including a pull that
		// doRefresh ignored.
		refreshView.postDelayed(action, 1000);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGiftList(ParcelUserGift data) {
		// The first reply creates the adapter even when unsuccessful; later replies replace the
		// list only on success. The prompt shows whenever the adapter has no items.
		refreshing = false;
		if(giftAdapter == null) {
			giftAdapter = new GiftAdapter(data.getDatalist());
			recyclerView.setAdapter(giftAdapter);
		}else {
			if (data.isSuccess()) {
				giftAdapter.update(data.getDatalist());
				giftAdapter.notifyDataSetChanged();
			}
		}
		promptView.setVisibility(giftAdapter.getItemCount()>0?View.GONE:View.VISIBLE);
	}

	static class GiftAdapter extends RecyclerView.Adapter<GiftHolder> {
		List<ParcelUserGift.UserGift> datalist;

		public GiftAdapter(List<ParcelUserGift.UserGift> datalist) {
			this.datalist = datalist;
		}

		public void update(List<ParcelUserGift.UserGift> datalist) {
			// Replaces only the list reference; the caller must call notifyDataSetChanged, as
			// onGiftList does.
			this.datalist = datalist;
		}

		@Override
		public GiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View itemView = inflater.inflate(R.layout.item_parcelgift, parent, false);
			return new GiftHolder(itemView);
		}

		@Override
		public void onBindViewHolder(GiftHolder holder, int position) {
			ParcelUserGift.UserGift data = datalist.get(position);
			// The count is shown as goodsnum followed by "个", and the image loads from imgurl.
			holder.giftCount.setText(data.goodsnum+"个");
			holder.giftImage.setImageURI(Uri.parse(data.imgurl));
		}

		@Override
		public int getItemCount() {
			return datalist.size();
		}
	}

	static class GiftHolder extends RecyclerView.ViewHolder{
		SimpleDraweeView giftImage;
		TextView giftCount;

		public GiftHolder(View itemView) {
			super(itemView);
			giftImage = (SimpleDraweeView)itemView.findViewById(R.id.giftImage);
			giftCount =(TextView)itemView.findViewById(R.id.giftCount);
		}
	}
}
