/*
 * Stand-in for the part of the Android host that Robolectric leaves out: it starts the activities the
 * app asks for (Robolectric only records startActivity), keeps them on a stack, lets the main looper
 * run in real time while replies come back from the stand-in servers, and reads what the top screen
 * shows. The start command and the tests drive the app through it.
 */
package standin.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.data.Store;
import standin.http.HttpStandIn;
import standin.room.RoomStandIn;

import static org.robolectric.Shadows.shadowOf;

public class Host {
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
	/** The intent each screen started for a result was started with; its result goes to the screen below it. */
	private final Map<Activity, Intent> mForResult = new HashMap<Activity, Intent>();
	/** The other apps' screens the app started; those started for a result wait for a test to answer them. */
	private final List<Intent> mOtherApps = new ArrayList<Intent>();
	private long mLastTick = System.currentTimeMillis();
	private final Activity mAnyActivity = Robolectric.buildActivity(Activity.class).get();

	/** Starts the stand-in servers (once per JVM). */
	public static void startServers() throws Exception {
		HttpStandIn.start();
		RoomStandIn.start();
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches an activity as the launcher would, then lets it run for the given time. */
	public <T extends Activity> T launch(Class<T> cls, Intent intent, long runMs) throws Exception {
		ActivityController<T> controller = setUp(cls, intent);
		mStack.add(controller);
		run(runMs);
		return controller.get();
	}

	/**
	 * Creates, starts, resumes and shows a screen as one launch. On a device that is one step of the
	 * main thread, done before any network reply can come back; here the stand-ins answer in well under
	 * the time Robolectric takes for it, so they hold their answers (the Store lock) until the screen
	 * is shown, attached to its window.
	 */
	private static <T extends Activity> ActivityController<T> setUp(Class<T> cls, Intent intent) {
		synchronized (Store.get()) {
			return Robolectric.buildActivity(cls, intent).setup();
		}
	}

	/** The app's launcher activity, read from the manifest. */
	public Activity launchLauncher(long runMs) throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		String name = app().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		return launch(Class.forName(name).asSubclass(Activity.class), main, runMs);
	}

	/**
	 * Runs the main looper in real time for about runMs: network replies land, timers fire, and every
	 * activity the app starts is created and resumed on top; finished ones leave the stack.
	 */
	public void run(long runMs) throws Exception {
		long end = System.currentTimeMillis() + runMs;
		do {
			tick();
			boolean changed = follow();
			if (!changed) {
				Thread.sleep(20);
			}
		} while (System.currentTimeMillis() < end);
		tick();
		follow();
	}

	/** Runs what is due on the main looper, its clock moved on by the real time passed since the last tick. */
	private void tick() {
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - mLastTick)));
		mLastTick = now;
	}

	/** Runs until the top activity is of the given class, or the time is up. */
	public <T extends Activity> T runUntil(Class<T> cls, long maxMs) throws Exception {
		long end = System.currentTimeMillis() + maxMs;
		while (System.currentTimeMillis() < end) {
			run(50);
			Activity top = top();
			if (cls.isInstance(top)) {
				return cls.cast(top);
			}
		}
		return null;
	}

	private boolean follow() throws Exception {
		boolean changed = false;
		for (int i = mStack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = mStack.get(i);
			if (c.get().isFinishing() || c.get().isDestroyed()) {
				if (!c.get().isDestroyed()) {
					c.pause().stop().destroy();
				}
				mStack.remove(i);
				Intent request = mForResult.remove(c.get());
				changed = true;
				Activity top = top();
				if (top != null && i == mStack.size()) {
					controllerOf(top).restart();
					if (request != null) {
						shadowOf(top).receiveResult(request, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
					}
					controllerOf(top).resume();
				}
			}
		}
		Intent next;
		while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
			// the same start as recorded with its request code (any activity's shadow reads the one record)
			ShadowActivity.IntentForResult started = shadowOf(mAnyActivity).getNextStartedActivityForResult();
			boolean forResult = started != null && started.intent == next && started.requestCode >= 0;
			Activity top = top();
			if (next.getComponent() == null || !app().getPackageName().equals(next.getComponent().getPackageName())) {
				// another app's screen (a browser, the dialler, the album): not ours to run; one started for a
				// result covers the caller until a test answers it
				mOtherApps.add(next);
				if (forResult && top != null) {
					controllerOf(top).pause().stop();
					changed = true;
				}
				continue;
			}
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			if (top != null) {
				controllerOf(top).pause().stop();
			}
			ActivityController<? extends Activity> controller = setUp(cls, next);
			mStack.add(controller);
			if (forResult && top != null) {
				mForResult.put(controller.get(), next);
			}
			changed = true;
		}
		return changed;
	}

	/** The other app's screen started last with this action (and not answered yet), or null. */
	public Intent otherApp(String action) {
		for (int i = mOtherApps.size() - 1; i >= 0; i--) {
			if (action.equals(mOtherApps.get(i).getAction())) {
				return mOtherApps.get(i);
			}
		}
		return null;
	}

	/** Another app's screen (see otherApp) returns its result to the screen it covers, as that app would. */
	public void answer(Intent request, int resultCode, Intent data) throws Exception {
		mOtherApps.remove(request);
		Activity top = top();
		controllerOf(top).restart();
		shadowOf(top).receiveResult(request, resultCode, data);
		controllerOf(top).resume();
		run(0);
	}

	private ActivityController<? extends Activity> controllerOf(Activity activity) {
		for (ActivityController<? extends Activity> c : mStack) {
			if (c.get() == activity) {
				return c;
			}
		}
		throw new IllegalStateException("not on the stack: " + activity);
	}

	public Activity top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
	}

	/** The texts of the shown TextViews (buttons and edit fields too) of the top screen, in view order. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		Activity top = top();
		if (top != null) {
			collect(top.getWindow().getDecorView(), out);
		}
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the top screen's window into a PNG file. */
	public void screenshot(String path) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
