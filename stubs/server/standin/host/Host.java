/*
 * Stand-in for the part of the Android host that Robolectric leaves out: it starts the activities and
 * services the app asks for (Robolectric only records startActivity/startService), keeps the activities
 * on a stack, lets the main looper run in real time while replies come back from the stand-in servers
 * and alarms go off, and reads what the top screen shows. The start command and the tests drive the
 * app through it.
 */
package standin.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.Map;

import standin.data.Store;
import standin.http.HttpStandIn;
import standin.room.RoomStandIn;

import static org.robolectric.Shadows.shadowOf;

public class Host {
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
	private long mClock = System.currentTimeMillis();
	/** The running services by class name: a started one gets each later start, as on a device. */
	private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<String, ServiceController<? extends Service>>();
	private final Map<String, Integer> mLastStartIds = new HashMap<String, Integer>();
	private int mStartId;
	/** The intent each screen started for a result was started with; its result goes to the screen below it. */
	private final Map<Activity, Intent> mForResult = new HashMap<Activity, Intent>();
	/** The other apps' screens the app started; those started for a result wait for a test to answer them. */
	private final List<Intent> mOtherApps = new ArrayList<Intent>();
	private final Activity mAnyActivity = Robolectric.buildActivity(Activity.class).get();
	private Boolean mShown;

	/** Alarms go off when their time comes (Robolectric only records them otherwise). */
	public Host() {
		ShadowAlarmManager.setAutoSchedule(true);
	}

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

	/** Moves the main looper's clock on as far as real time has gone and runs what is due by then. */
	private void tick() {
		long now = System.currentTimeMillis();
		ShadowLooper.idleMainLooper(Math.max(0, now - mClock), TimeUnit.MILLISECONDS);
		mClock = now;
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
		// Robolectric hands the started activities back newest first: they are run in the order started.
		List<Intent> started = new ArrayList<Intent>();
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			started.add(0, intent);
		}
		// the same starts as recorded with their request codes (any activity's shadow reads the one record)
		List<Intent> forResult = new ArrayList<Intent>();
		ShadowActivity.IntentForResult record;
		while ((record = shadowOf(mAnyActivity).getNextStartedActivityForResult()) != null) {
			if (record.requestCode >= 0) {
				forResult.add(record.intent);
			}
		}
		for (Intent next : started) {
			boolean resultWanted = forResult.contains(next);
			Activity top = top();
			if (next.getComponent() == null || !app().getPackageName().equals(next.getComponent().getPackageName())) {
				// another app's screen (a browser, the dialler, the album): not ours to run; one started for a
				// result covers the caller until a test answers it
				mOtherApps.add(next);
				if (resultWanted && top != null) {
					controllerOf(top).pause().stop();
					changed = true;
				}
				continue;
			}
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			changed = true;
			int clearSingleTop = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
			if ((next.getFlags() & clearSingleTop) == clearSingleTop && bringBack(cls, next)) {
				continue;
			}
			if (top != null) {
				controllerOf(top).pause().stop();
			}
			ActivityController<? extends Activity> controller = setUp(cls, next);
			mStack.add(controller);
			if (resultWanted && top != null) {
				mForResult.put(controller.get(), next);
			}
		}
		changed |= followServices();
		publishState();
		return changed;
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP with FLAG_ACTIVITY_SINGLE_TOP: the screens above the activity of the
	 * class close, and it takes the intent (onNewIntent) and is on top again. False when there is none.
	 */
	private boolean bringBack(Class<? extends Activity> cls, Intent intent) {
		int at = mStack.size() - 1;
		while (at >= 0 && mStack.get(at).get().getClass() != cls) {
			at--;
		}
		if (at < 0) {
			return false;
		}
		boolean covered = at < mStack.size() - 1;
		while (mStack.size() > at + 1) {
			ActivityController<? extends Activity> above = mStack.remove(mStack.size() - 1);
			if (!above.get().isDestroyed()) {
				above.pause().stop().destroy();
			}
		}
		ActivityController<? extends Activity> target = mStack.get(at);
		target.newIntent(intent);
		if (covered) {
			target.restart().resume();
		}
		return true;
	}

	/**
	 * What ActivityManager tells of the app follows the stack: while a screen is up, its process is in
	 * the foreground with one task; with none, the process is a cached one with no task.
	 */
	private void publishState() {
		boolean shown = !mStack.isEmpty();
		if (mShown != null && mShown == shown) {
			return;
		}
		mShown = shown;
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app().getPackageName(), android.os.Process.myPid(), null);
		process.importance = shown ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(process));
		shadowOf(am).setAppTasks(shown ? Collections.singletonList(ShadowAppTask.newInstance())
				: Collections.<ActivityManager.AppTask>emptyList());
	}

	/**
	 * Creates and starts the services the app started; the ones that stopped themselves (with stopSelf(),
	 * or stopSelf(id) with their latest start id) are destroyed.
	 */
	private boolean followServices() throws Exception {
		boolean changed = false;
		for (Iterator<Map.Entry<String, ServiceController<? extends Service>>> it = mServices.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<String, ServiceController<? extends Service>> entry = it.next();
			ServiceController<? extends Service> s = entry.getValue();
			int stopId = shadowOf(s.get()).getStopSelfId();
			if (shadowOf(s.get()).isStoppedBySelf() && (stopId == 0 || stopId == mLastStartIds.get(entry.getKey()))) {
				it.remove();
				s.destroy();
				changed = true;
			}
		}
		Intent next;
		while ((next = shadowOf(app()).getNextStartedService()) != null) {
			if (next.getComponent() == null || !app().getPackageName().equals(next.getComponent().getPackageName())) {
				continue;
			}
			String name = next.getComponent().getClassName();
			ServiceController<? extends Service> s = mServices.get(name);
			if (s == null) {
				s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create();
				mServices.put(name, s);
			}
			mLastStartIds.put(name, ++mStartId);
			s.withIntent(next).startCommand(0, mStartId);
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

	/** The running service of the given class, or null. */
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> s = mServices.get(cls.getName());
		return s == null ? null : cls.cast(s.get());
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
