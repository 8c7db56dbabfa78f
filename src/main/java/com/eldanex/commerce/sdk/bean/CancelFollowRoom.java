package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

/**
 * Reply to RoomRequest.cencelFwRoom: the room is no longer among the user's followed rooms.
 */
public class CancelFollowRoom extends BaseBean {
}
