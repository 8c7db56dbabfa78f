package com.eldanex.commerce.sdk.event;

/**
 * Events of the create-room (broadcast) flow, posted by CreateRoomDialog to CreateRoomActivity.
 */
public class LiveEvent {

    /** 开始直播，带直播标题 */
    public static class Start {
        public String liveName;

        public Start(String liveName) {
            this.liveName = liveName;
        }
    }

    /** 取消开播 */
    public static class LiveCancel {
    }

    /** 开播分享 */
    public static class LiveShare {
    }
}
