package com.eldanex.commerce.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Load-more at the bottom: once per reach, none until loadComplete, none when told no more. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {
    private int mGetMoreCalls;

    @Test
    public void loadsMoreOnceUntilCompleteAndStopsWhenNoMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshView view = new PullToRefreshView(activity);
        // Content that cannot scroll: every drag up has reached the bottom.
        view.addView(new View(activity));
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        view.setOnGetMoreListener(new PullToRefreshView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                mGetMoreCalls++;
            }
        });

        dragUp(view);
        assertEquals(1, mGetMoreCalls);
        dragUp(view);
        assertEquals(1, mGetMoreCalls);

        view.loadComplete(true);
        dragUp(view);
        assertEquals(2, mGetMoreCalls);

        view.loadComplete(true);
        view.setRefreshing(true);
        dragUp(view);
        assertEquals(2, mGetMoreCalls);

        view.setRefreshing(false);
        view.loadComplete(false);
        dragUp(view);
        assertEquals(2, mGetMoreCalls);
    }

    private static void dragUp(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
