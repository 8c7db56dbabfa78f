/*
 * A fragment that shows the last sent gift and its count as a quick-send button. onCreate loads
 * the saved gift into QuickGiftHelper's static lastGift and lastGiftNum and registers this
 * fragment as its update listener; onDestroy clears that registration. onCreateView inflates the
 * layout and adds a touch handler that fakes press feedback and click delivery to the listener
 * given through setOnClickListener. updateView, run after inflation and on every
 * onQuickGiftUpdate, shows either the gift icon and count or a grey background.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanex.commerce.R;

/**
 * 快捷赠送礼物Fragment
 */
@SuppressLint("NewApi")
public class QuickGiftFragment extends Fragment implements QuickGiftHelper.UpdateListener {

    private ImageView ivGiftIcon;
    private TextView tvGiftNum;
    /**
     * Null until onCreateView runs, so updateView returns early for updates that arrive before
     * then.
     */
    private View view;
    private View.OnClickListener onClickListener;
    /**
     * Alpha changes apply only on API 11 and above; on older devices the icon keeps a constant
     * look.
     */
    private boolean isSupportAlpha = false;
    private Bitmap bitmap;
    /**
     * The icon is half transparent when idle and fully opaque while pressed.
     */
    private static final float ALPHA_NORMAL = 0.5f;
    private static final float ALPHA_PRESSED = 1.0f;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved gift is loaded before onCreateView, so the first updateView already sees it.
        QuickGiftHelper.readSendedGift(getActivity());
        QuickGiftHelper.setUpdateListener(this);
        isSupportAlpha = (Build.VERSION.SDK_INT >= 11);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout parameters on the layout's root element are ignored.
        view = inflater.inflate(R.layout.fragment_quick_gift, null);
        ivGiftIcon = (ImageView) view.findViewById(R.id.ivQuickGiftIcon);
        tvGiftNum = (TextView) view.findViewById(R.id.txtQuickGiftNum);
        setGiftIconAlpha(ALPHA_NORMAL);

        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setGiftIconAlpha(ALPHA_PRESSED);
                        view.setPressed(true);
                        // Returning true on DOWN is what makes this view receive the MOVE and UP
                        // events that follow.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float eventX = event.getX();
                        float eventY = event.getY();
                        // Event coordinates are relative to this view, so the bounds run from 0 to
                        // its width and height; with width 120, x = 130 counts as outside.
                        float viewLeft = 0;
                        float viewTop = 0;
                        float viewRight = viewLeft + view.getWidth();
                        float viewBottom = viewTop + view.getHeight();
                        // 移到了按键范围外，去除按键效果
                        if (eventX < viewLeft || eventX > viewRight || eventY < viewTop || eventY > viewBottom) {
                            view.setPressed(false);
                            setGiftIconAlpha(ALPHA_NORMAL);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        view.setPressed(false);
                        setGiftIconAlpha(ALPHA_NORMAL);
                        break;
                    case MotionEvent.ACTION_UP:
                        // If the finger left the bounds, pressed was already cleared, so the UP
                        // sends no click.
                        if (!view.isPressed()) {
                            return false;
                        }
                        setGiftIconAlpha(ALPHA_NORMAL);
                        view.setPressed(false);
                        boolean isFocus = false;
                        // As with standard Android views, if this tap gives the view focus, the
                        // click is not sent on the same tap.
                        if (view.isFocusable() && view.isFocusableInTouchMode() && !view.isFocused()) {
                            isFocus = view.requestFocus();
                        }
                        if ((!isFocus) && null != onClickListener) {
                            onClickListener.onClick(view);
                        }
                        break;
                }
                // MOVE, CANCEL and a completed UP all return false.
                return false;
            }
        });

        updateView();
        return view;
    }

    /**
     * 设置礼物透明度
     *
     * @param alpha 透明度
     */
    private void setGiftIconAlpha(float alpha) {
        if (isSupportAlpha) {
            ivGiftIcon.setAlpha(alpha);
        }
    }

    private void updateView() {
        if (view == null) {
            return;
        }

        // A gift alone is not enough; with lastGiftNum at 0 the button turns grey and the icon and
        // count are hidden.
        if ((QuickGiftHelper.lastGift != null) && (QuickGiftHelper.lastGiftNum > 0)) {
            view.setBackgroundResource(R.drawable.room_quick_gift_bg_selector);
            ivGiftIcon.setVisibility(View.VISIBLE);
            tvGiftNum.setVisibility(View.VISIBLE);
            // giftViewSrc is read as a URI for the image view.
            ivGiftIcon.setImageURI(Uri.parse(QuickGiftHelper.lastGift.giftViewSrc));
            tvGiftNum.setText(String.valueOf(QuickGiftHelper.lastGiftNum));
        } else {
            view.setBackgroundResource(R.drawable.room_quick_gift_bg_gray);
            ivGiftIcon.setVisibility(View.GONE);
            tvGiftNum.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener registered in onCreate.
        QuickGiftHelper.setUpdateListener(null);
    }

    @Override
    public void onQuickGiftUpdate() {
        updateView();
    }
}
