/*
 * Base for user-info dialogs in the li_common_dialog style; the constructor calls the subclass's
 * customLayout() before the subclass's fields are initialized.
 */
package com.eldanex.commerce.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.eldanex.commerce.R;

public abstract class RoomUserInfoBaseDialog extends Dialog implements View.OnClickListener {
    public RoomUserInfoBaseDialog(Context context) {
        super(context, R.style.li_common_dialog);
        setContentView(customLayout());
    }

    @Override
    public void onClick(View v) {

    }

    public abstract int customLayout();
}
