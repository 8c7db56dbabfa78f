/*
 * LinearLayout whose height animates between the space of its first child (viewScale 0) and its
 * full measured height (viewScale 1). openLayout and foldLayout start a FoldAnimation from the
 * current scale. computeScroll samples the animation on each draw, stores the result in viewScale
 * and requests layout. onMeasure then interpolates the height from viewScale.
 */
package com.eldanex.commerce.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class FoldableLayout extends LinearLayout {
    /**
     * Fraction from 0 to 1 that is read by onMeasure; it starts at 0, so the layout is folded
     * until openLayout runs.
     */
    float viewScale;
    FoldAnimation animation = new FoldAnimation();

    public FoldableLayout(Context context) {
        this(context, null);
    }

    public FoldableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoldableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void openLayout() {
        // Starting from the current viewScale lets a fold or open that interrupts a running
        // animation continue from the present height without a jump.
        animation.startAnimation(viewScale, 1.0f, 320);
        invalidate();
    }

    public void foldLayout() {
        animation.startAnimation(viewScale, 0.0f, 320);
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int firstSpace = firstChildSpace();
        int spaceHeight = totalChildSpace();
        // Example: a first child needing 40 px, a full height of 200 and a scale of 0.5 give 40 +
        // 0.5 × 160 = 120 px.
        int height = (int) (firstSpace + viewScale * (spaceHeight - firstSpace));
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    /**
     * 得到第一个child可视化空间的大小，即child的高度加margin和顶部padding
     */
    private int firstChildSpace() {
        int space = 0;
        if (getChildCount() > 0) {
            View view = getChildAt(0);
            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            space = lp.topMargin + lp.bottomMargin + view.getMeasuredHeight() + getPaddingTop();
        }
        return space;
    }

    private int totalChildSpace() {
        // This is read after super.onMeasure and before setMeasuredDimension, so it is the full
        // height LinearLayout measured, not the folded one.
        return getMeasuredHeight();
    }

    @Override
    public void computeScroll() {
        // The invalidate call brings another draw, and so another computeScroll call, until
        // computeOffset reports that the animation has stopped.
        if (animation.computeOffset()) {
            this.viewScale = animation.getCurrRadio();
            requestLayout();
            invalidate();
        }
    }

    static class FoldAnimation {
        private long startTime;
        private long mDuration;
        private float currRadio;
        private float stopRadio;
        private float fromRadio;

        public void startAnimation(float fromRadio, float stopRadio, long duration) {
            startTime = AnimationUtils.currentAnimationTimeMillis();
            this.fromRadio = fromRadio;
            this.stopRadio = stopRadio;
            currRadio = fromRadio;
            mDuration = duration;
            // A zero or negative duration becomes 360 ms, which also prevents a division by zero
            // in computeOffset.
            if (mDuration <= 0)
                mDuration = 360;
        }

        public float getCurrRadio() {
            return currRadio;
        }

        public boolean computeOffset() {
            // The animation stops only once currRadio exactly equals stopRadio. The clamp to 1
            // below makes that happen once the duration has passed.
            boolean needContinue = (currRadio != stopRadio);
            if (needContinue) {
                long timeDelta = AnimationUtils.currentAnimationTimeMillis() - startTime;
                // Example: 160 ms into a 320 ms run gives 0.5, so going from 0 to 1 sets currRadio
                // to 0.5.
                float offsetRadio = timeDelta / (float) mDuration;
                offsetRadio = Math.max(0, offsetRadio);
                offsetRadio = Math.min(1, offsetRadio);
                currRadio = (fromRadio + (stopRadio - fromRadio) * offsetRadio);
            }
            return needContinue;
        }
    }
}
