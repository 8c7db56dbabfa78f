package com.eldanex.commerce.contant;

/** sp常量类 */
public interface SpConstant {

	/** 存储喵币 */
	String SP_NAME_COMMERCE = "commerce";
	/** 存储签到 */
	String SP_NAME_SIGN = "sign";
	/** 存储app */
	String SP_LIVE_NAME = "jufan";
	/** web验证token */
	String SP_WEB_TOKEN = "jufan_web_token";
	/** 标识是否初次启动 */
	String SP_FIRST_BOOT = "first_boot";
	/** 上次签到 */
	String LATEST_SIGN_DATE = "latestSignDate";

	/** 漂移地址 */
	String CAR_DRIFT = "car_drift_url";
	/** 活动id **/
	String ACTIVITY_ID = "activity_id";
}
