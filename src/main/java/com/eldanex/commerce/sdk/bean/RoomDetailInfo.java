package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * A PC room: the reply to RoomRequest.sendRoomDetail, and the room handed to the room screens.
 * isSong tells that the room takes song requests.
 */
public class RoomDetailInfo extends BaseBean {
	public int room_id;
	public String room_name = "";
	public String room_face = "";
	public boolean isSong;

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		room_id = getInt(contentJson, "room_id");
		room_name = getString(contentJson, "room_name");
		room_face = getString(contentJson, "room_face");
		isSong = getBoolean(contentJson, "is_song");
	}
}
