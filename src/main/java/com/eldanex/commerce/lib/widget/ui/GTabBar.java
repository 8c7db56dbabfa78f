package com.eldanex.commerce.lib.widget.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eldanex.commerce.lib.R;

/**
 * Row of text tabs, one checked at a time. {@link #setButtons(String[], OnCheckedChangeListener)}
 * builds one tab per label; the id of each tab is its index, so the listener's checkedId and
 * {@link #setCheck(int)} use indexes.
 */
public class GTabBar extends RadioGroup {
    private ColorStateList mTextColor;

    public GTabBar(Context context) {
        this(context, null);
    }

    public GTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** A colour state list resource for the tab text (checked and unchecked states). */
    public void setTextColorResId(int resId) {
        mTextColor = getResources().getColorStateList(resId);
        for (int i = 0; i < getChildCount(); i++) {
            ((RadioButton) getChildAt(i)).setTextColor(mTextColor);
        }
    }

    /**
     * Replaces the tabs with one per label, checks the first one, then sets the listener, which
     * hears the later changes.
     */
    public void setButtons(String[] labels, OnCheckedChangeListener listener) {
        setOnCheckedChangeListener(null);
        clearCheck();
        removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(getContext());
            button.setId(i);
            button.setText(labels[i]);
            button.setButtonDrawable(null);
            button.setBackgroundResource(R.drawable.g_tab_bar_tab_bg);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if (mTextColor != null) {
                button.setTextColor(mTextColor);
            }
            addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (labels.length > 0) {
            check(0);
        }
        setOnCheckedChangeListener(listener);
    }

    public void setCheck(int index) {
        check(index);
    }
}
