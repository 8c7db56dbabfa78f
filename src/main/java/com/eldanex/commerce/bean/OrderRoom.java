package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约房间: the reply is the list of recommended shows; each entry is one show with its room, the
 * time text and its state for the user (orderType 3: on now, 2: reserved, 4: can be reserved).
 */
public class OrderRoom extends BaseBean {
    private static final long serialVersionUID = 1L;
    public List<OrderRoom> list = new ArrayList<OrderRoom>();
    public int activity_id;
    public long roomId;
    public String name;
    public String roomFace;
    public String text;
    public int orderType;

    public OrderRoom() {
    }

    public OrderRoom(JSONObject json) {
        activity_id = getInt(json, "recpos_id");
        roomId = getLong(json, "room_id");
        name = getString(json, "room_name");
        roomFace = getString(json, "imgurl_hd");
        text = getString(json, "text");
        orderType = getInt(json, "order_type");
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        JSONArray array = getArray(contentJson, "list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(new OrderRoom(array.getJSONObject(i)));
            }
        }
    }
}
