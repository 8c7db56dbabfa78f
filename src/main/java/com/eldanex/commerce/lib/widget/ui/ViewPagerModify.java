package com.eldanex.commerce.lib.widget.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's ViewPager class; {@link LoopViewPager} builds on it.
 */
public class ViewPagerModify extends ViewPager {

    public ViewPagerModify(Context context) {
        super(context);
    }

    public ViewPagerModify(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
