package com.eldanex.commerce.sdk.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.eldanex.commerce.lib.widget.ui.LoopPagerAdapterWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A pager over ready-made page views. In a LoopViewPager the position packs the pager position and
 * the page index (LoopPagerAdapterWrapper); a page shown at both a copy and its own position sits
 * where it was added last, and only leaving that position takes it out.
 */
public class ViewPageAdapter extends PagerAdapter {
	private final List<View> mViews;
	private final Map<View, Integer> mShownAt = new HashMap<View, Integer>();

	public ViewPageAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(LoopPagerAdapterWrapper.getReal(position));
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		mShownAt.put(view, LoopPagerAdapterWrapper.getVirtual(position));
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Integer shownAt = mShownAt.get(object);
		if (shownAt == null || shownAt == LoopPagerAdapterWrapper.getVirtual(position)) {
			container.removeView((View) object);
		}
	}

	/** Pages may be removed or replaced, so every page is looked up again on a change. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
