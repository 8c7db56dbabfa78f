/*
 * Stand-in for the rank and statistics server (http://stats.example): the head images at the top
 * of the anchor rank (beans earned) and the user rank (coins spent), and an anchor's contribution
 * rank (stubs/data/portal-contributions.json: for each anchor, the coins each user gave), which is
 * answered as JSONP.
 */
package standin.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
}
