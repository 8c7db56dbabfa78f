/*
 * Gives BatchesRequest the page addresses and the parsing for the anchors the signed-in user
 * follows, as UserBean items.
 */
package com.eldanex.commerce.ui.home;

import com.eldanex.commerce.lib.http.BatchesRequest;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.bean.UserBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注列表网络接口: the anchors the user follows, page by page.
 */
public class ReqAttention extends BatchesRequest<UserBean> {

    @Override
    public ArrayList<UserBean> parseDataList(JSONObject json) throws Exception {
        ArrayList<UserBean> list = new ArrayList<UserBean>();
        // A missing "list" or a non-object entry throws a JSONException; an empty array gives an
        // empty list.
        JSONArray array = json.getJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            list.add(new UserBean(array.getJSONObject(i)));
        }
        return list;
    }

    @Override
    public String getPageUrl(int page) {
        // The user id is read each time an address is built, and every page asks for 20 entries.
        return "http://portal.example/room/getfwroomlist.do?guagua_id=" + UserManager.getUserID()
                + "&page=" + page + "&pagesize=20";
    }
}
