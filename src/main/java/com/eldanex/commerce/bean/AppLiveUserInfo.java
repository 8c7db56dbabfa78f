/*
 * Holds a user's profile and room details and fills the public fields from JSON in parse. JSON
 * keys map to field names that sometimes differ, such as isanchor to is_author and imgurl_min to
 * headImgSmall. Fields that parse never sets keep their initial values, so callers must assign
 * them elsewhere.
 */
package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

public class AppLiveUserInfo extends BaseBean {
    private static final long serialVersionUID = 1L;
    public String headImgSmall = "";
    public String headImgMid = "";
    public String headImgBig = "";

    public String backgroundImgSmall = "";
    public String backgroundImgMid = "";
    public String backgroundImgBig = "";

    public int gender = 0;
    public String room_name = "";
    public String room_id;
    public String coin = "";

    public String user_level = "";

    public int follow_num;
    public int fans_num;

    public String signature;
    public String province;

    public boolean is_author = false;

    public long follower;
    public long follow;

    /**
     * parse never assigns this field, so it stays "-1" unless set elsewhere.
     */
    public String preCoin = "-1";

    public boolean isPay = false;
    public String idiograph = "";
    public String country;
    public int level;
    public int ishowprod = 0;

    public AppLiveUserInfo() {
    }

    /**
     * The JSON argument is ignored; the object is only filled after a separate call to parse.
     */
    public AppLiveUserInfo(JSONObject obj) {
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        super.parse(contentJson);
        user_grade = getString(contentJson, "user_grade");
        total_mictime = getString(contentJson, "total_mictime");
        month_mictime = getString(contentJson, "month_mictime");
        week_mictime = getString(contentJson, "week_mictime");
        guagua_id = getLong(contentJson, "guagua_id");
        headImgSmall = getString(contentJson, "imgurl_min");
        headImgMid = getString(contentJson, "imgurl_mid");
        headImgBig = getString(contentJson, "imgurl_max");
        backgroundImgSmall = getString(contentJson, "background_imgurl_min");
        backgroundImgMid = getString(contentJson, "background_imgurl_mid");
        backgroundImgBig = getString(contentJson, "background_imgurl_max");
        // gender becomes 0 only when the value equals the literal "男"; any other value, including
        // a missing one, gives 1.
        gender = "男".equals(getString(contentJson, "gender")) ? 0 : 1;
        room_name = getString(contentJson, "room_name");
        room_id = getString(contentJson, "room_id");
        coin = getString(contentJson, "coin");
        user_level = getString(contentJson, "user_level");
        follow_num = getInt(contentJson, "follow_num");
        fans_num = getInt(contentJson, "fans_num");

        signature = getString(contentJson, "signature");
        province = getString(contentJson, "province");

        is_author = getBoolean(contentJson, "isanchor");

        isfollow = getBoolean(contentJson, "isfollow");

        guagua_name = getString(contentJson, "guagua_name");

        // coinOut comes from coin_out_total and beansIn from beans_in_month.
        coinOut = getString(contentJson, "coin_out_total");
        beansIn = getString(contentJson, "beans_in_month");
        imgurl2_max = getString(contentJson, "imgurl2_max");
    }

    public String coinOut;
    public String beansIn;
    public boolean isfollow;
    public String guagua_name;
    public String user_grade;
    public String total_mictime;
    public String month_mictime;
    public String week_mictime;
    /**
     * Apart from imgurl2_max and the fields parse assigns above, the fields from here down are
     * never set by parse.
     */
    public String guagua_authtoken;
    public int isAdmin = 0;
    public boolean isNP = false;

    public String city;
    public int age;
    public int constellation;
    public String face;
    public String authtoken;
    public String meck;
    public boolean isOpenPush;

    public long guagua_id;
    public String diamondLevel;
    public String fansLevel;
    public String fansName;
    public String nobleLevel;

    public String place = "";

    public String imgurl2_max;

    /**
     * Adds no members; it behaves exactly like AppLiveUserInfo.
     */
    public static class OtherUser extends AppLiveUserInfo {

    }

}
