/*
 * Stand-in for the rank and statistics servers (http://stats.example, http://rank.example): the
 * head images at the top of the anchor rank (beans earned) and the user rank (coins spent), the
 * daily ranks, and an anchor's contribution rank (stubs/data/portal-contributions.json: for each
 * anchor, the coins each user gave), which is answered as JSONP.
 */
package standin.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import standin.data.Store;

public class RankApi implements HttpStandIn.Api {
	/** How many head images a rank strip shows. */
	private static final int ICONS = 3;

	@Override
	public void register(HttpStandIn server) {
		server.route("stats.example/acsReader_rank/listAnchorIcon.do", call -> icons(rank(true)));
		server.route("stats.example/acsReader_rank/listUserIcon.do", call -> icons(rank(false)));
		server.route("rank.example/mobile_rank/anchor/day.do", call -> dayRank(rank(true), call));
		server.route("rank.example/mobile_rank/user/day.do", call -> dayRank(rank(false), call));
		server.route("stats.example/statistics/listContributionIcon", call -> {
			JSONObject given = Store.get().object("portal-contributions.json").optJSONObject(call.param("recv_uid", ""));
			List<String> givers = new ArrayList<String>();
			for (Iterator<String> keys = given == null ? null : given.keys(); keys != null && keys.hasNext(); ) {
				givers.add(keys.next());
			}
			Collections.sort(givers, Comparator.comparingLong((String uid) -> -given.optLong(uid)));
			JSONArray list = new JSONArray();
			for (String uid : givers.subList(0, Math.min(ICONS, givers.size()))) {
				list.put(new JSONObject().put("imgurl_min", PortalData.face(Store.get().user(Long.parseLong(uid)), "min")));
			}
			JSONObject reply = new JSONObject();
			reply.put("state", 0);
			reply.put("message", "");
			reply.put("content", new JSONObject().put("list", list));
			return new HttpStandIn.Raw(call.param("jsonpCallback", "callback") + "(" + reply + ")", "application/javascript");
		});
	}

	/** Anchors by beans earned, or the other users (forbidden accounts left out) by coins spent. */
	private static List<JSONObject> rank(boolean anchors) {
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (JSONObject user : PortalData.users()) {
			if ((user.optInt("isanchor") == 1) == anchors && user.optInt("accountStatus") != 200) {
				users.add(user);
			}
		}
		Collections.sort(users, Comparator.comparingLong((JSONObject u) -> -amount(u, anchors)));
		return users;
	}

	private static long amount(JSONObject user, boolean anchor) {
		return anchor ? user.optLong("beans") : user.optLong("coin_out_total");
	}

	private static JSONObject icons(List<JSONObject> ranked) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject user : ranked.subList(0, Math.min(ICONS, ranked.size()))) {
			list.put(new JSONObject().put("imgurl", PortalData.face(user, "min")));
		}
		return new JSONObject().put("list", list);
	}

	/** Places start to end (from 0, both included) of a rank. */
	private static JSONObject dayRank(List<JSONObject> ranked, HttpStandIn.Call call) throws Exception {
		int start = Math.max(0, call.intParam("start", 0));
		int end = Math.min(ranked.size() - 1, call.intParam("end", ranked.size() - 1));
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		JSONArray list = new JSONArray();
		for (int i = start; i <= end; i++) {
			JSONObject user = ranked.get(i);
			boolean anchor = user.optInt("isanchor") == 1;
			JSONObject json = new JSONObject();
			json.put("uid", String.valueOf(PortalData.uid(user)));
			json.put("guagua_name", user.optString("guagua_name"));
			json.put("imgurl", PortalData.face(user, "min"));
			json.put("gender", user.optString("gender"));
			json.put("isanchor", anchor);
			json.put("user_level", user.optInt("user_level"));
			json.put("rank", i + 1);
			json.put("amount", String.valueOf(amount(user, anchor)));
			json.put("refresh_time", now);
			list.put(json);
		}
		return new JSONObject().put("list", list);
	}
}
