package com.eldanex.commerce.lib.widget.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.eldanex.commerce.lib.R;

/**
 * Borderless "loading" dialog: a spinning indicator and a short text. The setters return the
 * dialog so they chain after the constructor.
 */
public class AnimLoadingDialog extends Dialog {

    public AnimLoadingDialog(Context context) {
        super(context, R.style.anim_loading_dialog_theme);
        setContentView(R.layout.anim_loading_dialog);
    }

    /** Whether a touch outside the dialog closes it. */
    public AnimLoadingDialog setWatchOutsideTouch(boolean cancelOnOutsideTouch) {
        setCanceledOnTouchOutside(cancelOnOutsideTouch);
        return this;
    }

    /** Whether the screen behind the dialog is dimmed. */
    public AnimLoadingDialog setDimBehindEnabled(boolean enabled) {
        if (enabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return this;
    }

    /** Centres the dialog on the screen (otherwise the window's default placement applies). */
    public AnimLoadingDialog setCentered(boolean centered) {
        if (centered) {
            getWindow().setGravity(Gravity.CENTER);
        }
        return this;
    }
}
