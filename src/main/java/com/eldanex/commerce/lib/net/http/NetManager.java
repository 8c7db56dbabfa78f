/*
 * Holds the one HttpConfig that both request paths read for headers; until setHttpConfig runs,
 * they send none from it.
 */
package com.eldanex.commerce.lib.net.http;

public class NetManager {
	private static final NetManager INSTANCE = new NetManager();
	private HttpConfig mHttpConfig;

	public static NetManager getInstance() {
		return INSTANCE;
	}

	public void setHttpConfig(HttpConfig httpConfig) {
		mHttpConfig = httpConfig;
	}

	public HttpConfig getHttpConfig() {
		return mHttpConfig;
	}
}
