/*
 * Describes one live activity entry and is built directly from JSON by its constructor rather than
 * by parse. The optional extrainfo object becomes either a HomeAnchor or a RoomModel2, depending
 * on act_type.
 */
package com.eldanex.commerce.bean;

import com.eldanex.commerce.sdk.bean.HomeAnchor;

import org.json.JSONObject;

public class LiveAct extends com.eldanex.commerce.lib.bean.BaseBean {
    private static final long serialVersionUID = -2310702034557583119L;
    public String title;
    public String desc;
    public String btn_desc;
    public String activity_id;
    public String act_type;
    public String img;
    public String toast;
    public String game_type;
    public String type;
    public int isqualif;
    public boolean isShow;
    public boolean box_isview;
    public RoomModel2 roomModel2;
    public HomeAnchor anchor;

    /**
     * The no-argument form leaves every field at its default.
     */
    public LiveAct() {
    }

    public LiveAct(JSONObject json) {
        title = getString(json, "title");
        desc = getString(json, "desc");
        btn_desc = getString(json, "btn_desc");
        isqualif = getInt(json, "isqualif");
        // box_isview is true only for the value 1.
        box_isview = (getInt(json, "box_isview") == 1) ? true : false;
        activity_id = getString(json, "activity_id");
        act_type = getString(json, "act_type");
        img = getString(json, "img");
        toast = getString(json, "toast");
        type = getString(json, "type");
        game_type = getString(json, "game_type");
        JSONObject obj = getJSONObject(json, "extrainfo");
        if (obj != null) {
            // An act_type that contains the "guagua::13::" marker gets an anchor; any other type
            // gets a room, so only one of the two fields is ever set.
            if (act_type.contains("guagua::13::")) {
                anchor = new HomeAnchor(obj);
            } else {
                roomModel2 = new RoomModel2(obj);
            }
        }
    }

}
