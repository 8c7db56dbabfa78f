/*
 * Shows a web page given by the "url" extra or, failing that, by the intent data path, after
 * appending uid and oemid query parameters when they are absent. onCreate reads the extras and
 * builds the url. init then configures the CustomWebView, exposes the WebSocketFactory to scripts
 * only on own-domain pages, sets uid and oemid cookies and loads the page. Page commands go
 * through webCmdHandler via MyWebViewClient. onResume can reload the page or call a page script,
 * and onDestroy closes the factory's sockets and destroys the WebView.
 */
package com.eldanex.commerce.sdk.ui.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.widget.app.BaseFragmentActivity;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.webcmd.BaseWebViewClient;
import com.eldanex.commerce.sdk.webcmd.DefaultWebCmdHandler;
import com.eldanex.commerce.sdk.webcmd.WebCmdHandler;
import com.strumsoft.websocket.phonegap.WebSocket;
import com.strumsoft.websocket.phonegap.WebSocketFactory;

import java.util.Iterator;
import java.util.Vector;

/**
 * 载入网页
 * 功能 : 展示网页，根据网页命令进行处理
 */
public class WebViewActivity extends BaseFragmentActivity {

	/**
	 * 网址
	 */
	public static final String EXTRA_URL = "url";
	
	/**
	 * 是否显示标题栏
	 */
	public static final String EXTRA_SHOW_TITLE = "show_title";
	
	/**
	 * 是否需要显示网页加载的进度条
	 */
	public static final String EXTRA_NEED_SHOW_PROGRESS = "need_show_progress";
	
	public static final String EXTRA_ACT_ID = "act_id";

	private final static String TAG = "WebViewActivity";

	private Handler mHandler;
	
	private WebSocketFactory mWebSocketFactory;

	public static String URL = "url";

	public static String ACTIVITYID = "activityid";

	/**
	 * 是否需要刷新
	 */
	public boolean needRefresh;

    protected String url;

	protected int actId = 0;

    protected boolean isShowTitle = true;

    protected boolean needShowProgress = false;

    private int activity_id = 0;

	protected CustomWebView mWebView;

	protected View progressBar;

	/**
	 * Page commands reach this handler through MyWebViewClient; here a go-back command finishes
	 * the whole activity.
	 */
	private WebCmdHandler webCmdHandler = new DefaultWebCmdHandler(this) {
		@Override
		public void goBackWebView() {
			WebViewActivity.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        isShowTitle = intent.getBooleanExtra(EXTRA_SHOW_TITLE,true);

        activity_id = intent.getIntExtra("activity_id", 0);

        // requestWindowFeature must run before content is set, so the title flag is read and
        // applied ahead of super.onCreate and setContentView.
        if (!isShowTitle){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_activity_webview);

		if (hasCustomTitle()) {
			setNavigatebarDrawable(R.drawable.theme_title_bar);
		}

		url = intent.getStringExtra("url");
		// An empty "url" extra falls back to the intent data; with neither, the activity closes at
		// once.
		if (TextUtils.isEmpty(url)) {
			Uri uri = intent.getData();
			if (uri == null) {
				finish();
				return;
			}
			// The first character of the path is dropped, so a path "/page.html" yields
			// "page.html".
			url = uri.getPath().substring(1);
		}
		

		// uri is parsed before any parameter is appended, so both checks below look only at the
		// query that came in.
		Uri uri = Uri.parse(url);

		// 添加userId参数
		String value = uri.getQueryParameter("uid");
		if (TextUtils.isEmpty(value)) {
			// The "?" test runs on the growing url, so "a.html" becomes "a.html?uid=7&oemid=76"
			// when the user id is 7 and neither parameter was present.
			if (url.contains("?")) {
				url += "&uid=" + UserManager.getUserID();
			} else {
				url += "?uid=" + UserManager.getUserID();
			}
		}
		value = uri.getQueryParameter("oemid");
		if (TextUtils.isEmpty(value)) {
			if (url.contains("?")) {
				url += "&oemid=76";
			} else {
				url += "?oemid=76";
			}
		}
		// EXTRA_ACT_ID is read into actId, separately from the "activity_id" extra read earlier.
		actId = intent.getIntExtra(EXTRA_ACT_ID, 0);
		
		needShowProgress = intent.getBooleanExtra(EXTRA_NEED_SHOW_PROGRESS, true);
		
		init();
	}	

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(11)
	private void init() {
		mWebView = (CustomWebView) findViewById(R.id.webview);
		progressBar = findViewById(R.id.rl_loading);
		if (needShowProgress) {
			progressBar.setVisibility(View.VISIBLE);
		}
		
		mHandler = new Handler();
		mWebSocketFactory = new WebSocketFactory(mHandler, mWebView);
		// Only own-domain pages get the WebSocketFactory bridge; other pages load without it.
		if (CustomWebView.isOwnPage(url)) {
			mWebView.addJavascriptInterface(mWebSocketFactory, "WebSocketFactory");
		}
		
        WebSettings settings = mWebView.getSettings();
		settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // webview优先级设高
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        settings.setUseWideViewPort(true);  //支持viewport
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        try {
            // The hardware-acceleration window flag is set only from API 11; any exception while
            // setting it is printed and setup goes on.
            if(Build.VERSION.SDK_INT >= 11) {
                getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());		       


		// 增加cookie
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// These cookies are added to the ones CustomWebView.loadUrl writes for the same url on the
		// next line.
		cookieManager.setCookie(url, "uid=" + UserManager.getUserID());
		cookieManager.setCookie(url, "oemid=76");
		mWebView.loadUrl(url);
    	LogUtils.d(TAG, url);
	}

	@Override
	protected void onResume() {

		// needRefresh reloads the stored url once and is cleared, so later resumes do not reload
		// again.
		if (needRefresh) {
			needRefresh = false;
			LogUtils.i("WebViewActvity", "webview reload");
			mWebView.loadUrl(url);
		}
		// When the "activity_id" extra is 59, every resume runs the page's getCoin() script.
		if (this.activity_id == 59) {
			mWebView.loadUrl("javascript:getCoin()");
		}
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 关闭webview创建的连接
		if (mWebSocketFactory != null) {
			// Each socket in the factory's list is closed when the activity is destroyed.
			Vector<WebSocket> vc = mWebSocketFactory.getSocketList();
			Iterator<WebSocket> it = vc.iterator();
			while(it.hasNext()) {
				WebSocket value = it.next();
				value.close();				
			}
		}
		
		if (mWebView != null) {
			// The WebView is taken out of its parent and emptied before destroy(), after which it
			// must not be used.
			ViewParent vp = mWebView.getParent();
			if (vp instanceof ViewGroup) {
				((ViewGroup) vp).removeView(mWebView);
			}
			
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}

	@Override
	public void finish() {
		
		super.finish();
	}

	@Override
	protected boolean hasCustomTitle() {
		return isShowTitle;
	}
	
	private class MyWebViewClient extends BaseWebViewClient {

		/**
		 * The constructor gives the base client the activity's command handler.
		 */
		public MyWebViewClient() {
			setWebCmdHandler(WebViewActivity.this.webCmdHandler);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The loading view is hidden once a page finishes, or in onReceivedError when it
			// fails, but only if it was shown.
			super.onPageFinished(view, url);
			// 如果需要显示进度，则进行关闭
			if (needShowProgress){
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			LogUtils.d(TAG, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (needShowProgress){
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		
		@Override
		 public void onProgressChanged(WebView view, int newProgress) {
	         super.onProgressChanged(view, newProgress);
        }
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Each page title received replaces the activity title.
			setTitle(title);
		}

	}

}
