/*
 * Holds one tab's settings: the view that selects it, the PageModel it opens and the PageResult
 * callback, all fixed by the constructor, plus a request code that may be set afterwards.
 */
package com.eldanex.commerce.ui.page;

import android.os.Bundle;
import android.view.View;

/**
 * One tab: the menu view that selects it, the page it shows and where the page's result goes.
 */
public class TabConfig {

    private final View pageMenu;
    private final PageModel openPage;
    private final PageResult callback;
    private int requestCode;
    private Bundle argument;

    public TabConfig(View pageMenu, PageModel openPage, PageResult callback) {
        this.pageMenu = pageMenu;
        this.openPage = openPage;
        this.callback = callback;
    }

    /**
     * Returns this so the call can be chained onto the constructor; if it is never called the
     * request code stays 0.
     */
    public TabConfig setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public View getPageMenu() {
        return pageMenu;
    }

    public PageModel getOpenPage() {
        return openPage;
    }

    public PageResult getCallback() {
        return callback;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Bundle getArgument() {
        return argument;
    }
}
