/*
 * Builds a live-room square: a two-column RecyclerView. Its top rows are full-width blocks: a
 * rotating rank banner, a horizontal carousel of reservable rooms, a vertical list of room
 * categories and a title row. A paged grid of rooms follows them. Paged rooms arrive through the
 * BatchesCallback methods from ReqRoomAllList. Rank icons, reservations and categories arrive as
 * EventBus events after refreshData fires HomeRequest calls, and each handler copies the data into
 * static lists and notifies the adapters. MasonryAdapter derives its row count, row kinds and bind
 * indexes from the sizes of those static lists. A change to any of them therefore needs a notify
 * on the outer adapter as well as on the inner one.
 */
package com.eldanex.commerce.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.OrderRoom;
import com.eldanex.commerce.bean.PublicBeanModel;
import com.eldanex.commerce.bean.RankModel;
import com.eldanex.commerce.bean.RoomModel2;
import com.eldanex.commerce.bean.TypeRoom;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.http.BatchesCallback;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.TurnControler;
import com.eldanex.commerce.lib.widget.ui.MyGridLayoutManager;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.sdk.utils.FrescoUtil;
import com.eldanex.commerce.sdk.utils.PublicUtils;
import com.eldanex.commerce.sdk.utils.RoomUtils;
import com.eldanex.commerce.sdk.utils.SharedPrefUtil;
import com.eldanex.commerce.ui.page.PageModel;
import com.eldanex.commerce.utils.UIUtils;
import com.eldanex.commerce.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own paging callback and pull-to-refresh listener. Results from mRequest and gestures
 * on refreshView both land in the methods below, which end every cycle by resetting the refresh
 * view.
 */
public class TabRoomlist2 extends PageModel implements BatchesCallback<RoomModel2>,
        PullToRefreshView.OnRefreshListener, PullToRefreshView.OnGetMoreListener {
    /**
     * Log tag. It is static so the static nested adapters and holders can log with it too.
     */
    private static final String Tag = "TabRoomlist2";
    /**
     * Two-column grid. The span lookup installed in initView decides which rows fill both columns.
     */
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Always holds a MasonryAdapter. The span lookup compares its view types against
     * MasonryAdapter's constants.
     */
    private RecyclerView.Adapter mAdapter;
    /**
     * Static, so RoomOrderAdapter, RoomTypeAdapter and the holders can read these lists without a
     * page reference, and the lists outlive any one page instance. The order and category lists
     * are refilled in place, so adapters that wrapped them earlier keep seeing the live object.
     */
    private static List<OrderRoom> mRoomOrderList = new ArrayList<>();
    private static List<TypeRoom> mRoomTypeList = new ArrayList<>();
    /**
     * Room grid data. Unlike the two lists above, refreshResult replaces it wholesale; every
     * reader goes through this static field each time, so no reader keeps an old copy.
     */
    private static List<RoomModel2> mRoomAllList = new ArrayList<>();
    // 榜单icon数据
    private static List<String> mAnchorRankIcons = new ArrayList<>();
    /**
     * Image strings for the user rank page, filled by onRankData and read by RankAdapter at
     * indexes 0 to 2.
     */
    private static List<String> mUserRankIcons = new ArrayList<>();
    // 获取数据
    private static HomeRequest homeRequest;
    /**
     * Pull-to-refresh container. Its loadComplete and setRefreshing calls close each request
     * cycle, whatever its outcome.
     */
    private PullToRefreshView refreshView;
    /**
     * Paged room-list request. Its answers come back through refreshResult, getMoreResult or
     * requestFailed on this page.
     */
    private ReqRoomAllList mRequest;

    @Override
    protected void onCreate(Bundle savedIntanceState) {
        super.onCreate(savedIntanceState);
        setContentView(R.layout.tab_roomlayout);
        EventBusManager.getInstance().register(this);
        initView();
    }

    /**
     * 刷新房间列表数据
     */
    private void refreshData() {
        // 请求直播间榜单
        homeRequest.getRankList("anchor");
        // Anchor and user ranks are requested separately. onRankData tells the two replies apart
        // by their type string.
        homeRequest.getRankList("user");
        // 请求直播间精选列表
        homeRequest.getSquareRoomRecposList();
        // 请求直播间分类列表
        homeRequest.getSquareRoomTypeList();
    }

    private void initView() {
        // Created first because refreshData and the reservation-card click both use the static
        // homeRequest. Only the paged room list is requested at the end of initView; rank,
        // reservation and category data are fetched by autoRefresh or onRefresh.
        homeRequest = new HomeRequest();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
        refreshView.setOnRefreshListener(this);
        // Two columns. Room cells take one span each, so they sit two to a row.
        layoutManager = new MyGridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Asks the adapter for the row kind, so spans follow the same size-driven layout
                // as getItemViewType. Example: with reservations and categories both present,
                // positions 0 to 3 (rank, reservations, categories, title) span 2, and every room
                // cell after them spans 1.
                int type = mAdapter.getItemViewType(i);
                int span = 1;
                if (type == MasonryAdapter.VIEWTYPE_RANK) {
                    span = 2;
                } else if (type == MasonryAdapter.VIEWTYPE_ORDER_ROOM) {
                    span = 2;
                } else if (type == MasonryAdapter.VIEWTYPE_TYPE_ROOM) {
                    span = 2;
                } else if (type == MasonryAdapter.VIEWTYPE_TYPE_TITLE) {
                    span = 2;
                } else {
                    span = 1;
                }
                return span;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Adds the top gaps between the full-width blocks; StageDecoration works them out by
        // position.
        recyclerView.addItemDecoration(new StageDecoration());
        mAdapter = new MasonryAdapter(this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setHasFixedSize(true);
        // The two inner adapters wrap the same static lists that the event handlers refill in
        // place. They must exist before the first OrderRoom or TypeRoom event, because those
        // handlers call notifyDataSetChanged on them directly.
        roomOrderAdapter = new RoomOrderAdapter(mRoomOrderList);
        roomTypeAdapter = new RoomTypeAdapter(mRoomTypeList);
        refreshView.setOnRefreshListener(this);
        refreshView.setOnGetMoreListener(this);

        // The callback is attached before refresh, so the first page's answer has somewhere to go.
        mRequest = new ReqRoomAllList();
        mRequest.setBatchesCallback(this);
        mRequest.refresh();
    }

    @Override
    public void autoRefresh() {
        refreshData();
        mRequest.refresh();
    }

    @Override
    public void onRefresh() {
        refreshData();
        mRequest.refresh();
    }

    @Override
    public void onGetMore() {
        // Skipped once the request reports no further pages, so reaching the end of the grid does
        // not resend a finished query.
        if (mRequest.canLoadMore()) {
            mRequest.getmore();
        }
    }

    @Override
    public void refreshResult(ArrayList<RoomModel2> datas) {
        // A refresh replaces the room list rather than merging into it, since paging starts over
        // from the first page.
        mRoomAllList = datas;
        // Recreates the adapter if it is missing, so the notify call below always has a target.
        if (mAdapter == null) {
            mAdapter = new MasonryAdapter(this);
            recyclerView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
        // loadComplete is told whether more pages remain, and setRefreshing(false) stops the pull
        // spinner. All three callback methods end with this same pair of calls.
        boolean moreFlag = mRequest.canLoadMore();
        refreshView.loadComplete(moreFlag);
        refreshView.setRefreshing(false);
    }

    @Override
    public void getMoreResult(ArrayList<RoomModel2> datas) {
        // Covers a load-more answer arriving while no list has been set yet.
        if (mRoomAllList == null) {
            mRoomAllList = new ArrayList<>();
        }
        // Appends only rooms not already present, using RoomModel2 equality. An entry that shifted
        // between pages is therefore not shown twice.
        for (RoomModel2 mRoom : datas) {
            if (!mRoomAllList.contains(mRoom))
                mRoomAllList.add(mRoom);
        }
        if (mAdapter == null) {
            mAdapter = new MasonryAdapter(this);
            recyclerView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
        boolean moreFlag = mRequest.canLoadMore();
        refreshView.loadComplete(moreFlag);
        refreshView.setRefreshing(false);
    }

    @Override
    public void requestFailed() {
        // Keeps the current rooms on screen and only stops the loading indicators, so a failed
        // page loses nothing already shown.
        boolean moreFlag = mRequest.canLoadMore();
        refreshView.loadComplete(moreFlag);
        refreshView.setRefreshing(false);
    }

    /**
     * 排行页面相关
     */
    static class RankItemHolder extends RecyclerView.ViewHolder implements TurnControler.OnTurnListener, AdapterView.OnItemClickListener {
        View itemView;
        TurnControler tcRankView;

        /**
         * Builds a fresh RankAdapter and stores it in the static mRankAdapter, so onRankData
         * notifies the adapter of the most recently created rank row. The holder is also the turn
         * listener, so it can animate each page as it flips in.
         */
        public RankItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.tcRankView = (TurnControler) itemView.findViewById(R.id.tc_rank);

            mRankAdapter = new RankAdapter();
            tcRankView.setAdapter(mRankAdapter);
            tcRankView.setOnTurnListener(this);

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only logs the position. Opening a rank page happens in RankAdapter.onClick on each
            // page's root view.
            LogUtils.e(Tag, "=========> onItemClick:" + position);
        }

        @Override
        public void onStartTurn(int current, int nextPage, View curr, View next) {

            // Slides the three icons of the incoming page up from 1.5 times their own height below
            // into place. The durations fall from 800 to 650 to 500 ms, so the third icon settles
            // first and the first icon last, giving a staggered entry. The outgoing page is not
            // animated.
            SimpleDraweeView sdv_1 = (SimpleDraweeView) next.findViewById(R.id.sdv_1);
            TranslateAnimation translateAnimation1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                    0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.5f, TranslateAnimation.RELATIVE_TO_SELF, 0);
            translateAnimation1.setDuration(800);
            sdv_1.startAnimation(translateAnimation1);

            SimpleDraweeView sdv_2 = (SimpleDraweeView) next.findViewById(R.id.sdv_2);
            TranslateAnimation translateAnimation2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                    0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.5f, TranslateAnimation.RELATIVE_TO_SELF, 0);
            translateAnimation2.setDuration(650);
            sdv_2.startAnimation(translateAnimation2);

            SimpleDraweeView sdv_3 = (SimpleDraweeView) next.findViewById(R.id.sdv_3);
            TranslateAnimation translateAnimation3 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                    0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.5f, TranslateAnimation.RELATIVE_TO_SELF, 0);
            translateAnimation3.setDuration(500);
            sdv_3.startAnimation(translateAnimation3);

        }
    }

    /**
     * Shared reservation carousel adapter. initView creates it, and every RoomOrderHodler reuses
     * it.
     */
    static RoomOrderAdapter roomOrderAdapter;

    /**
     * Horizontal carousel of reservable rooms. Each card's images and tap action depend on its
     * orderType.
     */
    static class RoomOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<OrderRoom> roomOrderList;

        /**
         * Keeps the list reference rather than copying it, so in-place updates to mRoomOrderList
         * show up after a notify.
         */
        public RoomOrderAdapter(List list) {
            roomOrderList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OrderHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.room_order_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OrderHolder orderholder = (OrderHolder) holder;
            orderholder.bindData(roomOrderList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return roomOrderList == null ? 0 : roomOrderList.size();
        }

        /**
         * The state badge and the card body are both clickable, and each carries its position as a
         * tag so onClick can find the entry.
         */
        class OrderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            View mItemView;
            SimpleDraweeView clock;
            TextView roomName;
            TextView startTime;
            SimpleDraweeView state;
            RelativeLayout roder_room;
            LinearLayout ll_order_room;

            public OrderHolder(View itemView) {
                super(itemView);
                this.mItemView = itemView;
                this.clock = (SimpleDraweeView) itemView.findViewById(R.id.clock);
                this.roomName = (TextView) itemView.findViewById(R.id.room_name);
                this.startTime = (TextView) itemView.findViewById(R.id.room_start_time);
                this.state = (SimpleDraweeView) itemView.findViewById(R.id.order_state);
                this.roder_room = (RelativeLayout) itemView.findViewById(R.id.ll_roder_room);
                this.ll_order_room = (LinearLayout) itemView.findViewById(R.id.ll_order_room);
                state.setOnClickListener(this);
                roder_room.setOnClickListener(this);
            }

            public void bindData(OrderRoom data, int postion) {
                // Card width depends on the number of reservations. A single card stretches to
                // screen width minus 20dp, and with the 10dp left offset from the carousel
                // decoration this leaves 10dp on the right. Two or more cards get a fixed 265dp
                // each, so they scroll sideways. The zero-size branch returns before touching any
                // view.
                if (mRoomOrderList.size() == 1) {
                    ViewGroup.LayoutParams pp = ll_order_room.getLayoutParams();
                    pp.width = UIUtils.getScreenWidth() - Utils.dip2px(ll_order_room.getContext(), 20);
                    ll_order_room.setLayoutParams(pp);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) roder_room.getLayoutParams();
                    lp.width = UIUtils.getScreenWidth() - Utils.dip2px(ll_order_room.getContext(), 20);
                    roder_room.setLayoutParams(lp);
                } else if (mRoomOrderList.size() == 0) {
                    return;
                } else {
                    ViewGroup.LayoutParams pp = ll_order_room.getLayoutParams();
                    pp.width = Utils.dip2px(ll_order_room.getContext(), 265);
                    ll_order_room.setLayoutParams(pp);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) roder_room.getLayoutParams();
                    lp.width = Utils.dip2px(ll_order_room.getContext(), 265);
                    roder_room.setLayoutParams(lp);
                }
                roomName.setText(data.name);
                startTime.setText(data.text);
                // orderType 3 shows the live clock and badge, 2 the reserved ones, and every other
                // value, 4 included, the not-reserved ones.
                if (data.orderType == 3) {
                    clock.setImageResource(R.drawable.start_clock);
                    state.setImageResource(R.drawable.starting);
                } else if (data.orderType == 2) {
                    clock.setImageResource(R.drawable.order_clock);
                    state.setImageResource(R.drawable.ordered);
                } else {
                    clock.setImageResource(R.drawable.order_clock);
                    state.setImageResource(R.drawable.not_order);
                }
                // Tags are rewritten on every bind, so a recycled view always reports the position
                // it currently shows.
                state.setTag(postion);
                roder_room.setTag(postion);
                mItemView.setTag(postion);
            }

            @Override
            public void onClick(View v) {
                // The position comes from the tag written in bindData, and the entry is read from
                // this adapter's own list reference.
                int postion = (int) v.getTag();
                OrderRoom data = RoomOrderAdapter.this.roomOrderList.get(postion);
                // orderType 4 sends a reservation for the activity. When a successful reply tagged
                // TabRoomList arrives, onEventOrderRoomReserve sets the matching entry to 2 and
                // the card redraws as reserved. Types other than 4 and 3 ignore the tap.
                if (data.orderType == 4) {
                    homeRequest.getReserve(data.activity_id);
                } else if (data.orderType == 3) {
                    // Only uid, name, roomface and guagua_id are filled. These are the fields that
                    // enterRoom passes on to RoomUtils.
                    RoomModel2 roomModel = new RoomModel2(-1, "");
                    roomModel.uid = "" + data.roomId;
                    roomModel.name = data.name;
                    roomModel.roomface = data.roomFace;
                    roomModel.guagua_id = "0";
                    enterRoom(v.getContext(), roomModel);
                }
            }
        }
    }

    /**
     * Shared category adapter. initView creates it, and every RoomTypeHodler reuses it.
     */
    static RoomTypeAdapter roomTypeAdapter;

    /**
     * Vertical list of room categories. Each row is a header plus its own horizontal strip of
     * rooms.
     */
    static class RoomTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        TypeHolder typeholder;
        List<TypeRoom> mRoomTypeList = new ArrayList<>();

        public RoomTypeAdapter(List list) {
            mRoomTypeList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            typeholder = new TypeHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.room_type_item, parent, false));
            return typeholder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TypeHolder typeholder = (TypeHolder) holder;
            // The row's room list must be assigned before bindData, because bindData wraps that
            // list in a new TypeAdapter.
            typeholder.roomList = mRoomTypeList.get(position).roomList;
            typeholder.bindData(mRoomTypeList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return mRoomTypeList == null ? 0 : mRoomTypeList.size();
        }

        /**
         * Adapter for one category's horizontal strip. It keeps the given list reference and reads
         * rooms from it by position.
         */
        public class TypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            List<RoomModel2> roomModelList = new ArrayList<>();

            public TypeAdapter(List list) {
                roomModelList = list;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RoomHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_room_type_roommodel, parent, false));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                RoomHolder holder1 = (RoomHolder) holder;
                holder1.bindData(holder1, position);
            }

            @Override
            public int getItemCount() {
                return roomModelList == null ? 0 : roomModelList.size();
            }

            class RoomHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private SimpleDraweeView roomHead;
                private TextView roomName;
                private TextView roomNum;

                public RoomHolder(View itemView) {
                    super(itemView);
                    roomHead = (SimpleDraweeView) itemView.findViewById(R.id.sdv_room_head);
                    roomName = (TextView) itemView.findViewById(R.id.tv_room_name);
                    roomNum = (TextView) itemView.findViewById(R.id.tv_number);
                    roomHead.setOnClickListener(this);
                }

                /**
                 * Loads the high-resolution cover at a 153 by 204 dp decode size, then tags the
                 * cover with its position for onClick.
                 */
                public void bindData(RoomHolder holder, int postion) {
                    RoomModel2 roomModel = roomModelList.get(postion);
                    FrescoUtil.displayImgWithResize(roomHead, roomModel.imgurl_hd, PublicUtils.dip2px(roomHead.getContext(), 153), PublicUtils.dip2px(roomHead.getContext(), 204));
                    roomName.setText(roomModel.roomname);
                    roomNum.setText(roomModel.online);
                    roomHead.setTag(postion);
                }

                @Override
                public void onClick(View v) {
                    // Only the cover is clickable. The tag written in bindData selects the room
                    // from this strip's own list.
                    int postion = (int) v.getTag();
                    RoomModel2 roomModel = roomModelList.get(postion);
                    enterRoom(v.getContext(), roomModel);
                }
            }
        }

        /**
         * One category row. Tapping its header opens RoomTypeListActivity for that category.
         */
        class TypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            List<RoomModel2> roomList = new ArrayList<>();
            View mItemView;
            private RecyclerView recyclerView;
            private TextView typeName;
            private TextView typeText;
            public TypeAdapter adapter;
            RelativeLayout room_type;

            public TypeHolder(View itemView) {
                super(itemView);
                this.mItemView = itemView;
                this.typeName = (TextView) mItemView.findViewById(R.id.type_name);
                this.typeText = (TextView) mItemView.findViewById(R.id.type_text);
                this.room_type = (RelativeLayout) mItemView.findViewById(R.id.rl_room_type);
                room_type.setOnClickListener(this);
                this.recyclerView = (RecyclerView) mItemView.findViewById(R.id.recycler_room_type_item);
                // Horizontal strip with a 15dp lead before the first cover and 2dp before each
                // later one.
                recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(),
                        LinearLayoutManager.HORIZONTAL, false));
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                        super.getItemOffsets(outRect, itemPosition, parent);
                        if (itemPosition == 0) {
                            outRect.set(Utils.dip2px(parent.getContext(), 15), 0, 0, 0);
                        } else {
                            outRect.set(Utils.dip2px(parent.getContext(), 2), 0, 0, 0);
                        }
                    }
                });
            }

            public void bindData(TypeRoom data, int postion) {
                // A new TypeAdapter is built on every bind, so a recycled holder never keeps
                // showing the previous category's rooms.
                adapter = new TypeAdapter(roomList);
                recyclerView.setAdapter(adapter);
                typeName.setText(data.typeName);
                typeText.setText(data.text);
                room_type.setTag(postion);
                mItemView.setTag(postion);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onClick(View v) {
                // The header's tag selects the category. Its name and id go out as the type and
                // type_id extras.
                int postion = (int) v.getTag();
                Intent intent = new Intent(v.getContext(), RoomTypeListActivity.class);
                intent.putExtra("type", mRoomTypeList.get(postion).typeName);
                intent.putExtra("type_id", mRoomTypeList.get(postion).typeId);
                v.getContext().startActivity(intent);
            }
        }
    }

    /**
     * 直播广场 流式布局
     */
    private static class MasonryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Row kinds. Rank, order room, type room and title rows fill both grid columns; all-room
         * cells fill one.
         */
        public static final int VIEWTYPE_RANK = 0;
        public static final int VIEWTYPE_ORDER_ROOM = 1;
        public static final int VIEWTYPE_TYPE_ROOM = 2;
        public static final int VIEWTYPE_TYPE_TITLE = 3;
        public static final int VIEWTYPE_ALL_ROOM = 4;
        TabRoomlist2 mLayout;

        public MasonryAdapter(TabRoomlist2 tabRoomlist2) {
            mLayout = tabRoomlist2;
        }

        @Override
        public int getItemViewType(int position) {
            // Rows always come in this order: rank, reservations (if any), categories (if any),
            // title, then rooms. Each side block takes one row or none. Position 0 is always the
            // rank row because getRankItemCount returns 1. The later branches work out which block
            // lands in each slot from the two 0-or-1 counts.
            int type = VIEWTYPE_ALL_ROOM;
            if (position == 0) {
                if (getRankItemCount() != 0) {
                    return VIEWTYPE_RANK;
                } else if (getOrderRoomItemCount() != 0) {
                    return VIEWTYPE_ORDER_ROOM;
                } else if (getTypeRoomItemCount() != 0) {
                    return VIEWTYPE_TYPE_ROOM;
                } else if (getAllRoomItemCount() != 0) {
                    return VIEWTYPE_TYPE_TITLE;
                } else {
                    return VIEWTYPE_ALL_ROOM;
                }
            } else if (position == 1) {
                // Slot 1 is the first block after the rank row. It is the reservations if there
                // are any, else the categories, else the title when rooms exist.
                if (getOrderRoomItemCount() != 0) {
                    return VIEWTYPE_ORDER_ROOM;
                } else if (getTypeRoomItemCount() != 0) {
                    return VIEWTYPE_TYPE_ROOM;
                } else if (getAllRoomItemCount() != 0) {
                    return VIEWTYPE_TYPE_TITLE;
                } else {
                    return VIEWTYPE_ALL_ROOM;
                }
            } else if (position == 2) {
                // Slot 2 holds the categories only when both side blocks are shown. With exactly
                // one block it is the title, and with neither it is already a room cell. Example:
                // reservations only gives rank, reservations and title at 0 to 2, then rooms from
                // 3.
                if ((getOrderRoomItemCount() != 0 && getTypeRoomItemCount() != 0)) {
                    return VIEWTYPE_TYPE_ROOM;
                } else if (getOrderRoomItemCount() + getTypeRoomItemCount() > 0) {
                    return VIEWTYPE_TYPE_TITLE;
                } else if (getOrderRoomItemCount() == 0 && getTypeRoomItemCount() == 0) {
                    return VIEWTYPE_ALL_ROOM;
                } else {
                    return VIEWTYPE_ALL_ROOM;
                }
            } else if (position == 3) {
                // Slot 3 is the title only when both side blocks push it down; otherwise rooms
                // have already begun. Every later position is a room cell.
                if ((getOrderRoomItemCount() != 0 && getTypeRoomItemCount() != 0)) {
                    return VIEWTYPE_TYPE_TITLE;
                } else {
                    return VIEWTYPE_ALL_ROOM;
                }

            }
            return type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each row kind inflates its own layout. Any type not matched above falls through to a
            // room cell.
            if (i == VIEWTYPE_RANK) {
                return new RankItemHolder(LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.item_live_rank, viewGroup, false));
            } else if (VIEWTYPE_ORDER_ROOM == i) {
                return new RoomOrderHodler(LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.item_room_order, viewGroup, false));
            } else if (VIEWTYPE_TYPE_ROOM == i) {
                return new RoomTypeHodler(LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.item_room_type, viewGroup, false));
            } else if (VIEWTYPE_TYPE_TITLE == i) {
                return new RoomTitleHolder(LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.item_room_title, viewGroup, false));
            } else {
                return new RoomItemHolder(LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.item_room_all_list, viewGroup, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == VIEWTYPE_RANK) {
                bindData2Rank(holder, position);
            } else if (VIEWTYPE_ORDER_ROOM == type) {
                RoomOrderHodler roomOrderHodler = (RoomOrderHodler) holder;
                roomOrderHodler.bindData(position);
            } else if (VIEWTYPE_TYPE_ROOM == type) {
                RoomTypeHodler roomTypeHodler = (RoomTypeHodler) holder;
                roomTypeHodler.bindData(position);
            } else if (VIEWTYPE_TYPE_TITLE == type) {
                // The title row has nothing to bind; its text comes from its layout.
                LogUtils.e(Tag, "VIEWTYPE_TYPE_TITLE == itemType");
            } else {
                RoomItemHolder roomItemHolder = (RoomItemHolder) holder;
                // Converts the adapter position to an index in mRoomAllList by subtracting the
                // rows above it: the rank and title rows (2), plus one for each side block shown.
                // Example: with both blocks present, position 4 becomes index 0 and position 8
                // becomes index 4.
                if (getOrderRoomItemCount() + getTypeRoomItemCount() == 0) {
                    roomItemHolder.bindData(position - 2);
                } else if (getOrderRoomItemCount() + getTypeRoomItemCount() < 2) {
                    roomItemHolder.bindData(position - 3);
                } else {
                    roomItemHolder.bindData(position - 4);
                }
            }
        }

        /**
         * Binds nothing. The rank row's pages come from RankAdapter, which reads the static icon
         * lists itself.
         */
        private void bindData2Rank(RecyclerView.ViewHolder holder, int position) {
            RankItemHolder holder1 = (RankItemHolder) holder;
        }

        @Override
        public int getItemCount() {
            // Rank row, plus 0 or 1 reservation row, plus 0 or 1 category row, plus the title row,
            // plus one cell per room. Example: both blocks and 5 rooms give 1 + 1 + 1 + 1 + 5 = 9
            // rows.
            return getRankItemCount() + getOrderRoomItemCount()
                    + getTypeRoomItemCount() + 1 + mRoomAllList.size();
        }
    }

    /**
     * Static, so once set it stays set for every later page instance. onRankData checks it and
     * stops notifying mRankAdapter after any rank icon has been shown.
     */
    private static boolean rankItemInited = false; // rank item显示数据后不再刷新

    /**
     * Supplies the two pages that the TurnControler rotates between: page 0 is the anchor rank and
     * page 1 the user rank. It is also the click listener for each page's root view.
     */
    static class RankAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two branches in getView.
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
            ViewHolder holder = null;
            // Standard view reuse: a new view caches its child lookups in a ViewHolder stored as
            // its tag, and a reused view reads them back.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_loop_rank, parent, false);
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

            // 点击事件.
            holder.itemView.setOnClickListener(this);
            holder.ivArrow.setTag(position); // 设置点击标识进入不同的h5页面.

            // 填充数据.
            if (position == 0) {
                holder.tvRankTitle.setText(R.string.rank_title_anchor);
                holder.tvRankDesc.setText(R.string.anchor_rank_desc);
                // A non-empty icon list is read at indexes 0 to 2; the second and third icons are
                // shown only when the list holds them.
                if (mAnchorRankIcons != null && mAnchorRankIcons.size() > 0) {
                    // Marks the rank row as filled. From then on onRankData stops refreshing this
                    // adapter.
                    rankItemInited = true;
                    FrescoUtil.displayImgWithResize(holder.sdc_1, mAnchorRankIcons.get(0),
                            PublicUtils.dip2px(holder.sdc_1.getContext(), 42), PublicUtils.dip2px(holder.sdc_1.getContext(), 42));
                    if (mAnchorRankIcons.size() > 1) {
                        FrescoUtil.displayImgWithResize(holder.sdc_2, mAnchorRankIcons.get(1),
                                PublicUtils.dip2px(holder.sdc_2.getContext(), 42), PublicUtils.dip2px(holder.sdc_1.getContext(), 42));
                    }
                    if (mAnchorRankIcons.size() > 2) {
                        FrescoUtil.displayImgWithResize(holder.sdc_3, mAnchorRankIcons.get(2),
                                PublicUtils.dip2px(holder.sdc_3.getContext(), 42), PublicUtils.dip2px(holder.sdc_1.getContext(), 42));
                    }
                }
            } else {
                holder.tvRankTitle.setText(R.string.rank_title_user);
                holder.tvRankDesc.setText(R.string.user_rank_desc);
                // Same fill as the anchor branch, taken from the user icon list.
                if (mUserRankIcons != null && mUserRankIcons.size() > 0) {
                    rankItemInited = true;
                    FrescoUtil.displayImgWithResize(holder.sdc_1, mUserRankIcons.get(0),
                            PublicUtils.dip2px(holder.sdc_1.getContext(), 42), PublicUtils.dip2px(holder.sdc_1.getContext(), 42));
                    if (mUserRankIcons.size() > 1) {
                        FrescoUtil.displayImgWithResize(holder.sdc_2, mUserRankIcons.get(1),
                                PublicUtils.dip2px(holder.sdc_2.getContext(), 42), PublicUtils.dip2px(holder.sdc_1.getContext(), 42));
                    }
                    if (mUserRankIcons.size() > 2) {
                        FrescoUtil.displayImgWithResize(holder.sdc_3, mUserRankIcons.get(2),
                                PublicUtils.dip2px(holder.sdc_3.getContext(), 42), PublicUtils.dip2px(holder.sdc_1.getContext(), 42));
                    }
                }
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The clicked view is the page root. The page index is read from the arrow's tag
            // inside it, which getView writes on every call.
            int position = (Integer) v.findViewById(R.id.iv_arrow).getTag();
            LogUtils.e(Tag, "enter rank h5 page :" + position);
            enterRankPage(v.getContext(), position); // 进入榜单界面
        }

        /**
         * Cached child views of one rank page.
         */
        class ViewHolder {
            public View itemView;
            public TextView tvRankTitle;
            public TextView tvRankDesc;
            public SimpleDraweeView sdc_1;
            public SimpleDraweeView sdc_2;
            public SimpleDraweeView sdc_3;
            public ImageView ivArrow;
        }
    }

    /**
     * Set by each RankItemHolder constructor. It is null until the first rank row is created,
     * which onRankData checks before notifying.
     */
    static RankAdapter mRankAdapter;

    /**
     * 进入榜单H5页面
     */
    private static void enterRankPage(Context context, int position) {

        if (position == 0) {    // 主播榜单
            // Both branches open WebViewActivity without its title bar. They differ only in the
            // type parameter placed in the page address.
            Intent intent = new Intent(context, WebViewActivity.class);
            String url = String.format(Locale.CHINA,
                    "http://service.mobile.example/static/zhouxing_qixi/index.html?type=%s", "receiveBean");
            intent.putExtra("url", url);
            intent.putExtra("show_title", false);
            context.startActivity(intent);
        } else { // 用户榜单
            Intent intent = new Intent(context, WebViewActivity.class);
            String url = String.format(Locale.CHINA,
                    "http://service.mobile.example/static/zhouxing_qixi/index.html?type=%s", "consumeCoin");
            intent.putExtra("url", url);
            intent.putExtra("show_title", false);
            context.startActivity(intent);
        }
    }

    /**
     * 列表项间距
     */
    static class StageDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
            // Sets top gaps only, keyed by position to match getItemViewType. The rank row gets
            // none and slot 1 gets 8dp. Slot 2 gets 3dp when it follows the reservation carousel,
            // or 8dp when it follows a lone category block. Slot 3 gets 8dp only when both blocks
            // are shown, which puts the gap above the title. Room cells keep what the super call
            // leaves.
            if (itemPosition == 0) {
                outRect.set(0, 0, 0, 0);
            } else if (itemPosition == 1) {
                outRect.set(0, Utils.dip2px(parent.getContext(), 8), 0, 0);
            } else if (itemPosition == 2) {
                if (getOrderRoomItemCount() != 0) {
                    outRect.set(0, Utils.dip2px(parent.getContext(), 3), 0, 0);
                } else if (getOrderRoomItemCount() + getTypeRoomItemCount() != 0) {
                    outRect.set(0, Utils.dip2px(parent.getContext(), 8), 0, 0);
                }
            } else if (itemPosition == 3) {
                if (getOrderRoomItemCount() != 0 && getTypeRoomItemCount() != 0) {
                    outRect.set(0, Utils.dip2px(parent.getContext(), 8), 0, 0);
                }
            }
        }
    }

    /**
     * One cell of the room grid. It reads mRoomAllList directly, using the index stored as its
     * tag.
     */
    static class RoomItemHolder extends RecyclerView.ViewHolder {
        View itemView;

        SimpleDraweeView roomHead;
        TextView nameNum;
        TextView roomNum;
        RelativeLayout rl_room;

        public RoomItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            roomHead = (SimpleDraweeView) itemView.findViewById(R.id.all_room_head);
            nameNum = (TextView) itemView.findViewById(R.id.tv_name_num);
            roomNum = (TextView) itemView.findViewById(R.id.tv_room_num);
            rl_room = (RelativeLayout) itemView.findViewById(R.id.rl_room_list_item);
            // The room is looked up at click time by the index that bindData stored as the tag.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoomModel2 roomModel = mRoomAllList.get((int) v.getTag());
                    enterRoom(itemView.getContext(), roomModel);
                }
            });

        }

        public void bindData(int position) {
            // Indexes outside the list leave the cell unbound. This covers the layout with no side
            // blocks and no rooms, where the only cell after the rank row maps to index -1.
            if (position >= 0 && position < mRoomAllList.size()) {
                // Even indexes sit in the left column and odd ones in the right, because every
                // full-width row above fills a row of its own. The 1dp inner padding on each side
                // leaves a 2dp gap between the columns, with 10dp above and below each cell.
                if (position % 2 == 0) {
                    rl_room.setPadding(0, Utils.dip2px(itemView.getContext(), 10), Utils.dip2px(itemView.getContext(), 1), Utils.dip2px(itemView.getContext(), 10));
                } else {
                    rl_room.setPadding(Utils.dip2px(itemView.getContext(), 1), Utils.dip2px(itemView.getContext(), 10), 0, Utils.dip2px(itemView.getContext(), 10));
                }
                RoomModel2 roomModel = mRoomAllList.get(position);
                // 填充数据显示.
                FrescoUtil.displayImgWithResize(roomHead, roomModel.imgurl_hd,
                        PublicUtils.dip2px(roomHead.getContext(), 179),
                        PublicUtils.dip2px(roomHead.getContext(), 239));
                nameNum.setText(roomModel.roomname);
                // The online count is inserted into the room_name_number format string.
                roomNum.setText(String.format(itemView.getContext().getString(
                        R.string.room_name_number), roomModel.online));
                itemView.setTag(position);
            }
        }
    }

    /**
     * Full-width row that holds the shared category adapter in a vertical inner list.
     */
    static class RoomTypeHodler extends RecyclerView.ViewHolder {
        View itemView;
        RecyclerView recyclerView;
        TabRoomlist2 mLayout;

        public RoomTypeHodler(View itemView) {
            super(itemView);
            this.itemView = itemView;
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rcl_type_room);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(),
                    LinearLayoutManager.VERTICAL, false));
            // initView normally creates the adapter already; this fallback keeps the holder usable
            // without it.
            if (roomTypeAdapter == null) {
                roomTypeAdapter = new RoomTypeAdapter(mRoomTypeList);
            }
            recyclerView.setAdapter(roomTypeAdapter);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                    super.getItemOffsets(outRect, itemPosition, parent);
                    outRect.set(0, 0, 0, Utils.dip2px(parent.getContext(), 8));
                }
            });
            recyclerView.setHasFixedSize(true);
        }

        public void bindData(int position) {
            if (roomTypeAdapter == null) {
                roomTypeAdapter = new RoomTypeAdapter(mRoomTypeList);
                recyclerView.setAdapter(roomTypeAdapter);
            }
            // Gives the inner list a fixed height that grows with the number of categories: 336dp
            // for each row but the last, which counts 328dp. The 336 step equals 328 plus the 8dp
            // bottom offset that the decoration above adds to every row. Example: 3 categories
            // give 336 * 2 + 328 = 1000dp.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.height = Utils.dip2px(itemView.getContext(), 336) * (mRoomTypeList.size() - 1)
                    + Utils.dip2px(itemView.getContext(), 328);
            recyclerView.setLayoutParams(lp);
        }
    }

    /**
     * Full-width row that holds the shared reservation adapter in a horizontal inner list.
     */
    static class RoomOrderHodler extends RecyclerView.ViewHolder {
        View itemView;
        RecyclerView recyclerView;
        TabRoomlist2 mLayout;

        public RoomOrderHodler(View itemView) {
            super(itemView);
            this.itemView = itemView;
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rcl_order_room);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            if (roomOrderAdapter == null) {
                roomOrderAdapter = new RoomOrderAdapter(mRoomOrderList);
            }
            recyclerView.setAdapter(roomOrderAdapter);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                    super.getItemOffsets(outRect, itemPosition, parent);
                    // The first card gets a 15dp lead when there are several cards. It gets 10dp
                    // when it is the only card, and together with its screen-width-minus-20dp size
                    // this centres it. The last of several cards gets 10dp on both sides, so the
                    // strip ends with a margin. Every other card gets 10dp on the left.
                    if (itemPosition == 0) {
                        if (mRoomOrderList.size() == 1) {
                            outRect.set(Utils.dip2px(parent.getContext(), 10), 0, 0, 0);
                        } else {
                            outRect.set(Utils.dip2px(parent.getContext(), 15), 0, 0, 0);
                        }
                    } else if (itemPosition == mRoomOrderList.size() - 1) {
                        outRect.set(Utils.dip2px(parent.getContext(), 10), 0,
                                Utils.dip2px(parent.getContext(), 10), 0);
                    } else {
                        outRect.set(Utils.dip2px(parent.getContext(), 10), 0, 0, 0);
                    }
                }
            });
        }

        /**
         * Nothing is bound per position. The inner adapter reads mRoomOrderList itself and is
         * notified by the event handlers.
         */
        public void bindData(int position) {
            if (roomOrderAdapter == null) {
                roomOrderAdapter = new RoomOrderAdapter(mRoomOrderList);
                recyclerView.setAdapter(roomOrderAdapter);
            }
        }
    }

    /**
     * The title row's content comes entirely from its layout.
     */
    static class RoomTitleHolder extends RecyclerView.ViewHolder {

        public RoomTitleHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters so events stop reaching a destroyed page, then releases the paging request.
        // The static lists, adapters and rankItemInited are not reset, so they carry over into the
        // next instance.
        super.onDestroy();
        EventBusManager.getInstance().unregister(this);
        if (mRequest != null) {
            mRequest.release();
        }
    }

    @Override
    public String getPageName() {
        return "直播列表页";
    }

    public static void enterRoom(Context context, RoomModel2 mRoom) {
        // Enters at once on Wi-Fi. On any other network it enters only if the network_flow_state
        // preference is on (default false); otherwise it shows the tips_please_open_network_wifi
        // toast.
        boolean isWifi = PreferencesUtils.isWifi(context);
        boolean openOrClose = new SharedPrefUtil(context, "network_flow").getBoolean(
                "network_flow_state", false);
        if (isWifi) {
            RoomUtils.enterRoom(context, mRoom.uid, mRoom.name, mRoom.roomface, mRoom.guagua_id, "");
        } else {
            if (openOrClose) {
                RoomUtils.enterRoom(context, mRoom.uid, mRoom.name, mRoom.roomface, mRoom.guagua_id, "");
            } else {
                Toast.makeText(context, context.getString(R.string.tips_please_open_network_wifi), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventOrderRoomList(OrderRoom mOrderRoom) {
        // Refills the shared reservation list in place, so roomOrderAdapter, which holds the same
        // reference, sees the new entries. The outer adapter is notified as well, because the
        // reservation row appears or disappears as the list turns non-empty or empty, shifting
        // every later position.
        if (mOrderRoom.isSuccess()) {
            mRoomOrderList.clear();
            mRoomOrderList.addAll(mOrderRoom.list);
            roomOrderAdapter.notifyDataSetChanged();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRankData(RankModel rankModel) {
        // Stores the anchor or user icon list according to the reply's type; other types are
        // ignored. The banner is notified only while no icon has been shown yet, so later replies
        // replace the lists without a notify.
        if (rankModel.isSuccess()) {
            if ("anchor".equals(rankModel.getType())) { // 请求的主播榜单数据.
                mAnchorRankIcons = rankModel.getIconList();
            } else if ("user".equals(rankModel.getType())) { // 请求的用户榜单
                mUserRankIcons = rankModel.getIconList();
            }
            if (mRankAdapter != null && !rankItemInited) {
                mRankAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventOrderRoomReserve(PublicBeanModel mRoomReserve) {
        // Acts only on successful replies tagged TabRoomList. The first reservation whose
        // activity_id matches recposId becomes orderType 2, the carousel is redrawn and the search
        // stops.
        if (mRoomReserve.isSuccess() && mRoomReserve.tag.equals("TabRoomList")) {
            for (int i = 0; i < mRoomOrderList.size(); i++) {
                OrderRoom data = mRoomOrderList.get(i);
                if (data.activity_id == mRoomReserve.recposId) {
                    data.orderType = 2;
                    roomOrderAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventTypeRoomData(TypeRoom mRoomType) {
        // An empty category list is ignored, so the previous categories stay on screen. A
        // non-empty one replaces them in place, and the outer adapter is notified because the
        // category row may appear and shift later positions.
        if (mRoomType.isSuccess() && mRoomType.typeList.size() > 0) {
            mRoomTypeList.clear();
            mRoomTypeList.addAll(mRoomType.typeList);
            roomTypeAdapter.notifyDataSetChanged();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Always 1: the rank row sits at position 0 whether or not any rank data has arrived.
     */
    private static int getRankItemCount() {
        return 1;
    }

    /**
     * Returns 0 or 1, not the number of reservations, because the whole carousel occupies a single
     * row.
     */
    private static int getOrderRoomItemCount() {
        return (mRoomOrderList == null || mRoomOrderList.size() == 0) ? 0 : 1;
    }

    /**
     * Returns 0 or 1 for the same reason: all categories share one row.
     */
    private static int getTypeRoomItemCount() {
        return (mRoomTypeList == null || mRoomTypeList.size() == 0) ? 0 : 1;
    }

    /**
     * The real room count. getItemViewType uses it to decide whether slot 1 is the title row when
     * neither side block is shown.
     */
    private static int getAllRoomItemCount() {
        return (mRoomAllList == null) ? 0 : mRoomAllList.size();
    }
}
