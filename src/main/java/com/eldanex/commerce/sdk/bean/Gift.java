package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * One gift of the gift lists (GiftList, RoomGiftListInfo). giftId is the goods id sent with a
 * gift, base_good_id the kind of gift that room packets name; giftSrc is the picture of a sent
 * gift ("..._7.png", its animation "..._9.gif"), giftViewSrc the icon in the gift panel, resUrl
 * the frame archive of a gift that plays a movie (base ids 6000 to 6500). giftType 1 is a gift
 * from the user's package: giftNum of it are left and giftDesc is shown instead of the price.
 */
public class Gift extends BaseBean {
	public String giftId = "";
	public String base_good_id = "";
	public String name = "";
	public int giftPrice;
	public int typeId;
	public String typeName = "";
	public String giftSrc = "";
	public String giftViewSrc = "";
	public String giftDesc = "";
	public int giftType;
	public int giftNum;
	public String succ_tips = "";
	public boolean isShowVideoArea;
	public String resUrl = "";
	/** How many were sent in the last present of this gift. */
	public int sendNumber;

	public Gift(JSONObject json) {
		giftId = getString(json, "goods_id");
		base_good_id = getString(json, "base_goods_id");
		name = getString(json, "name");
		giftPrice = getInt(json, "price");
		typeId = getInt(json, "type_id");
		typeName = getString(json, "type_name");
		giftSrc = getString(json, "img");
		giftViewSrc = getString(json, "view_img");
		giftDesc = getString(json, "desc");
		giftType = getInt(json, "gift_type");
		giftNum = getInt(json, "num");
		succ_tips = getString(json, "succ_tips");
		isShowVideoArea = getBoolean(json, "show_video_area");
		resUrl = getString(json, "res_url");
	}
}
