/*
 * Shows SuperManagePopWindow with only its mute, kick and set-manager items; the other items stay
 * hidden, and taps reach the given listener.
 */
package com.eldanex.commerce.sdk.ui.widget;

import android.content.Context;

import com.eldanex.commerce.R;

/**
 * 主播管理菜单：mute, kick and make a (temporary) manager.
 */
public class AnchorManagePopWindow extends SuperManagePopWindow {

    public AnchorManagePopWindow(Context context, UserManageListener listener) {
        super(context, listener, R.id.tv_manage_forbid_talk, R.id.tv_manage_weed_out, R.id.tv_manage_set_manager);
    }
}
