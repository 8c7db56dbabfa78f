package com.eldanex.commerce.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A (PC) room: uid is the room id, name/roomname its name, roomface/imgurl_hd its picture,
 * guagua_id its owner and online the number of people in it. As a reply it is one page of rooms,
 * {"list":[room...],"page":{"curpage","totalpage"}}; type is the list asked for.
 */
public class RoomModel2 extends PageData {
    private static final long serialVersionUID = 1L;
    public int type;
    public int totalPage;
    public List<RoomModel2> list = new ArrayList<RoomModel2>();

    public String uid;
    public String name;
    public String roomname;
    public String roomface;
    public String imgurl_hd;
    public String guagua_id;
    public String online;

    public RoomModel2(int pageIndex, String requestTag) {
        super(pageIndex, requestTag);
    }

    public RoomModel2(JSONObject json) {
        super(0, null);
        uid = getString(json, "room_id");
        name = getString(json, "room_name");
        roomname = name;
        imgurl_hd = getString(json, "imgurl_hd");
        roomface = imgurl_hd;
        guagua_id = getString(json, "guagua_id");
        online = getString(json, "online");
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        totalPage = getInt(getJSONObject(contentJson, "page"), "totalpage");
        JSONArray array = getArray(contentJson, "list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(new RoomModel2(array.getJSONObject(i)));
            }
        }
    }

    /** The same room: rooms are told apart by their id. */
    @Override
    public boolean equals(Object o) {
        return o instanceof RoomModel2 && uid != null && uid.equals(((RoomModel2) o).uid);
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }
}
