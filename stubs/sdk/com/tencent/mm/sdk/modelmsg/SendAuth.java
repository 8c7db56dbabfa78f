/*
 * Stand-in for the WeChat SDK's SendAuth: WeChat's answer to a sign-in request carries a code.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {
	/** The type of a sign-in answer. */
	public static final int TYPE = 1;

	public static class Resp extends BaseResp {
		public String code;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
