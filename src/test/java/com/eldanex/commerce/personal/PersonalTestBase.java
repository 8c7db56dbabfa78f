package com.eldanex.commerce.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.eldanex.commerce.AppTestBase;
import com.eldanex.commerce.R;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.eldanex.commerce.widget.TabBarLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.host.DeviceMedia;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab and its screens, from signing in. */
abstract class PersonalTestBase extends AppTestBase {

	/** Signs in and opens the Mine tab (MainActivity2's fourth tab) with the user's data loaded. */
	protected MainActivity2 openMine(String account, String password) throws Exception {
		final MainActivity2 main = signIn(account, password);
		click(((TabBarLayout) main.findViewById(R.id.tabGroup)).getChildAt(3));
		until("the Mine page with the user's id", 10000, () -> shows("ID：" + account));
		return main;
	}

	/** Waits for the top screen to be of the class. */
	protected <T extends Activity> T screen(Class<T> cls) throws Exception {
		T top = host.runUntil(cls, 10000);
		assertNotNull("the screen " + cls.getSimpleName(), top);
		return top;
	}

	/** Clicks the text shown in the window (the text itself or the row holding it that takes clicks). */
	protected void clickText(View root, String text) throws Exception {
		View view = withText(root, text);
		assertNotNull("a view showing " + text, view);
		clickHolder(view);
	}

	protected void clickText(String text) throws Exception {
		clickText(host.top().getWindow().getDecorView(), text);
	}

	/** The window of the dialog shown last. */
	protected static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The address of the picture a drawee view was last set to show (Fresco fetches, but decodes nothing here). */
	protected static String picture(SimpleDraweeView view) {
		return String.valueOf(view.getController());
	}

	/** Puts another app on the device that handles the intent (an album, a camera), and the device's media store. */
	protected void installApp(Intent intent) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "device.app";
		app.activityInfo.name = "device.app.Main";
		shadowOf(host.app().getPackageManager()).addResolveInfoForIntent(intent, app);
		Robolectric.setupContentProvider(DeviceMedia.class, "media");
	}

	/** A small picture file, as a camera or an album would leave it. */
	protected File picture(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 60, 40));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
