/*
 * Stand-in for Umeng's app-recommendation data service (ExchangeDataService): the ad slot whose apps
 * are shown. There is no ad account here, so a slot has no apps.
 */
package com.umeng.newxp.controller;

public class ExchangeDataService {
	private final String mSlotId;

	public ExchangeDataService(String slotId) {
		mSlotId = slotId;
	}

	public String getSlotId() {
		return mSlotId;
	}
}
