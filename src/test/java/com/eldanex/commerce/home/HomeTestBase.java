package com.eldanex.commerce.home;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.eldanex.commerce.AppTestBase;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the home's tests share: a tap that opens a screen, a pull on a list. */
abstract class HomeTestBase extends AppTestBase {

	/** Taps the view and takes the screen the app asks for, which the host then leaves unstarted. */
	Intent tapToScreen(View tapped) {
		tapped.performClick();
		Intent intent = shadowOf(host.app()).getNextStartedActivity();
		assertNotNull("a screen asked for", intent);
		return intent;
	}

	/** A finger pulling the list down from its top, as far as half its height, and let go. */
	static void pullDown(ViewGroup pullView) {
		long t = SystemClock.uptimeMillis();
		float x = pullView.getWidth() / 2f;
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 10; i++) {
			pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * pullView.getHeight() / 20f, 0));
		}
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, 10 + pullView.getHeight() / 2f, 0));
		// The spinner settles by a view animation; Robolectric runs it but never tells the view it
		// ended (View.onAnimationEnd), which is what the spinner waits on before it reports the refresh.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		for (int i = 0; i < pullView.getChildCount(); i++) {
			if (pullView.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
				ReflectionHelpers.callInstanceMethod(pullView.getChildAt(i), "onAnimationEnd");
			}
		}
	}
}
