/*
 * Shows one user's followed accounts or their followers in a paged, pull-to-refresh list; onCreate
 * picks which list once from the OPEN_FLAG extra and stores the choice in opentag. Requests go out
 * through RoomRequest, and the results come back as FollowList, FollowerList and Follow events
 * that the subscriber methods handle on the main thread. Each page is merged by setData into
 * mAttentionList, a list the adapter shares. Scrolling to the last row asks for the next page
 * until mCurPage reaches mTotalPage. Follow events update the fwstate of the row whose position
 * the adapter stored in mPosition.
 */
package com.eldanex.commerce.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.app.BaseFragmentActivity;
import com.eldanex.commerce.lib.widget.ui.MyLinearLayoutManager;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.adapter.AttentionFansListAdapter;
import com.eldanex.commerce.sdk.adapter.OnAttentionAnchorLinstener;
import com.eldanex.commerce.sdk.bean.Follow;
import com.eldanex.commerce.sdk.bean.FollowList;
import com.eldanex.commerce.sdk.bean.FollowerList;
import com.eldanex.commerce.sdk.bean.UserBean;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 关注列表类
 */
public class AttentionFansActivity extends BaseFragmentActivity implements OnAttentionAnchorLinstener,
		View.OnClickListener, PullToRefreshView.OnRefreshListener {
	private static final String TAG = "AttentionFansActivity";
	private RecyclerView mAllListRV; // 列表
	private ListEmptyView mEmptyLEV; // 空空如也
	/**
	 * Backing list shared by reference with the adapter; it is cleared when page 1 arrives and
	 * filled or overwritten by setData.
	 */
	private ArrayList<UserBean> mAttentionList = new ArrayList<UserBean>();
	private AttentionFansListAdapter mAttentionFansListAdapter; // 关注列表适配器
	private LinearLayoutManager mLinearlayoutManager;
	/**
	 * Page number of the last reply handled; the scroll listener compares it with mTotalPage to
	 * decide whether another page exists.
	 */
	private int mCurPage;
	private int mTotalPage;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Its request methods return nothing here; their replies reach this activity only as EventBus
	 * events.
	 */
	private RoomRequest mRoomRequest;
	private TextView tv_follow;
	private int opentag = 0; // 1表示从粉丝页进来，0表示从关注页面进来
	public static final int FANS = 1;
	public static final int ATTENTION = 0;
	public static final String OPEN_FLAG = "open_flag";
	private LinearLayout rlNoAttention;
	/**
	 * Built from the long "Uid" extra, so it is "0" when the extra is missing.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_activity_attention);
		if (hasCustomTitle()) {
			setNavigatebarDrawable(R.drawable.theme_title_bar);
		}
		mRoomRequest = new RoomRequest();
		Intent intent = getIntent();
		long lUserId = intent.getLongExtra("Uid", 0);
		userId = String.valueOf(lUserId);
		// Any nonzero OPEN_FLAG selects the follower list (FANS); zero or a missing flag selects
		// the follow list, and in both cases page 1 is requested at once.
		if (intent != null && intent.getIntExtra(OPEN_FLAG, 0) != 0) {
			opentag = 1;
			setTitle(getString(R.string.sdk_myinfo_fans));
			mRoomRequest.reqUserFollowerList("" + userId, "" + 1);
		} else {
			opentag = 0;
			setTitle(getString(R.string.sdk_userinfo_follows));
			// The trailing "2" is the type that onEventFollowList checks in mType; follow-list
			// replies of any other type are ignored by this activity.
			mRoomRequest.reqUserFollowList("" + userId, "" + 1, "","2");
		}
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setOnRefreshListener(this);
		mAllListRV = (RecyclerView) findViewById(R.id.rv_attention_list);
		mAllListRV.addOnScrollListener(mOnScrollListener);
		tv_follow = (TextView) findViewById(R.id.tv_follow);
		rlNoAttention = (LinearLayout) findViewById(R.id.rl_no_attention);
		mLinearlayoutManager = new MyLinearLayoutManager(this);
		mAllListRV.setLayoutManager(mLinearlayoutManager);
		// The activity is passed as the listener, so checkedAnchor and itemClick calls from the
		// rows land here.
		mAttentionFansListAdapter = new AttentionFansListAdapter(this, this);
		mAttentionFansListAdapter.setAnchorList(mAttentionList);
		mAllListRV.setAdapter(mAttentionFansListAdapter);
		mAttentionFansListAdapter.notifyDataSetChanged();
	}

	/**
	 * Only a positive uid sends a follow request; its result arrives later as a Follow event
	 * handled by onEventFollow.
	 */
	@Override
	public void checkedAnchor(boolean isOpen, long uid) {
		LogUtils.d(TAG, "CLASS AttentionFansActivity,FUNC checkedAnchor(),uid:" + uid + ",isOpen:" + isOpen);
		if (uid > 0) {
			mRoomRequest.reqFollow(uid);
		}

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void itemClick() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (opentag == 0) {

		}

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Subscribers receive events only while the window is attached; events posted before
		// attach or after detach do not reach them.
		EventBusManager.getInstance().register(this);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBusManager.getInstance().unregister(this);
	}

	protected RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			// Checked only once scrolling stops. Example: mCurPage 2, mTotalPage 5, 40 rows and
			// last visible position 39 give a request for page 3.
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				int pos = mLinearlayoutManager.findLastVisibleItemPosition();
				if (mCurPage < mTotalPage && pos == mAttentionList.size() - 1) {
					updateData(mCurPage + 1, true);
				}
			}
		}

	};

	/*
	 * 数据更新
	 */
	protected void setData(List<UserBean> dataList, int page, int totalPage) {
		mCurPage = page;
		mTotalPage = totalPage;
		if (page == 1) {
			mAttentionList.clear();
		}

		// Pages are taken as 20 rows each. If the list already covers this page's slots, the rows
		// are overwritten in place; otherwise they are appended. Example: page 2 with 20 rows and
		// 40 held gives 40 >= 20 + 20, so rows 20 to 39 are replaced; with only 20 held they are
		// appended, giving 40.
		if (mAttentionList.size() >= (page - 1) * 20 + dataList.size()) {
			for (int i = 0; i < dataList.size(); i++) {
				mAttentionList.set((page - 1) * 20 + i, dataList.get(i));
			}
		} else {
			mAttentionList.addAll(dataList);
		}
	}

	/**
	 * Requests the given page of whichever list opentag selects; the reply is merged by the same
	 * subscriber as page 1.
	 */
	private void updateData(int page, boolean b) {
		if (opentag == 0) {
			mRoomRequest.reqUserFollowList(userId + "", page + "", "",
					"2");
		}

		else {
			mRoomRequest.reqUserFollowerList(userId + "", page + "");
		}

	}

	/**
	 * 关注操作
	 * 
	 * @param follow
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventFollow(Follow follow) {
		if (follow.isSuccess()) {
			if (follow.isFollow) {
				// The event carries no position, so the row is the one the adapter recorded in
				// mPosition when the follow button was used.
				int mPosition = mAttentionFansListAdapter.mPosition;
				setFollowState(follow.isFollow, mPosition);
				mAttentionFansListAdapter.notifyDataSetChanged();
				ToastUtils.showToast(this,R.string.li_follow_success);
			} else {
				ToastUtils.showToast(this,R.string.li_follow_cancel);
				int mPosition = mAttentionFansListAdapter.mPosition;
				setFollowState(follow.isFollow, mPosition);
				mAttentionFansListAdapter.notifyDataSetChanged();
			}

		} else {
			// Error 200300 asks the room callback, if one is set, to log the user out; any other
			// failure only shows a toast.
			if (follow.getErrorCodeID() == 200300) {
				if(LiveSDKManager.getInstance().getmRoomCallBack() != null){
					LiveSDKManager.getInstance().getmRoomCallBack().exitLogin();
				}
			} else {
				ToastUtils.showToast(this,R.string.li_follow_fail);
			}

		}
	}

	/**
	 * fwstate becomes 1 for followed and 0 for not followed; position must be a valid index in
	 * mAttentionList.
	 */
	private void setFollowState(boolean isFollow, int position) {
		UserBean UserBean = mAttentionList.get(position);
		if (!isFollow) {
			UserBean.fwstate = 0;
		} else if (isFollow) {
			UserBean.fwstate = 1;
		}

	}

	/**
	 * 我关注的列表
	 * 
	 * @param followList
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventFollowList(FollowList followList) {
		// Only replies of type "2", the type this activity requests, are handled; any other type
		// is dropped without logging.
		if (followList.mType.equals("2")) {
			LogUtils.d(TAG, "CLASS AttentionFansActivity,FUNC onEventFollowList(),RUN...");
			if (followList.isSuccess()) {
				if (followList.list != null && followList.list.size() > 0) {
					LogUtils.d(TAG,
							"CLASS AttentionFansActivity,FUNC onEventFollowList(),有关注数据,size:"
									+ followList.list.size());
					rlNoAttention.setVisibility(View.GONE);
					mAllListRV.setVisibility(View.VISIBLE);
					// setData runs before notifyDataSetChanged so the adapter redraws the merged
					// list rather than just the new page.
					setData(followList.list, followList.page, followList.totalpage);
					mAttentionFansListAdapter.setAnchorList(mAttentionList);
					mAttentionFansListAdapter.notifyDataSetChanged();
				} else {
					LogUtils.d(TAG, "CLASS AttentionFansActivity,FUNC onEventFollowList(),没有关注数");
					// A successful reply with a null or empty list shows the empty panel and hides
					// the list.
					rlNoAttention.setVisibility(View.VISIBLE);
					mAllListRV.setVisibility(View.GONE);
					tv_follow.setText(getString(R.string.tips_no_have_noticed_anyone));
				}

			} else {
				// A toast appears when the device is offline or the error code is 2; the empty
				// panel is shown only if nothing has been loaded, so a failed later page keeps the
				// rows already shown.
				if (Utils.isNetworkConnected(this) == false || followList.getErrorCodeID() == 2) {
					ToastUtils.showToast(this,getString(R.string.net_cut_error));
				}
				if (mAttentionList == null || mAttentionList.size() == 0) {
					rlNoAttention.setVisibility(View.VISIBLE);
					mAllListRV.setVisibility(View.GONE);
					tv_follow.setText(getString(R.string.tips_no_have_noticed_anyone));
				}
				LogUtils.d(TAG, "CLASS AttentionFansActivity,FUNC onEventFollowList(),请求失败!");

			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusManager.getInstance().unregister(this);
	}

	/**
	 * 粉丝列表
	 * 
	 * @param followerList
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventFollowerList(FollowerList followerList) {
		LogUtils.d(TAG, "CLASS AttentionFansActivity,FUNC onEventFollowerList(),RUN...");
		// Same flow as onEventFollowList, but with no type check and with the no-fans text for the
		// empty panel.
		if (followerList.isSuccess()) {
			if (followerList.list != null && followerList.list.size() > 0) {
				LogUtils.d(TAG,
						"CLASS AttentionFansActivity,FUNC onEventFollowerList(),有关注数据,size:"
								+ followerList.list.size());
				rlNoAttention.setVisibility(View.GONE);
				mAllListRV.setVisibility(View.VISIBLE);
				setData(followerList.list, followerList.page, followerList.totalpage);
				mAttentionFansListAdapter.setAnchorList(mAttentionList);
				mAttentionFansListAdapter.notifyDataSetChanged();
			} else {
				LogUtils.d(TAG, "CLASS AttentionFansActivity,FUNC onEventFollowerList(),没有关注数");
				rlNoAttention.setVisibility(View.VISIBLE);
				mAllListRV.setVisibility(View.GONE);
				tv_follow.setText(getString(R.string.tips_have_no_fans));
			}

		} else {
			if (Utils.isNetworkConnected(this) == false || followerList.getErrorCodeID() == 2) {
				ToastUtils.showToast(this,getString(R.string.net_cut_error));
			}
			if (mAttentionList == null || mAttentionList.size() == 0) {
				rlNoAttention.setVisibility(View.VISIBLE);
				mAllListRV.setVisibility(View.GONE);
				tv_follow.setText(getString(R.string.tips_have_no_fans));
			}
			LogUtils.d(TAG, "CLASS AttentionFansActivity,FUNC onEventFollowerList(),请求失败!");

		}

	}

	@Override
	public void onLeftBtnClick(View v) {

		super.onLeftBtnClick(v);
	}

	@Override
	public void onRefresh() {
		// Refresh asks for page 1 again, so setData clears the list when the reply arrives.
		if (opentag == 0) {
			mRoomRequest.reqUserFollowList(this.userId + "", 1 + "", "",
					"2");
		} else {
			mRoomRequest.reqUserFollowerList(this.userId + "", 1 + "");
		}
		// The spinner stops after a fixed 2 seconds, whether or not the reply has arrived.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 结束刷新
				mPullToRefreshView.setRefreshing(false);
			}
		}, 2000L);
	}

}
