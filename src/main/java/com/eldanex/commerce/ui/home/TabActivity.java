/*
 * Shows two pull-to-refresh lists of activity banners, one for current and one for past
 * activities, as the two pages of a swipeable pager with tappable tab labels. Each list has its
 * own PagerState: refresh and load-more calls mark it loading and send a page request through
 * HomeRequest. Results come back as ActCurrent or ActHistory bus events on the main thread, where
 * page 1 replaces the list and the next page in sequence is appended. onCreate registers with the
 * event bus before the first two requests go out, and onDestroy unregisters. Tapping a banner
 * passes its command string to a WebCmdParser backed by BannerWebCmdHandler, which opens rooms,
 * in-app or external web pages, or recharge, mostly only for logged-in users.
 */
package com.eldanex.commerce.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.adapter.HomePagerAdapter;
import com.eldanex.commerce.bean.ActCurrent;
import com.eldanex.commerce.bean.ActHistory;
import com.eldanex.commerce.bean.LiveAct;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.statistics.UmengAgent;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.sdk.utils.RoomUtils;
import com.eldanex.commerce.sdk.webcmd.DefaultWebCmdHandler;
import com.eldanex.commerce.sdk.webcmd.WebCmdParser;
import com.eldanex.commerce.ui.page.PageModel;
import com.eldanex.commerce.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnPageChangeListener only so the two tab labels follow whichever pager page is shown.
 */
public class TabActivity extends PageModel implements ViewPager.OnPageChangeListener {

    /**
     * Holds the two list pages built in onCreate: index 0 is current activities, index 1 is
     * history.
     */
    ViewPager actvityPage;

    TextView tab_history;
    TextView tab_current;
    /**
     * Replaced wholesale by the response list on page 1 and handed to a new ImageAdapter, so this
     * field and the adapter share one list; later pages are appended here and then announced to
     * the adapter.
     */
    List<LiveAct> currentlist;
    List<LiveAct> historylist;
    PullToRefreshView currentPull;
    PullToRefreshView historyPull;
    RecyclerView nowRecycler;
    RecyclerView oldRecycler;
    ImageView historyIcon;
    ImageView currentIcon;
    TextView historyText;
    TextView currentText;
    HomeRequest mHomeRequest;
    /**
     * Paging and in-flight state for the current list; historyState plays the same role for the
     * history list.
     */
    PagerState currentState;
    PagerState historyState;

    @Override
    public String getPageName() {
        return "活动列表页";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitylayout);
        currentlist = new ArrayList<LiveAct>();
        historylist = new ArrayList<LiveAct>();
        mHomeRequest = new HomeRequest();
        currentState = new PagerState();
        historyState = new PagerState();
        tab_current = (TextView) findViewById(R.id.tabCurrent);
        tab_history = (TextView) findViewById(R.id.tabHistory);
        actvityPage = (ViewPager) findViewById(R.id.viewPager);
        LayoutInflater inflater = getLayoutInflater();
        // Both pages inflate the same layout, so their ids repeat; every lookup goes through the
        // page's own root view, not the activity's findViewById. attachToRoot is false because the
        // pager adapter adds the views itself.
        final FrameLayout currentView = (FrameLayout) inflater.inflate(R.layout.item_refresh_layout, actvityPage, false);
        currentIcon = (ImageView) currentView.findViewById(R.id.emptyImage);
        currentText = (TextView) currentView.findViewById(R.id.promptText);
        currentPull = (PullToRefreshView) currentView
                .findViewById(R.id.refreshView);
        currentPull
                .setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {

                        // A new request is skipped while one is in flight, but the spinner below
                        // is still hidden after one second whether or not any response has
                        // arrived.
                        if (currentState.canRefresh()) {
                            refreshCurrent();
                        }
                        Runnable action = new Runnable() {
                            @Override
                            public void run() {
                                currentPull.setRefreshing(false);
                            }
                        };
                        postDelayed(action,1000L);

                    }
                });

        nowRecycler = (RecyclerView) currentView
                .findViewById(R.id.recyclerView);
        nowRecycler.setHasFixedSize(true);
        nowRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        nowRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                // Puts a 10dp gap above every item, the first one included.
                int pixels = Utils.dip2px(getContext(), 10.0F);
                outRect.top = pixels;
            }
        });
        nowRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView's idle state, so the end-of-list check runs once after
                // scrolling settles rather than on every scrolled frame.
                if (newState == 0) {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    int childcount = lm.getChildCount();
                    int totalcount = lm.getItemCount();
                    if (childcount > 0) {
                        View firstView = lm.getChildAt(0);
                        // Worked example: first visible position 7 with 3 children showing out of
                        // 10 items gives 7 + 3 = 10 >= 10, so the next page is requested if
                        // canLoadMore allows it.
                        int firstIndex = lm.getPosition(firstView);
                        // load the next page once the last item is visible
                        if (currentState.canLoadMore() && firstIndex + childcount >= totalcount) {
                            getmoreCurrent();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The history page is built exactly like the current page, but drives historyState,
        // refreshHistory and getmoreHistory instead.
        final FrameLayout historyView = (FrameLayout) inflater
                .inflate(R.layout.item_refresh_layout, actvityPage, false);
        historyIcon = (ImageView) historyView.findViewById(R.id.emptyImage);
        historyText = (TextView) historyView.findViewById(R.id.promptText);
        historyPull = (PullToRefreshView) historyView
                .findViewById(R.id.refreshView);
        historyPull
                .setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Same guard as the current list: no second request while loading, and the
                        // spinner still hides after one second.
                        if (historyState.canRefresh()) {
                            refreshHistory();
                        }
                        Runnable action = new Runnable() {
                            @Override
                            public void run() {
                                historyPull.setRefreshing(false);
                            }
                        };
                        postDelayed(action,1000L);

                    }
                });
        oldRecycler = (RecyclerView) historyView
                .findViewById(R.id.recyclerView);
        oldRecycler.setHasFixedSize(true);
        oldRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        oldRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                int pixels = Utils.dip2px(getContext(), 10.0F);
                outRect.top = pixels;

            }
        });
        oldRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Same idle-state end-of-list check as the current list, applied to history
                // paging.
                if (newState == 0) {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    int childcount = lm.getChildCount();
                    int totalcount = lm.getItemCount();
                    if (childcount > 0) {
                        View firstView = lm.getChildAt(0);
                        int firstIndex = lm.getPosition(firstView);
                        // load the next page once the last item is visible
                        if (historyState.canLoadMore() && firstIndex + childcount >= totalcount) {
                            getmoreHistory();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The order of adding sets the page indices that the tab clicks and onPageSelected rely
        // on.
        List<ViewGroup> viewlist = new ArrayList<ViewGroup>();
        viewlist.add(currentView);
        viewlist.add(historyView);
        HomePagerAdapter adapter = new HomePagerAdapter(viewlist);
        actvityPage.setAdapter(adapter);

        actvityPage.addOnPageChangeListener(this); // 滑动监听

        // Called by hand so the tab labels start in the state for page 0, because adding the
        // listener does not itself report the page already showing.
        onPageSelected(0);

        tab_current.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actvityPage.setCurrentItem(0);
            }
        });
        tab_history.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actvityPage.setCurrentItem(1);
            }
        });

        // Registration comes before the first requests so their responses, delivered as bus
        // events, reach the onDataReceived handlers.
        EventBusManager.getInstance().register(this);
        refreshCurrent();
        refreshHistory();
    }

    public void checkUpdate() {
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no response arriving during teardown reaches the handlers that
        // touch this page's views.
        EventBusManager.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Always asks for page 1; the matching handler then replaces the whole list and adapter.
     */
    public void refreshCurrent() {
        currentState.setIsLoading(true);
        mHomeRequest.reqCurrentActivity(1);
    }

    /**
     * Asks for the page after the last accepted one, e.g. handlepage 2 requests page 3. There is
     * no guard here; the scroll listener checks canLoadMore first.
     */
    public void getmoreCurrent() {
        currentState.setIsLoading(true);
        mHomeRequest.reqCurrentActivity(currentState.getHandlePage() + 1);
    }

    /**
     * Runs on the main thread so it can update the RecyclerView and empty-state views directly.
     * Loading is cleared on every response, success or not, so a failed request can be retried by
     * the next pull or scroll.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataReceived(ActCurrent data) {
        currentState.setIsLoading(false);
        if (data.isSuccess()) {
            // Page 1 discards the old items and installs a new adapter, so a refresh also resets
            // the list's scroll position.
            if (data.curpage == 1) {
                currentState.setPageInfo(data.curpage, data.totalpage);
                currentlist = data.list;
                ImageAdapter adapter = new ImageAdapter(currentlist);
                nowRecycler.setAdapter(adapter);
            } else if (data.curpage == currentState.getHandlePage() + 1) {
                currentState.setPageInfo(data.curpage, data.totalpage);
                for (LiveAct act : data.list) {
                    currentlist.add(act);
                }
                int added = data.list.size();
                // The inserted range starts at the old size: 10 items plus 5 added gives size 15,
                // so positions 10 to 14 are reported.
                nowRecycler.getAdapter().notifyItemRangeInserted(currentlist.size() - added, added);
            }
            // An empty list shows the empty image with the no-activities prompt; otherwise the
            // image is hidden and the prompt cleared.
            boolean isEmpty = (currentlist == null || currentlist.isEmpty());
            currentIcon.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            currentText.setText(isEmpty ? "暂无活动，敬请期待" : "");
        } else {
            // On failure the loaded items stay as they are, and the network-error prompt appears
            // only when nothing is loaded, so a failed load-more leaves the list with no message.
            boolean isEmpty = (currentlist == null || currentlist.isEmpty());
            currentIcon.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            currentText.setText(isEmpty ? "网络异常，加载失败" : "");
        }
    }

    /**
     * Same flow as the current-list handler, applied to historyState, historylist and oldRecycler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataReceived(ActHistory data) {
        historyState.setIsLoading(false);
        if (data.isSuccess()) {
            if (data.curpage == 1) {
                historyState.setPageInfo(data.curpage, data.totalpage);
                historylist = data.list;
                ImageAdapter adapter = new ImageAdapter(historylist);
                oldRecycler.setAdapter(adapter);
            } else if (data.curpage == historyState.getHandlePage() + 1) {
                historyState.setPageInfo(data.curpage, data.totalpage);
                for (LiveAct act : data.list) {
                    historylist.add(act);
                }
                int added = data.list.size();
                // Reports the new history items starting at the old list size.
                oldRecycler.getAdapter().notifyItemRangeInserted(historylist.size() - added, added);
            }
            boolean isEmpty = (historylist == null || historylist.isEmpty());
            historyIcon.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            historyText.setText(isEmpty ? "暂无活动，敬请期待" : "");
        } else {
            // Shows the network-error prompt only while the history list has nothing loaded.
            boolean isEmpty = (historylist == null || historylist.isEmpty());
            historyIcon.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            historyText.setText(isEmpty ? "网络异常，加载失败" : "");
        }
    }

    /**
     * Always requests history page 1, which the handler treats as a full reload.
     */
    public void refreshHistory() {
        historyState.setIsLoading(true);
        mHomeRequest.reqHistroyActivity(1);
    }

    /**
     * Requests the history page after the last accepted one; the scroll listener checks
     * canLoadMore before calling.
     */
    public void getmoreHistory() {
        historyState.setIsLoading(true);
        mHomeRequest.reqHistroyActivity(historyState.getHandlePage() + 1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each label is selected only while its own page shows, so exactly one is selected for
        // positions 0 and 1.
        tab_current.setSelected(position == 0);
        tab_history.setSelected(position == 1);
    }

    public static class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {
        /**
         * Holds the list reference it was given, so items appended to that list by the activity
         * appear once the adapter is notified.
         */
        List<LiveAct> datalist;

        public ImageAdapter(List<LiveAct> datalist) {
            this.datalist = datalist;
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View content = inflater.inflate(R.layout.item_activityview, parent,
                    false);
            return new ImageHolder(content);
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            final LiveAct act = datalist.get(position);
            // The tap command comes from act_type, while act.img only supplies the image shown.
            final String url = act.act_type;
            holder.image.setImageURI(Uri.parse(act.img));
            holder.image.setImageURI(Uri.parse(act.img));
            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An empty command does nothing. Otherwise a fresh handler and parser are made
                    // for each tap, and the handler is detached once handle returns.
                    if (!TextUtils.isEmpty(url)) {
                        // Casts the view's context to Activity, so this adapter must be shown
                        // inside an Activity context.
                        BannerWebCmdHandler bwh = new BannerWebCmdHandler((Activity) v.getContext());
                        WebCmdParser wp = new WebCmdParser();
                        wp.setWebCmdHandler(bwh);
                        wp.handle(url);
                        wp.setWebCmdHandler(null);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return datalist.size();
        }

    }

    /**
     * Caches the item's image view so binding does not repeat the findViewById lookup.
     */
    public static class ImageHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;

        public ImageHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        }
    }

    /**
     * Holds the last accepted page and the server's page total; both start at 0, so load-more
     * stays off until a first page succeeds.
     */
    public static class PagerState {
        public static final int PAGE_FROM = 1;
        private boolean isLoading = false;
        private int handlepage = 0;
        private int total_page = 0;

        public int getHandlePage() {
            return handlepage;
        }

        public void setIsLoading(boolean isLoading) {
            this.isLoading = isLoading;
        }

        /**
         * Depends only on the loading flag; page counts do not matter for a refresh.
         */
        public boolean canRefresh() {
            return !isLoading;
        }

        /**
         * Example: handlepage 2 of total_page 3 allows loading more; handlepage 3 of 3 does not,
         * nor does any call while a request is in flight.
         */
        public boolean canLoadMore() {
            return !isLoading && handlepage < total_page;
        }

        public void setPageInfo(int handlepage, int total_page) {
            this.handlepage = handlepage;
            this.total_page = total_page;
        }
    }

    /**
     * Supplies the actions that DefaultWebCmdHandler calls for parsed banner commands, always
     * against the activity given to the constructor.
     */
    public static class BannerWebCmdHandler extends DefaultWebCmdHandler {
        Activity actvitiy;

        public BannerWebCmdHandler(Activity context) {
            super(context);
            actvitiy = context;
        }

        @Override
        public void enterRoom(String roomId, String roomName, String roomFace, String activityid) {
            RoomUtils.activityStatistics(actvitiy, "bannerClick", "房间", activityid);
            RoomUtils.enterRoom(actvitiy, roomId, roomName, roomFace, null, null);
            LogUtils.d("BannerAdapter", "url  " + roomFace);
        }

        @Override
        public void changeTab(int tabIndex, String bannerUrl) {
        }

        @Override
        public void enterWeb(String url, String activityid) {
            // uri starts as the given url and is only rewritten when the user is logged in and the
            // url holds all three markers.
            String uri = url;
            if (UserManager.isLogin()) {
                if (url.contains("uid") && url.contains("mcheck") && url.contains("mid")) {
                    // Fills the placeholders with the user id and the meck value and sets the mid
                    // placeholder to 1.
                    uri = url.replace("guagua_id", "" + UserManager.getUserID());
                    uri = uri.replace("meck", UserManager.getMeck()).replace("mid_id", "1");
                }

                Intent intent = new Intent(actvitiy, WebViewActivity.class);
                // For this one activity id the page opens without a title bar and the id is also
                // passed as an int extra.
                if (activityid.equals("59")) {
                    intent.putExtra("show_title", false);
                    intent.putExtra("activity_id", 59);
                }

                intent.putExtra(WebViewActivity.URL, uri);
                intent.putExtra(WebViewActivity.ACTIVITYID, activityid);

                actvitiy.startActivity(intent);

                RoomUtils.activityStatistics(actvitiy, "bannerClick", actvitiy.getString(R.string.tips_alive_web_page), activityid);

            } else {
                // A user who is not logged in only gets a login dialog; no page opens and no
                // statistic is recorded.
                RoomUtils.showLoginDialog(actvitiy, actvitiy.getString(R.string.tips_alive_web_page));
            }
        }

        @Override
        public void enterSweepStake() {

        }

        /**
         * Hands the unchanged url to whatever app handles ACTION_VIEW, and requires login the same
         * way enterWeb does.
         */
        @Override
        public void enterOutWeb(String url, String activityid) {
            if (UserManager.isLogin()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                actvitiy.startActivity(intent);
                RoomUtils.activityStatistics(actvitiy, "bannerClick", actvitiy.getString(R.string.tips_alive_web_page), activityid);
            } else {
                RoomUtils.showLoginDialog(actvitiy, actvitiy.getString(R.string.tips_alive_web_page));
            }
        }

        @Override
        public void enterRecharge(String agentId, String rechargeType,
                                  String rechargeHmac, String activityid, String orderfee) {
            // The event is recorded whenever an activity id is present, even if the user then
            // turns out not to be logged in.
            if (!TextUtils.isEmpty(activityid)) {
                UmengAgent.onEvent(actvitiy, "enterEncharge", actvitiy.getString(R.string.li_recharge_activity));
            }
            if (UserManager.isLogin()) {
                // Writes this activity's class name into its own launching intent under the
                // FromWhichActivity key before entering recharge.
                actvitiy.getIntent().putExtra("FromWhichActivity",
                        actvitiy.getClass().getName());
                // Only recharge type 1 does anything once logged in. A positive order fee passes
                // that fee and the user id along; a zero or negative fee uses the shorter call.
                if (Utils.parseStr2Int(rechargeType) == 1) {
                    int orderFee = Utils.parseStr2Int(orderfee);
                    if (orderFee > 0) {
                        RoomUtils.enterSelectRechargeType(actvitiy, "1", "", Utils.parseStr2Int(orderfee), null,
                                null, true, "" + UserManager.getUserID());

                    } else {
                        RoomUtils.enterSelectRechargeType(actvitiy, null, null, false);
                    }

                }
            } else {
                // Users who are not logged in are sent to login through the inherited onEnterLogin
                // instead of recharge.
                onEnterLogin();
            }
        }
    }
}
