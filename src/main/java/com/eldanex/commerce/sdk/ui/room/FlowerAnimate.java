/*
 * Plays a one-shot animation on the activity's content view. It adds a flower image at the
 * send-flower button's position, then moves, grows and fades it together for 1.2 s, and removes it
 * afterwards. Each call adds its own view, so overlapping calls run side by side.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eldanex.commerce.R;

/**
 * The flying flower shown when the user sends a free flower: a flower rises from the send-flower
 * button, grows and fades out, then is removed.
 */
public class FlowerAnimate {
	private static final long DURATION = 1200;

	public void playSendFlowerAnimation(Activity activity) {
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		final ImageView flower = new ImageView(activity);
		flower.setImageResource(R.drawable.room_flower);
		int size = activity.getResources().getDimensionPixelSize(R.dimen.room_flower_size);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
		int[] start = new int[2];
		int[] origin = new int[2];
		content.getLocationOnScreen(origin);
		View button = activity.findViewById(R.id.btnSendFlower);
		// Without the button, start stays at 0,0, so the flower begins at the screen's top-left
		// corner.
		if (button != null) {
			button.getLocationOnScreen(start);
		}
		params.leftMargin = start[0] - origin[0];
		params.topMargin = start[1] - origin[1];
		content.addView(flower, params);

		AnimationSet set = new AnimationSet(true);
		// Moves the flower by a third of the content height minus its start top, so it ends a
		// third of the way down; a height of 1800 and a top of 1500 give a move of -900, upward.
		set.addAnimation(new TranslateAnimation(0, 0, 0, content.getHeight() / 3f - params.topMargin));
		set.addAnimation(new ScaleAnimation(1f, 2f, 1f, 2f, size / 2f, size / 2f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(DURATION);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The removal is posted rather than done inside the end callback, so the view is
				// not removed from its parent during the drawing pass that ends the animation.
				content.post(new Runnable() {
					@Override
					public void run() {
						content.removeView(flower);
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		flower.startAnimation(set);
	}
}
