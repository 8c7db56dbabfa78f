/*
 * Shows a two-column staggered list of live anchors, topped by a full-width rank banner and, when
 * categories exist, a full-width category row, with pull-to-refresh and load-more. Live data comes
 * from ReqLiveDefault through the BatchesCallback methods refreshResult, getMoreResult and
 * requestFailed, and rank icons come from RankModel events on the main thread; each result
 * replaces or extends mData and then notifies the adapter. Switching category stores the current
 * list in a per-category cache, restores any cached list for the new category and starts a fresh
 * request. Once the category row scrolls off, a mask at the top repeats it, and the two horizontal
 * category lists copy each other's scrolling. The category row's holder is kept in a static field
 * that the scroll logic reads and onDestroy clears.
 */
package com.eldanex.commerce.ui.home;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.LiveCategory;
import com.eldanex.commerce.bean.RankModel;
import com.eldanex.commerce.bean.RefreshEvent;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.http.BatchesCallback;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.TurnControler;
import com.eldanex.commerce.lib.widget.ui.MyStaggeredGridLayoutManager;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.bean.HomeAnchor;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.sdk.utils.FrescoUtil;
import com.eldanex.commerce.sdk.utils.PublicUtils;
import com.eldanex.commerce.ui.page.PageModel;
import com.eldanex.commerce.utils.UIUtils;
import com.eldanex.commerce.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabLivelist2 extends PageModel implements PullToRefreshView.OnRefreshListener, PullToRefreshView.OnGetMoreListener, BatchesCallback<HomeAnchor> {

    private static final String Tag = "TabLivelist2";

    private RecyclerView recyclerView;
    /**
     * Live anchors for the current category. A refresh or a category switch replaces this list,
     * and load-more appends to it. Live rows begin after the header rows, and bindData maps each
     * row back to an index here.
     */
    private ArrayList<HomeAnchor> mData;
    private StaggeredGridLayoutManager layoutManager;
    private RecyclerView.Adapter mAdapter;
    private HomeRequest homeRequest;
    /**
     * Request for the current category's live list. On each category switch the old request has
     * its callback cleared and its task cancelled before it is replaced.
     */
    private ReqLiveDefault mRequest;

    //cache live data
    private Map<String, ArrayList<HomeAnchor>> mCacheData = new HashMap<String, ArrayList<HomeAnchor>>();

    /**
     * Empty-state view; refreshResult shows it when a refresh yields no anchors and hides it
     * otherwise.
     */
    private View noDataView;
    /**
     * Adapter of the turning rank banner. Each new RankItemHolder sets it, so it stays null until
     * the rank row is first created.
     */
    private BaseAdapter mRankAdapter;

    //礼物榜\消费榜
    private boolean rankItemInited;
    /**
     * Icon URLs from the latest successful RankModel of type user; the rank banner's user page
     * reads at most indexes 0 to 2.
     */
    private List<String> mUserRankIcons;
    /**
     * Icon URLs from the latest successful RankModel of type anchor, read the same way by the
     * banner's anchor page.
     */
    private List<String> mAnchorRankIcons;
    private ObjectAnimator objAnimOut;
    /**
     * Slide-in animator of the category mask. Each showCategory call rebuilds it, and
     * dismissCategory checks whether it is still running.
     */
    private ObjectAnimator objAnimIn;

    //直播分类相关
    private List<LiveCategory> mLiveCategroy;
    /**
     * Feeds both horizontal category lists, the one inside the list's category row and the one in
     * the mask, from the same mLiveCategroy.
     */
    private CategoryAdapter categroyAdapter;

    /**
     * Holder of the category row. MasonryAdapter sets it when it creates that row, and onDestroy
     * clears it. Because the field is static, one slot serves the whole class, and showCategory
     * does nothing while it is null.
     */
    private static LiveCategoryHodler categoryHodler;
    /**
     * Overlay pinned at the top that repeats the category row once the main list has scrolled past
     * it.
     */
    private View categroyMaskView;
    private RecyclerView rclCategory;
    /**
     * Random id made once per page in onCreate. It tags every RefreshEvent and is passed to
     * enterLiveList together with mData.
     */
    private String pageUUID;
    private PullToRefreshView refreshView;
    /**
     * Type of the selected category, which starts as the first category's type. It stays null when
     * no categories are loaded, and switchCateGory also uses it as the cache key.
     */
    private String currentCategory;

    /**
     * Order matters here. The views exist before initData starts requests whose callbacks touch
     * them. The bus is registered before those requests start, so RankModel events posted
     * afterwards can reach onRankData.
     */
    @Override
    protected void onCreate(Bundle savedIntanceState) {
        super.onCreate(savedIntanceState);
        setContentView(R.layout.tab_square_livelist);
        EventBusManager.getInstance().register(this);
        pageUUID = UUID.randomUUID().toString();
        initView();
        initData();
    }

    /**
     * initCategoryData must run before initLiveData, because the first live request is built with
     * currentCategory.
     */
    private void initData() {
        homeRequest = new HomeRequest();
        mData = new ArrayList<HomeAnchor>();
        initCategoryData();
        initLiveData();
        initRankData();
    }

    private void initLiveData() {
        mRequest = new ReqLiveDefault(currentCategory);
        // The callback is attached before refresh, so the request reports to this page from its
        // first batch.
        mRequest.setBatchesCallback(this);
        mRequest.refresh();
    }

    /**
     * Requests both rank lists by type key: the same anchor and user keys that onRankData compares
     * against.
     */
    private void initRankData() {
        homeRequest.getRankList("anchor");
        homeRequest.getRankList("user");
    }

    /**
     * Reads the category list from LiveSDKManager. If the list is null or empty, currentCategory
     * stays null and getCategoryItemCount reports no category row.
     */
    private void initCategoryData() {
        mLiveCategroy = LiveSDKManager.getInstance().getLiveCategoryList();
        if (mLiveCategroy != null && mLiveCategroy.size() > 0) {
            currentCategory = mLiveCategroy.get(0).getType();
        }
    }

    private void switchCateGory(String cateGoryId) {
        // Saves the list shown so far under the outgoing category, so returning to that category
        // shows it again at once.
        mCacheData.put(currentCategory, mData);
        currentCategory = cateGoryId;
        mData = mCacheData.get(currentCategory);
        // A cached list is shown immediately, and the fresh request started below replaces it when
        // its refresh arrives. Position 1 puts the category row at the top.
        if (mData != null) {
            mAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(1);
            //收起category dialog
            dismissCategory(true);
        } else {
            // Nothing is cached for this category, so an empty list is shown from the top until
            // the request answers.
            mData = new ArrayList<HomeAnchor>();
            dismissCategory(true);
            mAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        }
        // The old request loses its callback before it is cancelled, so a late batch for the
        // previous category cannot overwrite mData.
        if (mRequest != null) {
            mRequest.setBatchesCallback(null);
            mRequest.cancleBatchesTask();
        }
        mRequest = new ReqLiveDefault(currentCategory);
        mRequest.setBatchesCallback(this);
        mRequest.refresh();
    }

    /**
     * Only the rank lists are reloaded here; the callers refresh the live list separately through
     * mRequest.
     */
    private void refreshData() {
        initRankData();
    }


    /**
     * Runs on the main thread, and a failed model changes nothing. The rank adapter is notified
     * only while no rank page has yet shown icons (rankItemInited is set in RankAdapter.getView).
     * After that, new icon lists are stored but this method issues no notify.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRankData(RankModel rankModel) {
        if (rankModel.isSuccess()) {
            if ("anchor".equals(rankModel.getType())) {
                mAnchorRankIcons = rankModel.getIconList();
            } else if ("user".equals(rankModel.getType())) {
                mUserRankIcons = rankModel.getIconList();
            }
            if (mRankAdapter != null && !rankItemInited) {
                mRankAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Pull-to-refresh reloads both the rank lists and the live list of the current category.
     */
    @Override
    public void onRefresh() {
        refreshData();
        if (mRequest != null) {
            mRequest.refresh();
        }
    }

    /**
     * Same two reloads as onRefresh.
     */
    @Override
    public void autoRefresh() {
        refreshData();
        if (mRequest != null) {
            mRequest.refresh();
        }
    }

    /**
     * Load-more asks mRequest for the next batch only while it reports that more is available.
     * Otherwise nothing is requested, and the footer keeps the state set by the last loadComplete
     * call.
     */
    @Override
    public void onGetMore() {
        LogUtils.e(Tag, "=========>onGetMore 11111");
        if (mRequest.canLoadMore()) {
            LogUtils.e(Tag, "=========>onGetMore 2222");
            mRequest.getmore();
        }
    }

    /**
     * The count is taken before mData is replaced, so notifyDataChange can do a full redraw when
     * the size changed. A null list becomes an empty one, which also shows the empty-state view.
     */
    @Override
    public void refreshResult(ArrayList<HomeAnchor> list) {
        int oldCount = getLiveItemCount();
        mData = list != null ? list : new ArrayList<HomeAnchor>();
        notifyDataChange(oldCount);
        if (mData == null || mData.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }

        // After every refresh and load-more, listeners receive this page's id and the whole
        // current list.
        RefreshEvent event = new RefreshEvent(pageUUID, mData);
        EventBusManager.getInstance().post(event);

        // loadComplete receives whether more can be loaded, and the refreshing state ends in every
        // case.
        boolean finished = mRequest.canLoadMore();
        refreshView.loadComplete(finished);
        //结束加载
        refreshView.setRefreshing(false);
    }

    /**
     * Appends only anchors not already in mData, using HomeAnchor equality, so an overlapping
     * batch adds nothing twice. Example: mData holds A,B and the batch is B,C. mData becomes
     * A,B,C, and because oldCount 2 differs from 3, the whole adapter is notified.
     */
    @Override
    public void getMoreResult(ArrayList<HomeAnchor> list) {
        int oldCount = getLiveItemCount();
        for (HomeAnchor data : list) {
            if (!mData.contains(data)) {
                mData.add(data);
            }
        }
        notifyDataChange(oldCount);

        RefreshEvent event = new RefreshEvent(pageUUID, mData);
        EventBusManager.getInstance().post(event);

        boolean finished = mRequest.canLoadMore();
        refreshView.loadComplete(finished);
        //结束加载
        refreshView.setRefreshing(false);
    }

    /** The whole list is redrawn when the number of live items changed from oldCount, else only what shows. */
    private void notifyDataChange(int oldCount) {
        if (getLiveItemCount() != oldCount) {
            mAdapter.notifyDataSetChanged();
        } else {
            notifyDataChange();
        }
    }

    /**
     * For an unchanged size, only the visible rows are rebound. Each of the two spans reports its
     * own first and last visible positions, so the range runs from the smaller first to the larger
     * last. Example: first {3,4} and last {8,9} give notifyItemRangeChanged(3, 7). If position 0
     * is visible, nothing is laid out, or mData is empty, the whole set is notified instead.
     */
    private void notifyDataChange() {
        if (recyclerView.getChildCount() > 0 && mData != null && mData.size() != 0) {
            int[] first2 = layoutManager.findFirstVisibleItemPositions(null);
            int fristVisibleItmePosition = Math.min(first2[0], first2[1]);
            int[] last2 = layoutManager.findLastVisibleItemPositions(null);
            int lastVisibleItemPosition = Math.max(last2[0], last2[1]);

            LogUtils.e(Tag, "=======>notifyDataChange:" + fristVisibleItmePosition + ":" + lastVisibleItemPosition + ":" + (lastVisibleItemPosition - fristVisibleItmePosition));
            if (fristVisibleItmePosition >= 1) {
                mAdapter.notifyItemRangeChanged(fristVisibleItmePosition, lastVisibleItemPosition - fristVisibleItmePosition + 1);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A failed request leaves mData and the adapter untouched and only ends the loading and
     * refreshing states.
     */
    @Override
    public void requestFailed() {
        //加载完成
        boolean finished = mRequest.canLoadMore();
        refreshView.loadComplete(finished);
        //结束加载
        refreshView.setRefreshing(false);
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        noDataView = findViewById(R.id.uiEmptyData);
        Button btnGotoRoom = (Button) noDataView.findViewById(R.id.gotoRoom);
        // The empty-state button passes RESULT_OK with pageIndex 3 to setResult and starts nothing
        // itself.
        btnGotoRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("pageIndex", 3);
                setResult(Activity.RESULT_OK, bundle);
            }
        });
        refreshView = (PullToRefreshView) findViewById(R.id.refreshView);

        // Two vertical columns. GAP_HANDLING_NONE stops the layout manager from moving items
        // between spans to close gaps.
        layoutManager = new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StageDecoration(getContext()));
        recyclerView.addOnScrollListener(new Scrollistener(this));
        // A zero change duration makes notifyItemRangeChanged rebind visible rows without the
        // default change cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        mAdapter = new MasonryAdapter(this);
        recyclerView.setAdapter(mAdapter);
        refreshView.setOnRefreshListener(this);
        refreshView.setOnGetMoreListener(this);
        initCategoryMaskView();
    }

    /**
     * 初始化CategoryMask
     */
    private void initCategoryMaskView() {
        // The mask starts hidden; Scrollistener shows it once the category row has scrolled off.
        categroyMaskView = findViewById(R.id.category_mask);
        categroyMaskView.setVisibility(View.INVISIBLE);
        rclCategory = (RecyclerView) categroyMaskView.findViewById(R.id.rcl_category);
        //水平布局的LinearLayoutManager
        rclCategory.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        categroyAdapter = new CategoryAdapter(this);
        rclCategory.setAdapter(categroyAdapter);
        // Every category gets a 10dp left gap, and the last one also gets a 10dp right gap, the
        // same spacing as the category row inside the list.
        rclCategory.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                if (itemPosition == categroyAdapter.getItemCount() - 1) {
                    outRect.set(Utils.dip2px(parent.getContext(), 10), 0, Utils.dip2px(parent.getContext(), 10), 0);
                } else {
                    outRect.set(Utils.dip2px(parent.getContext(), 10), 0, 0, 0);
                }
            }
        });
        /**
         * 保证livelist的category中的recyclerview和大Maskview上的recyclerview的滑动速度同步
         */
        rclCategory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The mask's list drives the row's list only while the mask is visible. The row's
                // own listener forwards the other way only while the mask is invisible, so a
                // forwarded scrollBy never bounces back.
                if (categroyMaskView.getVisibility() == View.VISIBLE) {
                    categoryHodler.rclCategory.scrollBy(dx, 0);
                }
            }
        });
    }

    /**
     * Drives the category mask from the scroll state of the main list and forces a full rebind
     * near the top.
     */
    static class Scrollistener extends RecyclerView.OnScrollListener {
        ViewConfiguration conf;
        int mTouchSlop;
        private TabLivelist2 mlayout;

        public Scrollistener(TabLivelist2 layout) {
            conf = ViewConfiguration.get(layout.getContext());
            mTouchSlop = conf.getScaledTouchSlop();
            this.mlayout = layout;
        }

        /**
         * The adapter position of the first child decides what happens: above 1 means the category
         * row has left the screen. On idle, the mask slides in in that case and is hidden
         * otherwise. During a drag or fling it is hidden, forced when at the top. Example: idle at
         * 5 calls showCategory, and dragging at 0 calls dismissCategory(true).
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            View firstVisibleView = recyclerView.getChildAt(0);
            int position = recyclerView.getChildAdapterPosition(firstVisibleView);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (position > 1) {
                    mlayout.showCategory();
                } else {
                    mlayout.categroyMaskView.setVisibility(View.INVISIBLE);
                }
            } else {
                mlayout.dismissCategory(position > 1 ? false : true);
            }
        }

        /**
         * When either span's first visible item is position 1 and the list moves toward the top
         * (dy < 0), the whole adapter is notified so every row is laid out again.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int[] ints = new int[2];
            mlayout.layoutManager.findFirstVisibleItemPositions(ints);
            if (ints[0] == 1 || ints[1] == 1) {
                //向下滑动
                if (dy < 0) {
                    LogUtils.e(Tag, "======>invalidateSpanAssignments");
                    mlayout.mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The rank banner row is always counted, so position 0 is always the rank row.
     */
    private int getRankItemCount() {
        return 1;
    }

    /**
     * One category row when at least one category exists, otherwise none.
     */
    private int getCategoryItemCount() {
        return mLiveCategroy == null || mLiveCategroy.size() == 0 ? 0 : 1;
    }

    private int getLiveItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * 获得列表中的短item的 position
     */
    private int getShortItemPosition() {
        if (getRankItemCount() != 0 && getCategoryItemCount() != 0) {
            return 3;
        } else if (getRankItemCount() == 0 && getCategoryItemCount() == 0) {
            return 1;
        } else {
            return 2;
        }
    }


    /**
     * Adapter of the main list. Header rows come first, then one row per anchor, so getItemCount
     * is the size of mData plus the header count. Example: 10 anchors with categories give 12
     * rows.
     */
    private class MasonryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int VIEWTYPE_RANK = 0x01;
        public static final int VIEWTYPE_CATEGROY = 0x0C;
        public static final int VIEWTYPE_NORMAL = 0x0F;
        TabLivelist2 mLayout;

        public MasonryAdapter(TabLivelist2 layout) {
            this.mLayout = layout;
        }

        /**
         * Position 0 is the rank row when counted, otherwise the category row, otherwise a live
         * item. Position 1 is the category row only when both headers exist. Example with
         * categories: 0 is VIEWTYPE_RANK, 1 is VIEWTYPE_CATEGROY, and 2 onward are
         * VIEWTYPE_NORMAL.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return (getRankItemCount() != 0) ? VIEWTYPE_RANK : (getCategoryItemCount() != 0 ? VIEWTYPE_CATEGROY : VIEWTYPE_NORMAL);
            } else if (position == 1) {
                return (getCategoryItemCount() != 0 && (getRankItemCount() != 0) ? VIEWTYPE_CATEGROY : VIEWTYPE_NORMAL);
            } else {
                return VIEWTYPE_NORMAL;
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder;
            LogUtils.e(Tag, "========>onCreateViewHolder");
            if (VIEWTYPE_RANK == viewType) {
                holder = new RankItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_live_rank, viewGroup, false));
            } else if (VIEWTYPE_CATEGROY == viewType) {
                holder = new LiveCategoryHodler(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_live_category, viewGroup, false), this.mLayout);
                // Publishes the newest category row holder to the static field that showCategory
                // and the mask's scroll listener rely on.
                TabLivelist2.categoryHodler = (LiveCategoryHodler) holder;
            } else {
                holder = new liveItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_live, viewGroup, false));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemType = getItemViewType(position);
            if (VIEWTYPE_RANK == itemType) {
                bindData2Rank(holder, position);
                // Header rows get fixed heights, 60dp for the rank row and 55dp for the category
                // row, and span both columns.
                setStaggeredItemSpanCount(position, VIEWTYPE_RANK, holder.itemView, PublicUtils.dip2px(holder.itemView.getContext(), 60));
            } else if (VIEWTYPE_CATEGROY == itemType) {
                bindData2Category(holder, position);
                setStaggeredItemSpanCount(position, VIEWTYPE_CATEGROY, holder.itemView, PublicUtils.dip2px(holder.itemView.getContext(), 55));
            } else {
                bindData2liveItem(holder, position);
            }
        }

        private void bindData2liveItem(RecyclerView.ViewHolder holder, int position) {
            liveItemHolder liveItemHolder = (liveItemHolder) holder;
            liveItemHolder.bindData(position);
        }

        private void bindData2Category(RecyclerView.ViewHolder holder, int position) {
            LiveCategoryHodler categoryHodler = (LiveCategoryHodler) holder;

            categoryHodler.itemView.setTag(123);

        }

        private void bindData2Rank(RecyclerView.ViewHolder holder, int position) {
            RankItemHolder holder1 = (RankItemHolder) holder;

        }


        @Override
        public int getItemCount() {
            return getLiveItemCount() + getCategoryItemCount() + getRankItemCount();
        }

        /**
         * Replaces the item's layout params with full-span params of the given height, but only
         * when the position's type is the target type. Live items keep the params from their own
         * layout.
         */
        private void setStaggeredItemSpanCount(int position, int TARGET_ITEM_TYPE, View parentView, int height) {
            int type = getItemViewType(position);
            if (type == TARGET_ITEM_TYPE) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                layoutParams.setFullSpan(true);
                parentView.setLayoutParams(layoutParams);
            }
        }
    }

    class liveItemHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvFace;
        TextView tvLocation;
        TextView tvName;
        ImageView ivLevel;
        TextView tvOnlineNum;
        ImageView ivNewAchor;
        View itemView;

        public liveItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            sdvFace = (SimpleDraweeView) itemView.findViewById(R.id.new_user_head);
            tvLocation = (TextView) itemView.findViewById(R.id.tv_location);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivLevel = (ImageView) itemView.findViewById(R.id.iv_level);
            tvOnlineNum = (TextView) itemView.findViewById(R.id.tv_online_num);
            ivNewAchor = (ImageView) itemView.findViewById(R.id.iv_new_anchor);
            // The click reads the mData index that bindData stored in the tag, not the adapter
            // position, so it opens the same anchor the row displays.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(Tag, "=========>onclick:" + (int) v.getTag());
                    int position = (int) v.getTag();
                    HomeAnchor anchor = mData.get(position);
                    enterRoom(anchor);
                }
            });
        }

        public void bindData(int position) {
            /**
             * 短item的头像高度固定为180dp；
             * 其他item若沿用了180dp的高度,恢复为240dp
             */
            int shorItemPosition = getShortItemPosition();
            // The short item's face is fixed at 180dp. A recycled view that came from that slot is
            // set back to 240dp, and any other height is left unchanged.
            if (position == shorItemPosition) {
                ViewGroup.LayoutParams layoutParams = sdvFace.getLayoutParams();
                layoutParams.height = PublicUtils.dip2px(sdvFace.getContext(), 180);
                sdvFace.setLayoutParams(layoutParams);

            } else {
                ViewGroup.LayoutParams layoutParams = sdvFace.getLayoutParams();
                if (layoutParams.height == PublicUtils.dip2px(sdvFace.getContext(), 180)) {
                    layoutParams.height = PublicUtils.dip2px(sdvFace.getContext(), 240);
                }
                sdvFace.setLayoutParams(layoutParams);
            }

            // Adapter position minus the header rows gives a live position p. From p = 2 onward
            // each pair is swapped: even p reads p + 1 and odd p reads p - 1. An even p is clamped
            // to the last index when p + 1 is past the end. Example with 5 anchors: 2 reads 3, 3
            // reads 2, and 4 reads 4.
            position = position - (getCategoryItemCount() + getRankItemCount());
            int indexInDataList = position >= 2 ? (position % 2 == 0 ?
                    ((position + 1 < mData.size()) ? position + 1 : mData.size() - 1) : position - 1) : position;
            HomeAnchor anchor = mData.get(indexInDataList);
            // An isnp of 1 shows the new-anchor badge; any other value hides it.
            if (anchor.isnp == 1) {
                ivNewAchor.setVisibility(View.VISIBLE);
            } else {
                ivNewAchor.setVisibility(View.GONE);
            }
            // The image is requested resized to 180 by 240 dp, whatever the view's current height.
            FrescoUtil.displayImgWithResize(sdvFace, anchor.bigHeadImg, PublicUtils.dip2px(getContext(), 180), PublicUtils.dip2px(getContext(), 240));
            tvLocation.setText(anchor.province);
            tvName.setText(anchor.userName);
            tvOnlineNum.setText(anchor.onlineNum);
            ivLevel.setImageResource(PublicUtils.getAuthorLevel(anchor.userLevel));
            // Stores the data index used above, so the click listener opens this anchor.
            this.itemView.setTag(indexInDataList);
        }
    }

    /**
     * Rank banner row: a TurnControler paging through the two pages of RankAdapter.
     */
    class RankItemHolder extends RecyclerView.ViewHolder implements TurnControler.OnTurnListener, AdapterView.OnItemClickListener {
        View itemView;
        TurnControler tcRankView;

        public RankItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tcRankView = (TurnControler) itemView.findViewById(R.id.tc_rank);
            // Each new holder replaces mRankAdapter, so onRankData notifies the adapter of the
            // most recently created holder.
            mRankAdapter = new RankAdapter();
            tcRankView.setAdapter(mRankAdapter);
            tcRankView.setOnTurnListener(this);
            tcRankView.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onStartTurn(int current, int nextPage, View curr, View next) {
            SimpleDraweeView sdv_1 = (SimpleDraweeView) next.findViewById(R.id.sdv_1);
            TranslateAnimation translateAnimation1 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation1.setDuration(800);
            sdv_1.startAnimation(translateAnimation1);

            SimpleDraweeView sdv_2 = (SimpleDraweeView) next.findViewById(R.id.sdv_2);
            TranslateAnimation translateAnimation2 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation2.setDuration(650);
            sdv_2.startAnimation(translateAnimation2);

            SimpleDraweeView sdv_3 = (SimpleDraweeView) next.findViewById(R.id.sdv_3);
            TranslateAnimation translateAnimation3 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation3.setDuration(500);
            sdv_3.startAnimation(translateAnimation3);
        }

        /**
         * Two fixed pages: position 0 shows the anchor rank with its icons, and position 1 shows
         * the user rank.
         */
        class RankAdapter extends BaseAdapter implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                Integer tag = (Integer) v.findViewById(R.id.iv_arrow).getTag();
                LogUtils.e(Tag, "enter rank h5 page :" + tag);
                enterRankPage(tag);
            }

            @Override
            public int getCount() {
                return 2;
            }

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
                ViewHolder holder;
                // Views are inflated once per convertView and found again later through the
                // ViewHolder stored in its tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loop_rank, parent, false);
                    holder = new ViewHolder();
                    holder.tvRankTitle = (TextView) convertView.findViewById(R.id.tv_rank_title);
                    holder.tvRankDesc = (TextView) convertView.findViewById(R.id.tv_rank_desc);
                    holder.sdc_1 = (SimpleDraweeView) convertView.findViewById(R.id.sdv_1);
                    holder.sdc_2 = (SimpleDraweeView) convertView.findViewById(R.id.sdv_2);
                    holder.sdc_3 = (SimpleDraweeView) convertView.findViewById(R.id.sdv_3);
                    holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                    holder.itemView = convertView.findViewById(R.id.rl_rank_root);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // The tag and listener are set on every bind, so a reused view always reports the
                // page it now shows.
                holder.ivArrow.setTag(position);
                holder.itemView.setOnClickListener(this);
                if (position == 0) {
                    holder.tvRankTitle.setText(R.string.rank_title_anchor);
                    holder.tvRankDesc.setText(R.string.anchor_rank_desc);
                    // A non-empty icon list is read at indexes 0 to 2; the second and third icons
                    // are shown only when the list holds them.
                    if (mAnchorRankIcons != null && mAnchorRankIcons.size() > 0) {
                        // Set as soon as any page shows icons; from then on onRankData stops
                        // notifying this adapter.
                        rankItemInited = true;
                        FrescoUtil.displayImgWithResize(holder.sdc_1, mAnchorRankIcons.get(0), PublicUtils.dip2px(getContext(), 42), PublicUtils.dip2px(getContext(), 42));
                        if (mAnchorRankIcons.size() > 1) {
                            FrescoUtil.displayImgWithResize(holder.sdc_2, mAnchorRankIcons.get(1), PublicUtils.dip2px(getContext(), 42), PublicUtils.dip2px(getContext(), 42));
                        }
                        if (mAnchorRankIcons.size() > 2) {
                            FrescoUtil.displayImgWithResize(holder.sdc_3, mAnchorRankIcons.get(2), PublicUtils.dip2px(getContext(), 42), PublicUtils.dip2px(getContext(), 42));
                        }
                    }
                } else {
                    holder.tvRankTitle.setText(R.string.rank_title_user);
                    holder.tvRankDesc.setText(R.string.user_rank_desc);
                    // Same display rule as the anchor page, applied to the user icons.
                    if (mUserRankIcons != null && mUserRankIcons.size() > 0) {
                        rankItemInited = true;
                        FrescoUtil.displayImgWithResize(holder.sdc_1, mUserRankIcons.get(0), PublicUtils.dip2px(getContext(), 42), PublicUtils.dip2px(getContext(), 42));
                        if (mUserRankIcons.size() > 1) {
                            FrescoUtil.displayImgWithResize(holder.sdc_2, mUserRankIcons.get(1), PublicUtils.dip2px(getContext(), 42), PublicUtils.dip2px(getContext(), 42));
                        }
                        if (mUserRankIcons.size() > 2) {
                            FrescoUtil.displayImgWithResize(holder.sdc_3, mUserRankIcons.get(2), PublicUtils.dip2px(getContext(), 42), PublicUtils.dip2px(getContext(), 42));
                        }
                    }
                }

                return convertView;
            }

            class ViewHolder {
                public TextView tvRankTitle;
                public TextView tvRankDesc;
                public SimpleDraweeView sdc_1;
                public SimpleDraweeView sdc_2;
                public SimpleDraweeView sdc_3;
                public ImageView ivArrow;
                public View itemView;
            }
        }
    }

    /**
     * Category row inside the main list. Its horizontal list shares categroyAdapter with the
     * mask's list, so both show the same items and selection.
     */
    static class LiveCategoryHodler extends RecyclerView.ViewHolder {
        View itemView;
        RecyclerView rclCategory;
        TabLivelist2 mLayout;

        public LiveCategoryHodler(View itemView, TabLivelist2 layout) {
            super(itemView);
            this.itemView = itemView;
            this.mLayout = layout;
            rclCategory = (RecyclerView) itemView.findViewById(R.id.rcl_category);
            //水平布局的LinearLayoutManager
            rclCategory.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            rclCategory.setAdapter(mLayout.categroyAdapter);
            rclCategory.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                    super.getItemOffsets(outRect, itemPosition, parent);
                    if (itemPosition == LiveCategoryHodler.this.mLayout.categroyAdapter.getItemCount() - 1) {
                        outRect.set(Utils.dip2px(parent.getContext(), 10), 0, Utils.dip2px(parent.getContext(), 10), 0);
                    } else {
                        outRect.set(Utils.dip2px(parent.getContext(), 10), 0, 0, 0);
                    }
                }
            });

            rclCategory.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Forwards horizontal scrolling to the mask's list only while the mask is
                    // hidden, the counterpart of the mask listener in initCategoryMaskView.
                    if (LiveCategoryHodler.this.mLayout.categroyMaskView.getVisibility() == View.INVISIBLE) {
                        LiveCategoryHodler.this.mLayout.rclCategory.scrollBy(dx, 0);
                    }
                }
            });
        }
    }

    /**
     * Reads mLiveCategroy from the owning page on each call, so both category lists follow that
     * list; it has zero items while the list is null.
     */
    static class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        TabLivelist2 mlayout;

        public CategoryAdapter(TabLivelist2 layout) {
            this.mlayout = layout;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_category_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryHolder categoryholder = (CategoryHolder) holder;
            categoryholder.bindData(mlayout.mLiveCategroy.get(position), position);
        }

        @Override
        public int getItemCount() {
            return mlayout.mLiveCategroy == null ? 0 : mlayout.mLiveCategroy.size();
        }

        class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            View mItemView;
            private TextView tvName;

            public CategoryHolder(View itemView) {
                super(itemView);
                this.mItemView = itemView;
                tvName = (TextView) mItemView.findViewById(R.id.tv_name);
                mItemView.setOnClickListener(this);
            }

            /**
             * The category whose type equals currentCategory gets the selected background and text
             * colour, and the others get the normal pair. currentCategory is set whenever the list
             * is non-empty, which is the only case in which items are bound.
             */
            public void bindData(LiveCategory data, int postion) {
                tvName.setText(data.getName());
                if (mlayout.currentCategory.equals(data.getType())) {
                    tvName.setBackgroundResource(R.drawable.live_category_bg_selected);
                    tvName.setTextColor(mlayout.getResources().getColor(R.color.color_live_category_text));
                } else {
                    tvName.setBackgroundResource(R.drawable.live_category_bg_normal);
                    tvName.setTextColor(mlayout.getResources().getColor(R.color.color_333333));
                }
                // Position kept in the tag for onClick.
                mItemView.setTag(postion);
            }


            @Override
            public void onClick(View v) {
                // notifyDataSetChanged only schedules a rebind, and switchCateGory changes
                // currentCategory in this same call before that rebind happens, so the new
                // selection is highlighted. Clicking the selected category again still caches and
                // restores the same list and restarts its request.
                int postion = (int) v.getTag();
                LiveCategory data = mlayout.mLiveCategroy.get(postion);
                notifyDataSetChanged();
                mlayout.switchCateGory(data.getType());
            }
        }
    }

    /**
     * 隐藏category mask
     */
    private void dismissCategory(boolean forcedismiss) {
        // The mask is hidden at the start of every call, so it is INVISIBLE on return whatever
        // forcedismiss is.
        categroyMaskView.setVisibility(View.INVISIBLE);
        if (forcedismiss) {
            categroyMaskView.setVisibility(View.INVISIBLE);
        } else {
            if (objAnimIn != null) {
                if (!objAnimIn.isRunning()) {
                    if (categroyMaskView.getVisibility() == View.VISIBLE) {
                        categroyMaskView.setVisibility(View.INVISIBLE);
                    }
                }

            }
        }
    }

    private void showCategory() {
        // Needs the category row holder, so nothing happens until the list has created that row.
        // Each call builds a new 500 ms animator that slides the mask down from one mask-height
        // above into place, and keeps it in objAnimIn.
        if (categoryHodler == null || categoryHodler.itemView == null) return;
        if (categroyMaskView.getVisibility() == View.INVISIBLE) {
            categroyMaskView.setVisibility(View.VISIBLE);
        }
        objAnimIn = ObjectAnimator.ofFloat(categroyMaskView, "translationY", -categroyMaskView.getMeasuredHeight(), 0);
        objAnimIn.setDuration(500).start();
    }

    private void enterRoom(HomeAnchor anchor) {
        // Fills liveData from the anchor's live_data before passing the page id, the whole list
        // and the chosen anchor to UIUtils.enterLiveList.
        anchor.liveData = UIUtils.getLiveData(anchor.live_data);
        UIUtils.enterLiveList(getActivity(), pageUUID, mData, anchor);
    }

    private void enterRankPage(int position) {
        // Both branches open the same web page in WebViewActivity with show_title false. They
        // differ only in the type query value: receiveBean for position 0 and consumeCoin for any
        // other position.
        if (position == 0) {
            // anchor rank web page
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            String url = String.format(Locale.CHINA, "http://service.mobile.example/static/zhouxing_qixi/index.html?type=%s", "receiveBean");
            intent.putExtra("url", url);
            intent.putExtra("show_title", false);
            getContext().startActivity(intent);
        } else {
            // user rank web page
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            String url = String.format(Locale.CHINA, "http://service.mobile.example/static/zhouxing_qixi/index.html?type=%s", "consumeCoin");
            intent.putExtra("url", url);
            intent.putExtra("show_title", false);
            getContext().startActivity(intent);
        }
    }

    /**
     * Spacing and a divider band for the main list: 7dp top gaps after the banner and 1dp gaps
     * between the two columns, chosen by position and header count.
     */
    class StageDecoration extends RecyclerView.ItemDecoration {
        Paint mPaint = new Paint();
        int dividerHeight;

        public StageDecoration(Context context) {
            mPaint.setColor(Color.parseColor("#f4f4f4"));
            mPaint.setAntiAlias(true);
            dividerHeight = PublicUtils.dip2px(context, 7);
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
            // The rank row is always counted, so with categories present: position 1 gets a 7dp
            // top gap. Positions 2 and 3 get 1dp on the right when even and on the left when odd.
            // From 4 onward the sides flip, so even gets left and odd gets right. Example:
            // position 5 gets 1dp right.
            if (getRankItemCount() != 0) {
                if (getCategoryItemCount() != 0) {
                    if (itemPosition == 1) {
                        outRect.set(0, Utils.dip2px(parent.getContext(), 7), 0, 0);
                    } else if (itemPosition >= 2 && itemPosition <= 3) {
                        if (itemPosition % 2 == 0) {
                            outRect.set(0, 0, Utils.dip2px(parent.getContext(), 1), 0);
                        } else {
                            outRect.set(Utils.dip2px(parent.getContext(), 1), 0, 0, 0);
                        }
                    } else if (itemPosition > 3) {
                        if (itemPosition % 2 == 0) {
                            outRect.set(Utils.dip2px(parent.getContext(), 1), 0, 0, 0);
                        } else {
                            outRect.set(0, 0, Utils.dip2px(parent.getContext(), 1), 0);
                        }
                    }
                } else {
                    // Without a category row, positions 1 and 2 each get a 7dp top gap, with 1dp
                    // right on 1 and 1dp left on 2. Later even positions get 1dp right and odd
                    // positions 1dp left.
                    if (itemPosition == 1) {
                        outRect.set(0, Utils.dip2px(parent.getContext(), 7), Utils.dip2px(parent.getContext(), 1), 0);
                    } else if (itemPosition == 2) {
                        outRect.set(Utils.dip2px(parent.getContext(), 1), Utils.dip2px(parent.getContext(), 7), 0, 0);
                    } else if (itemPosition > 2) {
                        if (itemPosition % 2 == 0) {
                            outRect.set(0, 0, Utils.dip2px(parent.getContext(), 1), 0);
                        } else {
                            outRect.set(Utils.dip2px(parent.getContext(), 1), 0, 0, 0);
                        }
                    }

                }
            } else if (getCategoryItemCount() != 0) {
                // No rank row but a category row: positions 1 and 2 put 1dp on the inner side, odd
                // right and even left. From 3 onward the parity rule flips.
                if (itemPosition >= 1 && itemPosition <= 2) {
                    if (itemPosition % 2 == 0) {
                        outRect.set(Utils.dip2px(parent.getContext(), 1), 0, 0, 0);
                    } else {
                        outRect.set(0, 0, Utils.dip2px(parent.getContext(), 1), 0);
                    }
                } else if (itemPosition > 2) {
                    if (itemPosition % 2 == 0) {
                        outRect.set(0, 0, Utils.dip2px(parent.getContext(), 1), 0);
                    } else {
                        outRect.set(Utils.dip2px(parent.getContext(), 1), 0, 0, 0);
                    }
                }
            } else {
                // No header rows: position 0 gets 1dp right and position 1 gets 1dp left. After
                // that, even positions get left and odd positions get right.
                if (itemPosition == 0) {
                    outRect.set(0, 0, Utils.dip2px(parent.getContext(), 1), 0);
                } else if (itemPosition == 1) {
                    outRect.set(Utils.dip2px(parent.getContext(), 1), 0, 0, 0);
                } else if (itemPosition > 1) {
                    if (itemPosition % 2 == 0) {
                        outRect.set(Utils.dip2px(parent.getContext(), 1), 0, 0, 0);
                    } else {
                        outRect.set(0, 0, Utils.dip2px(parent.getContext(), 1), 0);
                    }
                }
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Draws one 7dp band in the paint colour across the padded width, just above the first
            // child (the last child excluded) whose measured height is exactly 48dp, then stops.
            // If no child matches, nothing is drawn.
            final int childCount = parent.getChildCount();
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < childCount - 1; i++) {
                View view = parent.getChildAt(i);
                if (view.getMeasuredHeight() == PublicUtils.dip2px(view.getContext(), 48)) {
                    float top = view.getTop() - dividerHeight;
                    float bottom = view.getTop();
                    c.drawRect(left, top, right, bottom, mPaint);
                    break;
                }
            }
        }
    }


    /**
     * Any message re-requests both rank lists through refreshData; the message content is not
     * read.
     */
    private class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            refreshData();
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters from the bus, releases the live request, drops the static category holder so
        // showCategory finds nothing, and empties the per-category cache.
        super.onDestroy();
        EventBusManager.getInstance().unregister(this);
        if (mRequest != null) {
            mRequest.release();
        }
        categoryHodler = null;
        mCacheData.clear();
    }

    @Override
    public String getPageName() {
        return "直播列表页";
    }

}
