/*
 * Shows incoming gifts in two GiftShowLayout slots and merges repeated sends of the same gift into
 * one running count. setGiftInfo builds a GiftShowBean and adds its count to a matching bean that
 * a slot is showing, to the newest matching bean in the queue, or to a record of a gift that
 * recently finished showing; if none of these matches, it queues a new bean. addGiftShowBean and
 * onEndHide hand queued beans to free slots. onEndShow stores finished beans in mRecord, and a
 * Handler that runs while the view is attached prunes old records every 30 seconds.
 */
package com.eldanex.commerce.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.bean.Gift;
import com.eldanex.commerce.sdk.bean.GiftShowBean;
import com.eldanex.commerce.sdk.bean.RoomUserInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class GiftShowContainer extends LinearLayout implements GiftShowLayout.OnViewChangeListener {
    public static final String TAG = "GiftShowContainer";
    private GiftShowLayout giftShowLayout1, giftShowLayout2;
    /**
     * Beans waiting for a free slot, oldest first.
     */
    private LinkedList<GiftShowBean> mGiftQuene;
    public static final int GIFT_SHOE_LAYOUT_INDEX_1 = 1;
    public static final int GIFT_SHOE_LAYOUT_INDEX_2 = 2;
    /**
     * A record older than this many milliseconds since its last send is removed at the next
     * pruning pass.
     */
    private static final int GIFT_CONTINUE_TIME = 10000;// 礼物连送时间10秒
    /**
     * Beans that finished showing, keyed by userID, giftID and index joined with underscores, so a
     * later send can continue the count.
     */
    private HashMap<String, GiftShowBean> mRecord;
    private static final int MSG_RECORD_CLEAR = 100 << 10;
    private static final int RECORD_CLEAR_INTERVAL = 30 * 1000;

    public GiftShowContainer(Context context) {
        super(context);
        init(context);
    }

    public GiftShowContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mGiftQuene = new LinkedList<>();
        mRecord = new HashMap<>();
        LayoutInflater.from(getContext()).inflate(R.layout.li_gift_show, this);
        giftShowLayout1 = (GiftShowLayout) findViewById(R.id.gift_show1);
        giftShowLayout1.setIndex(GIFT_SHOE_LAYOUT_INDEX_1);
        giftShowLayout1.setOnViewChangeListener(this);
        giftShowLayout2 = (GiftShowLayout) findViewById(R.id.gift_show2);
        giftShowLayout2.setIndex(GIFT_SHOE_LAYOUT_INDEX_2);
        giftShowLayout2.setOnViewChangeListener(this);
    }

    /**
     * Slot 1 is checked first, so with both slots free it takes the oldest bean and slot 2 takes
     * the next one. A slot is free in the INITIAL or HIDING state.
     */
    public void addGiftShowBean(GiftShowBean giftShowBean) {
        // 加入队列
        mGiftQuene.add(giftShowBean);
        LogUtils.w(TAG, mGiftQuene.toString());
        // 判断如果giftQuene中有则将显示的取出
        LogUtils.w(TAG, "addGiftShowBean " + giftShowLayout2.getAnimationState());
        boolean canShow1 = giftShowLayout1.getAnimationState() == GiftShowLayout.AnimationState.HIDING
                || giftShowLayout1.getAnimationState() == GiftShowLayout.AnimationState.INITIAL;
        if (canShow1 && mGiftQuene.peek() != null) {
            GiftShowBean giftShowBean1 = mGiftQuene.poll();
            giftShowLayout1.setGiftBean(giftShowBean1);
            giftShowLayout1.show();
        }
        boolean canShow2 = giftShowLayout2.getAnimationState() == GiftShowLayout.AnimationState.HIDING
                || giftShowLayout2.getAnimationState() == GiftShowLayout.AnimationState.INITIAL;
        if (canShow2 && mGiftQuene.peek() != null) {
            GiftShowBean giftShowBean1 = mGiftQuene.poll();
            giftShowLayout2.setGiftBean(giftShowBean1);
            giftShowLayout2.show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pruning loop reschedules itself, so removing pending messages on detach stops it;
        // onAttachedToWindow starts it again.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.sendEmptyMessageDelayed(MSG_RECORD_CLEAR, RECORD_CLEAR_INTERVAL);
    }

    /**
     * Merging is tried in a fixed order: the bean in slot 1, then the bean in slot 2, then the
     * newest matching queued bean, then a recent record. Each match adds giftSendNumber to
     * giftEndNumber and refreshes giftTime.
     */
    public void setGiftInfo(RoomUserInfo roomUserInfo, Gift gift, int giftSendNumber, final int index) {
        final GiftShowBean giftShowBean = new GiftShowBean();
        giftShowBean.userName = roomUserInfo.nickname; // 名字
        // This replaces a null avatar on the caller's RoomUserInfo object with an empty string.
        if (roomUserInfo.headImgSmall == null) {
            roomUserInfo.headImgSmall = "";
        }
        giftShowBean.userHead = roomUserInfo.headImgSmall; // 头像
        giftShowBean.userID = String.valueOf(roomUserInfo.uid); // 用户ID
        giftShowBean.giftNumber = giftSendNumber; // 礼物个数
        giftShowBean.giftImage = gift.giftSrc; // 礼物路径
        giftShowBean.gif_url1 = gift.giftSrc + "gif_url1";
        giftShowBean.gif_url2 = gift.giftSrc + "gif_url2";
        giftShowBean.gif_url3 = gift.giftSrc + "gif_url3";
        giftShowBean.giftName = gift.name; // 礼物名
        giftShowBean.giftID = gift.giftId; // id
        giftShowBean.giftTime = System.currentTimeMillis(); // 时间
        giftShowBean.index = index;
        LogUtils.d(TAG, giftShowBean.toString());
        // Only a slot in START_SHOW or SHOWING holds a bean that can still take more count; a
        // match there refreshes the displayed number and returns.
        boolean isLayout1 = giftShowLayout1.getAnimationState() == GiftShowLayout.AnimationState.START_SHOW
                || giftShowLayout1.getAnimationState() == GiftShowLayout.AnimationState.SHOWING;
        GiftShowBean gsb = null;
        if (isLayout1) {
            gsb = giftShowLayout1.getCurrentGiftBean();
            if (gsb.isSame(giftShowBean)) {
                gsb.giftEndNumber = gsb.giftEndNumber + giftSendNumber;
                gsb.giftTime = giftShowBean.giftTime;
                // 刷新数字
                giftShowLayout1.refreshGiftNumber();
                return;
            }
        }

        boolean isLayout2 = giftShowLayout2.getAnimationState() == GiftShowLayout.AnimationState.START_SHOW
                || giftShowLayout2.getAnimationState() == GiftShowLayout.AnimationState.SHOWING;
        gsb = null;
        if (isLayout2) {
            gsb = giftShowLayout2.getCurrentGiftBean();
            if (gsb.isSame(giftShowBean)) {
                gsb.giftEndNumber = gsb.giftEndNumber + giftSendNumber;
                gsb.giftTime = giftShowBean.giftTime;
                giftShowLayout2.refreshGiftNumber();
                return;
            }
        }
        boolean hasMergeGift = false;
        // Iterating from the tail merges into the most recently queued match, leaving older beans
        // for the same gift untouched.
        final Iterator<GiftShowBean> descendingIterator = mGiftQuene.descendingIterator();
        gsb = null;
        while (descendingIterator.hasNext()) {
            gsb = descendingIterator.next();
            if (giftShowBean.isSame(gsb)) {
                gsb.giftEndNumber = gsb.giftEndNumber + giftSendNumber;
                gsb.giftTime = giftShowBean.giftTime;
                hasMergeGift = true;
                break;
            }
        }
        if (!hasMergeGift) {
            // Removing the record means a later send cannot continue from it twice; if a matching
            // bean is already queued, the record stays in place.
            GiftShowBean record = mRecord.remove(giftShowBean.userID + "_" + giftShowBean.giftID + "_" + giftShowBean.index);
            if (record != null) {
                // The continued bean starts after the previous end: an end of 5 plus 3 new gifts
                // gives a start of 6 and an end of 8.
                record.giftStartNumber = record.giftEndNumber + 1;
                record.giftEndNumber = record.giftEndNumber + giftSendNumber;
                record.giftTime = giftShowBean.giftTime;
                LogUtils.e(TAG, "=======>累加历史数据：" + record.giftStartNumber+":"+record.giftEndNumber);
                addGiftShowBean(record);
            } else {
                // A new bean counts from 0 up to the number sent.
                giftShowBean.giftStartNumber = 0;
                giftShowBean.giftEndNumber = giftSendNumber;
                addGiftShowBean(giftShowBean);
            }
        }
    }

    public void release() {
        try {
            mGiftQuene.clear();
        } catch (Exception e) {
            // ignore it
        }
    }

    @Override
    public void onStartShow(GiftShowLayout giftShowLayout) {

    }

    @Override
    public void onEndShow(GiftShowLayout giftShowLayout) {
        LogUtils.i(TAG, "onEndShow() called");
        GiftShowBean cgb = giftShowLayout.getCurrentGiftBean();
        // A bean with the same key replaces the earlier record.
        mRecord.put(cgb.userID + "_" + cgb.giftID + "_" + cgb.index, cgb);
    }

    @Override
    public void onStartHide(GiftShowLayout giftShowLayout) {
        LogUtils.i(TAG, "onStartHide() called");
    }

    @Override
    public void onEndHide(GiftShowLayout giftShowLayout) {
        LogUtils.i(TAG, "onEndHide() called");
        // When a slot finishes hiding, it takes the oldest queued bean, if any, and shows it.
        if (mGiftQuene.peek() != null) {
            GiftShowBean giftShowBean = mGiftQuene.poll();
            LogUtils.w(TAG, "layout" + giftShowLayout.getIndex() + " 展示 " + giftShowBean.toString());
            giftShowLayout.setGiftBean(giftShowBean);
            giftShowLayout.show();
        }
    }

    /**
     * Created with the default Handler constructor, so messages run on the looper of the thread
     * that constructed this view.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORD_CLEAR:
                    // 定期清除超过连送时间的历史记录
                    if (mRecord != null) {
                        Iterator<Map.Entry<String, GiftShowBean>> ite = mRecord.entrySet().iterator();
                        while (ite.hasNext()) {
                            Map.Entry<String, GiftShowBean> entry = ite.next();
                            GiftShowBean gb = entry.getValue();
                            // Age is measured from giftTime, which each merged send refreshes, so
                            // a gift that keeps being sent keeps its record.
                            if (System.currentTimeMillis() - gb.giftTime > GIFT_CONTINUE_TIME) {
                                ite.remove();
                            }
                        }
                        // The next pass is scheduled only while mRecord exists, so the loop
                        // repeats every 30 seconds until the view is detached.
                        mHandler.sendEmptyMessageDelayed(MSG_RECORD_CLEAR, RECORD_CLEAR_INTERVAL);
                    }
                    break;
            }
        }
    };
}
