package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * The channel the server attributes this install to ("-1": keep the app's own). type 1 answers the
 * install report (getsetupchannel), type 2 the report after login (getchannel).
 */
public class ChannelBean extends BaseBean {
    private static final long serialVersionUID = 1L;
    public int type;
    public String channel;

    public ChannelBean(int type) {
        this.type = type;
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        channel = getString(contentJson, "channel");
    }
}
