/*
 * Parses one page of activities: page numbers from the "page" object, then each element of "list"
 * as a LiveAct. The static parseActs is shared with BannerResolve.
 */
package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of activities, {"list":[activity...],"page":{"curpage","totalpage"}}. Each list (running,
 * past, the discover tab's) answers as its own event class.
 */
public abstract class ActPage extends BaseBean {
    private static final long serialVersionUID = 1L;
    public int curpage;
    public int totalpage;
    public List<LiveAct> list = new ArrayList<LiveAct>();

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        JSONObject page = getJSONObject(contentJson, "page");
        // A reply without curpage counts as the first page.
        curpage = getInt(page, "curpage", 1);
        totalpage = getInt(page, "totalpage");
        parseActs(getArray(contentJson, "list"), list);
    }

    /**
     * Appends to into and leaves it unchanged when the array is null; an element that is not an
     * object throws and fails the whole parse.
     */
    static void parseActs(JSONArray array, List<LiveAct> into) throws Exception {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                into.add(new LiveAct(array.getJSONObject(i)));
            }
        }
    }
}
