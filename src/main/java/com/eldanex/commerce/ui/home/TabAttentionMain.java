/*
 * Shows a pull-to-refresh, two-column grid of followed users, with a title row and a block of
 * recommended users appended below. Followed users arrive in pages through ReqAttention, which
 * calls back refreshResult, getMoreResult or requestFailed. Recommendations and follow results
 * arrive as EventBus events, handled on the main thread. The adapter, span lookup and item
 * decoration all derive row positions from the sizes of mFollowData and mRecommendData, so each
 * change to either list is followed by notifyDataSetChanged. Each follow-list update also rebuilds
 * the list of followed users who are live and posts it in a RefreshEvent tagged with this page's
 * random UUID; the same list is handed to UIUtils.enterLiveList.
 */
package com.eldanex.commerce.ui.home;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.RefreshEvent;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.http.BatchesCallback;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.bean.Follow;
import com.eldanex.commerce.sdk.bean.HomeAnchor;
import com.eldanex.commerce.sdk.bean.RecommendAttentionList;
import com.eldanex.commerce.sdk.bean.UserBean;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.ui.PersonalMainActivity;
import com.eldanex.commerce.sdk.utils.FrescoUtil;
import com.eldanex.commerce.sdk.utils.PublicUtils;
import com.eldanex.commerce.ui.page.PageModel;
import com.eldanex.commerce.utils.UIUtils;
import com.eldanex.commerce.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own refresh, load-more and batch-result listener, so the pull view and the paging
 * request call straight back into this page.
 */
public class TabAttentionMain extends PageModel implements PullToRefreshView.OnRefreshListener, PullToRefreshView.OnGetMoreListener, BatchesCallback<UserBean> {
    private static final String Tag = "TabAttentionMain";
    private PullToRefreshView refreshView;

    private RecyclerView recyclerView;

    private View noDataView;

    private AttentionAdapter mAdapter;

    /**
     * Followed users shown in the top rows. It is replaced wholesale on refresh and appended to on
     * load-more. Adapter positions 0 to size-1 map directly onto it.
     */
    private List<UserBean> mFollowData;
    /**
     * Recommended users shown after the title row. It stays the same list object and is refilled
     * in place when a non-empty recommendation reply arrives.
     */
    private List<UserBean> mRecommendData;

    /**
     * Pages the follow list. Its canLoadMore state decides whether a load-more fetches another
     * page or falls back to loading recommendations.
     */
    private ReqAttention mRequset;

    /**
     * Used only to ask for recommendations; the reply comes back through onRecommendListGet.
     */
    private RoomRequest mRoomRequset;


    /**
     * Followed users who are live right now. It is rebuilt from mFollowData after each follow-list
     * update and passed on when a followed row is opened.
     */
    private ArrayList<HomeAnchor> mAnchorList = new ArrayList<HomeAnchor>();

    /**
     * Random per page instance, and passed both in each RefreshEvent and to UIUtils.enterLiveList.
     */
    private String pageUUID;

    @Override
    protected void onCreate(Bundle savedIntanceState) {
        super.onCreate(savedIntanceState);
        pageUUID = UUID.randomUUID().toString();
        setContentView(R.layout.tab_square_attention);
        // initView creates mAdapter and refreshView, which the data callbacks and event handlers
        // use, so it has to run before initData starts any request.
        initView();
        initData();
    }

    /**
     * A separate RoomRequest used only to send follow requests from the recommend cards; the
     * outcome is handled in onEventFollow.
     */
    private RoomRequest roomRequest;

    private void initData() {
        // Registered before the first recommendation request is sent, so the reply event and later
        // Follow events reach this page. onDestroy unregisters it.
        EventBusManager.getInstance().register(this);

        roomRequest = new RoomRequest();
        mFollowData = new ArrayList<>();
        mRecommendData = new ArrayList<>();
        mRoomRequset = new RoomRequest();
        mRequset = new ReqAttention();
        // Results of this request come back into refreshResult, getMoreResult and requestFailed on
        // this page.
        mRequset.setBatchesCallback(this);
        mRequset.refresh();
        loadRecommendData();
    }

    private void initView() {
        refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
        refreshView.setOnRefreshListener(this);
        refreshView.setOnGetMoreListener(this);
        initRclView();
    }

    private void initRclView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        noDataView = findViewById(R.id.uiEmptyData);
        // Two columns: follow rows, the placeholder and the title take both spans, while each
        // recommend card takes one, so the cards pair up side by side.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spansize;
                // mAdapter is only assigned later in this method. This works because the lookup is
                // not called until the grid lays out its items.
                if (mAdapter.getItemViewType(position) == AttentionAdapter.VIEW_TYPE_RECOMMEND) {
                    spansize = 1;
                } else {
                    spansize = 2;
                }
                return spansize;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);

                // Offsets are applied only to recommend cards; with no recommendations, every row
                // keeps zero offsets.
                if (mFollowData == null || mFollowData.size() == 0) {
                    if (mRecommendData == null || mRecommendData.size() == 0) {

                    } else {
                        int bottomOffset;
                        // The last two adapter positions are treated as the final row and get no
                        // bottom gap. For example, with 8 items, positions 6 and 7 get 0 and
                        // earlier cards get 9dp.
                        if (itemPosition >= mAdapter.getItemCount() - 2) {
                            bottomOffset = 0;
                        } else {
                            bottomOffset = Utils.dip2px(parent.getContext(), 9);
                        }

                        // With no followed users, position 0 is the placeholder and 1 is the
                        // title, so cards start at 2 and a card's parity equals that of its
                        // recommend index. Even positions sit in the left column with 15dp outside
                        // and 5dp inside; odd positions mirror that.
                        if (itemPosition > 1) {
                            if (itemPosition % 2 == 0) {
                                outRect.set(Utils.dip2px(parent.getContext(), 15), 0, Utils.dip2px(parent.getContext(), 5), bottomOffset);
                            } else {
                                outRect.set(Utils.dip2px(parent.getContext(), 5), 0, Utils.dip2px(parent.getContext(), 15), bottomOffset);
                            }
                        }
                    }
                } else {
                    if (mRecommendData == null || mRecommendData.size() == 0) {

                    } else {
                        int bottomOffset;

                        if (itemPosition >= mAdapter.getItemCount() - 2) {
                            bottomOffset = 0;
                        } else {
                            bottomOffset = Utils.dip2px(parent.getContext(), 9);
                        }

                        // Positions up to mFollowData.size() are follow rows and the title.
                        // Subtracting size+1 gives the recommend index: with 3 followed users,
                        // position 4 becomes 0 (left column) and 5 becomes 1 (right column).
                        if (itemPosition > mFollowData.size()) {

                            int newPosition = itemPosition - (mFollowData.size() + 1);
                            if (newPosition % 2 == 0) {
                                outRect.set(Utils.dip2px(parent.getContext(), 15), 0, Utils.dip2px(parent.getContext(), 5), bottomOffset);
                            } else {
                                outRect.set(Utils.dip2px(parent.getContext(), 5), 0, Utils.dip2px(parent.getContext(), 15), bottomOffset);
                            }
                        }
                    }
                }

            }
        });
        mAdapter = new AttentionAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads both sections; their results arrive separately, through
        // onRecommendListGet and refreshResult.
        loadRecommendData();
        mRequset.refresh();
    }

    @Override
    protected void onResume() {
        // Reloads both sections every time the page resumes. The null check guards mRequset, which
        // only initData assigns.
        super.onResume();
        loadRecommendData();
        if (mRequset != null) {
            mRequset.refresh();
        }
    }

    @Override
    public void onGetMore() {
        LogUtils.e(Tag, "======>onGetMore");
        // When the follow list has no further pages, load-more is reused to retry recommendations,
        // but only while none have been received.
        if (mRequset.canLoadMore()) {
            mRequset.getmore();
        } else {
            if (mRecommendData.size() == 0) {
                loadRecommendData();
            }
        }

    }

    @Override
    protected void autoRefresh() {
        // Same reload as onResume, triggered through the PageModel hook.
        loadRecommendData();
        if (mRequset != null) {
            mRequset.refresh();
        }
    }

    private void buildLiveRoomAnchorList() {
        // Both the SDK-wide attention list and mAnchorList are cleared and refilled from the whole
        // of mFollowData. After a load-more they therefore hold every live followed user, not just
        // those from the new page.
        LiveSDKManager.getInstance().getLivesListAttion().clear();
        mAnchorList.clear();
        for (int i = 0; i < mFollowData.size(); i++) {
            UserBean userBean = mFollowData.get(i);
            HomeAnchor homeAnchor = new HomeAnchor();
            homeAnchor.guagua_id = userBean.guagua_id;
            homeAnchor.roomId = userBean.room_id;
            homeAnchor.userName = userBean.guagua_name;
            homeAnchor.bigHeadImg = userBean.face;
            homeAnchor.index = userBean.index;
            // Only users with non-empty live_data are kept, and their liveData is parsed here so
            // the entries are ready for entering a room.
            if (!TextUtils.isEmpty(userBean.live_data)) {
                // 关注页面只取正在直播的人员列表
                homeAnchor.liveData = UIUtils.getLiveData(userBean.live_data);
                LiveSDKManager.getInstance().getLivesListAttion().add(homeAnchor);
                mAnchorList.add(homeAnchor);
            }
        }
        // Posted on every rebuild, including when no followed user is live; in that case the event
        // carries an empty list.
        RefreshEvent event = new RefreshEvent(pageUUID, mAnchorList);
        EventBusManager.getInstance().post(event);
    }

    @Override
    public void refreshResult(ArrayList<UserBean> list) {
        LogUtils.e(Tag, "========>refreshResult");
        // The callback's list becomes the backing list itself, so getMoreResult later appends to
        // it.
        mFollowData = list;
        buildLiveRoomAnchorList();
        mAdapter.notifyDataSetChanged();
        // loadComplete receives whether more pages remain, as reported by canLoadMore.
        boolean finished = mRequset.canLoadMore();
        refreshView.loadComplete(finished);
        refreshView.setRefreshing(false);
        refreshRecommend();
    }

    @Override
    public void getMoreResult(ArrayList<UserBean> list) {
        for (UserBean data : list) {
            // Skips users already present, as judged by UserBean.equals, so a page that overlaps
            // the previous one adds no duplicate rows.
            if (!mFollowData.contains(data)) {
                mFollowData.add(data);
            }
        }
        buildLiveRoomAnchorList();
        mAdapter.notifyDataSetChanged();
        boolean finished = mRequset.canLoadMore();
        refreshView.loadComplete(finished);
        refreshView.setRefreshing(false);
        refreshRecommend();
    }

    @Override
    public void requestFailed() {
        // On failure both lists stay as they were. Only the pull view's loading state is closed,
        // and recommendations are redrawn if paging has ended.
        LogUtils.e(Tag, "========>requestFailed");
        boolean finished = mRequset.canLoadMore();
        refreshView.loadComplete(finished);
        refreshView.setRefreshing(false);
        refreshRecommend();
    }

    private void refreshRecommend() {
        // Redraws only when the follow list is fully loaded and there are recommendations to show;
        // otherwise the grid is left untouched.
        if (!mRequset.canLoadMore() && mRecommendData.size() > 0) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void loadRecommendData() {
        // The user id is sent as a decimal string. The reply is delivered as a
        // RecommendAttentionList event.
        mRoomRequset.getRecommendAttentionList(UserManager.getUserID() + "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecommendListGet(RecommendAttentionList recommendAttentionList) {
        // A failed or empty reply keeps the previous recommendations, so the section is not
        // blanked.
        if (recommendAttentionList.isSuccess()) {
            if (recommendAttentionList.list != null && recommendAttentionList.list.size() > 0) {
                LogUtils.e(Tag, "========>onRecommendListGet:" + recommendAttentionList.list.size());
                // Replaces the whole recommend section with the new reply before redrawing.
                mRecommendData.clear();
                mRecommendData.addAll(recommendAttentionList.list);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Orders rows as the follow rows, or a single placeholder when there are none, followed by a
     * title row and the recommend cards when recommendations exist. getItemCount, getItemViewType
     * and getRecommendRealIndex must all agree on this order.
     */
    class AttentionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VIEW_TYPE_PLACE_HOLDER = 1;
        private static final int VIEW_TYPE_NORMAL = 2;
        private static final int VIEW_TYPE_TITLE = 3;
        private static final int VIEW_TYPE_RECOMMEND = 4;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Returns null for any other view type; getItemViewType only produces the four handled
            // here.
            RecyclerView.ViewHolder holder = null;
            if (viewType == VIEW_TYPE_PLACE_HOLDER) {
                holder = new PlaceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attention_placeholder, parent, false));
            } else if (viewType == VIEW_TYPE_NORMAL) {
                holder = new NormalHodler(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attention_anchor, parent, false));
            } else if (viewType == VIEW_TYPE_TITLE) {
                holder = new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attention_titileview, parent, false));
            } else if (viewType == VIEW_TYPE_RECOMMEND) {
                holder = new RecommendHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attention_recommend, parent, false));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemType = getItemViewType(position);
            // Any type not matched above is treated as a recommend card.
            if (itemType == VIEW_TYPE_PLACE_HOLDER) {
                ((PlaceViewHolder) holder).bindData(position);
            } else if (itemType == VIEW_TYPE_NORMAL) {
                ((NormalHodler) holder).bindData(position);
            } else if (itemType == VIEW_TYPE_TITLE) {
                ((TitleHolder) holder).bindData(position);
            } else {
                ((RecommendHolder) holder).bindData(position);
            }

        }

        @Override
        public int getItemCount() {
            int itemCount = 0;
            // An empty follow list still occupies one row, for the placeholder.
            if (mFollowData == null || mFollowData.size() == 0) {
                ++itemCount;
            } else {
                itemCount += mFollowData.size();
            }

            if (mRecommendData == null || mRecommendData.size() == 0) {
            } else {
                // The extra one is the title row; with no recommendations, neither the title nor
                // any cards are counted. For example, 0 followed and 4 recommended gives 1 + 5 = 6
                // rows.
                itemCount += mRecommendData.size() + 1;
            }

            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType;
            // With no follows, position 0 is the placeholder, 1 is the title, and 2 onward are
            // recommend cards.
            if (mFollowData == null || mFollowData.size() == 0) {
                if (position == 0) {
                    viewType = VIEW_TYPE_PLACE_HOLDER;
                } else if (position == 1) {
                    viewType = VIEW_TYPE_TITLE;
                } else {
                    viewType = VIEW_TYPE_RECOMMEND;
                }
            } else {
                // For example, with 3 followed users, positions 0 to 2 are follow rows, 3 is the
                // title, and 4 onward are cards.
                if (position < mFollowData.size()) {
                    viewType = VIEW_TYPE_NORMAL;
                } else if (position == mFollowData.size()) {
                    viewType = VIEW_TYPE_TITLE;
                } else {
                    viewType = VIEW_TYPE_RECOMMEND;
                }
            }
            return viewType;
        }

        class RecommendHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            View mItemView;
            SimpleDraweeView sdvFace;
            ImageView ivLive;
            TextView tvName;
            ImageView ivGender;
            ImageView ivLevel;
            TextView tvFollow;

            public RecommendHolder(View itemView) {
                super(itemView);
                mItemView = itemView;
                sdvFace = (SimpleDraweeView) mItemView.findViewById(R.id.sdv_anchor_head);
                ivLive = (ImageView) mItemView.findViewById(R.id.iv_live);
                tvName = (TextView) mItemView.findViewById(R.id.tv_anchor_name);
                ivGender = (ImageView) mItemView.findViewById(R.id.iv_gender);
                ivLevel = (ImageView) mItemView.findViewById(R.id.iv_user_level);
                tvFollow = (TextView) mItemView.findViewById(R.id.tv_follow);
                tvFollow.setOnClickListener(this);
                sdvFace.setOnClickListener(this);
            }

            public void bindData(int position) {
                int realIndex = getRecommendRealIndex(position);
                UserBean data = mRecommendData.get(realIndex);

                // fwstate 1 marks an already-followed user and selects the button's label,
                // background and text colour.
                if (data.fwstate == 1) {
                    tvFollow.setText(R.string.attention_follow_followed);
                    tvFollow.setBackgroundResource(R.drawable.attention_follow_followed);
                    tvFollow.setTextColor(getContext().getResources().getColor(R.color.color_attention_btn_text_followed));
                } else {
                    tvFollow.setText(R.string.attention_follow_anchor);
                    tvFollow.setBackgroundResource(R.drawable.attention_follow_unfollowed);
                    tvFollow.setTextColor(getContext().getResources().getColor(R.color.color_attention_btn_text));
                }

                ivLive.setVisibility(TextUtils.isEmpty(data.live_data) ? View.GONE : View.VISIBLE);
                FrescoUtil.displayImgWithResize(sdvFace, data.face, PublicUtils.dip2px(getContext(), 160), PublicUtils.dip2px(getContext(), 160));
                tvName.setText(data.guagua_name);
                // Any gender value other than "女", including null, shows the boy icon.
                ivGender.setImageResource("女".equals(data.gender) ? R.drawable.li_icon_attention_girl : R.drawable.li_icon_attention_boy);

                int userLevel = 0;
                try {
                    // A missing or non-numeric level falls back to 0 before being mapped to an
                    // icon.
                    userLevel = Integer.parseInt(data.user_level);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ivLevel.setImageResource(PublicUtils.getAuthorLevel(userLevel));

                // The recommend index, not the adapter position, is stored so that onClick can
                // index mRecommendData directly.
                sdvFace.setTag(realIndex);

                tvFollow.setTag(realIndex);
            }

            /**
             * Inverse of the layout in getItemViewType. With no follows, cards start at position
             * 2; otherwise they start after the follow rows and the title. For example, with 3
             * follows, position 4 maps to index 0.
             */
            private int getRecommendRealIndex(int position) {
                int realIndex;
                if (mFollowData == null || mFollowData.size() == 0) {
                    realIndex = position - 2;
                } else {
                    realIndex = position - mFollowData.size() - 1;
                }
                return realIndex;
            }

            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (v.getId() == R.id.sdv_anchor_head) {
                    UserBean anchor = mRecommendData.get(position);
                    HomeAnchor homeAnchor = new HomeAnchor();
                    homeAnchor.guagua_id = anchor.guagua_id;
                    homeAnchor.roomId = anchor.room_id;
                    homeAnchor.userName = anchor.guagua_name;
                    homeAnchor.bigHeadImg = anchor.face;
                    homeAnchor.index = anchor.index;
                    homeAnchor.live_data = anchor.live_data;

                    // Live users open their room on its own; others open their personal page.
                    if (!TextUtils.isEmpty(homeAnchor.live_data)) {
                        enterLiveRoom(homeAnchor, ENTER_ROOM_TYPE_SINGLE);
                    } else {
                        enterUserCenter(anchor.guagua_id);
                    }
                } else if (v.getId() == R.id.tv_follow) {
                    // Clicks on an already-followed user do nothing.
                    if (mRecommendData.get(position).fwstate != 1) {
                        followAnchor(position);
                    }
                }
            }

            private void followAnchor(int postion) {
                UserBean anchor = mRecommendData.get(postion);
                long guaguaid = 0;
                try {
                    // An unparsable id falls back to 0, and the request is still sent.
                    guaguaid = Long.parseLong(anchor.guagua_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The outcome arrives as a Follow event in onEventFollow.
                roomRequest.reqFollow(guaguaid);
            }
        }

        /**
         * Static title row; nothing about it depends on position.
         */
        class TitleHolder extends RecyclerView.ViewHolder {

            public TitleHolder(View itemView) {
                super(itemView);
            }

            public void bindData(int position) {

            }
        }

        class NormalHodler extends RecyclerView.ViewHolder implements View.OnClickListener {
            View mItemView;
            SimpleDraweeView sdvHeadView;
            TextView tvName;
            TextView tvLocation;
            ImageView ivLevel;//主播等级标签
            TextView tvOnline;
            SimpleDraweeView sdvFace;
            ImageView ivLive;
            TextView tvDesc;

            public NormalHodler(View itemView) {
                super(itemView);
                mItemView = itemView;
                sdvHeadView = (SimpleDraweeView) mItemView.findViewById(R.id.logo);
                tvName = (TextView) mItemView.findViewById(R.id.name);
                tvLocation = (TextView) mItemView.findViewById(R.id.city);
                ivLevel = (ImageView) mItemView.findViewById(R.id.iv_anchor_level);
                tvOnline = (TextView) mItemView.findViewById(R.id.look);
                sdvFace = (SimpleDraweeView) mItemView.findViewById(R.id.icon);
                ivLive = (ImageView) mItemView.findViewById(R.id.play);
                tvDesc = (TextView) mItemView.findViewById(R.id.anchor_desc);
                mItemView.setOnClickListener(this);
            }

            public void bindData(int position) {
                // The adapter position is the follow index directly, since follow rows come first.
                UserBean anchor = mFollowData.get(position);
                // The face image is shown twice: resized to 40dp in the small head view and
                // unresized in the cover view.
                FrescoUtil.displayImgWithResize(sdvHeadView, anchor.face, PublicUtils.dip2px(getContext(), 40), PublicUtils.dip2px(getContext(), 40));
                sdvFace.setImageURI(anchor.face);
                tvName.setText(anchor.guagua_name);
                int anchorGrade=0;
                try {
                    anchorGrade = Integer.parseInt(anchor.user_level);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ivLevel.setImageResource(PublicUtils.getAuthorLevel(anchorGrade));

                ivLive.setVisibility(TextUtils.isEmpty(anchor.live_data) ? View.GONE : View.VISIBLE);

                tvDesc.setText(anchor.signature);

                tvLocation.setText(anchor.province);

                String onLineNum;
                // A negative count is shown as 0. The count view is hidden altogether when the
                // user isn't live.
                if (anchor.onlineNum >= 0) {
                    onLineNum = anchor.onlineNum + "";
                } else {
                    onLineNum = "0";
                }
                if (TextUtils.isEmpty(anchor.live_data)) {
                    tvOnline.setVisibility(View.GONE);
                } else {
                    tvOnline.setVisibility(View.VISIBLE);
                }
                tvOnline.setText(onLineNum + "在看");

                // The position is stored on the whole item view, which is the view onClick reads
                // it back from.
                mItemView.setTag(position);
            }

            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                UserBean userBean = mFollowData.get(position);
                HomeAnchor homeAnchor = new HomeAnchor();
                homeAnchor.guagua_id = userBean.guagua_id;
                homeAnchor.roomId = userBean.room_id;
                homeAnchor.userName = userBean.guagua_name;
                homeAnchor.bigHeadImg = userBean.face;
                homeAnchor.index = userBean.index;
                homeAnchor.live_data = userBean.live_data;

                if (!TextUtils.isEmpty(userBean.live_data)) {
                    // Entering from a followed row passes mAnchorList, the live followed users,
                    // together with this page's UUID.
                    enterLiveRoom(homeAnchor, ENTER_ROOM_TYPE_LIST);
                } else {
                    enterUserCenter(userBean.guagua_id);
                }
            }
        }

        /**
         * Shown on its own in place of the follow rows when the follow list is empty.
         */
        class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            View mItemView;
            TextView tvToFollow;

            public PlaceViewHolder(View itemView) {
                super(itemView);
                mItemView = itemView;
                tvToFollow = (TextView) mItemView.findViewById(R.id.tv_to_follow);
                tvToFollow.setOnClickListener(this);
            }

            public void bindData(int position) {

            }

            @Override
            public void onClick(View v) {
                // Its button hands control to the host through switch2RecommendPage instead of
                // opening anything itself.
                switch2RecommendPage();
            }
        }

    }


    /**
     * Selects, in enterLiveRoom, between entering with the live follow list and entering a single
     * room.
     */
    private final static String ENTER_ROOM_TYPE_LIST = "list";//从列表进入房间
    private final static String ENTER_ROOM_TYPE_SINGLE = "single";//从头像点击进入房间

    private void enterUserCenter(String userId) {
        long uid = 0;
        try {
            // A non-numeric id falls back to 0, which is still put in the intent.
            uid = Long.parseLong(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getContext(), PersonalMainActivity.class);
        intent.putExtra("userId", uid);
        startActivity(intent);
    }

    private void enterLiveRoom(HomeAnchor anchor, String Type) {
        // live_data is parsed here because the HomeAnchor objects built in the click handlers only
        // carry the raw string.
        anchor.liveData = UIUtils.getLiveData(anchor.live_data);
        if (ENTER_ROOM_TYPE_LIST.equals(Type)) {
            UIUtils.enterLiveList(getActivity(), pageUUID, mAnchorList, anchor);
        } else if (ENTER_ROOM_TYPE_SINGLE.equals(Type)) {
            UIUtils.enterLiveRoom(getActivity(), anchor);
        }
    }

    private void switch2RecommendPage() {
        Bundle data = new Bundle();
        // Returns result code -1 with pageIndex 1 through PageModel.setResult.
        data.putInt("pageIndex", 1);
        setResult(-1, data);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFollow(Follow follow) {
        // State is updated only for a success with a non-empty guagua_id; every other case just
        // shows the failure toast.
        if (follow.isSuccess()) {
            String followedAnchorId = follow.guagua_id;
            if (!TextUtils.isEmpty(followedAnchorId)) {
                for (int i = 0; i < mRecommendData.size(); i++) {
                    // Marks only the first matching recommend entry as followed; its button
                    // switches to the followed style on the redraw below.
                    if (followedAnchorId.equals(mRecommendData.get(i).guagua_id)) {
                        mRecommendData.get(i).fwstate = 1;
                        break;
                    }
                }
                // 关注结果, 刷新界面
                mAdapter.notifyDataSetChanged();
                // The follow list is reloaded as well, so it reflects the new follow.
                mRequset.refresh();
                ToastUtils.showToast(getContext(), R.string.attention_follow_anchor_success);
            } else {
                // 主播id为空, 提示失败
                ToastUtils.showToast(getContext(), R.string.attention_follow_anchor_failed);
            }
        } else {
            // 关注失败
            ToastUtils.showToast(getContext(), R.string.attention_follow_anchor_failed);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops recommendation and Follow events from reaching a destroyed page; the
        // paging request is then released.
        EventBusManager.getInstance().unregister(this);
        if (mRequset != null) {
            mRequset.release();
        }
    }

    @Override
    public String getPageName() {
        // Fixed label for this page.
        return "关注";
    }

}
