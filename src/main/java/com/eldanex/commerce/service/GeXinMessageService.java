/*
 * Receives callbacks from the GeXin push SDK and turns transmitted messages into status-bar
 * notifications. Each payload is decoded to a string and parsed into a PushModel. The model is
 * then filtered against the current user and shown with a PendingIntent that starts
 * NotifyOnClickAgentService, carrying the model and its routing extras. The client ID callback
 * stores the ID in the "guagua" preferences when needReport allows it. The notification ID and the
 * PendingIntent request code both use actionId, so a later push with the same actionId replaces
 * the earlier notification and its extras.
 */
package com.eldanex.commerce.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.R;
import com.eldanex.commerce.http.SystemRequest;
import com.eldanex.commerce.lib.bean.BaseBean;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.utils.UIUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;

/**
 * 个推消息回传功能
 */

public class GeXinMessageService extends GTIntentService {
    /**
     * Push payload passed as the "model" extra to NotifyOnClickAgentService, which reads it back
     * with getSerializableExtra and switches on actionId the same way getResultIntent does.
     */
    public static class PushModel extends BaseBean {

        private static final long serialVersionUID = 1L;
        public int actionId;
        public String params;
        public String pushId;
        public String guagua_id;
        public String content;
        public String shake;
        public String ring;
        public String activityId;
        public String upgradever;
        public String nickname;
        public String imgurl;
        public String act_id;

        /**
         * Reads the fields from the nested "guagua" object. If the JSON or that object is missing,
         * the exception is only logged and the fields keep Java defaults. actionId is then 0
         * rather than the -1 fallback, and the strings are null, so such a model takes the default
         * route in both services.
         */
        public PushModel(String json) {
            try {
                JSONObject object = new JSONObject(json);
                JSONObject value = object.getJSONObject("guagua");
                actionId = getInt(value, "actionId", -1);
                params = getString(value, "params");
                pushId = getString(value, "pushId");
                guagua_id = getString(value, "guagua_id");
                content = getString(value, "content");
                shake = getString(value, "shake");
                ring = getString(value, "ring");
                // activityId is filled from the "act_id" key.
                activityId = getString(value, "act_id");
                upgradever = getString(value, "upgradever");
                nickname = getString(value, "nickname");
                imgurl = getString(value, "imgurl");
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.e("GTIntentService", "onReceiveServicePid = " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LiveApplication mApp = LiveApplication.getInstance();
        // The client ID is stored only when the saved guagua_id differs from the current user ID,
        // and an empty ID is never stored.
        if (needReport(context)) {
            if (!TextUtils.isEmpty(clientid)) {
                LogUtils.d("clientId", clientid);
                PreferencesUtils.putSharePref(mApp, "guagua", "key_clientid", clientid);

            }
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        byte[] payload = gtTransmitMessage.getPayload();
        if (payload != null) {
            // Bytes are decoded with the platform default charset.
            String data = new String(payload);
            LogUtils.i("GTIntentService", "receiver data=" + data);
            notifition(context, data);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e("GTIntentService", "onReceiveOnlineState = " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    /**
     * Returns false only when the guagua_id preference equals the current user ID as a string, so
     * a missing preference yields true.
     */
    private boolean needReport(Context context) {
        String guagua = PreferencesUtils.getSharePrefStr(context, "guagua", "guagua_id");
        if (String.valueOf(UserManager.getUserID()).equals(guagua)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 有消息来时，推状态栏通知
     *
     * @param context
     * @param json
     */
    private void notifition(Context context, String json) {
        PushModel model = new PushModel(json);
        // Builds the NotificationCompat defaults mask, where 2 is DEFAULT_VIBRATE and 1 is
        // DEFAULT_SOUND. For example, shake "1" and ring "1" give 3, while any other values give 0
        // and the notification is silent.
        int defaults = 0;
        if ("1".equals(model.shake)) {
            defaults |= 2;
        }

        if ("1".equals(model.ring)) {
            defaults |= 1;
        }
        // Drops actionId 2 pushes for a logged-out user unless they carry an activityId.
        if ((!UserManager.isLogin() && model.actionId == 2) && TextUtils.isEmpty(model.activityId)) {
            return;
        }
        // 不推自己开播通知
        if (!TextUtils.isEmpty(model.guagua_id) && (Long.parseLong(model.guagua_id) == UserManager.getUserID())) {
            return;
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon).setContentTitle(context.getString(R.string.app_name))
                .setTicker(model.content).setContentText(model.content).setAutoCancel(true)
                .setDefaults(defaults);
        // The notification is posted only when a PendingIntent was built, and arrival is reported
        // only for logged-in users.
        PendingIntent resultPendingIntent = getResultIntent(context, model);
        if (resultPendingIntent != null) {
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // actionId doubles as the notification ID, so a new push of the same type replaces the
            // visible one.
            mNotifyMgr.notify(model.actionId, mBuilder.build());
            if (UserManager.isLogin()) {
                sendArrivedPushRequest(model);
            }
        }
    }

    public void sendArrivedPushRequest(PushModel model) {
        if (model != null) {
            new SystemRequest(toString());
        }

    }

    /**
     * Each branch targets NotifyOnClickAgentService with the model. ActionIds 1 and 4 add web
     * entry params taken from params, 2 and 5 add room entry params with guagua_id, and the others
     * carry only the model. Request code actionId with FLAG_UPDATE_CURRENT means the newest extras
     * overwrite an earlier pending intent of the same type.
     */
    private PendingIntent getResultIntent(Context context, PushModel model) {
        PendingIntent resultPendingIntent = null;
        switch (model.actionId) {
            case 1: {// 活动专区，跳转Web
                Intent resultIntent = new Intent(context, NotifyOnClickAgentService.class);
                resultIntent.putExtra("model", model);
                UIUtils.putEenterActionWebParams(resultIntent, model.params);
                resultPendingIntent = PendingIntent.getService(context, model.actionId, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
                break;
            case 2: {// 用户PUSH，跳转直播间
                Intent resultIntent = new Intent(context, NotifyOnClickAgentService.class);
                resultIntent.putExtra("model", model);
                UIUtils.putEnterRoomParams(resultIntent, model.params, "", "", model.guagua_id, "上麦通知（Push）");
                resultPendingIntent = PendingIntent.getService(context, model.actionId, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
                break;
            case 4: {
                Intent resultIntent = new Intent(context, NotifyOnClickAgentService.class);
                resultIntent.putExtra("model", model);
                UIUtils.putEenterActionWebParams(resultIntent, model.params);
                resultPendingIntent = PendingIntent.getService(context, model.actionId, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
                break;
            case 5: {
                Intent resultIntent = new Intent(context, NotifyOnClickAgentService.class);
                resultIntent.putExtra("model", model);
                UIUtils.putEnterRoomParams(resultIntent, model.params, "", "", model.guagua_id, "上麦通知（Push）");
                resultPendingIntent = PendingIntent.getService(context, model.actionId, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
                break;
            default: {
                Intent resultIntent = new Intent(context, NotifyOnClickAgentService.class);
                resultIntent.putExtra("model", model);
                resultPendingIntent = PendingIntent.getService(context, model.actionId, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
                break;
        }
        return resultPendingIntent;
    }


}
