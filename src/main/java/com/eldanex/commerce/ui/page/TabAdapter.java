/*
 * Pager adapter whose items are the decorViews of a fixed array of PageModel tabs, plus the
 * helpers that push lifecycle and selection to those pages. The pages are created once by
 * dispatchCreate and outlive their views. instantiateItem and destroyItem only attach and detach
 * decorView, so page state survives being scrolled out of the pager's range.
 */
package com.eldanex.commerce.ui.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

class TabAdapter extends PagerAdapter {
    final int globalId;
    final Activity activity;
    final TabConfig[] tabarray;


    public TabAdapter(int globalId, Activity activity, TabConfig[] tabarray) {
        this.globalId = globalId;
        this.activity = activity;
        this.tabarray = tabarray;
    }

    public void dispatchSelect(int current) {
        int length = this.tabarray.length;
        for (int index = 0; index < length; ++index) {
            TabConfig conf = tabarray[index];
            View viewMenu = conf.getPageMenu();
            viewMenu.setSelected(current == index);
        }
    }

    public void dispatchCreate() {
        int length = this.tabarray.length;
        for (int index = 0; index < length; ++index) {
            // Child ids are the parent id times ten plus the index, e.g. parent 2 and index 3 give
            // 23.
            int global_id = globalId * 10 + index;
            TabConfig conf = tabarray[index];
            PageModel openpage = conf.getOpenPage();
            int requestCode = conf.getRequestCode();
            Bundle arguments = conf.getArgument();
            PageResult callback = conf.getCallback();
            openpage.install(requestCode, global_id, arguments, activity, callback);
            openpage.onCreate(null);
        }
    }

    public void dispatchResume(int current) {
        int length = this.tabarray.length;
        for (int index = 0; index < length; ++index) {
            TabConfig conf = tabarray[index];
            PageModel page = conf.getOpenPage();
            // Leaves at most the current page resumed: it is resumed if not already, and every
            // other resumed page is paused.
            if (index == current && !page.isResumed()) {
                Log.i("TD", "will resume " + page.getPageName());
                page.onResume();
            }
            if (index != current && page.isResumed()) {
                page.onPause();
            }
        }
    }

    public void dispatchPause() {
        int length = this.tabarray.length;
        for (int index = 0; index < length; ++index) {
            TabConfig conf = tabarray[index];
            PageModel page = conf.getOpenPage();
            if (page.isResumed()) {
                page.onPause();
            }
        }
    }

    public void dispatchDestroy() {
        int length = this.tabarray.length;
        for (int index = 0; index < length; ++index) {
            TabConfig conf = tabarray[index];
            PageModel page = conf.getOpenPage();
            // Destroys then recycles each page, so no page keeps the activity after the host is
            // gone.
            page.onDestroy();
            page.recycle();
        }
    }

    public void dispatchRefresh() {
        int length = this.tabarray.length;
        for (int index = 0; index < length; ++index) {
            TabConfig conf = tabarray[index];
            PageModel page = conf.getOpenPage();
            page.autoRefresh();
        }
    }

    @Override
    public int getCount() {
        return tabarray.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the decorView itself, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageModel page = tabarray[position].getOpenPage();
        container.addView(page.decorView);
        return page.decorView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PageModel page = tabarray[position].getOpenPage();
        container.removeView(page.decorView);
    }
}
