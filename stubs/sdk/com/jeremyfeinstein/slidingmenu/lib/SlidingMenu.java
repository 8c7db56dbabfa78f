/*
 * Stand-in for the SlidingMenu library's container (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu),
 * with the member names its callers use: a menu view behind a content view that slides right to show
 * it, by a horizontal drag or by code. c(res) sets the shadow drawn at the content's left edge,
 * a(enabled) allows or stops dragging, e() shows the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Told when the menu starts to open. */
	public interface OnOpenListener {
		void onOpen();
	}

	private View mMenu;
	private View mContent;
	private Drawable mShadow;
	private boolean mSlidingEnabled = true;
	private boolean mOpen;
	private OnOpenListener mOpenListener;
	private p mToggleListener;
	private m mClosedListener;
	private float mDownX;
	private float mDownOffset;
	private boolean mDragging;
	private final int mTouchSlop;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.setTranslationX(mOpen ? menuWidth() : 0);
	}

	/** Sets the shadow drawn along the content's left edge. */
	public void c(int shadowRes) {
		mShadow = getResources().getDrawable(shadowRes);
		invalidate();
	}

	/** Allows or stops opening the menu by dragging. */
	public void a(boolean slidingEnabled) {
		mSlidingEnabled = slidingEnabled;
	}

	/** Shows the menu. */
	public void e() {
		slide(true);
	}

	public void showContent() {
		slide(false);
	}

	public void toggle() {
		slide(!mOpen);
		if (mToggleListener != null) {
			mToggleListener.d();
		}
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnToggleListener(p listener) {
		mToggleListener = listener;
	}

	public void setOnClosedListener(m listener) {
		mClosedListener = listener;
	}

	/** The menu leaves a quarter of the width of the content showing. */
	private int menuWidth() {
		return getWidth() * 3 / 4;
	}

	private void slide(boolean open) {
		boolean changed = open != mOpen;
		mOpen = open;
		if (mContent != null) {
			mContent.animate().translationX(open ? menuWidth() : 0).setDuration(200).start();
		}
		if (changed && open && mOpenListener != null) {
			mOpenListener.onOpen();
		}
		if (changed && !open && mClosedListener != null) {
			mClosedListener.d();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled || mContent == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownOffset = mContent.getTranslationX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mDragging = Math.abs(ev.getX() - mDownX) > mTouchSlop;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled || mContent == null) {
			return false;
		}
		float offset = Math.max(0, Math.min(menuWidth(), mDownOffset + ev.getX() - mDownX));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mContent.setTranslationX(offset);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			slide(offset > menuWidth() / 2);
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadow != null && mContent != null) {
			int left = (int) mContent.getTranslationX();
			int width = mShadow.getIntrinsicWidth() > 0 ? mShadow.getIntrinsicWidth() : 16;
			mShadow.setBounds(left - width, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}
}
