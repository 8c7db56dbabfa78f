/*
 * A RelativeLayout that reports size changes to an optional listener and lets the user drag its
 * content sideways, then snaps it to one of two resting offsets. Touch handling is split across
 * onInterceptTouchEvent, which takes the gesture from children once it looks horizontal, and
 * onTouchEvent, which follows the finger and chooses the resting offset on release. Both share the
 * tracked pointer, the anchor point and the allowSlop flag. scrollToDestination starts the
 * Scroller and computeScroll advances it frame by frame. A tap that never became a drag is
 * reported to the click listener by hand, since onTouchEvent consumes every event.
 */
package com.eldanex.commerce.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class ResizeLayout extends RelativeLayout {
	/**
	 * Resize callbacks are posted through this handler, so they run after the current layout pass
	 * rather than inside it.
	 */
	private Handler handler = new Handler();

	private OnResizeListener mListener;
	
	public interface OnResizeListener{
		void onResize(int width, int height, int oldWidth, int oldHeight); 
	} 
	
	/**
	 * Kept here because onTouchEvent never calls super, so the normal click path never fires and
	 * the listener must be called directly on ACTION_UP.
	 */
	private OnClickListener cListener;
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		cListener = l;
	}

	public void setOnResizeListener(OnResizeListener l){
		mListener = l;
	}
	
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Width, height and the old values are captured as finals so the posted callback sees this
		// change even if another one follows before it runs.
		handler.post(new Runnable(){
			@Override
			public void run() {
				if(mListener != null)
					mListener.onResize(w, h, oldw, oldh);
			}
		});
	}
	

	public ResizeLayout(Context context) {
		this(context, null);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ResizeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ViewConfiguration conf = ViewConfiguration.get(context);
		maxumFling = conf.getScaledMaximumFlingVelocity();
		minumFling = conf.getScaledMinimumFlingVelocity();
		mTouchSlop = conf.getScaledTouchSlop();//相邻滑动间距
		mScroller = new Scroller(context);
	}

	private Scroller mScroller;
	private int maxumFling, minumFling;
	private int mTouchSlop;
	/**
	 * Created lazily on the first touch event and recycled and nulled on ACTION_UP or
	 * ACTION_CANCEL, so each gesture starts with a fresh tracker.
	 */
	private VelocityTracker vcTracker;

	private int pointer_id;
	private float touchFromX, touchFromY;
	private int moveBeginX;
	/**
	 * True while the current gesture counts as a horizontal drag; when false, a release is treated
	 * as a click.
	 */
	private boolean allowSlop;
	
	private float getMotionEventX(MotionEvent ev, int activePointerId) {
		int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
		// Returns -1 when the pointer id is no longer part of the event.
		return index < 0 ? -1 : MotionEventCompat.getX(ev, index);

	}

	private float getMotionEventY(MotionEvent ev, int activePointerId) {
		int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
		return index < 0 ? -1 : MotionEventCompat.getY(ev, index);
	}

	private void onSecondaryPointerUp(MotionEvent ev) {
		final int pointerIndex = MotionEventCompat.getActionIndex(ev);
		
		/** 多点触摸中的第二点不处理 */
		final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
		// Only when the lifted finger is the tracked one does tracking move to the other remaining
		// finger (index 1 if index 0 went up, else 0). The anchor and moveBeginX are reset so the
		// content does not jump.
		if (pointerId == pointer_id) {
			pointer_id = MotionEventCompat.getPointerId(ev, pointerIndex == 0 ? 1 : 0);
			touchFromX = getMotionEventX(ev, pointer_id);
			touchFromY = getMotionEventY(ev, pointer_id);
			moveBeginX = getScrollX();
		}
	}

	private void scrollToDestination(int finalX) {
		int startX = getScrollX();
		int startY = getScrollY();
		int dx = finalX - startX;
		// The animation takes 2 ms per pixel, capped at 360 ms: a 100 px move takes 200 ms, and a
		// 500 px move would take 1000 ms, so it is capped to 360. Only x changes.
		int duration = 2 * Math.abs(dx);
		duration = Math.min(360, duration);
		mScroller.startScroll(startX, startY, dx, 0, duration);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int actionIndex = MotionEventCompat.getActionMasked(ev);
		boolean intercepted = false;
		switch (actionIndex) {
		case MotionEvent.ACTION_DOWN:
			// A touch during a running snap stops it and takes the gesture at once, so the finger
			// grabs the moving content.
			if (!mScroller.isFinished()) {
				getParent().requestDisallowInterceptTouchEvent(true);
				mScroller.abortAnimation();
				intercepted = true;
				allowSlop = true;
			} else {
				allowSlop = false;
			}
			pointer_id = MotionEventCompat.getPointerId(ev, 0);
			touchFromX = getMotionEventX(ev, pointer_id);
			touchFromY = getMotionEventY(ev, pointer_id);
			//记录当前位置以计算滑动偏移值
			moveBeginX = getScrollX();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			float x = getMotionEventX(ev, pointer_id);
			float y = getMotionEventY(ev, pointer_id);
			//计算滑动距离
			float absx = Math.abs(x - touchFromX);
			float absy = Math.abs(y - touchFromY);
			//判断X，Y的滑动距离决定拦截处理事件
			if (absx > mTouchSlop && absx >= 2 * absy) {
				getParent().requestDisallowInterceptTouchEvent(true);
				intercepted = true;
				allowSlop = true;
			}
			break;
		}
		
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int actionMask = MotionEventCompat.getActionMasked(ev);
		if (vcTracker == null)
			vcTracker = VelocityTracker.obtain();
		vcTracker.addMovement(ev);
		switch (actionMask) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				getParent().requestDisallowInterceptTouchEvent(true);
				mScroller.abortAnimation();
				allowSlop = true;
			} else {
				allowSlop = false;
			}
			pointer_id = MotionEventCompat.getPointerId(ev, 0);
			touchFromX = getMotionEventX(ev, pointer_id);
			touchFromY = getMotionEventY(ev, pointer_id);
			moveBeginX = getScrollX();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			float x = getMotionEventX(ev, pointer_id);
			float y = getMotionEventY(ev, pointer_id);
			//终止事件拦截
			if (!allowSlop) {
				//计算滑动距离
				float absx = Math.abs(x - touchFromX);
				float absy = Math.abs(y - touchFromY);
				//判断X，Y的滑动距离决定处理事件
				allowSlop = absx > mTouchSlop && absx >= 2 * absy;
				if (allowSlop) {
					//放弃拦截处理
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (allowSlop) {
				//跟随手指滑动，不能大于0
				int scrollX = Math.min(moveBeginX + (int) (touchFromX - x), 0);
				int scrollY = getScrollY();
				scrollTo(scrollX, scrollY);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Velocity is measured in pixels per second and capped at the system maximum fling
			// speed.
			vcTracker.computeCurrentVelocity(1000, maxumFling);
			final float vx = vcTracker.getXVelocity();
			vcTracker.recycle();
			vcTracker = null;
			if (allowSlop) {
				int mWidth = getMeasuredWidth();
				int finalX = 0;
				// A fast fling decides by direction alone, right to -width and left to 0. A slow
				// release snaps by distance: with width 1000, an offset of -600 is at or past
				// -500, so it goes to -1000.
				if (Math.abs(vx) > minumFling) {
					if (vx > 0)
						finalX = -mWidth;
					else
						finalX = 0;
				} else {
					//偏移距离的另外一种计算方式
					int startX = getScrollX();
					if (startX <= -mWidth / 2) {
						finalX = -mWidth;
					}
				}
				//固定到某个位置
				scrollToDestination(finalX);
			} else {
				if (cListener != null)
					cListener.onClick(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			vcTracker.recycle();
			vcTracker = null;
			if (allowSlop) {
				int startX2 = getScrollX();
				int mWidth = getMeasuredWidth();
				int finalX = 0;
				// A cancelled drag has no velocity, so only the half-width rule is applied.
				if (startX2 <= -mWidth / 2) {
					finalX = -mWidth;
				}
				scrollToDestination(finalX);
			}
			break;
		}
		// Every event is consumed, so children only see events before this view intercepts.
		return true;
	}

	@Override
	public void computeScroll() {
		// Called during each redraw; invalidate keeps scheduling frames until the Scroller reports
		// it has finished.
		if (mScroller.computeScrollOffset()) {
			int scrollX = mScroller.getCurrX();
			int scrollY = mScroller.getCurrY();
			scrollTo(scrollX, scrollY);
			invalidate();
		}
	}
	
}
