package com.eldanex.commerce.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.eldanex.commerce.R;

/**
 * Full-area "loading" placeholder: a spinning indicator with a short text, centred.
 */
public class LoadingFramelayout extends FrameLayout {

    public LoadingFramelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.loading_framelayout, this, true);
    }
}
