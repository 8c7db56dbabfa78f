/*
 * Animates a gift combo counter by stepping a displayed number up to a target and drawing each
 * value as a row of digit bitmaps behind a leading marker image. showGiftNum sets the target and
 * queues it in giftNumbers; setGiftNumber splits the current value into digits, resizes or
 * redraws, and starts a 400 ms scale animation. When that animation ends, onAnimationEnd computes
 * the next value with getNextNumber and getSteplen, so the count advances as a chain of animations
 * until it equals mGiftNum. releaseResource cancels the chain and resets the stepping state, and
 * detaching the view calls it.
 */
package com.eldanex.commerce.sdk.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物连击数字动画效果
 */

public class GiftNumberView extends View implements Animator.AnimatorListener {

    private static final String Tag = "GiftNumberView";
    /**
     * Indices 0–9 are digit bitmaps decoded once in the constructor; index 10 is drawn at the far
     * left, before the digits, in onDraw.
     */
    private Bitmap[] numbers = new Bitmap[11]; //0-10数字数组
    /**
     * Digits of the number being shown, least significant first, with null in unused slots; six
     * slots cap the display at six digits.
     */
    private Bitmap[] gifNumber = new Bitmap[6]; //数字
    private int mGiftNum;
    /**
     * Distinct targets in the order they were set; getSteplen reads and removes them from the
     * head.
     */
    private List<Integer> giftNumbers;
    private ObjectAnimator scaleXAnim, scaleYAnim;
    private AnimatorSet animatorSet;
    private final int ANIME_DURATION = 400; //缩放动画时长
    private Paint mPaint;
    /**
     * True from the start to the end of one scale animation; showGiftNum reads it to tell whether
     * the chain is idle and must be restarted.
     */
    private boolean isGiftNumOnScaleIng = false;
    /**
     * Set by every setGiftNumber and cleared only in releaseResource, so it stays true after the
     * count has reached its target.
     */
    private boolean isAnimationRunning = false;
    /**
     * Largest digit count shown since the last release; it only grows, so the view never shrinks
     * back while in use.
     */
    private int currentNumLength = 1;
    private int minHeight;
    private int singleNumWidth;
    private int measureHeight;
    private int measureWidth;
    private NumberDrawListener mNumberDrawListener;
    private GiftNumberAnimationListener mGiftNumberAnimationListener;
    private int mCurrentNum;
    private static final int STEPLEN_ONE = 1; //连击步长1
    private static final int STEPLEN_TEN = 10; //连击步长10
    private static final int STEPLEN_FIVE = 5; //连击步长5
    private static final int STEPLEN_FIVETY = 50; //连击步长50

    public GiftNumberView(Context context) {
        this(context, null);
    }

    public GiftNumberView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftNumberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmap();
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    }

    private void initBitmap() {
        int[] array = new int[]{R.drawable.gift_show_0, R.drawable.gift_show_1, R.drawable.gift_show_2, R.drawable.gift_show_3,
                R.drawable.gift_show_4, R.drawable.gift_show_5, R.drawable.gift_show_6, R.drawable.gift_show_7,
                R.drawable.gift_show_8, R.drawable.gift_show_9, R.drawable.gift_show_10};
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = BitmapFactory.decodeResource(getResources(), array[i]);
        }

        // All sizes come from the digit 0 bitmap, so every digit image is laid out in a cell of
        // that width and height.
        minHeight = numbers[0].getHeight();
        singleNumWidth = numbers[0].getWidth();
    }

    private int preTotalNum;
    boolean shouldShowNextStep;

    /**
     * If no chain has run since the last release, this resets the stepping state and shows 1 at
     * once. Otherwise a running chain picks up the new target by itself in onAnimationEnd.
     */
    public void showGiftNum(int giftNum) {
        int preTaskNum = mGiftNum;
        this.mGiftNum = giftNum;
        cacheGiftNum(mGiftNum);
        if (!isAnimationRunning) {
            preTotalNum = 0;
            shouldShowNextStep = false;
            currentNumLength = 1;
            setGiftNumber(1);
        } else {
            //当前添加的数字可以立即显示出来
            LogUtils.e(Tag, "======>showGiftNum:" + mCurrentNum + ":" + preTaskNum
                    + ":" + "isGiftNumOnScaleIng:" + isGiftNumOnScaleIng);
            // The chain is idle only when it has reached the previous target and no scale is in
            // progress; in that case it is resumed here with the next step.
            if (mCurrentNum >= preTaskNum && !isGiftNumOnScaleIng) {
                setGiftNumber(getNextNumber());
            }
        }
    }

    /**
     * Unlike the single-argument form, this starts a new chain whatever the running state and
     * leaves currentNumLength as it is.
     */
    public void showGiftNum(int startNum, int endNum) {
        LogUtils.e(Tag, "========>showGiftNum:startNum =" + startNum + ":endNum =" + endNum);
        // The first value shown is startNum - 1 plus one step: startNum 11 gives mCurrentNum 10, a
        // step of 1, and 11 on screen. A startNum of 0 or less starts from 0.
        this.mCurrentNum = startNum - 1;
        if (mCurrentNum <= 0) mCurrentNum = 0;
        this.mGiftNum = endNum;
        cacheGiftNum(mGiftNum);
        shouldShowNextStep = false;
        preTotalNum = 0;
        setGiftNumber(getNextNumber());
    }


    private void cacheGiftNum(int giftNum) {
        if (giftNumbers == null) {
            giftNumbers = new ArrayList<>();
        }
        // A repeated target is ignored, so giftNumbers holds each value once.
        if (!giftNumbers.contains(giftNum)) {
            giftNumbers.add(giftNum);
        }
    }


    public boolean isAnimationRunning() {
        return isAnimationRunning;
    }

    /**
     * The listener sees each value before its digits are drawn. Calls back into this method from
     * onAnimationEnd form the counting chain.
     */
    private void setGiftNumber(int giftNum) {
        isAnimationRunning = true;
        mCurrentNum = giftNum;
        if (mNumberDrawListener != null) {
            mNumberDrawListener.onNumberDraw(mCurrentNum);
        }
        cleanCacheData();
        int index = 0;
        // Example: 123 stores 3, 2, 1 in slots 0–2 and leaves index at 3; digits beyond the sixth
        // are dropped.
        while (true) {
            int i = giftNum % 10;
            gifNumber[index++] = numbers[i];
            giftNum = giftNum / 10;
            if (giftNum <= 0) {
                break;
            }
            //避免超出数组范围
            if (index >= gifNumber.length) {
                break;
            }
        }
        //重置元布局的宽高

        if (index > currentNumLength) {
            // A relayout is needed only when the digit count exceeds the widest so far; otherwise
            // a redraw is enough.
            this.currentNumLength = index;
            requestLayout(); //重新测量
        }
        invalidate(); //重新绘制
        playScaleAnim();
    }

    //清除前一个数缓存的bitmap
    private void cleanCacheData() {
        for (int i = 0; i < gifNumber.length; i++) {
            gifNumber[i] = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureWidth = 0;
        measureHeight = 0;
        // One extra cell holds the marker image: three digits give a width of 4 × singleNumWidth.
        // The width spec is ignored.
        measureWidth = (currentNumLength + 1) * singleNumWidth;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // An exact height is used unless it is below the bitmap height; any other mode uses the
        // bitmap height.
        if (mode == MeasureSpec.EXACTLY) {
            measureHeight = MeasureSpec.getSize(heightMeasureSpec);
            measureHeight = measureHeight < minHeight ? minHeight : measureHeight;
        } else {
            measureHeight = minHeight;
        }

        setMeasuredDimension(measureWidth, measureHeight); //设置控件的宽度和高度
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The marker is drawn only once a digit exists, so the view stays blank before the first
        // number is set.
        if (numbers[10] != null && gifNumber[0] != null) {
            canvas.drawBitmap(numbers[10], 0, (measureHeight - minHeight) / 2, mPaint); //x
        }
        int offsetIndex = 1;
        // Slots are read from last to first, so the most significant digit lands in cell 1, just
        // right of the marker. Null slots take no cell.
        for (int i = 0; i < gifNumber.length; i++) {
            Bitmap tempNum = gifNumber[gifNumber.length - 1 - i];
            if (tempNum != null) {
                canvas.drawBitmap(tempNum, offsetIndex++ * singleNumWidth, (measureHeight - minHeight) / 2, mPaint);
            }
        }
    }


    /**
     * A new AnimatorSet is built for every value, scaling from 1.5 to 1 around the view's measured
     * centre, with this view as its listener.
     */
    private void playScaleAnim() {
        scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", new float[]{1.5f, 1f});
        scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", new float[]{1.5f, 1f});
        this.setPivotX(measureWidth / 2);
        this.setPivotY(measureHeight / 2);
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(ANIME_DURATION);
        animatorSet.setInterpolator(new AnticipateOvershootInterpolator());
        animatorSet.addListener(this);
        animatorSet.play(scaleXAnim).with(scaleYAnim);
        animatorSet.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        isGiftNumOnScaleIng = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        LogUtils.e(Tag, "=======>onAnimationEnd.......");
        isGiftNumOnScaleIng = false;
        // Reaching the target ends the chain and notifies the listener. Any other value steps
        // again, unless releaseResource has cleared isAnimationRunning.
        if (mCurrentNum == mGiftNum) {
            //最终状态
            if (mGiftNumberAnimationListener != null) {
                mGiftNumberAnimationListener.onAnimationEnd();
            }
            LogUtils.e(Tag, "=======>礼物展示结束。。。。。。");
        } else {
            if (isAnimationRunning) {
                setGiftNumber(getNextNumber());
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public interface NumberDrawListener {
        void onNumberDraw(int number);
    }

    public void setNumberDrawListener(NumberDrawListener numberDrawListener) {
        mNumberDrawListener = numberDrawListener;
    }

    public interface GiftNumberAnimationListener {
        void onAnimationEnd();
    }

    public void setGiftNumberAnimationListener(GiftNumberAnimationListener giftNumberAnimationListener) {
        mGiftNumberAnimationListener = giftNumberAnimationListener;
    }


    /**
     * The step is added to the current value and the sum is clamped to the target: at 48 with
     * target 49, 48 + 1 gives 49.
     */
    private int getNextNumber() {
        int nexNumber;
        nexNumber = mCurrentNum + getSteplen(mCurrentNum);
        LogUtils.e(Tag, "real_next_num:" + nexNumber);
        if (nexNumber > mGiftNum) {
            nexNumber = mGiftNum;
        }

        return nexNumber;
    }


    /**
     * The step is chosen from the current value, which may first be rebased on a queued target.
     * Calling this also removes the head of giftNumbers and updates preTotalNum and
     * shouldShowNextStep.
     */
    private int getSteplen(int currentNum) {
        int nextTotalNum = 0;
        int stepLen = 1;
        //平滑动态显示
        if (giftNumbers != null && giftNumbers.size() != 0) {
            //数据源
            int tempTotalNum = giftNumbers.get(0);
            nextTotalNum = tempTotalNum;
            // The head target is taken out only on the first call after a reset or after the count
            // has passed the last taken target.
            if (shouldShowNextStep || preTotalNum == 0) {
                LogUtils.e(Tag, "=======> cacheNums:" + giftNumbers);
                preTotalNum = tempTotalNum;
                giftNumbers.remove(0); //取次页数据源
            }
        }
        //当前连击数减去totalNum
        LogUtils.e(Tag, "currentNum:" + currentNum + ": preGiftNum =" + preTotalNum + ":" + giftNumbers);
        // Example of the rebase: current 75, preTotalNum 60 and queued head 70 differ by less than
        // 30, so the step is chosen for 15 and is 1 instead of 5.
        if (currentNum >= preTotalNum) {
            if (nextTotalNum > 0 && nextTotalNum - preTotalNum < 30) {
                currentNum = currentNum - preTotalNum;
            }
            LogUtils.e(Tag, "reset_next_num:" + currentNum + ": preGiftNum =" + preTotalNum);
            shouldShowNextStep = true;
        } else {
            shouldShowNextStep = false;
        }

        // Tiers: below 50 steps by 1, 50–99 by 5, 100–199 by 10, 200 and above by 50; 120 steps to
        // 130.
        if (currentNum < 50) {
            stepLen = STEPLEN_ONE;
        } else if (currentNum >= 50 && currentNum < 100) {
            stepLen = STEPLEN_FIVE;
        } else if (currentNum >= 100 && currentNum < 200) {
            stepLen = STEPLEN_TEN;
        } else if (currentNum >= 200) {
            stepLen = STEPLEN_FIVETY;
        }
        LogUtils.e(Tag, "getSteplen:" + stepLen);
        return stepLen;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResource();
    }

    public void releaseResource() {
        if (animatorSet != null) {
            // Listeners are removed before cancel, because a cancelled set also reports an end,
            // and onAnimationEnd would otherwise start the next step.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        clearAnimation();
        if (giftNumbers != null) {
            giftNumbers.clear();
        }
        currentNumLength = 1;
        shouldShowNextStep = false;
        preTotalNum = 0;
        LogUtils.e(Tag, "=======> releaseResource");
        isAnimationRunning = false;
    }
}
