package com.eldanex.commerce.sdk.constant;

/**
 * The billing URLs. init.do's "pay_url" (p1 to p4) replaces them on every start.
 */
public class ChangeURLConstant {
	public static String URL_GET_WXPAY_ORDER = "http://order.live.example/pay/order.do";
	public static String URL_GET_WXPAY_VIPORDER = "http://order.live.example/pay/viporder.do";
	public static String URL_TIXIAN_HISTORY = "http://order.live.example/withdraw/history.do";
	public static String URL_TIXIAN_CONFIRM = "http://order.live.example/withdraw/confirm.do";
}
