/*
 * Lets the user sign in with an account and password and remembers the last account that signed in
 * successfully. onCreate reads the saved account name, registers for events and prefills the form.
 * A click on the login button runs canLogin and then accountLogin, which converts the account with
 * buildJuAccount, sends the request through HomeRequest and shows a loading dialog. The result
 * comes back as a LoginResolve event on the main thread in onEventLoginRs. That handler hides the
 * dialog, and on success it saves the typed account and closes the screen.
 */
package com.eldanex.commerce.ui.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.LoginResolve;
import com.eldanex.commerce.contant.ApiConstant;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.app.ActivityStack;
import com.eldanex.commerce.lib.widget.ui.GButton;
import com.eldanex.commerce.lib.widget.ui.GEditText;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.utils.SharedPrefUtil;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;
import com.eldanex.commerce.utils.UIUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountLoginActivity extends LiveBaseFragmentActivity implements View.OnClickListener {
	private final static String Tag = "AccountLoginActivity";
	/**
	 * Name of the preferences file that onCreate reads and onEventLoginRs writes; both must use
	 * the same name or the prefill never sees the saved account.
	 */
	private String LOGIN_INFO = "login_info";
	private static final String QIXI_PACKAGE_NAME = "com.eldanex.qixicommerce";
	private GEditText account_login_account;
	private GEditText account_login_pwd;
	private GButton account_login_botton;
	private Dialog mAnimLoadingDialog;
	/**
	 * 上次登陆成功的GUAGUAid
	 */
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_activity_account_login);

		// The empty default leaves the account field blank, and initView then skips moving the
		// focus.
		username = getSharedPreferences(LOGIN_INFO, MODE_PRIVATE).getString("username", "");
		setTitle(R.string.account_login_title);
		// This registration is what lets onEventLoginRs receive the LoginResolve for the request
		// sent in accountLogin; onDestroy removes it.
		EventBusManager.getInstance().register(this);
		ActivityStack.add(this);
		initView();
	}

	private void initView() {
		account_login_account = (GEditText) findViewById(R.id.account_login_account);
		account_login_pwd = (GEditText) findViewById(R.id.account_login_pwd);

		account_login_botton = (GButton) findViewById(R.id.account_login_botton);
		account_login_botton.setOnClickListener(this);

		// When an account is prefilled, focus goes to the password field so the user only has to
		// type the password.
		if (!TextUtils.isEmpty(username)) {
			account_login_account.setText(username);
			account_login_pwd.setFocusable(true);
			account_login_pwd.setFocusableInTouchMode(true);
			account_login_pwd.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_login_botton:
			if (canLogin()) {
				accountLogin();
			}
			break;

		default:
			break;
		}
	}

	public void accountLogin() {
		if (!Utils.isNetworkConnected(this)) {
			toast(R.string.live_net_error);
			return;
		}
		// On a forbidden device no request is sent and no loading dialog appears; only the notice
		// dialog is shown.
		if (!LiveSDKManager.getInstance().isDeviceForbidden()) {
			String id = buildJuAccount(account_login_account.getText().toString());
			String pwd = account_login_pwd.getText().toString();
			new HomeRequest().accountLogin(id, pwd);
			// The loading dialog stays up until onEventLoginRs dismisses it, on success or on
			// failure.
			mAnimLoadingDialog = UIUtils.showAnimLoading(this, "", false, false);
		} else {
			showDlg(R.string.tips_device_forbidden);
		}
	}

	private void showDlg(final int msgRes) {
		String msg = getString(msgRes);
		String cancel = getString(R.string.btn_cancel);
		String ok = getString(R.string.btn_ok);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				default:
					break;
				}
			}
		};
		UIUtils.showDialog(this, null, msg, ok, cancel, listener, null, true);
	}

	/**
	 * Numeric accounts from 0 to 7999999, or from 9000000 to 1000000000, get JUHE_UID_PREFIX added
	 * in front, so "12345" becomes the prefix followed by "12345". A value such as "8500000" or
	 * "2000000000" is returned as typed.
	 */
	private String buildJuAccount(String acc) {
		String returnValue = acc;
		try {
			Long accountValue = Long.parseLong(acc);
			if ((accountValue >= 0 && accountValue < 8000000)
					|| (accountValue >= 9000000 && accountValue <= 1000000000)) {
				returnValue = (ApiConstant.JUHE_UID_PREFIX + accountValue) + "";
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.e(Tag, "========>buildJuAccount:" + "returnValue=" + returnValue);
		return returnValue;
	}

	/**
	 * The account is checked before the password, so at most one toast appears, naming the first
	 * empty field.
	 */
	private boolean canLogin() {
		boolean isCanLogin = false;
		if (TextUtils.isEmpty(account_login_account.getText())) {
			toast(R.string.text_input_guaguaid);
		} else if (TextUtils.isEmpty(account_login_pwd.getText())) {
			toast(R.string.text_input_pwd);
		} else {
			isCanLogin = true;
		}
		return isCanLogin;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventLoginRs(LoginResolve loginResolve) {
		LogUtils.e(Tag, "==============>333333 onEventLoginRs:");
		if (loginResolve.isSuccess()) {
			UIUtils.dismissAnimLoading(mAnimLoadingDialog);
			LogUtils.d("LOGIN", "" + loginResolve.uid);
			toast("登录成功");
			SharedPrefUtil sp = new SharedPrefUtil(this, LOGIN_INFO);
			// The raw text the user typed is saved, not the prefixed id, so the next prefill shows
			// what the user entered.
			sp.putString("username", account_login_account.getText().toString());
			sp.commit();
			finish();
		} else {
			toast(loginResolve.getMessage());
			UIUtils.dismissAnimLoading(mAnimLoadingDialog);
		}
	}

	@Override
	protected void onDestroy() {
		EventBusManager.getInstance().unregister(this);
		ActivityStack.remove(this);
		super.onDestroy();
	}
}
