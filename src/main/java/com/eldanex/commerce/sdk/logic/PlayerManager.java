/*
 * Drives a live-room video player built on RtpMobilePlayer. The constructor registers this object
 * as the player's callback and starts listening for phone call state; setCmsAddress then
 * initialises the stream and starts playback. Status codes from videoStatus are filtered and
 * posted to PlayerEventHandler, which maps them to playerState and forwards changes to
 * PlayerStateListener; an error can schedule RetryTask on a doubling delay. Audio focus, call
 * state, network loss and save-flow mode switch audio or video reception on and off. stopAllPlayer
 * clears queued work, unregisters the call listener and releases the player, after which the
 * methods that null-check rtpMobilePlayer do nothing.
 */
package com.eldanex.commerce.sdk.logic;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.CMSAddress;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_AUDIO_CONFIG_INFO;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_VIDEO_CONFIG_INFO;
import com.eldanex.commerce.sdk.event.PlayerEvent;
import com.eldanex.player.PlayerConstants;
import com.eldanex.player.RtpMobilePlayer;
import com.eldanex.player.StreamingPlayerCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PlayerManager implements AudioManager.OnAudioFocusChangeListener, PlayerConstants, StreamingPlayerCallBack {
    private static String TAG = "PlayerManager";

    /** 主播视频的FPS */
    private static final int DEFAULT_VIDEO_FPS = 20;
    /** 主播视频帧的宽度 */
    private static final int DEFAULT_VIDEO_WIDTH = 368;
    /** 主播视频帧的高度 */
    private static final int DEFAULT_VIDEO_HEIGHT = 640;

    /** 播放出错时是否自动重连 */
    public static boolean isAutoRetry = true;
    // 是否已开始渲染
    public static boolean isHavePlay = false;

    /**
     * Static, so it is shared by every instance; videoLoadStatistics sets it to 0 when rendering
     * starts, and noMediaDetectTask measures elapsed time against it.
     */
    public static long beginPlayTime; // 开始播放的时间

    /** 无视频检测时长，单位毫秒 **/
    private static final int NO_MEDIA_DETECT_TIME = 1000 * 20;
    /**
     * Period in milliseconds at which noMediaDetectTask reschedules itself while playerState is 0
     * or 1.
     */
    private static final int NO_MEDIA_DETECT_INTERVAL = 20000;

    /**
     * Built with Handler's default constructor, so it is bound to the Looper of the thread that
     * creates this PlayerManager, and player status is handled on that thread.
     */
    private PlayerEventHandler playerEventHandler;
    public RtpMobilePlayer rtpMobilePlayer;
    private int mRoomId;

    /**
     * Last seen call state; it starts idle, so a first IDLE report is ignored and only real
     * transitions take effect.
     */
    private int callState = TelephonyManager.CALL_STATE_IDLE;

    private PlayerStateListener playerStateListener;

    /**
     * Current state code: ensurePlaying and onNetWorkChanged set 0, stopPlayer sets 20, and
     * PlayerEventHandler sets 1, 2, 3, 4, 5 or 30 from player events.
     */
    public int playerState;

    private Application mApplication;

    // 是否是省流量模式
    private boolean isSaveFlowMode;
    /**
     * Backoff shared by replayByTask and checkMediaByTask; its delay goes back to the start value
     * whenever setCmsAddress receives a usable address.
     */
    private RetryTask retryTask;

    /**
     * Mic type used by setViewSize and stopRender; setCmsAddress passes the address's own mic type
     * to the player and does not update this field.
     */
    public byte abyMicType = 2;
    /**
     * Set by setCmsAddress; play() passes this field, not its own argument, to playerPlay.
     */
    public short abyMicIndex = 0; // 用户看的麦序，这里看默认主流

    private PlayerMonitorListener playerMonitorListener;

    /**
     * Must run on a thread that has a Looper, because PlayerEventHandler's implicit Handler()
     * constructor binds to the current thread's Looper. The call-state listener registered here is
     * removed only by stopAllPlayer.
     */
    public PlayerManager(int roomId, long uid) {
        this.mApplication = LiveSDKManager.getInstance().getApplication();

        mRoomId = roomId;
        playerEventHandler = new PlayerEventHandler(this);
        retryTask = new RetryTask(this);

        registerCallStateListener();

        rtpMobilePlayer = RtpMobilePlayer.getInstance();
        rtpMobilePlayer.setPlayerCallBack(this);
        rtpMobilePlayer.playerCreate(mRoomId, uid, "", "", 29);
        rtpMobilePlayer.setServerMode(0x1);
    }

    /**
     * 设置状态监听器
     * 
     * @param playerStateListener
     */
    public void setPlayerStateListener(PlayerStateListener playerStateListener) {
        this.playerStateListener = playerStateListener;
    }

    /**
     * 移除状态监听器
     */
    public void removePlayerStateListener() {
        this.playerStateListener = null;
    }

    /**
     * 设置省流量模式
     * 
     * @param isSaveFlow
     */
    public void setSaveFlow(boolean isSaveFlow) {
        LogUtils.d(TAG, "play setSaveFlow = " + isSaveFlow);
        this.isSaveFlowMode = isSaveFlow;
        // Video reception is switched for every index in AVParams.MIC_INDEX before the listener is
        // told, so the listener sees a player that has already changed.
        if (isSaveFlowMode) {
            disablePlayerVideo();
        } else {
            enablePlayerVideo();
        }
        if (playerStateListener != null) {
            playerStateListener.onPlayerSaveFlow(isSaveFlowMode);
        }
    }

    /**
     * 设置播放地址和端口，开始播放（默认开一路视频）
     * 
     * @param cmsInfo
     */
    public void setCmsAddress(int micIndex, CMSAddress cmsInfo, long sessionKey) {
        // A null address, an empty IP or a non-positive port makes the call a silent no-op; the
        // backoff is not reset in that case.
        if (cmsInfo != null && !TextUtils.isEmpty(cmsInfo.roomIp) && (cmsInfo.roomPort > 0)) {
            this.abyMicIndex = (short) micIndex;
            LogUtils.i(TAG, "setCmsAddress " + cmsInfo.roomIp + ":" + cmsInfo.roomPort);
            // A new address restarts the backoff at its initial 512 ms, so the next replayByTask
            // waits 1024 ms.
            retryTask.reset();
            long sessionKeyTemp = sessionKey;
            // This local mic type comes from the address and is used for both initPlayer and
            // playerPlay; the abyMicType field keeps its value.
            byte abyMicType = cmsInfo.m_byMicType;

            rtpMobilePlayer.initPlayer(abyMicType, (short) micIndex, cmsInfo.roomIp, cmsInfo.roomPort, sessionKeyTemp,
                    null);

            LogUtils.d(TAG, "DVideoView 初始化成功,麦序:" + (short) micIndex + "SessionKey:" + sessionKeyTemp);

            // Playback starts right after initialisation, at the index stored in abyMicIndex just
            // above.
            rtpMobilePlayer.playerPlay(abyMicType, abyMicIndex);
        }
    }

    /**
     * 设置私聊流参数
     */
    public void setPrivateMediaConfigInfo(int micIndex, STRU_AUDIO_CONFIG_INFO audioConfigInfo,
            ArrayList<STRU_VIDEO_CONFIG_INFO> videoConfigInfos, byte micType) {

        LogUtils.d(TAG, "DVideoView play setMediaConfigInfo micIndex = " + micIndex);
        if (rtpMobilePlayer != null) {
            STRU_AUDIO_CONFIG_INFO audioConfig = audioConfigInfo;
            // Only the first video config is used, so the list must be non-empty or get(0) throws.
            STRU_VIDEO_CONFIG_INFO videoConfig = videoConfigInfos.get(0);
            rtpMobilePlayer.setAudioConfig(micType, (short) micIndex, audioConfig);
            rtpMobilePlayer.setVideoConfig(micType, (short) micIndex, videoConfig);

            if (playerStateListener != null) {
                // The listener is told after both configs are applied, so it can read the updated
                // player.
                playerStateListener.onMediaConfigChange(micIndex, rtpMobilePlayer);
            }
        }

    }

    public void micOnOff(int mIndex) {
        Monitor.log("PlayerManager::micOnOff");
        // Replays the given index and resets playerState to 0 through ensurePlaying.
        ensurePlaying(mIndex);
    }

    /**
     * 确保所有频播放
     */
    private void ensurePlayingAll() {
        // Uses the room's current mic index from LiveRoomManager; called when a phone call returns
        // to idle.
        ensurePlaying(LiveRoomManager.getInstance().micIndex);
    }

    /**
     * 确保某路播放
     * 
     * @param micIndex
     *            麦序索引
     */
    private void ensurePlaying(int micIndex) {
        play(micIndex);
        // Reset after play(), and noMediaDetectTask counts state 0 as playing.
        playerState = 0;
    }

    private void play(int micIndex) {
        byte abyMicType = 2;
        // 设置音视频接收参数
        short asMicIndex = (short) micIndex;
        long i64SpeakerID;
        // The speaker is the anchor when the local user is not uploading; otherwise it is the
        // local user's own uid.
        if (!LiveRoomManager.getInstance().isUpLoad) {
            // 自己不是上麦用户
            i64SpeakerID = LiveRoomManager.getInstance().anchorId; // 主播ID
        } else {
            i64SpeakerID = LiveSDKManager.getInstance().getUid();
        }
        long alAudioChannelID = LiveRoomManager.getInstance().alAudioChannelID; // 音频通道ID
        long alVideoChannelID = LiveRoomManager.getInstance().alVideoChannelID; // 视频通道ID
        rtpMobilePlayer.setSpeakerInfo(abyMicType, asMicIndex, i64SpeakerID, alAudioChannelID, alVideoChannelID);
        // 打开音视频
        rtpMobilePlayer.setDevPlayState(abyMicType, (short) micIndex, (byte) 1, true);
        // playerPlay runs with mic type 2 and the abyMicIndex field, and the listener is then told
        // along with the save-flow flag.
        rtpMobilePlayer.playerPlay(abyMicType, abyMicIndex);
        if (playerStateListener != null) {
            playerStateListener.onPlayerPlay(micIndex, rtpMobilePlayer, isSaveFlowMode);
        }
    }

    /**
     * 添加默认图片
     */
    private void addDefalutStatePicOnClose() {
        if (playerStateListener != null) {
            // Reports a change from the current state to 20 with index 0 before the player is torn
            // down.
            playerStateListener.onPlayerStateChanged(playerState, 20, 0);
        }
    }

    /**
     * 停止并释放播放器
     */
    public void stopAllPlayer(boolean needRelease, Context mContext) {
        LogUtils.i(TAG, "stop all player");
        isHavePlay = false;

        addDefalutStatePicOnClose();
        // Queued work is cleared before the player is released, so no retry, detection task or
        // pending status message runs once rtpMobilePlayer is null;
        // removeCallbacksAndMessages(null) also drops anything the two targeted removals leave.
        playerEventHandler.removeCallbacks(retryTask);
        playerEventHandler.removeCallbacks(noMediaDetectTask);
        playerEventHandler.removeCallbacksAndMessages(null);
        unregisterCallStateListener();
        if (rtpMobilePlayer != null) {
            long a1 = System.currentTimeMillis();
            // closePlayer is skipped when the player already reports itself stopped; releasePlayer
            // runs either way.
            if (!rtpMobilePlayer.isPlayerStop()) {
                rtpMobilePlayer.closePlayer();
            }
            long a2 = System.currentTimeMillis();
            rtpMobilePlayer.releasePlayer();
            // From here on, the null-guarded methods do nothing and getPNGdata returns -2.
            rtpMobilePlayer = null;
            long a3 = System.currentTimeMillis();
            // s1 is the close time and s2 the release time, both in milliseconds.
            Log.i("PlayerManager", "s1:" + (a2 - a1));
            Log.i("PlayerManager", "s2:" + (a3 - a2));

        }
        if (playerStateListener != null) {
            playerStateListener.onPlayerReleased(rtpMobilePlayer);
        }
    }

    public void onNetWorkChanged(boolean isConnected) {
        // Any network change resets the state to 0; a disconnect then pauses through
        // stopPlayer(false), which sets 20 without calling onPlayerStopped.
        playerState = 0;
        if (!isConnected) {
            stopPlayer(false);
        }
    }

    /** 请求音频焦点 */
    public void pauseOtherPlayers() {
        // Audio is switched on up front rather than waiting for onAudioFocusChange.
        enablePlayerAudio();
        AudioManager am = (AudioManager) LiveSDKManager.getInstance().getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /** 释放音频焦点 */
    public void releaseAudioFocus() {
        AudioManager am = (AudioManager) LiveSDKManager.getInstance().getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        // Must pass the same listener object as requestAudioFocus, which is this instance.
        am.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtils.i(TAG, "pauseOtherPlayers focusChange = " + focusChange);
        // Every gain type turns audio back on, and every loss type, including the one that allows
        // ducking, turns it off; other codes are ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                enablePlayerAudio();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                disablePlayerAudio();
                break;
        }
    }

    /**
     * 关闭所有音频接收
     */
    public void disablePlayerAudio() {
        if (rtpMobilePlayer != null) {
            LogUtils.i(TAG, "disablePlayeraudio");
            // Loops over every index in AVParams.MIC_INDEX with mic type 0; the third argument is
            // 0 here and in enablePlayerAudio, and 1 in the two video methods.
            for (int i : AVParams.MIC_INDEX) {
                rtpMobilePlayer.setDevPlayState((byte) 0, (short) i, (byte) 0, false);
            }
        }
    }

    /**
     * 开启所有音频接收
     */
    public void enablePlayerAudio() {
        if (rtpMobilePlayer != null) {
            LogUtils.i(TAG, "enablePlayeraudio");
            for (int i : AVParams.MIC_INDEX) {
                rtpMobilePlayer.setDevPlayState((byte) 0, (short) i, (byte) 0, true);
            }
        }
    }

    /**
     * 关闭视频接收
     */
    public synchronized void disablePlayerVideo() {
        // Synchronized, unlike the audio pair, so concurrent save-flow toggles run their loops one
        // at a time.
        if (rtpMobilePlayer != null) {
            for (int i : AVParams.MIC_INDEX) {
                rtpMobilePlayer.setDevPlayState((byte) 0, (short) i, (byte) 1, false);
            }
        }
    }

    /**
     * 开启视频接收
     */
    public synchronized void enablePlayerVideo() {
        if (rtpMobilePlayer != null) {
            for (int i : AVParams.MIC_INDEX) {
                rtpMobilePlayer.setDevPlayState((byte) 0, (short) i, (byte) 1, true);
            }
        }
    }

    /**
     * 注册电话状态监听事件
     */
    private void registerCallStateListener() {
        try {
            TelephonyManager telManager = (TelephonyManager) mApplication.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, including one from a null service, is logged and swallowed, so the
            // manager still starts without call handling.
            telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }

    }

    /**
     * 取消电话状态监听事件
     */
    private void unregisterCallStateListener() {
        try {
            TelephonyManager telManager = (TelephonyManager) mApplication.getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE with the same listener object stops its callbacks; this runs only from
            // stopAllPlayer.
            telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }

    }

    /**
     * 电话状态监听事件
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            // Repeated reports of the same state are ignored.
            if (callState != state) {
                callState = state;
                switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Returning to idle replays the room's current mic index and resets
                    // playerState to 0.
                    ensurePlayingAll();
                    LogUtils.i(TAG, "call enable video");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (rtpMobilePlayer != null) {
                        // Ringing and off-hook perform the same pause, with mic type 2 at the
                        // room's mic index.
                        rtpMobilePlayer.playerPause((byte) 2, LiveRoomManager.getInstance().micIndex);
                    }
                    LogUtils.i(TAG, "call disable video");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (rtpMobilePlayer != null) {
                        rtpMobilePlayer.playerPause((byte) 2, LiveRoomManager.getInstance().micIndex);
                    }
                    LogUtils.i(TAG, "call disable video");
                    break;
                }

            }
        }
    };

    /** 重连任务回调，目前只记录日志 */
    private void replayPlayer() {
        // Target of RetryTask.run, reached after the delays posted by replayByTask or
        // checkMediaByTask.
        LogUtils.d(TAG, "play replayPlayer");
    }

    /**
     * 暂停播放
     * 
     * @param isClearFirstFrame
     *            是否通知监听器
     */
    private void stopPlayer(boolean isClearFirstFrame) {
        if (rtpMobilePlayer != null) {
            // Pauses at the room's mic index from LiveRoomManager, not at abyMicIndex.
            rtpMobilePlayer.playerPause((byte) 2, LiveRoomManager.getInstance().micIndex);
        }

        if (isClearFirstFrame) {
            if (playerStateListener != null) {
                playerStateListener.onPlayerStopped(rtpMobilePlayer);
            }
        }
        // State 20 is set whether or not the listener was told, and any pending RetryTask is
        // cancelled.
        playerState = 20;
        playerEventHandler.removeCallbacks(retryTask);
    }

    public int getVideoFPS(int micIndex) {
        // getAVParams(micIndex) fills the static AVParams.videoConfig; while it is null the 20 fps
        // default is returned.
        AVParams.getAVParams(micIndex);
        short videoFPS = DEFAULT_VIDEO_FPS;
        if (AVParams.videoConfig != null) {
            AVParams.getAVParams(micIndex);
            videoFPS = AVParams.videoConfig.m_sFramesPerSec;
        }
        return videoFPS;
    }

    public int getVideoWidth(int micIndex) {
        // Falls back to a width of 368 when no video config is loaded for this index.
        AVParams.getAVParams(micIndex);
        short videoWidth = DEFAULT_VIDEO_WIDTH;
        if (AVParams.videoConfig != null) {
            AVParams.getAVParams(micIndex);
            videoWidth = AVParams.videoConfig.m_sFrameWidth;
        }
        return videoWidth;
    }

    public int getVideoHeight(int micIndex) {
        // Falls back to a height of 640 when no video config is loaded for this index.
        AVParams.getAVParams(micIndex);
        short videoHeight = DEFAULT_VIDEO_HEIGHT;
        if (AVParams.videoConfig != null) {
            AVParams.getAVParams(micIndex);
            videoHeight = AVParams.videoConfig.m_sFrameHeight;
        }
        return videoHeight;
    }

    public void setViewSize(int micIndex, int width, int height) {
        if (rtpMobilePlayer != null) {
            // Uses the abyMicType field, which starts at 2.
            rtpMobilePlayer.setViewSize(abyMicType, micIndex, width, height);
        }
    }

    public void stopRender(int micIndex) {
        if (rtpMobilePlayer != null) {
            rtpMobilePlayer.stopRenderVideo(abyMicType, micIndex);
        }

    }

    public int getPNGdata(byte abMicType, int aiMicIndex, int[] abyRGBA, int aiLen) {
        if (rtpMobilePlayer != null) {
            // Returns -2 once the player has been released; otherwise it returns the player's own
            // result.
            return rtpMobilePlayer.getPNGdata(abMicType, aiMicIndex, abyRGBA, aiLen);
        } else {
            return -2;
        }

    }

    /** 播放器状态回调 */
    @Override
    public void videoStatus(int status, int micIndex, byte abyMicType) {
        LogUtils.i("bbb", "播放器状态回调status:" + status + ";playerId::" + micIndex + ",micType:" + abyMicType);
        // At mic type 0 only status 8001 passes; for an uploading local user, 8001 is then dropped
        // as well, so such a user gets nothing at mic type 0.
        if (abyMicType == 0 && status != 8001) {
            return;
        } else {
            if (LiveRoomManager.getInstance().isUpLoad) {

                // 自己是上麦用户
                if (status == 8001) {
                    return;
                }

            }

            // The status goes to the handler as arg1, with the mic index as arg2. It is also
            // posted on the event bus, whatever the handler makes of it.
            Message msg = playerEventHandler.obtainMessage(0);
            msg.arg1 = status;
            msg.arg2 = micIndex;
            playerEventHandler.sendMessage(msg);
            PlayerEvent e = new PlayerEvent();
            e.event = status;
            e.index = micIndex;
            EventBusManager.getInstance().post(e);
        }

    }

    /** 延迟一段时间重连 */
    private void replayByTask() {
        // Any earlier retry is removed first so only one is pending; getDelay doubles on each
        // call, giving 1024, 2048, 4096, 8192, then 16384 ms, where it stays until reset.
        playerEventHandler.removeCallbacks(retryTask);
        int delay = retryTask.getDelay();
        LogUtils.d(TAG, "player  replay delay by + " + delay);
        playerEventHandler.postDelayed(retryTask, delay);
    }

    /**
     * 开始检测音频
     */
    private void checkMediaByTask() {
        // Shares retryTask with replayByTask, so it replaces any pending backoff retry with a
        // fixed 10 s one and leaves the backoff delay unchanged.
        playerEventHandler.removeCallbacks(retryTask);
        int delay = 1000 * 10;
        LogUtils.d(TAG, "player  check Media by + " + delay);
        playerEventHandler.postDelayed(retryTask, delay);
    }

    /**
     * 重置开始播放时间
     */
    private void videoLoadStatistics() {
        // Called when rendering starts; resets the shared static start time to 0.
        beginPlayTime = 0;
    }

    /**
     * 记录卡顿情况
     */
    private void recordVideoJunk() {
        // Called for event 14; does nothing when no monitor listener is set.
        if (playerMonitorListener != null) {
            playerMonitorListener.onPlayerJunk();
        }
    }

    private void recordBeginPlay() {
        LogUtils.i(TAG, "recordBeginPlay");
        // Called for event 10; does nothing when no monitor listener is set.
        if (playerMonitorListener != null) {
            playerMonitorListener.onBeginPlay();
        }
    }

    /**
     * Runs on playerEventHandler. It returns at once in save-flow mode without rescheduling, and
     * it stops rescheduling once the player is null or the state leaves 0 and 1.
     */
    private Runnable noMediaDetectTask = new Runnable() {

        @Override
        public void run() {
            if (isSaveFlowMode) {
                return;
            }
            long now = System.currentTimeMillis();
            boolean bPostnoMediaDetect = false;
            if (rtpMobilePlayer != null && (playerState == 0 || playerState == 1)) {
                // 正在播放
                bPostnoMediaDetect = true;

                // Example: a start at 1,000 ms checked at 21,000 ms gives 20,000 ms, which meets
                // the 20 s threshold, so event 13 is sent.
                if (now - beginPlayTime >= NO_MEDIA_DETECT_TIME) {
                    // 超过20秒，判断为无视频
                    Message msg = playerEventHandler.obtainMessage(0);
                    msg.arg1 = 13;
                    // arg2 is left at 0, so the handler sees playerId 0 for this event.
                    playerEventHandler.sendMessage(msg);
                }
            } else {
                // 已经关闭播放器，直接返回
                bPostnoMediaDetect = false;
            }
            if (bPostnoMediaDetect) {
                playerEventHandler.postDelayed(noMediaDetectTask, NO_MEDIA_DETECT_INTERVAL);
            }
        }
    };

    /**
     * Backoff state for retries, held through a weak reference so a pending post does not keep the
     * manager reachable.
     */
    private static class RetryTask implements Runnable {
        /**
         * 0x200 is 512 ms to start and 0x4000 is a 16384 ms cap.
         */
        public static final int DELAY_INIT = 0x200;
        public static final int DELAY_MAX = 0x4000;

        private int delay = DELAY_INIT;
        private WeakReference<PlayerManager> pmReference;

        public RetryTask(PlayerManager pm) {
            pmReference = new WeakReference<PlayerManager>(pm);
        }

        public int getDelay() {
            // Doubles before returning, so the first call after reset yields 1024, not 512; once
            // 16384 is reached it is returned unchanged.
            if (delay < DELAY_MAX) {
                delay <<= 1;
            }
            return delay;
        }

        public void reset() {
            delay = DELAY_INIT;
        }

        @Override
        public void run() {
            // If the manager has been collected, the run does nothing.
            PlayerManager pm = pmReference.get();
            if (pm != null) {
                pm.replayPlayer();
            }
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep PlayerManager reachable.
     */
    private static class PlayerEventHandler extends Handler {
        private WeakReference<PlayerManager> pmReference;

        public PlayerEventHandler(PlayerManager pm) {
            pmReference = new WeakReference<PlayerManager>(pm);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any exception while handling is logged instead of propagating to the Looper.
            try {
                int event = msg.arg1;
                int playerId = msg.arg2;
                Monitor.log("PlayerManager::PlayerEventHandler::handleMessage:" + event);

                if (event == 10 && playerId == 2) {
                    LogUtils.d(TAG, "DVideo player2 will Play...");
                }

                PlayerManager pm = pmReference.get();
                if (pm != null) {
                    int ognPlayerState = pm.playerState;
                    int newPlayerState = ognPlayerState;
                    // Events not listed keep the old state; event 14 only calls recordVideoJunk,
                    // and event 4 in save-flow mode returns before any state change or listener
                    // call.
                    switch (event) {
                        case 4:
                            if (pm.isSaveFlowMode) {
                                return;
                            }
                            newPlayerState = 2;
                            break;
                        case 5:
                            newPlayerState = 3;
                            break;
                        case -1:
                            newPlayerState = 5;
                            break;
                        case 10:
                            LogUtils.e("ccc", "开始渲染");
                            isHavePlay = true;
                            // Event 10 also sets isHavePlay, notifies the monitor, zeroes
                            // beginPlayTime and cancels noMediaDetectTask.
                            newPlayerState = 4;
                            pm.recordBeginPlay();
                            pm.videoLoadStatistics();
                            pm.playerEventHandler.removeCallbacks(pm.noMediaDetectTask);
                            break;
                        case 13:
                            newPlayerState = 30;
                            LogUtils.d(TAG, "GGSPEvent_NoMedia");
                            pm.checkMediaByTask();
                            break;
                        case 1:
                            newPlayerState = 1;
                            break;
                        case 14:
                            pm.recordVideoJunk();
                            break;
                    }

                    LogUtils.e("ccc", "status：：" + event);

                    // The listener is called only when the state actually changes, so repeated
                    // identical events stay silent.
                    if (newPlayerState != ognPlayerState) {
                        pm.playerState = newPlayerState;
                        // 播放出错  isAutoRetry：是否重连
                        if (newPlayerState == 5 && isAutoRetry) {
                            // With auto-retry on, a move to error state 5 is reported as 30 and a
                            // delayed retry is scheduled; e.g. 4 to 5 reports (4, 30, playerId)
                            // and, right after a reset, waits 1024 ms.
                            if (pm.playerStateListener != null) {
                                pm.playerStateListener.onPlayerStateChanged(ognPlayerState, 30, playerId);

                            }
                            pm.replayByTask();
                        } else {
                            if (pm.playerStateListener != null) {
                                pm.playerStateListener.onPlayerStateChanged(ognPlayerState, newPlayerState, playerId);

                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
    }

    /**
     * onPlayerStateChanged runs on the handler's thread for player events, but on the caller's
     * thread when stopAllPlayer reports state 20.
     */
    public interface PlayerStateListener {

        /**
         * 播放状态改变
         * 
         * @param ognPlayerState
         *            原播放状态
         * @param newPlayerState
         *            新播放状态
         */
        public void onPlayerStateChanged(int ognPlayerState, int newPlayerState, int index);

        /**
         * 播放
         * 
         */
        public void onPlayerPlay(int micIndex, RtpMobilePlayer player, boolean isSaveFlowMode);

        /**
         * Called last in stopAllPlayer, after the player field has been cleared.
         */
        public void onPlayerReleased(RtpMobilePlayer player);

        /**
         * 媒体信息改变
         * 
         * @param micIndex
         */
        public void onMediaConfigChange(int micIndex, RtpMobilePlayer player);

        /**
         * SDK控制，停止播放，用于电话，网络断开的控制（能够恢复播放）
         */
        public void onPlayerStopped(RtpMobilePlayer player);

        public void onPlayFailed(RtpMobilePlayer player);

        /**
         * 省流量模式
         */
        public void onPlayerSaveFlow(boolean saveFlow);

    }

    /**
     * Gets onBeginPlay on event 10 and onPlayerJunk on event 14.
     */
    public interface PlayerMonitorListener {

        /**
         * 开始播放
         */
        public void onBeginPlay();

        /**
         * 视频卡顿
         */
        public void onPlayerJunk();

    }

    public void setPlayerMonitorListener(PlayerMonitorListener playerMonitorListener) {
        // Replaces any earlier monitor, since only one is held.
        this.playerMonitorListener = playerMonitorListener;
    }

    public void removePlayerMonitorListener() {
        this.playerMonitorListener = null;
    }
}
