package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * The user's push setting on the server. SET answers a change of it, GET a query.
 */
public class PushState extends BaseBean {
    private static final long serialVersionUID = 1L;
    public boolean isOpen;

    public static class SET extends PushState {
    }

    public static class GET extends PushState {
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        isOpen = getBoolean(contentJson, "isopen");
    }
}
