/*
 * Holds one entry of a rank as plain fields, set one by one. The class reads no JSON itself, so
 * whatever builds an entry calls each setter. A field never set keeps its Java default (null,
 * false or 0).
 */
package com.eldanex.commerce.bean;

/**
 * One place of a daily rank: the user, their place and the amount that placed them.
 */
public class UserRank {
    private String uid;
    private String guagua_name;
    private String imgurl;
    private String gender;
    private boolean isanchor;
    private int user_level;
    private long rank;
    /**
     * Kept as text, so the amount stays exactly as given.
     */
    private String amount;
    private String refresh_time;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setGuagua_name(String guagua_name) {
        this.guagua_name = guagua_name;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIsanchor(boolean isanchor) {
        this.isanchor = isanchor;
    }

    public void setUser_level(int user_level) {
        this.user_level = user_level;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setRefresh_time(String refresh_time) {
        this.refresh_time = refresh_time;
    }
}
