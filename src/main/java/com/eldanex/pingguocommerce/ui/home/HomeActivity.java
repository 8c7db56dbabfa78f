/*
 * Hosts a two-page ViewPager, with a home list fragment at index 0 and a personal fragment at
 * index 1, and two FrameLayout tabs that switch between them. onCreate builds the fragment list,
 * hands it to MyPagerAdapter and wires both tabs to onClick. It also sends a logged-out user to
 * LoginActivity with a "from" extra of 1. Tab clicks and the back button set the title, the select
 * helper, both tabs' selected flags and the pager page together, so they stay in step.
 */
package com.eldanex.pingguocommerce.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.eldanex.modules.widget.MessageDialog;
import com.eldanex.pingguocommerce.R;
import com.eldanex.pingguocommerce.adapter.MyPagerAdapter;
import com.eldanex.pingguocommerce.util.CurrentUser;
import com.eldanex.pingguocommerce.util.ThemeConfig;
import com.eldanex.pingguocommerce.ui.BaseFragmentActivity;
import com.eldanex.pingguocommerce.ui.personal.LoginActivity;
import com.eldanex.pingguocommerce.ui.personal.PersonalFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {

	private boolean themeEnabled;
	private FragmentManager fragmentManager;
	private ViewPager viewPager;
	private FrameLayout homeTab;
	private FrameLayout personalTab;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private PagerAdapter pagerAdapter;

	@Override
	public void onBackPressed() {
		// Back on page 1 (the personal page) returns to page 0 with the same steps as a home tab
		// click, so back does not leave the activity from there.
		if (viewPager.getCurrentItem() == 1) {
			setTitle("\u9996\u9875");
			selectHomeTab();
			homeTab.setSelected(true);
			personalTab.setSelected(false);
			viewPager.setCurrentItem(0);
		} else if (viewPager.getCurrentItem() == 0) {
			// On page 0, back does not finish the activity directly: it shows a dialog whose
			// cancel button has a null listener and whose apply button is handled by
			// ExitConfirmListener.
			final MessageDialog dialog = new MessageDialog(this);
			dialog.setMessage(R.string.exit_prompt);
			dialog.setNegativeButton(R.string.prompt_cancel, null);
			dialog.setPositiveButton(R.string.prompt_apply, new ExitConfirmListener(this));
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch changes the title, the helper, both tab flags and the page index (0 home, 1
		// personal) as one group; updating only some of them would leave the highlighted tab out
		// of step with the page.
		switch (v.getId()) {
		case R.id.home_tab:
			setTitle("\u9996\u9875");
			selectHomeTab();
			homeTab.setSelected(true);
			personalTab.setSelected(false);
			viewPager.setCurrentItem(0);
			break;
		case R.id.personal_tab:
			setTitle("\u6211\u7684");
			selectPersonalTab();
			homeTab.setSelected(false);
			personalTab.setSelected(true);
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme must run before super.onCreate and setContentView, or the chosen theme would
		// not apply to the inflated layout.
		themeEnabled = ThemeConfig.isEnabled();
		if (themeEnabled) {
			setTheme(R.style.Theme_AppDefault);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The order of these adds fixes the page indexes that onBackPressed and onClick rely on: 0
		// is home, 1 is personal.
		fragments.add(HomeFragmentList1.create());
		fragments.add(PersonalFragment.newInstance());

		fragmentManager = getSupportFragmentManager();
		viewPager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new MyPagerAdapter(fragmentManager, fragments);
		viewPager.setAdapter(pagerAdapter);
		// The limit equals the fragment count (2), so both pages stay alive while the user
		// switches between them.
		viewPager.setOffscreenPageLimit(fragments.size());
		homeTab = (FrameLayout) findViewById(R.id.home_tab);
		personalTab = (FrameLayout) findViewById(R.id.personal_tab);
		homeTab.setOnClickListener(this);
		personalTab.setOnClickListener(this);
		homeTab.setSelected(true);
		setTitle("\u9996\u9875");
		initTabs();
		selectHomeTab();
		// The check runs after the layout is built, so the home UI already exists under
		// LoginActivity; this activity is not finished.
		if (!CurrentUser.isLoggedIn()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("from", 1);
			startActivity(intent);
		}
	}

	@Override
	public void onRightBtnClick(View v) {
		startActivity(new Intent(this, RoomHistroyActivity.class));
	}

	public void onHistoryBtnClick(View v) {
		startActivity(new Intent(this, RoomHistroyActivity.class));
	}

}
