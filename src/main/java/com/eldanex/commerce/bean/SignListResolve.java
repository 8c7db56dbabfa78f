/*
 * Reads the sign-in reply's list into Sign objects, one per element, in the reply's order.
 */
package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签到列表: the seven days of the sign-in, {"list":[day...]}.
 */
public class SignListResolve extends BaseBean {
    private static final long serialVersionUID = 1L;
    public List<Sign> signList = new ArrayList<Sign>();

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        // Without an array signList is left as it was; items are appended, so parsing again into
        // the same bean adds to the earlier days.
        JSONArray array = getArray(contentJson, "list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                signList.add(new Sign(array.getJSONObject(i)));
            }
        }
    }
}
