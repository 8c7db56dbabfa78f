/*
 * Queues entrance banners and plays them one at a time. displayMovie appends to mQueue and starts
 * playback only when nothing is playing. playNext takes the head of the queue, adds it as a child
 * and animates it; when the animation ends it removes the banner and calls itself for the next
 * one. mPlaying goes back to null once the queue is empty, which lets a later displayMovie start
 * the chain again.
 */
package com.eldanex.commerce.sdk.ui.animationEffects.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.LinkedList;

/**
 * Plays entrance banners (MovieAnimator) one after another: each slides in from the right, stays 2 s
 * and slides out to the left.
 */
public class MovieDisplayer extends FrameLayout {
	private final LinkedList<MovieAnimator> mQueue = new LinkedList<>();
	private MovieAnimator mPlaying;

	public MovieDisplayer(Context context) {
		super(context);
	}

	public MovieDisplayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void displayMovie(MovieAnimator movie) {
		mQueue.add(movie);
		if (mPlaying == null) {
			playNext();
		}
	}

	private void playNext() {
		mPlaying = mQueue.poll();
		if (mPlaying == null) {
			return;
		}
		final MovieAnimator movie = mPlaying;
		addView(movie, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.CENTER_VERTICAL));
		// Before layout, getWidth is 0, so the screen width is used as the slide distance instead.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		ObjectAnimator in = ObjectAnimator.ofFloat(movie, "translationX", width, 0);
		in.setDuration(800);
		ObjectAnimator out = ObjectAnimator.ofFloat(movie, "translationX", 0, -width);
		out.setDuration(800);
		out.setStartDelay(2000);
		AnimatorSet set = new AnimatorSet();
		set.playSequentially(in, out);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				removeView(movie);
				playNext();
			}
		});
		set.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the banners still waiting; the one playing, if any, is not cancelled here.
		mQueue.clear();
	}
}
