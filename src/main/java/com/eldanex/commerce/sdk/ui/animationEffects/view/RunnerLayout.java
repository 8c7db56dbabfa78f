/*
 * Runs queued items across the view one at a time. displayFlyItem appends to mQueue and calls
 * runNext only when mRunning is null. runNext adds the head item at the left edge and slides it
 * from the right edge until it is fully off the left, then removes it and moves on. mRunning
 * returns to null when the queue is empty, so the next item added starts the chain again.
 */
package com.eldanex.commerce.sdk.ui.animationEffects.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.LinkedList;

/**
 * 跑道：horn, super-gift and fly-screen lines cross the screen from right to left, one at a time, in
 * the order they came.
 */
public class RunnerLayout extends FrameLayout {
	private static final int CROSS_TIME = 8000;
	private final LinkedList<View> mQueue = new LinkedList<>();
	private View mRunning;

	public RunnerLayout(Context context) {
		super(context);
	}

	public RunnerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void displayFlyItem(View item) {
		mQueue.add(item);
		if (mRunning == null) {
			runNext();
		}
	}

	private void runNext() {
		mRunning = mQueue.poll();
		if (mRunning == null) {
			return;
		}
		final View item = mRunning;
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.CENTER_VERTICAL);
		addView(item, lp);
		// The item has not been laid out yet, so it is measured here to know how far left it must
		// travel to leave the view completely.
		item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		ObjectAnimator run = ObjectAnimator.ofFloat(item, "translationX", width, -item.getMeasuredWidth());
		run.setDuration(CROSS_TIME);
		run.setInterpolator(new LinearInterpolator());
		run.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				removeView(item);
				runNext();
			}
		});
		run.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the waiting items; the item already running keeps its animation.
		mQueue.clear();
	}
}
