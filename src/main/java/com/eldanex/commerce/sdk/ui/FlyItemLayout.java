/*
 * Builds one clickable runway line: the constructor inflates the layout and picks the background
 * from the type, the setters fill head, name and text, and setBugle or setSuperGift arms the
 * click. onClick packs the type and both stored payloads into a BugleOrSuperGiftBean and posts it
 * on the EventBus. A line on which neither setter was called has no click listener and posts
 * nothing.
 */
package com.eldanex.commerce.sdk.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.BugleOrSuperGiftBean;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CQS_NEW_BUGLE_ID_MOBILE;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One fly-screen line for the runway (RunnerLayout): sender head, name and text. Type 0 is a fly
 * screen, 1 a horn, 2 a super gift. A horn or super gift that carries another anchor's live is a
 * "transmit door": tapping it posts a BugleOrSuperGiftBean for the room to offer the jump.
 */
public class FlyItemLayout extends LinearLayout implements View.OnClickListener {
    private final long mSendId;
    private final int mType;
    private final SimpleDraweeView mHead;
    private final TextView mName;
    private final TextView mMsg;
    private STRU_CL_CQS_NEW_BUGLE_ID_MOBILE mBugle;
    private STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS mSuperGift;

    public FlyItemLayout(Context context, long sendId, int type) {
        super(context);
        mSendId = sendId;
        mType = type;
        LayoutInflater.from(context).inflate(R.layout.li_fly_item, this);
        mHead = (SimpleDraweeView) findViewById(R.id.fly_head);
        mName = (TextView) findViewById(R.id.fly_name);
        mMsg = (TextView) findViewById(R.id.fly_msg);
        // Type 0 gets the plain background, 1 the horn one, and any other value, 2 included, the
        // gift one.
        setBackgroundResource(type == 0 ? R.drawable.li_fly_item_bg : type == 1 ? R.drawable.li_fly_item_horn_bg
                : R.drawable.li_fly_item_gift_bg);
    }

    public void setHeadUriString(String uri) {
        // A null or empty uri leaves whatever image the head already shows.
        if (!TextUtils.isEmpty(uri)) {
            mHead.setImageURI(Uri.parse(uri));
        }
    }

    public void setName(String name) {
        // With no name the sender id is shown instead: sendId 10086 with name "" shows "10086".
        mName.setText(TextUtils.isEmpty(name) ? String.valueOf(mSendId) : name);
    }

    public void setMsg(String msg) {
        // Only type 2 wraps the text in the li_fly_super_gift_to string; the other types show it
        // as given.
        mMsg.setText(mType == 2 ? getContext().getString(R.string.li_fly_super_gift_to, msg) : msg);
    }

    public void setBugle(STRU_CL_CQS_NEW_BUGLE_ID_MOBILE bugle) {
        mBugle = bugle;
        // Setting a payload makes the whole line clickable.
        setOnClickListener(this);
    }

    public void setSuperGift(STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS superGift) {
        mSuperGift = superGift;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The payload that was never set stays null in the bean, so a receiver can tell a horn
        // from a super gift by type or by which field is filled.
        BugleOrSuperGiftBean bean = new BugleOrSuperGiftBean();
        bean.type = mType;
        bean.bugle = mBugle;
        bean.superGift = mSuperGift;
        EventBusManager.getInstance().post(bean);
    }
}
