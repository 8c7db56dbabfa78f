/*
 * A RelativeLayout that forwards its size changes to an optional OnResizeListener. The callback is
 * posted to a handler, so it runs after onSizeChanged has returned. On the first touch it looks up
 * its child views by id. It inspects each touch for a touch outside the content pager or a second
 * finger while the speak button is down. It always passes the event on to normal dispatch, and any
 * exception thrown while inspecting is logged and swallowed.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;

public class ResizeLayout extends RelativeLayout {

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private MessageView messageView;

    private ViewGroup layout_speak_content;

    private Button speak_btn;

    private View cancel_voice_iv;

    private AlphaAnimation anim;

    private ViewGroup contentViewPager;

    private Handler handler = new Handler();

    public boolean isInitView = false;

    /**
     * Looks up children by id and sets isInitView. This runs once, on the first touch, when the
     * children are already present.
     */
    private void initView() {
        messageView = (MessageView) findViewById(R.id.messageView);
        layout_speak_content = (ViewGroup) findViewById(R.id.layout_speak_content);
        cancel_voice_iv = findViewById(R.id.cancel_voice_iv);

        contentViewPager = (ViewGroup) findViewById(R.id.contentViewPager);
        if (getContext() instanceof RoomActivity) {

        }
        isInitView = true;
    }

    private OnResizeListener mListener;

    /**
     * Receives the new and old width and height passed to onSizeChanged.
     */
    public interface OnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }

    public void setOnResizeListener(OnResizeListener l) {
        mListener = l;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener is read when the runnable runs, so a listener set or cleared in the
        // meantime is the one that counts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onResize(w, h, oldw, oldh);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            if (!isInitView) {
                initView();
            }

            // Masking with ACTION_MASK strips the pointer index, so ACTION_POINTER_DOWN matches
            // for any extra finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (isOutOfView(contentViewPager, event)) {
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (messageView != null && messageView.speak_btn_down) {
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return super.dispatchTouchEvent(event);

    }

    /**
     * 判断触摸点是否在view区域之外
     */
    private boolean isOutOfView(View view, MotionEvent event) {
        int[] l = {0, 0};
        // 获取控件在屏幕上的位置信息
        view.getLocationOnScreen(l);

        Rect outRect = new Rect();
        // 获取app窗体区域(不含状态栏和标题栏)
        getWindowVisibleDisplayFrame(outRect);
        int left = l[0];
        int top = l[1] - outRect.top;
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();
        // Uses the pointer that caused this event, not always the first finger.
        int index = event.getActionIndex();

        return !(event.getX(index) > left && event.getX(index) < right && event.getY(index) > top && event.getY(index) < bottom);
    }

}
