/*
 * Shows the current user's system messages as a paged, pull-to-refresh list. onCreate builds the
 * views, registers with the event bus and asks for page 1, and onResume and onRefresh reset the
 * page counter and ask for page 1 again. Replies come back through onEventSystemMsgGot on the main
 * thread. It merges locally stored read and deleted flags into the reply, drops deleted messages,
 * then replaces or extends the list the adapter shows. onLoadMore moves mCurrentPage forward, but
 * only while it is below mTotalPage, and a failed reply moves it back.
 */
package com.eldanex.commerce.ui.home;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.adapter.SystemMessageAdapter;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.bean.SystemMessage;
import com.eldanex.commerce.sdk.room.im.Message;
import com.eldanex.commerce.ui.page.PageModel;
import com.eldanex.commerce.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息页
 */
public class TabMessages extends PageModel implements PullToRefreshView.OnRefreshListener, SystemMessageAdapter.LoadMoreListener {
    private static final String Tag = "TabMessages";
    private HomeRequest homeRequest;
    private TextView tvNoData;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView messageRecycleView;
    private SystemMessageAdapter mAdapter;
    /**
     * The same list object is given to the adapter, so changing it in place and calling
     * notifyDataSetChanged updates the screen; assigning a new list after onCreate would leave the
     * adapter showing the old one.
     */
    private List<Message> mSystemMessages;
    /**
     * 分页
     */
    private int mCurrentPage = 1; // 截止目前总共请求的数据页数
    /**
     * Stays 0 until a successful reply arrives, so onLoadMore sends no request before then.
     */
    private int mTotalPage;        // 服务器上产生的数据总页数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_fragment_message);
        mSystemMessages = new ArrayList<>();
        // Registration comes before the first request at the end of onCreate, and onDestroy undoes
        // it.
        EventBusManager.getInstance().register(this);
        tvNoData = (TextView) findViewById(R.id.tv_nodata);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(this);
        messageRecycleView = (RecyclerView) findViewById(R.id.rcl_message);
        messageRecycleView.setHasFixedSize(true);
        messageRecycleView.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false));
        messageRecycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                // Only the first row gets a 10dp top gap; other rows keep zero offsets.
                if (itemPosition == 0) {
                    outRect.set(0, Utils.dip2px(getContext(), 10.0F), 0, 0);
                }
            }
        });
        mAdapter = new SystemMessageAdapter(mSystemMessages, getContext());
        mAdapter.setLoadMoreListener(this);
        messageRecycleView.setAdapter(mAdapter);

        homeRequest = new HomeRequest();
        homeRequest.getSystemMessage(mCurrentPage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the page reloads from page 1, so the reply replaces the whole list rather
        // than adding to it.
        mCurrentPage = 1;
        if (homeRequest == null) {
            homeRequest = new HomeRequest();
        }
        homeRequest.getSystemMessage(mCurrentPage);
    }

    @Override
    public String getPageName() {
        return "消息页面";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSystemMsgGot(SystemMessage systemMessage) {
        LogUtils.e(Tag, "=========>onEventSystemMsgGot: total page:" + systemMessage.totalpage + ": page =" + systemMessage.page);
        if (systemMessage.isSuccess()) {
            // This is also set when the server reports 0 pages, which stops onLoadMore from asking
            // for more.
            mTotalPage = systemMessage.totalpage; // 仅当调用成功的时候才能修改这个值
            if (systemMessage.totalpage > 0) { // 从服务器拉取到所有的消息
                // A success with pages but an empty list leaves both the list and the views as
                // they were.
                if (systemMessage.list != null && systemMessage.list.size() > 0) {
                    tvNoData.setVisibility(View.INVISIBLE);
                    messageRecycleView.setVisibility(View.VISIBLE);
                    syncLocalData(systemMessage.list);
                    // The reply is placed by systemMessage.page, not by the current page counter.
                    // Page 1 (first load, resume or pull-to-refresh) replaces the list, and any
                    // later page is appended unless the counter has since been reset below it.
                    if (systemMessage.page == 1) { // 如果是初始化页面，还有下拉刷新页面
                        mSystemMessages.clear();
                        mSystemMessages.addAll(systemMessage.list);
                    } else if (systemMessage.page <= mCurrentPage) {
                        mSystemMessages.addAll(systemMessage.list);
                    }
                    mAdapter.notifyDataSetChanged();
					LogUtils.e(Tag, "===========>get Data success");
                }
            } else {
                LogUtils.e(Tag, "===========>get Data failed");
                tvNoData.setVisibility(View.VISIBLE);
                messageRecycleView.setVisibility(View.INVISIBLE);
            }
        } else {
            LogUtils.e(Tag, "=========>get Data failed");
            // Undoes the increment from onLoadMore, so the next load-more asks for the same page
            // again. For example, a failed page 3 sets the counter back to 2. A failed page 1
            // leaves the counter at 1.
            if(mCurrentPage >= 2) {// 加载下一页失败，回到之前的页面
                mCurrentPage--;
            }
        }
    }

    /**
     * 本地缓存数据同步
     */
    private void syncLocalData(List<Message> data){
        // Reads the messages stored on the device for the current user, passing the user id as a
        // string query argument.
        List<Message> tempList = Message.find(Message.class, "user_Id =?", "" + UserManager.getUserID());
        List<Message> data2Del = new ArrayList<>();
        if (tempList != null && tempList.size() > 0) {
            Message tempMsg;
            Message tempMsg2;
            // Compares every incoming message with every stored one using equals. A match copies
            // the stored read and deleted flags onto the incoming object.
            for (int i = 0; i < data.size(); i++) {
                tempMsg = data.get(i);
                for (int j = 0; j < tempList.size(); j++) {
                    tempMsg2 = tempList.get(j);
                    if (tempMsg.equals(tempMsg2)) { // 数据已经被持久化在本地
                        tempMsg.setReaded(tempMsg2.isReaded());
                        tempMsg.setDeleted(tempMsg2.isDeleted()); // 同步删除信息
                        if(tempMsg2.isDeleted()){
                            data2Del.add(tempMsg);
                        }
                    }
                }
            }
        }
        // Deleted messages are collected first and removed after the loops, so the list is not
        // changed while it is being looped over. The caller's list is filtered in place.
        if(data2Del.size() > 0){
            LogUtils.e(Tag, "=======>data2Del.size()" + data2Del.size());
            data.removeAll(data2Del);
        }
    }

    @Override
    public void onRefresh() {
        mCurrentPage = 1;
        if (homeRequest == null) {
            homeRequest = new HomeRequest();
        }
        homeRequest.getSystemMessage(mCurrentPage);
        // The spinner is hidden after a fixed 1000 ms, whether or not the reply has come back.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().unregister(this);
    }

    @Override
    public void onLoadMore() {
        LogUtils.e(Tag, "======>loadMore called");
        // Example: with 3 total pages and the counter at 3, no request is sent. With the counter
        // at 2, page 3 is requested.
        if (mCurrentPage < mTotalPage) {
            mCurrentPage++;
            if (homeRequest == null) {
                homeRequest = new HomeRequest();
            }
            homeRequest.getSystemMessage(mCurrentPage);
        }
    }
}
