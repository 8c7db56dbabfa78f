/*
 * Hosts the square screen as a tab container. Four child pages are bound to the four children of
 * the tab bar, the second page is shown first, and the pager keeps all of them alive. Child pages
 * report back through onPagementResult with a request code and a pageIndex extra, which lets them
 * switch the visible tab. The search and message icons each open their own activity.
 */
package com.eldanex.commerce.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.ui.page.TabConfig;
import com.eldanex.commerce.ui.page.TabControl;
import com.eldanex.commerce.ui.page.TabDisplay;
import com.eldanex.commerce.widget.TabBarLayout;

/**
 * 主页 => 广场页面
 * 
 */
public class MainSquare2 extends TabControl implements View.OnClickListener {

	private static final String TAG = MainSquare2.class.getSimpleName();

	/**
	 * Each TabConfig is tagged with one of these codes, so onPagementResult can tell which child
	 * page sent a result.
	 */
	private final static int REQUEST_ROOMLIST = 1;
	private final static int REQUEST_LIVELIST = 2;
	private final static int REQUEST_RECOMMEND = 3;
	private final static int REQUEST_ATTENTION_MAIN = 4;

	private ImageView iv_search; // 搜索跳转
	private ImageView iv_msg; // 消息跳转
	
	@Override
	public TabDisplay getTabDisplay() {
		// The display is looked up on every call rather than cached, so it only resolves after
		// setContentView has run.
		return (TabDisplay) findViewById(R.id.tabDisplay);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_square2);
		
		iv_search = (ImageView) findViewById(R.id.iv_square_search);
		iv_msg = (ImageView) findViewById(R.id.iv_msg);
		
		iv_search.setOnClickListener(this);
		iv_msg.setOnClickListener(this);

		final TabBarLayout barLayout = (TabBarLayout) findViewById(R.id.barLayout);

		// The bar's child order decides the tab index that switchCurrent uses: 0 is attention, 1
		// is recommend, 2 is the live list and 3 is the room list.
		View menu0 = barLayout.getChildAt(0);
		TabConfig page0 = new TabConfig(menu0, new TabAttentionMain(), this)
				.setRequestCode(REQUEST_ATTENTION_MAIN);

		View menu1 = barLayout.getChildAt(1);
		TabConfig page1 = new TabConfig(menu1, new TabRecommend(), this)
				.setRequestCode(REQUEST_RECOMMEND);

		View menu2 = barLayout.getChildAt(2);
		TabConfig page2 = new TabConfig(menu2, new TabLivelist2(), this).setRequestCode(REQUEST_LIVELIST);
		
		View menu3 = barLayout.getChildAt(3);
		TabConfig page3 = new TabConfig(menu3, new TabRoomlist2(), this).setRequestCode(REQUEST_ROOMLIST);
		
		displayChildren(page0, page1, page2, page3);
		// Index 1 opens on the recommend tab. The offscreen limit of 4 set next exceeds the three
		// other pages, so no tab is torn down when the user swipes away from it.
		switchCurrent(1);
		
		//预加载
		getTabDisplay().setOffscreenPageLimit(4);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		if (requestCode == REQUEST_LIVELIST && resultCode == Activity.RESULT_OK) {
			// -1 is the default when "pageIndex" is absent, so a result without it is ignored. For
			// example, pageIndex 3 switches to the room list tab. Only RESULT_OK results from the
			// live list, attention and recommend pages are acted on.
			if (null != data && data.getInt("pageIndex", -1) != -1) {
				int pageIndex = data.getInt("pageIndex");
				switchCurrent(pageIndex);
			}
		}else if(requestCode == REQUEST_ATTENTION_MAIN && resultCode == Activity.RESULT_OK){
			if (null != data && data.getInt("pageIndex", -1) != -1) {
				int pageIndex = data.getInt("pageIndex");
				switchCurrent(pageIndex);
			}
		}else if (requestCode == REQUEST_RECOMMEND && resultCode == Activity.RESULT_OK) {
			if (null != data && data.getInt("pageIndex", -1) != -1) {
				int pageIndex = data.getInt("pageIndex");
				switchCurrent(pageIndex);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.iv_square_search){
			Intent intent = new Intent(getContext(), SearchActivity.class);
			startActivity(intent);
			
		}else if(v.getId() == R.id.iv_msg){
			Intent intent = new Intent(getContext(), SystemMessageActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public String getPageName() {
		return "广场页面";
	}
}
