/*
 * Stand-in for the account server (https://account.example): login by id and password, login by a
 * QQ/WeChat/Weibo account (stubs/data/thirdparty.json says which third-party account is whose; an
 * account with no user yet gets a new one), and renewal of a session. A login opens a session: a
 * "meck" token on the user (see PortalData).
 */
package standin.http;

import com.eldanex.commerce.contant.ApiConstant;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.data.Store;

public class AccountApi implements HttpStandIn.Api {
	/** The account state of a forbidden account. */
	private static final int ACCOUNT_FORBIDDEN = 200;

	@Override
	public void register(HttpStandIn server) {
		server.route("account.example/user/login.do", call -> {
			JSONObject user = userByAccount(call.param("guagua_id", ""));
			if (user == null || !user.optString("password").equals(call.param("password"))) {
				throw new HttpStandIn.Fail(1, "账号或密码错误");
			}
			return login(user, false);
		});
		server.route("account.example/user/bindinfo.do", call -> {
			String kind = platform(call.intParam("partyid", 0));
			// One account per platform, in the SDK's own field names (the sign-in stand-ins read the same file).
			JSONObject account = Store.get().object("thirdparty.json").optJSONObject(kind);
			if (account != null) {
				String openId = account.has("openid") ? account.optString("openid") : account.optString("userid");
				String token = account.has("access_token") ? account.optString("access_token") : account.optString("token");
				String unionId = account.has("unionid") ? account.optString("unionid") : account.optString("userid");
				if (!openId.equals(call.param("openId")) || !token.equals(call.param("accessToken"))
						|| !unionId.equals(call.param("unionid", ""))) {
					account = null;
				}
			}
			if (account == null) {
				throw new HttpStandIn.Fail(1, "第三方授权无效，请重新登录");
			}
			if (call.longParam("tokenExpir", 0) < System.currentTimeMillis()) {
				throw new HttpStandIn.Fail(1, "第三方授权已过期，请重新登录");
			}
			boolean isNew = !account.has("guagua_id");
			if (isNew) {
				account.put("guagua_id", newUser(account.optString("nickname")));
			}
			return login(Store.get().user(account.optLong("guagua_id")), isNew);
		});
		server.route("account.example/user/loginperiod.do", call -> {
			JSONObject user = Store.get().userByMeck(call.param("mcheck"));
			if (user == null) {
				throw new HttpStandIn.Fail(PortalData.STATE_LOGIN_EXPIRED, "登录已过期，请重新登录");
			}
			user.put("meck_expire", System.currentTimeMillis() + PortalData.SESSION_MS);
			return reply(user, false);
		});
	}

	/** The user an account name stands for: the id as typed, or the id as the app prefixes it (JUHE_UID_PREFIX). */
	private static JSONObject userByAccount(String account) {
		for (JSONObject user : PortalData.users()) {
			long uid = PortalData.uid(user);
			if (account.equals(String.valueOf(uid)) || account.equals(String.valueOf(ApiConstant.JUHE_UID_PREFIX + uid))) {
				return user;
			}
		}
		return null;
	}

	private static String platform(int partyId) throws HttpStandIn.Fail {
		switch (partyId) {
		case 2230:
			return "qq";
		case 2240:
			return "wechat";
		case 2229:
			return "weibo";
		default:
			throw new HttpStandIn.Fail(1, "不支持的登录方式");
		}
	}

	private static long newUser(String nickname) throws Exception {
		JSONArray users = Store.get().array("users.json");
		long uid = 0;
		for (JSONObject user : PortalData.users()) {
			uid = Math.max(uid, PortalData.uid(user));
		}
		uid++;
		JSONObject user = new JSONObject();
		user.put("guagua_id", uid);
		user.put("password", PortalData.token());
		user.put("guagua_name", nickname);
		user.put("gender", "男");
		user.put("province", "");
		user.put("signature", "");
		user.put("money", 0);
		user.put("beans", 0);
		user.put("user_level", 1);
		user.put("user_grade", 1);
		user.put("isanchor", 0);
		user.put("accountStatus", 0);
		users.put(user);
		return uid;
	}

	/** Logs the user in: a forbidden account gets its state and no session; any other a new session. */
	private static JSONObject login(JSONObject user, boolean isNew) throws Exception {
		if (user.optInt("accountStatus") != ACCOUNT_FORBIDDEN) {
			PortalData.newSession(user);
		}
		return reply(user, isNew);
	}

	private static JSONObject reply(JSONObject user, boolean isNew) throws Exception {
		JSONObject content = new JSONObject();
		content.put("uid", PortalData.uid(user));
		content.put("nickName", user.optString("guagua_name"));
		content.put("isNew", isNew);
		content.put("isAdmin", user.optInt("isAdmin"));
		content.put("is_author", user.optInt("isanchor") == 1);
		content.put("accountStatus", user.optInt("accountStatus"));
		if (user.optInt("accountStatus") != ACCOUNT_FORBIDDEN) {
			content.put("meck", user.optString("meck"));
			content.put("webToken", user.optString("webToken"));
			content.put("guagua_authtoken", user.optString("guagua_authtoken"));
		}
		return content;
	}
}
