package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当前活动: one page of the running activities, {"list":[activity...],"page":{"curpage","totalpage"}}.
 */
public class ActCurrent extends BaseBean {
    private static final long serialVersionUID = 1L;
    public int curpage;
    public int totalpage;
    public List<LiveAct> list = new ArrayList<LiveAct>();

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        JSONObject page = getJSONObject(contentJson, "page");
        curpage = getInt(page, "curpage", 1);
        totalpage = getInt(page, "totalpage");
        parseActs(getArray(contentJson, "list"), list);
    }

    static void parseActs(JSONArray array, List<LiveAct> into) throws Exception {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                into.add(new LiveAct(array.getJSONObject(i)));
            }
        }
    }
}
