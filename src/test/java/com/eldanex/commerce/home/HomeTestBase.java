package com.eldanex.commerce.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldanex.commerce.AppTestBase;
import com.eldanex.commerce.lib.widget.app.ActivityStack;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.http.HttpStandIn;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the home's tests share: reading a part of the screen, the shown dialog, the requests the stand-in answered. */
abstract class HomeTestBase extends AppTestBase {

	/** The texts shown under a view, in view order. */
	static List<String> textsOf(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The shown view whose text is the given one. */
	static View withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The dialog shown last, if it is still showing. */
	static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private int mLogStart;

	@Before
	public void markLog() throws Exception {
		mLogStart = HttpStandIn.start().log().size();
	}

	/** Closes the screens, so that the home's refresh timer stops with the test. */
	@After
	public void closeScreens() throws Exception {
		ActivityStack.finishProgram();
		host.run(0);
	}

	/** The requests of this test the HTTP stand-in answered, on "host/path". */
	List<String> requests(String path) throws Exception {
		List<String> log = HttpStandIn.start().log();
		List<String> out = new ArrayList<String>();
		for (String line : log.subList(mLogStart, log.size())) {
			if (line.contains(path + "?")) {
				out.add(line);
			}
		}
		return out;
	}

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
