/*
 * Stacks win lines vertically: setGiftInfo drops the oldest child when three are showing, appends
 * a line with the bean's text, and schedules that line's own fade and removal 5000 ms later on the
 * view's queue.
 */
package com.eldanex.commerce.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.bean.LuckGiftShowBean;

/**
 * 幸运礼物中奖条：each win is a line that stays 5 s and then fades out; at most 3 lines show, the
 * oldest giving way to a new one.
 */
public class LuckGiftContainer extends LinearLayout {
    private static final int MAX_LINES = 3;
    private static final int SHOW_TIME = 5000;

    public LuckGiftContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LuckGiftContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setGiftInfo(LuckGiftShowBean bean) {
        if (getChildCount() >= MAX_LINES) {
            // With three lines present, a fourth win removes index 0, the oldest.
            removeViewAt(0);
        }
        final TextView line = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.li_luck_gift_item, this, false);
        line.setText(bean.LuckInfo);
        addView(line);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation fade = new AlphaAnimation(1f, 0f);
                fade.setDuration(500);
                line.startAnimation(fade);
                // If newer wins already pushed this line out, removeView finds no such child and
                // changes nothing.
                line.setVisibility(View.GONE);
                removeView(line);
            }
        }, SHOW_TIME);
    }
}
