/*
 * Base screen for a live room that keeps the title bar, the two side video buttons, the anchor
 * (mic) view and the subscripts layout showing and hiding together, using slide and fade
 * animations. Swiping the content pager pushes the selected index as the current mic index to the
 * anchor view, message view, gift dialog and LiveRoomManager. A one-shot java.util.Timer then
 * posts hiddenRunnable to the UI handler after 5 seconds, which calls the subclass's
 * hideControlsBar. When the title slide animation ends, a one-time tip popup may appear under the
 * "more" button, and a shared preference records that it has been seen. On resume the activity
 * refreshes the follow state, closes the loader dialog, re-logs into the room when the room user
 * is the logged-in user, and pauses other players.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.lib.widget.app.BaseFragmentActivity;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.cmdHandler.CqsCmdHandler;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_MIC_STATE_INFO;
import com.eldanex.player.PlayerManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseRoomActivity extends BaseFragmentActivity {
    public static final String TAG = "BaseRoomActivity";
    public static final String EXTRA_ANCHOR_ID = "AnchorId";
    public static final String EXTRA_ROOM_DETAIL = "roomDetail";// 直播间详细信息
    public static final String EXTRA_REFFER_KEY = "referKey";// 从哪个入口进入直播间
    /**
     * Stays 0 until a subclass assigns the room number.
     */
    public int roomId = 0;// 房间号
    public int anchorId = 0;
    public VideoViewGroup videoViewGroup;
    public LinearLayout subscripts_layout;
    public RoomTabBar roomTabBar;
    public ViewPager contentViewPager;
    protected View titleView;
    protected ImageView btnRightVideo, btnLeftVideo;
    protected AnchorView anchorView;// 麦位
    public TextView txtFlowerCount;
    public MoreView more_View;
    public UserListView user_list_view;
    public MessageView messageView;
    public GiftDialog giftDialog;
    protected FlowerAnimate flowerAnimate;
    protected FrameLayout runWayLayout;// 走马灯
    private PopupWindow mPopupWindow;
    ArrayList<View> tabViewsList;

    /**
     * Each selected page index is used as the mic index, and it is pushed to every mic-aware view
     * and the shared LiveRoomManager.curMicIndex before anchorView.reSetView() runs.
     */
    protected ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            LogUtils.i(TAG, "BaseRoomActivity onPageSelected index:" + index);
            anchorView.setMicIndex((byte) 0, index);
            messageView.setMicIndex((byte) 0, index);
            giftDialog.setMicIndex(index);
            LiveRoomManager.getInstance().curMicIndex = index;
            // When reSetView returns false, the anchor view is hidden if it is showing. When it
            // returns true, the anchor view is shown only while the title bar is visible, so it
            // never appears on its own.
            boolean flag = anchorView.reSetView();
            if (!flag) {
                if (anchorView.getVisibility() == View.VISIBLE) {
                    anchorView.hide();
                }
            } else {
                if (titleView.getVisibility() == View.VISIBLE && anchorView.getVisibility() == View.GONE) {
                    anchorView.show();
                }
            }
            // Each swipe restarts the 5 s countdown, so the controls stay up for a full interval
            // after the page changes.
            startAutoHideTimer();
            setSubscript(index);
        }

        @Override
        public void onPageScrolled(int index, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重置上一次礼物ID
        CqsCmdHandler.lastGiftId = 0l;

    }

    @Override
    protected boolean hasCustomTitle() {
        // Tells BaseFragmentActivity that this screen supplies no custom title.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 刷新关注状态
        if (user_list_view != null) {
            user_list_view.sendFavoriteStateRequest();
        }

        // 关闭加载对话框
        Dialog dialog = RoomLoader.getInstance().dialog;
        // The loader may never have created a dialog, so a null dialog is skipped, and a dialog
        // that is not showing is left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // 房间用户为当前登录用户时重新登录房间
        RoomUser roomUser = LiveRoomManager.getInstance().roomUser;
        // A null roomUser means no room user is known yet, and then no re-login is attempted.
        if (roomUser != null && LiveSDKManager.getInstance().getUid() == roomUser.uid) {
            RoomLoader.getInstance().tryReLogin();
        }

        PlayerManager.getInstance().pauseOtherPlayers();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void setSubscript(int index) {
        STRU_MIC_STATE_INFO mac = anchorView.getCurrentMic();
        if (mac != null && mac.anchor != null && videoViewGroup.getChildCount() == 1) {
        }
    }

    /**
     * Acts only while the title is GONE, so repeated calls while the controls are up do not replay
     * the animations. The timer starts first, so the 5 s countdown begins together with the show.
     */
    public void showTitleAndAnchorView() {
        if (titleView.getVisibility() == View.GONE) {
            startAutoHideTimer();
            showSubscriptsLayout();
            showTitleView();
            anchorView.show();
            anchorView.reSetView();
        }
    }

    /**
     * The title, side buttons and subscripts are hidden only when the title is visible. The anchor
     * view is checked on its own, so it is hidden even if the title was already gone.
     */
    public void hideTitleAndAnchorView() {
        if (titleView.getVisibility() == View.VISIBLE) {
            hideTitleView();
            hideToLeftRightView(true, true);
            hideSubscriptsLayout();
        }

        if (anchorView.getVisibility() == View.VISIBLE) {
            anchorView.hide();
        }
    }

    /**
     * 隐藏标题、两侧按钮和麦位，用于三屏模式下
     */
    protected void hideTitleAndAnchorViewForThreeVideoMode() {
        titleView.setVisibility(View.GONE);
        btnLeftVideo.setVisibility(View.GONE);
        btnRightVideo.setVisibility(View.GONE);
        anchorView.setVisibility(View.GONE);
    }

    /**
     * Loaded lazily and shared by showToLeftRightView and showSubscriptsLayout, so a single
     * Animation instance may run on several views at once.
     */
    Animation alphaShowAnimation;

    /**
     * 标题栏 滑入动画
     */
    private void showTitleView() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bg_slide_down_in);
        animation.setAnimationListener(controlAnimationListener);
        // The 500 ms duration set here overrides whatever duration the animation resource
        // declares.
        animation.setDuration(500);
        titleView.setVisibility(View.VISIBLE);
        titleView.startAnimation(animation);
    }

    /**
     * 标题栏 滑出动画
     */
    private void hideTitleView() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bg_slide_up_out);
        animation.setAnimationListener(controlAnimationListener);
        animation.setDuration(500);
        // Visibility is changed before the animation starts, so the titleView visibility check in
        // onAnimationEnd sees the final state (GONE after a slide-out).
        titleView.setVisibility(View.GONE);
        titleView.startAnimation(animation);
    }

    /**
     * 两侧主播head 渐显动画
     */
    protected void showToLeftRightView(boolean leftShow, boolean rightShow) {
        // With exactly one child in the video pager, both side buttons are forced GONE whatever
        // the arguments say, and no fade runs.
        if (videoViewGroup != null && videoViewGroup.videoViewPager != null
                && videoViewGroup.videoViewPager.getChildCount() == 1) {
            btnRightVideo.setVisibility(View.GONE);
            btnLeftVideo.setVisibility(View.GONE);
            return;
        }
        if (alphaShowAnimation == null) {
            alphaShowAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_show);
            alphaShowAnimation.setDuration(500);
        }
        // Only a GONE button is faded in, so the animation does not replay on a button that is
        // already visible.
        if (leftShow && btnLeftVideo.getVisibility() == View.GONE) {
            btnLeftVideo.setVisibility(View.VISIBLE);
            btnLeftVideo.startAnimation(alphaShowAnimation);
        }

        if (rightShow && btnRightVideo.getVisibility() == View.GONE) {
            btnRightVideo.setVisibility(View.VISIBLE);
            btnRightVideo.startAnimation(alphaShowAnimation);
        }
    }

    Animation alphaHideAnimation;

    /**
     * 两侧主播head 渐隐动画
     */
    protected void hideToLeftRightView(boolean leftHide, boolean rightHide) {
        // Lazily created and shared with hideSubscriptsLayout, in the same way as
        // alphaShowAnimation.
        if (alphaHideAnimation == null) {
            alphaHideAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_hide);
            alphaHideAnimation.setDuration(500);
        }

        if (leftHide && btnLeftVideo.getVisibility() == View.VISIBLE) {
            btnLeftVideo.setVisibility(View.GONE);
            btnLeftVideo.startAnimation(alphaHideAnimation);
        }
        if (rightHide && btnRightVideo.getVisibility() == View.VISIBLE) {
            btnRightVideo.setVisibility(View.GONE);
            btnRightVideo.startAnimation(alphaHideAnimation);
        }
    }

    /**
     * 麦位字幕 渐显动画
     */
    protected void showSubscriptsLayout() {
        if (videoViewGroup != null && videoViewGroup.videoViewPager != null) {
            if (alphaShowAnimation == null) {
                alphaShowAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_show);
                alphaShowAnimation.setDuration(500);
            }
            // The layout is hidden and emptied first, then made visible again, so every fade-in
            // starts from an empty layout.
            subscripts_layout.setVisibility(View.GONE);
            subscripts_layout.removeAllViews();
            STRU_MIC_STATE_INFO mac = anchorView.getCurrentMic();
            if (mac != null && mac.anchor != null && subscripts_layout.getVisibility() != View.VISIBLE) {
            }
            subscripts_layout.setVisibility(View.VISIBLE);
            subscripts_layout.startAnimation(alphaShowAnimation);
        }
    }

    /**
     * 麦位字幕 渐隐动画
     */
    protected void hideSubscriptsLayout() {
        // Does nothing until the video pager exists. The layout is emptied before the fade-out
        // starts.
        if (videoViewGroup != null && videoViewGroup.videoViewPager != null) {
            if (alphaHideAnimation == null) {
                alphaHideAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_hide);
                alphaHideAnimation.setDuration(500);
            }
            subscripts_layout.setVisibility(View.GONE);
            subscripts_layout.removeAllViews();
            subscripts_layout.startAnimation(alphaHideAnimation);
        }
    }

    /**
     * Runs on the UI thread through handler when the 5 s auto-hide timer fires.
     */
    protected abstract void hideControlsBar();

    /**
     * Attached to both title slide animations. Its end callback decides whether the one-time tip
     * under R.id.btnMore is shown or retired.
     */
    private Animation.AnimationListener controlAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            isHiding = false;
            // The subclass layout must contain R.id.btnMore. If it does not, findViewById returns
            // null and the visibility check throws.
            View v = findViewById(R.id.btnMore);
            if (v.getVisibility() == View.VISIBLE
                    && PreferencesUtils.getSharePrefInt(BaseRoomActivity.this, "guagua", "threevideo_tips", -1) != 1) {
                // The popup is built only once. A runnable posted 3000 ms later marks the tip as
                // seen and dismisses it. For example, the first slide-in shows it, and three
                // seconds later later slide ends skip this block.
                if (mPopupWindow == null) {
                    mPopupWindow = showThreeVideosTip();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PreferencesUtils.putSharePref(BaseRoomActivity.this, "guagua", "threevideo_tips", 1);
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                                mPopupWindow = null;
                            }
                        }
                    }, 3000);
                }

                // The tip is shown under the button only after a slide-in. If a slide-out ends
                // first, the tip is marked as seen at once and any open popup is closed.
                if (titleView.getVisibility() == View.VISIBLE) {
                    mPopupWindow.showAsDropDown(v, 0, 0);
                } else {
                    PreferencesUtils.putSharePref(BaseRoomActivity.this, "guagua", "threevideo_tips", 1);
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    }
                }

            }

        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }

    };

    /**
     * Cleared at the end of every title animation.
     */
    protected boolean isHiding = false;

    /**
     * Created while the activity is constructed on the UI thread, so the runnables it posts touch
     * views on that thread.
     */
    private Handler handler = new Handler();

    private Runnable hiddenRunnable = new Runnable() {

        @Override
        public void run() {
            hideControlsBar();
        }
    };

    private TimerTask autoHideTimerTask;

    private Timer autoHideTimer;

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so every call cancels the previous
     * timer and task and builds a new one.
     */
    protected void startAutoHideTimer() {
        cancelAutoHideTimer();
        // The local final reference lets the task cancel its own timer thread even after the field
        // has been replaced by a later call.
        final Timer timer = new Timer();
        autoHideTimerTask = new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so hiding is handed to the UI
                // handler instead of touching views here.
                handler.post(hiddenRunnable);

                timer.cancel();

            }
        };
        autoHideTimer = timer;
        autoHideTimer.schedule(autoHideTimerTask, 5000);
    }

    /**
     * Both fields are set to null, so calling this twice, or before any timer exists, does
     * nothing.
     */
    protected void cancelAutoHideTimer() {
        if (autoHideTimerTask != null) {
            autoHideTimerTask.cancel();
            autoHideTimerTask = null;
        }

        if (autoHideTimer != null) {
            autoHideTimer.cancel();
            autoHideTimer = null;
        }
    }

    private PopupWindow showThreeVideosTip() {

        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.tips_three_videos);

        // The last argument makes the popup non-focusable, so the activity keeps its key focus
        // while the tip is shown.
        PopupWindow mPopupWindow = new PopupWindow(iv, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable, even an empty one, lets outside touches dismiss the popup on
        // older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        return mPopupWindow;
    }
}
