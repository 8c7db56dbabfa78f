package com.eldanex.commerce.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推的推送服务: the service GeTui's PushManager.initialize starts for its connection, in its own
 * process (":pushservice", which NotifyOnClickAgentService watches). It keeps running until the
 * system stops it and is restarted after that.
 */
public class CustomPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
