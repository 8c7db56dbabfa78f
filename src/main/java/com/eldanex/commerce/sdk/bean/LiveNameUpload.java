package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

/**
 * Reply to RoomRequest.upLoadLiveRoomTitle: only success or failure matters.
 */
public class LiveNameUpload extends BaseBean {
}
