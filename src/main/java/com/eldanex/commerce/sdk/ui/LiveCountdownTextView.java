/*
 * Counts down on the view's own message queue: start() resets the count and runs mTick at once,
 * and each tick shows the current number with a one-second shrink and fade, decrements it and
 * reposts itself 1000 ms later. When the count reaches 0 the view hides and removes itself from
 * its parent, and detaching from the window cancels any pending tick.
 */
package com.eldanex.commerce.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

/**
 * 开播倒计时：shows 3, 2, 1, one a second, each number zooming out, then takes itself off the screen.
 */
public class LiveCountdownTextView extends TextView {
    private static final int FROM = 3;
    private int mCount;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The fourth tick, 3 s after start(), lands here: 3, 2 and 1 are each shown once, then
            // 0 ends it.
            if (mCount <= 0) {
                setVisibility(View.GONE);
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(LiveCountdownTextView.this);
                }
                return;
            }
            setText(String.valueOf(mCount));
            AnimationSet set = new AnimationSet(true);
            // Shrinks from 1.5 to 0.5 times its size about its centre while the alpha drops to
            // 0.2.
            set.addAnimation(new ScaleAnimation(1.5f, 0.5f, 1.5f, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
            set.addAnimation(new AlphaAnimation(1f, 0.2f));
            set.setDuration(1000);
            startAnimation(set);
            mCount--;
            postDelayed(this, 1000);
        }
    };

    public LiveCountdownTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 72);
    }

    public void start() {
        // Drops a pending tick so a second start() does not run two countdowns side by side.
        removeCallbacks(mTick);
        mCount = FROM;
        setVisibility(View.VISIBLE);
        mTick.run();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mTick);
    }
}
