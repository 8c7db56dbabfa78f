/*
 * Pages through a list of live rooms, with one room playing at a time on the current page.
 * onCreate builds the list from the intent, finds the start room and hands both to the pager.
 * onPageChanged closes the previous LiveViewBuilder and creates a new one for the new page,
 * placing its view on that page. The activity's lifecycle calls are forwarded to the current
 * builder, with isResume tracking whether it should be resumed. RefreshEvent events whose page
 * name equals filterUUID merge a new anchor list into the shown one.
 */
package com.eldanex.commerce.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.RefreshEvent;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.widget.PageLiveView;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.RoomParams;
import com.eldanex.commerce.sdk.bean.HomeAnchor;
import com.eldanex.commerce.sdk.ui.LiveViewBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LivePageActivity extends FragmentActivity implements PageLiveView.OnPageListener, LiveViewBuilder.StateCallback {

	PageLiveView live_pager;
	PageLiveAdapter liveAdapter;
	LiveViewBuilder liveBuilder;
	List<HomeAnchor> anchorlist;

	/**
	 * Null when the intent has no "uuid" extra; refreshList compares event page names against it.
	 */
	String filterUUID;

	boolean isResume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livepageactivity);
		Intent intent = getIntent();
		live_pager = (PageLiveView) findViewById(R.id.live_pager);
		live_pager.setOnPageListener(this);
		filterUUID = intent.hasExtra("uuid") ? intent.getStringExtra("uuid") : null;

		HomeAnchor main = intent.getParcelableExtra("main");
		// Without a list, the pager shows only the main anchor and turning pages is disabled.
		if (intent.hasExtra("list")) {
			anchorlist = intent.getParcelableArrayListExtra("list");
		} else {
			live_pager.setTurnable(false);
			anchorlist = new ArrayList<HomeAnchor>();
			anchorlist.add(main);
		}

		int datasize = anchorlist.size();
		int position = 0;
		// The start page is the first entry that matches main on both guagua_id and roomId; with
		// no match, it stays at 0.
		for (int index = 0; index < datasize; index++) {
			HomeAnchor ancher = anchorlist.get(index);
			if (ancher.guagua_id.equals(main.guagua_id) && ancher.roomId.equals(main.roomId)) {
				position = index;
				break;
			}
		}

		liveAdapter = new PageLiveAdapter(anchorlist);
		live_pager.setPageAdapter(liveAdapter, position);

		EventBusManager.getInstance().register(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshList(RefreshEvent event) {
		if (event.getPageName().equals(filterUUID)) {
			refreshData(event.getDatalist());
		}
	}

	/**
	 * 刷新数据
	 * @param newlist
	 */
	public void refreshData(List<HomeAnchor> newlist) {
		int datasize = anchorlist.size();
		int current = live_pager.getCurrentIndex();
		// The loop walks backwards so that removing an index does not shift entries that have not
		// been visited yet. For example, removing index 4 leaves indices 0..3 where they were.
		for (int index = datasize - 1; index >= 0; index--) {
			// 当前播放项目不删除
			if (index == current) {
				continue;
			}
			HomeAnchor ancher = anchorlist.get(index);
			// Membership uses the list's contains, which compares entries with HomeAnchor.equals.
			if (!newlist.contains(ancher)) {
				anchorlist.remove(index);
				liveAdapter.noticeDeleteData(index);
			}
		}

		// 添加新进的数据
		datasize = newlist.size();
		for (int index = 0; index < datasize; index++) {
			HomeAnchor ancher = newlist.get(index);
			if (!anchorlist.contains(ancher)) {
				anchorlist.add(ancher);
				// New entries are appended, so the insert position is the last index: a list that
				// grows from 3 to 4 entries notifies position 3.
				int position = anchorlist.size();
				liveAdapter.noticeInsertData(position - 1);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (liveBuilder != null) {
			liveBuilder.doStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageChanged reads this flag to decide whether a newly created builder should also be
		// resumed.
		isResume = true;
		if (liveBuilder != null) {
			liveBuilder.doResume();
		}
	}

	@Override
	public void onPause() {
		isResume = false;
		if (liveBuilder != null) {
			liveBuilder.doPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		EventBusManager.getInstance().unregister(this);
		live_pager.setOnPageListener(null);
		if (liveBuilder != null) {
			liveBuilder.doClose();
			liveBuilder = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPageChanged(int position) {
		Log.i("LivePageActivity", "onPageChanged position:" + position);
		// The old room is paused only if it was resumed, and it is always closed before the next
		// room is created.
		if (liveBuilder != null) {
			if (isResume) {
				liveBuilder.doPause();
			}
			liveBuilder.doClose();
			liveBuilder = null;
		}

		// A negative position means no page is current, so no builder is created.
		if (position >= 0) {
			HomeAnchor current = anchorlist.get(position);
			RoomParams roomParams = createParams(current);

			liveBuilder = new LiveViewBuilder();
			liveBuilder.doCreate(this, roomParams, this);

			FrameLayout layout = (FrameLayout) live_pager.getCurrentItem();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
			// Passing the child count appends the live view last, so it is drawn above the page's
			// existing children; -1, -1 means match parent in both directions.
			layout.addView(liveBuilder.getContentView(), layout.getChildCount(), lp);
			liveBuilder.doStart();
			if (isResume) {
				liveBuilder.doResume();
			}
		}
	}

	@Override
	public void onTransmitor(HomeAnchor ancher) {
		// Uses the same guagua_id and roomId match as onCreate. An unknown anchor is appended and
		// the pager jumps to its new last index.
		int position = -1;
		int size = anchorlist.size();
		for (int index = 0; index < size; index++) {
			HomeAnchor data = anchorlist.get(index);
			if (data.guagua_id.equals(ancher.guagua_id) && data.roomId.equals(ancher.roomId)) {
				position = index;
				break;
			}
		}
		if (position >= 0) {
			live_pager.setPosition(position);
		} else {
			anchorlist.add(ancher);
			position = anchorlist.size();
			liveAdapter.noticeInsertData(position - 1);
			live_pager.setPosition(position - 1);
		}
	}

	@Override
	public void goCloseState() {
		finish();
	}

	private RoomParams createParams(HomeAnchor homeAnchor) {
		RoomParams params = new RoomParams();
		params.liveData = homeAnchor.liveData;
		// parseInt and parseLong throw NumberFormatException if roomId or guagua_id is not
		// numeric.
		params.roomId = Integer.parseInt(homeAnchor.roomId);
		params.referKey = "";
		params.uid = UserManager.getUserID();
		params.meck = UserManager.getMeck();
		params.anchorId = Long.parseLong(homeAnchor.guagua_id);
		params.anchorName = homeAnchor.userName;
		params.anchorHead = homeAnchor.bigHeadImg;
		params.isFollowed = false;
		return params;
	}

	public void onClick(View view) {
		if (liveBuilder != null) {
			liveBuilder.onClick(view);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (liveBuilder != null) {
			// The builder sees every touch first and its result is ignored; normal dispatch always
			// follows.
			liveBuilder.dispatchTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	public static class PageLiveAdapter extends PageLiveView.PagerAdapter {

		List<HomeAnchor> datalist;

		public PageLiveAdapter(List<HomeAnchor> datalist) {
			this.datalist = datalist;
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = convertView;
			// A recycled view is reused, and a new one is inflated only when none is passed in.
			if (view == null) {
				view = inflater.inflate(R.layout.item_livepager, null);
			}

			HomeAnchor ancher = datalist.get(position);
			SimpleDraweeView liveImage = (SimpleDraweeView) view.findViewById(R.id.liveImage);
			liveImage.setImageURI(Uri.parse(ancher.bigHeadImg));
			return view;
		}
	}
}
