/*
 * Builder collects texts, listeners and flags, and create hands the Builder to the private
 * constructor. The constructor reads those fields once to fill the inflated layout, so Builder
 * changes made later do not reach a dialog that already exists. Sections with empty text are
 * hidden and the custom view is moved into its frame. setUpButton wires each button, and the
 * reference it returns also decides whether the divider and the button row show. The dismiss
 * callback runs from onStop.
 */
package com.eldanex.commerce.lib.widget.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldanex.commerce.lib.R;

/**
 * The app's alert dialog: optional title and message, an optional custom view, and up to two
 * buttons. A button exists only when its text was given (an empty text still makes an empty
 * button); {@link #getPositiveBtn()}/{@link #getNegativeBtn()} return null for a button that
 * does not exist. A click reports {@link DialogInterface#BUTTON_POSITIVE} or
 * {@link DialogInterface#BUTTON_NEGATIVE} to the button's own listener, or else to the listener
 * set with {@link Builder#setOnClickListener}, and then closes the dialog. Built with
 * {@link Builder}, which may be kept and shown again.
 */
public class GAlertDialog extends Dialog {

    /** Told when the dialog closes, whichever way. */
    public interface OnDialogDismissCallBack {
        void onDismiss();
    }

    private final GButton mPositiveBtn;
    private final GButton mNegativeBtn;
    private OnDialogDismissCallBack mDismissCallBack;

    private GAlertDialog(Context context, final Builder b) {
        super(context, R.style.g_alert_dialog_theme);
        setContentView(R.layout.g_alert_dialog);
        TextView title = (TextView) findViewById(R.id.g_alert_dialog_title);
        TextView message = (TextView) findViewById(R.id.g_alert_dialog_message);
        FrameLayout custom = (FrameLayout) findViewById(R.id.g_alert_dialog_custom);
        GButton positive = (GButton) findViewById(R.id.g_alert_dialog_positive);
        GButton negative = (GButton) findViewById(R.id.g_alert_dialog_negative);

        title.setText(b.mTitle);
        // Null and empty text both hide the title row; the text is still set either way.
        title.setVisibility(TextUtils.isEmpty(b.mTitle) ? View.GONE : View.VISIBLE);
        message.setText(b.mMessage);
        message.setVisibility(TextUtils.isEmpty(b.mMessage) ? View.GONE : View.VISIBLE);
        if (b.mView != null) {
            // The view is first taken out of any earlier parent, because addView throws
            // IllegalStateException for a child that already has one. This lets a kept Builder put
            // the same view into a new dialog.
            if (b.mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) b.mView.getParent()).removeView(b.mView);
            }
            custom.addView(b.mView);
        } else {
            custom.setVisibility(View.GONE);
        }

        // Both buttons get the same common listener, and the which constant passed in lets that
        // listener tell them apart.
        mPositiveBtn = setUpButton(positive, b.mPositiveText, b.mPositiveListener, b.mOnClickListener,
                DialogInterface.BUTTON_POSITIVE);
        mNegativeBtn = setUpButton(negative, b.mNegativeText, b.mNegativeListener, b.mOnClickListener,
                DialogInterface.BUTTON_NEGATIVE);
        // The divider shows only when both buttons exist, and the row hides when neither does.
        // With only a positive text, the divider is GONE and the row is VISIBLE.
        findViewById(R.id.g_alert_dialog_button_divider).setVisibility(
                mPositiveBtn != null && mNegativeBtn != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.g_alert_dialog_buttons).setVisibility(
                mPositiveBtn != null || mNegativeBtn != null ? View.VISIBLE : View.GONE);

        setCancelable(b.mCancelable);
        setCanceledOnTouchOutside(b.mCanceledOnTouchOutside);
        mDismissCallBack = b.mDismissCallBack;
    }

    private GButton setUpButton(GButton button, CharSequence text, final OnClickListener own,
                                final OnClickListener common, final int which) {
        // Only null means no button. An empty text gets past this check and produces a visible,
        // empty button.
        if (text == null) {
            button.setVisibility(View.GONE);
            return null;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own listener wins, and the common listener is used only when the
                // own one is null. The listener runs before dismiss, so it still sees the dialog
                // showing.
                OnClickListener listener = own != null ? own : common;
                if (listener != null) {
                    listener.onClick(GAlertDialog.this, which);
                }
                // The dialog closes even when neither listener is set.
                dismiss();
            }
        });
        return button;
    }

    /**
     * Dialog calls onStop when it is dismissed, so the callback runs alike for a button tap, the
     * back key and an outside touch.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mDismissCallBack != null) {
            mDismissCallBack.onDismiss();
        }
    }

    /**
     * This only affects buttons that exist. Since the buttons are fixed when the dialog is
     * constructed, it has to be called on the created dialog.
     */
    public GAlertDialog setButtonTextColor(int color) {
        if (mPositiveBtn != null) {
            mPositiveBtn.setTextColor(color);
        }
        if (mNegativeBtn != null) {
            mNegativeBtn.setTextColor(color);
        }
        return this;
    }

    public GButton getPositiveBtn() {
        return mPositiveBtn;
    }

    public GButton getNegativeBtn() {
        return mNegativeBtn;
    }

    /**
     * Holds configuration only; each create or show builds a new dialog from the current field
     * values.
     */
    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private OnClickListener mPositiveListener;
        private OnClickListener mNegativeListener;
        private OnClickListener mOnClickListener;
        private OnDialogDismissCallBack mDismissCallBack;
        /**
         * By default the back key cancels the dialog but a touch outside does not.
         */
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int resId) {
            // The resource is resolved at once with getText, which keeps any styling spans in the
            // text.
            mMessage = mContext.getText(resId);
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        /**
         * Without its own listener, the button still reports to the common listener if one is set,
         * and it always closes the dialog.
         */
        public Builder setPositiveButton(CharSequence text) {
            mPositiveText = text;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text) {
            mNegativeText = text;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        /** Hears both buttons, told apart by which; a button's own listener takes precedence. */
        public Builder setOnClickListener(OnClickListener listener) {
            mOnClickListener = listener;
            return this;
        }

        public Builder setDissmissCallBack(OnDialogDismissCallBack callBack) {
            mDismissCallBack = callBack;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return this;
        }

        public GAlertDialog create() {
            return new GAlertDialog(mContext, this);
        }

        /**
         * Same as create followed by show; the dialog is returned so the caller can dismiss it
         * later.
         */
        public GAlertDialog show() {
            GAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /** Shows the dialog in the middle of the screen. */
        public GAlertDialog showCenter() {
            GAlertDialog dialog = create();
            // Gravity is set before show, so the first layout of the window already uses it.
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.show();
            return dialog;
        }
    }
}
