package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A room of the older room list, in the same shape as {@link RoomModel2}: as a reply one page of
 * rooms with its page numbers; type is the list asked for (1: recommended, 2: all).
 */
public class RoomModel extends BaseBean {
    private static final long serialVersionUID = 1L;
    public int type;
    public int page;
    public int totalPage;
    public List<RoomModel> list = new ArrayList<RoomModel>();

    public String uid;
    public String name;
    public String roomname;
    public String roomface;
    public String imgurl_hd;
    public String guagua_id;

    public RoomModel() {
    }

    public RoomModel(JSONObject json) {
        uid = getString(json, "room_id");
        name = getString(json, "room_name");
        roomname = name;
        imgurl_hd = getString(json, "imgurl_hd");
        roomface = imgurl_hd;
        guagua_id = getString(json, "guagua_id");
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        JSONObject pageJson = getJSONObject(contentJson, "page");
        page = getInt(pageJson, "curpage", 1);
        totalPage = getInt(pageJson, "totalpage");
        JSONArray array = getArray(contentJson, "list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(new RoomModel(array.getJSONObject(i)));
            }
        }
    }
}
