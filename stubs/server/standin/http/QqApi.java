/*
 * Stand-in for QQ Connect's server graph.qq.com: /oauth2.0/me, which answers an access token with its
 * openid (and, asked with unionid=1, the unionid) in QQ's "callback( {...} );" form. The QQ users are
 * the "qq" entry of stubs/data/thirdparty.json, which the QQ SDK stand-in signs in; an unknown token is
 * refused the way QQ refuses it.
 */
package standin.http;

import org.json.JSONObject;

import standin.data.Store;

public class QqApi implements HttpStandIn.Api {

	@Override
	public void register(HttpStandIn server) {
		server.route("graph.qq.com/oauth2.0/me", call -> {
			JSONObject user = Store.get().object("thirdparty.json").optJSONObject("qq");
			String token = call.param("access_token", "");
			JSONObject reply = new JSONObject();
			if (user == null || !token.equals(user.optString("access_token"))) {
				reply.put("error", 100016);
				reply.put("error_description", "access token check failed");
			} else {
				reply.put("client_id", "YOUR_QQ_APP_ID");
				reply.put("openid", user.getString("openid"));
				if ("1".equals(call.param("unionid"))) {
					reply.put("unionid", user.getString("unionid"));
				}
			}
			return new HttpStandIn.Raw("callback( " + reply + " );\n", "text/plain; charset=utf-8");
		});
	}
}
