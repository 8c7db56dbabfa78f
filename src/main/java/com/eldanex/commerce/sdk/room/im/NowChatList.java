package com.eldanex.commerce.sdk.room.im;

import com.orm.SugarRecord;

/**
 * One conversation of the current user (selfId) with userId: its newest message and the number of
 * unread messages. Posted on the EventBus whenever it changes.
 */
public class NowChatList extends SugarRecord {
    public long selfId;
    public long userId;
    public MSG msg;
    /** 未读条数 */
    public int number;
}
