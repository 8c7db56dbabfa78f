/*
 * Activity that hosts a set of PageModel tabs in a TabDisplay pager and forwards its own
 * lifecycle, result and refresh events to them. A subclass supplies the pager through
 * getTabDisplay and calls displayChildren once. That call installs and creates every page through
 * TabAdapter and wires each tab menu to switch pages. Only the page under the current pager item
 * is kept resumed. A Timer fires every 30 seconds to run autoRefresh on all pages on the UI thread
 * until onDestroy cancels it.
 */
package com.eldanex.commerce.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public abstract class TabActivity extends Activity implements PageResult {

    private TabDisplay viewPager;
    private TabAdapter mAdapter;
    private MyListener mListener;
    private TabConfig[] pageArray;

    private Timer freshTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First run after 30 s, then every 30 s. The task runs on the Timer's own thread, so
        // callRefresh hops to the UI thread.
        freshTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                callRefresh();
            }
        };
        freshTimer.schedule(task, 30000, 30000);
    }

    /**
     * Tracks the activity's own resumed state, so page selection only resumes a page while the
     * activity is in front.
     */
    private boolean isResumed;

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        if (mAdapter != null) {
            // Resumes the visible page and pauses any other that is still resumed.
            int current = viewPager.getCurrentItem();
            Log.i("TD","will resume " + current);
            this.mAdapter.dispatchResume(current);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        if (mAdapter != null) {
            mAdapter.dispatchPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no new refresh is queued for pages being destroyed.
        freshTimer.cancel();
        freshTimer = null;
        if (mAdapter != null) {
            this.mAdapter.dispatchDestroy();
            this.mAdapter = null;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this.mListener);
            viewPager.setAdapter(null);
            this.mListener = null;
            this.mAdapter = null;
        }
    }

    public void callRefresh() {
        // mAdapter is checked inside the UI-thread task because onDestroy may have cleared it
        // since the timer fired.
        Runnable action = new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.dispatchRefresh();
                }
            }
        };
        this.runOnUiThread(action);
    }


    /**
     * Checks only the direct pages by global_id; with the host id 0 these are 0 to n-1.
     */
    public PageModel findPagement(int id) {
        if (pageArray != null) {
            for (TabConfig conf : pageArray) {
                PageModel pager = conf.getOpenPage();
                if (pager.global_id == id) {
                    return pager;
                }
            }
        }
        return null;
    }

    @CallSuper
    protected void onPageSelected(int position) {
        // Uses the pager's current item rather than the passed position, so the call from
        // displayChildren with 0 marks whatever the pager shows.
        int current = viewPager.getCurrentItem();
        mAdapter.dispatchSelect(current);
        if (isResumed) {
            this.mAdapter.dispatchResume(current);
        }
    }

    public final void displayChildren(TabConfig... array) {
        // Runs only once and needs at least one tab and a non-null pager; otherwise it returns
        // without changing anything.
        if (mAdapter != null) return;
        if (array.length == 0) return;
        viewPager = getTabDisplay();
        if (viewPager == null) return;

        pageArray = array;
        mListener = new MyListener(this);
        viewPager.addOnPageChangeListener(mListener);
        mAdapter = new TabAdapter(0, this, array);
        viewPager.setAdapter(mAdapter);
        // Pages are installed and created before any menu click can select them.
        mAdapter.dispatchCreate();
        for (int i = 0; i < array.length; ++i) {
            final int position = i;
            View menu = array[i].getPageMenu();
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchCurrent(position);
                }
            });
        }
        // Marks the first menu selected. The page is resumed now only if the activity is already
        // resumed; otherwise onResume does it.
        this.onPageSelected(0);
    }

    public final void switchCurrent(int position) {
        if (viewPager != null) {
            // Jumps without animation; the page change listener then updates the menus and resumed
            // state.
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void onPagementResult(int requestCode, int resultCode, Bundle data) {

    }

    @CallSuper
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The upper 16 bits carry the page id written by PageModel.startActivityForResult, and the
        // lower 16 carry the page's own code.
        int pageid = requestCode >> 16;
        PageModel result = findPagement(pageid);
        if (result != null) {
            result.onActivityResult(requestCode & 0x0000FFFF, resultCode, data);
        }
    }

    public abstract TabDisplay getTabDisplay();

    private static class MyListener extends ViewPager.SimpleOnPageChangeListener {
        TabActivity attach;

        public MyListener(TabActivity attach) {
            this.attach = attach;
        }

        @Override
        public void onPageSelected(int position) {
            attach.onPageSelected(position);
        }
    }

}
