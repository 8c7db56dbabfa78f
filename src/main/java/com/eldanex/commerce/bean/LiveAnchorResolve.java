package com.eldanex.commerce.bean;

import com.eldanex.commerce.sdk.bean.HomeAnchor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部直播: one page of the live anchors of a category, {"list":[anchor...],"page":{"curpage","totalpage"}}.
 */
public class LiveAnchorResolve extends PageData {
    private static final long serialVersionUID = 1L;
    public int totalPage;
    public List<HomeAnchor> list = new ArrayList<HomeAnchor>();

    public LiveAnchorResolve(int pageIndex, String requestTag) {
        super(pageIndex, requestTag);
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        totalPage = getInt(getJSONObject(contentJson, "page"), "totalpage");
        JSONArray array = getArray(contentJson, "list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(new HomeAnchor(array.getJSONObject(i)));
            }
        }
    }
}
