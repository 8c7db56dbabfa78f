/*
 * Builds a horizontal bar of three equally weighted tabs (chat, audience, private mic) and keeps
 * one of them highlighted. init inflates one item view per tab, tags it with its index as a string
 * and highlights the first tab. A click, or a call to slideToClick, reads that tag back, records
 * it in tagIndex, logs an analytics event, repaints every tab and then tells the registered
 * listener. updateRoomUserCount rewrites only the audience tab's label.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.statistics.UmengAgent;
import com.eldanex.commerce.lib.utils.Utils;

/**
 * 房间页面切换标签
 */
public class RoomTabBar extends LinearLayout implements View.OnClickListener {
	/**
	 * Passed to reSetView during init to mean no explicit choice: tab 0 is highlighted and every
	 * tip badge is hidden.
	 */
	public static final int INIT_ALL_VIEW=-1;
	/**
	 * 初始化公屏显示
	 */
	public static final int PUBLIC_MESSAGE=0;
	/**
	 * 观众列表tableview显示
	 */
	public static final int ROOM_USER=1;
	/**
	 * 私麦tableview显示
	 */
	public static final int PRIVATE_MIC_LIST=2;

	private static final int TAB_NUM = 3;

	private int tagIndex = 0;// 当前选中标签的位置
	private OnRoomTabBarListener onRoomTabBarListener;

	/**
	 * Labels indexed by tab position; the audience label keeps a %s slot that is filled with ""
	 * for a plain label or with "(n)" by updateRoomUserCount.
	 */
	String tabTag[] = new String[] { "聊天", "观众%s", "私麦" };
	public View[] views;
	/**
	 * Set on every slideToClick call; onClick always records false here.
	 */
	public boolean isFromSlide = false;// 是否由滑动触发

	public RoomTabBar(Context context) {
		super(context);
		init();
	}

	public RoomTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public int getTagIndex() {
		return tagIndex;
	}

	public OnRoomTabBarListener getOnRoomTabBarListener() {
		return onRoomTabBarListener;
	}

	public void setOnRoomTabBarListener(OnRoomTabBarListener onRoomTabBarListener) {
		this.onRoomTabBarListener = onRoomTabBarListener;
	}

	/**
	 * 初始化标签栏，默认选中第一个标签
	 */
	private void init() {
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.room_bg_tab);
		views = new View[TAB_NUM];
		for (int i = 0; i < TAB_NUM; ++i) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.room_tab_bar_item, null);
			views[i] = view;
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.weight = 1;
			view.setLayoutParams(layoutParams);
			TextView txt = (TextView) view.findViewById(R.id.txtName);
			txt.setText(String.format(tabTag[i], ""));
			view.setOnClickListener(this);
			// The index stored as a String is the only link between a view and its tab;
			// slideToClick parses it back, and a view without a tag is ignored there.
			view.setTag(String.valueOf(i));
			addView(view);
		}
		reSetView(INIT_ALL_VIEW);
	}

	// 重置view
	private void reSetView(int selectIndex) {
		for (int i = 0; i < TAB_NUM; ++i) {
			View view = views[i];
			TextView txt = (TextView) view.findViewById(R.id.txtName);
			TextView roomTipBar=(TextView)view.findViewById(R.id.roomTipBar);
			// A selectIndex of -1 falls back to tab 0, so the bar never starts with nothing
			// highlighted.
			if (i == selectIndex||(i==0&&selectIndex==-1)) {
				view.findViewById(R.id.iv_indicator).setVisibility(VISIBLE);
				txt.setTextColor(getResources().getColor(R.color.tab_bar_color));
			} else {
				view.findViewById(R.id.iv_indicator).setVisibility(INVISIBLE);
				txt.setTextColor(getResources().getColor(R.color.black));
			}
			if(selectIndex==-1){
				roomTipBar.setVisibility(GONE);
			}
		}
	}

	/**
	 * 点击标签切换到对应页面
	 */
	@Override
	public void onClick(View v) {
		slideToClick(v, false);
	}

	/**
	 * Also lets callers select a tab by passing one of views, e.g. slideToClick(views[2], true)
	 * stores 2, highlights the private mic tab and calls onChangedTab(2).
	 */
	public void slideToClick(View v, boolean isFromSlide) {
		this.isFromSlide=isFromSlide;
		Object tag = v.getTag();
		if (tag != null) {
			int index = Utils.parseStr2Int(tag.toString());
			// Updated before the listener runs, so getTagIndex already returns the new tab inside
			// onChangedTab.
			tagIndex = index;
			UmengAgent.onEvent(getContext(), "roomTab", String.format(tabTag[index], ""));
			changeTabState(index);
			if (onRoomTabBarListener != null) {
				onRoomTabBarListener.onChangedTab(index);
			}
		}
	}

	private void changeTabState(int selectIndex) {

		for (int i = 0; i < TAB_NUM; ++i) {
			View view = views[i];
			TextView txt = (TextView) view.findViewById(R.id.txtName);
			if (i == selectIndex) {
				view.findViewById(R.id.iv_indicator).setVisibility(VISIBLE);
				txt.setTextColor(getResources().getColor(R.color.red));
			} else {
				view.findViewById(R.id.iv_indicator).setVisibility(INVISIBLE);
				txt.setTextColor(getResources().getColor(R.color.black));
			}
		}
	}

	/**
	 * 更新头 Tab 观众数量
	 * 
	 * @param userCount
	 */
	public void updateRoomUserCount(int userCount) {
		// A negative count is shown as zero; a count of 25 gives the label 观众(25).
		if (userCount <= 0)
			userCount = 0;
		View view = views[ROOM_USER];
		if (view != null) {
			TextView txt = (TextView) view.findViewById(R.id.txtName);
			if (txt != null)
				txt.setText(String.format(tabTag[ROOM_USER], "(" + String.valueOf(userCount) + ")"));
		}
	}

	public interface OnRoomTabBarListener {
		void onChangedTab(int tabIndex);

	}
}
