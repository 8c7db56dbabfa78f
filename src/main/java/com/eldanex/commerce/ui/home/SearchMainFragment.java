/*
 * Shows the signed-in user's saved search keywords in a two-column grid and lets the user rerun
 * them or erase them. The keywords are kept in a private file named from "search_history" plus the
 * user ID, and are read back with Java serialization. onResume reloads them into the one list the
 * adapter was built on, so the grid changes only when that list is changed and the adapter is
 * notified. Tapping a keyword hands it to the registered OnSearchListener, and the clear button
 * asks for confirmation before the file is deleted and the grid emptied.
 */
package com.eldanex.commerce.ui.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.adapter.SearchHistoryAdapter;
import com.eldanex.commerce.lib.utils.CloseUtils;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.widget.ui.WrapHeightGridLayoutManager;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.ui.LiveBaseFragment;
import com.eldanex.commerce.utils.UIUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class SearchMainFragment extends LiveBaseFragment implements View.OnClickListener,SearchHistoryAdapter.OnItemClickListener{

    private static final String TAG = "SearchMainFragment";
    private View mSearchHistoryContainer;
    private RecyclerView mGridView;
    private SearchHistoryAdapter mSearchHistoryAdapter;
    private TextView mSearchHistoryClean;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place rather than
     * replaced; that way the adapter keeps seeing the current keywords.
     */
    private ArrayList<String> mSearchHistoryList = new ArrayList<>();
    /**
     * Receives a keyword tapped in the history; while it is null, taps are ignored.
     */
    private OnSearchListener mOnSearchListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "SearchMainFragment onCreateView");
        View view = inflater.inflate(R.layout.li_fragment_search_main, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mSearchHistoryContainer = view.findViewById(R.id.rl_search_history_container);
        mSearchHistoryAdapter = new SearchHistoryAdapter(mSearchHistoryList);
        mSearchHistoryAdapter.setOnItemClickListener(this);
        mGridView = (RecyclerView) view.findViewById(R.id.recycler_search_history);
        // Two columns laid out vertically; the adapter is given to the layout manager as well as
        // being set on the RecyclerView.
        GridLayoutManager layoutManager = new WrapHeightGridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false, mSearchHistoryAdapter);
        mGridView.setLayoutManager(layoutManager);
        mSearchHistoryClean = (TextView) view.findViewById(R.id.tv_search_clear);
        mSearchHistoryClean.setOnClickListener(this);
        if (mSearchHistoryList == null) {
            mSearchHistoryList = new ArrayList<>();
        }

        mGridView.setAdapter(mSearchHistoryAdapter);
        // The whole history section is hidden while there are no keywords.
        if (mSearchHistoryAdapter.getItemCount() == 0){
            mSearchHistoryContainer.setVisibility(View.GONE);
        }else {
            mSearchHistoryContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setOnSearchListener(OnSearchListener listener) {
        mOnSearchListener = listener;
    }


    /**
     * The unchecked cast of readObject's result is why warnings are suppressed. Returns null when
     * the file is missing or when any step of opening, reading or casting throws, so callers must
     * treat null as an empty history.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<String> restoreSearchHistoryList() {
        // getFileStreamPath resolves the name inside the app's private files directory, and
        // appending the user ID gives each user a separate history file.
        File file = getContext().getFileStreamPath("search_history" + UserManager.getUserID());

        if (!file.exists()) {
            return null;
        }
        ArrayList<String> list = null;
        ObjectInputStream stream = null;
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(file);
            stream = new ObjectInputStream(fileStream);
            if (stream == null) {
                return null;
            }

            list = (ArrayList<String>) stream.readObject();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed however the try block ends, the object stream first and then
            // the file stream.
            CloseUtils.close(stream);
            CloseUtils.close(fileStream);
        }

        return list;
    }

    /**
     * Empties the shared list, refreshes the grid and hides the section only when the file existed
     * and its deletion succeeded. The returned value is the delete result, which is false when no
     * file was there.
     */
    private boolean cleanSearchHistoryList() {
        boolean result = false;
        File file = getContext().getFileStreamPath("search_history" + UserManager.getUserID());

        if (file.exists()) {
            result = file.delete();
        }

        if ((mSearchHistoryList != null) && result) {
            mSearchHistoryList.clear();
            mSearchHistoryAdapter.notifyDataSetChanged();
            mSearchHistoryContainer.setVisibility(View.GONE);
        }

        ToastUtils.showToast(getContext(), getString(R.string.li_search_clean_success));
        return result;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_search_clear) {
            UIUtils.showDialog(getContext(),
                    getString(R.string.tips_search_clear),
                    getString(R.string.tips_search_will_clear_history),
                    getString(R.string.tips_search_clear),
                    getString(R.string.tips_search_keep),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button erases the history, the negative button
                            // just dismisses the dialog, and any other button value does nothing.
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    cleanSearchHistoryList();
                                    break;
                            }
                        }
                    }, null, true);
        }
    }

    @Override
    public void onSearchHistoryItemClick(String key) {
        if (mOnSearchListener != null) {
            // The tapped keyword is forwarded unchanged, with false as the second argument.
            mOnSearchListener.onSearch(key, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the grid in step with the file's current content.
        ArrayList<String> list = restoreSearchHistoryList();
        // Cleared even when nothing is restored, so a missing or unreadable file leaves no stale
        // entries behind.
        mSearchHistoryList.clear();
        if (list != null && list.size() != 0) {
            mSearchHistoryList.addAll(list);
            mSearchHistoryAdapter.notifyDataSetChanged();
        }

        // Same visibility rule as in initView, applied after the reload.
        if (mSearchHistoryAdapter.getItemCount() == 0){
            mSearchHistoryContainer.setVisibility(View.GONE);
        }else {
            mSearchHistoryContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
