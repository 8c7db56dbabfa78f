package com.eldanex.commerce.sdk.room.im;

import com.orm.SugarRecord;

/**
 * One private message between two users, stored by Sugar; sender and receiver are LiveUserInfo rows.
 */
public class MSG extends SugarRecord {
    public LiveUserInfo sender;
    public LiveUserInfo receiver;
    public String content;
    /** 发送时间，毫秒 */
    public long date;
}
