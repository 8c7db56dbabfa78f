package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

/**
 * Reply to RoomRequest.followRoom: the room is now among the user's followed rooms.
 */
public class FollowRoom extends BaseBean {
}
