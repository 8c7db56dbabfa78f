package com.eldanex.commerce.lib.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.eldanex.commerce.lib.bean.BaseBean;
import com.eldanex.commerce.lib.net.http.HttpConfig;
import com.eldanex.commerce.lib.net.http.NetManager;
import com.eldanex.commerce.lib.utils.LogUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A list loaded page by page. refresh() loads page 1, getmore() the page after the last one loaded;
 * the reply's content goes to parseDataList() and the items to the callback (on the main thread).
 * There is more to load while the last page loaded was not empty.
 */
public abstract class BatchesRequest<T> {
	private static final String TAG = "BatchesRequest";

	private BatchesCallback<T> mCallback;
	private int mPage;
	private boolean mCanLoadMore;

	/** The items of one page, read from the reply's content. */
	public abstract ArrayList<T> parseDataList(JSONObject content) throws Exception;

	/** The URL (with its query) of a page; pages count from 1. */
	public abstract String getPageUrl(int page);

	public void setBatchesCallback(BatchesCallback<T> callback) {
		mCallback = callback;
	}

	public boolean canLoadMore() {
		return mCanLoadMore;
	}

	public void refresh() {
		cancleBatchesTask();
		load(1);
	}

	/** Drops the pages still on their way. */
	public void cancleBatchesTask() {
		VolleyManager.getInstance().cancelAll(this);
	}

	/** For a page that is gone: no reply reaches its callback, and the pages on their way are dropped. */
	public void release() {
		mCallback = null;
		cancleBatchesTask();
	}

	public void getmore() {
		load(mPage + 1);
	}

	private void load(final int page) {
		final String url = getPageUrl(page);
		LogUtils.d(TAG, "GET " + url);
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				onReply(page, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.e(TAG, url + " failed: " + error);
				if (mCallback != null) {
					mCallback.requestFailed();
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HttpConfig config = NetManager.getInstance().getHttpConfig();
				return config == null || config.getHeader() == null ? new HashMap<String, String>() : config.getHeader();
			}
		};
		request.setTag(this);
		VolleyManager.getInstance().request(request);
	}

	private void onReply(int page, String response) {
		ArrayList<T> list;
		try {
			JSONObject json = new JSONObject(response);
			if (json.optInt("state", BaseBean.ERROR_PARSE) != BaseBean.STATE_SUCCESS) {
				throw new Exception("state " + json.opt("state") + ": " + json.optString("message"));
			}
			JSONObject content = json.optJSONObject("content");
			list = parseDataList(content == null ? new JSONObject() : content);
		} catch (Exception e) {
			LogUtils.e(TAG, "page " + page + " refused or unreadable: " + e);
			if (mCallback != null) {
				mCallback.requestFailed();
			}
			return;
		}
		mPage = page;
		mCanLoadMore = !list.isEmpty();
		if (mCallback == null) {
			return;
		}
		if (page == 1) {
			mCallback.refreshResult(list);
		} else {
			mCallback.getMoreResult(list);
		}
	}
}
