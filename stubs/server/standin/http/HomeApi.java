/*
 * Stand-in for the recommend list server that the home page's ReqRecommend reads
 * (api.service.example/index/v2/reclist.do). The list is the anchors of users.json followed by the
 * recommended room group of stubs/data/home-recommend.json, handed out a page at a time.
 */
package standin.http;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.data.Store;

public class HomeApi implements HttpStandIn.Api {

	static final int PAGE_SIZE = 10;

	@Override
	public void register(HttpStandIn server) {
		server.route("api.service.example/index/v2/reclist.do", call -> recommend(call.intParam("page", 1)));
	}

	/** Page 1 is the first; a page past the end has an empty list. */
	static JSONObject recommend(int page) throws Exception {
		JSONArray all = new JSONArray();
		JSONArray users = Store.get().array("users.json");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.optInt("isanchor") == 1) {
				all.put(anchor(user));
			}
		}
		JSONArray rooms = Store.get().object("home-recommend.json").getJSONArray("rooms");
		if (rooms.length() > 0) {
			all.put(new JSONObject().put("isroom", true).put("roomlist", rooms));
		}
		int first = Math.max(page, 1);
		JSONArray list = new JSONArray();
		for (int i = (first - 1) * PAGE_SIZE; i < Math.min(all.length(), first * PAGE_SIZE); i++) {
			list.put(all.get(i));
		}
		int totalpage = (all.length() + PAGE_SIZE - 1) / PAGE_SIZE;
		return new JSONObject().put("list", list)
				.put("page", new JSONObject().put("curpage", first).put("totalpage", totalpage));
	}

	static JSONObject anchor(JSONObject user) throws Exception {
		return new JSONObject()
				.put("isroom", false)
				.put("guagua_id", String.valueOf(user.optLong("guagua_id")))
				.put("guagua_name", user.optString("guagua_name"))
				.put("room_id", user.has("room_id") ? String.valueOf(user.optLong("room_id")) : "")
				.put("room_name", user.optString("room_name", user.optString("guagua_name")))
				.put("province", user.optString("province"))
				.put("user_level", user.optInt("user_level"))
				.put("user_grade", user.optInt("user_grade"))
				.put("imgurl", user.optString("imgurl"))
				.put("imgurl_min", user.optString("imgurl"))
				.put("imgurl_mid", user.optString("imgurl"))
				.put("imgurl_max", user.optString("imgurl"))
				.put("online", user.optInt("online"))
				.put("live_title", user.optString("live_title"))
				.put("live_data", user.optString("live_data"))
				.put("isnp", 0);
	}
}
