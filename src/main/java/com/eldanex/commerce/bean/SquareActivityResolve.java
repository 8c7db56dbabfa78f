package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动广场: the activities shown on the discover tab, in the same shape as {@link ActCurrent}.
 */
public class SquareActivityResolve extends BaseBean {
    private static final long serialVersionUID = 1L;
    public int curpage;
    public int totalpage;
    public List<LiveAct> list = new ArrayList<LiveAct>();

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        JSONObject page = getJSONObject(contentJson, "page");
        curpage = getInt(page, "curpage", 1);
        totalpage = getInt(page, "totalpage");
        ActCurrent.parseActs(getArray(contentJson, "list"), list);
    }
}
