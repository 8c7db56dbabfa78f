/*
 * checkUpgrade reads the installed versionName, registers the singleton on the event bus and sends
 * the check, and the reply comes back as an UpdateDataInfo event. onEventUpdate unregisters first,
 * so one check handles one reply. It then streams the package into upgrade.apk in a cache folder
 * and posts its path only after the copy completes.
 */
package com.eldanex.commerce.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.eldanex.commerce.bean.UpdateDataInfo;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.CloseUtils;
import com.eldanex.commerce.lib.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Asks the server whether a newer version exists (checkversion.do). When it does, downloads its
 * package and posts an UpgradeMsg with the file's path.
 */
public class UpgradeSDK {

	private static final String TAG = "UpgradeSDK";
	private static final String PLATFORM = "android";
	private static UpgradeSDK sInstance;

	private final Context mContext;

	private UpgradeSDK(Context context) {
		// Keeping the application context stops the singleton from holding on to an activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized UpgradeSDK getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UpgradeSDK(context);
		}
		return sInstance;
	}

	public void checkUpgrade() {
		String version;
		try {
			version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
			// Without a version nothing is registered and no request is sent.
			return;
		}
		// Registering before the request means the reply has a subscriber whenever it arrives.
		EventBusManager.getInstance().register(this);
		new HomeRequest().doUpdate(PLATFORM, version);
	}

	/**
	 * ASYNC delivers on a background thread, so the blocking download below stays off the main
	 * thread.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventUpdate(UpdateDataInfo info) {
		EventBusManager.getInstance().unregister(this);
		if (!info.isSuccess() || !info.isUpdate || TextUtils.isEmpty(info.url)) {
			return;
		}
		// The external cache is used when available, otherwise the internal one, and each download
		// overwrites the same file.
		File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
		File apk = new File(dir, "upgrade.apk");
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
			in = conn.getInputStream();
			out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "download failed: " + e);
			return;
		} finally {
			CloseUtils.close(in);
			CloseUtils.close(out);
		}
		EventBusManager.getInstance().post(new UpgradeMsg(apk.getAbsolutePath()));
	}
}
