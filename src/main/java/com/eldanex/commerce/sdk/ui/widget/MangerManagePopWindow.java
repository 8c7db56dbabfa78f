/*
 * Shows SuperManagePopWindow with only mute, kick, ban-account and ban-device items; the
 * set-manager item stays hidden and gets no click listener.
 */
package com.eldanex.commerce.sdk.ui.widget;

import android.content.Context;

import com.eldanex.commerce.R;

/**
 * 房管管理菜单：mute, kick, ban account (IP) and ban device.
 */
public class MangerManagePopWindow extends SuperManagePopWindow {

    public MangerManagePopWindow(Context context, UserManageListener listener) {
        super(context, listener, R.id.tv_manage_forbid_talk, R.id.tv_manage_weed_out, R.id.tv_manage_forbid_account,
                R.id.tv_manage_forbid_device);
    }
}
