/*
 * Builds parameter maps for billing calls and sends each as a GET through the inherited get
 * method. Each call passes a result bean matching the response: withdrawal confirmation,
 * withdrawal history, WeChat order verification, or WeChat recharge and VIP orders. The two order
 * methods append AppConstant.WXKEY to every value and DES-encode it with AppConstant.DESKEY. The
 * other methods send plain values, with the user id, openid and access token read from
 * UserManager.
 */
package com.eldanex.commerce.http;

import com.eldanex.commerce.bean.RechargeOrderBean;
import com.eldanex.commerce.bean.WChatOrderVerify;
import com.eldanex.commerce.bean.WithdrawConfirmResolve;
import com.eldanex.commerce.bean.WithdrawDetailListResolve;
import com.eldanex.commerce.contant.ApiConstant;
import com.eldanex.commerce.contant.AppConstant;
import com.eldanex.commerce.lib.net.http.BaseBillingRequest;
import com.eldanex.commerce.lib.utils.DESUtil;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.constant.ChangeURLConstant;

import java.util.HashMap;
import java.util.Map;

public class BillingRequest extends BaseBillingRequest implements ApiConstant {

	public void reqTiXianConfirm(long guagua_id, int rmbAmount) {
		Map<String, String> params = new HashMap<String, String>();
		// Both values are sent as decimal strings, for example rmbAmount 50 becomes "50".
		params.put("rmbAmount", String.valueOf(rmbAmount));
		params.put("guagua_id", String.valueOf(guagua_id));
		get(ChangeURLConstant.URL_TIXIAN_CONFIRM, params, null, new WithdrawConfirmResolve());
	}

	public void reqWithdrawDetailList(int page_size) {
		Map<String, String> params = new HashMap<String, String>();
		// Only the page size is sent, together with the current user id taken from UserManager.
		params.put("guagua_id", String.valueOf(UserManager.getUserID()));
		params.put("pageSize", String.valueOf(page_size));
		get(ChangeURLConstant.URL_TIXIAN_HISTORY, params, null, new WithdrawDetailListResolve());
	}
	
	
	public void reqWChatVerify( String order_no )
	{
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("openid", UserManager.getOpenId());
		params.put("access_token", UserManager.getAccessToken());
		// Concatenating with an empty string turns the numeric user id into its decimal text.
		params.put("user_id", UserManager.getUserID() + "");
		params.put("order_no", order_no);
		
		get("http://order.live.example/pay/wechat/android/verify", params, null, new WChatOrderVerify());
	}
	
	//发起充值
	public void reqWChatOrder( String used_uid, String pay_type, String amount, String agentId, String roomId)
	{
		Map<String, String> params = new HashMap<String, String>();
		// Each value is suffixed with WXKEY before encoding; a null argument becomes the text
		// "null" plus the suffix rather than failing.
		params.put("used_uid", DESUtil.encode(AppConstant.DESKEY, used_uid + AppConstant.WXKEY));
		params.put("payType", DESUtil.encode(AppConstant.DESKEY, pay_type + AppConstant.WXKEY));
		params.put("rmbAmount", DESUtil.encode(AppConstant.DESKEY, amount + AppConstant.WXKEY));
		params.put("roomId", DESUtil.encode(AppConstant.DESKEY, roomId + AppConstant.WXKEY));
		
		get(ChangeURLConstant.URL_GET_WXPAY_ORDER, params, null,new RechargeOrderBean());
	}
	
	//升级VIP 入口
	public void reqWXVipOrder(String used_uid, String orderType, String payType, String rmbAmount, String agentId, String goods_id,int roomId)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("used_uid", DESUtil.encode(AppConstant.DESKEY, used_uid + AppConstant.WXKEY));
		params.put("payType", DESUtil.encode(AppConstant.DESKEY, payType + AppConstant.WXKEY));
		params.put("orderType", DESUtil.encode(AppConstant.DESKEY, orderType + AppConstant.WXKEY));
		params.put("rmbAmount", DESUtil.encode(AppConstant.DESKEY, rmbAmount + AppConstant.WXKEY));
		params.put("goods_id", DESUtil.encode(AppConstant.DESKEY, goods_id + AppConstant.WXKEY));
		// roomId is an int here, so concatenation yields its decimal digits followed by WXKEY
		// before encoding.
		params.put("roomId", DESUtil.encode(AppConstant.DESKEY, roomId  + AppConstant.WXKEY));
		
		get(ChangeURLConstant.URL_GET_WXPAY_VIPORDER, params, null,new RechargeOrderBean());
	}
	
}
