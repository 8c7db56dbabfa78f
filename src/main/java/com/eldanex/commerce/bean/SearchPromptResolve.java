/*
 * Holds the completion names the server returns for the typed text. The query is kept with the
 * answer, so a screen can tell whether it still matches what is in the search box.
 */
package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索自动补全: the names that complete what was typed (query), {"list":["name"...]}.
 */
public class SearchPromptResolve extends BaseBean {
    private static final long serialVersionUID = 1L;
    public String query;
    public List<String> list = new ArrayList<String>();

    public SearchPromptResolve(String query) {
        this.query = query;
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        JSONArray array = getArray(contentJson, "list");
        // A reply without "list" leaves the list empty, so no completion is shown.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        }
    }
}
