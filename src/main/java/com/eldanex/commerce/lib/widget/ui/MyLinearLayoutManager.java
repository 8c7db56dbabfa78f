package com.eldanex.commerce.lib.widget.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The app's vertical LinearLayoutManager for its RecyclerViews.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}
