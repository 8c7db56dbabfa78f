/*
 * Sends one GET or POST through the shared Volley queue and answers only through the EventBus.
 * get() puts the parameters into the URL query and post() sends them as a form. Both go to send(),
 * which builds a BeanRequest with a single 15-second attempt. BeanRequest reads the reply into the
 * caller's bean and posts that same bean, whether the request succeeded, was refused or never
 * arrived.
 */
package com.eldanex.commerce.lib.net.http;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.eldanex.commerce.lib.bean.BaseBean;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.http.VolleyManager;
import com.eldanex.commerce.lib.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's HTTP clients. A request carries its reply bean: the reply is read into it (see
 * {@link BaseBean#parseResult(String)}) and the bean is posted on the EventBus, as a success or with
 * the failure the caller checks through isSuccess()/getErrorCodeID()/getMessage().
 */
public class BaseRequest {
	private static final String TAG = "BaseRequest";
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Volley tag for every request this client sends; when it is null, cancel() can reach none of
	 * them.
	 */
	protected String mRequestTag;

	public BaseRequest() {
	}

	public BaseRequest(String requestTag) {
		mRequestTag = requestTag;
	}

	/** Request parameters; numbers are kept as their decimal text. */
	public static class StringHashMap extends HashMap<String, String> {
		private static final long serialVersionUID = 1L;

		public String put(String key, int value) {
			return put(key, String.valueOf(value));
		}

		public String put(String key, long value) {
			return put(key, String.valueOf(value));
		}
	}

	protected void get(String url, Map<String, String> params, Map<String, String> headers, BaseBean bean) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// A null value is sent as an empty parameter, e.g. {a=1, b=null} gives ?a=1&b= in
				// the map's iteration order.
				builder.appendQueryParameter(param.getKey(), param.getValue() == null ? "" : param.getValue());
			}
		}
		send(Request.Method.GET, builder.build().toString(), null, headers, bean);
	}

	protected void post(String url, Map<String, String> params, Map<String, String> headers, BaseBean bean) {
		Map<String, String> form = null;
		if (params != null) {
			form = new HashMap<String, String>();
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Copied with nulls turned into empty strings; this copy is what
				// BeanRequest.getParams() hands Volley for the form body.
				form.put(param.getKey(), param.getValue() == null ? "" : param.getValue());
			}
		}
		send(Request.Method.POST, url, form, headers, bean);
	}

	private void send(int method, final String url, final Map<String, String> params,
			final Map<String, String> headers, final BaseBean bean) {
		LogUtils.d(TAG, (method == Request.Method.GET ? "GET " : "POST ") + url);
		BeanRequest request = new BeanRequest(method, url, params, headers, bean);
		// Zero retries means one attempt of up to 15 s; a timeout reaches the error listener, and
		// the bean is posted with ERROR_NETWORK.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
		if (mRequestTag != null) {
			request.setTag(mRequestTag);
		}
		VolleyManager.getInstance().request(request);
	}

	/** Cancels the requests this client sent that are still waiting. */
	public void cancel() {
		if (mRequestTag != null) {
			VolleyManager.getInstance().cancelAll(mRequestTag);
		}
	}

	private static class BeanRequest extends Request<BaseBean> {
		private final Map<String, String> mParams;
		private final Map<String, String> mHeaders;
		private final BaseBean mBean;

		BeanRequest(int method, String url, Map<String, String> params, Map<String, String> headers, final BaseBean bean) {
			super(method, url, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtils.e(TAG, "request failed: " + error);
					// The caller's own bean is posted on failure too, so a subscriber gets one
					// event per request and tells the cases apart by its state.
					bean.setError(BaseBean.ERROR_NETWORK, error.getMessage());
					EventBusManager.getInstance().post(bean);
				}
			});
			mParams = params;
			mHeaders = headers;
			mBean = bean;
		}

		/**
		 * The shared config headers go in first, so a header passed to get()/post() with the same
		 * name replaces one of them.
		 */
		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			Map<String, String> headers = new HashMap<String, String>();
			HttpConfig config = NetManager.getInstance().getHttpConfig();
			if (config != null && config.getHeader() != null) {
				headers.putAll(config.getHeader());
			}
			if (mHeaders != null) {
				headers.putAll(mHeaders);
			}
			return headers;
		}

		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			return mParams;
		}

		@Override
		protected Response<BaseBean> parseNetworkResponse(NetworkResponse response) {
			String result;
			try {
				// The charset comes from the Content-Type header, UTF-8 when none is given; an
				// unknown one falls back to the platform default.
				result = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				result = new String(response.data);
			}
			LogUtils.d(TAG, getUrl() + " -> " + result);
			// parseResult catches every exception, so this always returns success, and any failure
			// lives in the bean's state.
			mBean.parseResult(result);
			return Response.success(mBean, HttpHeaderParser.parseCacheHeaders(response));
		}

		@Override
		protected void deliverResponse(BaseBean bean) {
			// Volley calls this on the main thread, so the bean is posted from there.
			EventBusManager.getInstance().post(bean);
		}
	}
}
