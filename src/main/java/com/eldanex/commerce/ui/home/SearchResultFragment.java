/*
 * Runs a keyword search through HomeRequest, takes the paged replies from the event bus, and shows
 * either the results list or a loading, empty or failure child fragment in the status container.
 * search() asks for page 0, and the scroll listener asks for the next page once the last row is
 * visible. onEventSearchFinish checks each reply against the current keyword and the expected page
 * number before it replaces or appends rows. mCurPage, mTotalPage and mLoadingMore hold the shared
 * paging state. Follow replies update the matching rows in place, and the fragment stays
 * registered on the event bus from onCreate until onDestroy.
 */
package com.eldanex.commerce.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.adapter.SearchResultAdapter;
import com.eldanex.commerce.bean.SearchResult;
import com.eldanex.commerce.bean.SearchResultResole;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.widget.ui.MyLinearLayoutManager;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.bean.Follow;
import com.eldanex.commerce.ui.LiveBaseFragment;
import com.eldanex.commerce.widget.LoadingFramelayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchResultFragment extends LiveBaseFragment {

    /**
     * Key for the keyword in the arguments and in saved state; SearchFailFragment also stores the
     * keyword under this key.
     */
    private static final String KEY_WORD = "search_key";
    private String mKeyword;
    private ArrayList<SearchResult> mSearchData;
    private RecyclerView mRecyclerView;
    private SearchResultAdapter mSearchResultAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Last page applied to the list, or -1 before a search's first reply, so the page expected
     * next is always mCurPage + 1.
     */
    private int mCurPage;
    /**
     * Page count reported by the server, lowered to mCurPage when a later page comes back empty.
     */
    private int mTotalPage;
    /**
     * Set while a next-page request is in flight so that scrolling cannot send it twice; any reply
     * for the current keyword clears it.
     */
    private boolean mLoadingMore;

    /**
     * Holds the loading, empty or failure child fragment and is shown in place of the list.
     */
    private View mSearchStatusView;

    private HomeRequest mHomeRequest;

    /**
     * No arguments are set, so the keyword comes from saved state or from a later setSearchText
     * call.
     */
    public static SearchResultFragment createInstance() {
        SearchResultFragment instance = new SearchResultFragment();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHomeRequest = new HomeRequest();
        // Registered before any request can be sent, because replies arrive only through the bus.
        EventBusManager.getInstance().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mKeyword = bundle.getString(KEY_WORD);
        }
        // A saved keyword takes precedence over the argument, so a recreated fragment repeats the
        // last search rather than the first.
        if (savedInstanceState != null) {
            mKeyword = savedInstanceState.getString(KEY_WORD, mKeyword);
        }
        mSearchData = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Only a SearchActivity host has its focus cleared; other hosts are left as they are.
        if (activity instanceof SearchActivity) {
            ((SearchActivity)activity).clearFocus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.li_fragment_search_result, container, false);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.search_result_list);
        mLayoutManager = new MyLinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mSearchStatusView = root.findViewById(R.id.search_status_content);
        mSearchResultAdapter = new SearchResultAdapter(mSearchData, mKeyword,getActivity());
        mRecyclerView.setAdapter(mSearchResultAdapter);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        // Each newly created view starts a fresh search, so rebuilding the view reloads page 0.
        search();
        return root;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_WORD, mKeyword);
        super.onSaveInstanceState(outState);
    }

    /**
     * 搜索结果
     * @param searchContent
     */
   public void setSearchText(String searchContent){
       // Starts a new search for the given text. This needs the views from onCreateView to exist,
       // because search swaps child fragments and changes their visibility.
       mKeyword = searchContent;
       search();
    }

    /**
     * Fills the status container with a full-size loading layout while page 0 is being requested.
     */
    public static class SearchLoadingFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LoadingFramelayout loadingFramelayout = new LoadingFramelayout(getActivity(),null);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            loadingFramelayout.setLayoutParams(flp);
            return loadingFramelayout;
        }
    }

    /**
     * Shown when page 0 returns no results; it only inflates a fixed layout.
     */
    public static class SearchEmptyFragment extends Fragment {
        private  static final String KEY_ANCHORS = "recommend_anchors";

        public static SearchEmptyFragment createInstance() {
            SearchEmptyFragment instance = new SearchEmptyFragment();
            Bundle args = new Bundle();
            instance.setArguments(args);
            return instance;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getArguments();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View root = inflater.inflate(R.layout.li_fragment_search_result_empty, container, false);

            return root;
        }


        @Override
        public void onSaveInstanceState(Bundle outState) {

            super.onSaveInstanceState(outState);
        }

    }

    /**
     * Failure page whose text is chosen by the fail type in its arguments; any unknown value falls
     * back to the server-busy text.
     */
    public static class SearchFailFragment extends Fragment {
        private static final String KEY_FAIL_TYPE = "failType";
        public static final int TYPE_SERVER_BUSY = 1;
        public static final int TYPE_NET_ERROR = 2;

        /**
         * Default used when there are no arguments or the arguments hold no fail type.
         */
        private int mFailType = TYPE_SERVER_BUSY;

        private String mKey = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            if (bundle != null) {
                mFailType = bundle.getInt(KEY_FAIL_TYPE, TYPE_SERVER_BUSY);
                mKey = bundle.getString(KEY_WORD);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.li_fragment_search_result_fail, container, false);
            TextView searchFailTv = (TextView)root.findViewById(R.id.tv_search_fail);
            switch (mFailType) {
                case TYPE_NET_ERROR:
                    searchFailTv.setText(R.string.li_search_fail_net_error);
                    break;
                case TYPE_SERVER_BUSY:
                default:
                    searchFailTv.setText(R.string.li_search_fail_server);
                    break;
            }
            return root;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            outState.putInt(KEY_FAIL_TYPE, mFailType);
            outState.putString(KEY_WORD, mKey);
            super.onSaveInstanceState(outState);
        }
    }

    protected RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Pages are loaded only when scrolling comes to rest, not on every scroll step.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int pos = mLayoutManager.findLastVisibleItemPosition();
                // Example: with mTotalPage 3 and mCurPage 1, the test passes (1 < 2) and page 2 is
                // requested; once mCurPage is 2 the test fails, so pages run from 0 to mTotalPage
                // - 1. The last visible row must also be the last loaded result.
                if(!mLoadingMore && mCurPage<mTotalPage-1)
                if (pos == mSearchData.size() - 1) {
                    mLoadingMore = true;
                    mHomeRequest.reqSearch(mKeyword,mCurPage+1);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so a destroyed fragment receives no further
        // replies.
        EventBusManager.getInstance().unregister(this);
    }

    //显示搜索的数据
    private void setData(ArrayList<SearchResult> resulst) {
        // Cleared before either branch runs, so an empty reply also removes earlier results.
        mSearchData.clear();
        if ((resulst == null) || (resulst.size() == 0)) {
            SearchEmptyFragment searchEmptyFragment = SearchEmptyFragment.createInstance();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.search_status_content, searchEmptyFragment);
            ft.commitAllowingStateLoss();
            mSearchStatusView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mSearchStatusView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mSearchData.addAll(resulst);
            mSearchResultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 开始上网搜索
     */
    private void search() {
        // An empty keyword shows the server-busy failure page and sends no request.
        if (TextUtils.isEmpty(mKeyword)) {
            showFailPage(SearchFailFragment.TYPE_SERVER_BUSY);
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.search_status_content, new SearchLoadingFragment());
            ft.commitAllowingStateLoss();
            mSearchStatusView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);

            mHomeRequest.reqSearch(mKeyword,0);
            // Setting -1 makes page 0 the expected reply; with the check in onEventSearchFinish, a
            // reply for any other page of this keyword shows the failure page.
            mCurPage=-1;
        }
    }

    //网络数据返回
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSearchFinish(SearchResultResole resole) {
        // A reply for an earlier keyword is dropped: only the current keyword's pages count.
        if (!TextUtils.equals(resole.query, mKeyword)) {
            return;
        }
        // Cleared before the checks, so even a failed or out-of-order reply lets scrolling request
        // again.
        mLoadingMore = false;
        if (resole.isSuccess()) {
            // Example: after search(), mCurPage is -1 and a page 0 reply passes (-1 + 1 = 0). A
            // page 1 reply then passes (0 + 1 = 1), but a repeated page 0 reply arriving
            // afterwards fails (1 + 1 ≠ 0) and shows the failure page without touching the list.
            if(mCurPage+1!=resole.curPage){
                showFailPage(SearchFailFragment.TYPE_SERVER_BUSY);
                return;
            }
            mCurPage =resole.curPage;
            mTotalPage=resole.totalPage;

            // Page 0 replaces the list through setData, which also handles an empty result; later
            // pages are appended.
            if(resole.curPage==0){
                setData(resole.searchResults);
            }else if (resole.curPage>0){
                if ((resole.searchResults == null) || (resole.searchResults.size() == 0)) {
                    // An empty later page ends paging, because with mTotalPage equal to mCurPage
                    // the scroll test mCurPage < mTotalPage - 1 can no longer pass.
                    mTotalPage = mCurPage;
                } else {
                    mSearchData.addAll(resole.searchResults);
                    mSearchResultAdapter.notifyDataSetChanged();
                }
            }

            if (mCurPage>=mTotalPage){
            }
        } else {
            switch (resole.getCode()) {
                // Error code 2 selects the network-error text, and every other code gets the
                // server-busy text.
                case 2:
                    showFailPage(SearchFailFragment.TYPE_NET_ERROR);
                    break;
                default:
                    showFailPage(SearchFailFragment.TYPE_SERVER_BUSY);
                    break;
            }
        }
    }

    private void showFailPage(int failType) {
        // The failure page receives the current keyword along with the fail type in its arguments.
        SearchFailFragment searchFailFragment = createFailFragment(failType, mKeyword);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.search_status_content, searchFailFragment);
        // Like the other swaps, allowing state loss avoids IllegalStateException if it runs after
        // the state has been saved.
        ft.commitAllowingStateLoss();
        mSearchStatusView.setVisibility(View.VISIBLE);
    }

    //关注
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFollow(Follow follow) {
        // On success every row with that uid takes the new follow state, the list is redrawn, and
        // the toast text follows the new state.
        if (follow.isSuccess()) {
            setFollowState(follow.isFollow, follow.guagua_id);
            mSearchResultAdapter.notifyDataSetChanged();
            ToastUtils.showToast(getContext(), follow.isFollow ? getString(R.string.tips_follow_success) : getString(R.string.tips_follow_cancel));
        } else {
            // For error code 200300, the room callback's exitLogin is called if a callback is
            // registered; other failures are ignored.
            if (follow.getErrorCodeID() ==200300){
                if (LiveSDKManager.getInstance().getmRoomCallBack()!=null){
                    LiveSDKManager.getInstance().getmRoomCallBack().exitLogin();
                }
            }
        }
    }

    private SearchFailFragment createFailFragment(int failType, String key) {
        SearchFailFragment searchFailFragment = new SearchFailFragment();
        Bundle args = new Bundle();
        // Uses SearchFailFragment's own key, which its onCreate reads back with server-busy as the
        // fallback.
        args.putInt(SearchFailFragment.KEY_FAIL_TYPE, failType);
        args.putString(KEY_WORD, key);
        searchFailFragment.setArguments(args);
        return searchFailFragment;
    }

    //设置关注状态
    private void setFollowState(boolean follow, String guagua_id) {
        // Compares against the uid turned into a string and does not stop at the first match, so
        // duplicate rows for one user all change.
        for (int i = 0; i < mSearchData.size(); ++i) {
            SearchResult searchResult = mSearchData.get(i);
            if ((guagua_id).equals("" + searchResult.uid)) {
                searchResult.isFollow = follow;
            }
        }

    }
}
