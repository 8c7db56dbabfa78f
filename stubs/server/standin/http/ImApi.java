/*
 * Stand-in for the private-message server's offline store: the private messages kept for a user who
 * was away (stubs/data/im-offline.json, and the private lines CAS kept for a receiver not in the room),
 * handed out once and then dropped; is_followed tells whether the receiver follows the sender.
 */
package standin.http;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.data.Store;

public class ImApi implements HttpStandIn.Api {

	@Override
	public void register(HttpStandIn server) {
		server.route("portal.example/message/getofflinemsg.do", call -> {
			long uid = call.longParam("guagua_id", 0);
			JSONArray kept = Store.get().array("im-offline.json");
			JSONArray list = new JSONArray();
			JSONArray left = new JSONArray();
			for (int i = 0; i < kept.length(); i++) {
				JSONObject msg = kept.getJSONObject(i);
				if (msg.optLong("receiver_id") != uid) {
					left.put(msg);
					continue;
				}
				JSONObject sender = Store.get().user(msg.optLong("sender_id"));
				JSONObject item = new JSONObject();
				item.put("sender_id", msg.optLong("sender_id"));
				item.put("sender_name", sender == null ? "" : sender.optString("guagua_name"));
				item.put("sender_sex", sender != null && "男".equals(sender.optString("gender")) ? 1 : 0);
				item.put("sender_face", "");
				item.put("is_followed", PortalData.follows(Store.get().user(uid), msg.optLong("sender_id")) ? 1 : 0);
				item.put("content", msg.optString("content"));
				item.put("time", msg.optLong("time"));
				list.put(item);
			}
			while (kept.length() > 0) {
				kept.remove(0);
			}
			for (int i = 0; i < left.length(); i++) {
				kept.put(left.get(i));
			}
			return new JSONObject().put("list", list);
		});
	}
}
