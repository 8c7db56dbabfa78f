package com.eldanex.commerce.sdk.room.pack.rlsp.sub;

/** The logic server's notice that a room's user count changed. */
public class STRU_RLSP_SVR_ROOM_NUMBER_NOTIFY {
}
