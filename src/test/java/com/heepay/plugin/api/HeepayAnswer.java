package com.heepay.plugin.api;

/** Sets what the HeePay stand-in answers (its package-private hook), for the tests of a paid order. */
public class HeepayAnswer {
	public static void paid() {
		HeepayPlugin.sRespCode = "01";
	}

	public static void unpaid() {
		HeepayPlugin.sRespCode = "-1";
	}
}
