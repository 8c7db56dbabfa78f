package com.eldanex.commerce.utils;

import android.net.Uri;

import com.eldanex.commerce.bean.UploadImg;
import com.eldanex.commerce.lib.bean.BaseBean;
import com.eldanex.commerce.lib.net.http.HttpConfig;
import com.eldanex.commerce.lib.net.http.NetManager;
import com.eldanex.commerce.lib.utils.CloseUtils;
import com.eldanex.commerce.lib.utils.LogUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Uploads a picture for the signed-in user: the avatar (two pictures, the square one first, then
 * the round one) or the Mine page background. The picture is the POST body; the query says whose
 * and which it is. The reply {"state":0,"content":{"imgurl_min|mid|max" or
 * "background_imgurl_min|mid|max"}} goes to the callback as text, from a background thread; a
 * refused session (200300), a failed upload (-1) or an unreadable reply (-2) goes to onUploadError
 * instead.
 */
public class UploadUserHeadUtils {
	private static final String TAG = "UploadUserHeadUtils";
	private static final String UPLOAD_URL = "http://portal.example/user/uploadimg.do";
	private static final int TIMEOUT_MS = 30000;

	public interface OnUploadImgCallback {
		void onUploadResult(String result);

		void onUploadError(int code);
	}

	/**
	 * @param isHead true for the avatar, false for the background
	 * @param isSquare for the avatar: true for the square picture, false for the round one
	 */
	public static void uploadUserImg(final UploadImg img, final boolean isHead, final boolean isSquare) {
		final String url = Uri.parse(UPLOAD_URL).buildUpon()
				.appendQueryParameter("guagua_id", String.valueOf(img.userId))
				.appendQueryParameter("type", isHead ? "head" : "background")
				.appendQueryParameter("square", isSquare ? "1" : "0")
				.appendQueryParameter("uploadType", img.uploadType == null ? "" : img.uploadType)
				.build().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					result = post(url, new File(img.filePath));
				} catch (Exception e) {
					LogUtils.e(TAG, "upload of " + img.filePath + " failed: " + e);
					img.callback.onUploadError(BaseBean.ERROR_NETWORK);
					return;
				}
				int state;
				try {
					state = new JSONObject(result).optInt("state", BaseBean.ERROR_PARSE);
				} catch (Exception e) {
					state = BaseBean.ERROR_PARSE;
				}
				if (state == BaseBean.ERROR_PARSE || state == 200300) {
					img.callback.onUploadError(state);
				} else {
					img.callback.onUploadResult(result);
				}
			}
		}, TAG).start();
	}

	private static String post(String url, File file) throws Exception {
		LogUtils.d(TAG, "POST " + url + " (" + file.length() + " bytes)");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		OutputStream out = null;
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			HttpConfig config = NetManager.getInstance().getHttpConfig();
			if (config != null && config.getHeader() != null) {
				for (Map.Entry<String, String> header : config.getHeader().entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			out = connection.getOutputStream();
			in = new FileInputStream(file);
			copy(in, out);
			CloseUtils.close(in);
			CloseUtils.close(out);
			in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(in, body);
			String result = new String(body.toByteArray(), StandardCharsets.UTF_8);
			LogUtils.d(TAG, url + " -> " + result);
			return result;
		} finally {
			CloseUtils.close(in);
			CloseUtils.close(out);
			connection.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
