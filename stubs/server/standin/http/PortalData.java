/*
 * Stand-in for the app's portal/account servers: what their answers share. The session a request
 * carries (the app sends the user's guagua_id and meck as headers), the users' head images, and the
 * anchors and rooms of stubs/data (portal-anchors.json, portal-rooms.json) in the shapes the app's
 * beans read.
 */
package standin.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.data.Store;
import standin.room.RoomStandIn;

final class PortalData {
	static final String PORTAL = "http://portal.example";
	/** A login session lasts a week unless renewed (loginperiod.do). */
	static final long SESSION_MS = 7L * 24 * 3600 * 1000;
	/** The app's "login expired" state. */
	static final int STATE_LOGIN_EXPIRED = 200300;

	private PortalData() {
	}

	/** The user whose live session the request carries (headers meck and guagua_id), or null. */
	static JSONObject session(HttpStandIn.Call call) {
		String meck = call.header("meck");
		JSONObject user = Store.get().userByMeck(meck);
		if (user == null || user.optLong("meck_expire") < System.currentTimeMillis()) {
			return null;
		}
		String uid = call.header("guagua_id");
		if (uid != null && !uid.isEmpty() && !uid.equals(String.valueOf(user.optLong("guagua_id")))) {
			return null;
		}
		return user;
	}

	static JSONObject requireSession(HttpStandIn.Call call) throws HttpStandIn.Fail {
		JSONObject user = session(call);
		if (user == null) {
			throw new HttpStandIn.Fail(STATE_LOGIN_EXPIRED, "登录已过期，请重新登录");
		}
		return user;
	}

	/** Opens a new session on the user: a fresh meck and web tokens. */
	static void newSession(JSONObject user) throws Exception {
		user.put("meck", token());
		user.put("meck_expire", System.currentTimeMillis() + SESSION_MS);
		user.put("webToken", token());
		user.put("guagua_authtoken", token());
	}

	static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static JSONObject settings() {
		return Store.get().object("portal-settings.json");
	}

	static List<JSONObject> users() {
		return list(Store.get().array("users.json"));
	}

	static List<JSONObject> list(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	static long uid(JSONObject user) {
		return user.optLong("guagua_id");
	}

	/** A head image of the user (size min, mid or max): the uploaded one, else the default of the id. */
	static String face(JSONObject user, String size) {
		String url = user.optString("imgurl_" + size, "");
		return url.isEmpty() ? PORTAL + "/face/" + uid(user) + "_" + size + ".png" : url;
	}

	static boolean follows(JSONObject user, long uid) {
		JSONArray follows = user == null ? null : user.optJSONArray("follows");
		for (int i = 0; follows != null && i < follows.length(); i++) {
			if (follows.optLong(i) == uid) {
				return true;
			}
		}
		return false;
	}

	static List<JSONObject> anchors() {
		return list(Store.get().array("portal-anchors.json"));
	}

	static JSONObject anchor(long uid) {
		for (JSONObject anchor : anchors()) {
			if (anchor.optLong("guagua_id") == uid) {
				return anchor;
			}
		}
		return null;
	}

	static List<JSONObject> liveAnchors() {
		List<JSONObject> live = new ArrayList<JSONObject>();
		for (JSONObject anchor : anchors()) {
			if (anchor.optBoolean("live")) {
				live.add(anchor);
			}
		}
		return live;
	}

	/** An anchor as the lists hand it out (read by HomeAnchor). */
	static JSONObject anchorJson(JSONObject anchor) throws Exception {
		JSONObject user = Store.get().user(anchor.optLong("guagua_id"));
		JSONObject json = new JSONObject();
		json.put("guagua_id", String.valueOf(uid(user)));
		json.put("guagua_name", user.optString("guagua_name"));
		json.put("imgurl_min", face(user, "min"));
		json.put("imgurl_mid", face(user, "mid"));
		json.put("imgurl_max", face(user, "max"));
		json.put("imgurl", face(user, "max"));
		json.put("room_name", anchor.optString("room_name"));
		json.put("room_id", String.valueOf(user.optLong("room_id")));
		json.put("province", user.optString("province"));
		json.put("online", String.valueOf(anchor.optInt("online")));
		json.put("score", anchor.optInt("score"));
		json.put("isnp", anchor.optInt("isnp"));
		json.put("user_level", user.optInt("user_level"));
		json.put("user_grade", user.optInt("user_grade"));
		json.put("live_title", anchor.optString("live_title"));
		json.put("live_data", RoomStandIn.liveData((int) user.optLong("room_id")));
		return json;
	}

	static JSONArray anchorsJson(List<JSONObject> anchors) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject anchor : anchors) {
			array.put(anchorJson(anchor));
		}
		return array;
	}

	static JSONObject rooms() {
		return Store.get().object("portal-rooms.json");
	}

	static JSONObject room(long roomId) {
		for (JSONObject room : list(rooms().optJSONArray("rooms"))) {
			if (room.optLong("room_id") == roomId) {
				return room;
			}
		}
		return null;
	}

	static String roomImage(JSONObject room) {
		return PORTAL + "/room/" + room.optLong("room_id") + ".png";
	}

	/** A room as the room lists and activities hand it out (read by RoomModel/RoomModel2). */
	static JSONObject roomJson(JSONObject room) throws Exception {
		JSONObject json = new JSONObject();
		json.put("room_id", String.valueOf(room.optLong("room_id")));
		json.put("room_name", room.optString("room_name"));
		json.put("imgurl_hd", roomImage(room));
		json.put("guagua_id", String.valueOf(room.optLong("guagua_id")));
		json.put("online", String.valueOf(room.optInt("online")));
		return json;
	}

	static JSONArray roomsJson(List<JSONObject> rooms) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject room : rooms) {
			array.put(roomJson(room));
		}
		return array;
	}

	/** Page {@code page} (from 1) of {@code size} items: {"list":[...],"page":{"curpage","totalpage"}}. */
	static JSONObject page(JSONArray all, int page, int size) throws Exception {
		int total = Math.max(1, (all.length() + size - 1) / size);
		page = Math.max(1, page);
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
			list.put(all.get(i));
		}
		JSONObject pageJson = new JSONObject();
		pageJson.put("curpage", page);
		pageJson.put("totalpage", total);
		JSONObject content = new JSONObject();
		content.put("list", list);
		content.put("page", pageJson);
		return content;
	}
}
