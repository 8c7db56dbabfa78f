/*
 * Stand-in for the portal's activity paths (http://portal.example/activity/...): banners and
 * activities (stubs/data/portal-activities.json), the seven-day sign-in (portal-signin.json), the
 * "88" gift package (portal-parcel.json) and the reservations of recommended room shows
 * (portal-rooms.json "recpos"). Sign-in days, received packages and reservations are recorded on
 * the user; the gifts go to the user's package (getuserpackage.do) and coins to their money.
 */
package standin.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import standin.data.Store;

public class ActivityApi implements HttpStandIn.Api {
	private static final String HOST = "portal.example";
	private static final int PAGE_SIZE = 20;
	private static final long DAY_MS = 24L * 3600 * 1000;
	/** The sign-in answer when nothing was given. */
	private static final int SIGN_REFUSED = 200;

	@Override
	public void register(HttpStandIn server) {
		server.route(HOST + "/activity/v2/getbanner.do", call -> {
			String place = call.param("type", "index");
			JSONArray list = new JSONArray();
			for (JSONObject act : activities()) {
				if (contains(act.optJSONArray("places"), place)) {
					list.put(activityJson(act));
				}
			}
			return new JSONObject().put("list", list);
		});
		server.route(HOST + "/activity/v3/getactivity.do", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject act : activities()) {
				if (contains(act.optJSONArray("places"), "square")) {
					list.put(activityJson(act));
				}
			}
			return PortalData.page(list, call.intParam("page", 1), PAGE_SIZE);
		});

		server.route(HOST + "/activity/showsignin.do", call -> {
			JSONObject user = PortalData.requireSession(call);
			int signed = signedDays(user);
			boolean today = signedToday(user);
			JSONArray list = new JSONArray();
			List<JSONObject> days = PortalData.list(Store.get().array("portal-signin.json"));
			for (int i = 0; i < days.size(); i++) {
				JSONObject day = days.get(i);
				JSONObject json = new JSONObject();
				json.put("id", day.optString("id"));
				json.put("goods_id", day.optString("goods_id"));
				json.put("base_goods_id", day.optString("base_goods_id"));
				json.put("imgurl", PortalApi.giftImage(day.optString("base_goods_id")));
				json.put("num", day.optInt("num"));
				json.put("draw_state", i < signed ? 1 : (i == signed && !today ? 0 : 3));
				json.put("is_signed", i < signed);
				list.put(json);
			}
			return new JSONObject().put("list", list);
		});
		server.route(HOST + "/activity/drawsignin.do", call -> {
			JSONObject user = PortalData.requireSession(call);
			JSONObject content = new JSONObject();
			List<JSONObject> days = PortalData.list(Store.get().array("portal-signin.json"));
			int signed = signedDays(user);
			JSONObject day = signed < days.size() ? days.get(signed) : null;
			if (signedToday(user)) {
				return content.put("status", SIGN_REFUSED).put("reason", "今天已经签到过了");
			}
			if (day == null || !day.optString("id").equals(call.param("singin_id"))
					|| !day.optString("goods_id").equals(call.param("goods_id"))) {
				return content.put("status", SIGN_REFUSED).put("reason", "今天不能领取这份礼物");
			}
			boolean coin = "coin".equals(day.optString("kind"));
			if (coin) {
				user.put("money", user.optLong("money") + day.optInt("num"));
			} else {
				addToPackage(user, day.optString("goods_id"), day.optString("base_goods_id"), day.optString("name"), day.optInt("num"));
			}
			long today = today();
			user.put("sign_streak", (user.optLong("sign_last") == today - DAY_MS ? user.optInt("sign_streak") : 0) + 1);
			user.put("sign_last", today);
			return content.put("status", 0).put("reason", "").put("iscoin", coin).put("isgoods", !coin);
		});

		server.route(HOST + "/activity/showpackage.do", call -> {
			JSONObject user = PortalData.requireSession(call);
			JSONObject parcel = Store.get().object("portal-parcel.json");
			boolean received = contains(user.optJSONArray("packages_received"), parcel.optString("packageid"));
			JSONObject content = new JSONObject();
			content.put("packageid", parcel.optString("packageid"));
			content.put("gift_num", received ? 0 : parcel.getJSONArray("gifts").length());
			return content;
		});
		server.route(HOST + "/activity/drawpackage.do", call -> {
			JSONObject user = PortalData.requireSession(call);
			JSONObject parcel = Store.get().object("portal-parcel.json");
			String id = parcel.optString("packageid");
			if (!id.equals(call.param("packageid"))) {
				throw new HttpStandIn.Fail(1, "礼包不存在");
			}
			if (contains(user.optJSONArray("packages_received"), id)) {
				throw new HttpStandIn.Fail(1, "礼包已经领取过了");
			}
			user.append("packages_received", id);
			for (JSONObject gift : PortalData.list(parcel.getJSONArray("gifts"))) {
				addToPackage(user, gift.optString("goodsid"), gift.optString("basegoodsid"), gift.optString("goodsname"),
						gift.optInt("goodsnum"));
			}
			user.put("money", user.optLong("money") + parcel.optLong("coins"));
			return new JSONObject().put("iscoins", parcel.optLong("coins") > 0)
					.put("isgoods", parcel.getJSONArray("gifts").length() > 0);
		});

		server.route(HOST + "/activity/roomRecposList.do", call -> {
			JSONObject user = PortalData.session(call);
			JSONArray list = new JSONArray();
			for (JSONObject recpos : PortalData.list(PortalData.rooms().optJSONArray("recpos"))) {
				JSONObject room = PortalData.room(recpos.optLong("room_id"));
				JSONObject json = new JSONObject();
				json.put("recpos_id", recpos.optInt("recpos_id"));
				json.put("room_id", room.optLong("room_id"));
				json.put("room_name", room.optString("room_name"));
				json.put("imgurl_hd", PortalData.roomImage(room));
				json.put("text", recpos.optString("text"));
				json.put("order_type", recpos.optBoolean("live") ? 3
						: reserved(user, recpos.optInt("recpos_id")) ? 2 : 4);
				list.put(json);
			}
			return new JSONObject().put("list", list);
		});
		server.route(HOST + "/activity/reserve.do", call -> {
			JSONObject user = PortalData.requireSession(call);
			int id = call.intParam("recposId", -1);
			JSONObject found = null;
			for (JSONObject recpos : PortalData.list(PortalData.rooms().optJSONArray("recpos"))) {
				if (recpos.optInt("recpos_id") == id) {
					found = recpos;
				}
			}
			if (found == null) {
				throw new HttpStandIn.Fail(1, "预约的节目不存在");
			}
			if (found.optBoolean("live")) {
				throw new HttpStandIn.Fail(1, "节目已经开始了");
			}
			if (!reserved(user, id)) {
				user.append("reserves", id);
			}
			return new JSONObject().put("recposId", id);
		});
	}

	private static List<JSONObject> activities() {
		return PortalData.list(Store.get().array("portal-activities.json"));
	}

	/** An activity as banners and activity lists hand it out (read by LiveAct and BannerData). */
	private static JSONObject activityJson(JSONObject act) throws Exception {
		JSONObject json = new JSONObject();
		for (String key : new String[] {"activity_id", "title", "desc", "btn_desc", "act_type", "type", "game_type", "toast"}) {
			json.put(key, act.optString(key));
		}
		json.put("isqualif", String.valueOf(act.optInt("isqualif")));
		json.put("box_isview", act.optInt("box_isview"));
		json.put("img", PortalData.PORTAL + "/act/" + act.optString("activity_id") + ".png");
		if (act.has("anchor")) {
			json.put("extrainfo", PortalData.anchorJson(PortalData.anchor(act.optLong("anchor"))));
		} else if (act.has("room")) {
			json.put("extrainfo", PortalData.roomJson(PortalData.room(act.optLong("room"))));
		}
		return json;
	}

	/** Days signed in a row, counting up to today or yesterday; after the seventh it starts again. */
	private static int signedDays(JSONObject user) {
		long last = user.optLong("sign_last");
		int streak = last >= today() - DAY_MS ? user.optInt("sign_streak") : 0;
		int days = Store.get().array("portal-signin.json").length();
		return signedToday(user) ? (streak - 1) % days + 1 : streak % days;
	}

	private static boolean signedToday(JSONObject user) {
		return user.optLong("sign_last") == today();
	}

	private static long today() {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			return format.parse(format.format(new Date())).getTime();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void addToPackage(JSONObject user, String goodsId, String baseGoodsId, String name, int num) throws Exception {
		for (JSONObject gift : PortalData.list(user.optJSONArray("package"))) {
			if (gift.optString("goodsid").equals(goodsId)) {
				gift.put("goodsnum", gift.optInt("goodsnum") + num);
				return;
			}
		}
		JSONObject gift = new JSONObject();
		gift.put("goodsid", goodsId);
		gift.put("basegoodsid", baseGoodsId);
		gift.put("goodsname", name);
		gift.put("goodsnum", num);
		user.append("package", gift);
	}

	private static boolean reserved(JSONObject user, int recposId) {
		JSONArray reserves = user == null ? null : user.optJSONArray("reserves");
		for (int i = 0; reserves != null && i < reserves.length(); i++) {
			if (reserves.optInt(i) == recposId) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(JSONArray array, String value) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (value.equals(array.optString(i))) {
				return true;
			}
		}
		return false;
	}
}
