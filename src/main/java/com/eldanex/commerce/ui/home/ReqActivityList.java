/*
 * Gives BatchesRequest the two parts it needs for the activity list: each page's address and how a
 * reply becomes LiveAct items.
 */
package com.eldanex.commerce.ui.home;

import com.eldanex.commerce.bean.LiveAct;
import com.eldanex.commerce.lib.http.BatchesRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动广场网络接口: the activity list, page by page.
 */
public class ReqActivityList extends BatchesRequest<LiveAct> {

    @Override
    public ArrayList<LiveAct> parseDataList(JSONObject json) throws Exception {
        // Each object of "list" becomes one LiveAct, in order; an empty array gives an empty list,
        // and a missing "list" throws a JSONException.
        ArrayList<LiveAct> list = new ArrayList<LiveAct>();
        JSONArray array = json.getJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            list.add(new LiveAct(array.getJSONObject(i)));
        }
        return list;
    }

    @Override
    public String getPageUrl(int page) {
        // The page number goes into the query as given.
        return "http://portal.example/activity/v3/getactivity.do?page=" + page;
    }
}
