/*
 * Shared constants: preference keys for notification, download and push settings, login-type and
 * payment codes, ranking type names, category keys and web page addresses.
 */
package com.eldanex.commerce.contant;

public interface AppConstant {

	/**
	 * BillingRequest appends WXKEY to each order parameter and DES-encodes the result with DESKEY,
	 * so changing either key changes every encoded value sent for recharge and VIP orders.
	 */
	String DESKEY = "YOUR_DES_KEY";
	String WXKEY = "YOUR_WX_SALT";
	/** 其他通知方式 */
	String IB_NOTIVE = "ib_notive";
	String IB_NOTIVE_STATE = "ib_notive_state";
	/** 非流量下载 */
	String NETWORK_FLOW = "network_flow";
	String NETWORK_FLOW_STATE = "network_flow_state";
	/** 推送管理 */
	String SETTING_PUSH_MANAGER = "setting_push_manager";
	String SETTING_PUSH_MANAGER_STATE = "setting_push_manager_state";
	/** 是否是第一次安装*/
	String IS_FIRST_OPEN_APP = "is_first_open_app";
	/** OEMID */
	int OEMID = 76;
	/** 微博登录类型标记 */
	int LOGINTYPE_WEIBO_LOGIN = 2229;
	/** QQ登录 */
	int LOGINTYPE_QQ_LOGIN = 2230;
	/** 微信登录 */
	int LOGINTYPE_WX_LOGIN = 2240;

	int RECHARGE_RATE = 2000;

	String PAY_TYPE_WXPAY = "51";
	String VIP_PAY_TYPE_WXPAY = "54";
	String VIP_GOODSID = "3517";
	String VIP_ORDERTYPE = "10";

	String CONTRIBUTION_RANK_TYPE_TODAY = "anchor"; // 今日贡献榜时间
	String CONTRIBUTION_RANK_TYPE_TOTAL = "luxurious"; // 总贡献榜

	/** 分类标签栏目 */
	String LIVE_CATEGORY = "live_category";
	String LIVE_CATEGORY_LIST = "category_list";
	
	String PAGE_ABOUT = "http://page.live.example/app/about.html";
	String PAGE_FEEDBACK = "http://page.live.example/app/feedback.html";
	String PAGE_LEVEL = "http://page.live.example/app/level.html";
}
