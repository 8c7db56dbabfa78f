package com.eldanex.commerce.sdk.bean;

/**
 * One run of a gift on the gift show strip: who sent which gift, and the count it runs from and
 * to; sends of the same gift by the same user to the same place (index) join one run.
 */
public class GiftShowBean {
	public String userName;
	public String userHead;
	public String userID;
	public int giftNumber;
	public String giftImage;
	public String gif_url1;
	public String gif_url2;
	public String gif_url3;
	public String giftName;
	public String giftID;
	public long giftTime;
	public int index;
	public int giftStartNumber;
	public int giftEndNumber;

	public boolean isSame(GiftShowBean other) {
		return other != null && index == other.index && String.valueOf(userID).equals(other.userID)
				&& String.valueOf(giftID).equals(other.giftID);
	}
}
