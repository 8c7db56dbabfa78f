package com.eldanex.commerce.lib.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button class; layouts and dialogs use it where a plain Button would do.
 */
public class GButton extends Button {

    public GButton(Context context) {
        super(context);
    }

    public GButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
