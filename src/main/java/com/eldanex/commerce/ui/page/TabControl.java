/*
 * PageModel that itself hosts child PageModel tabs in a TabDisplay, giving nested tabs inside a
 * page. It mirrors TabActivity: displayChildren installs the children once through TabAdapter
 * using this page's global_id and activity, so it must run after install, typically from onCreate.
 * Its own resume, pause, destroy and periodic refresh are forwarded to the children, keeping only
 * the current child resumed. findPagement searches this page and its direct children.
 */
package com.eldanex.commerce.ui.page;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class TabControl extends PageModel implements PageResult {

    private TabDisplay viewPager;
    private TabAdapter mAdapter;
    private MyListener mListener;
    private TabConfig[] pageArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The parent is marked resumed first, then the current child is resumed.
        super.onResume();
        if (mAdapter != null) {
            int current = viewPager.getCurrentItem();
            this.mAdapter.dispatchResume(current);
        }
    }

    @Override
    protected void onPause() {
        // Children are paused before this page, so their page end is reported before the parent's.
        if (mAdapter != null) {
            mAdapter.dispatchPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The base call clears this page's handler before the children are destroyed and recycled.
        super.onDestroy();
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


    @Override
    protected void autoRefresh() {
        if (mAdapter != null) {
            mAdapter.dispatchRefresh();
        }
    }


    public int getChildCount() {
        return pageArray != null ? pageArray.length : 0;
    }

    /**
     * Valid only after displayChildren; before it pageArray is null and getChildCount reports 0.
     */
    public PageModel getChildAt(int index) {
        return pageArray[index].getOpenPage();
    }

    @Override
    public PageModel findPagement(int id) {
        if (this.global_id == id) return this;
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
        int current = viewPager.getCurrentItem();

        mAdapter.dispatchSelect(current);

        // isResumed reads this page's own state, so switching tabs while the parent is paused
        // resumes nothing.
        if (isResumed()) {
            this.mAdapter.dispatchResume(current);
        }
    }

    public final void displayChildren(TabConfig... array) {
        if (mAdapter != null) return;
        if (array.length == 0) return;
        viewPager = getTabDisplay();
        if (viewPager == null) return;

        pageArray = array;
        mListener = new MyListener(this);
        viewPager.addOnPageChangeListener(mListener);
        // Children get ids derived from this page's global_id, e.g. global_id 2 gives 20, 21 and
        // so on.
        mAdapter = new TabAdapter(global_id, mActivity, array);
        viewPager.setAdapter(mAdapter);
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
        // Selects the first menu; the child is resumed now only if this page is already resumed.
        this.onPageSelected(0);
    }

    public final void switchCurrent(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void onPagementResult(int requestCode, int resultCode, Bundle data) {

    }


    public abstract TabDisplay getTabDisplay();

    private static class MyListener extends ViewPager.SimpleOnPageChangeListener {
        TabControl attach;

        public MyListener(TabControl attach) {
            this.attach = attach;
        }

        @Override
        public void onPageSelected(int position) {
            attach.onPageSelected(position);
        }
    }

}
