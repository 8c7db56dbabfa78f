/*
 * Pager adapter for the home banner carousel. Each LiveAct becomes a full-page SimpleDraweeView
 * showing its image, cached by position so a page built once is reused when the pager returns to
 * it. Positions go through LoopPagerAdapterWrapper's virtual and real mappings unless the list has
 * exactly one item. Tapping a banner that is not the current page scrolls to it. Tapping the
 * current one feeds its act_type to a WebCmdParser, which calls back into BannerWebCmdHandler to
 * open a room, an in-app web page, an outside link or recharge.
 */
package com.eldanex.commerce.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.LiveAct;
import com.eldanex.commerce.lib.statistics.UmengAgent;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.ui.LoopPagerAdapterWrapper;
import com.eldanex.commerce.lib.widget.ui.LoopViewPager;
import com.eldanex.commerce.lib.widget.ui.ViewPagerModify;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.sdk.utils.RoomUtils;
import com.eldanex.commerce.sdk.webcmd.DefaultWebCmdHandler;
import com.eldanex.commerce.sdk.webcmd.WebCmdParser;
import com.eldanex.commerce.ui.home.MainActivity2;

import java.util.List;

public class HomeViewPagerAdapter extends PagerAdapter {
	public static final String TAG = HomeViewPagerAdapter.class.getSimpleName();
	private List<LiveAct> list;
	private LoopViewPager mPager;
	private Context context;
	/**
	 * Page views keyed by virtual position. Entries are never removed, so destroyItem only
	 * detaches a view and instantiateItem re-adds the same object.
	 */
	private SparseArray<SimpleDraweeView> views;
	BannerWebCmdHandler bannerCmdHandler;
	WebCmdParser webCmdParser;
	/**
	 * Set from the tapped banner just before parsing, and read by enterWeb to decide title
	 * handling.
	 */
	String activity_id;

	public HomeViewPagerAdapter(Context context, List<LiveAct> list, LoopViewPager pager) {
		this.list = list;
		this.context = context;
		this.mPager = pager;
		views = new SparseArray<SimpleDraweeView>(list.size() + 2);
		// The context must be a MainActivity2, or this cast throws ClassCastException during
		// construction.
		bannerCmdHandler = new BannerWebCmdHandler((MainActivity2) context);
		webCmdParser = new WebCmdParser();
		webCmdParser.setWebCmdHandler(bannerCmdHandler);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the view itself as the page key, so an identity comparison is
		// enough.
		return view == obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		int virtual = position;
		if (list.size() != 1) {
			virtual = LoopPagerAdapterWrapper.getVirtual(position);
		}

		// The view is detached but stays in views, so it is not rebuilt later.
		container.removeView(views.get(virtual));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int virtualPos;
		int realPos;
		if (list.size() != 1) {
			virtualPos = LoopPagerAdapterWrapper.getVirtual(position);
			realPos = LoopPagerAdapterWrapper.getReal(position);
		} else {
			virtualPos = position;
			realPos = position;
		}
		// A cached view is re-added at index 0; only a missing one is built and wired below.
		SimpleDraweeView sdv = views.get(virtualPos);
		if (sdv != null) {
			container.addView(sdv, 0);
		} else {
			final LiveAct activity = list.get(realPos);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			SimpleDraweeView img = new SimpleDraweeView(context);
			img.setLayoutParams(params);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImageURI(Uri.parse(list.get(realPos).img)); // 为图片设置图片
			// Placeholder and actual image both use FIT_XY, stretching to fill the page whatever
			// the aspect ratio.
			GenericDraweeHierarchy gdh = new GenericDraweeHierarchyBuilder(context.getResources())
					.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
					.setPlaceholderImage(R.drawable.li_home_banner_default)
					.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY)
					.build();
			img.setHierarchy(gdh);
			views.put(virtualPos, img);
			try {
				((ViewPagerModify) container).addView(img, 0);
			} catch (Exception e) {
			}

			final int capturedVirtualPos = virtualPos;
			final int capturedRealPos = realPos;
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtils.d(TAG, "" + capturedVirtualPos + " " + capturedRealPos + " " + mPager.getCurrentItem());
					// A tap on a page that is not the current item only moves the pager there. A
					// tap on the current item runs its command, and a banner with an empty
					// act_type does nothing.
					if (mPager.getCurrentItem() != capturedRealPos) {
						mPager.setCurrentItem(capturedRealPos);
					} else {
						if (!TextUtils.isEmpty(activity.act_type)) {
							// Stored before handle() so the handler methods can tell which banner
							// was tapped.
							activity_id = activity.activity_id;
							webCmdParser.handle(activity.act_type);
						}
					}
				}
			});
			sdv = img;
		}
		return sdv;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// No page state is saved, and restoreState ignores whatever it receives.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void finishUpdate(View container) {

	}

	public class BannerWebCmdHandler extends DefaultWebCmdHandler {
		public BannerWebCmdHandler(Activity context) {
			super(context);
		}

		/**
		 * Banners ignore tab-change commands, and enterSweepStake below is likewise a no-op.
		 */
		@Override
		public void changeTab(int tabIndex, String bannerUrl) {

		}

		@Override
		public void enterRoom(String roomId, String roomName, String roomFace, String activityId) {
			// 活动点击次数统计
			RoomUtils.activityStatistics(HomeViewPagerAdapter.this.context, "bannerClick", "房间", activityId);
			// The click statistic is recorded first, tagged with the command's activityId.
			RoomUtils.enterRoom(HomeViewPagerAdapter.this.context, roomId, roomName, roomFace, null, null);
			LogUtils.d("BannerAdapter", "url  " + roomFace);
		}

		@Override
		public void enterWeb(String url, String activityId) {
			String newUrl = url;
			// A null or blank URL is ignored entirely, without a login prompt.
			if (url != null && !TextUtils.isEmpty(url.trim())) {
				if (UserManager.isLogin()) {
					// Placeholders are replaced only when the URL contains all of "uid", "mcheck"
					// and "mid". For user 1001, "...?uid=guagua_id&mcheck=meck&mid=mid_id" becomes
					// "...?uid=1001&mcheck=<user meck>&mid=1".
					if (url.contains("uid") && url.contains("mcheck") && url.contains("mid")) {
						newUrl = url.replace("guagua_id", "" + UserManager.getUserID());
						newUrl = newUrl.replace("meck", UserManager.getMeck()).replace("mid_id", "1");
					}
					Intent intent = new Intent(HomeViewPagerAdapter.this.context, WebViewActivity.class);
					// Compares the tapped banner's stored activity_id, not the activityId
					// argument. For "59" the title bar is hidden and 59 is passed as an int extra.
					if ("59".equals(activity_id)) {
						intent.putExtra("show_title", false);
						intent.putExtra("activity_id", 59);
					}
					intent.putExtra(WebViewActivity.URL, newUrl);
					intent.putExtra(WebViewActivity.ACTIVITYID, activityId);
					HomeViewPagerAdapter.this.context.startActivity(intent);
					RoomUtils.activityStatistics(HomeViewPagerAdapter.this.context, "bannerClick", "活动web页", activityId);
				} else {
					RoomUtils.showLoginDialog(HomeViewPagerAdapter.this.context, "活动web页");
				}
			}
		}

		@Override
		public void enterSweepStake() {

		}

		/**
		 * 进入跳转到其他市面的web页面地址
		 */
		@Override
		public void enterOutWeb(String url, String activityId) {
			if (UserManager.isLogin()) {
				// Hands the URL to whatever app handles ACTION_VIEW, instead of the in-app
				// WebViewActivity.
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				HomeViewPagerAdapter.this.context.startActivity(it);
				RoomUtils.activityStatistics(HomeViewPagerAdapter.this.context, "bannerClick", "活动web页", activityId);
			} else {
				RoomUtils.showLoginDialog(HomeViewPagerAdapter.this.context, "活动web页");
			}
		}

		@Override
		public void enterRecharge(String agentId, String rechargeType, String rechargeHmac, String activityId, String orderfee) {
			/**
			 * 友盟 统计 点击跳转充值的点击事件 针对活动
			 */
			if (!TextUtils.isEmpty(activityId)) {
				UmengAgent.onEvent(HomeViewPagerAdapter.this.context, "enterEncharge", "充值活动");
			}

			if (UserManager.isLogin()) {
				((Activity) HomeViewPagerAdapter.this.context).getIntent().putExtra("FromWhichActivity", HomeViewPagerAdapter.this.context.getClass().getName());
				// Only rechargeType 1 is acted on; other values do nothing. A positive orderfee
				// such as "30" opens recharge with 30 preset, while zero or less uses the overload
				// without an amount.
				if (Utils.parseStr2Int(rechargeType) == 1) {
					int fee=Utils.parseStr2Int(orderfee);
					if (fee>0) {
						RoomUtils.enterSelectRechargeType((Activity) HomeViewPagerAdapter.this.context, "1", "", Utils.parseStr2Int(orderfee), null, null, true, "" + UserManager.getUserID());
					}else{
						RoomUtils.enterSelectRechargeType((Activity) HomeViewPagerAdapter.this.context,null,null,false);
					}
				}
			} else {
				// onEnterLogin is inherited from DefaultWebCmdHandler.
				onEnterLogin();
			}
		}
	}
}
