package com.eldanex.commerce.utils.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.eldanex.commerce.R;

/**
 * Crop view: shows a picture under a fixed frame; the user drags and pinches the picture, which
 * always keeps the frame covered, and {@link #clip()} returns the part inside the frame. The frame
 * follows the kind of picture being made: a wide 16:9 frame for a background image
 * ({@link #setIsBackgroundImg}), a 3:4 portrait frame for the large head picture
 * ({@link #setIsHeaderCrop} true) and a square for the small head picture. After changing the
 * kind, {@link #setPostInvite()} lays the frame out again and fits the picture to it.
 */
public class ClipImageLayout extends FrameLayout {
    private final Matrix mMatrix = new Matrix();
    private final Rect mFrame = new Rect();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mShadePaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mFramePadding;
    private final ScaleGestureDetector mScaleDetector;

    private Bitmap mBitmap;
    private boolean mIsBackgroundImg;
    private boolean mIsHeaderCrop;
    private boolean mNeedFit;
    private float mLastX;
    private float mLastY;
    private int mLastPointerCount;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mFramePadding = getResources().getDimensionPixelSize(R.dimen.clip_image_layout_frame_padding);
        mShadePaint.setColor(getResources().getColor(R.color.clip_image_layout_shade));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(getResources().getDimension(R.dimen.clip_image_layout_border));
        mBorderPaint.setColor(getResources().getColor(R.color.clip_image_layout_border));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                invalidate();
                return true;
            }
        });
    }

    public void setIsBackgroundImg(boolean isBackgroundImg) {
        mIsBackgroundImg = isBackgroundImg;
    }

    public void setIsHeaderCrop(boolean isHeaderCrop) {
        mIsHeaderCrop = isHeaderCrop;
    }

    /** Lays the frame out for the current kind of picture and fits the picture to it. */
    public void setPostInvite() {
        mNeedFit = true;
        requestLayout();
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        setPostInvite();
    }

    /** The part of the picture inside the frame, at the picture's own resolution. */
    public Bitmap clip() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        int width = Math.max(1, Math.round(mFrame.width() / scale));
        int height = Math.max(1, Math.round(mFrame.height() / scale));
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (mBitmap != null) {
            Canvas canvas = new Canvas(out);
            canvas.scale(1 / scale, 1 / scale);
            canvas.translate(-mFrame.left, -mFrame.top);
            canvas.concat(mMatrix);
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        }
        return out;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || mNeedFit) {
            layoutFrame();
            fitPicture();
            mNeedFit = false;
        }
    }

    private void layoutFrame() {
        int width = getWidth() - 2 * mFramePadding;
        int maxHeight = getHeight() - 2 * mFramePadding;
        int height;
        if (mIsBackgroundImg) {
            height = width * 9 / 16;
        } else if (mIsHeaderCrop) {
            height = width * 4 / 3;
        } else {
            height = width;
        }
        if (height > maxHeight) {
            // Too tall for the view: keep the shape, narrower.
            width = width * maxHeight / height;
            height = maxHeight;
        }
        int l = (getWidth() - width) / 2;
        int t = (getHeight() - height) / 2;
        mFrame.set(l, t, l + width, t + height);
    }

    /** Smallest scale that covers the frame, picture centred on it. */
    private void fitPicture() {
        mMatrix.reset();
        if (mBitmap == null || mFrame.isEmpty()) {
            return;
        }
        float scale = Math.max((float) mFrame.width() / mBitmap.getWidth(), (float) mFrame.height() / mBitmap.getHeight());
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * scale / 2, mFrame.centerY() - mBitmap.getHeight() * scale / 2);
    }

    /** Undoes any zoom-out or move that would uncover part of the frame. */
    private void keepFrameCovered() {
        if (mBitmap == null) {
            return;
        }
        RectF picture = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(picture);
        float grow = Math.max(mFrame.width() / picture.width(), mFrame.height() / picture.height());
        if (grow > 1) {
            mMatrix.postScale(grow, grow, mFrame.centerX(), mFrame.centerY());
            picture.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(picture);
        }
        float dx = 0;
        float dy = 0;
        if (picture.left > mFrame.left) {
            dx = mFrame.left - picture.left;
        } else if (picture.right < mFrame.right) {
            dx = mFrame.right - picture.right;
        }
        if (picture.top > mFrame.top) {
            dy = mFrame.top - picture.top;
        } else if (picture.bottom < mFrame.bottom) {
            dy = mFrame.bottom - picture.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        int pointers = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < pointers; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointers;
        y /= pointers;
        // A change in the number of fingers restarts the move from the new centre point.
        if (pointers != mLastPointerCount || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = x;
            mLastY = y;
            mLastPointerCount = pointers;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mMatrix.postTranslate(x - mLastX, y - mLastY);
            keepFrameCovered();
            invalidate();
            mLastX = x;
            mLastY = y;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mLastPointerCount = 0;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        }
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, mFrame.top, mShadePaint);
        canvas.drawRect(0, mFrame.bottom, w, h, mShadePaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShadePaint);
        canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mShadePaint);
        canvas.drawRect(mFrame, mBorderPaint);
    }
}
