/*
 * Shows SuperManagePopWindow with only its mute and kick items; the ban and set-manager items stay
 * hidden.
 */
package com.eldanex.commerce.sdk.ui.widget;

import android.content.Context;

import com.eldanex.commerce.R;

/**
 * 临时管理菜单：mute and kick.
 */
public class TempManagePopWindow extends SuperManagePopWindow {

    public TempManagePopWindow(Context context, UserManageListener listener) {
        super(context, listener, R.id.tv_manage_forbid_talk, R.id.tv_manage_weed_out);
    }
}
