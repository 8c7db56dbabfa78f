/*
 * Shows a category pager above a pull-to-refresh list that serves as the empty state. newInstance
 * stores a RoomCategory with flag 1. onCreateView copies that object's categories and gives the
 * pager a HomePagerAdapter. createFragment turns a category index into a page: type 1 gives a grid
 * that reports back through PageSelector, type 3 gives a web page kept in webFragment. Page
 * changes go to the activity, cast to HomeHost in onAttach, and to an optional PageListener.
 * refresh, refreshGrid, selectCategory and updateGridCategory act on the fragments list and do
 * nothing while it is empty.
 */
package com.eldanex.pingguocommerce.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldanex.guagua.widget.CannotScrollViewPager;
import com.eldanex.guagua.widget.GPullToRefreshListView;
import com.eldanex.guagua.widget.PageSelector;
import com.eldanex.pingguocommerce.R;
import com.eldanex.pingguocommerce.model.CategoryItem;
import com.eldanex.pingguocommerce.model.RoomCategory;
import com.eldanex.pingguocommerce.util.PayNavigator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends HomeBaseFragment implements ViewPager.OnPageChangeListener, PageSelector, CategoryListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private static boolean initialized = false;

	/**
	 * onCreateView reads "roomcate" only when "flag" is 1, so a fragment made here always gets its
	 * adapter.
	 */
	public static final HomeFragment newInstance(RoomCategory roomcategory) {
		HomeFragment f = new HomeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("flag", 1);
		bundle.putSerializable("roomcate", roomcategory);
		f.setArguments(bundle);
		return f;
	}
	/**
	 * Holds the latest web page built by createFragment; onPageSelected refreshes it when position
	 * 1 is shown.
	 */
	public HomeFragmentWeb webFragment;
	private PageListener pageListener;
	private HomeHost host;
	CannotScrollViewPager viewPager;

	GPullToRefreshListView listView;
	List<CategoryItem> categories = new ArrayList<CategoryItem>();
	List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * i must be below categories.size() or get throws; any category type other than 1 or 3 returns
	 * null.
	 */
	public final Fragment createFragment(int i, RoomCategory roomCategory) {
		CategoryItem category = categories.get(i);
		HomeBaseFragment fragment = null;
		switch (category.type) {
		case 1:
			HomeFragmentGrid homeFragmentGrid = HomeFragmentGrid.create(i, category, roomCategory);
			fragment = homeFragmentGrid;
			homeFragmentGrid.setPageSelector(this);
			break;
		case 3:
			// Each type-3 category overwrites this field, so only the most recently created web
			// page is tracked.
			webFragment = HomeFragmentWeb.create(category.url);
			fragment = webFragment;
			break;
		}
		return fragment;
	}

	public final int getCurrentPage() {
		return viewPager.getCurrentItem();
	}

	public final boolean isFirstPage() {
		return viewPager.getCurrentItem() == 0;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement HomeHost.
		host = (HomeHost) activity;
	}

	@Override
	public final void onCategoryClicked(RoomCategory roomCategory) {
		if (pageListener != null) {
			pageListener.onCategoryChanged(roomCategory);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_layout, null);
		listView = (GPullToRefreshListView) view.findViewById(R.id.commerce_listview_home);
		listView.setEmptyView(new TextView(getActivity()));
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);
		viewPager = (CannotScrollViewPager) view.findViewById(R.id.activity_co_pager);
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(this);
		viewPager.lockScroll();
		Bundle bundle = getArguments();
		if (bundle.getInt("flag") == 1) {
			RoomCategory roomCategory = (RoomCategory) bundle.getSerializable("roomcate");
			// categories is a field that outlives the view, so clearing first keeps a recreated
			// view from duplicating entries.
			categories.clear();
			categories.addAll(roomCategory.getCategories());
			viewPager.setAdapter(new HomePagerAdapter(this, getChildFragmentManager(), roomCategory));
		}
		PayNavigator.checkPending(getActivity(), false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPageScrollStateChanged(int scrollState) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (host != null) {
			host.onPageChanged(position);
		}
		if (pageListener != null) {
			if (position == 0) {
				pageListener.onFirstPageSelected();
			} else {
				pageListener.onOtherPageSelected();
			}
		}

		if (position == 1 && webFragment != null) {
			webFragment.refresh();
		}

	}

	@Override
	public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (pageListener != null) {
			pageListener.onRefresh();
		}
	}

	@Override
	public final void refresh() {
		// The size check keeps the current pager index inside fragments; the cast assumes every
		// entry is a HomeBaseFragment.
		if (viewPager != null && categories.size() != 0 && fragments != null && fragments.size() > viewPager.getCurrentItem()) {
			Fragment f = fragments.get(viewPager.getCurrentItem());
			if (f != null) {
				((HomeBaseFragment) f).refresh();
			}
		}
	}

	public final void refreshGrid() {
		if (fragments != null && fragments.size() > 0) {
			Fragment f = fragments.get(0);
			if (f instanceof HomeFragmentGrid) {
				((HomeFragmentGrid) f).reload();
			}
		}
	}

	public final void selectCategory(int categoryId, String url) {
		// falls back to the first page when no category matches
		int pos = 0;

		// Stops at the first id match, so duplicate ids pick the lowest index; for ids [5, 8, 8]
		// and categoryId 8, pos is 1.
		for (int i = 0; i < categories.size(); i++) {
			CategoryItem category = categories.get(i);
			if (categoryId == category.id) {
				pos = i;
				break;
			}
		}

		// pos is never negative; with no categories, 0 < 0 fails and nothing happens.
		if (pos >= 0 && pos < categories.size()) {
			viewPager.setCurrentItem(pos, true);
			// The url is loaded only when the page at pos is a HomeFragmentWeb; grid pages ignore
			// it.
			if (fragments != null && fragments.size() > 0) {
				Fragment f = fragments.get(pos);
				if (f instanceof HomeFragmentWeb) {
					((HomeFragmentWeb) f).loadUrl(url);
				}
			}
		}
	}

	@Override
	public final void setCurrentPage(int page) {
		// Does nothing when already on that page; otherwise it jumps without a smooth scroll.
		if (viewPager.getCurrentItem() != page) {
			viewPager.setCurrentItem(page, false);
		}

	}

	/**
	 * Returns this so a call can chain onto newInstance.
	 */
	public final HomeFragment setListener(PageListener pageListener) {
		this.pageListener = pageListener;
		return this;
	}

	public final void showEmptyState() {
		PayNavigator.clearPending();
		listView.setVisibility(View.VISIBLE);
		listView.stopRefresh();
		// findViewOf searches the activity. The method shows the empty layout, centres the empty
		// layout inside home_empty_view with wrap-content params, and makes that view the list's
		// empty view.
		View view = findViewOf(R.id.commerce_empty_layout);
		show(view);
		view = findViewOf(R.id.home_empty_view);
		View emptyLayout = view.findViewById(R.id.commerce_empty_layout);
		RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParameters.addRule(RelativeLayout.CENTER_IN_PARENT);
		emptyLayout.setLayoutParams(layoutParameters);
		listView.setEmptyView(view);
	}

	public final void hideEmptyState() {
		PayNavigator.clearPending();
		// Runs only while the list is not GONE, so repeated calls do nothing until showEmptyState
		// makes it visible again.
		if (listView.getVisibility() != View.GONE) {
			View view = findViewOf(R.id.commerce_empty_layout);
			hide(view);
			view = findViewOf(R.id.home_empty_view);
			hide(view);
	
			listView.stopRefresh();
			listView.setVisibility(View.GONE);
		}
	}

	public final void updateGridCategory(RoomCategory roomCategory) {
		// Like refreshGrid, this treats only index 0 as the grid; other pages are not updated.
		if (fragments != null && fragments.size() > 0) {
			Fragment f = fragments.get(0);
			if (f instanceof HomeFragmentGrid) {
				((HomeFragmentGrid) f).setCategory(roomCategory);
			}
		}
	}
}
