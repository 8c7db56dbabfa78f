/*
 * Stand-in for the portal server (http://portal.example) and the recommendation list of
 * http://api.service.example: start-up settings, channel reports, anchor and room lists, search,
 * user profiles and settings, gift package, anchor application, push setting, sensitive words and
 * system notices. Answers come from stubs/data (users.json, portal-*.json, room-servers.json) and
 * from what earlier requests stored on the users (profile changes, follows, push setting, ...).
 */
package standin.http;

import com.eldanex.commerce.lib.net.http.SignHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.data.Store;
import standin.room.RoomStandIn;

public class PortalApi implements HttpStandIn.Api {
	private static final String HOST = "portal.example";
	private static final int PAGE_SIZE = 20;
	private static final int SEARCH_PAGE_SIZE = 10;

	@Override
	public void register(HttpStandIn server) {
		registerSystem(server);
		registerLists(server);
		registerUser(server);
	}

	private void registerSystem(HttpStandIn server) {
		server.route(HOST + "/system/init.do", call -> {
			JSONObject settings = PortalData.settings();
			JSONObject user = PortalData.session(call);
			JSONObject content = new JSONObject();
			content.put("is_login", user != null ? 1 : 0);
			content.put("isanchor", user != null && user.optInt("isanchor") == 1 ? 1 : 0);
			content.put("share_url", settings.optString("share_url"));
			content.put("default_face_url", settings.optString("default_face_url"));
			content.put("pay_url", settings.getJSONObject("pay_url").toString());
			content.put("isforb", contains(settings.optJSONArray("forbidden_devices"), call.header("did")) ? 1 : 0);
			content.put("live_catelist", settings.optJSONArray("live_catelist"));
			if (settings.has("startpage")) {
				content.put("startpage", settings.getJSONObject("startpage"));
			}
			return content;
		});
		// The advert picture a startpage in the settings may name (imgurl).
		server.route(HOST + "/static/startpage.png", call -> new HttpStandIn.Raw(
				Files.readAllBytes(Paths.get(System.getProperty("stubs.dir", "stubs"), "data", "portal-startpage.png")), "image/png"));
		server.route(HOST + "/system/v2/getserver.do", call -> Store.get().object("room-servers.json"));
		server.route(HOST + "/system/reporttoken.do", call -> {
			String token = call.param("token", "");
			if (token.isEmpty()) {
				throw new HttpStandIn.Fail(1, "token为空");
			}
			JSONObject user = PortalData.session(call);
			if (user != null) {
				user.put("push_token", token);
				user.put("push_vertype", call.intParam("vertype", 0));
			}
			return null;
		});
		server.route(HOST + "/system/checkversion.do", call -> {
			JSONObject version = PortalData.settings().getJSONObject("version");
			JSONObject content = new JSONObject(version.toString());
			content.put("isupdate", compareVersions(version.optString("ver"), call.param("ver", "0")) > 0);
			return content;
		});
		server.route(HOST + "/download/live.apk", call -> new HttpStandIn.Raw(
				apk(PortalData.settings().getJSONObject("version")), "application/vnd.android.package-archive"));
		HttpStandIn.Handler channel = call -> {
			JSONObject content = new JSONObject();
			content.put("channel", PortalData.settings().getJSONObject("channels").optString(call.param("pcid", ""), "-1"));
			return content;
		};
		server.route(HOST + "/index/getsetupchannel.do", channel);
		server.route(HOST + "/index/getchannel.do", channel);
		server.route(HOST + "/setting/badWords", call -> {
			// The words added after the time asked about, and the time of the newest word.
			JSONArray all = Store.get().array("portal-badwords.json");
			long since = call.longParam("timestamp", 0);
			long newest = since;
			JSONArray words = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject word = all.getJSONObject(i);
				if (word.getLong("time") > since) {
					words.put(word.getString("word"));
					newest = Math.max(newest, word.getLong("time"));
				}
			}
			JSONObject content = new JSONObject();
			content.put("timestamp", newest);
			content.put("words", words);
			return content;
		});
		server.route(HOST + "/notice/getsysnoticelist.do",
				call -> PortalData.page(Store.get().array("portal-notices.json"), call.intParam("page", 1), PAGE_SIZE));
	}

	private void registerLists(HttpStandIn server) {
		server.route(HOST + "/index/livelist.do", call -> PortalData.page(
				PortalData.anchorsJson(category(call.param("catetype", "all"))), call.intParam("page", 1), PAGE_SIZE));
		server.route(HOST + "/room/getfwroomlist.do", call -> {
			JSONArray follows = new JSONArray();
			for (JSONObject anchor : followed(Store.get().user(call.longParam("guagua_id", -1)))) {
				follows.put(PortalData.anchorJson(anchor));
			}
			return PortalData.page(follows, call.intParam("page", 1), Math.max(1, call.intParam("pagesize", PAGE_SIZE)));
		});
		server.route("api.service.example/index/v2/reclist.do", call -> {
			checkSign(call, "r", "page");
			JSONArray items = new JSONArray();
			for (JSONObject anchor : byOnline(PortalData.liveAnchors())) {
				items.put(PortalData.anchorJson(anchor).put("isroom", false));
				if (items.length() == 2) {
					items.put(recommendedRoomGroup());
				}
			}
			if (items.length() < 2) {
				items.put(recommendedRoomGroup());
			}
			return PortalData.page(items, call.intParam("page", 1), PAGE_SIZE);
		});

		server.route(HOST + "/room/v2/recroomlist.do", call -> {
			List<JSONObject> rooms = recommendedRooms();
			for (JSONObject room : allRooms()) {
				if (!rooms.contains(room)) {
					rooms.add(room);
				}
			}
			return PortalData.page(PortalData.roomsJson(rooms), call.intParam("page", 1), PAGE_SIZE);
		});
		server.route(HOST + "/room/cateroomlist.do", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject category : PortalData.list(PortalData.rooms().optJSONArray("categories"))) {
				JSONObject json = new JSONObject(category.toString());
				json.put("roomlist", PortalData.roomsJson(roomsOf(category.optInt("cate_id"))));
				list.put(json);
			}
			return new JSONObject().put("list", list);
		});
		// the app asks for a category without a page: all its rooms on one
		server.route(HOST + "/room/mcateroomlist.do", call -> {
			List<JSONObject> rooms = roomsOf(call.intParam("cateid", -1));
			return PortalData.page(PortalData.roomsJson(rooms), 1, Math.max(1, rooms.size()));
		});

		server.route(HOST + "/index/v2/resultlist.do", call -> {
			String key = call.param("key", "").trim();
			if (key.isEmpty()) {
				throw new HttpStandIn.Fail(1, "请输入搜索内容");
			}
			JSONObject searcher = Store.get().user(call.longParam("userid", -1));
			List<JSONObject> found = search(key);
			int page = Math.max(0, call.intParam("page", 0));
			JSONArray list = new JSONArray();
			for (int i = page * SEARCH_PAGE_SIZE; i < Math.min(found.size(), (page + 1) * SEARCH_PAGE_SIZE); i++) {
				list.put(searchResult(found.get(i), searcher));
			}
			JSONObject content = new JSONObject();
			content.put("list", list);
			content.put("curpage", page);
			content.put("totalpage", (found.size() + SEARCH_PAGE_SIZE - 1) / SEARCH_PAGE_SIZE);
			return content;
		});
	}

	private void registerUser(HttpStandIn server) {
		server.route(HOST + "/user/v2/getuserinfo.do", call -> {
			JSONObject user = Store.get().user(call.longParam("guagua_id", -1));
			if (user == null) {
				throw new HttpStandIn.Fail(1, "用户不存在");
			}
			return userInfo(user, PortalData.session(call));
		});
		server.route(HOST + "/user/modifyuserinfo.do", call -> {
			JSONObject user = PortalData.requireSession(call);
			String name = call.param("guagua_name_new");
			String signature = call.param("guagua_signature_new");
			String gender = call.param("guagua_gender_new");
			if (name != null && (name.trim().isEmpty() || name.length() > 16)) {
				throw new HttpStandIn.Fail(1, "昵称须为1到16个字");
			}
			if (gender != null && !"男".equals(gender) && !"女".equals(gender)) {
				throw new HttpStandIn.Fail(1, "性别有误");
			}
			if (name != null) {
				user.put("guagua_name", name.trim());
			}
			if (signature != null) {
				user.put("signature", signature);
			}
			if (gender != null) {
				user.put("gender", gender);
			}
			return null;
		});
		server.route(HOST + "/user/getuserpackage.do", call -> {
			JSONObject user = PortalData.requireSession(call);
			JSONArray list = new JSONArray();
			for (JSONObject gift : PortalData.list(user.optJSONArray("package"))) {
				JSONObject json = new JSONObject(gift.toString());
				json.put("goodsnum", String.valueOf(gift.optInt("goodsnum")));
				json.put("imgurl", giftImage(gift.optString("basegoodsid")));
				list.put(json);
			}
			return new JSONObject().put("list", list);
		});
		server.route(HOST + "/user/getanchorstatus.do", call -> {
			JSONObject user = PortalData.requireSession(call);
			JSONObject apply = user.optJSONObject("anchor_apply");
			JSONObject content = new JSONObject();
			content.put("isanchor", true);
			if (user.optInt("isanchor") == 1) {
				content.put("status", 0);
				content.put("reason", "");
			} else if (apply == null) {
				content.put("status", 1);
				content.put("reason", "");
			} else {
				content.put("status", apply.optInt("status"));
				content.put("reason", apply.optString("reason"));
			}
			return content;
		});
		server.route(HOST + "/user/uploadanchordata.do", call -> {
			JSONObject user = PortalData.requireSession(call);
			if (user.optInt("isanchor") == 1) {
				throw new HttpStandIn.Fail(1, "你已经是主播了");
			}
			JSONObject apply = new JSONObject();
			try {
				apply.put("data", new JSONObject(call.param("anchordata", "")));
			} catch (Exception e) {
				throw new HttpStandIn.Fail(1, "资料格式有误");
			}
			apply.put("status", 2);
			apply.put("reason", "资料审核中");
			user.put("anchor_apply", apply);
			return null;
		});
		server.route(HOST + "/message/updatePushStatus", call -> {
			JSONObject user = PortalData.requireSession(call);
			user.put("push_open", !user.optBoolean("push_open", true));
			return new JSONObject().put("isopen", user.getBoolean("push_open"));
		});
		server.route(HOST + "/message/getUserPushStatus", call -> {
			JSONObject user = PortalData.requireSession(call);
			return new JSONObject().put("isopen", user.optBoolean("push_open", true));
		});
	}

	/** A user's profile as getuserinfo hands it out (read by AppLiveUserInfo). */
	private static JSONObject userInfo(JSONObject user, JSONObject viewer) throws Exception {
		long uid = PortalData.uid(user);
		JSONObject anchor = PortalData.anchor(uid);
		JSONObject info = new JSONObject();
		info.put("guagua_id", uid);
		info.put("guagua_name", user.optString("guagua_name"));
		info.put("gender", user.optString("gender"));
		info.put("signature", user.optString("signature"));
		info.put("province", user.optString("province"));
		info.put("imgurl_min", PortalData.face(user, "min"));
		info.put("imgurl_mid", PortalData.face(user, "mid"));
		info.put("imgurl_max", PortalData.face(user, "max"));
		info.put("imgurl2_max", user.optString("imgurl2_max",
				user.optInt("isanchor") == 1 ? PortalData.face(user, "max") : ""));
		info.put("background_imgurl_min", user.optString("background_imgurl_min"));
		info.put("background_imgurl_mid", user.optString("background_imgurl_mid"));
		info.put("background_imgurl_max", user.optString("background_imgurl_max"));
		info.put("isanchor", user.optInt("isanchor"));
		info.put("room_id", user.has("room_id") ? String.valueOf(user.optLong("room_id")) : "");
		info.put("room_name", anchor == null ? "" : anchor.optString("room_name"));
		info.put("coin", RoomApi.amount(user.optLong("money")));
		info.put("user_level", String.valueOf(user.optInt("user_level")));
		info.put("user_grade", String.valueOf(user.optInt("user_grade")));
		info.put("coin_out_total", String.valueOf(user.optLong("coin_out_total")));
		info.put("beans_in_month", String.valueOf(user.optLong("beans_in_month")));
		info.put("total_mictime", String.valueOf(user.optLong("total_mictime")));
		info.put("month_mictime", String.valueOf(user.optLong("month_mictime")));
		info.put("week_mictime", String.valueOf(user.optLong("week_mictime")));
		int fans = 0;
		for (JSONObject other : PortalData.users()) {
			if (PortalData.follows(other, uid)) {
				fans++;
			}
		}
		JSONArray follows = user.optJSONArray("follows");
		info.put("follow_num", follows == null ? 0 : follows.length());
		info.put("fans_num", fans);
		info.put("isfollow", PortalData.follows(viewer, uid));
		return info;
	}

	private static JSONObject searchResult(JSONObject user, JSONObject searcher) throws Exception {
		long uid = PortalData.uid(user);
		JSONObject anchor = PortalData.anchor(uid);
		boolean live = anchor != null && anchor.optBoolean("live");
		JSONObject json = new JSONObject();
		json.put("guagua_id", uid);
		json.put("guagua_name", user.optString("guagua_name"));
		json.put("imgurl_min", PortalData.face(user, "min"));
		json.put("gender", "男".equals(user.optString("gender")) ? "0" : "1");
		json.put("signature", user.optString("signature"));
		json.put("isfollow", PortalData.follows(searcher, uid));
		json.put("ismic", live);
		json.put("room_id", live ? String.valueOf(user.optLong("room_id")) : "");
		json.put("live_data", RoomStandIn.liveData((int) user.optLong("room_id")));
		return json;
	}

	/** Users whose id is the key or whose name holds it; anchors first. */
	private static List<JSONObject> search(String key) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (key.isEmpty()) {
			return found;
		}
		for (JSONObject user : PortalData.users()) {
			if (String.valueOf(PortalData.uid(user)).equals(key) || user.optString("guagua_name").contains(key)) {
				found.add(user);
			}
		}
		Collections.sort(found, Comparator.comparingInt((JSONObject u) -> -u.optInt("isanchor")));
		return found;
	}

	private static List<JSONObject> byOnline(List<JSONObject> anchors) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(anchors);
		Collections.sort(sorted, Comparator.comparingInt((JSONObject a) -> -a.optInt("online")));
		return sorted;
	}

	private static List<JSONObject> newAnchors() {
		List<JSONObject> anchors = new ArrayList<JSONObject>();
		for (JSONObject anchor : byOnline(PortalData.liveAnchors())) {
			if (anchor.optInt("isnp") == 1) {
				anchors.add(anchor);
			}
		}
		return anchors;
	}

	/** The live anchors of a live-list category: all (by score), coins (by beans earned), people (by audience), new. */
	private static List<JSONObject> category(String type) {
		List<JSONObject> anchors = new ArrayList<JSONObject>(PortalData.liveAnchors());
		switch (type) {
		case "all":
			Collections.sort(anchors, Comparator.comparingInt((JSONObject a) -> -a.optInt("score")));
			return anchors;
		case "coins":
			Collections.sort(anchors, Comparator.comparingLong(
					(JSONObject a) -> -Store.get().user(a.optLong("guagua_id")).optLong("beans")));
			return anchors;
		case "people":
			return byOnline(anchors);
		case "new":
			return newAnchors();
		default:
			return new ArrayList<JSONObject>();
		}
	}

	/** The anchors the user follows, live ones first. */
	private static List<JSONObject> followed(JSONObject user) {
		List<JSONObject> anchors = new ArrayList<JSONObject>();
		for (JSONObject anchor : byOnline(PortalData.anchors())) {
			if (PortalData.follows(user, anchor.optLong("guagua_id"))) {
				anchors.add(anchor);
			}
		}
		Collections.sort(anchors, Comparator.comparingInt((JSONObject a) -> a.optBoolean("live") ? 0 : 1));
		return anchors;
	}

	private static List<JSONObject> allRooms() {
		List<JSONObject> rooms = PortalData.list(PortalData.rooms().optJSONArray("rooms"));
		Collections.sort(rooms, Comparator.comparingInt((JSONObject r) -> -r.optInt("online")));
		return rooms;
	}

	private static List<JSONObject> recommendedRooms() {
		List<JSONObject> rooms = new ArrayList<JSONObject>();
		for (JSONObject room : allRooms()) {
			if (room.optBoolean("recommend")) {
				rooms.add(room);
			}
		}
		return rooms;
	}

	private static List<JSONObject> roomsOf(int cateId) {
		List<JSONObject> rooms = new ArrayList<JSONObject>();
		for (JSONObject room : allRooms()) {
			if (room.optInt("cate_id") == cateId) {
				rooms.add(room);
			}
		}
		return rooms;
	}

	/** The group of recommended rooms in the recommendation list, in the shape ReqRecommend reads. */
	private static JSONObject recommendedRoomGroup() throws Exception {
		JSONArray rooms = new JSONArray();
		for (JSONObject room : recommendedRooms()) {
			int cateId = room.optInt("cate_id");
			JSONObject category = null;
			for (JSONObject c : PortalData.list(PortalData.rooms().optJSONArray("categories"))) {
				if (c.optInt("cate_id") == cateId) {
					category = c;
				}
			}
			JSONObject json = new JSONObject();
			json.put("roomid", String.valueOf(room.optLong("room_id")));
			json.put("imgurl_hd", PortalData.roomImage(room));
			json.put("income", String.valueOf(room.optLong("income")));
			json.put("room_name", room.optString("room_name"));
			json.put("score", String.valueOf(room.optInt("score")));
			json.put("cate_id", String.valueOf(cateId));
			json.put("commerce_type", String.valueOf(room.optInt("commerce_type")));
			json.put("online", String.valueOf(room.optInt("online")));
			json.put("cate_rank", String.valueOf(roomsOf(cateId).indexOf(room) + 1));
			json.put("cate_name", category == null ? "" : category.optString("cate_name"));
			json.put("cate_desc", category == null ? "" : category.optString("cate_desc"));
			rooms.put(json);
		}
		return new JSONObject().put("isroom", true).put("roomlist", rooms);
	}

	static String giftImage(String baseGoodsId) {
		return PortalData.PORTAL + "/gift/" + baseGoodsId + "_7.png";
	}

	/** The request must carry the sign the app's SignHelper makes over the named parameters. */
	private static void checkSign(HttpStandIn.Call call, String... names) throws HttpStandIn.Fail {
		Map<String, String> signed = new HashMap<String, String>();
		for (String name : names) {
			signed.put(name, call.param(name, ""));
		}
		SignHelper.addSign(signed);
		for (Map.Entry<String, String> entry : signed.entrySet()) {
			if (!entry.getValue().equals(call.param(entry.getKey()))) {
				throw new HttpStandIn.Fail(1, "签名错误");
			}
		}
	}

	private static boolean contains(JSONArray array, String value) {
		for (int i = 0; array != null && value != null && i < array.length(); i++) {
			if (value.equals(array.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/** The offered version's package: an archive that names its version and notes. */
	private static byte[] apk(JSONObject version) throws Exception {
		// The package built here is a zip that holds only version.txt, with the offered version
		// and its notes. A standard Android package is also a zip, but it carries a manifest and
		// compiled code, so the package installer cannot install this one. A download of it can
		// only be opened as an archive and read.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write((version.optString("ver") + "\n" + version.optString("desc") + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	/** Compares dotted version numbers: 1.2.10 is after 1.2.9. */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? parse(pa[i]) : 0;
			int y = i < pb.length ? parse(pb[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parse(String number) {
		try {
			return Integer.parseInt(number.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
