/*
 * Stand-in for the order and payment service (http://order.live.example): it takes recharge and VIP
 * orders, checks WeChat orders and takes withdrawals of anchors' beans. The four payment addresses
 * reach the app through init.do's pay_url (stubs/data/portal-settings.json). Order parameters come
 * DES-encoded as the app's BillingRequest sends them (DES/ECB/PKCS5Padding, Base64 text, key
 * AppConstant.DESKEY, the value followed by AppConstant.WXKEY). Orders and withdrawals are recorded
 * in portal-billing.json's lists. No payment ever happens here: an order stays unpaid.
 */
package standin.http;

import com.eldanex.commerce.contant.AppConstant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import standin.data.Store;

public class BillingApi implements HttpStandIn.Api {
	private static final String HOST = "order.live.example";

	@Override
	public void register(HttpStandIn server) {
		server.route(HOST + "/pay/heepay/order.do", call -> {
			JSONObject user = payer(call);
			JSONObject billing = billing();
			int rmb = amount(decode(call.param("rmbAmount")));
			if (rmb < billing.optInt("min_rmb") || rmb > billing.optInt("max_rmb")) {
				return refused("充值金额须在" + billing.optInt("min_rmb") + "到" + billing.optInt("max_rmb") + "元之间");
			}
			return order(user, "coin", rmb, (long) rmb * billing.optLong("coins_per_rmb"), decode(call.param("payType")),
					decode(call.param("roomId")));
		});
		server.route(HOST + "/pay/heepay/viporder.do", call -> {
			JSONObject user = payer(call);
			JSONObject vip = billing().getJSONObject("vip");
			if (!vip.optString("goods_id").equals(decode(call.param("goods_id")))
					|| !vip.optString("order_type").equals(decode(call.param("orderType")))) {
				throw new HttpStandIn.Fail(1, "商品不存在");
			}
			// billed at the VIP's own price, whatever amount the app asked: the app checks the two agree
			return order(user, "vip", vip.optInt("price"), 0, decode(call.param("payType")), decode(call.param("roomId")));
		});
		server.route(HOST + "/pay/wechat/android/verify", call -> {
			JSONObject order = null;
			for (JSONObject o : PortalData.list(billing().getJSONArray("orders"))) {
				if (o.optString("orderNo").equals(call.param("order_no"))
						&& String.valueOf(o.optLong("guagua_id")).equals(call.param("user_id"))) {
					order = o;
				}
			}
			if (order == null) {
				throw new HttpStandIn.Fail(1, "订单不存在");
			}
			if (!order.optBoolean("paid")) {
				throw new HttpStandIn.Fail(1, "订单未支付");
			}
			return null;
		});
		server.route(HOST + "/pay/withdraw/history.do", call -> {
			JSONObject user = owner(call);
			List<JSONObject> all = PortalData.list(billing().getJSONArray("withdrawals"));
			int size = Math.max(1, call.intParam("pageSize", 20));
			JSONArray list = new JSONArray();
			for (int i = all.size() - 1; i >= 0 && list.length() < size; i--) {
				JSONObject withdraw = all.get(i);
				if (withdraw.optLong("guagua_id") == PortalData.uid(user)) {
					JSONObject json = new JSONObject();
					json.put("time", withdraw.optString("time"));
					json.put("rmbAmount", withdraw.optInt("rmbAmount"));
					json.put("beans", withdraw.optLong("beans"));
					json.put("state", withdraw.optString("state"));
					list.put(json);
				}
			}
			return new JSONObject().put("list", list);
		});
		server.route(HOST + "/pay/withdraw/confirm.do", call -> {
			JSONObject user = owner(call);
			JSONObject billing = billing();
			int rmb = call.intParam("rmbAmount", 0);
			int unit = billing.optInt("withdraw_unit_rmb");
			long beans = (long) rmb * billing.optLong("beans_per_rmb");
			if (user.optInt("isanchor") != 1) {
				throw new HttpStandIn.Fail(1, "只有主播可以提现");
			}
			if (rmb <= 0 || rmb % unit != 0) {
				throw new HttpStandIn.Fail(1, "提现金额须为" + unit + "元的整数倍");
			}
			if (user.optLong("beans") < beans) {
				throw new HttpStandIn.Fail(1, "可提现额度不足");
			}
			user.put("beans", user.optLong("beans") - beans);
			JSONObject withdraw = new JSONObject();
			withdraw.put("guagua_id", PortalData.uid(user));
			withdraw.put("time", now());
			withdraw.put("rmbAmount", rmb);
			withdraw.put("beans", beans);
			withdraw.put("state", "审核中");
			billing.getJSONArray("withdrawals").put(withdraw);
			return null;
		});
	}

	private static JSONObject billing() {
		return Store.get().object("portal-billing.json");
	}

	/** The logged-in user paying; the order must be for them (used_uid). */
	private static JSONObject payer(HttpStandIn.Call call) throws Exception {
		JSONObject user = PortalData.requireSession(call);
		if (!String.valueOf(PortalData.uid(user)).equals(decode(call.param("used_uid")))) {
			throw new HttpStandIn.Fail(1, "用户信息有误");
		}
		return user;
	}

	/** The logged-in user the withdrawal request names (guagua_id). */
	private static JSONObject owner(HttpStandIn.Call call) throws Exception {
		JSONObject user = PortalData.requireSession(call);
		if (call.longParam("guagua_id", -1) != PortalData.uid(user)) {
			throw new HttpStandIn.Fail(1, "用户信息有误");
		}
		return user;
	}

	private static JSONObject order(JSONObject user, String kind, int rmb, long coins, String payType, String roomId)
			throws Exception {
		JSONArray orders = billing().getJSONArray("orders");
		JSONObject order = new JSONObject();
		order.put("orderNo", "LO" + System.currentTimeMillis() + (orders.length() + 1));
		order.put("kind", kind);
		order.put("guagua_id", PortalData.uid(user));
		order.put("rmbAmount", rmb);
		order.put("moneyAmount", coins);
		order.put("payType", payType);
		order.put("roomId", roomId);
		order.put("time", now());
		order.put("token", PortalData.token());
		order.put("paid", false);
		orders.put(order);
		JSONObject content = new JSONObject();
		content.put("heepayResult", "0");
		content.put("heepayErrorMessage", "");
		content.put("rmbAmount", String.valueOf(rmb));
		content.put("moneyAmount", String.valueOf(coins));
		content.put("heepayToken_id", order.getString("token"));
		content.put("MCHID", billing().optString("mchid"));
		content.put("orderNo", order.getString("orderNo"));
		return content;
	}

	/** The payment service turned the order down. */
	private static JSONObject refused(String message) throws Exception {
		return new JSONObject().put("heepayResult", "1").put("heepayErrorMessage", message);
	}

	private static int amount(String text) throws HttpStandIn.Fail {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			throw new HttpStandIn.Fail(1, "金额有误");
		}
	}

	/** One order parameter, DES-decoded, with the AppConstant.WXKEY that follows the value taken off. */
	static String decode(String text) throws HttpStandIn.Fail {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(AppConstant.DESKEY.getBytes(StandardCharsets.UTF_8))));
			String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
			if (plain.endsWith(AppConstant.WXKEY)) {
				return plain.substring(0, plain.length() - AppConstant.WXKEY.length());
			}
		} catch (Exception e) {
			// not text the app encoded: refused below
		}
		throw new HttpStandIn.Fail(1, "订单参数有误");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
