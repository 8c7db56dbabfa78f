package com.eldanex.commerce.sdk.room.im;

import com.orm.SugarRecord;

/**
 * selfId follows userId: the chat list shows userId's conversation among the followed ones.
 */
public class RelationShip extends SugarRecord {
    public long selfId;
    public long userId;
}
