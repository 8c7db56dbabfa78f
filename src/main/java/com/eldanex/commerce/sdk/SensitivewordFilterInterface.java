package com.eldanex.commerce.sdk;

/**
 * The sensitive-word check the live rooms use on chat text (the app hands its filter to
 * LiveSDKManager).
 */
public interface SensitivewordFilterInterface {

	boolean isContainSensitiveWord(String text);

	/** The text with each character of every sensitive word replaced by '*'. */
	String replaceSensitiveWord(String text);
}
