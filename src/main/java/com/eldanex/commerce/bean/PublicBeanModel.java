package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * A plain answer tagged with the screen that asked; for a reservation it names the show reserved.
 */
public class PublicBeanModel extends BaseBean {
    private static final long serialVersionUID = 1L;
    public String tag;
    public int recposId;

    public PublicBeanModel(String tag) {
        this.tag = tag;
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        recposId = getInt(contentJson, "recposId");
    }
}
