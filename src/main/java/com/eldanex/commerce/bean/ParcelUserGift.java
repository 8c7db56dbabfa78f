/*
 * Reads a required "list" JSON array into immutable UserGift records held in datalist.
 */
package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParcelUserGift extends BaseBean {

    private List<UserGift> datalist = new ArrayList<UserGift>();

    public List<UserGift> getDatalist() {
        return datalist;
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        // Every key read here is required, and a missing key throws JSONException. Gifts parsed
        // before the failure stay in datalist.
        JSONArray list = contentJson.getJSONArray("list");
        int length = list.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = list.getJSONObject(i);
            String basegoodsid = object.getString("basegoodsid");
            String goodsid = object.getString("goodsid");
            String goodsname = object.getString("goodsname");
            // goodsnum is stored as text, so callers must convert it themselves before doing
            // arithmetic.
            String goodsnum = object.getString("goodsnum");
            String imgurl = object.getString("imgurl");

            UserGift userGift = new UserGift(basegoodsid, goodsid, goodsname, goodsnum, imgurl);
            datalist.add(userGift);
        }
    }

    /**
     * Fields are final and set once in the constructor.
     */
    public static class UserGift {
        public final String basegoodsid;
        public final String goodsid;
        public final String goodsname;
        public final String goodsnum;
        public final String imgurl;

        public UserGift(String basegoodsid, String goodsid, String goodsname, String goodsnum, String imgurl) {
            this.basegoodsid = basegoodsid;
            this.goodsid = goodsid;
            this.goodsname = goodsname;
            this.goodsnum = goodsnum;
            this.imgurl = imgurl;
        }
    }

}
