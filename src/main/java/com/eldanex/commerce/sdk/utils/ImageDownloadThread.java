/*
 * download tags the ImageView with its url and shows a cached bitmap at once. Otherwise it fetches
 * and scales the bitmap on a two-thread pool, caches it and posts it to the main thread. The
 * posted step checks the tag, so a recycled row that now wants another url keeps its newer
 * picture.
 */
package com.eldanex.commerce.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.eldanex.commerce.lib.utils.CloseUtils;
import com.eldanex.commerce.lib.utils.LogUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads small pictures (faces) for list rows off the main thread, keeps them in memory and shows
 * each in its ImageView unless the row has been given another picture meanwhile.
 */
public class ImageDownloadThread {
	private static final String TAG = "ImageDownloadThread";
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	/**
	 * With the default sizeOf an LruCache counts entries, so this holds at most 64 bitmaps
	 * whatever their byte size.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(64);
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/** Shows the picture at url in view, decoded to about size x size pixels. */
	public void download(final String url, final ImageView view, Context context, final int size) {
		view.setTag(url);
		Bitmap cached = mCache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, size);
				// A failed load is not cached, so the next call for that url tries again.
				if (bitmap == null) {
					return;
				}
				mCache.put(url, bitmap);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Example: a row asked for A and then for B now carries tag B. When A
						// finishes, the tags do not match and A is not shown, though A stays
						// cached.
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url, int size) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// This only shrinks. A 400x200 picture with size 100 gives scale 0.25 and becomes
			// 100x50; a size of 0 or less keeps the decoded size.
			if (bitmap != null && size > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > size) {
				float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
						Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			}
			return bitmap;
		} catch (Exception e) {
			LogUtils.e(TAG, "can't load " + url + ": " + e);
			return null;
		} finally {
			CloseUtils.close(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
