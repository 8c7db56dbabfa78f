package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * 版本检查: whether a newer version than the one asked about exists, and its version, download
 * address and notes.
 */
public class UpdateDataInfo extends BaseBean {
    private static final long serialVersionUID = 1L;
    public boolean isUpdate;
    public String version;
    public String url;
    public String desc;

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        isUpdate = getBoolean(contentJson, "isupdate");
        version = getString(contentJson, "ver");
        url = getString(contentJson, "url");
        desc = getString(contentJson, "desc");
    }
}
