package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * The package was received: whether it gave coins and whether it gave gifts to the user's package.
 */
public class ParcelRecvGift extends BaseBean {
    private static final long serialVersionUID = 1L;
    public boolean iscoins;
    public boolean isgoods;

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        iscoins = getBoolean(contentJson, "iscoins");
        isgoods = getBoolean(contentJson, "isgoods");
    }
}
