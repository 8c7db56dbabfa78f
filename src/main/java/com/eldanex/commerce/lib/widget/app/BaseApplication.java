package com.eldanex.commerce.lib.widget.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;

import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.lib.utils.Utils;

import java.util.Locale;

/**
 * The app's Application base. It holds what every request and web page reports about this install:
 * the device id, the channel (the manifest's "channel" meta-data, replaced by the one the server
 * assigned once it did), the network type, the version and the language. onCreate runs init().
 */
public class BaseApplication extends Application {
	private static final String TAG = "BaseApplication";
	private static final String PREFS = "guagua";

	private static BaseApplication sInstance;
	public static String IMEI = "";
	public static String channel = "";
	public static String ori_channel = "";
	/** 1 on the first start after an install (no channel stored yet), else 0. */
	public static int isuninstall;
	public static String netType = "";
	public static String version = "";
	public static String language = "";
	/** 1 phone, 2 tablet. */
	public static int deviceType = 1;
	private boolean mFinishedInit;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// A new process has no screens yet.
		ActivityStack.clear();
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		IMEI = deviceId == null ? "" : deviceId;
		channel = Utils.getChannel(this, "channel");
		ori_channel = channel;
		netType = readNetType();
		language = Locale.getDefault().getLanguage();
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			version = versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.printStackTrace(e);
		}
		init();
		mFinishedInit = true;
	}

	public static BaseApplication getInstance() {
		return sInstance;
	}

	/** The app's own start-up work; runs once at the end of onCreate. */
	protected void init() {
	}

	public boolean finishedInit() {
		return mFinishedInit;
	}

	/**
	 * Takes the channel the server assigned on an earlier start (stored in the "guagua"
	 * preferences), and notes whether this is the first start of the install.
	 */
	public void liveAppChannelInit() {
		String stored = PreferencesUtils.getSharePrefStr(this, PREFS, "channel");
		if (stored.isEmpty()) {
			isuninstall = 1;
		} else {
			isuninstall = 0;
			channel = stored;
			String storedOri = PreferencesUtils.getSharePrefStr(this, PREFS, "ori_channel");
			ori_channel = storedOri.isEmpty() ? stored : storedOri;
		}
		netType = readNetType();
		LogUtils.d(TAG, "channel " + channel + " ori_channel " + ori_channel + " isuninstall " + isuninstall);
	}

	/** Closes every screen and ends the process. */
	public void exitApp() {
		ActivityStack.finishProgram();
		Process.killProcess(Process.myPid());
	}

	private String readNetType() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
