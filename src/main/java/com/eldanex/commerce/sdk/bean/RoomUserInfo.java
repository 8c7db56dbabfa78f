/*
 * Holds a room user's profile, follow counts, levels and coin and bean totals, parsed from one
 * JSON object. parse lets BaseBean handle the payload first, then copies a fixed set of keys into
 * fields through BaseBean's typed readers. Fields that parse does not set keep their initial
 * values. Gender is stored as an int, and isMale reads that int back.
 */
package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * 房间用户信息
 * 
 */
public class RoomUserInfo extends BaseBean {

	public long guagua_id;
	public String headImgSmall = "";
	public String headImgMid = "";
	public String headImgBig = "";
	public String face = "";
	public int gender = 0;// 0：男，1：女
	public String nickname;
	public String room_id;
	public String room_name = "";
	public int level;
	public String province;
	public String place = "";
	public int age;
	public int constellation;
	public int follow_num;
	public int fans_num;
	public int isAdmin = 0;
	/**
	 * 是否已关注
	 */
	public boolean isFollow = false;
	/**
	 * 金币
	 */
	public String coin = "";
	public long follow;
	public long follower;
	public String user_level = "";
	public String meck;
	/**
	 * 主播标识
	 */
	public boolean is_author = false;
	public long coin_out_total;
	public long beans_in_month;
	public long beans_in_day;

	public long uid;
	public String country;
	public String guagua_authtoken;
	public String guagua_name;
	public boolean isOpenPush;
	public String authtoken;
	public String preCoin = "-1";
	/**
	 * 是否充值
	 */
	public boolean isPay = false;
	/**
	 * 个性签名
	 */
	public String signature;
	/**
	 * 个人介绍
	 */
	public String idiograph = "";
	public int ishowprod = 0;

	public boolean isNP = false;
	public String fansName;
	public String fansLevel;
	public String nobleLevel;
	public String diamondLevel;

	public int userGrade;

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);

		// The id is read as a long here, while UserBean keeps the same key as a string.
		guagua_id = getLong(contentJson, "guagua_id");
		headImgSmall = getString(contentJson, "imgurl_min");

		headImgMid = getString(contentJson, "imgurl_mid");
		headImgBig = getString(contentJson, "imgurl_max");
		// Only the exact string 男 gives 0. Any other value, including a missing gender, gives 1,
		// so isMale is true only when the payload says so.
		gender = "男".equals(getString(contentJson, "gender")) ? 0 : 1;
		room_id = getString(contentJson, "room_id");
		room_name = getString(contentJson, "room_name");
		coin = getString(contentJson, "coin");
		user_level = getString(contentJson, "user_level");
		follow_num = getInt(contentJson, "follow_num");
		fans_num = getInt(contentJson, "fans_num");
		signature = getString(contentJson, "signature");
		province = getString(contentJson, "province");
		// This bean reads the key "isanchor", while UserBean reads "is_anchor".
		is_author = getBoolean(contentJson, "isanchor");
		// parse fills guagua_name, not nickname, so nickname stays null after parsing.
		guagua_name = getString(contentJson, "guagua_name");
		isFollow = getBoolean(contentJson, "isfollow");
		userGrade = getInt(contentJson, "user_grade");

		// The coin and bean totals are read as longs, while coin is read as a string.
		coin_out_total = getLong(contentJson, "coin_out_total");
		beans_in_month = getLong(contentJson, "beans_in_month");
		beans_in_day = getLong(contentJson, "beans_in_day");
	}

	public boolean isMale() {
		return gender == 0;
	}
}
