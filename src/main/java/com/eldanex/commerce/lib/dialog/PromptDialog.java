/*
 * Single-button notice dialog, inflated from prompt_dialog and stretched over the whole window.
 * The button calls the listener with which set to 0, or dismisses the dialog when no listener is
 * set. The setters look up their view on each call and return the dialog for chaining.
 */
package com.eldanex.commerce.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.eldanex.commerce.lib.R;

public class PromptDialog extends Dialog {

    OnClickListener listener;

    /**
     * Only this constructor makes the dialog non-cancelable. The three-argument constructor uses
     * the caller's flag, and the themed constructor keeps Dialog's default.
     */
    public PromptDialog(Context context) {
        this(context, R.style.conciseDialog);
        setCancelable(false);
    }

    public PromptDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        this(context, R.style.conciseDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    public PromptDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.prompt_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);

        Button button = (Button) findViewById(R.id.button);
        // A listener replaces the default dismiss, so it must close the dialog itself if that is
        // wanted.
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(PromptDialog.this, 0);
                else {
                    dismiss();
                }
            }
        });
    }

    public PromptDialog setMessage(int resid) {
        TextView message = (TextView) findViewById(R.id.message);
        message.setText(resid);
        return this;
    }

    public PromptDialog setMessage(String msg) {
        TextView message = (TextView) findViewById(R.id.message);
        message.setText(msg);
        return this;
    }

    public PromptDialog setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public PromptDialog setButtonLable(String lable) {
        Button button = (Button) findViewById(R.id.button);
        button.setText(lable);
        return this;
    }

    public PromptDialog setButtonLable(int resid) {
        Button button = (Button) findViewById(R.id.button);
        button.setText(resid);
        return this;
    }

}
