package com.eldanex.commerce.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.eldanex.commerce.R;

/**
 * Horizontal tab bar: the tab views declared inside it share the width equally, in order, and a
 * thin line is drawn along its top edge. Whoever drives the tabs reads them with getChildAt.
 */
public class TabBarLayout extends LinearLayout {
    private final Paint mLinePaint = new Paint();

    public TabBarLayout(Context context) {
        this(context, null);
    }

    public TabBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mLinePaint.setColor(getResources().getColor(R.color.tab_bar_layout_line));
        mLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.tab_bar_layout_line));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            lp.width = 0;
            lp.weight = 1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = mLinePaint.getStrokeWidth() / 2;
        canvas.drawLine(0, y, getWidth(), y, mLinePaint);
    }
}
