package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * A user found by a search: id, nickname, small head image, gender ("0" male, "1" female),
 * signature, whether the searcher follows them, and, while they are live, their room and
 * live_data (the stream address).
 */
public class SearchResult extends BaseBean {
    private static final long serialVersionUID = 1L;
    public long uid;
    public String nickName;
    public String headImgSmall;
    public String gender;
    public String desc;
    public boolean isFollow;
    public boolean isMic;
    public String room_id;
    public String live_data;

    public SearchResult(JSONObject json) {
        uid = getLong(json, "guagua_id");
        nickName = getString(json, "guagua_name");
        headImgSmall = getString(json, "imgurl_min");
        gender = getString(json, "gender");
        desc = getString(json, "signature");
        isFollow = getBoolean(json, "isfollow");
        isMic = getBoolean(json, "ismic");
        room_id = getString(json, "room_id");
        live_data = getString(json, "live_data");
    }

    public String getNickName() {
        return nickName;
    }
}
