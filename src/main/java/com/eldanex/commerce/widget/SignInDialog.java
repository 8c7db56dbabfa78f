/*
 * Everything is set up in the constructor: the sign-in layout is inflated, the given list is shown
 * through SignAdapter, and the close icon dismisses the dialog.
 */
package com.eldanex.commerce.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eldanex.commerce.R;
import com.eldanex.commerce.adapter.SignAdapter;
import com.eldanex.commerce.bean.Sign;

import java.util.List;

/**
 * 每日签到窗口: the sign-in days with their gifts; a claimable day is drawn by tapping it (see
 * SignAdapter).
 */
public class SignInDialog extends Dialog {

    public SignInDialog(Context context, List<Sign> signList) {
        super(context, R.style.signDlgTheme);
        setContentView(R.layout.dialog_sign_in);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.rcl_sign);
        // Four columns, so a seven-entry list fills one row of four and a second row of three.
        recycler.setLayoutManager(new GridLayoutManager(context, 4));
        recycler.setAdapter(new SignAdapter(signList, context));
        // No other control closes the window from inside it; a back press goes by the theme's
        // dialog defaults.
        findViewById(R.id.iv_sign_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
