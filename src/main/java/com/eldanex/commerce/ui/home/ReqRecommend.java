/*
 * Supplies the recommend list's paged request. getPageUrl builds a signed query URL for a page
 * number, and parseDataList turns the response's "list" array into a mixed list. The "isroom" flag
 * decides each entry: a RoomList gathered from its "roomlist" array, or a HomeAnchor built from
 * the whole entry. The order of entries is kept.
 */
package com.eldanex.commerce.ui.home;

import com.eldanex.commerce.bean.RoomList;
import com.eldanex.commerce.bean.RoomList.RoomInfo;
import com.eldanex.commerce.lib.http.BatchesRequest;
import com.eldanex.commerce.lib.net.http.SignHelper;
import com.eldanex.commerce.sdk.bean.HomeAnchor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐网络接口
 *
 */
public class ReqRecommend extends BatchesRequest<Object> {

    @Override
    public ArrayList<Object> parseDataList(JSONObject json) throws Exception {

        ArrayList<Object> list = new ArrayList<Object>();
        JSONArray array = json.getJSONArray("list");
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject data = array.getJSONObject(i);

            // The org.json getters throw JSONException when a key is missing, so one incomplete
            // entry makes the whole page parse fail instead of being skipped.
            boolean isroom = data.getBoolean("isroom");

            if (isroom) {
                JSONArray rooms = data.getJSONArray("roomlist");
                final int count = rooms.length();
                List<RoomInfo> datalist = new ArrayList<RoomInfo>();
                for (int j = 0; j < count; j++) {
                    JSONObject item = rooms.getJSONObject(j);

                    String roomid = item.getString("roomid");
                    String imgurl_hd = item.getString("imgurl_hd");
                    String income = item.getString("income");
                    String room_name = item.getString("room_name");
                    String score = item.getString("score");

                    String cate_id = item.getString("cate_id");
                    String commerce_type = item.getString("commerce_type");
                    String online = item.getString("online");
                    String cate_rank = item.getString("cate_rank");

                    String cate_name = item.getString("cate_name");
                    String cate_desc = item.getString("cate_desc");

                    datalist.add(new RoomInfo(roomid, imgurl_hd, income,
                            room_name, score, cate_id, commerce_type, online,
                            cate_rank, cate_name, cate_desc));

                }
                // A room entry with an empty roomlist adds nothing, so the result can be shorter
                // than the array. For example, 3 entries with one empty room group give 2 items.
                if (datalist.size() > 0) {
                    list.add(new RoomList(datalist));
                }
            } else {
                HomeAnchor anchor = new HomeAnchor(data);
                list.add(anchor);
            }

        }

        return list;
    }

    @Override
    public String getPageUrl(int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        // r is the current time in milliseconds, so each call yields a distinct URL for the same
        // page. Both values are in the map before SignHelper.addSign receives it.
        params.put("r", String.valueOf(System.currentTimeMillis()));
        params.put("page", String.valueOf(page));
        if (params != null)
            SignHelper.addSign(params);

        StringBuffer builder = new StringBuffer();
        builder.append("http://api.service.example/index/v2/reclist.do");
        builder.append("?");
        // HashMap iteration order is not fixed, so the parameter order can vary between calls, and
        // values are appended without URL encoding. "&" goes only between pairs, giving a shape
        // such as ?r=…&page=2 with no trailing separator.
        Iterator<Map.Entry<String, String>> iterator = params.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> en = iterator.next();
            builder.append(en.getKey());
            builder.append("=");
            builder.append(en.getValue());
            if (iterator.hasNext()) {
                builder.append("&");
            }
        }
        return builder.toString();
    }
}
