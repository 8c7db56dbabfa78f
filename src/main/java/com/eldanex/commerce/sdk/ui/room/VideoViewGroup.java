/*
 * Holds VideoView pages in a ViewPager so the user can swipe between video streams. Three pages,
 * for indexes 0 to 2, are built at start. changeMicCount drops back to the single page at index 0,
 * or restores the two extra pages, and then rebuilds the adapter over the same list. Selecting a
 * page starts rendering on that page and stops it on the others. Pager events are passed on to an
 * optional outside listener, and clicks on any page go to the listener given to
 * setOnClickListener.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.adapter.ViewPageAdapter;
import com.eldanex.player.PlayerManager;

import java.util.ArrayList;

/**
 * 用ViewPager承载多个VideoView，左右滑动切换视频
 * 
 */
public class VideoViewGroup extends FrameLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/** TAG */
	private static final String TAG = "VideoViewGroup";
	/** 视频数量 */
	public static final int VIEW_NUM = 3;

	public ViewPager videoViewPager;
	ViewPageAdapter viewPageAdapter;
	public ArrayList<View> pageViews;

	private Handler handler = new Handler();
	/**
	 * Stays 0 until changeMicCount runs. It is set to the requested count, or to 3 when three
	 * pages are requested.
	 */
	public int curMicCount = 0;
	private View.OnClickListener onClickListener;
	private int lastSelectMicIndex;
	private int currentMicIndex;
	private ViewPager.OnPageChangeListener onPageChangeListener;

	/** VideoSurface的初始索引值 为主播 */
	private int anchorIndex = 0;

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public VideoViewGroup(Context context) {
		super(context);
		init(context);
	}

	public VideoViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setLastSelectMicIndex(int lastSelectMicIndex) {
		this.lastSelectMicIndex = lastSelectMicIndex;
	}

	public ViewPager.OnPageChangeListener getOnPageChangeListener() {
		return onPageChangeListener;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
		this.onPageChangeListener = onPageChangeListener;
	}

	/**
	 * init
	 * 
	 */
	private void init(Context context) {
		LayoutInflater.from(getContext()).inflate(R.layout.video_view_group, this);
		videoViewPager = (ViewPager) findViewById(R.id.videoViewPager);
		pageViews = new ArrayList<View>();
		initChild(0, (byte) 0);
		initChild(1, (byte) 0);
		initChild(2, (byte) 0);
		initViewPager();
	}

	/**
	 * 改变麦位数量时更改显示内容
	 * 
	 * @param count
	 */
	public void changeMicCount(int count) {
		LogUtils.d(TAG, "playerState: " + videoViewPager.getChildCount() + " new count: " + count);
		// Nothing is rebuilt when the count matches the pager's child count. The adapter is
		// recreated in every case.
		if (count != videoViewPager.getChildCount()) {
			if (count != 3) {
				if (pageViews.size() > 1) {
					// Listeners are removed before the list is cleared, so the discarded views
					// stop receiving player callbacks.
					onDestory();
					pageViews.clear();
					initChild(0, (byte) 0);
					LogUtils.i(TAG, "remove video" + pageViews.size());
				}
				curMicCount = count;
			} else {
				// The extra pages are added only when exactly one page exists, so repeated calls
				// do not duplicate them.
				if (pageViews.size() == 1) {
					initChild(1, (byte) 0);
					initChild(2, (byte) 0);
				}
				curMicCount = 3;
			}
		}
		initViewPager();
	}

	/**
	 * 获取麦位数量
	 * 
	 * @return
	 */
	public int getMicCount() {
		return curMicCount;
	}

	/**
	 * 初始化单个VideoViewItem
	 * 
	 * @param index
	 * @param micType
	 */
	public void initChild(int index, byte micType) {
		Context context = getContext();
		final VideoView viewItem = new VideoView(context, index, micType);
		// Every page shares this id, so onClick recognizes a click on any page by the id alone.
		viewItem.setId(R.id.videoViewItem);
		viewItem.setOnClickListener(this);
		pageViews.add(viewItem);
	}

	public int getCurrentMicIndex() {
		return videoViewPager.getCurrentItem();
	}

	/**
	 * initViewPager
	 */
	public void initViewPager() {
		viewPageAdapter = new ViewPageAdapter(pageViews);
		videoViewPager.setAdapter(viewPageAdapter);

		viewPageAdapter.notifyDataSetChanged();
		videoViewPager.setOnPageChangeListener(this);
		if (anchorIndex != -1) {
			setCurrentItem(lastSelectMicIndex);
		}
	}

	public ViewPageAdapter getViewPageAdapter() {
		return viewPageAdapter;
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentMicIndex = position;
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageSelected(position);
		}
		// Page selection also switches rendering, so only the selected page keeps its GL thread
		// running.
		setCurrVideoStatus(position);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.videoViewItem && onClickListener != null) {
			onClickListener.onClick(v);
		}
	}

	public void setCurrVideoStatus(int viewPagerIndex) {
		PlayerManager.getInstance();
		for (int i = 0; i < pageViews.size(); i++) {
			if (i == viewPagerIndex) {
				VideoView videoView = (VideoView) pageViews.get(i);
				videoView.ensureRendering();
			} else {
				VideoView videoView = (VideoView) pageViews.get(i);
				videoView.stopRendering();
			}
		}
	}

	public void onDestory() {
		for (int i = 0; i < pageViews.size(); i++) {
			VideoView videoView = (VideoView) pageViews.get(i);
			videoView.removeListener();
		}
	}

	public int getCurrentItem() {
		return videoViewPager.getCurrentItem();
	}

	public void setCurrentItem(int index) {
		if (videoViewPager != null && 0 <= index && index < videoViewPager.getChildCount()) {
			// The pager steps through each page from 0 up to the target in turn. For example,
			// index 2 calls setCurrentItem with 0, then 1, then 2.
			for (int i = 0; i < index + 1; i++) {
				videoViewPager.setCurrentItem(i);
			}
		} else {
			anchorIndex = index;
		}
	}

	public View getStateView() {
		View v = null;
		// Every page is a VideoView, so the loop ends on the last page's state view. An empty list
		// returns null.
		for (View view : pageViews) {
			if (view instanceof VideoView) {
				VideoView videoView = (VideoView) view;
				v = videoView.getStateView();
			}
		}
		return v;
	}
}
