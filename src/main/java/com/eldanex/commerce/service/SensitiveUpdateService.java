/*
 * Keeps a local sensitive-word file up to date with the server. An alarm set by setHeartAlarm
 * starts the service, and onStartCommand asks for the words newer than the saved timestamp; the
 * reply arrives as a SensitiveLibResolve event. The handler merges the words into the file, saves
 * the reply's timestamp only when that merge succeeded or nothing was added, then stops the
 * service, whose onDestroy drops the event registration.
 */
package com.eldanex.commerce.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;

import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.bean.SensitiveLibResolve;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.CloseUtils;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.utils.SensitivewordFilter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 敏感词库更新: woken by a repeating alarm, it asks for the sensitive words changed since the last
 * list (HomeRequest.reqGetSensitiveLib), adds them to files/illegal.lib (one word a line) and
 * reloads SensitivewordFilter, which reads that file.
 */
public class SensitiveUpdateService extends Service {
    private static final String TAG = "SensitiveUpdateService";
    public static final String LIB_FILE = "illegal.lib";
    private static final String PREFS = "sensitive_lib";
    private static final String KEY_TIMESTAMP = "timestamp";

    /** Starts the update now and then every interval ms. */
    public static void setHeartAlarm(long interval) {
        Context context = LiveApplication.getInstance();
        // The same intent and request code 0 give the same PendingIntent on every call, so calling
        // again replaces the earlier repeating alarm instead of adding one; a start time of now
        // fires it right away.
        PendingIntent operation = PendingIntent.getService(context, 0,
                new Intent(context, SensitiveUpdateService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), interval, operation);
    }

    private boolean mRequesting;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The flag stays set for the life of this instance; stopSelf after the reply ends the
        // instance, so the next alarm gets a new one with the flag false.
        if (!mRequesting) {
            mRequesting = true;
            // Registered before the request so the reply cannot arrive before the service listens;
            // 0 is sent when no timestamp was saved yet.
            EventBusManager.getInstance().register(this);
            new HomeRequest().reqGetSensitiveLib(prefs().getLong(KEY_TIMESTAMP, 0));
        }
        // If the system kills the service it is not restarted; the next alarm starts it again.
        return START_NOT_STICKY;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSensitiveLib(SensitiveLibResolve lib) {
        if (lib.isSuccess()) {
            // A failed write leaves the old timestamp, so the same words are asked for again next
            // time; commit writes before stopSelf runs.
            if (lib.words.isEmpty() || addWords(new File(getFilesDir(), LIB_FILE), lib.words)) {
                prefs().edit().putLong(KEY_TIMESTAMP, lib.timestamp).commit();
            }
        } else {
            LogUtils.w(TAG, "sensitive list not updated: " + lib.getMessage());
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        EventBusManager.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * One trimmed word per line, blank lines skipped; LinkedHashSet keeps the file's order and
     * drops repeats, and a missing file gives an empty set.
     */
    private static Set<String> readWords(File file) {
        Set<String> words = new LinkedHashSet<String>();
        if (!file.isFile()) {
            return words;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    words.add(line.trim());
                }
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } finally {
            CloseUtils.close(reader);
        }
        return words;
    }

    /** Adds the words to the file and reloads the filter; false when the file can't be written. */
    private static boolean addWords(File file, List<String> added) {
        // Example: a file with a and b plus added [b, c] gives the set a, b, c, written back as
        // "a\nb\nc\n".
        Set<String> words = readWords(file);
        words.addAll(added);
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            for (String word : words) {
                writer.write(word);
                writer.write('\n');
            }
            writer.flush();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return false;
        } finally {
            CloseUtils.close(writer);
        }
        // Runs after the finally block has closed the writer, so the filter reads the complete
        // file.
        SensitivewordFilter.getInstance().initWords();
        return true;
    }
}
