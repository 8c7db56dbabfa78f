package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

/**
 * A room request whose reply carries nothing but success or failure (room and user reports,
 * share logs). Favorite and CancleFavorite are the replies of adding a room to and removing it
 * from the user's rooms, each its own event.
 */
public class RoomBaseBean extends BaseBean {

	public static class Favorite extends BaseBean {
	}

	public static class CancleFavorite extends BaseBean {
	}
}
