package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * 主播认证信息: whether the server keeps an anchor status for the user, the status (0: nothing to
 * do, an anchor already; 1: not applied; 2: under review; 3: refused) and the reason given.
 */
public class AnchorStatusInfo extends BaseBean {
    private static final long serialVersionUID = 1L;
    public boolean isanchor;
    public int status;
    public String reason;

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        isanchor = getBoolean(contentJson, "isanchor");
        status = getInt(contentJson, "status");
        reason = getString(contentJson, "reason");
    }
}
