/*
 * Handles taps on push notifications. Each PendingIntent from GeXinMessageService starts this
 * service with a PushModel extra, and onStartCommand routes on actionId to a web page, a room, a
 * browser URL, a live room or the main screen. Launches go through enterHome and enterTarget,
 * which choose a path by whether the app is in the foreground or its process is running. Logged-in
 * users get a visit report afterwards. Each start re-enables the push SDK, the service returns
 * START_STICKY, and onDestroy starts it again.
 */
package com.eldanex.commerce.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.eldanex.commerce.http.SystemRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.PackUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.RoomParams;
import com.eldanex.commerce.sdk.bean.FinishBean;
import com.eldanex.commerce.sdk.ui.room.RoomActivity;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.eldanex.commerce.ui.home.SplashActivity;
import com.igexin.sdk.PushManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 处理推送通知的点击
 */
@SuppressWarnings("rawtypes")
public class NotifyOnClickAgentService extends Service {
    boolean isStart = false;
    protected static final String TAG = "NotifyAgentService";
    /**
     * When run, sets isStart and schedules a timer with no delay and a 100 ms period. Each tick
     * checks for the :pushservice process and turns push back on when it is absent.
     */
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            isStart = true;
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    boolean ispush = isProessRunning(NotifyOnClickAgentService.this, "com.eldanex.commerce:pushservice");
                    isProessRunning(NotifyOnClickAgentService.this, "com.eldanex.commerce:notifguardservice");
                    if (!ispush) {
                        PushManager.getInstance().turnOnPush(NotifyOnClickAgentService.this);
                    }
                }
            };
            timer.schedule(task, 0, 100);
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushManager.getInstance().turnOnPush(this);
        Notification notification = new Notification();
        startForeground(0, notification);
        super.onStartCommand(intent, flags, startId);
        GeXinMessageService.PushModel pushModel = null;
        try {
            // The cast is inside a try block, so a null intent (as a sticky restart delivers) or a
            // missing extra leaves pushModel null, and the service just stays running.
            pushModel = (GeXinMessageService.PushModel) intent.getSerializableExtra("model");
        } catch (Exception e) {
        }
        if (pushModel == null) {
            return Service.START_STICKY;
        }
        switch (pushModel.actionId) {
            // 1 活动专区,跳转WEB
            case 1: {
                enterHome();
                enterActionWeb(intent);
            }
            break;
            // 2 用户PUSH通知，跳转直播间
            case 2: {
                enterHome();
                enterRoom(intent);
            }
            break;
            // Opens params as a URL in any browsable app, raising MainActivity2 first when the app
            // is in the background. Component and selector are cleared so the system resolves the
            // handler.
            case 4: {
                if (!PackUtils.isOnForeground(this)) {
                    Intent resultIntent = new Intent(this, MainActivity2.class);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(resultIntent);

                }
                Intent web_intent = new Intent("android.intent.action.VIEW", Uri.parse(pushModel.params));
                web_intent.addCategory(Intent.CATEGORY_BROWSABLE);
                web_intent.setComponent(null);
                web_intent.setSelector(null);
                web_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(web_intent);
            }
            break;
            case 5: {
                // Posts a FinishBean to the event bus before the live room opens.
                EventBusManager.getInstance().post(new FinishBean(0, 20000));
                enterHome();
                Intent mIntent = new Intent();
                RoomParams roomParams = new RoomParams();
                // guagua_id must parse as a long and params as an int room ID, while the user ID
                // and meck come from UserManager.
                roomParams.anchorId = Long.valueOf(pushModel.guagua_id);
                roomParams.anchorName = pushModel.nickname;
                roomParams.anchorHead = pushModel.imgurl;
                roomParams.isFollowed = false;
                roomParams.referKey = "";
                roomParams.roomId = Integer.parseInt(pushModel.params);
                roomParams.uid = UserManager.getUserID();
                roomParams.meck = UserManager.getMeck();

                mIntent.putExtra("room_params", roomParams);
                enterLive(mIntent);

            }
            break;
            default:
                // Unknown actionIds, including 0 from an unparsable payload, land on
                // MainActivity2.
                enterTarget(intent, MainActivity2.class);
                break;
        }

        if (UserManager.isLogin()) {
            sendVisitedPushRequest(pushModel);
        }

        return Service.START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    /**
     * Reports the visit with pushId, actionId, params, the user ID and activityId.
     */
    public void sendVisitedPushRequest(GeXinMessageService.PushModel model) {
        if (model != null) {
            SystemRequest systemRequest = new SystemRequest(toString());
            systemRequest.returnVisitedpush(model.pushId, String.valueOf(model.actionId), model.params,
                    String.valueOf(UserManager.getUserID()), model.activityId);
        }

    }

    private void enterActionWeb(Intent intent) {
        enterTarget(intent, WebViewActivity.class);
    }

    private void enterRoom(Intent intent) {
        enterTarget(intent, RoomActivity.class);
    }

    private void enterLive(Intent intent) {
        enterTarget(intent, com.eldanex.commerce.sdk.ui.RoomActivity.class);
    }

    /**
     * Starts MainActivity2 only when the app is not in the foreground, and NEW_TASK is needed to
     * start an activity from a service.
     */
    public void enterHome() {
        if (!PackUtils.isOnForeground(this)) {
            Intent itent = new Intent(this, MainActivity2.class);
            itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(itent);
        }
    }

    /**
     * Picks one of three paths. In the foreground the target opens directly. In the background
     * with the process alive, MainActivity2 starts first and the target opens on top of it. With
     * no running process, SplashActivity opens instead. The incoming extras, including model and
     * the route params, are copied to whichever activity starts.
     */
    public void enterTarget(Intent intent, Class nClass) {
        Intent resultIntent = null;
        if (PackUtils.isOnForeground(this)) {
            resultIntent = new Intent(this, nClass);
        } else {
            if (PackUtils.packIsRunning(this)) {
                Intent itentLift = new Intent(this, MainActivity2.class);
                itentLift.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(itentLift);
                resultIntent = new Intent(this, nClass);
            } else {
                resultIntent = new Intent(this, SplashActivity.class);
            }
        }
        resultIntent.putExtras(intent);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(resultIntent);
    }

    @Override
    public void onDestroy() {
        // Sends the "NotifyAgentService" broadcast and starts this service again, so destruction
        // is followed by a restart.
        stopForeground(true);
        super.onDestroy();
        Intent in = new Intent();
        in.setAction("NotifyAgentService");
        sendBroadcast(in);
        Intent intent = new Intent(this, NotifyOnClickAgentService.class);
        startService(intent);
    }

    /**
     * 检查进程是否存活
     */
    public static boolean isProessRunning(Context context, String proessName) {

        boolean isRunning = false;

        // Scans the running app processes and returns true if any process name matches exactly.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : lists) {
            if (info.processName.equals(proessName)) {
                isRunning = true;
            }
        }

        return isRunning;
    }


}
