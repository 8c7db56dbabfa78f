package com.eldanex.commerce.sdk.http;

import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.sdk.bean.Gift;
import com.eldanex.commerce.sdk.bean.GiftList;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps the gift list of the live rooms once it has arrived, so the gift panel shows it at once
 * and a gift that a room packet names by its base id can be looked up.
 */
public class LiveGiftSDK {
	private static final LiveGiftSDK INSTANCE = new LiveGiftSDK();

	private List<Gift> mSaveList;

	public static LiveGiftSDK getInstance() {
		return INSTANCE;
	}

	/** The kept gifts, or null while no list has arrived. */
	public List<Gift> getSaveList() {
		return mSaveList;
	}

	/** Asks for the gift list; the GiftList reply is kept here and reaches every other subscriber too. */
	public void requestGift() {
		EventBusManager.getInstance().register(this);
		new RoomRequest().reqLiveGiftList("live", System.currentTimeMillis() / 1000 + "");
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEventGiftList(GiftList giftList) {
		if (giftList.isSuccess()) {
			mSaveList = giftList.giftList;
		}
	}

	public Gift getGiftByBaseGoodId(long baseGoodId) {
		List<Gift> list = mSaveList;
		if (list != null) {
			String id = String.valueOf(baseGoodId);
			for (Gift gift : list) {
				if (id.equals(gift.base_good_id)) {
					return gift;
				}
			}
		}
		return null;
	}
}
