package com.eldanex.commerce.lib.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Shows one item of a ListAdapter at a time and, while attached to a window, turns to the next
 * item every few seconds (after the last comes the first): the shown item slides up and out while
 * the next slides in from below. {@link OnTurnListener} is told at the start of every turn, with
 * both views, so it can animate their contents. The adapter's notifyDataSetChanged rebinds the
 * shown item. A tap on the shown item goes to the AdapterView.OnItemClickListener (with a null
 * parent), unless the adapter gave the item a click listener of its own.
 */
public class TurnControler extends FrameLayout {
    private static final long TURN_DELAY = 3000;
    private static final long TURN_DURATION = 500;

    public interface OnTurnListener {
        void onStartTurn(int current, int nextPage, View curr, View next);
    }

    private ListAdapter mAdapter;
    private OnTurnListener mTurnListener;
    private AdapterView.OnItemClickListener mItemClickListener;
    private int mCurrent;
    private View mCurrentView;
    /** The view turned out last time, handed back to the adapter as convertView. */
    private View mSpareView;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindCurrent();
        }
    };

    private final Runnable mTurnTask = new Runnable() {
        @Override
        public void run() {
            turn();
            postDelayed(this, TURN_DELAY);
        }
    };

    public TurnControler(Context context) {
        super(context);
    }

    public TurnControler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        removeAllViews();
        mCurrent = 0;
        mCurrentView = null;
        mSpareView = null;
        bindCurrent();
    }

    public void setOnTurnListener(OnTurnListener listener) {
        mTurnListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(mTurnTask);
        postDelayed(mTurnTask, TURN_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurnTask);
        super.onDetachedFromWindow();
    }

    private void bindCurrent() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            removeAllViews();
            mCurrentView = null;
            mSpareView = null;
            return;
        }
        if (mCurrent >= mAdapter.getCount()) {
            mCurrent = 0;
        }
        View view = mAdapter.getView(mCurrent, mCurrentView, this);
        if (view != mCurrentView) {
            if (mCurrentView != null) {
                removeView(mCurrentView);
            }
            addView(view);
            mCurrentView = view;
        }
        view.setVisibility(VISIBLE);
        listenForClick(view);
    }

    private void turn() {
        if (mAdapter == null || mAdapter.getCount() < 2 || mCurrentView == null) {
            return;
        }
        int next = (mCurrent + 1) % mAdapter.getCount();
        View nextView = mAdapter.getView(next, mSpareView, this);
        if (nextView != mSpareView && mSpareView != null) {
            removeView(mSpareView);
        }
        if (nextView.getParent() == null) {
            addView(nextView);
        }
        nextView.setVisibility(VISIBLE);
        listenForClick(nextView);
        if (mTurnListener != null) {
            mTurnListener.onStartTurn(mCurrent, next, mCurrentView, nextView);
        }

        final View outView = mCurrentView;
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(TURN_DURATION);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (outView != mCurrentView) {
                    outView.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(TURN_DURATION);
        outView.startAnimation(out);
        nextView.startAnimation(in);

        mSpareView = outView;
        mCurrentView = nextView;
        mCurrent = next;
    }

    private void listenForClick(final View view) {
        // The adapter's own listener, or ours from an earlier turn (it asks for the shown position), stays.
        if (view.hasOnClickListeners()) {
            return;
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(null, view, mCurrent, mAdapter.getItemId(mCurrent));
                }
            }
        });
    }
}
