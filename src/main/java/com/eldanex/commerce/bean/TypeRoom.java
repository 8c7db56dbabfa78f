/*
 * Serves two roles. parse() reads a reply into typeList, and the JSON constructor builds each
 * category, reading its rooms into roomList in order. A category therefore leaves typeList empty,
 * and the reply object leaves its own category fields unset.
 */
package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A room category with its leading rooms: id, name, description text and rooms. As a reply the
 * list of categories, {"list":[{"cate_id","cate_name","cate_desc","roomlist":[room...]}...]}.
 */
public class TypeRoom extends BaseBean {
    private static final long serialVersionUID = 1L;
    /**
     * Filled only by parse(); each element is a TypeRoom built by the JSON constructor.
     */
    public List<TypeRoom> typeList = new ArrayList<TypeRoom>();

    public String typeId;
    public String typeName;
    public String text;
    public List<RoomModel2> roomList = new ArrayList<RoomModel2>();

    public TypeRoom() {
    }

    /**
     * An exception from reading any room passes up through parse() to BaseBean.parseResult, which
     * turns the whole reply into an ERROR_PARSE failure.
     */
    public TypeRoom(JSONObject json) throws Exception {
        typeId = getString(json, "cate_id");
        typeName = getString(json, "cate_name");
        text = getString(json, "cate_desc");
        JSONArray rooms = getArray(json, "roomlist");
        if (rooms != null) {
            for (int i = 0; i < rooms.length(); i++) {
                roomList.add(new RoomModel2(rooms.getJSONObject(i)));
            }
        }
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        JSONArray array = getArray(contentJson, "list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                typeList.add(new TypeRoom(array.getJSONObject(i)));
            }
        }
    }
}
