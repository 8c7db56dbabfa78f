/*
 * A login screen that signs a user in with a typed account and password, or through QQ, WeChat or
 * Weibo, and then either opens the main screen or just returns a result. Account login and both
 * third-party flows end by calling a HomeRequest method. onEventLoginRs receives LoginResolve
 * events on the main thread and finishes the login. WeChat and Weibo go through ShareSDK, whose
 * listener posts to a handler that reads the stored token. QQ goes through the Tencent SDK, which
 * fetches the profile and then the unionid over HTTP before making the same bind-login call. The
 * loading dialog is shared state: every login entry point opens it, and the success, error and
 * cancel paths close it.
 */
package com.eldanex.commerce.ui.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.AppLiveUserInfo;
import com.eldanex.commerce.bean.LoginResolve;
import com.eldanex.commerce.bean.QQUserInfo;
import com.eldanex.commerce.contant.ApiConstant;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.http.VolleyManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.app.ActivityStack;
import com.eldanex.commerce.lib.widget.app.BaseFragmentActivity;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.logic.LogManager;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.sdk.utils.SharedPrefUtil;
import com.eldanex.commerce.utils.UIUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LoginActivity extends BaseFragmentActivity implements ApiConstant {
	private static final String TAG = "LoginActivity";
	/**
	 * These codes are for setResult. Only RESULT_LOGIN_SUCCESS is set, in doLoginSuccess.
	 */
	public static final int RESULT_LOGIN_SUCCESS = 10001;
	public static final int RESULT_LOGIN_FAIL = 10002;

	/**
	 * Read from the FINISH_ONLY extra. When it is true, a successful login only sets the result
	 * and finishes, and does not open MainActivity2.
	 */
	private boolean isNoNeedJump = false;
	public static final String FINISH_ONLY = "finish_only";
	private static final String LOGIN_INFO = "login_info";
	private static final String ACCOUNT_CACHE_KEY = "username";
	private EditText etAccount, etPwd;
	private View service_rule;
	private ImageView ivLoginBg;
	static final String CLAUSE_LINK = "file:///android_asset/webhtml/cause.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which runs a few lines below;
		// requesting them afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		LogUtils.d(LogManager.LOGIN_LOG, TAG, "CLASS LoginActivity,FUNC onCreate(),RUN...");
		// This is paired with unregister in onDestroy, so onEventLoginRs receives events only
		// while the activity exists.
		EventBusManager.getInstance().register(this);
		mQueue = Volley.newRequestQueue(this);
		ActivityStack.add(this);
		setContentView(R.layout.li_activity_login);
		initView();
	}

	private void initView() {
		service_rule = findViewById(R.id.service_rule);
		service_rule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(LoginActivity.this, WebViewActivity.class);
				intent1.putExtra("url", "file:///android_asset/webhtml/cause.html");
				startActivity(intent1);
			}
		});

		isNoNeedJump = getIntent().getBooleanExtra(FINISH_ONLY, false);
		etAccount = (EditText) findViewById(R.id.et_account);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		initEtAccountWithCacheData();
		initAnim();
	}

	/**
	 * 设置动画
	 */
	ScaleAnimation scaleAnimation1;

	private void initAnim() {
		ivLoginBg = (ImageView) findViewById(R.id.iv_login_bg);
		if (ivLoginBg.getVisibility() == View.VISIBLE) {
			// The image scales from 1.0 to 1.3 around its centre over 5000 ms, then reverses. A
			// repeat count of -1 makes this loop forever. If the image is not visible,
			// scaleAnimation1 stays null, and onDestroy checks for that.
			scaleAnimation1 = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation1.setRepeatMode(Animation.REVERSE);
			scaleAnimation1.setRepeatCount(-1);
			scaleAnimation1.setDuration(5000);
			ivLoginBg.startAnimation(scaleAnimation1);
		}
	}

	private void initEtAccountWithCacheData() {
		// 读取最后登录的账号
		if (etAccount != null) {
			// Falls back to an empty string when no account has been cached yet. The cached value
			// is the raw text from the field, before buildJuAccount changes it.
			String cacheAccount = getSharedPreferences(LOGIN_INFO, MODE_PRIVATE).getString(ACCOUNT_CACHE_KEY, "");
			etAccount.setText(cacheAccount);

		}
	}

	@Override
	protected boolean hasCustomTitle() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This only warns. The login buttons stay usable, and onAccountLogin checks the network
		// again itself.
		if (!Utils.isNetworkAvailable(this)) {
			ToastUtils.showToast(LoginActivity.this, R.string.network_unreachable, true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops late login events from reaching a destroyed activity. The
		// animation is cancelled only if initAnim created it.
		EventBusManager.getInstance().unregister(this);
		mQueue.stop();
		if (scaleAnimation1 != null) {
			scaleAnimation1.cancel();
			ivLoginBg.clearAnimation();
		}
		ActivityStack.remove(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does not just close this screen; it calls exitApp on the application instead of
		// super.
		LiveApplication.getInstance().exitApp();
	}

	/**
	 * Created in onCreate and stopped in onDestroy.
	 */
	private RequestQueue mQueue;
	/******************************* 第三方登录 ****************************/
	public static final String TENCENT_LOGIN_SCOPE = "all";
	private Tencent mTencent;
	private Dialog mAnimLoadingDialog;// 动画加载

	/**
	 * qq登录
	 * 
	 * @param v
	 */
	public void onQQLogin(View v) {
		if (!LiveSDKManager.getInstance().isDeviceForbidden()) {
			mAnimLoadingDialog = UIUtils.showAnimLoading(this, "", false, false);
			if (mTencent == null) {
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", LoginActivity.this);
			}

			if (baseUiListener == null) {
				baseUiListener = new BaseUiListener();
			}
			// Logging out before login forces a fresh authorization, so BaseUiListener always gets
			// a new token rather than a cached session.
			mTencent.logout(this);
			mTencent.login(LoginActivity.this, TENCENT_LOGIN_SCOPE, baseUiListener);
		} else {
			showDlg(R.string.tips_device_forbidden);
		}
	}

	/**
	 * 微信登陆
	 * 
	 * @param v
	 */
	public void onWXLogin(View v) {
		if (!LiveSDKManager.getInstance().isDeviceForbidden()) {
			mAnimLoadingDialog = UIUtils.showAnimLoading(this, "", false, false);
			mPlatform = ShareSDK.getPlatform(this, Wechat.NAME);
			authorize();
		} else {
			showDlg(R.string.tips_device_forbidden);
		}
	}

	/**
	 * 微博登录
	 * 
	 * @param v
	 */
	public void onWBLogin(View v) {
		if (!LiveSDKManager.getInstance().isDeviceForbidden()) {
			mAnimLoadingDialog = UIUtils.showAnimLoading(this, "", false, false);
			mPlatform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			authorize();
		} else {
			showDlg(R.string.tips_device_forbidden);
		}
	}

	/**
	 * Set in the handler for WeChat and Weibo. For any other platform name it keeps its previous
	 * value, which starts at 0.
	 */
	private int platyId;// 平台id：微信：2240 qq：2230 微博：2229消息
	public static final int PLATFORMOK = 0;
	public static final int NOCLIENTERROR = 1;

	private void authorize() {
		mPlatform.setPlatformActionListener(paListener);
		// 授权
		if (mPlatform.isAuthValid()) {
			// Removing a still-valid authorization makes showUser ask the user again instead of
			// reusing the old token.
			mPlatform.removeAccount();
		}
		mPlatform.SSOSetting(false);
		// The result arrives in paListener. onComplete with ACTION_USER_INFOR leads to the
		// PLATFORMOK message.
		mPlatform.showUser(null);// 执行登录，登录后在回调里面获取用户资料
	}

	private PlatformActionListener paListener = new PlatformActionListener() {
		// 成功
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
			LogUtils.e("aaa", "========>onComplete:" + action + ":data=" + hashMap.toString());
			// Other action codes are logged and ignored. Only a completed user-info fetch moves
			// the login forward.
			if (action == Platform.ACTION_USER_INFOR) {// 赋值
				mHandler.sendEmptyMessage(PLATFORMOK);
			}
		}

		/**
		 * 失败
		 */
		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			Log.e(TAG, "========>onError:" + i);
			// 是否安装客户端
			if (null != throwable) {
				String expName = throwable.getClass().getSimpleName();
				// The exception is matched by its simple class name, so no WeChat exception
				// classes need importing. Only these three names trigger the extra "client not
				// installed" message; every error still shows the generic toast below.
				if ("WechatClientNotExistException".equals(expName)
						|| "WechatTimelineNotSupportedException".equals(expName)
						|| "WechatFavoriteNotSupportedException".equals(expName)) {
					mHandler.sendEmptyMessage(NOCLIENTERROR);
				}
			}
			ToastUtils.showToast(LoginActivity.this, R.string.live_login_qq_error, true);
			UIUtils.dismissAnimLoading(mAnimLoadingDialog);
			// Dropping the authorization means the next attempt starts from scratch instead of
			// reusing a failed session.
			platform.removeAccount();// 登录失败，移除授权状态
		}

		// 取消授权
		@Override
		public void onCancel(Platform platform, int i) {
			Log.e(TAG, "========>onCancel:");
			ToastUtils.showToast(LoginActivity.this, R.string.live_login_qq_cancel, true);
			UIUtils.dismissAnimLoading(mAnimLoadingDialog);
			platform.removeAccount();
		}
	};

	private Platform mPlatform;
	/**
	 * This handler is created in a field initializer while the activity is built, so it runs on
	 * the main thread. The ShareSDK callbacks reach the UI and the request through it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PLATFORMOK:// 获取第三方的key 和id
				PlatformDb platformDb = mPlatform.getDb();// 获取数据库中的数据
				String userid = platformDb.getUserId();// 获取授权用户id
				long expiresin = platformDb.getExpiresIn();
				String token = platformDb.getToken(); // 获取授权token
				String unionid = "";
				if (mPlatform.getName().equals(Wechat.NAME)) {// 根据第三方的 id来判断第三方平台
					unionid = platformDb.get("unionid");
					platyId = 2240;// 微信的id
				} else if (mPlatform.getName().equals(SinaWeibo.NAME)) {
					unionid = userid;// 为了判断第三方平台所用。没其他意义
					platyId = 2229;

				}
				// Worked example for the expiry: expiresin is treated as seconds and added to the
				// current time in milliseconds. An expiresin of 7200 gives now plus 7,200,000 ms.
				new HomeRequest().sendThridBindLogin(token, System.currentTimeMillis() + 1000 * expiresin, userid,
						platyId, unionid);

				break;
			case NOCLIENTERROR:// 没有安装第三方的客户端，获其他错误
				ToastUtils.showToast(LoginActivity.this, getString(R.string.tips_no_install_weichat_app), true);
				UIUtils.dismissAnimLoading(mAnimLoadingDialog);
				break;
			}
		};
	};
	/**
	 * Written only by the QQ flow's response parser. If a response has no unionid entry, the value
	 * from an earlier QQ attempt, or the empty string, is sent.
	 */
	String unionid = "";

	private BaseUiListener baseUiListener = null;

	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {

			// A response without openid is ignored. The loading dialog is then left for the other
			// callbacks to close.
			if (((JSONObject) response).has("openid")) {// 登陆成功
				UserManager.clearUser();
				final QQUserInfo info = new QQUserInfo((JSONObject) response);
				info.saveQQUserInfo(); // 保存QQ信息到本地
				UserInfo userInfo = new UserInfo(LoginActivity.this, mTencent.getQQToken()); // 获得用户的信息
				userInfo.getUserInfo(new IUiListener() {
					@Override
					public void onComplete(Object result) {
						try {
							JSONObject jObj = (JSONObject) result;
							info.qq_name = jObj.getString("nickname");
							info.qq_head_img = jObj.getString("figureurl_qq_1");
							info.saveQQUserName(); // 保存QQ昵称信息到本地

							// 第三方登录（必须传入unionid）
							StringRequest postStringRequest = new StringRequest(Request.Method.GET,
									"https://graph.qq.com/oauth2.0/me?access_token=" + info.access_token
											+ "&unionid=1",

									new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											LogUtils.e("aaa", "response:" + response);
											// The body is taken to hold one brace-delimited
											// object. Its text between the first "{" and the first
											// "}" is split on commas. For a piece like
											// "unionid":"abc", colon+2 skips the colon and the
											// opening quote, and length-1 drops the closing quote,
											// leaving abc.
											int start = response.indexOf("{");
											int end = response.indexOf("}");
											String str2 = response.substring(start + 1, end);
											String[] strList = str2.split(",");
											for (String str : strList) {
												if (str.contains("unionid")) {
													int colon = str.indexOf(":");
													unionid = str.substring(colon + 2, str.length() - 1);
												}
											}
											// expires_in is parsed as seconds and turned into an
											// absolute time in milliseconds. 2230 is the QQ value
											// that the WeChat and Weibo paths replace with their
											// own ids. A non-numeric expires_in throws here.
											new HomeRequest().sendThridBindLogin(info.access_token,
													System.currentTimeMillis() + 1000
															* Long.parseLong(info.expires_in),
													info.openid, 2230, unionid);
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											ToastUtils.showToast(LoginActivity.this, R.string.live_login_qq_error, true);
											UIUtils.dismissAnimLoading(mAnimLoadingDialog);
										}
									});
							// The request goes out through the shared VolleyManager, not mQueue.
							// The success and error listeners above handle the result.
							VolleyManager.getInstance().request(postStringRequest);

						} catch (Exception e) {
						}
					}

					@Override
					public void onError(UiError uiError) {
					}

					@Override
					public void onCancel() {
					}
				});
			}

		}

		@Override
		public void onError(UiError uiError) {
			ToastUtils.showToast(LoginActivity.this, R.string.live_login_qq_error, true);
			UIUtils.dismissAnimLoading(mAnimLoadingDialog);
		}

		@Override
		public void onCancel() {
			ToastUtils.showToast(LoginActivity.this, R.string.live_login_qq_cancel, true);
			UIUtils.dismissAnimLoading(mAnimLoadingDialog);
		}

	}

	/**
	 * 跳到手机登录界面
	 */
	public void toAccountLogin(View v) {
		Intent intent = new Intent(this, AccountLoginActivity.class);
		startActivity(intent);
	}

	private void doLoginSuccess(AppLiveUserInfo info, boolean isOpenplat) {
		// A null info does nothing. If anything inside fails, the error is logged and the screen
		// stays open without setting a result.
		if (info != null) {
			try {
				UserManager.setLogin(info);
				if (!isNoNeedJump) {
					Intent intent = new Intent(LoginActivity.this, MainActivity2.class);
					// The extras of the intent that started this screen are copied over, so the
					// main screen gets whatever the caller passed, plus is_author.
					intent.putExtras(getIntent());
					intent.putExtra("is_author", info.is_author);
					UserManager.getUser().is_author = info.is_author;
					TalkingDataAppCpa.onLogin("" + info.guagua_id);
					startActivity(intent);
				}
				setResult(RESULT_LOGIN_SUCCESS);
				finish();
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventLoginRs(LoginResolve loginResolve) {
		LogUtils.d(LogManager.LOGIN_LOG, TAG, "CLASS LoginActivity,FUNC onEventLoginRs(),RUN...");
		LogUtils.e("LoginActivity", "============>111111onEventLoginRs");
		if (loginResolve.isSuccess()) {
			LogUtils.d("LOGINLOGIN", loginResolve.uid + "");
			UIUtils.dismissAnimLoading(mAnimLoadingDialog);
			// An accountStatus of 200 shows the account-forbidden dialog and stops the login. No
			// user is stored and the screen stays open.
			if (loginResolve.accountStatus == 200) {
				showDlg(R.string.tips_account_forbidden);
			} else {
				AppLiveUserInfo userInfo = new AppLiveUserInfo();
				userInfo.guagua_id = loginResolve.uid;
				userInfo.meck = loginResolve.meck;
				userInfo.guagua_name = loginResolve.nickName;
				userInfo.isNP = loginResolve.isNew;
				userInfo.isAdmin = loginResolve.isAdmin;
				userInfo.authtoken = loginResolve.webToken;
				userInfo.guagua_authtoken = loginResolve.guagua_authtoken;
				userInfo.is_author = loginResolve.is_author;
				// This caches the current text of the account field even when the login came from
				// a third-party platform.
				cacheUserAccount();
				doLoginSuccess(userInfo, true);
				LiveApplication app = (LiveApplication) getApplicationContext();
				app.reportDeviceToken();
			}
		} else {
			// Failures show the server message and close the loading dialog, so the user can try
			// again from the same screen.
			ToastUtils.showToast(this, loginResolve.getMessage());
			UIUtils.dismissAnimLoading(mAnimLoadingDialog);
		}
	}

	private void showDlg(int loginActivitySmsSendOften) {
		String msg = getString(loginActivitySmsSendOften);
		String negativeBtnText = getString(R.string.btn_cancel);
		String positiveBtnText = getString(R.string.btn_ok);
		DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both branches do nothing, so either button only closes the dialog. It is purely
				// informational.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					break;

				default:
					break;
				}
			}
		};
		UIUtils.showDialog(this, null, msg, positiveBtnText, negativeBtnText, cl,
				null, true);
	}

	private void cacheUserAccount() {
		if (etAccount != null) {
			SharedPrefUtil sp = new SharedPrefUtil(this, LOGIN_INFO);
			// The raw typed text is stored, not the prefixed form from buildJuAccount. On the next
			// start initEtAccountWithCacheData puts it back into the field, and buildJuAccount is
			// applied again at login.
			sp.putString(ACCOUNT_CACHE_KEY, etAccount.getText().toString());
			sp.commit();
		}
	}

	// 账号登录
	public void onAccountLogin(View view) {
		// The checks run in order: both fields filled, network connected, device not forbidden.
		// Only then is the request sent and the loading dialog shown.
		if (canLogin()) {
			if (!Utils.isNetworkConnected(this)) {
				toast(R.string.live_net_error);
				return;
			}
			if (!LiveSDKManager.getInstance().isDeviceForbidden()) {
				String account = buildJuAccount(etAccount.getText().toString());
				final String authnum = etPwd.getText().toString();
				new HomeRequest().accountLogin(account, authnum);
				mAnimLoadingDialog = UIUtils.showAnimLoading(this, "", false, false);
			} else {
				showDlg(R.string.tips_device_forbidden);
			}
		}
	}

	/**
	 * 员工账户号码处理
	 */
	private String buildJuAccount(String acc) {
		String returnValue = acc;
		try {
			Long aclong = Long.parseLong(acc);
			// Example: "12345" parses to 12345, which falls in 0 to 7,999,999, so it gets
			// JUHE_UID_PREFIX added. "8500000" falls in the gap and is sent as typed, as is
			// anything above 1,000,000,000, any negative number, and non-numeric text, which
			// throws and is caught.
			if (aclong >= 0 && aclong < 8000000 || aclong >= 9000000 && aclong <= 1000000000) {
				returnValue = String.valueOf(JUHE_UID_PREFIX + aclong);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	// 必须输入账号和密码
	private boolean canLogin() {
		boolean can = false;
		// Returns false with no message if either view is missing. The account field is checked
		// first, so only the first empty field gets a toast.
		if (etAccount != null && etPwd != null) {
			if (TextUtils.isEmpty(etAccount.getText())) {
				toast(R.string.text_input_guaguaid);
			} else {
				if (TextUtils.isEmpty(etPwd.getText())) {
					toast(R.string.text_input_pwd);
				} else {
					can = true;
				}
			}
		}
		return can;
	}

	protected void toast(int resId) {
		// The toast appears only when isVisible() returns true, so validation messages are dropped
		// while the screen is not shown.
		if (isVisible()) {
			ToastUtils.showToast(this, resId, true);
		}
	}

}
