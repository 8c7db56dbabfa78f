/*
 * Confirmation dialog with a title, a message and two buttons, inflated from confirm_dialog and
 * stretched over the whole window. The setters return the dialog so calls can be chained before
 * show. The title stays hidden until setTitle is called. Each button passes the dialog to its
 * listener with which set to 0 for positive or 1 for negative, and dismisses the dialog itself
 * only when no listener was set.
 */
package com.eldanex.commerce.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.eldanex.commerce.lib.R;

public class ConfirmDialog extends Dialog {
    TextView message;
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;
    TextView title;

    Button button1;
    Button button2;

    public ConfirmDialog(Context context) {
        // Every constructor ends up in the themed one below, so the content view and button
        // handlers are always set up.
        this(context, R.style.conciseDialog);
    }

    public ConfirmDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        this(context, R.style.conciseDialog);
        // The two-argument chain has already built the views, so the cancel settings are applied
        // afterwards.
        this.setOnCancelListener(cancelListener);
        this.setCancelable(cancelable);
    }

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.confirm_dialog);
        // Both width and height are set to MATCH_PARENT, so the dialog window fills the screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        button1 = (Button) findViewById(R.id.positive);
        button2 = (Button) findViewById(R.id.negative);
        message = (TextView) findViewById(R.id.message);
        title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.GONE);
        // A listener replaces the default dismiss, so a listener that wants the dialog closed must
        // call dismiss on the DialogInterface it receives.
        button1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (positiveListener != null)
                    positiveListener.onClick(ConfirmDialog.this, 0);
                else {
                    dismiss();
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (negativeListener != null) {
                    // The which values are plain 0 and 1, not DialogInterface.BUTTON_POSITIVE or
                    // BUTTON_NEGATIVE, so listeners must compare against these numbers.
                    negativeListener.onClick(ConfirmDialog.this, 1);
                } else {
                    dismiss();
                }
            }
        });
    }


    /**
     * This is the only place the title is made visible.
     */
    public ConfirmDialog setTitle(String msg) {
        title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(msg);
        return this;
    }


    public ConfirmDialog setMessage(String msg) {
        message = (TextView) findViewById(R.id.message);
        message.setText(msg);
        return this;
    }

    public ConfirmDialog setMessage(int resid) {
        message = (TextView) findViewById(R.id.message);
        message.setText(resid);
        return this;
    }

    public ConfirmDialog setPositiveText(String text) {
        button1 = (Button) findViewById(R.id.positive);
        button1.setText(text);
        return this;
    }

    public ConfirmDialog setPositiveText(int resid) {
        button1 = (Button) findViewById(R.id.positive);
        button1.setText(resid);
        return this;
    }

    public ConfirmDialog setNegativeText(String text) {
        button2 = (Button) findViewById(R.id.negative);
        button2.setText(text);
        return this;
    }

    public ConfirmDialog setNegativeText(int resid) {
        button2 = (Button) findViewById(R.id.negative);
        button2.setText(resid);
        return this;
    }

    /**
     * Unlike the text setters, the colour setters return void, so they must come last in a chain.
     */
    public void setMessageColor(int color) {
        message.setTextColor(color);
    }

    public void setButtonColor(int color) {
        button1.setTextColor(color);
        button2.setTextColor(color);
    }

    /**
     * The listener is read only when a button is clicked, so it can be set before or after show.
     */
    public ConfirmDialog setPositveListener(OnClickListener clickListener) {
        positiveListener = clickListener;
        return this;
    }

    public ConfirmDialog setNegativeListener(OnClickListener clickListener) {
        negativeListener = clickListener;
        return this;
    }

}
