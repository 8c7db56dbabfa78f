/*
 * Gives BatchesRequest the page addresses and the parsing for the live anchors of one category, or
 * of all when no category is given.
 */
package com.eldanex.commerce.ui.home;

import android.net.Uri;

import com.eldanex.commerce.lib.http.BatchesRequest;
import com.eldanex.commerce.sdk.bean.HomeAnchor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部直播网络接口: the live anchors of one category, page by page.
 */
public class ReqLiveDefault extends BatchesRequest<HomeAnchor> {

    /**
     * Null leaves the category parameter out of every page address.
     */
    private final String catetype;

    public ReqLiveDefault(String catetype) {
        this.catetype = catetype;
    }

    @Override
    public ArrayList<HomeAnchor> parseDataList(JSONObject json) throws Exception {
        ArrayList<HomeAnchor> list = new ArrayList<HomeAnchor>();
        JSONArray array = json.getJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            list.add(new HomeAnchor(array.getJSONObject(i)));
        }
        return list;
    }

    @Override
    public String getPageUrl(int page) {
        // Example: page 2 with catetype "a b" gives ".../livelist.do?page=2&catetype=a%20b", since
        // Uri.encode escapes the space.
        String url = "http://portal.example/index/livelist.do?page=" + page;
        if (catetype != null) {
            url += "&catetype=" + Uri.encode(catetype);
        }
        return url;
    }
}
