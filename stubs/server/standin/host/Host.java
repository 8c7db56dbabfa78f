/*
 * Stand-in for the part of the Android host that Robolectric leaves out: it starts the activities the
 * app asks for (Robolectric only records startActivity), keeps them on a stack, lets the main looper
 * (and its clock) run in real time while replies come back from the stand-in servers, and reads what the top screen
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

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.http.HttpStandIn;
import standin.room.RoomStandIn;

import static org.robolectric.Shadows.shadowOf;

public class Host {
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
	private long mLastIdle;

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
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		mStack.add(controller);
		run(runMs);
		return controller.get();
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
			idle();
			boolean changed = follow();
			if (!changed) {
				Thread.sleep(20);
			}
		} while (System.currentTimeMillis() < end);
		idle();
		follow();
	}

	/**
	 * Runs what is due on the main looper, its clock moved on by the real time since the last call, so
	 * frames are drawn and delayed work comes due as on a device (Robolectric's clock stands still otherwise).
	 */
	private void idle() {
		long now = System.currentTimeMillis();
		long elapsed = mLastIdle == 0 ? 0 : now - mLastIdle;
		mLastIdle = now;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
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
				changed = true;
				Activity top = top();
				if (top != null && i == mStack.size()) {
					controllerOf(top).restart().resume();
				}
			}
		}
		Intent next;
		while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null || !app().getPackageName().equals(next.getComponent().getPackageName())) {
				continue; // another app's screen (a browser, the dialler): not ours to run
			}
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity top = top();
			if (top != null) {
				controllerOf(top).pause().stop();
			}
			mStack.add(Robolectric.buildActivity(cls, next).setup());
			changed = true;
		}
		return changed;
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
