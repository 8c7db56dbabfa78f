/*
 * Sends push-related reports to the portal: the constructor passes a request tag to BaseRequest,
 * and reportDeviceToken posts the device token together with its vertype flag.
 */
package com.eldanex.commerce.http;

import com.eldanex.commerce.bean.ReportDeviceToken;
import com.eldanex.commerce.contant.ApiConstant;
import com.eldanex.commerce.lib.net.http.BaseRequest;
import com.eldanex.commerce.lib.utils.LogUtils;

public class SystemRequest extends BaseRequest implements ApiConstant {
	public static final String TAG = "SystemRequest";

	/**
	 * The tag is handed unchanged to BaseRequest.
	 */
	public SystemRequest(String requestTag) {
		super(requestTag);
	}

	public void requestControlInfo() {}

	/**
	 * 上报推送设备token
	 */
	public void reportDeviceToken(String token, int isHW) {
		LogUtils.i(TAG, "reportDeviceToken token = " + token);
		StringHashMap requestParams = new StringHashMap();
		requestParams.put("token", token);
		// isHW is stored as an int under vertype, which this map type accepts alongside strings.
		requestParams.put("vertype", isHW);
		post("http://portal.example/system/reporttoken.do", requestParams, null, new ReportDeviceToken());
	}

	public void returnVisitedpush(String push_id, String action_id, String params, String guaguaid, String actId) {
		StringHashMap requestParams = new StringHashMap();
		requestParams.put("params", params);
		requestParams.put("push_id", push_id);
		requestParams.put("action_id", action_id);
		requestParams.put("guagua_id", guaguaid);
		requestParams.put("act_id", actId);
	}
}
