/*
 * Carries one anchor's profile and room summary, built either from a JSON object or from a Parcel
 * so it can pass between Android components. The JSON constructor uses private lenient readers
 * that turn missing or unreadable strings into "" and ints into -1. writeToParcel and the Parcel
 * constructor must keep the same field order. equals and hashCode both depend only on guagua_id.
 */
package com.eldanex.commerce.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.eldanex.commerce.sdk.cmdHandler.bean.LiveData;

import org.json.JSONObject;

public class HomeAnchor implements Parcelable {
	public String guagua_id;
	public String userName;
	public String smallHeadImg = "";
	public String bigHeadImg = "";
	public String midHeadImg = "";
	public String province;
	public String onlineNum;
	public int score;
	public String roomId;
	public String roomName;
	public int index;
	public String description;
	public String liveName;
	public boolean followed;
	public String live_data;
	public LiveData liveData;
	public int fwstate;
	public int userLevel;
	public int userGrade;
	public int isnp;
	public static final long serialVersionUID = 1L;
	public String imgurl;

	public HomeAnchor() {

	}

	public HomeAnchor(JSONObject jsonObject) {
		guagua_id = getString(jsonObject, "guagua_id");
		userName = getString(jsonObject, "guagua_name");
		smallHeadImg = getString(jsonObject, "imgurl_min");
		bigHeadImg = getString(jsonObject, "imgurl_max");
		midHeadImg = getString(jsonObject, "imgurl_mid");
		roomName = getString(jsonObject, "room_name");
		imgurl = getString(jsonObject, "imgurl");
		isnp = getInt(jsonObject, "isnp");
		userLevel = getInt(jsonObject, "user_level");
		userGrade = getInt(jsonObject, "user_grade");
		roomId = getString(jsonObject, "room_id");
		province = getString(jsonObject, "province");
		onlineNum = getString(jsonObject, "online");
		score = getInt(jsonObject, "score");
		liveName = getString(jsonObject, "live_title");
		live_data = getString(jsonObject, "live_data");
		// Trimming comes before the emptiness check, so a name of only spaces becomes "" and the
		// id is shown in its place.
		if (userName != null) {
			userName = userName.trim();
		}
		if (TextUtils.isEmpty(userName)) {
			userName = String.valueOf(guagua_id);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof HomeAnchor) {
			HomeAnchor rank = (HomeAnchor) o;
			// Only the ids are compared, so two objects with the same id but a different score or
			// room count as equal, which matches hashCode.
			return rank.guagua_id.equals(this.guagua_id);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return guagua_id == null ? 0 : guagua_id.hashCode();
	}

	/**
	 * org.json returns a JSON null from getString as the text "null", so this maps that text to
	 * "", the same value used for a missing key.
	 */
	private String getString(JSONObject json, String key) {
		String result = "";
		try {
			result = json.getString(key);
			if (result == null || result.equals("null")) {
				result = "";
			}
		} catch (Exception e) {
			result = "";
		}
		return result;
	}

	/**
	 * -1 stands for a missing or non-numeric value, which keeps it apart from a real 0.
	 */
	private int getInt(JSONObject json, String key) {
		int res = -1;
		try {
			res = json.getInt(key);
		} catch (Exception e) {
		}
		return res;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(guagua_id);
		dest.writeString(userName);
		dest.writeString(smallHeadImg);
		dest.writeString(bigHeadImg);
		dest.writeString(midHeadImg);
		dest.writeString(province);
		dest.writeInt(score);
		dest.writeString(onlineNum);
		dest.writeString(liveName);
		dest.writeString(roomId);
		dest.writeString(roomName);
		dest.writeString(description);
		dest.writeString(imgurl);
		dest.writeString(live_data);
		dest.writeInt(userLevel);
		dest.writeInt(index);
		dest.writeInt(isnp);
	}

	public static final Parcelable.Creator<HomeAnchor> CREATOR = new Parcelable.Creator<HomeAnchor>() {
		public HomeAnchor createFromParcel(Parcel parcel) {
			return new HomeAnchor(parcel);
		}

		public HomeAnchor[] newArray(int size) {
			return new HomeAnchor[size];
		}
	};

	/**
	 * Reads fields in the same order as writeToParcel; any change to one side must be made on the
	 * other as well.
	 */
	public HomeAnchor(Parcel parcel) {
		guagua_id = parcel.readString();
		userName = parcel.readString();
		smallHeadImg = parcel.readString();
		bigHeadImg = parcel.readString();
		midHeadImg = parcel.readString();
		province = parcel.readString();
		score = parcel.readInt();
		onlineNum = parcel.readString();
		liveName = parcel.readString();
		roomId = parcel.readString();
		roomName = parcel.readString();
		description = parcel.readString();
		imgurl = parcel.readString();
		live_data = parcel.readString();
		userLevel = parcel.readInt();
		index = parcel.readInt();
		isnp = parcel.readInt();
	}
}
