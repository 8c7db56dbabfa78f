/*
 * Builds a recommendation tab: a vertical list whose first row is a banner carousel, followed by
 * page items that are either single live anchors or horizontal strips of rooms. Banner data
 * arrives as BannerData events on the main thread, while paged list data arrives through the
 * BatchesCallback methods of a ReqRecommend request; both paths end in freshShowList, which
 * rebuilds showlist with the banner first. After each list load, refreshCache collects the anchors
 * into livelist and posts them under this page's UUID. A floating sign-in button and a sign-in
 * dialog are driven by onResume, SignEvent events and a sign list that is fetched on first use.
 */
package com.eldanex.commerce.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.adapter.AdapterClick;
import com.eldanex.commerce.bean.BannerData;
import com.eldanex.commerce.bean.RefreshEvent;
import com.eldanex.commerce.bean.RoomList;
import com.eldanex.commerce.bean.Sign;
import com.eldanex.commerce.bean.SignEvent;
import com.eldanex.commerce.bean.SignListResolve;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.dialog.PromptDialog;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.http.BatchesCallback;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.lib.widget.PageAutoView;
import com.eldanex.commerce.lib.widget.PageMarkView;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.bean.HomeAnchor;
import com.eldanex.commerce.sdk.ui.PersonalMainActivity;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.sdk.utils.PublicUtils;
import com.eldanex.commerce.sdk.utils.RoomUtils;
import com.eldanex.commerce.sdk.webcmd.DefaultWebCmdHandler;
import com.eldanex.commerce.sdk.webcmd.WebCmdParser;
import com.eldanex.commerce.ui.page.PageModel;
import com.eldanex.commerce.utils.UIUtils;
import com.eldanex.commerce.widget.PullToRefreshView;
import com.eldanex.commerce.widget.SignInDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as its own listener for banner clicks, row clicks, batch results, pull-to-refresh,
 * load-more and the sign button, so all these callbacks share the fields below.
 */
public class TabRecommend extends PageModel implements AdapterView.OnItemClickListener, AdapterClick<Object>,
		BatchesCallback<Object> , PullToRefreshView.OnRefreshListener, PullToRefreshView.OnGetMoreListener,
		View.OnClickListener{
	private static String Tag = "TabRecommend";

	/**
	 * Random per instance and set in onCreate; the same value tags each RefreshEvent and is passed
	 * to enterLiveList together with livelist.
	 */
	String pageUUID;
	PullToRefreshView refreshView;
	RecyclerView recycler;

	/**
	 * Created once in onCreate and returned by FixedAdapter for every BANNER row, so only one
	 * banner view exists.
	 */
	BannerHolder bannerHolder;
	HomeRequest homeRequest;
	ReqRecommend pageRequest;
	/**
	 * Last successful banner response that had at least one item, or null; when non-null it is
	 * placed at index 0 of showlist.
	 */
	BannerData savedata;
	/**
	 * Raw items from ReqRecommend: replaced on refresh and appended to on get-more. showlist is
	 * the list the adapter reads, rebuilt from pagelist plus the banner.
	 */
	List<Object> pagelist;
	List<Object> showlist;
	/**
	 * Only the HomeAnchor entries of pagelist, in order; rebuilt by refreshCache after every list
	 * result.
	 */
	ArrayList<HomeAnchor> livelist;
	FixedAdapter mAdapter;
	private ImageView ivSignBtn;
	private SignInDialog signDialog;
	private List<Sign> signlist;
	/**
	 * True while a sign-list request is in flight; showSignDialog ignores taps until
	 * signListResult clears it.
	 */
	private boolean loadingSign;
	/** 当天是否已经签到 */
	private boolean todySigned = false;

	@Override
	protected void onCreate(Bundle savedIntanceState) {
		super.onCreate(savedIntanceState);
		setContentView(R.layout.tab_square_recommend);
		// Registration comes before the requests are sent, so the BannerData and sign events they
		// produce reach this page; it is undone in onDestroy.
		EventBusManager.getInstance().register(this);
		pageUUID = UUID.randomUUID().toString();
		refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
		refreshView.setOnRefreshListener(this);
		refreshView.setOnGetMoreListener(this);
		recycler = (RecyclerView) findViewById(R.id.recyclerView);
		recycler.setLayoutManager(new LinearLayoutManager(getContext()));
		ivSignBtn = (ImageView) findViewById(R.id.iv_sing_btn);
		ivSignBtn.setOnClickListener(this);
		// Adds recommend_vert_margin below every row, the banner row included.
		recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				Resources resources = view.getResources();
				int dimension = resources.getDimensionPixelSize(R.dimen.recommend_vert_margin);
				outRect.bottom = dimension;
			}

		});
		LayoutInflater inflater = getLayoutInflater();
		// Inflated against the RecyclerView without attaching, so its layout params are
		// RecyclerView.LayoutParams, which FixedAdapter casts and resizes when the banner row is
		// created.
		View content = inflater.inflate(R.layout.item_recommend_banner, recycler, false);
		bannerHolder = new BannerHolder(content);
		// The timer starts before any banner data exists; the pager has no adapter until
		// bannerResult sets one.
		bannerHolder.pageView.startTurnTimer();
		homeRequest = new HomeRequest();
		homeRequest.getHomeBanner();
		pageRequest = new ReqRecommend();
		pageRequest.setBatchesCallback(this);
		// Banner and list requests run independently; whichever returns first calls freshShowList,
		// and the rows are rebuilt again when the other arrives.
		pageRequest.refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bannerHolder.pageView.abortTurnTimer();
		EventBusManager.getInstance().unregister(this);
		// The timer is stopped before unregistering. pageRequest is released only if it was
		// created.
		if (pageRequest != null) {
			pageRequest.release();
		}
	}

	@Override
	public String getPageName() {
		return "推荐列表页";
	}

	@Override
	public void autoRefresh() {
		// Reloads both sources, whereas pull-to-refresh in onRefresh reloads only the list and
		// keeps the current banner.
		homeRequest.getHomeBanner();
		pageRequest.refresh();
	}

	@Override
	public void onGetMore() {
		// Does nothing when the request reports no further pages.
		if (pageRequest.canLoadMore()) {
			pageRequest.getmore();
		}
	}

	@Override
	public void onRefresh() {
		pageRequest.refresh();
	}

	/**
	 * Rebuilds showlist in place, so the adapter keeps the same list instance. For example,
	 * pagelist [A, G] and banner B give [B, A, G]; with no banner it is [A, G]. The adapter is
	 * created on the first call, and later calls rebind every row through notifyDataSetChanged.
	 */
	public void freshShowList() {
		if (showlist == null) {
			showlist = new ArrayList<Object>();
		} else {
			showlist.clear();
		}
		if (pagelist != null) {
			showlist.addAll(pagelist);
		}
		if (savedata != null) {
			showlist.add(0, savedata);
		}
		if (mAdapter == null) {
			mAdapter = new FixedAdapter(showlist, bannerHolder, this);
			recycler.setAdapter(mAdapter);
		} else {
			mAdapter.setDatalist(showlist);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void bannerResult(BannerData data) {
		if (data.isSuccess()) {
			List<BannerData.BannerInfo> list = data.getDatalist();
			// The page indicator is hidden when there are zero or one banners.
			bannerHolder.markView.setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);
			ListAdapter adapter = bannerHolder.pageView.getAdapter();
			// Set only once; onItemClick resolves the clicked banner by position in savedata.
			if (bannerHolder.pageView.getOnItemClickListener() == null) {
				bannerHolder.pageView.setOnItemClickListener(this);
			}
			// The first result creates the pager adapter; later results swap its list and notify
			// it.
			if (adapter == null) {
				bannerHolder.pageView.setAdapter(new BannerAdapter(list));
			} else {
				BannerAdapter mAdapter = (BannerAdapter) adapter;
				mAdapter.setDatalist(list);
				mAdapter.notifyDataSetChanged();
			}
			bannerHolder.markView.setPageCount(list.size());
			// Each result installs a new position listener, replacing the previous one, so
			// markView follows the page shown.
			PageAutoView.PositionListener listener = new PageAutoView.PositionListener() {

				@Override
				public void onPositionChange(int position) {
					bannerHolder.markView.setPageIndex(position);
				}
			};
			bannerHolder.pageView.setPositionListener(listener);
			// An empty banner list sets savedata to null, so freshShowList drops the banner row,
			// while the pager keeps its adapter holding the empty list.
			savedata = list.size() <= 0 ? null : data;
			freshShowList();
		}
	}

	@Override
	public void refreshResult(ArrayList<Object> list) {
		pagelist = list;
		freshShowList();
		// canLoadMore() is what gets passed to loadComplete.
		boolean finished = pageRequest.canLoadMore();
		refreshView.loadComplete(finished);
		refreshView.setRefreshing(false);
		// Runs after the rows change so that the posted anchor list matches what is displayed.
		refreshCache();
	}

	@Override
	public void getMoreResult(ArrayList<Object> list) {
		// A get-more result that arrives before any refresh result starts from an empty list.
		if (pagelist == null) {
			pagelist = new ArrayList<Object>();
		}
		for (Object data : list) {
			pagelist.add(data);
		}
		freshShowList();
		boolean finished = pageRequest.canLoadMore();
		refreshView.loadComplete(finished);
		refreshView.setRefreshing(false);
		refreshCache();
	}

	@Override
	public void requestFailed() {
		boolean finished = pageRequest.canLoadMore();
		refreshView.loadComplete(finished);
		refreshView.setRefreshing(false);
	}

	/**
	 * Maps each showlist entry to a row type by its class: BannerData gives BANNER (0), HomeAnchor
	 * gives ANCHER (1), RoomList gives GROUP (2), and any other class gives -1.
	 */
	static class FixedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		static final int BANNER = 0;
		static final int ANCHER = 1;
		static final int GROUP = 2;
		BannerHolder bannerHd;
		AdapterClick<Object> callback;
		List<Object> datalist;

		public FixedAdapter(List<Object> datalist, BannerHolder bannerHd, AdapterClick<Object> callback) {
			this.datalist = datalist;
			this.bannerHd = bannerHd;
			this.callback = callback;
		}

		public void setDatalist(List<Object> datalist) {
			this.datalist = datalist;
		}

		@Override
		public int getItemViewType(int position) {
			Object data = datalist.get(position);
			return data instanceof BannerData ? BANNER : data instanceof HomeAnchor ? ANCHER
					: data instanceof RoomList ? GROUP : -1;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			RecyclerView.ViewHolder holder = null;
			switch (viewType) {
			case BANNER:
				// Returns the shared banner holder instead of inflating a view. Its height is a
				// third of the list width, so a 1080 px wide list gives 360 px.
				holder = bannerHd;
				RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
				lp.height = parent.getMeasuredWidth() / 3;
				break;
			case ANCHER:
				View content = inflater.inflate(R.layout.item_recommend_ancher, parent, false);
				holder = new AncherHolder(content);
				break;
			case GROUP:
				content = inflater.inflate(R.layout.item_recommend_group, parent, false);
				RecyclerView recycler = (RecyclerView) content.findViewById(R.id.recycler);
				ViewGroup.LayoutParams groupLp = recycler.getLayoutParams();
				// The inner room strip is 4/7 of the list width; with integer math, 1080 × 4 / 7 =
				// 617 px.
				groupLp.height = parent.getMeasuredWidth() * 4 / 7;
				holder = new GroupHolder(content);
				break;
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			int viewType = getItemViewType(position);
			switch (viewType) {
			// The banner row needs no binding, because bannerResult fills its pager directly.
			case BANNER:
				break;
			case ANCHER:
				final HomeAnchor anchor = (HomeAnchor) datalist.get(position);
				AncherHolder ah = (AncherHolder) holder;
				ah.logo.setImageURI(Uri.parse(anchor.smallHeadImg));
				ah.icon.setImageURI(Uri.parse(anchor.bigHeadImg));
				ah.city.setText(anchor.province);
				ah.name.setText(anchor.userName);
				ah.look.setText(anchor.onlineNum + "在看");
				ah.text.setText(anchor.liveName);
				ah.level.setImageResource(PublicUtils.getAuthorLevel(anchor.userLevel));
				// A new listener is set on each bind, so a click reports the anchor currently
				// bound to this recycled holder.
				ah.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (callback != null) {
							callback.onAdpaterClick(anchor);
						}
					}
				});
				break;
			case GROUP:
				GroupHolder gh = (GroupHolder) holder;
				final RoomList list = (RoomList) datalist.get(position);
				// A recycled group holder keeps its inner GroupAdapter, which is given the new
				// room list instead of being replaced.
				RecyclerView.Adapter adapter = gh.recycler.getAdapter();
				// The arrow reports the whole RoomList, which onAdpaterClick handles separately
				// from a single room.
				gh.arrow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (callback != null) {
							callback.onAdpaterClick(list);
						}
					}
				});
				if (adapter == null) {
					adapter = new GroupAdapter(list.getDatalist(), callback);
					gh.recycler.setAdapter(adapter);
				} else {
					GroupAdapter mAdapter = (GroupAdapter) adapter;
					mAdapter.setDatalist(list.getDatalist());
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}

		@Override
		public int getItemCount() {
			return datalist.size();
		}
	}

	static class BannerHolder extends RecyclerView.ViewHolder {
		PageAutoView pageView;
		PageMarkView markView;

		public BannerHolder(View itemView) {
			super(itemView);
			pageView = (PageAutoView) itemView.findViewById(R.id.pageView);
			markView = (PageMarkView) itemView.findViewById(R.id.markView);
		}
	}

	static class AncherHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView logo;
		TextView name;
		TextView city;
		TextView look;
		SimpleDraweeView icon;
		ImageView play;
		TextView text;
		ImageView level;

		public AncherHolder(View itemView) {
			super(itemView);
			logo = (SimpleDraweeView) itemView.findViewById(R.id.logo);
			name = (TextView) itemView.findViewById(R.id.name);
			city = (TextView) itemView.findViewById(R.id.city);
			look = (TextView) itemView.findViewById(R.id.look);
			icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
			play = (ImageView) itemView.findViewById(R.id.play);
			text = (TextView) itemView.findViewById(R.id.text);
			level = (ImageView) itemView.findViewById(R.id.level);
		}
	}

	static class GroupHolder extends RecyclerView.ViewHolder {
		TextView title;
		ImageView arrow;
		RecyclerView recycler;

		public GroupHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.title);
			arrow = (ImageView) itemView.findViewById(R.id.arrow);
			recycler = (RecyclerView) itemView.findViewById(R.id.recycler);
			Context context = itemView.getContext();
			// Children are laid out left to right in one horizontal strip.
			recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
			recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					super.getItemOffsets(outRect, view, parent, state);
					int position = parent.getChildLayoutPosition(view);
					int itemcount = parent.getAdapter().getItemCount();
					Resources resources = view.getResources();
					int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.recommend_hori_margin);
					// Every child except the last gets recommend_hori_margin on its right. With 4
					// children, positions 0 to 2 get the margin and position 3 gets 0.
					outRect.right = position == itemcount - 1 ? 0 : dimensionPixelSize;
				}

			});
		}
	}

	static class ChildHolder extends RecyclerView.ViewHolder {
		TextView lable;
		SimpleDraweeView image;

		public ChildHolder(View itemView) {
			super(itemView);
			lable = (TextView) itemView.findViewById(R.id.lable);
			image = (SimpleDraweeView) itemView.findViewById(R.id.image);
		}
	}

	static class GroupAdapter extends RecyclerView.Adapter<ChildHolder> {
		List<RoomList.RoomInfo> datalist;
		AdapterClick<Object> callback;

		public GroupAdapter(List<RoomList.RoomInfo> datalist, AdapterClick<Object> callback) {
			this.datalist = datalist;
			this.callback = callback;
		}

		public void setDatalist(List<RoomList.RoomInfo> datalist) {
			this.datalist = datalist;
		}

		@Override
		public ChildHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View content = inflater.inflate(R.layout.item_recommend_child, parent, false);
			// Each child is 3/7 of the strip width; for a 1080 px strip that is 462 px, so a
			// little over two children fit at once.
			int width = parent.getMeasuredWidth() * 3 / 7;
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			lp.width = width;
			return new ChildHolder(content);
		}

		@Override
		public void onBindViewHolder(ChildHolder holder, int position) {
			final RoomList.RoomInfo info = datalist.get(position);
			holder.lable.setText(info.cate_name);
			holder.image.setImageURI(Uri.parse(info.imgurl_hd));
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.onAdpaterClick(info);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return datalist.size();
		}
	}

	static class BannerAdapter extends BaseAdapter {
		List<BannerData.BannerInfo> datalist;

		public BannerAdapter(List<BannerData.BannerInfo> datalist) {
			this.datalist = datalist;
		}

		public void setDatalist(List<BannerData.BannerInfo> datalist) {
			this.datalist = datalist;
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		/**
		 * Items and ids are not used; a banner click is resolved by position in onItemClick
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A convertView is reused when one is given; only the image URI is rebound.
			if (convertView == null) {
				Context context = parent.getContext();
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.item_recommend_pager, parent, false);
			}
			BannerData.BannerInfo info = datalist.get(position);
			SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.image);
			image.setImageURI(Uri.parse(info.img));
			return convertView;
		}
	}

	/**
	 * The position indexes savedata's banner list, which is the same list bannerResult gave to
	 * BannerAdapter. The banner's act_type is parsed by WebCmdParser, which calls whichever
	 * handler method below matches it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final BannerData.BannerInfo info = (BannerData.BannerInfo) savedata.getDatalist().get(position);
		DefaultWebCmdHandler handler = new DefaultWebCmdHandler(getActivity()) {
			@Override
			public void enterWeb(String url, String activityid) {
				// Placeholders are replaced only when the url contains all three markers: the
				// user-id placeholder becomes the user's id, "meck" becomes the user's meck value
				// and "mid_id" becomes "1".
				if (url.contains("uid") && url.contains("mcheck") && url.contains("mid")) {
					url = url.replace("guagua_id", UserManager.getUserID() + "");
					url = url.replace("meck", UserManager.getMeck());
					url = url.replace("mid_id", "1");
				}
				Log.i("ParseUrl", url);
				Intent intent = new Intent(TabRecommend.this.getActivity(), WebViewActivity.class);
				// Activity id "59" also hides the page title and passes the id as the int extra
				// activity_id.
				if (activityid.equals("59")) {
					intent.putExtra("show_title", false);
					intent.putExtra("activity_id", 59);
				}
				intent.putExtra(WebViewActivity.URL, url);
				intent.putExtra(WebViewActivity.ACTIVITYID, activityid);
				TabRecommend.this.startActivity(intent);
			}

			@Override
			public void enterLiveRoom(String userId, String activityid) {
				// Tries to build the anchor from the banner's extraInfo JSON. If that throws, it
				// opens the personal page for userId instead.
				try {
					JSONObject json = new JSONObject(info.extraInfo);
					HomeAnchor anchor = new HomeAnchor(json);
					UIUtils.enterLiveRoom(TabRecommend.this.getActivity(), anchor);
				} catch (Exception e) {
					Intent intent = new Intent(TabRecommend.this.getActivity(), PersonalMainActivity.class);
					intent.putExtra("userId", Long.parseLong(userId));
					TabRecommend.this.startActivity(intent);
				}
			}

			@Override
			public void enterRoom(String roomId) {
				// Room details come from extraInfo rather than from the roomId argument; any JSON
				// error shows the failure prompt instead.
				try {
					JSONObject json = new JSONObject(info.extraInfo);
					String room_id = json.getString("room_id");
					String room_name = json.getString("room_name");
					String imgurl_hd = json.getString("imgurl_hd");
					RoomUtils.enterRoom(TabRecommend.this.getActivity(), room_id, room_name, imgurl_hd, "0", "");
				} catch (Exception e) {
					PromptDialog dialog = new PromptDialog(TabRecommend.this.getActivity()).setMessage("进入房间失败");
					dialog.show();
				}
			}
		};
		WebCmdParser wp = new WebCmdParser();
		wp.setWebCmdHandler(handler);
		wp.handle(info.act_type);
	}

	/**
	 * Handles clicks from both adapters. An anchor opens the live list with livelist and the page
	 * UUID, so other anchors can be reached from the chosen one. A room opens directly. A RoomList
	 * from a group arrow calls setResult(-1) with pageIndex 3.
	 */
	@Override
	public void onAdpaterClick(Object data) {
		if (data instanceof HomeAnchor) {
			HomeAnchor show = (HomeAnchor) data;
			UIUtils.enterLiveList(getActivity(), pageUUID, livelist, show);
		} else if (data instanceof RoomList.RoomInfo) {
			RoomList.RoomInfo info = (RoomList.RoomInfo) data;
			RoomUtils.enterRoom(getActivity(), info.roomid, info.room_name, info.imgurl_hd, "0", "");
		} else if (data instanceof RoomList) {
			Bundle extras = new Bundle();
			extras.putInt("pageIndex", 3);
			setResult(-1, extras);
		}
	}

	/**
	 * Reuses the same livelist instance, clearing it first, so the object carried by earlier
	 * events is refilled by later refreshes. pagelist is set by a list result before every call
	 * here.
	 */
	private void refreshCache() {
		if (livelist == null) {
			livelist = new ArrayList<HomeAnchor>();
		} else {
			livelist.clear();
		}
		for (Object data : pagelist) {
			if (data instanceof HomeAnchor) {
				HomeAnchor anchor = (HomeAnchor) data;
				livelist.add(anchor);
			}
		}
		RefreshEvent event = new RefreshEvent(pageUUID, livelist);
		EventBusManager.getInstance().post(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sing_btn:
			showSignDialog();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only for users whose is_author flag is false. The button is hidden when the date
		// stored under "sign" for this user id equals today's local date in yyyy-MM-dd form.
		// Otherwise the button is shown and todySigned is reset.
		if (UserManager.getUser().is_author == false) {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateNowStr = sdf.format(date);
			String latestSignDate = PreferencesUtils.getSharePrefStr(getContext(), "sign", "" + UserManager.getUserID());
			if (latestSignDate.equals(dateNowStr)) {
				ivSignBtn.setVisibility(View.INVISIBLE);
			} else {
				// 显示悬浮的签到按钮
				ivSignBtn.setVisibility(View.VISIBLE);
				todySigned = false;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventSignDlgControl(SignEvent event) {
		// Type 4 does not hide the button itself; it only stops later type 2 events from showing
		// it again.
		if (event.getEventType() == 1) {
			// 显示签到窗口
			showSignDialog();
		} else if (event.getEventType() == 2) { // 显示悬浮按钮
			if (ivSignBtn != null && !todySigned) {
				ivSignBtn.setVisibility(View.VISIBLE);
			}
		} else if (event.getEventType() == 3) { // 隐藏悬浮按钮
			if (ivSignBtn != null) {
				ivSignBtn.setVisibility(View.INVISIBLE);
			}
		} else if (event.getEventType() == 4) { // 当天已经签到
			todySigned = true;
		}
	}

	/**
	 * The first call only fetches the sign list, and signListResult then opens the dialog. Later
	 * calls reuse the cached list and dialog. Taps made while a fetch is pending are ignored.
	 */
	private void showSignDialog() {
		if (!loadingSign) {
			if (signlist == null) {
				loadingSign = true;
				homeRequest.getSignList();
			} else {
				if (signDialog == null) {
					signDialog = new SignInDialog(getContext(), signlist);
				}
				signDialog.show();
			}
		}
	}

	/**
	 * 签到列表返回事件
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void signListResult(SignListResolve resolve) {
		if (resolve.isSuccess()) { // 拉取签到列表成功，弹出签到窗口
			// A successful but empty list leaves signlist null, so no dialog appears and the next
			// tap fetches again.
			if (resolve.signList != null && resolve.signList.size() > 0) {
				signlist = resolve.signList;
				// Each successful fetch builds a new dialog, replacing any earlier one.
				signDialog = new SignInDialog(getContext(), signlist);
				signDialog.show();
			}
		} else {
			Toast.makeText(getContext(), R.string.sign_get_signlist_failed, Toast.LENGTH_LONG).show();
		}
		// Cleared after both success and failure, so the button can trigger another request.
		loadingSign = false;
	}

	/**
	 * Copies the top-left target_width × targetHeight pixels of src into a new ARGB_8888 bitmap at
	 * 1:1 scale. For example, asking for 200 × 100 keeps src's top-left 200 × 100 region, without
	 * scaling.
	 */
	public static Bitmap cropImage(Bitmap src, int target_width, int targetHeight) {
		// 产生目标大小的位图
		Bitmap dst = Bitmap.createBitmap(target_width, targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dst);
		Rect srcRect = new Rect();
		srcRect.left = 0;
		srcRect.right = target_width;
		srcRect.top = 0;
		srcRect.bottom = targetHeight;
		RectF dstRect = new RectF();
		dstRect.left = 0;
		dstRect.right = target_width;
		dstRect.top = 0;
		dstRect.bottom = targetHeight;
		canvas.drawBitmap(src, srcRect, dstRect, null);
		return dst;
	}
}
