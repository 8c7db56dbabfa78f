package com.eldanex.commerce.lib.net.http;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters: "livesign" is the lower-case hex MD5 of the other parameters sorted by
 * name as "k1=v1&k2=v2...", followed by "&key=" and the shared sign key.
 */
public class SignHelper {
	public static final String SIGN_PARAM = "livesign";
	public static final String SIGN_KEY = "YOUR_SIGN_KEY";

	public static void addSign(Map<String, String> params) {
		params.remove(SIGN_PARAM);
		params.put(SIGN_PARAM, sign(params));
	}

	static String sign(Map<String, String> params) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
			text.append(param.getKey()).append('=').append(param.getValue()).append('&');
		}
		text.append("key=").append(SIGN_KEY);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
