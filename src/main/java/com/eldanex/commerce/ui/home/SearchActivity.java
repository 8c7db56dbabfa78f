/*
 * Runs searches from a text box over two fragments in R.id.search_content. The history fragment is
 * added at start without a back-stack entry; the first search replaces it with a result fragment
 * on the back stack, and later searches reuse that fragment while it is added. The search button,
 * the keyboard's search key and the history (through OnSearchListener) all lead to onSearch, which
 * also writes the key to the per-user history file.
 */
package com.eldanex.commerce.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.CloseUtils;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 搜索: a search box over SearchMainFragment (the history) and, once a key is searched,
 * SearchResultFragment. Back from the results returns to the history.
 */
public class SearchActivity extends LiveBaseFragmentActivity implements OnSearchListener, View.OnClickListener {

    /**
     * Most keys kept in the history file.
     */
    private static final int HISTORY_MAX = 10;

    private EditText mSearchEt;
    private SearchResultFragment mResultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_search);
        mSearchEt = (EditText) findViewById(R.id.et_search);
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard's search key works like the search button; returning true
                    // consumes the action.
                    onSearch(mSearchEt.getText().toString().trim(), true);
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.tv_search_cancel).setOnClickListener(this);

        SearchMainFragment mainFragment = new SearchMainFragment();
        mainFragment.setOnSearchListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.search_content, mainFragment).commit();
    }

    @Override
    protected boolean hasCustomTitle() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_search) {
            onSearch(mSearchEt.getText().toString().trim(), true);
        } else if (v.getId() == R.id.tv_search_cancel) {
            finish();
        }
    }

    @Override
    public void onSearch(String key, boolean saveHistory) {
        // Callers trim first, so a key of only spaces is ignored as well.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Shows the key in the box with the cursor at its end, also when it came from the history.
        mSearchEt.setText(key);
        mSearchEt.setSelection(key.length());
        if (saveHistory) {
            saveSearchHistory(key);
        }
        // While the result fragment is added, the new key goes to it; after Back pops it, isAdded
        // is false and the next search creates a new one.
        if (mResultFragment != null && mResultFragment.isAdded()) {
            mResultFragment.setSearchText(key);
            return;
        }
        mResultFragment = SearchResultFragment.createInstance();
        Bundle args = new Bundle();
        args.putString("search_key", key);
        mResultFragment.setArguments(args);
        // On the back stack, so Back removes the results and shows the history again.
        getSupportFragmentManager().beginTransaction().replace(R.id.search_content, mResultFragment)
                .addToBackStack(null).commit();
    }

    /**
     * Drops focus from the box and hides the soft keyboard.
     */
    public void clearFocus() {
        mSearchEt.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0);
    }

    /**
     * Puts the key first in the user's history file (the one SearchMainFragment reads), without
     * duplicates, keeping the newest HISTORY_MAX keys.
     */
    @SuppressWarnings("unchecked")
    private void saveSearchHistory(String key) {
        // Named with the user id, so each user has a separate history among the app's private
        // files.
        File file = getFileStreamPath("search_history" + UserManager.getUserID());
        ArrayList<String> list = new ArrayList<String>();
        if (file.exists()) {
            ObjectInputStream in = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                in = new ObjectInputStream(fis);
                // The file holds one serialized ArrayList of strings; on a read error the list
                // starts empty and the file is rewritten from it.
                list.addAll((ArrayList<String>) in.readObject());
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            } finally {
                CloseUtils.close(in);
                CloseUtils.close(fis);
            }
        }
        // Example: history [a, b, c] and key b give [a, c], then [b, a, c]; an eleventh key pushes
        // the oldest off the end.
        list.remove(key);
        list.add(0, key);
        while (list.size() > HISTORY_MAX) {
            list.remove(list.size() - 1);
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(list);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } finally {
            CloseUtils.close(out);
        }
    }
}
