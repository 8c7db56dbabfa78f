package com.eldanex.commerce.sdk.http;

import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.CloseUtils;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.bean.Gift;
import com.eldanex.commerce.sdk.bean.GiftList;
import com.eldanex.commerce.sdk.logic.GiftManager;
import com.eldanex.commerce.sdk.ui.room.GiftHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fetches the gift list when the app starts and keeps it where the rooms look gifts up
 * (LiveGiftSDK, GiftManager, GiftHelper). Then it downloads the frame archive of each gift that
 * plays a movie (base ids 6000 to 6500) into the app's files, where the rooms play it from once
 * it is complete.
 */
public class ResourceTask {
	private static final String TAG = "ResourceTask";
	private static final ResourceTask INSTANCE = new ResourceTask();

	public static ResourceTask getInstance() {
		return INSTANCE;
	}

	public void downloadGift() {
		EventBusManager.getInstance().register(this);
		LiveGiftSDK.getInstance().requestGift();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventGiftList(GiftList giftList) {
		if (!giftList.isSuccess()) {
			return;
		}
		EventBusManager.getInstance().unregister(this);
		final ArrayList<Gift> gifts = new ArrayList<Gift>(giftList.giftList);
		GiftManager.getInstance().getGiftList().clear();
		GiftManager.getInstance().getGiftList().addAll(gifts);
		new Thread(TAG) {
			@Override
			public void run() {
				GiftHelper.clearGiftList();
				GiftHelper.addGiftList(gifts);
				for (Gift gift : gifts) {
					long baseId;
					try {
						baseId = Long.parseLong(gift.base_good_id);
					} catch (NumberFormatException e) {
						continue;
					}
					if (baseId >= 6000 && baseId <= 6500 && gift.resUrl.length() > 0 && !isAvaliable(gift.base_good_id)) {
						download(gift.resUrl, getFile(gift.base_good_id));
					}
				}
			}
		}.start();
	}

	/** Whether the movie of the gift with this base id is on the device. */
	public boolean isAvaliable(String baseGoodId) {
		return getFile(baseGoodId).isFile();
	}

	public String getFilePath(String baseGoodId) {
		return getFile(baseGoodId).getAbsolutePath();
	}

	private File getFile(String baseGoodId) {
		File dir = new File(LiveSDKManager.getInstance().getApplication().getFilesDir(), "gift");
		return new File(dir, baseGoodId + ".zip");
	}

	/** Writes to a temporary file first, so a broken download never counts as available. */
	private void download(String url, File file) {
		File temp = new File(file.getPath() + ".tmp");
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtils.w(TAG, "download " + url + ": " + connection.getResponseCode());
				return;
			}
			in = connection.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
			if (!temp.renameTo(file)) {
				LogUtils.w(TAG, "cannot keep " + file);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "download " + url + ": " + e);
		} finally {
			CloseUtils.close(in);
			CloseUtils.close(out);
			temp.delete();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
