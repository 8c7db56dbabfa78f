package com.eldanex.commerce.bean;

import android.content.Context;

import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.lib.bean.BaseBean;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.logic.UserManager;

import org.json.JSONObject;

/**
 * The QQ sign-in of the user: the tokens the QQ login answered with (expires_in in seconds) and
 * the QQ name and head image. Saved in the "QQUserInfo" preferences, where expires_in is kept as
 * the moment of expiry in milliseconds (UserManager.restoreQQUserInfo reads it back).
 */
public class QQUserInfo extends BaseBean {
    private static final long serialVersionUID = 1L;
    public String openid;
    public String access_token;
    public String expires_in;
    public String pay_token;
    public String pf;
    public String pfkey;
    public String qq_name;
    public String qq_head_img;

    public QQUserInfo() {
    }

    public QQUserInfo(JSONObject json) {
        openid = getString(json, "openid");
        access_token = getString(json, "access_token");
        expires_in = getString(json, "expires_in");
        pay_token = getString(json, "pay_token");
        pf = getString(json, "pf");
        pfkey = getString(json, "pfkey");
    }

    public void saveQQUserInfo() {
        Context context = LiveApplication.getInstance();
        long expireAt = System.currentTimeMillis() + Utils.parseStr2Long(expires_in) * 1000;
        PreferencesUtils.putSharePref(context, UserManager.SP_NAME, "openid", openid);
        PreferencesUtils.putSharePref(context, UserManager.SP_NAME, "access_token", access_token);
        PreferencesUtils.putSharePref(context, UserManager.SP_NAME, "expires_in", "" + expireAt);
        PreferencesUtils.putSharePref(context, UserManager.SP_NAME, "pay_token", pay_token);
        PreferencesUtils.putSharePref(context, UserManager.SP_NAME, "pf", pf);
        PreferencesUtils.putSharePref(context, UserManager.SP_NAME, "pfkey", pfkey);
        UserManager.setQQuser(null);
    }

    public void saveQQUserName() {
        Context context = LiveApplication.getInstance();
        PreferencesUtils.putSharePref(context, UserManager.SP_NAME, "qq_name", qq_name);
        PreferencesUtils.putSharePref(context, UserManager.SP_NAME, "qq_head_img", qq_head_img);
    }
}
