/*
 * Turns a required "list" JSON array into immutable BannerInfo records that collect in datalist.
 * Unlike the other parsers, it does not call super.parse.
 */
package com.eldanex.commerce.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerData extends com.eldanex.commerce.lib.bean.BaseBean {

    private List<BannerInfo> datalist = new ArrayList<BannerInfo>();

    public List<BannerInfo> getDatalist() {
        return datalist;
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        // getJSONArray and the getString calls below throw JSONException when a key is missing.
        // Items added before the failure stay in datalist.
        JSONArray list = contentJson.getJSONArray("list");
        int length = list.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = list.getJSONObject(i);
            String game_type = object.getString("game_type");
            String title = object.getString("title");
            String desc = object.getString("desc");
            String activity_id = object.getString("activity_id");
            String isqualif = object.getString("isqualif");
            String act_type = object.getString("act_type");
            String img = object.getString("img");
            String type = object.getString("type");
            // extrainfo is the only optional key, and it is null when absent. Android's getString
            // converts non-string values, such as numbers, to their string form.
            String extraInfo = object.has("extrainfo") ? object.getString("extrainfo") : null;
            BannerInfo info = new BannerInfo(game_type, title, desc, activity_id, isqualif, act_type, img, type, extraInfo);
            this.datalist.add(info);
        }
    }

    /**
     * Values are fixed at construction, so a new banner needs a new instance.
     */
    public static class BannerInfo {
        public final String game_type;
        public final String title;
        public final String desc;
        public final String activity_id;
        public final String isqualif;
        public final String act_type;
        public final String img;
        public final String type;
        public final String extraInfo;

        public BannerInfo(String game_type, String title, String desc, String activity_id, String isqualif, String act_type, String img, String type, String extraInfo) {
            this.game_type = game_type;
            this.title = title;
            this.desc = desc;
            this.activity_id = activity_id;
            this.isqualif = isqualif;
            this.act_type = act_type;
            this.img = img;
            this.type = type;
            this.extraInfo = extraInfo;
        }
    }

}
