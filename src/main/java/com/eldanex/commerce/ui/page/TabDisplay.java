/*
 * ViewPager whose swipe handling can be switched off while setCurrentItem still changes pages, for
 * example from tab menu clicks.
 */
package com.eldanex.commerce.ui.page;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TabDisplay extends ViewPager {
    boolean allowDrag = true;

    public TabDisplay(Context context) {
        super(context);
    }

    public TabDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabDisplay setAllowDrag(boolean allowDrag) {
        this.allowDrag = allowDrag;
        return this;
    }


    /**
     * With drag disabled, neither touch method handles the event, so swipes do nothing; the setter
     * returns this for chaining.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return allowDrag && super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return allowDrag && super.onTouchEvent(ev);
    }
}
