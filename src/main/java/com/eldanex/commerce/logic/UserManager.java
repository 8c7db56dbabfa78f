/*
 * Keeps the signed-in account and the QQ sign-in data behind static methods. The account lives in
 * a database reached through the account DAO and is cached in mUserInfo. Each write goes to the
 * DAO first and then drops the cache, so the next getUser call reloads it. QQ data is read from
 * the "QQUserInfo" shared preferences into mQQUserInfo on first use. setLogin also pushes the
 * admin flag into LiveSDKManager, and clearUser wipes the database record, the preferences and
 * both caches.
 */
package com.eldanex.commerce.logic;

import android.content.Context;
import android.text.TextUtils;

import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.bean.AppLiveUserInfo;
import com.eldanex.commerce.bean.QQUserInfo;
import com.eldanex.commerce.db.QiQiAccountDao;
import com.eldanex.commerce.db.QiQiDao;
import com.eldanex.commerce.db.QiQiDb;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.sdk.LiveSDKManager;

public final class UserManager {

    public static final String SP_NAME = "QQUserInfo";
    /**
     * Cached account. Null means the next read reloads from the DAO; it does not by itself mean
     * signed out.
     */
    private static AppLiveUserInfo mUserInfo;
    /**
     * Opened once when the class loads. Each method checks it for null and skips the database step
     * when it is missing.
     */
    private static QiQiAccountDao mQiQiAccountDao = (QiQiAccountDao) QiQiDb.getInstance()
            .open(QiQiDao.Dao.ACCOUNT);

    public static long getUserID() {
        AppLiveUserInfo user = getUser();
        // -1 marks "no account", and callers such as updateUser pass it straight to the DAO.
        return user != null ? user.guagua_id : -1;
    }

    public static String getUserName() {
        AppLiveUserInfo user = getUser();
        return user == null ? "" : user.guagua_name;
    }

    public static String getMeck() {
        AppLiveUserInfo user = getUser();
        return user == null ? "" : user.meck;
    }

    public static String getAuthToken() {
        AppLiveUserInfo user = getUser();
        return user == null ? "" : user.authtoken;
    }

    public static boolean isQQLogin() {
        // QQ login needs an open id, an access token and a positive remaining lifetime in seconds,
        // as computed by restoreQQUserInfo.
        return !(TextUtils.isEmpty(getOpenId()) || TextUtils.isEmpty(getAccessToken())
                || getExpiresIn() <= 0);
    }

    public static boolean isLogin() {
        AppLiveUserInfo user = getUser();
        return user != null && !TextUtils.isEmpty(String.valueOf(user.guagua_id))
                && !TextUtils.isEmpty(user.meck) && !TextUtils.isEmpty(user.authtoken);
    }

    /**
     * appUser must not be null, because its isAdmin field is read after saving.
     */
    public static void setLogin(AppLiveUserInfo appUser) {
        if (mQiQiAccountDao != null) {
            mQiQiAccountDao.saveUser(appUser);
        }
        // Dropping the cache makes the next getUser read back the saved row rather than keep the
        // passed object.
        mUserInfo = null;
        // Only isAdmin == 1 grants admin rights in LiveSDKManager; any other value clears them.
        if (appUser.isAdmin == 1) {
            LiveSDKManager.getInstance().setIsAdmin(true);
        } else {
            LiveSDKManager.getInstance().setIsAdmin(false);
        }
    }

    public static void setLoginPeriod(AppLiveUserInfo appUser) {
        if (mQiQiAccountDao != null) {
            mQiQiAccountDao.saveUserForPeriod(appUser);
        }
        mUserInfo = null;
    }

    public static AppLiveUserInfo getUser() {
        if (mUserInfo == null && mQiQiAccountDao != null) {
            mUserInfo = mQiQiAccountDao.getUser();
        }
        return mUserInfo;
    }

    private static QQUserInfo mQQUserInfo;

    public static QQUserInfo getQQuser() {
        if (mQQUserInfo == null) {
            mQQUserInfo = restoreQQUserInfo();
        }

        // If the cached object has no name, for example one handed in through setQQuser, the head
        // image and name are re-read from preferences.
        if (TextUtils.isEmpty(mQQUserInfo.qq_name)) {
            mQQUserInfo.qq_head_img = PreferencesUtils.getSharePrefStr(
                    LiveApplication.getInstance(), SP_NAME, "qq_head_img");
            mQQUserInfo.qq_name = PreferencesUtils.getSharePrefStr(LiveApplication.getInstance(),
                    SP_NAME, "qq_name");
        }

        return mQQUserInfo;
    }

    /**
     * Only replaces the in-memory copy; nothing is written to preferences.
     */
    public static void setQQuser(QQUserInfo qqUserInfo) {
        mQQUserInfo = qqUserInfo;
    }

    public static void deleteUser() {
        if (mQiQiAccountDao != null) {
            // The DAO is asked for its own id here instead of getUserID, so the cached account is
            // not consulted.
            mQiQiAccountDao.deleteUser(mQiQiAccountDao.getUserID());
        }
        mUserInfo = null;
    }

    public static void clearUser() {
        if (mQiQiAccountDao != null) {
            // The DAO's clearUser runs before deleteUser. clearQQUserInfo resets the stored fields
            // but not mQQUserInfo, which is why both caches are nulled at the end.
            mQiQiAccountDao.clearUser();
        }
        deleteUser();
        clearQQUserInfo();
        mUserInfo = null;
        mQQUserInfo = null;
    }

    public static void updateUser(String image) {
        if (mQiQiAccountDao != null) {
            mQiQiAccountDao.updateUser(image, getUserID());
        }

        mUserInfo = null;
    }

    public static String getOpenId() {
        QQUserInfo qquser = getQQuser();
        return qquser == null ? "" : qquser.openid;
    }

    public static String getAccessToken() {
        QQUserInfo qquser = getQQuser();
        return qquser == null ? "" : qquser.access_token;
    }

    public static long getExpiresIn() {
        QQUserInfo qquser = getQQuser();
        return qquser == null ? -1 : Utils.parseStr2Long(qquser.expires_in);
    }

    public static QQUserInfo restoreQQUserInfo() {
        String expire = PreferencesUtils.getSharePrefStr(LiveApplication.getInstance(), SP_NAME,
                "expires_in");
        // The stored expires_in is an absolute time in milliseconds, and this turns it into the
        // seconds left. For example, a stored 1,000,060,000 with a clock of 1,000,000,000 gives
        // 60. A time in the past gives a negative value, which isQQLogin rejects.
        long cur = (Utils.parseStr2Long(expire) - System.currentTimeMillis()) / 1000;
        Context mContext = LiveApplication.getInstance();
        QQUserInfo qquser = new QQUserInfo();
        qquser.expires_in = "" + cur;
        qquser.openid = PreferencesUtils.getSharePrefStr(mContext, SP_NAME, "openid");
        qquser.access_token = PreferencesUtils.getSharePrefStr(mContext, SP_NAME, "access_token");
        qquser.pay_token = PreferencesUtils.getSharePrefStr(mContext, SP_NAME, "pay_token");
        qquser.pfkey = PreferencesUtils.getSharePrefStr(mContext, SP_NAME, "pfkey");
        qquser.pf = PreferencesUtils.getSharePrefStr(mContext, SP_NAME, "pf");
        qquser.qq_head_img = PreferencesUtils.getSharePrefStr(mContext, SP_NAME, "qq_head_img");
        qquser.qq_name = PreferencesUtils.getSharePrefStr(mContext, SP_NAME, "qq_name");
        return qquser;
    }

    public static void clearQQUserInfo() {
        Context mContext = LiveApplication.getInstance();
        PreferencesUtils.putSharePref(mContext, SP_NAME, "openid", "");
        // Expiry is reset to zero, a time long past, so a later restore computes a negative
        // lifetime.
        PreferencesUtils.putSharePref(mContext, SP_NAME, "expires_in", "" + 0);
        PreferencesUtils.putSharePref(mContext, SP_NAME, "access_token", "");
        PreferencesUtils.putSharePref(mContext, SP_NAME, "pay_token", "");
        PreferencesUtils.putSharePref(mContext, SP_NAME, "pfkey", "");
        PreferencesUtils.putSharePref(mContext, SP_NAME, "qq_head_img", "");
        PreferencesUtils.putSharePref(mContext, SP_NAME, "qq_name", "");
        PreferencesUtils.putSharePref(mContext, SP_NAME, "pf", "");
    }

    public static void updateUserFace(String filePath) {
        if (mQiQiAccountDao != null) {
            mQiQiAccountDao.updateUserFace(filePath, getUserID());
        }
    }

    public static String getUserFace() {
        // Returns "" when there is no DAO. Otherwise it looks up the face for getUserID, which may
        // be -1.
        return mQiQiAccountDao != null ? mQiQiAccountDao.getUserFace(getUserID()) : "";
    }
}
