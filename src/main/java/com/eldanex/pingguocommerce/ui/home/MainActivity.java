/*
 * Runs the app's home screen, a ViewPager whose pages are built from the room categories that the
 * sliding category-list fragment delivers, followed by one notice page and one personal page, with
 * three bottom tabs and, in action-bar mode, matching menu items. Category callbacks call
 * setupPages to rebuild the page list and adapter, then selectCategory records currentCategory and
 * currentPosition, moves the pager when asked and updates the title. Because the page count
 * depends on how many categories arrived, updateTabIndexes recomputes homeIndex, noticeIndex and
 * mineIndex before each of them is read. onCreate registers message-count and version callbacks
 * that onDestroy unregisters, starts background services and routes launch intents to a room or a
 * web page.
 */
package com.eldanex.pingguocommerce.ui.home;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanex.guagua.widget.TitleTabBar;
import com.eldanex.modules.callback.core.CallbackManager;
import com.eldanex.modules.utils.CommonUtils;
import com.eldanex.modules.utils.LogUtils;
import com.eldanex.modules.utils.PrefsUtils;
import com.eldanex.modules.widget.ConfirmDialog;
import com.eldanex.modules.widget.GImageButton;
import com.eldanex.pingguocommerce.AppConfig;
import com.eldanex.pingguocommerce.GuaGuaApplication;
import com.eldanex.pingguocommerce.R;
import com.eldanex.pingguocommerce.adapter.CategoryMoreListener;
import com.eldanex.pingguocommerce.adapter.MyPagerAdapter;
import com.eldanex.pingguocommerce.dialog.RecommendAppDialog;
import com.eldanex.pingguocommerce.model.AccountPrefs;
import com.eldanex.pingguocommerce.model.RoomCategory;
import com.eldanex.pingguocommerce.model.RoomDetail;
import com.eldanex.pingguocommerce.model.UpdateInfo;
import com.eldanex.pingguocommerce.net.request.ClientInfoRequest;
import com.eldanex.pingguocommerce.net.request.StartupRequest;
import com.eldanex.pingguocommerce.service.MessageCountService;
import com.eldanex.pingguocommerce.service.StatisticsService;
import com.eldanex.pingguocommerce.stats.StatisticsHelper;
import com.eldanex.pingguocommerce.ui.BaseSlidingFragmentActivity;
import com.eldanex.pingguocommerce.ui.notice.NoticeFragment;
import com.eldanex.pingguocommerce.ui.personal.LoginActivity;
import com.eldanex.pingguocommerce.ui.personal.PersonalFragment;
import com.eldanex.pingguocommerce.ui.personal.TheNewMissionActivity;
import com.eldanex.pingguocommerce.util.ApiLevel;
import com.eldanex.pingguocommerce.util.ContextHelper;
import com.eldanex.pingguocommerce.util.CurrentUser;
import com.eldanex.pingguocommerce.util.PayNavigator;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class MainActivity extends BaseSlidingFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, CategoryMoreListener, HomeFragmentEvent,
		RoomCateListFragmentEvent, HomeHeaderTabEvent, com.jeremyfeinstein.slidingmenu.lib.m,
		com.jeremyfeinstein.slidingmenu.lib.p {

	/**
	 * Pages of the pager in display order: one per category from setupPages, then the notice page,
	 * then the personal page. The list stays empty until categories load, so code that indexes
	 * into it assumes a load has happened.
	 */
	List<Fragment> fragments = new ArrayList<Fragment>();
	public RoomCateListFragment cateListFragment;

	public TitleTabBar titleTabBar;
	private MessageCountCallback messageCountCallback;
	private GImageButton detailsButton;
	private GImageButton menuButton;
	private TextView titleView;
	private FrameLayout topTabContainer;
	ImageView glamourView;

	FrameLayout homeTab;
	FrameLayout noticeTab;
	FrameLayout mineTab;
	ViewPager viewPager;
	PagerAdapter pagerAdapter;
	private int titleTabIndex;
	/**
	 * Null until showNewVersionTip looks the view up, which is why onClick checks it for null
	 * before hiding it.
	 */
	View newVersionTip;
	private View mineRedPoint;
	/**
	 * Decided once in onCreate from ApiLevel.isModern(). It picks the theme, whether the action
	 * bar or the custom window title carries header_bar, and whether the options menu is inflated
	 * and updated.
	 */
	private boolean useActionBar;
	private VersionCheckCallback versionCheckCallback;

	/**
	 * Static. It is set at the very start of onCreate and read in onResume to log the elapsed
	 * milliseconds.
	 */
	public static long startTime;

	private ArrayList<RoomCategory> categories;
	/*
	 *  存储当前主页面选中的品类
	 */
	private RoomCategory currentCategory;
	private RoomCategory gridCategory;

	/**
	 * 当前页面选中的tab下标
	 */
	public int currentPosition;
	/**
	 * The three fields below are recomputed by updateTabIndexes before every use. Their defaults
	 * of 0, 1 and 2 assume only one category page.
	 */
	int homeIndex;// 主页
	int noticeIndex;// 消息页
	int mineIndex;// 我的页

	Menu optionsMenu;

	/**
	 * Set by onCategoriesReloaded and cleared by d(). While it is set, d() runs the full
	 * selectCategory path for the category at currentPosition instead of only moving the pager.
	 */
	public boolean categoriesReloaded = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		startTime = System.currentTimeMillis();
		// The theme must be applied before super.onCreate creates any views, or it does not take
		// effect.
		useActionBar = ApiLevel.isModern();
		if (useActionBar) {
			//高版本
			setTheme(R.style.Theme_GuaGua_MaterialDesign);
		}

		super.onCreate(savedInstanceState);

		LogUtils.info("MainActivity", "onCreate");

		// 注册未读消息和申请主播的callback
		LogUtils.debug("initMessageCountCallBack");
		// The callback is kept in a field so onDestroy can unregister the same instance.
		messageCountCallback = new MessageCountCallback(this);
		CallbackManager.getInstance().getDispatcher().register(messageCountCallback);
		MessageCountService.start(0L);

		if (!useActionBar) {
			// requestWindowFeature has to come before setContentView. The custom title is filled
			// with header_bar later through setFeatureInt.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		PayNavigator.setup(this, false);

        // The list fragment is created before the sliding menu is configured because it is
        // registered below as the menu's open listener.
        cateListFragment = new RoomCateListFragment();
        cateListFragment.setRoomCateListFragmentEvent(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.home_cate_list, cateListFragment).commit();

		// customize the SlidingMenu
		SlidingMenu menu = i();
		menu.c(R.drawable.shadow_left);
		menu.setOnOpenListener(cateListFragment);
		menu.setOnToggleListener(this);

		// Only a screen width of exactly 480 gets the main_480 layout; every other width uses
		// main.
		if(PayNavigator.getScreenWidth() == 480){
			setContentView(R.layout.main_480);
		}else{
			setContentView(R.layout.main);
		}

		if(useActionBar){
			// In action-bar mode the header inside the layout is hidden, because the same
			// header_bar layout is installed below as the action bar's custom view.
			findViewById(R.id.headerbar).setVisibility(View.GONE);
		}

		glamourView = (ImageView) findViewById(R.id.vpi_center_man_glamour);

		homeTab = (FrameLayout) findViewById(R.id.vpi_home);
		noticeTab = (FrameLayout) findViewById(R.id.vpi_notice);
		mineTab = (FrameLayout) findViewById(R.id.vpi_center);

		homeTab.setOnClickListener(this);
		noticeTab.setOnClickListener(this);
		mineTab.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.home_pager);
		// The home tab starts selected because the pager starts at position 0.
		homeTab.setSelected(true);
		viewPager.setOnPageChangeListener(this);
		mineRedPoint = findViewById(R.id.vpi_center_msg_point);
		i().setOnClosedListener(
				this);
		if (useActionBar) {
			//4.0
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			View customView = getLayoutInflater().inflate(R.layout.header_bar, null);
			actionBar.setCustomView(customView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
		} else {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.header_bar);
		}

		// These views belong to header_bar, so they can only be found after one of the two
		// branches above has attached it.
		detailsButton = (GImageButton) findViewById(R.id.details_btn2);
		menuButton = (GImageButton) findViewById(R.id.menu_btn);
		titleView = (TextView) findViewById(R.id.tv_title);
		topTabContainer = (FrameLayout) findViewById(R.id.headerbar_top_tab);

		versionCheckCallback = new VersionCheckCallback(this);
		CallbackManager.getInstance().getDispatcher().register(versionCheckCallback);

		(new ClientInfoRequest("MainActivity")).send("Android",CommonUtils.getDeviceId(this));
		//数据统计
		LogUtils.info("MainActivity", "initStatisticsAlarmManager");
		StatisticsService.start();

		// A roomDetail extra enters that room, using the AnchorId extra. Otherwise a non-empty URL
		// extra opens a web page. If both extras are present, the room wins.
		RoomDetail roomDetail = (RoomDetail) getIntent().getSerializableExtra("roomDetail");
		String url = getIntent().getStringExtra(WebViewActivity.EXTRA_URL);

		if(roomDetail != null){
			String myHostGuid = getIntent().getStringExtra("AnchorId");
			PayNavigator.enterRoom(this,String.valueOf(roomDetail.roomId), roomDetail.roomName, roomDetail.roomIcon,myHostGuid, "上麦通知（Push）");
		}else if (!TextUtils.isEmpty(url)){
			PayNavigator.openWeb(this, url);
		}

		// When no user is logged in, the login screen opens on top of home with a from extra of 1.
		if (!CurrentUser.isLoggedIn()) {
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("from", 1);
			startActivity(i);
		}

		// The recommendation check runs only when it is enabled and both the package and the URL
		// are non-empty.
		if (AppConfig.recommendAppEnabled
				&& !TextUtils.isEmpty(AppConfig.recommendAppPackage)
				&& !TextUtils.isEmpty(AppConfig.recommendAppUrl)) {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, so
			// isCanotice stays true only when the recommended app is installed.
			boolean isCanotice = true;
			try {
				GuaGuaApplication.getInstance().getPackageManager()
						.getPackageInfo(AppConfig.recommendAppPackage, 0);
			} catch (PackageManager.NameNotFoundException e) {
				isCanotice = false;
			}
			// 推荐应用未安装且未提示过时弹出下载提示
			if (!isCanotice) {
				if (!AccountPrefs.isAppPrompted(AppConfig.recommendAppPackage)) {
					RecommendAppDialog dia = new RecommendAppDialog(this);
					dia.show(AppConfig.recommendAppUrl, AppConfig.recommendAppPackage, false);
				}
			}
		}

		new StartupRequest(this.toString()).send();

	}

	/**
	 * 有新版本时弹出升级对话框
	 */
	static void showUpdateDialog(MainActivity activity) {
		// Does nothing when there is no update. The HTML description is parsed and flattened to
		// plain text. An optional update gets a cancel listener; a mandatory one has its cancel
		// button hidden.
		UpdateInfo updateInfo = GuaGuaApplication.getInstance().getUpdateInfo();
		if (updateInfo.hasUpdate()) {
			UpdateDialog dialog = new UpdateDialog(activity);
			dialog.init();
			dialog.setMessage(Html.fromHtml(updateInfo.getDescription()).toString());
			dialog.setUpdateListener(new UpdateClickListener(updateInfo.getUrl()));
			if (updateInfo.isOptional()) {
				dialog.setCancelListener(new CancelUpdateListener());
			} else {
				dialog.hideCancelButton();
			}
			dialog.show();
		}
	}

	/**
	 * 有新版本且尚未点击过“我的”时显示新版本提示
	 */
	static void showNewVersionTip(MainActivity activity) {
		// The tip shows only while there is an update and the int stored under new_version_tip for
		// this class's simple name is 0. onClick writes 1 there when the personal tab is opened,
		// and from then on the tip stays hidden.
		if (((GuaGuaApplication) activity.getApplicationContext()).getUpdateInfo().hasUpdate()
				&& PrefsUtils.getInt(activity, "new_version_tip", activity.getClass().getSimpleName()) == 0) {
			activity.newVersionTip = activity.findViewById(R.id.vpi_center_new_version);
			activity.newVersionTip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRoomCateClicked(RoomCategory category, boolean changeSlideMenu, int position) {
		// Passing true for changeMainFragment only records the choice and leaves the pager where
		// it is. It is d() that moves the pager when currentPosition differs from the page on
		// screen.
		selectCategory(category, position, changeSlideMenu,true);

		StatisticsHelper.onEvent(this, "roomCat",category.getName());
	}

    /**
     * Nothing after k() runs unless changeSlideMenu is true. With changeMainFragment false, the
     * pager jumps to position without animation and the page is refreshed at once. position must
     * be a valid index into fragments, or the get in updateTitle throws.
     */
    private void selectCategory(RoomCategory category, int position,boolean changeSlideMenu,boolean changeMainFragment) {
        int cateType;
        k();
        if (changeSlideMenu) {
            cateType = CommonUtils.parseInt(category.getType());
            i().a(true);//slideMenu 状态
            this.currentCategory = category;
            this.currentPosition = position;
            if(!changeMainFragment){
                this.viewPager.setCurrentItem(this.currentPosition, false);
                refreshCurrentPage();
            }
            this.updateTitle(cateType, this.fragments.get(position));
        }

    }

    /**
     * Looks up the category at currentPosition and hands it to the page there: list pages get
     * updateCategory, grid pages get updateGridCategory. For a notice or personal position nothing
     * happens. For example, with 2 categories and currentPosition 2, the size check fails and no
     * page is touched.
     */
    private void refreshCurrentPage() {
        RoomCategory roomCategory = null;
        if (this.categories != null && this.categories.size() > this.currentPosition) {
            roomCategory = this.categories.get(this.currentPosition);
        }
        if (roomCategory != null) {
            Fragment page = this.fragments.get(this.currentPosition);
            if (page instanceof HomeFragmentList) {
                ((HomeFragmentList) page).updateCategory(roomCategory);
            } else if (page instanceof HomeFragment) {
                ((HomeFragment) page).updateGridCategory(roomCategory);
            }
        }
    }


	/**
	 *
	 * @param cateType
	 * @param page 当前MainPage主页面中的某一页
	 */
	private void updateTitle(int cateType, Fragment page) {
		LogUtils.info("MainActivity", "updateTitle cateType:" + cateType);
		// Only a type-1 category shown on a HomeFragment gives the title 首页 with the top tab
		// container visible. Anything else shows the current category's name, or an empty title
		// when there is none, and hides the container. For example, type 0 maps to a
		// HomeFragmentList page and takes the else branch.
		if(cateType == 1 && page instanceof HomeFragment ){//是网格布局
			topTabContainer.removeAllViews();
			int screenWidth = PayNavigator.getScreenWidth();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth/2, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			setTitle("首页");
			topTabContainer.setVisibility(View.VISIBLE);

		} else {
			setTitle(currentCategory == null ? "" : currentCategory.getName());
			topTabContainer.setVisibility(View.GONE);
		}
		if(topTabContainer.getVisibility() == View.GONE){
			LogUtils.warn("titleBar", "titleBar gone ");
		}

	}

	@Override
	public void onHomeDataEmpty() {
		showHomeEmptyState();
	}

	@Override
	public void onHomeLoadFailed() {
		showHomeEmptyState();
	}

	private void showHomeEmptyState() {
		// The empty state is applied only to the first page, and only when that page is a
		// HomeFragment; a list page there is left as it is.
		Fragment f = fragments.get(0);
		if (f instanceof HomeFragment) {
			HomeFragment hf = (HomeFragment) f;
			hf.showEmptyState();
		}
	}

	@Override
	public void onCategoriesLoaded(ArrayList<RoomCategory> category) {
		// On the first load the pages are built and category 0 is selected with changeMainFragment
		// true. setupPages has already reset currentPosition to 0, so the pager does not need to
		// move. The category list must not be empty, because get(0) is called unconditionally.
		setupPages(category);
		selectCategory(category.get(0), 0, true, true);
	}

	@Override
	public void onCategoriesReloaded(ArrayList<RoomCategory> category) {
		// A reload rebuilds the pages without selecting anything. The flag makes d() reselect the
		// category at currentPosition.
		categoriesReloaded = true;
		setupPages(category);
	}

    /**
     * The adapter is detached first, so the pager drops its old pages before the list they came
     * from is cleared. Each category becomes a page by its parsed type: type 1 gives a
     * HomeFragment bound to that category with this activity as listener, and every other type
     * gives a HomeFragmentList. With 3 categories the result is 5 pages: 0 to 2 for the
     * categories, 3 for notice and 4 for personal.
     */
    private void setupPages(ArrayList<RoomCategory> category) {
        categories = category;
        Fragment page;
        viewPager.setAdapter(null);
        fragments.clear();
        int index = 0;
        while (index < category.size()) {
            RoomCategory cc = category.get(index);
            switch (CommonUtils.parseInt(cc.getType())) {
                case 0: {
                    page = HomeFragmentList.newInstance();
                    fragments.add(page);
                    break;
                }
                case 1: {
                    this.gridCategory = cc;
                    page = HomeFragment.newInstance(cc).setListener(this);
                    fragments.add(page);
                    break;
                }
                default: {
                    page = HomeFragmentList.newInstance();
                    fragments.add(page);
                    break;
                }
            }
            ++index;
        }
//      返回的数没有消息Fragment，需要手动添加进去
        fragments.add(NoticeFragment.newInstance());
//      返回的数没有个人信息Fragment，需要手动添加进去
        fragments.add(PersonalFragment.newInstance());

        // An offscreen limit equal to the page count keeps every created page alive, so switching
        // tabs does not recreate them.
        viewPager.setOffscreenPageLimit(fragments.size());
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        // The position is reset to 0 because the new page list may be shorter than the old one.
        currentPosition = 0;

        // 清空两个列表的缓存
        HomeFragmentGrid.loadedPages.clear();
        HomeFragmentList.loadedPages.clear();
        // The title follows the first category. With no categories only the notice and personal
        // pages exist, and the title is left unchanged.
        if (category.size() > 0) {
            updateTitle(CommonUtils.parseInt(category.get(0).getType()), fragments.get(0));
        }
    }


	@Override
	public void onHomeModeChanged(int mode) {
		// Returns early before any pages exist and acts only when the current page is a
		// HomeFragment. Mode 0, and mode 1 on that fragment's first page, pass true; mode 1 on a
		// later page passes false; any other mode changes nothing.
		if (fragments.size() == 0) {
			return;
		}
		Fragment page = fragments.get(currentPosition);
		if (page instanceof HomeFragment) {
			HomeFragment hf = (HomeFragment) page;
			switch (mode) {
			case 0:
				i().a(true);
				break;
			case 1:
				if (hf.isFirstPage()) {
					i().a(true);
				} else {
					i().a(false);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onListPageShown() {
		i().a(false);
	}

	@Override
	public void disableSlideMenu() {
		i().a(false);
	}

	@Override
	public void reloadCategories() {
		cateListFragment.reload();
	}

	@Override
	public void onTitleTabIndexChanged(int index) {
		this.titleTabIndex = index;
		// titleTabBar is public and is not assigned in this class, so the null check lets the
		// index be stored in titleTabIndex even when no bar is attached.
		if (titleTabBar != null) {
			titleTabBar.setSelectedIndex(index);
		}
	}

	/**
	 * Casts page 0 to HomeFragment without a check, so this callback expects the first page to be
	 * a grid page.
	 */
	@Override
	public void onHeaderTabSelected(int index, String name) {
		((HomeFragment) fragments.get(0)).selectTab(index, name);
	}

	@Override
	public void openSlideMenu() {
		i().a(true);
		i().e();
	}

	// 侧滑菜单关闭后切换到所选分类
	@Override
	public void d() {
		// Acts only when the page on screen differs from currentPosition. A selectCategory call
		// with changeMainFragment true leaves exactly that difference behind. After a reload, it
		// re-runs selectCategory with changeMainFragment false, provided a category exists at that
		// index, and always clears the flag. Otherwise it just moves the pager and refreshes the
		// page.
		if (viewPager.getCurrentItem() != currentPosition) {
		    LogUtils.info("MainActivity", "onClosed newPosition:"+currentPosition );
			if (categoriesReloaded) {
			    RoomCategory category = null;
			    if (categories != null && categories.size() > currentPosition) {
			        category = categories.get(currentPosition);
			    }
				if(category != null){
					selectCategory(category, currentPosition, true,false);
				}
				categoriesReloaded = false;
			} else {
                viewPager.setCurrentItem(currentPosition, false);
    			refreshCurrentPage();

			}
		}
	}

	@Override
	public void onBackPressed() {
		// Before the categories and the current selection exist, back offers to exit. On page 0 it
		// offers to exit only when the current category's id is 0, and otherwise reselects
		// category 0. From any other page it goes back to category 0, resets the list selection,
		// shows page 0 and redraws the action-bar icons.
		if (currentCategory == null || categories == null) {
			showExitDialog();

		} else {
			if (viewPager.getCurrentItem() == 0) {
				if (currentCategory.getId() == 0) {
					showExitDialog();
				} else {
					RoomCategory cate = categories.get(0);
					selectCategory(cate, 0, true,false);
					cateListFragment.setSelection(0);
				}
			} else {
				// 还原到默认分类
				RoomCategory cate = categories.get(0);
				selectCategory(cate, 0, true,false);
				cateListFragment.setSelection(0);
				viewPager.setCurrentItem(0);
				showCurrentHomePage();

				// onPrepareOptionsMenu is called directly so the icons match page 0. optionsMenu
				// is only set when the action-bar menu was inflated.
				if (optionsMenu != null && optionsMenu.size() > 0) {
					onPrepareOptionsMenu(optionsMenu);
				}
			}
		}

	}

	// 退出确认对话框
	private void showExitDialog() {
		// The cancel button has no listener; the exit button passes this activity to
		// ExitConfirmListener.
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage(R.string.exit_app_tip);
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.setPositiveButton(R.string.exit, new ExitConfirmListener(this));
		dialog.show();
	}

	public void onHistoryBtnClick(View view) {
		// 进去开播记录界面
		Intent intent = new Intent(this, RoomHistroyActivity.class);
		startActivity(intent);
	}

	public void onSearchBtnClicked(View view) {
		// 进去搜索界面
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

	//打开侧滑目录菜单
	public void onMenuBtnClick(View view) {
		// The menu opens only when PayNavigator.isFastClick() returns false.
		if (!PayNavigator.isFastClick()) {
			j();
		}
	}

	@Override
	public void setTitle(int titleId) {
		// Both setTitle overrides write to the header's tv_title view and force it visible.
		// titleView is assigned in onCreate, so neither may run before that point.
		titleView.setText(titleId);
		titleView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	/**
	 * 底部Tab点击事件监听
	 */
	@Override
	public void onClick(View v) {
		// Indexes are recomputed first because the page count changes with the categories. Home
		// returns to the selected category's page, not to page 0. Opening the personal tab hides a
		// visible new-version tip and stores 1 under new_version_tip, so showNewVersionTip stays
		// silent afterwards.
		updateTabIndexes();
		switch (v.getId()) {
		case R.id.vpi_home:
			showCurrentHomePage();
			break;
		case R.id.vpi_notice:
			viewPager.setCurrentItem(noticeIndex, false);
			break;
		case R.id.vpi_center:
			viewPager.setCurrentItem(mineIndex, false);

			if (newVersionTip!=null && newVersionTip.getVisibility()==View.VISIBLE) {
				newVersionTip.setVisibility(View.GONE);
				PrefsUtils.putInt(
						this,"new_version_tip",this.getClass().getSimpleName(),1);
			}
			break;
		default:
			break;
		}
	}



	private void showCurrentHomePage() {

        viewPager.setCurrentItem(currentPosition, false);
	}

	/**
	 * Returns while the personal page does not exist yet. The balance check and the mission check
	 * both set mineRedPoint. The mission check runs last, so it decides what is shown, while the
	 * balance state reaches the fragment through setBalanceTip.
	 */
	private void updateMineRedPoint() {
		updateTabIndexes();
		if (fragments.size() <= mineIndex) {
			return;
		}
		Fragment centerFragment = fragments.get(mineIndex);
		if (centerFragment != null && centerFragment instanceof PersonalFragment) {
			PersonalFragment cf = (PersonalFragment) centerFragment;
			if (CurrentUser.isLoggedIn()) {
				if (AccountPrefs.getBalance() > 0
						&& AccountPrefs.isBalanceTipEnabled()) {
					y_visible(cf);
				} else {
					mineRedPoint.setVisibility(View.GONE);
					cf.setBalanceTip(false);
				}
			}
			if (!AccountPrefs.isMissionTipRead() && AppConfig.showMissionTip) {
				// 显示小红点
				mineRedPoint.setVisibility(View.VISIBLE);
				cf.setMissionTip(true);
			} else {
				mineRedPoint.setVisibility(View.GONE);
				cf.setMissionTip(false);
			}
		}
	}

	/**
	 * Shows the dot and turns on the fragment's balance tip.
	 */
	private void y_visible(PersonalFragment cf) {
		mineRedPoint.setVisibility(View.VISIBLE);
		cf.setBalanceTip(true);
	}

	/**
	 * With more than three pages, each index shifts by categories.size()-1. For 4 categories there
	 * are 6 pages, giving home 3, notice 4 and mine 5. homeIndex therefore marks the last category
	 * page, and position <= homeIndex covers every category page.
	 */
	private void updateTabIndexes() {
		homeIndex = 0;
		noticeIndex =1;
		mineIndex = 2;

		if(fragments.size()>3 && categories!=null){
			homeIndex = homeIndex + categories.size() - 1;//默认主页有多个Fragment的情况
			noticeIndex = noticeIndex + categories.size() - 1;
			mineIndex = mineIndex + categories.size() - 1;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Any category page counts as the home tab. updateTitle is given page 0, so the grid title
		// appears whenever the current category is type 1 and page 0 is a HomeFragment.
		updateTabIndexes();

		if (position <= homeIndex) {
			homeTab.setSelected(true);
			if (currentCategory != null) {
				Fragment page = fragments.get(0);
				updateTitle(CommonUtils.parseInt(currentCategory.getType()), page);
			} else {
				setTitle("");
			}
			// When page 0 is a HomeFragment, the value passed depends on whether its current inner
			// page is 0. Any other first page passes true.
			Fragment f = fragments.get(0);
			if (f instanceof HomeFragment) {
				HomeFragment hf = (HomeFragment) f;
				if (hf.getCurrentPage() != 0) {
					i().a(false);// i() 获取抽屉的实例
				} else {
					i().a(true);
				}
			} else {
				i().a(true);
			}

			menuButton.setVisibility(View.VISIBLE);
			detailsButton.setVisibility(View.GONE);

		} else {
			// Leaving the category pages hides the menu button and the top tab container.
			homeTab.setSelected(false);
			i().a(false);
			menuButton.setVisibility(View.GONE);
			topTabContainer.setVisibility(View.GONE);
			detailsButton.setVisibility(View.GONE);
		}
		// The notice and personal checks run after the home branch, so their titles replace
		// whatever that branch set.
		if (position == noticeIndex) {
			setTitle("消息");
			noticeTab.setSelected(true);
		} else {
			noticeTab.setSelected(false);
		}

		if (position == mineIndex) {
			setTitle("我的");
			mineTab.setSelected(true);
		} else {
			mineTab.setSelected(false);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only action-bar mode inflates the tab menu, and it keeps a reference to it for
		// onBackPressed.
		if (useActionBar) {
			getMenuInflater().inflate(R.menu.main, menu);
			optionsMenu = menu;
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (useActionBar) {
			Menu sub = menu;

			// Each item in the main group gets its pressed icon when the pager position falls in
			// that tab's range, using the same index rules as onPageSelected.
			for (int i = 0; i < sub.size(); i++) {
				MenuItem item = sub.getItem(i);
				int position = viewPager.getCurrentItem();

				updateTabIndexes();

				if (item.getGroupId() == R.id.menu_group_main) {
					switch (item.getItemId()) {
					case R.id.menu_item_action_home:
						item.setIcon(position <= homeIndex ? R.drawable.main_tab_home_pressed
								: R.drawable.main_tab_home_normal);
						break;
					case R.id.menu_item_action_notice:
						item.setIcon(position == noticeIndex ? R.drawable.main_tab_message_pressed
								: R.drawable.main_tab_message_normal);
						break;

					case R.id.menu_item_action_mine:
						item.setIcon(position == mineIndex ? R.drawable.main_tab_mine_pressed
								: R.drawable.main_tab_mine_normal);
						break;
					default:
						break;
					}
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Action-bar items reuse the bottom-tab click path. invalidateOptionsMenu then makes
		// onPrepareOptionsMenu redraw the icons.
		if (item.getGroupId() == R.id.menu_group_main) {
			switch (item.getItemId()) {
			case R.id.menu_item_action_home:
				// 主页
				onClick(homeTab);
				break;
			case R.id.menu_item_action_notice:
				// 消息
				onClick(noticeTab);
				break;
			case R.id.menu_item_action_mine:
				// 我的
				onClick(mineTab);
				break;
			default:
				break;
			}
			invalidateOptionsMenu();
		}
		return super.onOptionsItemSelected(item);
	}



	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.warn("MainActivity","耗时："+(System.currentTimeMillis()-startTime));

		// The refresh flag is consumed here once. Only a HomeFragment at position 0 has its grid
		// refreshed.
		if (AppConfig.homeNeedsRefresh) {
			AppConfig.homeNeedsRefresh=false;
			Fragment f = fragments.get(0);
			if (f != null && f instanceof HomeFragment) {
					HomeFragment hf = (HomeFragment) f;
				hf.refreshGrid();
			}
		}

		// When the balance tip is enabled and not yet shown, an AppConfig.elapsedTime of at least
		// 900000 sets the tip state to 1.
		if (AccountPrefs.isBalanceTipEnabled() && !AppConfig.balanceTipShown) {
			System.currentTimeMillis();
			long serverTime = AppConfig.serverTime;
			if (AppConfig.elapsedTime >= 900000L) {
				AccountPrefs.setBalanceTipState(1);
			}
		}
		// Runs after any change to the tip state so the dot reflects it.
		updateMineRedPoint();

		// Skipped once grayscaleReported is set. The int stored under key_rayscaletest in guagua,
		// -1 when absent, picks one of two app keys. Both use channel ch followed by channelId.
		// Any other stored value sets the flag without initialising a key.
		if(!AppConfig.grayscaleReported){
			int rayScaleType = PrefsUtils.getInt(this, "guagua",
					"key_rayscaletest", -1);
			if (rayScaleType != -1) {
				AppConfig.grayscaleReported = true;
				if (rayScaleType == 1) {
					StatisticsHelper.initAppKey(this, "APP_KEY_PLACEHOLDER_1", "ch"
							+ GuaGuaApplication.channelId);
				} else if (rayScaleType == 0) {
					StatisticsHelper.initAppKey(this, "APP_KEY_PLACEHOLDER_2", "ch"
							+ GuaGuaApplication.channelId);
				}

			}
		}

	}

	@Override
	protected void onDestroy() {
		// Unregisters both callbacks registered in onCreate and stops the StatisticsService
		// started there.
		super.onDestroy();
		LogUtils.info("MainActivity", "onDestroy");
		// 反注册未读消息的callback和关闭MessageCount的service
		CallbackManager.getInstance().getDispatcher().unregister(messageCountCallback);
		StatisticsService.stop();
		ContextHelper.release(this);

		CallbackManager.getInstance().getDispatcher().unregister(versionCheckCallback);

	}

	@Override
	public void onCategoryMoreClicked(RoomCategory roomCategory) {
		// The category is selected with changeMainFragment false, so the pager moves at once, and
		// the side list's selection is set to the same position.
		int position = RoomCateListFragment.getPosition(roomCategory);
		Log.e("HeaderSelect", "position = " + position);
		cateListFragment.setSelection(position);
		selectCategory(roomCategory, position, true, false);
		StatisticsHelper.onEvent(this, "homeCatMoreClick", roomCategory.getName());
	}

	/**
	 * The personal page is updated only when it exists. The balance tip state becomes 1 only for a
	 * logged-in self-info change, and 0 in every other case; the red dot is recomputed either way.
	 * A logged-in user with newMissionPending gets TheNewMissionActivity, brought to the front
	 * with REORDER_TO_FRONT if it is already running.
	 */
	public void onLoginStateChanged(boolean isSelfInfoChange) {
		updateTabIndexes();
		boolean isLogined = CurrentUser.isLoggedIn();

		Fragment f = fragments.size() > mineIndex ? fragments.get(mineIndex) : null;
		if (f instanceof PersonalFragment) {
			if (isLogined) {
				((PersonalFragment) f).setLoggedIn(true);
			} else {
				((PersonalFragment) f).setLoggedIn(false);
			}
		}

		if (isSelfInfoChange && isLogined) {
			AccountPrefs.setBalanceTipState(1);
			updateMineRedPoint();
		}else{
			AccountPrefs.setBalanceTipState(0);
			updateMineRedPoint();
		}

		if (AppConfig.newMissionPending &&  isLogined) {
			Intent i = new Intent(this, TheNewMissionActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}
	}

	/**
	 * Casts without checks, so the pages must already be built with a PersonalFragment at
	 * mineIndex.
	 */
	public void resetPersonalPage() {
		updateTabIndexes();
		PersonalFragment cf = (PersonalFragment) fragments.get(mineIndex);
		cf.setLoggedIn(false);
	}

}
