package com.eldanex.commerce.sdk.event;

import com.eldanex.commerce.sdk.bean.Gift;

/**
 * Events of a live room screen, posted on the EventBus between the room's views, dialogs and the
 * room host (RoomBaseActivity / LiveViewBuilder).
 */
public class RoomEvent {

    /** 关闭房间 */
    public static class Close {
    }

    /** 送礼：targetUserId <= 0 表示送给主播 */
    public static class SendGift {
        public long targetUserId;
        public Gift gift;
        public int number;

        public SendGift(long targetUserId, Gift gift, int number) {
            this.targetUserId = targetUserId;
            this.gift = gift;
            this.number = number;
        }
    }

    /** 底部功能条（及分享、用户卡片）点击，viewId 为按钮编号 */
    public static class BottomBarItemClick {
        public int viewId;
        public long uid;

        public BottomBarItemClick(int viewId, long uid) {
            this.viewId = viewId;
            this.uid = uid;
        }
    }

    /** 软键盘打开/关闭 */
    public static class SoftInput {
        public boolean isOpen;

        public SoftInput(boolean isOpen) {
            this.isOpen = isOpen;
        }
    }

    /** 视频 Surface 被销毁 */
    public static class SurfaceDestroy {
    }

    /** 网络错误 */
    public static class NetWorkError {
    }
}
