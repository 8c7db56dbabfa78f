package com.eldanex.commerce.adapter;

/**
 * One row of RoomFixAdapter: its view type and what it shows (a title string or a RoomModel).
 */
public class FixedObject {

    public final int type;
    public final Object data;

    public FixedObject(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
