/*
 * Shows the room list page: a pull-to-refresh grid with a hot section of two tiles per row and a
 * paged section of three tiles per row. onCreate builds the grid, spacing and scroll listener,
 * registers on the event bus and fires the first load. HomeRequest sends the requests, and the
 * replies come back as RoomModel events to onEventAnchorList, which fills the adapter. The fields
 * requestLoad, pageCurrent and pager_total are shared by requestData, onGetmore and the event
 * handler to stop duplicate or out-of-range page loads. When scrolling leaves the last item
 * attached, the next page is requested.
 */
package com.eldanex.commerce.ui.home;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eldanex.commerce.R;
import com.eldanex.commerce.adapter.FixedObject;
import com.eldanex.commerce.adapter.RoomFixAdapter;
import com.eldanex.commerce.bean.RoomModel;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.ui.page.PageModel;
import com.eldanex.commerce.widget.PullToRefreshView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabRoomlist extends PageModel implements PullToRefreshView.OnRefreshListener {

    /**
     * First page number. Refresh reloads from here, and requestFrom - 1 (0) is written to
     * requestLoad to clear a pending load.
     */
    int requestFrom = 1;
    /**
     * Page most recently requested for the paged list. onGetmore skips a page equal to it, and a
     * reply for any other page after page 1 is dropped.
     */
    int requestLoad = 0;
    /**
     * Last page of the paged list actually applied to the adapter.
     */
    int pageCurrent = 0;
    /**
     * Total page count from the last page reply. 0 means not yet known, which turns off the
     * upper-bound check in onGetmore.
     */
    int pager_total = 0;
    HomeRequest homeRequest = null;
    RoomFixAdapter roomAdapter = null;
    PullToRefreshView refreshView = null;
    RecyclerView recyclerView = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeRequest = new HomeRequest();

        setContentView(R.layout.tab_roomlayout);

        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Six spans, so one row can hold one title (6), two hot tiles (3 each) or three list tiles
        // (2 each).
        final GridLayoutManager lm = new GridLayoutManager(getContext(), 6);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Reads roomAdapter at layout time, so it relies on the field being set below
                // before the adapter is attached.
                int viewType = roomAdapter.getItemViewType(position);
                if (viewType == RoomFixAdapter.VIEW_HOT_TITLE || viewType == RoomFixAdapter.VIEW_ALL_TITLE) {
                    return 6;
                } else if (viewType == RoomFixAdapter.VIEW_TYPE_HOT) {
                    return 3;
                } else if (viewType == RoomFixAdapter.VIEW_TYPE_ALL) {
                    return 2;
                }
                return 0;
            }
        });
        this.recyclerView.setLayoutManager(lm);
        float density = getResources().getDisplayMetrics().density;
        int scrwidth = getResources().getDisplayMetrics().widthPixels;
        // One spacing unit of 5dp, rounded to pixels; at density 2 it is (int)(10.5) = 10.
        int unitSize = (int) (density * 5f + 0.5f);

        // Hot rows have three gaps (outer, middle, outer) shared by two tiles; with 1080 px and a
        // 10 px unit this is (1080 - 30) / 2 + 10 = 535.
        int hotHeight = (scrwidth - unitSize * 3) / 2 + unitSize;
        // List rows have four gaps over three tiles: (1080 - 40) / 3 + 10 = 346 + 10 = 356 with
        // the same numbers.
        int allHeight = (scrwidth - unitSize * 4) / 3 + unitSize;
        roomAdapter = new RoomFixAdapter(hotHeight, allHeight);
        GridDecoration decoration = new GridDecoration(unitSize, roomAdapter);
        recyclerView.addItemDecoration(decoration);
        ScrollListener listener = new ScrollListener(roomAdapter, this);
        recyclerView.addOnScrollListener(listener);
        recyclerView.setAdapter(roomAdapter);


        refreshView = (PullToRefreshView) findViewById(R.id.refreshView);

        refreshView.setOnRefreshListener(this);
        // Registration happens before the first request so the reply events reach
        // onEventAnchorList; onDestroy undoes it.
        EventBusManager.getInstance().register(this);
        onRefresh();
    }

    @Override
    public void onDestroy() {
        EventBusManager.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Page 1 also refreshes the hot list (type 1), and every page requests the paged list (type
     * 2). requestLoad is set first so the reply for this page is accepted.
     */
    private void requestData(int page) {
        requestLoad = page;
        if (page == 1) {
            homeRequest.reqSquareRoomList(1, page);
        }
        homeRequest.reqSquareRoomList(2, page);
    }

    public void checkUpdate() {
        requestData(requestFrom);
    }

    @Override
    public void onRefresh() {
        requestData(requestFrom);
        Runnable action = new Runnable() {
            @Override
            public void run() {
                refreshView.setRefreshing(false);
            }
        };
        postDelayed(action, 1000);
    }

    /**
     * Skips when the next page is already in flight or lies past the known total; for example with
     * pageCurrent 3 and pager_total 3, page 4 is not requested.
     */
    public void onGetmore() {
        if (pageCurrent + 1 == requestLoad || (pager_total != 0 && pageCurrent + 1 > pager_total)) {
            return;
        }
        requestData(pageCurrent + 1);
    }

    public void clearType(List<FixedObject> list, int type) {
        int datasize = list.size();
        // Walks backwards so removing an entry does not shift the indices still to be checked.
        for (int i = datasize - 1; i >= 0; --i) {
            if (list.get(i).type == type) list.remove(i);
        }
    }

    /**
     * Runs on the main thread because it changes the adapter and notifies the RecyclerView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAnchorList(RoomModel model) {

        if (model.isSuccess()) {
            this.roomAdapter.getDatalist();

            if (model.type == 1) {
                roomAdapter.replaceHotList(model.list);
                roomAdapter.notifyDataSetChanged();

                pageCurrent = model.page;
            } else if (model.type == 2) {
                // Page 1 replaces the list and is always accepted. A later page is appended only
                // if it is the one last asked for, so a late reply for an older page cannot add
                // rows out of order.
                if (model.page == 1) {
                    roomAdapter.replaceALLList(model.list);
                    roomAdapter.notifyDataSetChanged();

                    pager_total = model.totalPage;
                    pageCurrent = model.page;
                } else if (model.page == requestLoad) {
                    roomAdapter.appendALLList(model.list);
                    roomAdapter.notifyDataSetChanged();

                    pager_total = model.totalPage;
                    pageCurrent = model.page;
                } else {
                    // Stale page: resetting requestLoad to 0 lets onGetmore ask for the next page
                    // again.
                    requestLoad = requestFrom - 1;
                }
            }
        } else {
            // A failed reply also clears the pending page, so scrolling can retry it.
            requestLoad = requestFrom - 1;
        }
    }

    @Override
    public String getPageName() {
        // Page name passed to TCAgent page start and end in PageModel's onResume and onPause.
        return "房间列表页";
    }

    /**
     * Adds spacing per tile from its index within its own section, so titles get no offset and
     * columns line up whatever precedes them.
     */
    static class GridDecoration extends RecyclerView.ItemDecoration {
        int unitSize;
        RoomFixAdapter adapter;

        public GridDecoration(int unitSize, RoomFixAdapter adapter) {
            this.unitSize = unitSize;
            this.adapter = adapter;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            int viewType = adapter.getItemViewType(position);
            if (viewType == RoomFixAdapter.VIEW_TYPE_HOT) {
                position = adapter.getHotPosition(position);
                // Hot tiles: even indexes are the left column, with a full outer gap on the left
                // and half of the middle gap on the right; odd indexes mirror this.
                outRect.left = (position % 2 == 0) ? unitSize : unitSize / 2;
                outRect.right = (position % 2 == 1) ? unitSize : unitSize / 2;
                outRect.bottom = unitSize;
            }

            if (viewType == RoomFixAdapter.VIEW_TYPE_ALL) {
                position = adapter.getAllPosition(position);
                // List tiles: index % 3 picks the column; index 4 gives 1, the middle column, with
                // half gaps on both sides.
                if (position % 3 == 0) {
                    outRect.left = unitSize;
                    outRect.right = unitSize / 2;
                } else if (position % 3 == 1) {
                    outRect.left = unitSize / 2;
                    outRect.right = unitSize / 2;
                } else {
                    outRect.left = unitSize / 2;
                    outRect.right = unitSize;
                }
                outRect.bottom = unitSize;
            }

        }
    }

    /**
     * On each scroll state change, if the last attached child is the adapter's final item, asks
     * the page for the next page; onGetmore filters repeats.
     */
    static class ScrollListener extends RecyclerView.OnScrollListener {
        RoomFixAdapter adapter;
        TabRoomlist mLayout;

        public ScrollListener(RoomFixAdapter adapter, TabRoomlist mLayout) {
            this.adapter = adapter;
            this.mLayout = mLayout;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            recyclerView.getLayoutManager();
            int childCount = recyclerView.getChildCount();
            if (childCount > 0) {
                // The last child in the RecyclerView's child list is taken as the bottom-most
                // attached item.
                View child = recyclerView.getChildAt(childCount - 1);
                int position = recyclerView.getChildLayoutPosition(child);
                if (position + 1 == adapter.getItemCount()) {
                    mLayout.onGetmore();
                }
            }
        }
    }
}
