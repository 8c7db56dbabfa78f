/*
 * Screen with two tabs, each holding an ActivityChatListView for one of two chat groups inside a
 * ViewPager. initView wires the tab labels, the back button and the pager. initData then loads
 * both lists through MSGMananger, builds one view per list and gives them to the pager's adapter.
 * Tab clicks move the pager, and the pager's page changes recolor the tabs through selectedTab.
 */
package com.eldanex.commerce.ui.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.widget.app.BaseFragmentActivity;
import com.eldanex.commerce.sdk.bean.ChatListDisplay;
import com.eldanex.commerce.sdk.room.im.MSGMananger;
import com.eldanex.commerce.sdk.ui.ChatPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatSelectActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private static final String TAG = "ChatSelectActivity";

	private TextView mGuanZhuTab;

	private TextView mWeiGuanZhuTab;

	private View mBack;

	private ViewPager mContentVP;

	/**
	 * These are page indices and must match the order in which the views are added to mVPList and
	 * the labels to mTabList.
	 */
	public static final int POS_GUANZHU = 0;
	public static final int POS_WEI_GUANZHU = 1;

	private ArrayList<ViewGroup> mVPList;

	private ArrayList<TextView> mTabList;

	private int mCurrentTab;

	private ActivityChatListView mGuanZhu;

	private List<ChatListDisplay> mGuanZhuList;

	private ActivityChatListView mWeiGuanZhu;

	private List<ChatListDisplay> mWeiGuanZhuList;

	private ChatPagerAdapter chatPagerAdapter;

	/**
	 * ARGB colors: the selected tab is opaque and the normal tab is half-transparent white.
	 */
	private static final int COLOR_TAB_SELECTED = 0xfff92e3f;

	private static final int COLOR_TAB_NORMAL = 0x7fffffff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.li_activity_chat_select);
		// initView must run first, because initData sets the adapter on mContentVP, which initView
		// looks up.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initData() {
		mVPList = new ArrayList<ViewGroup>(2);
		mGuanZhuList = new ArrayList<ChatListDisplay>();
		mWeiGuanZhuList = new ArrayList<ChatListDisplay>();
		// Fills both lists in one call. The views built below keep these same list objects and add
		// to them as events arrive.
		MSGMananger.getInstance().loadGuanZhuMSGList(mGuanZhuList, mWeiGuanZhuList);

		mGuanZhu = new ActivityChatListView(ChatSelectActivity.this, mGuanZhuList, true);
		mWeiGuanZhu = new ActivityChatListView(ChatSelectActivity.this, mWeiGuanZhuList, false);
		mVPList.add(mGuanZhu);
		mVPList.add(mWeiGuanZhu);
		chatPagerAdapter = new ChatPagerAdapter(mVPList);
		mContentVP.setAdapter(chatPagerAdapter);

		// Set here and in onClick only; swipes change the page without updating it.
		mCurrentTab = POS_GUANZHU;
	}

	private void initView() {
		mTabList = new ArrayList<TextView>(2);
		mContentVP = (ViewPager) findViewById(R.id.view_pager);
		mContentVP.addOnPageChangeListener(this);

		mGuanZhuTab = (TextView) findViewById(R.id.guanzhu);
		mGuanZhuTab.setOnClickListener(this);

		mWeiGuanZhuTab = (TextView) findViewById(R.id.weiguanzhu);
		mWeiGuanZhuTab.setOnClickListener(this);

		mTabList.add(mGuanZhuTab);
		mTabList.add(mWeiGuanZhuTab);

		mBack = findViewById(R.id.layout_back);
		mBack.setOnClickListener(this);

		mGuanZhuTab.setSelected(true);
		mGuanZhuTab.setTextColor(COLOR_TAB_SELECTED);
		mWeiGuanZhuTab.setTextColor(COLOR_TAB_NORMAL);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.guanzhu) {
			// Changing the page also fires onPageSelected, which is what recolors the tabs for a
			// click.
			mContentVP.setCurrentItem(POS_GUANZHU);
			mCurrentTab = POS_GUANZHU;
		} else if (id == R.id.weiguanzhu) {
			mContentVP.setCurrentItem(POS_WEI_GUANZHU);
			mCurrentTab = POS_WEI_GUANZHU;
		}
		// 返回按钮
		else if (id == R.id.layout_back) {
			finish();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		selectedTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * With position 1, index 0 is deselected and gets the normal color, and index 1 is selected
	 * and gets the selected color. Any index outside 0..1 leaves both tabs unselected.
	 */
	private void selectedTab(int position) {
		for (int i = 0; i < mTabList.size(); i++) {
			boolean isShow = position == i ? true : false;
			mTabList.get(i).setSelected(isShow);
			mTabList.get(i).setTextColor(isShow ? COLOR_TAB_SELECTED : COLOR_TAB_NORMAL);
		}
	}

	@Override
	protected boolean hasCustomTitle() {
		return false;
	}
}
