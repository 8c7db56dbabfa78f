package com.eldanex.commerce.sdk.cmdHandler.bean;

import java.io.Serializable;

/** Where a mobile anchor's live stream is, as the lists hand it over (live_data): the CMS and the mic's channels. */
public class LiveData implements Serializable {
	public String micType;
	public String cmsAddr;
	public String cmsPort;
	public String micIndex;
	public String audioChannelID;
	public String videoChannelID;
}
