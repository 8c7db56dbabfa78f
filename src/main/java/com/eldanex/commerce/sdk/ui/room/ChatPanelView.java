/*
 * Room chat panel that hosts a WebView loaded with the room message page and feeds it messages as
 * javascript: URLs. Commands raised by the page go through MsgWebViewClient's DefaultWebCmdHandler
 * overrides and are sent on to the hosting RoomActivity: the user menu, recharge, the song dialog
 * and the gift dialog. Private messages are wrapped so that their result comes back through the
 * "guagua" JavaScript interface. While attached, the panel listens for a login-success broadcast.
 * Its bottom margin follows the message view's offset height on the first pre-draw.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.utils.RoomUtils;
import com.eldanex.commerce.sdk.utils.WebManager;
import com.eldanex.commerce.sdk.webcmd.BaseWebViewClient;
import com.eldanex.commerce.sdk.webcmd.DefaultWebCmdHandler;
import com.eldanex.commerce.sdk.webcmd.WebCmdHandler;
import com.eldanex.commerce.ui.personal.RechargeFailActivity;

public class ChatPanelView extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {
	public static final String TAG = "MessageFragment";
	public static final int TYPE_PUBLIC = 0;
	public static final int TYPE_PRIVATE = 1;
	private static final int TIME_INTERVAL = 1000;
	public static boolean isPrivate = false;
	public BaseWebView msgWebView;
	private MsgWebViewClient msgWebViewClient;
	private int msgType;

	private BroadcastReceiver receiver;
	public boolean webviewHasFinished = false;
	private int fullHeight = -1;
	/**
	 * Raw screen coordinates of the most recent ACTION_UP, used to place the user menu where the
	 * user tapped.
	 */
	public int[] lastTouchPosition = new int[2];
	private Handler handler = new Handler();

	private UserMenuView userMenuView;

	RoomActivity roomActivity;
	private Context context;

	/**
	 * The context must be a RoomActivity. Any other context makes this cast throw
	 * ClassCastException.
	 */
	public ChatPanelView(Context context, int type) {
		super(context);
		roomActivity = (RoomActivity) context;

		msgType = type;
		this.context = context;
		init();
	}

	public void init() {
		LogUtils.i(TAG, "onCreateView");
		msgWebView = new BaseWebView(getContext());
		msgWebView.setHorizontalScrollBarEnabled(false);

		msgWebViewClient = new MsgWebViewClient();

		userMenuView = new UserMenuView(getContext());

		// The listener is registered before the WebView is added, so the margin is applied on its
		// first draw.
		sendNeedChangeHeight();

		addView(msgWebView);

		initWebView(msgWebView, WebManager.getRoomMessageUrl());
	}

	public void sendNeedChangeHeight() {
		msgWebView.getViewTreeObserver().addOnPreDrawListener(this);
	}

	/**
	 * Sets the bottom margin to the message view's offset height, then removes itself, so it runs
	 * once for each call to sendNeedChangeHeight. Returning false cancels the current draw so the
	 * next pass uses the new layout params.
	 */
	@Override
	public boolean onPreDraw() {
		LayoutParams params = (LayoutParams) msgWebView.getLayoutParams();
		int messageHeight = roomActivity.messageView.getOffHeight();
		// Recorded only on the first pass, while it is still negative.
		if (fullHeight < 0) {
			fullHeight = msgWebView.getHeight();
		}
		params.setMargins(0, 0, 0, messageHeight);
		msgWebView.setLayoutParams(params);

		msgWebView.getViewTreeObserver().removeOnPreDrawListener(this);
		return false;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView(WebView webView, String url) {
		webView.requestFocusFromTouch();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(msgWebViewClient);
		// Exposed to the page as window.guagua, which is the name the private-message wrapper in
		// appendCallBackString calls.
		webView.addJavascriptInterface(new CallBackListener(), "guagua");
		webView.loadUrl(url);
	}

	@Override
	protected void onAttachedToWindow() {
		// Registration happens on attach and unregistration on detach, so every attach must be
		// matched by a detach.
		receiver = new MyReceiver();
		context.registerReceiver(receiver, new IntentFilter("com.eldanex.action.LOGINSECCESS"));
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		context.unregisterReceiver(receiver);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only the finger-up position is recorded. Calling super leaves interception behaviour
		// unchanged.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			lastTouchPosition[0] = (int) ev.getRawX();
			lastTouchPosition[1] = (int) ev.getRawY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	public class CallBackListener {
		public void onCallBack(String result, boolean isPrivate) {

			// Boolean.parseBoolean gives true only for "true" in any letter case. Every other
			// value, including null, gives false. The result is only logged.
			boolean flag = Boolean.parseBoolean(result);
			LogUtils.i(TAG, "onCallBack flag:" + flag + " isPrivae:" + isPrivate + " result:" + result);
		}

	}

	public void clearChat() {
		if (msgWebView != null) {
			msgWebView.loadUrl("javascript:clearChat()");
		}
	}

	/**
	 * For data "addMsg(x)", a private message becomes
	 * "javascript:window.guagua.onCallBack(addMsg(x),true)", so the page's return value comes back
	 * to CallBackListener. A public message becomes "javascript:addMsg(x)".
	 */
	private String appendCallBackString(String data, boolean isPrivate) {
		if (isPrivate) {
			return "javascript:window.guagua.onCallBack(" + data + "," + isPrivate + ")";
		} else {
			return "javascript:" + data;
		}
	}

	private long lastUpdateTime;

	public void loadUrl(String url, boolean isPrivate, boolean addToCache, int roomId) {
		String s = appendCallBackString(url, isPrivate);
		if (msgWebView != null) {
			LogUtils.d("chatPanelView", s);
			msgWebView.loadUrl(s);
		}
		// Every private message counts as one unread message, even when the WebView is null and
		// nothing is loaded.
		if (isPrivate) {
			LiveRoomManager.getInstance().unreadPrivateMsgCount++;
			LogUtils.i(TAG, s);
		}

	}

	public void resizeLayoutParams(int height) {
		ViewGroup.LayoutParams p = msgWebView.getLayoutParams();
		p.height = height;
		msgWebView.setLayoutParams(p);
	}

	private class MsgWebViewClient extends BaseWebViewClient {

		/**
		 * Overrides route page commands to the hosting RoomActivity instead of the defaults in
		 * DefaultWebCmdHandler.
		 */
		private WebCmdHandler msgWebCmdHandler = new DefaultWebCmdHandler(roomActivity) {

			@Override
			public void onEnterLogin() {
				int currentItem = roomActivity.contentViewPager.getCurrentItem();
				LogUtils.i("ShowContentVp", "currentItem--" + currentItem);
				super.onEnterLogin();
			}

			@Override
			public void enterWeb(String url, String activityid) {
				// Both arguments are ignored. The call only asks the room callback to open the
				// game page.
				LiveSDKManager.getInstance().getmRoomCallBack().openGamePage();
			}

			@Override
			public void enterWeb(String url) {
			}

			@Override
			public void onClickUser(String cuid, String nickname, String plat, String identity) {
				// The menu opens only for a non-empty cuid that parses to a user currently in the
				// room. It is placed at the last recorded tap position.
				if (!TextUtils.isEmpty(cuid)) {
					final RoomUser user = LiveRoomManager.getInstance().getRoomUser(Utils.parseStr2Long(cuid));
					if (user != null) {
						roomActivity.messageView.setSelectedUser(user);
						userMenuView.show(msgWebView, cuid, nickname, lastTouchPosition[0], lastTouchPosition[1],
								new UserMenuView.UserMenuListener() {

									@Override
									public void onSendMsgSelected(String name) {
										roomActivity.popSendMsg(user, "内容区");
									}

									@Override
									public void onSendGiftSelected(String name) {
										roomActivity.popSendGift(user, true, "内容区");
									}
								});
					}
				}
			}

			@Override
			public void enterRecharge(String agentId, String rechargeType, String rechargeHmac, String activityid,
					String orderfee) {
				// 防止短时间内重复进入充值
				if (System.currentTimeMillis() - lastUpdateTime >= TIME_INTERVAL) {
					lastUpdateTime = System.currentTimeMillis();
					LogUtils.i(TAG, "EnterRecharge");

					String anchorId = RoomLoader.getInstance().getMicAnchorIds();
					// The extras are written onto the RoomActivity's own intent, not a new one.
					roomActivity.getIntent().putExtra("FromWhichActivity", roomActivity.getClass().getName());
					roomActivity.getIntent().putExtra(RechargeFailActivity.Root_From,
							"RoomActivity:" + roomActivity.roomId);
					RoomUtils.enterSelectRechargeType(roomActivity, String.valueOf(roomActivity.roomId), anchorId,
							false);
				}
			}


			@Override
			public void showRequestSongDialog() {
				RoomUtils.popRequestSongDialog(roomActivity);
			}
			
			@Override
			public void popGiftDialog() {
				roomActivity.giftDialog.show();
			}
		};

		public MsgWebViewClient() {
			setWebCmdHandler(msgWebCmdHandler);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			{
				setWebParams();
			}
			webviewHasFinished = true;
			// The public panel shows fun message 1 on every page load. Message 2 appears only once
			// per activity, guarded by request_song_hasShown, and only in a request-song room.
			if (msgType == TYPE_PUBLIC) {
				RoomLoader.getInstance().showFunMessage(1);
				if (!roomActivity.request_song_hasShown && roomActivity.isRequestSongRoom) {
					roomActivity.request_song_hasShown = true;
					RoomLoader.getInstance().showFunMessage(2);
				}
			}
		}

		private void setWebParams() {
			// When webParams is null, nothing is sent to the page.
			if (WebManager.webParams != null) {
				String url = "javascript:setParams('" + WebManager.webParams + "')";
				loadUrl(url, false, false, 0);
			}
		}

	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared ignoring case. A public panel shows fun message 1, and any
			// other panel clears its chat.
			if (intent.getAction().equalsIgnoreCase("com.eldanex.action.LOGINSECCESS")) {
				if (msgType == TYPE_PUBLIC) {
					RoomLoader.getInstance().showFunMessage(1);
				} else {
					clearChat();
				}
			}
		}

	}
}
