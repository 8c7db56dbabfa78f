/*
 * Stand-in for the room and user-page API of portal.example that the app's RoomRequest calls:
 * balances, user cards, follows and fans, gift lists and gift movies, going live, room details,
 * followed rooms, limits, reports, share logs, bean exchange and recharge orders. Replies are
 * computed from stubs/data (users.json, sdk-gifts.json, sdk-rooms.json) and from what earlier
 * requests stored there (follows, followed rooms, titles, mic keys, balances, and the records of
 * sdk-records.json). The logged-in user is the one a login gave the "meck" header to; without
 * one, requests that need it answer 200300 (login expired).
 */
package standin.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import standin.data.Store;
import standin.room.RoomStandIn;

public class RoomApi implements HttpStandIn.Api {
	static final int LOGIN_EXPIRED = 200300;
	static final int REFUSED = 1;
	static final int PAGE_SIZE = 20;

	@Override
	public void register(HttpStandIn server) {
		server.route("/user/getbalance.do", call -> balance(user(call.longParam("guagua_id", session(call).optLong("guagua_id")))));
		server.route("/user/roomuserinfo.do", call -> userInfo(user(call.longParam("guagua_id", 0)), viewer(call)));
		server.route("/user/follow.do", call -> follow(session(call), user(call.longParam("guagua_id", 0)), true));
		server.route("/user/unfollow.do", call -> follow(session(call), user(call.longParam("guagua_id", 0)), false));
		server.route("/user/isfollow.do", call -> new JSONObject().put("guagua_id", call.longParam("guagua_id", 0))
				.put("fwstate", fwstate(session(call), call.longParam("guagua_id", 0))));
		server.route("/user/followlist.do", call -> {
			JSONObject user = user(call.longParam("guagua_id", 0));
			return page(call, users(user.optJSONArray("follows")), viewer(call));
		});
		server.route("/user/fanslist.do", call -> page(call, fans(call.longParam("guagua_id", 0)), viewer(call)));
		server.route("/user/recommendlist.do", call -> recommend(user(call.longParam("userid", session(call).optLong("guagua_id")))));
		server.route("/user/totalcoins.do", call -> {
			JSONObject user = user(call.longParam("guagua_id", 0));
			return new JSONObject().put("guagua_id", user.optLong("guagua_id")).put("coins", amount(user.optLong("beans")));
		});
		server.route("/user/facelist.do", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject user : listed(call.param("guagua_ids", ""))) {
				list.put(new JSONObject().put("guagua_id", user.optLong("guagua_id")).put("imgurl", user.optString("imgurl_mid")));
			}
			return new JSONObject().put("list", list);
		});
		server.route("/user/anchorlist.do", call -> {
			JSONObject viewer = viewer(call);
			JSONArray list = new JSONArray();
			for (JSONObject user : listed(call.param("guagua_ids", ""))) {
				list.put(new JSONObject().put("guagua_id", user.optLong("guagua_id")).put("guagua_name", user.optString("guagua_name"))
						.put("imgurl", user.optString("imgurl_mid")).put("relation", fwstate(viewer, user.optLong("guagua_id"))));
			}
			return new JSONObject().put("list", list);
		});
		server.route("/user/report.do", call -> record("reports", session(call), call, "guagua_id", "type"));
		server.route("/user/exchangegold.do", call -> exchange(session(call), call.longParam("guagua_id", 0), call.intParam("beans", 0)));

		server.route("/room/canlive.do", call -> canLive(session(call)));
		server.route("/room/uploadtitle.do", call -> {
			JSONObject anchor = session(call);
			if (anchor.optLong("room_id", -1) != call.longParam("roomid", 0)) {
				throw new HttpStandIn.Fail(REFUSED, "这不是你的直播间");
			}
			anchor.put("live_title", call.param("title", ""));
			return null;
		});
		server.route("/room/lastlive.do", call -> {
			JSONObject anchor = user(call.longParam("guagua_id", 0));
			JSONObject last = anchor.optJSONObject("last_live");
			return new JSONObject().put("guagua_id", anchor.optLong("guagua_id"))
					.put("income", last == null ? 0 : last.optLong("income")).put("viewers", last == null ? 0 : last.optInt("viewers"));
		});
		server.route("/room/limituser.do", call -> {
			record("limits", session(call), call, "type", "reason", "guagua_id", "roomid", "anchorid");
			return new JSONObject().put("type", call.param("type", ""));
		});
		server.route("/room/roomdetail.do", call -> roomDetail(call.longParam("roomid", 0)));
		server.route("/room/report.do", call -> record("room_reports", session(call), call, "roomid", "type"));
		server.route("/room/sharelog.do", call -> record("shares", session(call), call, "anchorid", "roomid", "platcode"));
		server.route("/room/followroom.do", call -> followRoom(session(call), call.longParam("roomid", 0), true));
		server.route("/room/cancelfollowroom.do", call -> followRoom(session(call), call.longParam("roomid", 0), false));
		server.route("/room/isfollowroom.do", call -> new JSONObject().put("fwstate",
				indexOf(session(call).optJSONArray("follow_rooms"), call.longParam("roomid", 0)) >= 0 ? "1" : "0"));

		server.route("/gift/giftlist.do", call -> gifts(call.param("type", "all"), viewer(call)));
		JSONArray gifts = Store.get().object("sdk-gifts.json").optJSONArray("list");
		for (int i = 0; i < gifts.length(); i++) {
			String resUrl = gifts.optJSONObject(i).optString("res_url");
			if (resUrl.startsWith("http://portal.example/")) {
				server.route(resUrl.substring("http://".length()), call -> new HttpStandIn.Raw(movie(10), "application/zip"));
			}
			for (String picture : new String[] {"img", "view_img"}) {
				String url = gifts.optJSONObject(i).optString(picture);
				if (url.startsWith("http://portal.example/")) {
					server.route(url.substring("http://".length()), call -> new HttpStandIn.Raw(picture(), "image/png"));
				}
			}
		}

		server.route("/pay/createorder.do", call -> order(session(call), call));
	}

	/** The logged-in user, or a 200300 refusal. */
	static JSONObject session(HttpStandIn.Call call) throws HttpStandIn.Fail {
		JSONObject user = viewer(call);
		if (user == null) {
			throw new HttpStandIn.Fail(LOGIN_EXPIRED, "登录已过期，请重新登录");
		}
		return user;
	}

	/** The logged-in user, or null for a request that does not need one. */
	static JSONObject viewer(HttpStandIn.Call call) {
		return Store.get().userByMeck(call.header("meck"));
	}

	static JSONObject user(long uid) throws HttpStandIn.Fail {
		JSONObject user = Store.get().user(uid);
		if (user == null) {
			throw new HttpStandIn.Fail(REFUSED, "用户不存在");
		}
		return user;
	}

	/** Coins and beans go out as text with one decimal, the way the app cuts them for display. */
	static String amount(long value) {
		return value + ".0";
	}

	static int indexOf(JSONArray array, long id) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optLong(i) == id) {
				return i;
			}
		}
		return -1;
	}

	static JSONArray follows(JSONObject user) throws Exception {
		JSONArray follows = user.optJSONArray("follows");
		if (follows == null) {
			follows = new JSONArray();
			user.put("follows", follows);
		}
		return follows;
	}

	/** 0 none, 1 viewer follows uid, 2 uid follows viewer, 3 both. */
	static int fwstate(JSONObject viewer, long uid) {
		if (viewer == null) {
			return 0;
		}
		JSONObject other = Store.get().user(uid);
		boolean follows = indexOf(viewer.optJSONArray("follows"), uid) >= 0;
		boolean followed = other != null && indexOf(other.optJSONArray("follows"), viewer.optLong("guagua_id")) >= 0;
		return follows ? (followed ? 3 : 1) : (followed ? 2 : 0);
	}

	static List<JSONObject> fans(long uid) {
		List<JSONObject> fans = new ArrayList<JSONObject>();
		JSONArray users = Store.get().array("users.json");
		for (int i = 0; i < users.length(); i++) {
			if (indexOf(users.optJSONObject(i).optJSONArray("follows"), uid) >= 0) {
				fans.add(users.optJSONObject(i));
			}
		}
		return fans;
	}

	static List<JSONObject> users(JSONArray ids) {
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject user = Store.get().user(ids.optLong(i));
			if (user != null) {
				users.add(user);
			}
		}
		return users;
	}

	/** The known users of a comma-separated id list; ids of guests are left out. */
	static List<JSONObject> listed(String ids) {
		JSONArray array = new JSONArray();
		for (String id : ids.split(",")) {
			try {
				array.put(Long.parseLong(id.trim()));
			} catch (NumberFormatException e) {
				// an empty list or a stray comma
			}
		}
		return users(array);
	}

	static JSONObject balance(JSONObject user) throws Exception {
		return new JSONObject().put("guagua_id", user.optLong("guagua_id"))
				.put("money", amount(user.optLong("money"))).put("beans", amount(user.optLong("beans")))
				.put("user_level", String.valueOf(user.optInt("user_level"))).put("isanchor", user.optInt("isanchor"))
				.put("imgurl_mid", user.optString("imgurl_mid")).put("gender", user.optString("gender"));
	}

	/** A user card as the room and the personal page read it, with whether the viewer follows. */
	static JSONObject userInfo(JSONObject user, JSONObject viewer) throws Exception {
		long uid = user.optLong("guagua_id");
		int state = fwstate(viewer, uid);
		return new JSONObject().put("guagua_id", uid).put("guagua_name", user.optString("guagua_name"))
				.put("imgurl_min", user.optString("imgurl_min")).put("imgurl_mid", user.optString("imgurl_mid"))
				.put("imgurl_max", user.optString("imgurl_max")).put("gender", user.optString("gender"))
				.put("province", user.optString("province")).put("signature", user.optString("signature"))
				.put("room_id", user.has("room_id") ? String.valueOf(user.optLong("room_id")) : "")
				.put("room_name", user.optString("room_name")).put("coin", amount(user.optLong("money")))
				.put("user_level", String.valueOf(user.optInt("user_level"))).put("user_grade", user.optInt("user_grade"))
				.put("follow_num", users(user.optJSONArray("follows")).size()).put("fans_num", fans(uid).size())
				.put("isanchor", user.optInt("isanchor")).put("isfollow", state == 1 || state == 3 ? 1 : 0)
				.put("coin_out_total", user.optLong("coin_out_total")).put("beans_in_month", user.optLong("beans_in_month"))
				.put("beans_in_day", user.optLong("beans_in_day"));
	}

	/** A user as the follow, fan and recommendation lists show it, fwstate as seen by the viewer. */
	static JSONObject listItem(JSONObject user, JSONObject viewer) throws Exception {
		long uid = user.optLong("guagua_id");
		return new JSONObject().put("guagua_id", String.valueOf(uid)).put("guagua_name", user.optString("guagua_name"))
				.put("gender", user.optString("gender")).put("signature", user.optString("signature"))
				.put("province", user.optString("province")).put("imgurl", user.optString("imgurl_mid"))
				.put("user_level", String.valueOf(user.optInt("user_level"))).put("user_grade", String.valueOf(user.optInt("user_grade")))
				.put("room_id", user.has("room_id") ? String.valueOf(user.optLong("room_id")) : "")
				.put("is_anchor", user.optInt("isanchor")).put("live_data", RoomStandIn.liveData((int) user.optLong("room_id")))
				.put("online", user.optLong("online")).put("fwstate", fwstate(viewer, uid));
	}

	static JSONObject page(HttpStandIn.Call call, List<JSONObject> users, JSONObject viewer) throws Exception {
		int size = call.intParam("pagesize", PAGE_SIZE);
		size = size > 0 ? size : PAGE_SIZE;
		int page = Math.max(1, call.intParam("page", 1));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < users.size() && i < page * size; i++) {
			list.put(listItem(users.get(i), viewer));
		}
		int totalpage = Math.max(1, (users.size() + size - 1) / size);
		return new JSONObject().put("list", list).put("page", new JSONObject().put("curpage", page).put("totalpage", totalpage));
	}

	static JSONObject follow(JSONObject user, JSONObject target, boolean follow) throws Exception {
		long uid = target.optLong("guagua_id");
		JSONArray follows = follows(user);
		int index = indexOf(follows, uid);
		if (follow && index < 0) {
			follows.put(uid);
		} else if (!follow && index >= 0) {
			follows.remove(index);
		}
		return new JSONObject().put("guagua_id", String.valueOf(uid)).put("isfollow", follow ? 1 : 0).put("fans_num", fans(uid).size());
	}

	/** Anchors the user does not follow yet. */
	static JSONObject recommend(JSONObject user) throws Exception {
		JSONArray list = new JSONArray();
		JSONArray users = Store.get().array("users.json");
		for (int i = 0; i < users.length(); i++) {
			JSONObject anchor = users.optJSONObject(i);
			long uid = anchor.optLong("guagua_id");
			if (anchor.optInt("isanchor") == 1 && uid != user.optLong("guagua_id") && indexOf(user.optJSONArray("follows"), uid) < 0) {
				list.put(listItem(anchor, user));
			}
		}
		return new JSONObject().put("list", list);
	}

	/** Appends the request's named parameters, who sent it and when, to one of sdk-records.json's lists. */
	static JSONObject record(String kind, JSONObject user, HttpStandIn.Call call, String... names) throws Exception {
		JSONObject entry = new JSONObject().put("by", user.optLong("guagua_id")).put("time", System.currentTimeMillis());
		for (String name : names) {
			entry.put(name, call.param(name, ""));
		}
		Store.get().object("sdk-records.json").getJSONArray(kind).put(entry);
		return null;
	}

	/** Beans become coins in steps of 10: 10 beans give 9 coins. */
	static JSONObject exchange(JSONObject user, long uid, int beans) throws Exception {
		if (uid != user.optLong("guagua_id")) {
			throw new HttpStandIn.Fail(REFUSED, "只能兑换自己的豆");
		}
		if (beans < 10 || beans % 10 != 0 || beans > user.optLong("beans")) {
			throw new HttpStandIn.Fail(REFUSED, "可兑换的豆不足");
		}
		user.put("beans", user.optLong("beans") - beans);
		user.put("money", user.optLong("money") + beans / 10 * 9);
		return balance(user);
	}

	/** An anchor goes live in the room of his account, with a new key for the mic upload. */
	static JSONObject canLive(JSONObject user) throws Exception {
		if (user.optInt("isanchor") != 1 || !user.has("room_id")) {
			throw new HttpStandIn.Fail(REFUSED, "您还不是主播，暂时不能开播");
		}
		String micKey = UUID.randomUUID().toString().replace("-", "");
		user.put("mic_key", micKey);
		String roomName = user.optString("room_name", user.optString("guagua_name"));
		return new JSONObject().put("is_anchor", "1").put("room_id", String.valueOf(user.optLong("room_id")))
				.put("room_name", roomName).put("mic_key", micKey);
	}

	/** A room of sdk-rooms.json, of the room lists (portal-rooms.json), or an anchor's own room. */
	static JSONObject roomDetail(long roomId) throws Exception {
		JSONArray rooms = Store.get().array("sdk-rooms.json");
		for (int i = 0; i < rooms.length(); i++) {
			JSONObject room = rooms.optJSONObject(i);
			if (room.optLong("room_id") == roomId) {
				return new JSONObject().put("room_id", roomId).put("room_name", room.optString("room_name"))
						.put("room_face", room.optString("room_face")).put("is_song", room.optInt("is_song"));
			}
		}
		JSONObject listed = PortalData.room(roomId);
		if (listed != null) {
			return new JSONObject().put("room_id", roomId).put("room_name", listed.optString("room_name"))
					.put("room_face", PortalData.roomImage(listed)).put("is_song", 0);
		}
		JSONArray users = Store.get().array("users.json");
		for (int i = 0; i < users.length(); i++) {
			JSONObject anchor = users.optJSONObject(i);
			if (anchor.has("room_id") && anchor.optLong("room_id") == roomId) {
				return new JSONObject().put("room_id", roomId)
						.put("room_name", anchor.optString("room_name", anchor.optString("guagua_name")))
						.put("room_face", anchor.optString("imgurl_max")).put("is_song", 0);
			}
		}
		throw new HttpStandIn.Fail(REFUSED, "房间不存在");
	}

	static JSONObject followRoom(JSONObject user, long roomId, boolean follow) throws Exception {
		roomDetail(roomId);
		JSONArray rooms = user.optJSONArray("follow_rooms");
		if (rooms == null) {
			rooms = new JSONArray();
			user.put("follow_rooms", rooms);
		}
		int index = indexOf(rooms, roomId);
		if (follow && index < 0) {
			rooms.put(roomId);
		} else if (!follow && index >= 0) {
			rooms.remove(index);
		}
		return null;
	}

	/**
	 * type "live" or "room" gives the gifts of that kind of room, anything else every gift; then the
	 * gifts in the logged-in user's package (gift_type 1, num of them left).
	 */
	static JSONObject gifts(String type, JSONObject viewer) throws Exception {
		JSONObject data = Store.get().object("sdk-gifts.json");
		JSONArray all = data.getJSONArray("list");
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject gift = all.getJSONObject(i);
			String scene = gift.optString("scene", "all");
			if (scene.equals("all") || scene.equals(type) || !(type.equals("live") || type.equals("room"))) {
				list.put(new JSONObject(gift.toString()));
			}
		}
		JSONArray held = viewer != null ? viewer.optJSONArray("package") : null;
		for (int i = 0; held != null && i < held.length(); i++) {
			JSONObject item = held.getJSONObject(i);
			if (item.optInt("goodsnum") > 0) {
				String base = item.optString("basegoodsid");
				list.put(new JSONObject().put("goods_id", item.optString("goodsid")).put("base_goods_id", base)
						.put("name", item.optString("goodsname")).put("price", 0).put("gift_type", 1)
						.put("num", item.optInt("goodsnum")).put("desc", "背包礼物")
						.put("img", "http://portal.example/static/gift/" + base + "_7.png")
						.put("view_img", "http://portal.example/static/gift/" + base + "_s.png"));
			}
		}
		return new JSONObject().put("timestamp", data.optString("timestamp")).put("list", list);
	}

	/** A gift's picture: a plain square. */
	static byte[] picture() throws Exception {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 32; x++) {
				image.setRGB(x, y, 0xE04060);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	/** A gift movie: a zip of numbered PNG frames, plain squares whose colour turns round. */
	static byte[] movie(int frames) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < frames; i++) {
				BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
				int rgb = Color.HSBtoRGB(i / (float) frames, 0.8f, 0.9f);
				for (int y = 0; y < 64; y++) {
					for (int x = 0; x < 64; x++) {
						image.setRGB(x, y, rgb);
					}
				}
				zip.putNextEntry(new ZipEntry(String.format("%03d.png", i)));
				ImageIO.write(image, "png", zip);
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * A recharge order through the payment plugin (pay type "51"), at the coins a yuan buys in
	 * portal-billing.json. The order is only made here:
	 * it stays unpaid, as no payment can be made on this machine.
	 */
	static JSONObject order(JSONObject user, HttpStandIn.Call call) throws Exception {
		long amount = call.longParam("amount", 0);
		if (!"51".equals(call.param("paytype", ""))) {
			return new JSONObject().put("result", "1").put("error", "不支持的支付方式");
		}
		if (amount <= 0 || call.longParam("guagua_id", 0) != user.optLong("guagua_id")) {
			return new JSONObject().put("result", "1").put("error", "订单金额不正确");
		}
		JSONArray orders = Store.get().object("sdk-records.json").getJSONArray("orders");
		String orderNo = "R" + user.optLong("guagua_id") + "-" + (orders.length() + 1);
		long coins = amount * Store.get().object("portal-billing.json").optLong("coins_per_rmb");
		JSONObject order = new JSONObject().put("order_no", orderNo).put("guagua_id", user.optLong("guagua_id"))
				.put("charge", amount).put("coin", coins).put("state", "unpaid")
				.put("token_id", UUID.randomUUID().toString().replace("-", ""))
				.put("trade_id", UUID.randomUUID().toString().replace("-", ""));
		orders.put(order);
		return new JSONObject().put("result", "0").put("charge", String.valueOf(amount))
				.put("coin", String.valueOf(coins)).put("order_no", orderNo)
				.put("token_id", order.getString("token_id")).put("trade_id", order.getString("trade_id"));
	}
}
