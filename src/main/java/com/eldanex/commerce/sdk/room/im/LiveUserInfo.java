package com.eldanex.commerce.sdk.room.im;

import com.orm.SugarRecord;

/**
 * A private-chat party (the current user or another user), one Sugar row per uid. MSG rows point at
 * these rows by their row id.
 */
public class LiveUserInfo extends SugarRecord {
    public long uid;
    public String userName;
    public String smallHeadImg;
    public int level;
    /** 1 男，其他女 */
    public int sex;
    public int age;
    /** 2 表示已关注（好友） */
    public int isFriend;

    /** The row id as text, as the MSG sender/receiver columns hold it. */
    public String getStringIDValue() {
        return String.valueOf(getId());
    }
}
