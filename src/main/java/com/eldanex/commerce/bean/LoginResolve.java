package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * A login (by password, by a third-party account or by renewing the session): the user, the
 * session token (meck) and web tokens, and the account state (200: the account is forbidden).
 */
public class LoginResolve extends BaseBean {
    private static final long serialVersionUID = 1L;
    public long uid;
    public String meck;
    public String nickName;
    public boolean isNew;
    public int isAdmin;
    public String webToken;
    public String guagua_authtoken;
    public boolean is_author;
    public int accountStatus;

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        uid = getLong(contentJson, "uid");
        meck = getString(contentJson, "meck");
        nickName = getString(contentJson, "nickName");
        isNew = getBoolean(contentJson, "isNew");
        isAdmin = getInt(contentJson, "isAdmin");
        webToken = getString(contentJson, "webToken");
        guagua_authtoken = getString(contentJson, "guagua_authtoken");
        is_author = getBoolean(contentJson, "is_author");
        accountStatus = getInt(contentJson, "accountStatus");
    }
}
