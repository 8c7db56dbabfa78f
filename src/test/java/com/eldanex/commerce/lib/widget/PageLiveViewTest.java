package com.eldanex.commerce.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A drag past a quarter of the height turns one page; a short one springs back; no page past the ends. */
@RunWith(RobolectricTestRunner.class)
public class PageLiveViewTest {

    @Test
    public void dragPastQuarterTurnsOnePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageLiveView pager = new PageLiveView(activity);
        final List<Integer> changes = new ArrayList<Integer>();
        pager.setOnPageListener(new PageLiveView.OnPageListener() {
            @Override
            public void onPageChanged(int position) {
                changes.add(position);
            }
        });
        activity.setContentView(pager);
        pager.setPageAdapter(new PageLiveView.PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
                view.setText("page " + position);
                return view;
            }
        }, 0);
        shadowOf(Looper.getMainLooper()).idle();
        int height = pager.getHeight();

        drag(pager, height / 8);            // short drag up: springs back
        assertEquals(0, pager.getCurrentIndex());
        drag(pager, -height / 2);           // drag down on the first page: nothing above
        assertEquals(0, pager.getCurrentIndex());
        drag(pager, height / 2);            // drag up past a quarter: next page
        assertEquals(1, pager.getCurrentIndex());
        assertEquals("page 1", ((TextView) pager.getCurrentItem()).getText().toString());
        drag(pager, height / 2);
        drag(pager, height / 2);            // already on the last page
        assertEquals(2, pager.getCurrentIndex());
        assertEquals("[0, 1, 2]", changes.toString());
    }

    /** Drags the finger up by distance (down when negative), slowly, and lets the pager settle. */
    private static void drag(View view, int distance) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f + distance / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 100, MotionEvent.ACTION_MOVE, x, y - distance * step / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y - distance, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
