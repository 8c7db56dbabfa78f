package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * "88" gift package waiting for the user: its id and how many gifts it holds (0: nothing to show).
 */
public class ParcelGiftShow extends BaseBean {
    private static final long serialVersionUID = 1L;
    private String mPackageId;
    private int mGiftNumber;

    public String getPackageId() {
        return mPackageId;
    }

    public int getGiftNumber() {
        return mGiftNumber;
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        mPackageId = getString(contentJson, "packageid");
        mGiftNumber = getInt(contentJson, "gift_num");
    }
}
