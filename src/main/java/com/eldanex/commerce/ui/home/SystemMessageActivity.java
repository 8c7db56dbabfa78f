/*
 * Shows the current user's system messages as a paged list. Each page is requested through
 * HomeRequest, and replies arrive as SystemMessage events in onEventSystemMsgGot on the main
 * thread. That handler copies read and deleted state from the local database, drops deleted
 * messages, then replaces the list for page 1 or appends later pages. mCurrentPage is reset to 1
 * by onResume and pull-to-refresh, advanced by the adapter's load-more callback up to mTotalPage,
 * and stepped back when a request fails.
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
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;
import com.eldanex.commerce.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SystemMessageActivity extends LiveBaseFragmentActivity
implements PullToRefreshView.OnRefreshListener, SystemMessageAdapter.LoadMoreListener {

    private static final String Tag = "TabMessages";

    private PullToRefreshView mPullToRefreshView;
    private RecyclerView messageRecycleView;
    /**
     * 1-based number of the page last requested; onLoadMore raises it before the reply arrives,
     * which is why a failed reply rolls it back.
     */
    private int mCurrentPage = 1;
    /**
     * Total pages from the latest successful reply; 0 before any reply, so onLoadMore sends
     * nothing until the first page is in.
     */
    private int mTotalPage;

    //adapter & data buffer
    private SystemMessageAdapter mAdapter;
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<Message> mSystemMessages;

    private HomeRequest homeRequest;
    private TextView tvNoData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_fragment_message);
        setTitle(R.string.message_title);
        setLeftBtnDrawable(R.drawable.li_icon_arrow_left);
        mSystemMessages = new ArrayList<>();
        EventBusManager.getInstance().register(this);
        tvNoData = (TextView) findViewById(R.id.tv_nodata);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(this);
        messageRecycleView = (RecyclerView) findViewById(R.id.rcl_message);
        messageRecycleView.setHasFixedSize(true);
        messageRecycleView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        messageRecycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                // Only the first row gets a 10 dp top inset; other rows get no offset.
                if (itemPosition == 0) {
                    //第一项顶部留出间距
                    outRect.set(0, Utils.dip2px(SystemMessageActivity.this, 10), 0, 0);
                }
            }
        });
        mAdapter = new SystemMessageAdapter(mSystemMessages, this);
        mAdapter.setLoadMoreListener(this);
        messageRecycleView.setAdapter(mAdapter);

        //初始化request,请求数据
        homeRequest = new HomeRequest();
        // onResume runs right after onCreate and asks for page 1 again; each page-1 reply replaces
        // the list, so the first display ends with a single copy.
        homeRequest.getSystemMessage(mCurrentPage);
    }

    @Override
    public void onResume() {
        super.onResume();
        //打开时就触发一下刷新
        mCurrentPage = 1;
        if (homeRequest == null) {
            homeRequest = new HomeRequest();
        }
        homeRequest.getSystemMessage(mCurrentPage);
    }

    @Override
    protected boolean hasCustomTitle() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSystemMsgGot(SystemMessage systemMessage) {
        LogUtils.e(Tag, "=========>"+"onEventSystemMsgGot: total page:" + systemMessage.totalpage +": page ="+systemMessage.page);
        if (systemMessage.isSuccess()) {
            mTotalPage = systemMessage.totalpage;
            // A positive total with an empty list leaves the screen unchanged.
            if (systemMessage.totalpage > 0) {
                if (systemMessage.list != null && systemMessage.list.size() > 0) {
                    //变更view状态
                    tvNoData.setVisibility(View.INVISIBLE);
                    messageRecycleView.setVisibility(View.VISIBLE);
                    //根据数据库信息更新已读状态
                    syncLocalData(systemMessage.list);

                    // Replace or append depends on the page the reply carries; a later page is
                    // dropped when a refresh has since reset the counter below it.
                    if (systemMessage.page == 1) {
                        mSystemMessages.clear();
                        mSystemMessages.addAll(systemMessage.list);
                    } else if (systemMessage.page <= mCurrentPage) {
                        mSystemMessages.addAll(systemMessage.list);
                    }
                    mAdapter.notifyDataSetChanged();
                    LogUtils.e(Tag, "===========>get Data success");
                }
            } else {
                //总页数为0，说明没有消息
                LogUtils.e(Tag, "===========>get Data failed");
                tvNoData.setVisibility(View.VISIBLE);
                messageRecycleView.setVisibility(View.INVISIBLE);
            }
        } else {
            LogUtils.e(Tag, "=========>get Data failed");
            //请求失败，回退页码
            if (mCurrentPage >= 2) {
                mCurrentPage--;
            }
        }
    }

    private void syncLocalData(List<Message> list) {
        //通过询问db，数据库取数据，把删除的和已读的筛选出去
        //首先查询数据库中缓存的数据信息
        List<Message> tempList = Message.find(Message.class, "user_Id =?", "" + UserManager.getUserID());
        List<Message> data2Del = new ArrayList<>();
        if (tempList != null && tempList.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Message tempMsg = list.get(i);
                for (int j = 0; j < tempList.size(); j++) {
                    Message tempMsg2 = tempList.get(j);
                    if (tempMsg.equals(tempMsg2)) {
                        //如果相等，把删除和已读状态变更
                        tempMsg.setReaded(tempMsg2.isReaded());
                        tempMsg.setDeleted(tempMsg2.isDeleted());
                        //如果被删除将此数据加入删除列表,待会儿要被删除掉
                        if (tempMsg2.isDeleted()) {
                            data2Del.add(tempMsg);
                        }
                    }
                }
            }
        }
        //从集合中移除掉已删除的消息
        if (data2Del.size() > 0) {
            LogUtils.e(Tag, "=======>data2Del.size()" + data2Del.size());
            // Deleted messages are removed from the incoming list itself, so the caller's list is
            // already shorter when it is added to mSystemMessages.
            list.removeAll(data2Del);
        }
    }

    @Override
    public void onRefresh() {
        mCurrentPage = 1;
        if (homeRequest == null) {
            homeRequest = new HomeRequest();
        }
        homeRequest.getSystemMessage(mCurrentPage);
        // The spinner is hidden after a fixed 1000 ms, whether or not the reply has arrived.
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
        // For example, with 3 total pages and page 3 loaded, nothing is sent; with page 2 loaded,
        // page 3 is requested.
        if (mCurrentPage < mTotalPage) {
            mCurrentPage++;
            //触发下一次请求
            if (homeRequest == null) {
                homeRequest = new HomeRequest();
            }
            homeRequest.getSystemMessage(mCurrentPage);
        }
    }
}
