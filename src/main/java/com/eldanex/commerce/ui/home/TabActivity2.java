/*
 * Shows a pull-to-refresh list of activity entries and turns taps on an entry's image into app
 * actions. onCreate builds the views, wires a ReqActivityList to this page as its callback and
 * starts the first load with refresh(). Results return through refreshResult (replaces the list),
 * getMoreResult (appends) or requestFailed, and each ends in freshComplete to reset the pull
 * widget. The static currentlist is shared by the adapter and by the static BannerWebCmdHandler,
 * which matches ids from a tapped entry's command string against the loaded entries.
 */
package com.eldanex.commerce.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.LiveAct;
import com.eldanex.commerce.bean.RoomModel2;
import com.eldanex.commerce.lib.http.BatchesCallback;
import com.eldanex.commerce.lib.statistics.UmengAgent;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.bean.HomeAnchor;
import com.eldanex.commerce.sdk.ui.PersonalMainActivity;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.sdk.utils.RoomUtils;
import com.eldanex.commerce.sdk.webcmd.DefaultWebCmdHandler;
import com.eldanex.commerce.sdk.webcmd.WebCmdParser;
import com.eldanex.commerce.ui.page.PageModel;
import com.eldanex.commerce.utils.UIUtils;
import com.eldanex.commerce.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class TabActivity2 extends PageModel implements View.OnClickListener, BatchesCallback<LiveAct>, PullToRefreshView.OnRefreshListener, PullToRefreshView.OnGetMoreListener {
    PullToRefreshView currentPull;
    /**
     * 当前列表
     */
    RecyclerView nowRecycler;

    ImageAdapter adapter;

    /**
     * Static so the static nested BannerWebCmdHandler can search it; it holds whatever onCreate or
     * the latest refresh assigned.
     */
    static List<LiveAct> currentlist;

    ImageView iv_search;
    ImageView iv_msg;

    ImageView currentIcon;
    TextView currentText;

    /**
     * Routes the two header icons; any other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_search) {
            turn2SearchPage();
        } else if (v.getId() == R.id.iv_msg) {
            turn2RankPage();
        }
    }

    /**
     * Despite the method name, this opens SystemMessageActivity.
     */
    private void turn2RankPage() {
        Intent rank = new Intent(getContext(), com.eldanex.commerce.ui.home.SystemMessageActivity.class);
        startActivity(rank);
    }

    private void turn2SearchPage() {
        Intent searchPage = new Intent(getContext(), com.eldanex.commerce.ui.home.SearchActivity.class);
        startActivity(searchPage);
    }

    /**
     * Reads the static currentlist directly, so every change to that list or reference must be
     * followed by notifyDataSetChanged.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {
        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View content = inflater.inflate(R.layout.item_activityview, parent, false);
            ImageHolder holder = new ImageHolder(content);
            return holder;
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            final LiveAct obj = currentlist.get(position);
            // act_type carries a command string for WebCmdParser rather than a plain link; when it
            // is empty, tapping the image does nothing.
            final String url = obj.act_type;
            holder.image.setImageURI(Uri.parse(obj.img));
            holder.title.setText(obj.title);
            holder.tv_text.setText(obj.desc);

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(url)) {
                        // Assumes the view's context is an Activity, since the handler launches
                        // screens from it.
                        BannerWebCmdHandler bwh = new BannerWebCmdHandler((Activity) v.getContext());
                        WebCmdParser wp = new WebCmdParser();
                        wp.setWebCmdHandler(bwh);
                        wp.handle(url);
                    }

                }
            });
        }


        @Override
        public int getItemCount() {
            return currentlist.size();
        }
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        TextView title;
        TextView tv_text;
        ImageView hot_pic;

        public ImageHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            hot_pic = (ImageView) itemView.findViewById(R.id.hot_pic);
            title = (TextView) itemView.findViewById(R.id.tv_activity_title);
            tv_text = (TextView) itemView.findViewById(R.id.tv_activity_text);
        }
    }

    /**
     * Clears the old list before adopting the new reference, so the adapter only sees the new
     * items. A null or empty result hides the list and shows the empty icon with the no-activities
     * prompt; otherwise the icon is hidden and the prompt text is blanked.
     */
    public void refreshResult(ArrayList<LiveAct> list) {
        if (currentlist != null) {
            currentlist.clear();
        }
        currentlist = list;
        adapter.notifyDataSetChanged();
        final boolean flag = (currentlist == null || currentlist.size() <= 0);
        currentIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
        currentText.setText(flag ? "暂无活动，敬请期待" : "");
        nowRecycler.setVisibility(flag ? View.GONE : View.VISIBLE);
        freshComplete();


    }

    /**
     * Appends items in arrival order after the existing ones, so earlier adapter positions keep
     * their entries.
     */
    @Override
    public void getMoreResult(ArrayList<LiveAct> list) {
        for (LiveAct hot : list) {
            currentlist.add(hot);
        }
        adapter.notifyDataSetChanged();
        freshComplete();
    }

    private ReqActivityList pageRequest;

    /**
     * The canLoadMore answer is passed to loadComplete, then the refresh spinner is stopped; each
     * of the three result callbacks ends here.
     */
    private void freshComplete() {
        boolean finish = pageRequest.canLoadMore();
        currentPull.loadComplete(finish);
        currentPull.setRefreshing(false);
    }

    /**
     * Existing items stay on screen after a failed load; the failure prompt only appears when
     * nothing has been loaded.
     */
    @Override
    public void requestFailed() {
        final boolean flag = (currentlist == null || currentlist.size() <= 0);
        currentIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
        currentText.setText(flag ? "网络异常，加载失败" : "");
        nowRecycler.setVisibility(flag ? View.GONE : View.VISIBLE);
        freshComplete();
    }

    @Override
    public void onGetMore() {
        if (pageRequest.canLoadMore()) {
            pageRequest.getmore();
        }
    }

    @Override
    public void onRefresh() {
        pageRequest.refresh();
    }

    /**
     * The empty list is created before the adapter is attached, and the callback is set on
     * pageRequest before refresh() starts the first page load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitylayout2);
        currentlist = new ArrayList<LiveAct>();

        currentIcon = (ImageView) findViewById(R.id.emptyImage);//如果没有信息，就显示这个
        currentText = (TextView)findViewById(R.id.promptText);

        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_msg = (ImageView) findViewById(R.id.iv_msg);

        currentIcon.setVisibility(View.GONE);
        currentPull = (PullToRefreshView) findViewById(R.id.refreshView);
        currentPull.setOnRefreshListener(this);
        currentPull.setOnGetMoreListener(this);
        nowRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        nowRecycler.setHasFixedSize(true);
        nowRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new ImageAdapter();
        nowRecycler.setAdapter(adapter);
        // Adds an 8dp top gap, converted to pixels, above every row except position 0, so the
        // first row sits flush with the top.
        nowRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                if (itemPosition > 0) {
                    outRect.set(0, Utils.dip2px(getContext(), 8), 0, 0);
                }
            }
        });

        iv_msg.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        pageRequest = new ReqActivityList();
        pageRequest.setBatchesCallback(this);
        //实际上是从第一页加载
        pageRequest.refresh();
    }

    /**
     * The null check covers a destroy that happens before onCreate assigned the request.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageRequest != null) {
            pageRequest.release();
        }
    }

    @Override
    public String getPageName() {
        return "活动列表页";
    }

    /**
     * Keeps the Activity it was built with; its methods resolve ids against the shared
     * currentlist, so they only find entries loaded on this page.
     */
    public static class BannerWebCmdHandler extends DefaultWebCmdHandler {
        Activity actvitiy;

        public BannerWebCmdHandler(Activity context) {
            super(context);
            this.actvitiy = context;
        }

        public void changeTab(int tabIndex, String url) {

        }

        /**
         * Records the click statistic first, then takes the first entry whose roomModel2.uid
         * equals roomId. With no match no room is opened; roomFace is only logged.
         */
        public void enterRoom(String roomId, String roomName, String roomFace, String activityid) {
            RoomUtils.activityStatistics(actvitiy, "bannerClick", "房间", activityid);
            RoomModel2 roomModel2 = null;
            for (int i = 0; i < currentlist.size(); i++) {
                LiveAct act = currentlist.get(i);
                RoomModel2 tempModel = act.roomModel2;
                if (tempModel != null) {
                    if (tempModel.uid.equals(roomId)) {
                        roomModel2 = tempModel;
                        break;
                    }
                }
            }
            if (roomModel2 != null) {
                RoomUtils.enterRoom(actvitiy, roomId, roomModel2.roomname, roomModel2.imgurl_hd, null, null);
            }
            LogUtils.d("BannerAdapter", "url  " + roomFace);
        }

        /**
         * Looks up the first entry whose anchor has this guagua_id and opens that live room.
         * Otherwise it falls back to the user's personal page, passing the id parsed as a long.
         */
        @Override
        public void enterLiveRoom(String mGuaguaId, String activityid) {
            HomeAnchor homeAnchor = null;
            for (int i = 0; i < currentlist.size(); i++) {
                LiveAct act = currentlist.get(i);
                HomeAnchor tempModel = act.anchor;
                if (tempModel != null) {
                    if (tempModel.guagua_id.equals(mGuaguaId)) {
                        homeAnchor = tempModel;
                        break;
                    }
                }
            }

            if (homeAnchor != null) {
                UIUtils.enterLiveRoom(actvitiy, homeAnchor);
            } else {
                Intent intent = new Intent(actvitiy, PersonalMainActivity.class);
                intent.putExtra("userId", Long.parseLong(mGuaguaId));
                actvitiy.startActivity(intent);
            }

        }

        /**
         * Only logged-in users get the page; others see the login dialog. When the url contains
         * all of "uid", "mcheck" and "mid", the placeholder guagua_id becomes the user id, meck
         * becomes the user's meck value and mid_id becomes "1". Activity id "59" also hides the
         * title and passes 59 as an int.
         */
        public void enterWeb(String url, String activityid) {
            if (UserManager.isLogin()) {
                if (url.contains("uid") && (url.contains("mcheck")) && url.contains("mid")) {
                    url = url.replace("guagua_id", "" + UserManager.getUserID());
                    url = url.replace("meck", UserManager.getMeck()).replace("mid_id", "1");
                }
                Intent intent = new Intent(actvitiy, WebViewActivity.class);
                if (activityid.equals("59")) {
                    intent.putExtra("show_title", false);
                    intent.putExtra("activity_id", 59);

                }
                intent.putExtra(WebViewActivity.URL, url);
                intent.putExtra(WebViewActivity.ACTIVITYID, activityid);
                actvitiy.startActivity(intent);
                RoomUtils.activityStatistics(actvitiy, "bannerClick", actvitiy.getString(R.string.tips_alive_web_page), activityid);
            } else {
                RoomUtils.showLoginDialog(actvitiy, actvitiy.getString(R.string.tips_alive_web_page));
            }
        }

        /**
         * Hands the url to the system with ACTION_VIEW so another app opens it, and records the
         * statistic only after launching.
         */
        public void enterOutWeb(String url, String activityid) {

            if (UserManager.isLogin()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                actvitiy.startActivity(intent);
                RoomUtils.activityStatistics(actvitiy, "bannerClick", actvitiy.getString(R.string.tips_alive_web_page), activityid);
            } else {
                RoomUtils.showLoginDialog(actvitiy, actvitiy.getString(R.string.tips_alive_web_page));
            }
        }

        /**
         * The event is logged whenever activityid is non-empty, even for users who are not logged
         * in. A logged-in user first has the current activity's class name stored in its intent.
         * Only rechargeType "1" then acts: orderFee "30" parses to 30 and opens the recharge
         * screen with that amount, while a fee of 0 or unparseable text opens the general recharge
         * choice. A user who is not logged in is routed to onEnterLogin.
         */
        public void enterRecharge(String agentId, String rechargeType, String rechargeHmac, String activityid, String orderFee) {
            if (!TextUtils.isEmpty(activityid)) {
                UmengAgent.onEvent(actvitiy, "enterEncharge", actvitiy.getString(R.string.li_recharge_activity));
            }
            if (UserManager.isLogin()) {
                actvitiy.getIntent().putExtra("FromWhichActivity", actvitiy.getClass().getName());
                if (Utils.parseStr2Int(rechargeType) == 1) {
                    int fee = Utils.parseStr2Int(orderFee);
                    if (fee > 0) {
                        RoomUtils.enterSelectRechargeType(actvitiy, "1", "", Utils.parseStr2Int(orderFee), null, null, true, "" + UserManager.getUserID());
                    } else {
                        RoomUtils.enterSelectRechargeType(actvitiy, null, null, false);
                    }
                }
            } else {
                onEnterLogin();
            }
        }

        public void enterSweepStake() {
        }
    }
}
