/*
 * Drives a hold-to-talk voice input button in a room screen through one eagerly built instance.
 * setViews must run first, because every handler reaches into the MessageView and RoomActivity it
 * stores. The down, move and up handlers read the button's current label to tell which stage the
 * flow is in. They then swap the floating popup's content, start or cancel the activity's
 * recognizer, and stop the two countdown timers. The speak timer caps a recording and flips the
 * popup to its recognizing view. The send timer counts down on the button and auto-sends the
 * recognized text when it runs out, unless a press sends it sooner or cancelSendVoice drops it.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.statistics.UmengAgent;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.utils.RoomUtils;

/**
 * 语音输入
 */
public class VoiceInputUtils {
    protected static final String TAG = "VoiceInputUtils";

    /**
     * Built at class load; since the constructor is private, this field holds the only instance
     * the class creates.
     */
    private static VoiceInputUtils instance = new VoiceInputUtils();

    private RoomActivity roomActivity;
    private MessageView messageView;

    /**
     * Caps one recording at the length given below; on expiry it shows the same recognizing popup
     * and label that handleActionUpForVoice shows on release.
     */
    class SpeakCountDownTimer extends CountDownTimer {
        private long countDownInterval;
        private long millisInFuture;
        private long residue_time;
        /**
         * True means the next onTick is the first of a new run. cancel() does not call onFinish,
         * so every caller that cancels this timer sets this back to true by hand.
         */
        public boolean hasFinished = true;

        /**
         * 参数 millisInFuture 表示以毫秒为单位 倒计时的总数 参数 countDownInterval 表示 间隔 多少毫秒 调用一次 onTick
         * 方法
         *
         * @param millisInFuture    倒计时总时长
         * @param countDownInterval 回调 onTick 的时间间隔
         */
        public SpeakCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,以及回调onTick的时间间隔
            this.millisInFuture = millisInFuture;
            this.countDownInterval = countDownInterval;
        }

        @Override
        public void onFinish() {
            hasFinished = true;
            messageView.speak_btn.setText("正在识别语音...");
            messageView.voice_pop_relativeLayout.removeAllViews();
            messageView.voice_pop_relativeLayout.addView(messageView.voice_pop_recognizing, params);
        }

        @Override
        public void onTick(long millisUntilFinished) {//(剩余的毫秒数)
            if (hasFinished) {
                residue_time = millisInFuture - countDownInterval;
                hasFinished = false;
            }
        }
    }

    /**
     * Counts down on the button once text is recognized, then sends whatever speak_content_tv
     * holds and returns the bar to its idle hold-to-talk layout.
     */
    public class SendCountDownTimer extends CountDownTimer {
        private long countDownInterval;
        private long millisInFuture;
        private long residue_time;
        public boolean hasFinished = true;

        /**
         * 参数 millisInFuture 表示以毫秒为单位 倒计时的总数 参数 countDownInterval 表示 间隔 多少毫秒 调用一次 onTick
         * 方法
         *
         * @param millisInFuture    倒计时总时长
         * @param countDownInterval 回调 onTick 的时间间隔
         */
        public SendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,以及回调onTick的时间间隔
            this.millisInFuture = millisInFuture;
            this.countDownInterval = countDownInterval;
        }

        @Override
        public void onFinish() {
            hasFinished = true;
            String msg = messageView.speak_content_tv.getText().toString();
            if (!TextUtils.isEmpty(msg)) {
                messageView.send(msg, 1);
                //自动发送
                UmengAgent.onEvent(roomActivity, "useXunfei", "发送（自动）");
            }
            messageView.layout_select.setVisibility(View.VISIBLE);
            messageView.layout_speak_content.setVisibility(View.GONE);
            messageView.speak_content_tv.setText("");
            messageView.speak_btn.setText("按住说话");
            messageView.doTranslucentAfterSeconds(1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {//(剩余的毫秒数)
            // With 6000 ms total and 1000 ms steps, the first tick seeds residue_time to 5000, so
            // the label reads 发送 (5秒), then 4秒 and so on down to 1秒. Once it reaches 0 the label
            // stays as it is until onFinish.
            if (hasFinished) {
                residue_time = millisInFuture - countDownInterval;
                hasFinished = false;
            }
            if (residue_time > 0) {
                messageView.speak_btn.setText("发送 (" + residue_time / 1000 + "秒)");
                residue_time -= countDownInterval;
            }
        }
    }

    /**
     * Each timer is created once with the instance and restarted for every session, and the send
     * timer is also handed to messageView in setViews.
     */
    private SendCountDownTimer sendCountDownTimer = new SendCountDownTimer(6 * 1000, 1 * 1000);
    private SpeakCountDownTimer speakGGCountDownTimer = new SpeakCountDownTimer(11 * 1000, 1 * 1000);//11秒, 1秒间隔

    /**
     * Fill-parent params shared by whichever child the popup shows; they are set only when the
     * popup is first built.
     */
    private LinearLayout.LayoutParams params;
    private Animation loadAnimation;

    public boolean translating = false;
    /**
     * Uptimes of the last two releases, oldest first, which handleActionUp uses to spot a release
     * within 500 ms of the previous one.
     */
    long[] upHits = new long[2];//防抖

    public StringBuffer speak_content_sb = new StringBuffer();
    private Runnable startListeningRunnable;
    private boolean translate_finish = false;


    private VoiceInputUtils() {

    }

    /**
     * Must be called before any handler, since they all dereference messageView.
     */
    public void setViews(RoomActivity roomActivity, MessageView messageView) {
        this.roomActivity = roomActivity;
        this.messageView = messageView;

        messageView.setSendCountDownTimer(sendCountDownTimer);
    }


    /**
     * 处理 ACTION_DOWN 事件
     *
     * @param voice_action
     * @return
     */
    public boolean handleActionDown(Integer voice_action) {
        // The pressed background is set before the null check, so messageView must already be set
        // even when roomActivity is not.
        messageView.speak_btn.setBackgroundResource(R.drawable.room_white_btn_pressed);
        if (roomActivity == null) {
            ToastUtils.showToast(roomActivity, "您的网络不给力");
        } else {
            // A missing recognizer gets one retry through initVoiceInput; if it is still null, the
            // press is rejected with a network toast.
            if (roomActivity.recognizer == null) {
                // 先尝试初始化语音引擎
                roomActivity.initVoiceInput();
            }
            if (roomActivity.recognizer == null) {//初始化后仍为空，提示网络问题
                ToastUtils.showToast(roomActivity, "您的网络不给力");
                return false;
            }
            // A tap that RoomUtils counts as a multi-click, once a start runnable exists, only
            // withdraws the pending runnable and starts no new session.
            if (RoomUtils.isMultiClick() && startListeningRunnable != null) {
                messageView.removeCallbacks(startListeningRunnable);
            } else {
                handleActionDownForVoice();
            }
        }

        return false;
    }

    /**
     * Chooses the action by the button label. While the send countdown shows 发送, a press sends the
     * text at once and returns to idle. While idle on 按住说话 with a recognizer, it opens the popup
     * and prepares a recording.
     */
    private void handleActionDownForVoice() {
        messageView.speak_btn_down = true;
        String btn_txt = messageView.speak_btn.getText().toString();
        if (btn_txt.contains("发送")) {
            if (sendCountDownTimer != null) {
                // The countdown is stopped before sending so onFinish cannot send the same text a
                // second time.
                sendCountDownTimer.cancel();
                sendCountDownTimer.hasFinished = true;
            }

            String msg = messageView.speak_content_tv.getText().toString();
            if (!TextUtils.isEmpty(msg)) {
                messageView.send(msg, 1);
                //手动发送
                UmengAgent.onEvent(roomActivity, "useXunfei", "发送（手动）");
            }

            messageView.layout_select.setVisibility(View.VISIBLE);
            messageView.layout_speak_content.setVisibility(View.GONE);
            messageView.speak_content_tv.setText("");
            messageView.speak_btn.setText("按住说话");

        } else if (btn_txt.contains("按住说话") && roomActivity != null && roomActivity.recognizer != null) {
            //找到屏幕中间， 然后添加 悬浮框。
            if (messageView.speak_popupWindow == null) {
                // The popup is a square a third of messageView's width, for example 300 by 300 on
                // a 900-pixel view; it and params are built once and then reused.
                int inch = messageView.getWidth() / 3;
                messageView.voice_pop_relativeLayout = new RelativeLayout(roomActivity);
                messageView.speak_popupWindow = new PopupWindow(messageView.voice_pop_relativeLayout, inch, inch);
                messageView.speak_popupWindow.setOutsideTouchable(true);
                messageView.speak_popupWindow.setFocusable(false);
                messageView.speak_popupWindow.setContentView(messageView.voice_pop_relativeLayout);
                params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // The layout is cleared first so the loading view is the popup's only child each time.
            messageView.voice_pop_relativeLayout.removeAllViews();
            messageView.voice_pop_relativeLayout.addView(messageView.voice_pop_loading, params);
            showVoicePop();
            if (loadAnimation == null) {
                loadAnimation = AnimationUtils.loadAnimation(roomActivity, R.anim.voice_loading_anim);
            }
            messageView.voice_loading_iv.clearAnimation();
            messageView.voice_loading_iv.startAnimation(loadAnimation);

            // Any earlier recognition is cancelled, and the label becomes 录音准备中, which
            // handleActionUpForVoice reads as a release before recording began.
            roomActivity.recognizer.cancel();
            messageView.speak_btn.setText("录音准备中...");
            if (startListeningRunnable == null) {
                startListeningRunnable = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
            }
            // Posted with no delay, so it runs on a later pass of the message loop;
            // handleActionMove, handleActionUp and initVoiceStatus remove it if the finger lifts
            // first.
            messageView.postDelayed(startListeningRunnable, 0);
        }
    }

    /**
     * 处理 ACTION_MOVE 事件
     *
     * @param move_num,move_distance,multi_touch,event
     * @return
     */
    public boolean handleActionMove(Integer move_num, Integer move_distance, Boolean multi_touch, MotionEvent event) {
        // A move_distance of 0 selects the default threshold. For example, a panel height of 1200
        // and a button height of 100 give 500, so a single finger dragged more than 500 pixels
        // above the touched view abandons the recording.
        if (roomActivity != null && roomActivity.recognizer != null) {
            Integer hidden_height;
            if (move_distance == 0) {
                hidden_height = roomActivity.public_panel_view.getHeight() / 2 - messageView.speak_btn.getHeight();
            } else {
                hidden_height = move_distance;
            }
            if (event.getY() < -hidden_height && !multi_touch) {// 根据举起的位置，判断是否 放弃
                messageView.speak_btn_down = false;

                roomActivity.recognizer.stopListening();
                if (startListeningRunnable != null) {
                    messageView.removeCallbacks(startListeningRunnable);
                }

                if (speakGGCountDownTimer != null) {
                    speakGGCountDownTimer.cancel();
                    speakGGCountDownTimer.hasFinished = true;
                }

                // Only when move_num is 0 do the background reset and release logic run; for other
                // counts listening stops but the label and popup stay as they are.
                if (move_num + 1 == 1) {
                    messageView.speak_btn.setBackgroundResource(R.drawable.room_white_btn_normal);
                    messageView.removeCallbacks(startListeningRunnable);
                    handleActionUpForVoice();
                }
            }
        }
        return false;
    }

    /**
     * 处理 ACTION_UP 事件
     *
     * @param voice_action
     * @return
     */
    public boolean handleActionUp(Integer voice_action) {

        // The background and loading animation are reset before the null check, so they change
        // even when there is no recognizer.
        messageView.speak_btn.setBackgroundResource(R.drawable.room_white_btn_normal);
        messageView.voice_loading_iv.clearAnimation();
        if (roomActivity != null && roomActivity.recognizer != null) {
            if (startListeningRunnable != null) {
                messageView.removeCallbacks(startListeningRunnable);
            }
            roomActivity.recognizer.stopListening();
            messageView.speak_btn_down = false;
            if (speakGGCountDownTimer != null) {
                speakGGCountDownTimer.cancel();
                speakGGCountDownTimer.hasFinished = true;
            }

            // Only voice_action 0 reaches the release handling; other values just stop listening
            // and the speak timer.
            if (voice_action == 0) {
                //防抖
                System.arraycopy(upHits, 1, upHits, 0, upHits.length - 1);
                upHits[upHits.length - 1] = SystemClock.uptimeMillis();
                //双击间隔
                long long_press = 500;
                if (upHits[0] >= (SystemClock.uptimeMillis() - long_press)) {
                    // A quick repeat skips handleActionUpForVoice and goes straight back to idle,
                    // closing the popup.
                    messageView.speak_btn.setText("按住说话");
                    if (messageView.speak_popupWindow != null && messageView.speak_popupWindow.isShowing()) {
                        messageView.speak_popupWindow.dismiss();
                        // Every time the popup closes, its timer text goes back to (10s) for the
                        // next recording.
                        messageView.voice_timer_tv.setText("(10s)");
                    }
                } else {
                    handleActionUpForVoice();
                }
            }
        }
        return false;
    }

    /**
     * Acts on the label left by the recording flow. 松开结束 moves the popup to its recognizing view,
     * a label with 失败 cancels and closes, and 录音准备中 means the finger lifted before recording
     * started, which is logged as a manual cancel. Any other label changes nothing except the
     * translucency call at the end.
     */
    private void handleActionUpForVoice() {
        String speak_btncontent = messageView.speak_btn.getText().toString();
        if (speak_btncontent.contains("松开结束")) {
            messageView.voice_pop_relativeLayout.removeAllViews();
            messageView.voice_pop_relativeLayout.addView(messageView.voice_pop_recognizing, params);
            messageView.speak_btn.setText("正在识别语音...");
        } else if (speak_btncontent.contains("失败")) {
            roomActivity.recognizer.cancel();
            messageView.speak_btn.setText("按住说话");
            if (messageView.speak_popupWindow != null && messageView.speak_popupWindow.isShowing()) {
                messageView.speak_popupWindow.dismiss();
                messageView.voice_timer_tv.setText("(10s)");
            }
        } else if (speak_btncontent.contains("录音准备中")) {
            roomActivity.recognizer.cancel();
            messageView.speak_btn.setText("按住说话");
            //取消
            UmengAgent.onEvent(roomActivity, "useXunfei", "手动取消");
            if (messageView.speak_popupWindow != null && messageView.speak_popupWindow.isShowing()) {
                messageView.speak_popupWindow.dismiss();
                messageView.voice_timer_tv.setText("(10s)");
            }
        }
        messageView.doTranslucentAfterSeconds();
    }

    /**
     * 初始化语音输入状态
     */
    public void initVoiceStatus() {
        messageView.speak_btn.setText("按住说话");
        if (messageView.speak_popupWindow != null && messageView.speak_popupWindow.isShowing()) {
            messageView.speak_popupWindow.dismiss();
            messageView.voice_timer_tv.setText("(10s)");
        }

        messageView.layout_speak_content.setVisibility(View.GONE);
        messageView.layout_select.setVisibility(View.VISIBLE);
        messageView.speak_content_tv.setText("");
        speak_content_sb.delete(0, speak_content_sb.length());

        messageView.removeCallbacks(startListeningRunnable);
        if (speakGGCountDownTimer != null) {
            speakGGCountDownTimer.cancel();
            speakGGCountDownTimer.hasFinished = true;
        }
        if (sendCountDownTimer != null) {
            sendCountDownTimer.cancel();
            sendCountDownTimer.hasFinished = true;
        }
        if (roomActivity != null && roomActivity.recognizer != null) {
            roomActivity.recognizer.cancel();
        }
    }

    /**
     * 取消发送语音
     */
    public void cancelSendVoice() {
        if (sendCountDownTimer != null) {
            sendCountDownTimer.cancel();
            sendCountDownTimer.hasFinished = true;
        }
        messageView.layout_speak_content.setVisibility(View.GONE);
        messageView.layout_select.setVisibility(View.VISIBLE);
        messageView.speak_btn.setText("按住说话");
        messageView.speak_content_tv.setText("");

        UmengAgent.onEvent(roomActivity, "useXunfei", "手动取消");
    }

    public void showVoicePop() {
        int pop_y = 0;
        if (roomActivity.public_panel_view != null) {
            // Centres the popup vertically: half the height left over by messageView, minus half
            // the popup's side. For example, a panel of 1200, messageView 200 high and 900 wide
            // give (1200 - 200) / 2 - 150 = 350.
            pop_y = (roomActivity.public_panel_view.getHeight() - messageView.getHeight()) / 2
                    - messageView.getWidth() / 6;
        }

        pop_y = pop_y <= 0 ? 0 : pop_y;

        // The x offset of a third of the width matches the popup's side, so the popup sits in the
        // middle third of that width, below roomTabBar.
        messageView.speak_popupWindow.showAsDropDown(roomActivity.roomTabBar, messageView.getWidth() / 3, pop_y);
    }
}
