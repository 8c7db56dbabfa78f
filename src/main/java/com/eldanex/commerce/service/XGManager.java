package com.eldanex.commerce.service;

import android.content.Context;

import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.lib.utils.LogUtils;

/**
 * 信鸽推送: registers this device for the signed-in user's pushes when the home screen starts. The
 * device's push token (the client id the push service gave it) is reported to the server, unless
 * the user switched notices off in the settings ("ib_notive").
 */
public class XGManager {
    private static final String TAG = "XGManager";

    public static void initialize(Context context) {
        boolean open = context.getSharedPreferences("ib_notive", Context.MODE_PRIVATE)
                .getBoolean("ib_notive_state", true);
        LogUtils.d(TAG, "initialize, notices " + (open ? "on" : "off"));
        if (open) {
            ((LiveApplication) context.getApplicationContext()).reportDeviceToken();
        }
    }
}
