package com.eldanex.commerce.lib.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.eldanex.commerce.lib.R;

/**
 * Red round badge showing a count. It is shown only while its text is a number above zero, so
 * setText("0") or an empty text hides it.
 */
public class NumberDotView extends TextView {

    public NumberDotView(Context context) {
        this(context, null);
    }

    public NumberDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.number_dot_view_bg);
        setTextColor(getResources().getColor(R.color.number_dot_view_text));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        setSingleLine(true);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        int number;
        try {
            number = Integer.parseInt(text.toString().trim());
        } catch (NumberFormatException e) {
            number = 0;
        }
        setVisibility(number > 0 ? View.VISIBLE : View.GONE);
    }
}
