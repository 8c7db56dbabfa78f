package com.eldanex.commerce.sdk.ui.room;

import com.eldanex.commerce.sdk.bean.Gift;

import java.util.ArrayList;

/**
 * One page of the gift panel: up to 8 gifts of one group (tab). page is its number inside the
 * group and groupPageSize the number of pages of that group. GiftDialog keeps every page of the
 * panel, in pager order, in giftPageList.
 */
public class GiftPage {
	public static ArrayList<GiftPage> giftPageList = new ArrayList<GiftPage>();

	public int group;
	public int page;
	public int groupPageSize;
	public ArrayList<Gift> giftList = new ArrayList<Gift>();
}
