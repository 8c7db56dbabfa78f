/*
 * Reads the "guagua_id" of each object in "list" into the list of blocked ids, in reply order. A
 * missing "list" leaves it empty.
 */
package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 黑名单: the ids of the users the current user has blocked, {"list":[{"guagua_id":..}...]}.
 */
public class BlackList extends BaseBean {
    private static final long serialVersionUID = 1L;
    public List<Long> list = new ArrayList<Long>();

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        JSONArray array = getArray(contentJson, "list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // An element that is not a JSON object throws, so the parse fails.
                list.add(getLong(array.getJSONObject(i), "guagua_id"));
            }
        }
    }
}
