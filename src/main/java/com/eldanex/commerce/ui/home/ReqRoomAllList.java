/*
 * Gives BatchesRequest the page addresses and the parsing for the full room list as RoomModel2
 * items.
 */
package com.eldanex.commerce.ui.home;

import com.eldanex.commerce.bean.RoomModel2;
import com.eldanex.commerce.lib.http.BatchesRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部房间网络接口: all rooms, page by page.
 */
public class ReqRoomAllList extends BatchesRequest<RoomModel2> {

    @Override
    public ArrayList<RoomModel2> parseDataList(JSONObject json) throws Exception {
        ArrayList<RoomModel2> list = new ArrayList<RoomModel2>();
        // A missing "list" throws a JSONException; an empty array gives an empty list.
        JSONArray array = json.getJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            list.add(new RoomModel2(array.getJSONObject(i)));
        }
        return list;
    }

    @Override
    public String getPageUrl(int page) {
        return "http://portal.example/room/v2/recroomlist.do?page=" + page;
    }
}
