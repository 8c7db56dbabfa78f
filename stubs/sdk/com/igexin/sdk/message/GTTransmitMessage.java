/*
 * Stand-in for GeTui's GTTransmitMessage: a pushed message with its payload.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
	private final byte[] mPayload;

	public GTTransmitMessage(byte[] payload) {
		mPayload = payload;
	}

	public byte[] getPayload() {
		return mPayload;
	}
}
