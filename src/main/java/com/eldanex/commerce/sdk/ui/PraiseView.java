/*
 * Each addHeart places an ImageView of a random colour at the bottom centre and drives it with one
 * 3000 ms ValueAnimator from 0 to 1; that fraction sets the rise, a sideways sine sway, the fade
 * and an early grow, and the heart is removed when the animation ends. addHearts spreads a batch
 * over the view's queue. mStarted gates it all: start() opens it, detaching closes it and clears
 * the hearts.
 */
package com.eldanex.commerce.sdk.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eldanex.commerce.R;

import java.util.Random;

/**
 * 点赞飘心：each heart rises from the bottom of the view along a swaying path and fades out.
 */
public class PraiseView extends FrameLayout {
    private static final int DURATION = 3000;
    private static final int MAX_BATCH = 10;
    private static final int[] HEARTS = {R.drawable.li_praise_heart_red, R.drawable.li_praise_heart_pink,
            R.drawable.li_praise_heart_yellow, R.drawable.li_praise_heart_blue};
    private final Random mRandom = new Random();
    private boolean mStarted;

    public PraiseView(Context context) {
        super(context);
    }

    public PraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lets hearts fly; hearts added before start() are dropped. */
    public void start() {
        mStarted = true;
        setVisibility(View.VISIBLE);
    }

    public void addHeart() {
        if (!mStarted) {
            return;
        }
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(HEARTS[mRandom.nextInt(HEARTS.length)]);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(heart, lp);
        // sway lies in -1..1 and sets side and amplitude; turns lies in 1..2 and sets how many
        // half-waves the path makes.
        final float sway = (mRandom.nextFloat() - 0.5f) * 2;
        final float turns = 1 + mRandom.nextFloat();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // Measured each frame so it follows the current size: a 600 px view and a 60 px
                // heart rise 540 px at f = 1; a heart taller than the view does not rise.
                float rise = Math.max(getHeight() - heart.getHeight(), 0);
                heart.setTranslationY(-rise * f);
                // The sideways offset stays within a third of the width: sway 1, width 300 px,
                // turns 1 and f = 0.5 give sin(π/2) × 100 = 100 px.
                heart.setTranslationX((float) Math.sin(f * Math.PI * turns) * sway * getWidth() / 3);
                heart.setAlpha(1f - f);
                // Grows from 0.4 to full size by f = 0.2, 0.6 s in, then stays at 1.
                float scale = Math.min(1f, 0.4f + f * 3);
                heart.setScaleX(scale);
                heart.setScaleY(scale);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes each heart when its own animation ends, so finished hearts do not pile
                // up.
                removeView(heart);
            }
        });
        animator.start();
    }

    /** Flies count hearts (at most 10 at a time), one every 150 ms. */
    public void addHearts(int count) {
        // A count of 25 flies 10 hearts at 0 to 1350 ms; zero or a negative count flies none.
        int n = Math.min(count, MAX_BATCH);
        for (int i = 0; i < n; i++) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    addHeart();
                }
            }, i * 150L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runnables from addHearts that still run now drop their hearts, and removeAllViews clears
        // those in flight.
        mStarted = false;
        removeAllViews();
    }
}
