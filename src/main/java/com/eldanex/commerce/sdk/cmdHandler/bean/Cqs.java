/*
 * Holds one CQS server's address, port and ISP type read from a JSON object, tagged with the app
 * type it was listed under.
 */
package com.eldanex.commerce.sdk.cmdHandler.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One CQS server of the getserver.do reply, {"address":"127.0.0.1","port":18801,"ispType":1},
 * under server.&lt;apptype&gt;.cqs.
 */
public class Cqs implements Serializable {
	public String apptype;
	public String address;
	public int port;
	public int ispType;

	/**
	 * Throws if any of the three keys is missing or not of the type read.
	 */
	public Cqs(String apptype, JSONObject json) throws Exception {
		this.apptype = apptype;
		address = json.getString("address");
		port = json.getInt("port");
		ispType = json.getInt("ispType");
	}
}
