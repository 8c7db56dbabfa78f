/*
 * Abstract base for live-room screens that owns the shared overlay views and toggles the control
 * panel, side arrows, banner strip and fade layer with 500 ms slide and fade animations. showPanel
 * reveals the overlay and calls scheduleAutoHide, whose Timer fires once after 5 seconds on a
 * background thread and posts hideRunnable to the main-thread handler, which then calls hidePanel.
 * cancelAutoHide is the single teardown for that timer and task pair. The view fields are assigned
 * outside this class and must be set before showPanel, hidePanel or hideAllViews run, since those
 * dereference them without null checks. onResume syncs login state, closes event dialogs and
 * clears event and gift caches when the room's user differs from the logged-in user.
 */
package com.eldanex.pingguocommerce.ui.room;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldanex.guagua.model.RoomContext;
import com.eldanex.guagua.model.RoomGlobals;
import com.eldanex.guagua.model.anchor.AnchorInfo;
import com.eldanex.guagua.model.user.UserRecord;
import com.eldanex.guagua.widget.AnchorView;
import com.eldanex.guagua.widget.MessageView;
import com.eldanex.guagua.widget.RoomBottomBar;
import com.eldanex.guagua.widget.RoomFloatView;
import com.eldanex.guagua.widget.RoomTabBar;
import com.eldanex.guagua.widget.VideoViewGroup;
import com.eldanex.pingguocommerce.AppController;
import com.eldanex.pingguocommerce.R;
import com.eldanex.pingguocommerce.adapter.AnchorBannerHelper;
import com.eldanex.pingguocommerce.event.EventHelper;
import com.eldanex.pingguocommerce.gift.GiftCache;
import com.eldanex.pingguocommerce.gift.GiftManager;
import com.eldanex.pingguocommerce.model.User;
import com.eldanex.pingguocommerce.util.CurrentUser;
import com.eldanex.pingguocommerce.ui.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 */
public abstract class BaseRoomActivity extends BaseFragmentActivity {

	/** The anchor view. */
	protected AnchorView anchorView;

	/** The panel view. */
	protected View panelView;

	/** The room. */
	protected FrameLayout roomFrameLayout;

	/** The left image view. */
	protected ImageView leftImageView;

	/** The right image view. */
	protected ImageView rightImageView;

	protected abstract void setupRoom();

	/** The show animation. */
	Animation showAnimation;

	/** The hide animation. */
	Animation hideAnimation;

	/** The tip popup window. */
	PopupWindow tipPopupWindow;

	/** The hide timer. */
	Timer hideTimer;

	/** The hide timer task. */
	private TimerTask hideTimerTask;

	/** The bottom bar. */
	public RoomBottomBar bottomBar;

	/** The tab bar. */
	public RoomTabBar tabBar;

	/** The gift manager. */
	protected GiftManager giftManager;

	/** The room helper. */
	protected RoomHelper roomHelper;

	/** The message view. */
	public MessageView messageView;

	/** The hint text view. */
	public TextView hintTextView;

	/** The title text view. */
	public TextView titleTextView;

	/** The action image view. */
	public ImageView actionImageView;

	/** The content layout. */
	public FrameLayout contentLayout;

	/** The video view group. */
	public VideoViewGroup videoViewGroup;

	/**
	 * Written by pageChangeListener on every page selection, so it tracks the ViewPager's current
	 * page.
	 */
	public int currentIndex = 0;

	/**
	 * When non-null and a user is logged in, onResume asks it to refresh its login on every
	 * resume.
	 */
	public RoomSession roomSession;

	public RoomInfo roomInfo;

	/** The view pager. */
	public ViewPager viewPager;

	/** The pager page views. */
	ArrayList<View> pageViews;
	public int lastPosition;
	public RoomFloatView floatView;

	/**
	 * Builds a popup showing a hint image with a transparent background.
	 */
	static PopupWindow createTipPopupWindow(BaseRoomActivity activity) {
		// The popup is created non-focusable but touchable and accepts outside touches.
		ImageView imageView = new ImageView(activity);
		imageView.setImageResource(2130838464);
		PopupWindow window = new PopupWindow(imageView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, false);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		// A background drawable is set, even one wrapping a null bitmap, because Android's
		// PopupWindow relies on having a background to handle outside touches and dismiss itself.
		window.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
		return window;
	}

	/**
	 * Only drops the reference; unlike cancelAutoHide it does not cancel the timer or its pending
	 * task.
	 */
	static void clearHideTimer(BaseRoomActivity activity) {
		activity.hideTimer = null;
	}

	public final void showAnchorBanner() {
		AnchorInfo item = anchorView.getCurrentAnchor();
		// The banner is added only when the current anchor has banner data and the video group
		// holds exactly one child; zero or several children leave bannerLayout untouched.
		if (item != null && item.banner != null && videoViewGroup.getChildCount() == 1) {
			AnchorBannerHelper.showBanner(this, item.banner.items, bannerLayout);
		}
	}

	/**
	 * Both overrides are final and return false, so no room subclass can turn gift or chat support
	 * back on.
	 */
	@Override
	protected final boolean isGiftEnabled() {
		return false;
	}

	@Override
	protected final boolean isChatEnabled() {
		return false;
	}

	/**
	 * OnPageChangeListener
	 */
	protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int pageIndex) {
			// A page change also collapses the anchor info, but only if the anchor view is
			// visible.
			currentIndex = pageIndex;
			if (anchorView != null && anchorView.getVisibility() == View.VISIBLE) {
				anchorView.hideInfo();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	};

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared room timestamp is reset to zero each time a room activity is created.
		RoomGlobals.timestamp = 0L;
	}

	public LinearLayout bannerLayout;

	public LinearLayout fadeLayout;

	/**
	 * Hides immediately with no animation and leaves the auto-hide timer and bannerLayout as they
	 * are.
	 */
	protected final void hideAllViews() {
		panelView.setVisibility(View.GONE);
		leftImageView.setVisibility(View.GONE);
		rightImageView.setVisibility(View.GONE);
		anchorView.setVisibility(View.GONE);
		fadeLayout.setVisibility(View.GONE);
	}

	/**
	 * Show panel.
	 */
	public final void showPanel() {
		// Only a hidden panel is revealed; if it is already visible, the only effect is the
		// fade-layer check at the end.
		if (panelView.getVisibility() == View.GONE) {
			// Restarts the 5-second countdown from this moment, so showing the panel at time t
			// hides it at t plus 5000 ms unless it is cancelled or rescheduled first.
			scheduleAutoHide();

			// With exactly one child in the video layout the side arrows are hidden; otherwise any
			// arrow that is hidden slides in.
			if (videoViewGroup != null && videoViewGroup.videoLayout != null && videoViewGroup.videoLayout.getChildCount() == 1) {
				rightImageView.setVisibility(View.GONE);
				leftImageView.setVisibility(View.GONE);
			} else {

				// Loaded once and reused by both arrows and the banner; the repeated check below
				// covers the single-video path that skipped this branch.
				if (showAnimation == null) {
					showAnimation = AnimationUtils.loadAnimation(
							BaseRoomActivity.this, R.anim.activity_translate_right_to_left_in);
					showAnimation.setDuration(500);
				}
				if (leftImageView.getVisibility() == View.GONE) {
					leftImageView.setVisibility(View.VISIBLE);
					leftImageView.startAnimation(showAnimation);
				}
				if (rightImageView.getVisibility() == View.GONE) {
					rightImageView.setVisibility(View.VISIBLE);
					rightImageView.startAnimation(showAnimation);
				}
			}
			if (videoViewGroup != null && videoViewGroup.videoLayout != null) {
				if (showAnimation == null) {
					showAnimation = AnimationUtils.loadAnimation(
							BaseRoomActivity.this, R.anim.activity_translate_right_to_left_in);
					showAnimation.setDuration(500);
				}

				bannerLayout.setVisibility(View.GONE);
				bannerLayout.removeAllViews();

				// bannerLayout was just set GONE, so the visibility test always passes and the
				// banner is rebuilt whenever the current anchor has banner data.
				final AnchorInfo item = anchorView.getCurrentAnchor();
				if (item != null && item.banner != null
						&& bannerLayout.getVisibility() != View.VISIBLE) {
					AnchorBannerHelper.showBanner(this, item.banner.items, bannerLayout);
				}

				// The layout is shown and animated even when no banner was added, leaving it
				// empty.
				bannerLayout.setVisibility(View.VISIBLE);
				bannerLayout.startAnimation(showAnimation);
			}

			Animation animation = AnimationUtils.loadAnimation(
					BaseRoomActivity.this, R.anim.activity_from_top_slide_in);
			// The listener sets animating to true for the duration of this panel animation.
			animation.setAnimationListener(animationListener);
			animation.setDuration(500);
			panelView.setVisibility(View.VISIBLE);
			panelView.startAnimation(animation);

			anchorView.showInfo();
			anchorView.updateInfo();
		}
		// Runs whether or not the panel was already visible, so every call fades out a visible
		// fade layer.
		if (fadeLayout.getVisibility() == View.VISIBLE) {
			fadeLayout.setVisibility(View.GONE);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(500);
			fadeLayout.startAnimation(alphaAnimation);
		}

	}

	protected final void scheduleAutoHide() {
		// Clearing any earlier task first keeps at most one hide pending.
		cancelAutoHide();
		hideTimerTask = new TimerTask() {
			public void run() {
				// Runs on the Timer's background thread, so the hide is posted to the main-thread
				// handler rather than touching views here.
				if (panelView.getVisibility() == View.VISIBLE) {
					handler.postDelayed(hideRunnable, 0);
				}
			}
		};
		hideTimer = new Timer();
		// A one-shot delay of 5000 ms; the timer never repeats.
		hideTimer.schedule(hideTimerTask, 5000);
	}

	/**
	 * Shared by the show and hide panel animations, so animating is true from the start to the end
	 * of either one; the arrow and banner animations do not update it.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			animating = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			animating = false;
		}
	};
	protected boolean animating = false;

	/**
	 * Created along with the activity, so it is bound to that thread's looper and runs
	 * hideRunnable on the UI thread.
	 */
	Handler handler = new Handler();
	Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hidePanel();
		}
	};

	/**
	 * Cancel auto hide.
	 */
	protected final void cancelAutoHide() {
		// Each field is cleared after it is cancelled, so calling this again, or when nothing is
		// scheduled, does nothing.
		if (hideTimerTask != null) {
			hideTimerTask.cancel();
			hideTimerTask = null;
		}
		if (hideTimer != null) {
			hideTimer.cancel();
			hideTimer = null;
		}
	}

	/**
	 * Mirrors showPanel: only a visible panel slides out, and the arrows and banner go out with
	 * it; the auto-hide timer is not cancelled here.
	 */
	public final void hidePanel() {
		if (panelView.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(
					BaseRoomActivity.this, R.anim.activity_from_top_slide_out);
			animation.setAnimationListener(animationListener);
			animation.setDuration(500);
			panelView.setVisibility(View.GONE);
			panelView.startAnimation(animation);

			// Loaded once and shared by both arrows and the banner, the same way showAnimation is.
			if (hideAnimation == null) {
				hideAnimation = AnimationUtils.loadAnimation(
						BaseRoomActivity.this, R.anim.activity_translate_right_to_left_out);
				hideAnimation.setDuration(500);
			}

			if (leftImageView.getVisibility() == View.VISIBLE) {
				leftImageView.setVisibility(View.GONE);
				leftImageView.startAnimation(hideAnimation);
			}
			if (rightImageView.getVisibility() == View.VISIBLE) {
				rightImageView.setVisibility(View.GONE);
				rightImageView.startAnimation(hideAnimation);
			}

			if (videoViewGroup != null && videoViewGroup.videoLayout != null) {
				if (hideAnimation == null) {
					hideAnimation = AnimationUtils.loadAnimation(
							BaseRoomActivity.this, R.anim.activity_translate_right_to_left_out);
					hideAnimation.setDuration(500);
				}
				// The banner is emptied and hidden before its exit animation starts.
				bannerLayout.setVisibility(View.GONE);
				bannerLayout.removeAllViews();
				bannerLayout.startAnimation(hideAnimation);
			}

		}
		// Anchor info is collapsed even when the panel was already hidden.
		if (anchorView.getVisibility() == View.VISIBLE) {
			anchorView.hideInfo();
		}
		fadeLayout.getVisibility();

	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (CurrentUser.isLoggedIn()) {
			// The session is refreshed only if it already exists; nothing happens while it is
			// still null.
			if (roomSession == null) {
			} else {
				roomSession.refreshLogin();
			}
		}
		// Fetched before the login check but dereferenced only in the logged-in branch below.
		User user = CurrentUser.getUser();
		if (CurrentUser.isLoggedIn()) {
			Dialog dialog = EventHelper.getInstance().dialog;
			if (dialog != null && dialog.isShowing()) {
				dialog.hide();
			}
			UserRecord roomRecord = RoomContext.getInstance().user;
			// The room's numeric id is compared as a string, so userId "1024" matches id 1024 and
			// keeps the caches; any other value resets the event helper and clears the gift cache.
			if (roomRecord != null && !user.userId.equals(String.valueOf(roomRecord.id))) {
				EventHelper.getInstance().reset();
				GiftCache.getInstance().clear();
			}
		} else {
			// 未登录情形下dialog的消除
			if (EventHelper.getInstance().loginDialog != null
					&& EventHelper.getInstance().loginDialog.showing) {
				EventHelper.getInstance().dismissLoginDialog();
			}
		}
		// Called on every resume, whether or not a user is logged in.
		AppController.getInstance().resumeState();

	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

}
