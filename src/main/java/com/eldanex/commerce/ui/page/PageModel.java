/*
 * Base for a lightweight page that lives inside a host Activity and draws into its own FrameLayout
 * instead of being an Activity itself. A host calls install first to bind the activity, ids and
 * result callback, then drives onCreate, onResume, onPause and onDestroy, and finally recycle.
 * Most getters go through the bound activity, so they only work between install and recycle.
 * Resume and pause report the page name to TCAgent, posted work runs on a lazily created
 * main-thread Handler that onDestroy clears, and startActivityForResult tags request codes with
 * the page id so the host can route results back.
 */
package com.eldanex.commerce.ui.page;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tendcloud.tenddata.TCAgent;

public class PageModel {

    /**
     * Code handed back to the callback by setResult.
     */
    int requstCode;
    /**
     * Id the host uses to find this page, also packed into the upper 16 bits of request codes.
     */
    int global_id;
    /**
     * 0 after install, then one of the STATUS_ values below; isResumed and isPaused read it.
     */
    int pageState;
    Bundle arguments;

    Activity mActivity;
    FrameLayout decorView;
    PageResult mCallback;
    Handler mHandler;

    private final int STATUS_CREATE = 1;
    private final int STATUS_RESUME = 2;
    private final int STATUS_PAUSED = 3;
    private final int STATUS_CLOSED = 4;

    /**
     * Must run before onCreate: it creates decorView, which setContentView, findViewById and the
     * pager all use.
     */
    void install(int requstCode, int global_id, Bundle arguments, Activity activity, PageResult result) {
        this.requstCode = requstCode;
        this.global_id = global_id;
        this.arguments = arguments;
        this.mActivity = activity;
        this.mCallback = result;
        this.pageState = 0;
        this.decorView = new FrameLayout(mActivity);
    }

    /**
     * Drops the activity, arguments and callback. Calls that reach mActivity fail after this,
     * while decorView is kept.
     */
    void recycle() {
        arguments = null;
        mActivity = null;
        mCallback = null;
    }

    @CallSuper
    protected void onCreate(Bundle savedIntanceState) {
        pageState = STATUS_CREATE;
        Log.i("PageModel", "onCreate:" + this.getClass().getName());
    }

    @CallSuper
    protected void onResume() {
        pageState = STATUS_RESUME;
        decorView.requestFocus();
        String pageName = getPageName();
        if (pageName != null) {
            TCAgent.onPageStart(getApplicationContext(), pageName);
        }
        Log.i("TD", "onResume:" + this.getClass().getName());
    }

    @CallSuper
    protected void onPause() {
        pageState = STATUS_PAUSED;
        String pageName = getPageName();
        if (pageName != null) {
            TCAgent.onPageEnd(getApplicationContext(), pageName);
        }
        Log.i("TD", "onPause:" + this.getClass().getName());
    }

    @CallSuper
    protected void onDestroy() {
        pageState = STATUS_CLOSED;
        // Removes every pending post so delayed work cannot run on a destroyed page.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        Log.i("PageModel", "onDestroy:" + this.getClass().getName());
    }

    /**
     * Empty by default; tab hosts call it on their periodic refresh.
     */
    protected void autoRefresh() {

    }

    public void onActivityResult(int requstCode, int resultCode, Intent data) {

    }

    public String getPageName() {
        return null;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final boolean isResumed() {
        return pageState == STATUS_RESUME;
    }

    public final boolean isPaused() {
        return pageState == STATUS_PAUSED;
    }

    public final View findViewById(int id) {
        return decorView.findViewById(id);
    }

    /**
     * Matches only this page's own id; containers override it to search their children.
     */
    public PageModel findPagement(int pageid) {
        if (global_id != pageid) return null;
        return this;
    }

    public final Activity getActivity() {
        return mActivity;
    }

    public final LayoutInflater getLayoutInflater() {
        return mActivity.getLayoutInflater();
    }

    public final Resources getResources() {
        return mActivity.getResources();
    }

    public final String getString(int resid) {
        return getResources().getString(resid);
    }

    public final Context getContext() {
        return mActivity;
    }

    public final Context getApplicationContext() {
        return mActivity.getApplicationContext();
    }

    public final Application getApplication() {
        return mActivity.getApplication();
    }

    public final void setContentView(int layout) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // Inflated against decorView for layout params but attached by hand below, replacing any
        // earlier content.
        View content = inflater.inflate(layout, decorView, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        decorView.removeAllViewsInLayout();
        decorView.addView(content, 0, lp);
    }

    public final void post(Runnable action) {
        // Created on first use on the main looper, so posted work runs on the UI thread whichever
        // thread posts it.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.post(action);
    }

    public final void postDelayed(Runnable action, long delayMillis) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.postDelayed(action, delayMillis);
    }

    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCELED = 0;

    public final void setResult(int resultCode, Bundle data) {
        if (mCallback != null) {
            mCallback.onPagementResult(requstCode, resultCode, data);
        }
    }

    public final void startActivity(Intent intent) {
        mActivity.startActivity(intent);
    }

    public final void startActivityForResult(Intent intent, int requestCode) {
        // The upper 16 bits are reserved for the page id, so codes above 0xFFFF are rejected.
        if ((requestCode & 0xFFFF0000) != 0) {
            throw new IllegalArgumentException(
                    "Can only use lower 16 bits for requestCode");
        }
        // Example: global_id 3 and requestCode 5 give (3 << 16) + 5 = 196613;
        // TabActivity.onActivityResult splits this back into page 3 and code 5.
        int code = (global_id << 16) + (requestCode & 0x0000FFFF);
        mActivity.startActivityForResult(intent, code);
    }


}
