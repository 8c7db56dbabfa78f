/*
 * Shows one video stream, chosen by a play index, inside a frame that stacks the render surface,
 * overlay masks and a microphone animation. The view registers itself with the PlayerManager
 * singleton as the state listener for its index. Each state change is posted through a handler
 * that swaps the loading, no-video and no-picture masks. Media-config callbacks size the surface
 * from the stream's dimensions and bind the player to it. The full-screen index chooses which
 * speaking animation is shown and where it sits.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.statistics.UmengAgent;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.utils.RoomUtils;
import com.eldanex.player.PlayerConstants;
import com.eldanex.player.PlayerManager;
import com.eldanex.player.RoomRtpVideoSurfaceView;
import com.eldanex.player.RtpMobilePlayer;

import java.lang.ref.WeakReference;

/**
 * VideoWidnow类，用来播放视频
 * 
 */
public class VideoView extends FrameLayout implements PlayerManager.PlayerStateListener, PlayerConstants, View.OnClickListener {

	private final static String TAG = "VideoView";
	public RoomRtpVideoSurfaceView mVideoSurface;
	private int playIndex;
	Context context;
	int mAreaH;
	private byte micType;
	private ImageView iv_state_img;
	private View mStateView;
	private View mNoPictures;
	private PlayerStateHandler playerStateHandler;

	private AnimationDrawable animationDrable;
	ImageView iv_audio_mic;
	ImageView iv_close_private;

	RoomActivity.VideoMode mVideoMode = RoomActivity.VideoMode.NORMAL;
	/**
	 * Changing this through setIsScreenIndex re-runs switchAudio, so the speaking animation
	 * switches between its large and small form.
	 */
	int isScreenIndex = -1; // -1表示没有任何视频处于全屏状态, 0表示主播处于全屏,其它表示连麦者处于全屏

	public int getIsScreenIndex() {
		return isScreenIndex;
	}

	public void setIsScreenIndex(int isScreenIndex) {
		this.isScreenIndex = isScreenIndex;
		// The animation only changes if the mic icon is already visible, because switchAudio
		// checks that first.
		switchAudio();

	}

	public VideoView(Context context, int playIndex, byte micType) {
		super(context);
		this.context = context;
		this.playIndex = playIndex;
		this.micType = micType;
		// The handler is built here, so it binds to the Looper of the thread that constructs the
		// view. Every mask change from showView later runs on that thread.
		playerStateHandler = new PlayerStateHandler(this);
		init(context);
	}

	private void init(Context context) {
		PlayerManager playerManager = PlayerManager.getInstance();
		// Registration happens before inflation, so the listener is in place as soon as the view
		// exists.
		playerManager.setPlayerStateListener(playIndex, this);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.video_view, this);
		iv_audio_mic = (ImageView) findViewById(R.id.iv_audio_mic);
		iv_close_private = (ImageView) findViewById(R.id.iv_close_private);
		iv_close_private.setOnClickListener(this);
		// The close-mic button is shown only when micType is 2 and hidden for any other value.
		if (micType == 2) {
			iv_close_private.setVisibility(View.VISIBLE);
		} else {
			if (iv_close_private.getVisibility() != View.GONE)
				iv_close_private.setVisibility(View.GONE);
		}

		mVideoSurface = (RoomRtpVideoSurfaceView) findViewById(R.id.streamVideoView);
		// The state mask is inflated without a parent and is added or removed later. The loading
		// and no-video states share this one view and differ only by the image set on
		// iv_state_img.
		mStateView = inflater.inflate(R.layout.video_mask_state, null);
		iv_state_img = (ImageView) mStateView.findViewById(R.id.iv_state_img);
		mNoPictures = inflater.inflate(R.layout.video_mask_no_media2, null);

		// This has to follow the inflation of mStateView and iv_state_img, because
		// showFirstLoading uses both.
		showFirstLoading();

		int playerState = playerManager.playerState[playIndex];
		log("playerState = " + playerState);
	}

	public void setPlayerState() {
		PlayerManager playerManager = PlayerManager.getInstance();
		playerManager.setPlayerStateListener(playIndex, this);
	}

	/**
	 * 播放窗口重新播放
	 * 
	 * @param playerFlag
	 */
	public void videoRetry(int playerFlag) {
		LogUtils.i(TAG, "videoRetry playerFlag = " + playerFlag);
		UmengAgent.onEvent(getContext(), "retryVideo");
		PlayerManager playerManager = PlayerManager.getInstance();
		// The playerFlag argument is only logged. The replay always targets this view's own
		// playIndex.
		playerManager.replayPlayer(playIndex);
	}

	/**
	 * 设置videoSurface的宽高
	 * 
	 * @param videoWidth
	 *            视频的宽度
	 * @param videoHeight
	 *            视频的高度
	 */
	public void resizeVideoSurfaceView(int videoWidth, int videoHeight) {
		LogUtils.i(TAG, "resizeVideoSurfaceView " + playIndex + " videoWidth = " + videoWidth + ", videoHeight = " + videoHeight);
		// Zero dimensions return early, which also keeps the aspect-ratio division below from
		// dividing by zero.
		if (mVideoSurface == null || videoWidth == 0 || videoHeight == 0) {
			return;
		}

		// 获取上下文，只有是RoomActivity才可以继续修改
		Context context = getContext();
		if (context instanceof RoomActivity) {
			RoomActivity roomActivity = (RoomActivity) context;
			// 根据不同的视频模式去修改
			if (roomActivity.mVideoMode == RoomActivity.VideoMode.NORMAL) {
				setVedioLPNomal(videoWidth, videoHeight);
			}

		}
	}

	/**
	 * 按视频宽高比设置宽高，不超过屏幕宽度和视频区域高度
	 */
	private void setVedioLPNomal(int videoWidth, int videoHeight) {
		final int w;
		final int h;
		int ow = RoomUtils.getScreenWidth(LiveSDKManager.getInstance().getApplication());
		int oh = RoomUtils.getVideoAreaHeight(LiveSDKManager.getInstance().getApplication());
		// Height is set to the video area height and width follows the aspect ratio. If that width
		// is wider than the screen, width is clamped and height is recomputed. Example with area
		// 600 and screen 1080: 640x480 gives 800 wide, which fits, so the result is 800x600.
		// 1920x480 gives 2400 wide, so it becomes 1080x270.
		h = oh;
		w = h * videoWidth / videoHeight;
		final int w2;
		final int h2;
		if (w > ow) {
			w2 = ow;
			h2 = w2 * videoHeight / videoWidth;
		} else {
			w2 = w;
			h2 = h;
		}

		// Posting queues the layout change on the surface's UI message queue, so it runs on the UI
		// thread whichever thread calls.
		mVideoSurface.post(new Runnable() {

			@Override
			public void run() {
				LogUtils.i(TAG, "resizeVideoSurfaceView, run w = " + w2 + ", h = " + h2);
				android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) mVideoSurface.getLayoutParams();
				params.width = w2;
				params.height = h2;
				mVideoSurface.setLayoutParams(params);
			}
		});
	}

	/**
	 * 设置VideoView的LayoutParams ,使其处于可横纵屏都适合的视频高宽比
	 */
	public void setVVLPNomal() {
		PlayerManager playerManager = PlayerManager.getInstance();
		int videoWidth = playerManager.getVideoWidth(playIndex);
		int videoHeight = playerManager.getVideoHeight(playIndex);
		// Skips resizing until the player reports a non-zero size.
		if (videoWidth == 0 || videoHeight == 0) {
			return;
		}
		setVedioLPNomal(videoWidth, videoHeight);
	}

	/**
	 * 设置VideoView的LayoutParams为小窗尺寸(4:3)
	 */
	public void setVVLPSmall() {
		// The small window is a quarter of the screen width less 10dp, at 4:3. Example: if the
		// screen is 1080px and 10dp is 30px, the width is 240 and the height is 180.
		final int videoWidth = RoomUtils.getScreenWidth(context) / 4 - Utils.dip2px(context, 10);
		final int videoHeight = videoWidth * 3 / 4;
		mVideoSurface.post(new Runnable() {

			@Override
			public void run() {
				android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) mVideoSurface.getLayoutParams();
				params.width = videoWidth;
				params.height = videoHeight;
				mVideoSurface.setLayoutParams(params);
			}
		});
	}

	/**
	 * 设置三路视频时各VideoView的LayoutParams
	 */
	public void setVVLPThreeVideo(int mAreaH, int index) {
		PlayerManager playerManager = PlayerManager.getInstance();
		int videoWidth = playerManager.getVideoWidth(playIndex);
		int videoHeight = playerManager.getVideoHeight(playIndex);
		// Index 0 has no division, so it can be sized before the stream reports its dimensions.
		// Indexes 1 and 2 need both dimensions.
		if ((index == 1 || index == 2) && (videoWidth == 0 || videoHeight == 0)) {
			return;
		}
		int w = 0;
		int h = 0;
		int ow = RoomUtils.getScreenWidth(LiveSDKManager.getInstance().getApplication());
		// Index 0 takes two thirds of the width and the full area height. Index 1 takes one third
		// of the width, with height from the aspect ratio. Index 2 does the same but is capped at
		// half the area height. Example: screen 1080, area 600, video 480x640 at index 2 gives
		// 360x480, which is capped to 225x300.
		if (index == 0) {
			w = ow * 2 / 3;
			h = mAreaH;
		} else if (index == 1) {
			w = ow / 3;
			h = videoHeight * w / videoWidth;
		} else if (index == 2) {
			w = ow / 3;
			h = videoHeight * w / videoWidth;
			if (h > mAreaH / 2) {
				h = mAreaH / 2;
				w = videoWidth * h / videoHeight;
			}

		}
		final int realW = w;
		final int realH = h;

		mVideoSurface.post(new Runnable() {

			@Override
			public void run() {
				android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) mVideoSurface.getLayoutParams();
				params.width = realW;
				params.height = realH;
				mVideoSurface.setLayoutParams(params);
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		log("onDetachedFromWindow");
	}

	/**
	 * removeListener
	 * 
	 */
	public void removeListener() {
		PlayerManager playerManager = PlayerManager.getInstance();
		// Unregisters from PlayerManager so this view stops receiving player callbacks.
		// VideoViewGroup calls this before discarding its views.
		playerManager.removePlayerStateListener(playIndex, this);
	}

	public void closeFirstLoading() {
		// This removes the shared state view, so it also hides the no-video mask.
		removeView(mStateView);
	}

	public void showFirstLoading() {
		iv_state_img.setImageResource(R.drawable.video_state_loading);
		if (mStateView.getParent() == null) {
			addView(mStateView);
		} else {
			bringChildToFront(mStateView);
		}
	}

	public void showNoVideo() {
		// Removing first and then re-adding always puts the mask on top of the other children with
		// the no-video image.
		closeFirstLoading();
		iv_state_img.setImageResource(R.drawable.video_state_no_video);
		if (mStateView.getParent() == null) {
			addView(mStateView);
		} else {
			bringChildToFront(mStateView);
		}
	}

	public void closeNoVideo() {
		// This removes the same view as closeFirstLoading.
		removeView(mStateView);
	}

	public View getStateView() {
		return mStateView;
	}

	public void showNoPictures() {
		// A view can have only one parent. Adding the mask a second time would throw, so an
		// attached mask is brought to the front instead.
		if (mNoPictures.getParent() == null) {
			addView(mNoPictures);
		} else {
			bringChildToFront(mNoPictures);
		}

	}

	public void closeNoPictures() {
		removeView(mNoPictures);
	}

	private void showView(int playerState) {
		log("showView " + playerState);
		// The state value becomes the message's what field, which PlayerStateHandler switches on.
		playerStateHandler.sendEmptyMessage(playerState);
	}

	/**
	 * 在主线程中根据播放器状态切换遮罩
	 */
	private static class PlayerStateHandler extends Handler {

		/**
		 * The weak reference means a queued message does not keep a detached view alive. Once the
		 * view is collected, messages are dropped.
		 */
		private WeakReference<VideoView> videoViewRef;

		public PlayerStateHandler(VideoView videoView) {
			videoViewRef = new WeakReference<VideoView>(videoView);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoView videoView = videoViewRef.get();
			if (videoView == null) {
				return;
			}
			LogUtils.i("PlayerStateHandler", "PlayerStateHandler state = " + msg.what);
			// States 1 and 3 make sure the GL render thread is running, and 3 also clears the
			// no-picture mask. State 2 shows that mask. State 4 clears every mask. States 5 and 30
			// change nothing. State 20 shows the no-video image. Any other value resets to the
			// loading mask.
			switch (msg.what) {
			case 1:
				if (videoView.mVideoSurface != null) {
					videoView.mVideoSurface.ensureGLThread();
				}
				break;
			case 2:
				videoView.showNoPictures();
				break;

			case 3:
				if (videoView.mVideoSurface != null) {
					videoView.mVideoSurface.ensureGLThread();
				}
				videoView.closeNoPictures();
				break;
			case 4:
				videoView.closeFirstLoading();
				videoView.closeNoPictures();
				videoView.closeNoVideo();
				break;
			case 5:
			case 30:
				break;
			case 20:
				videoView.showNoVideo();
				break;

			default:
				videoView.closeNoPictures();
				videoView.closeNoVideo();
				videoView.showFirstLoading();
				break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.room_video_failed_retry) {
			videoRetry(playIndex);
		} else if (id == R.id.iv_close_private) {
			// 发关闭连麦的广播给activity处理
			Intent intentMsg = new Intent();
			// The receiver learns which mic to close from the micIndex extra, which is this view's
			// play index.
			intentMsg.putExtra("micIndex", playIndex);
			intentMsg.setAction("closePrivateMic");
			context.sendBroadcast(intentMsg);
		}

	}

	/**
	 * @return the playIndex
	 */
	public int getPlayIndex() {
		return playIndex;
	}

	private void log(String string) {
		LogUtils.i(TAG, "player-" + playIndex + " " + string);
	}

	@Override
	public void onPlayerCreated(RtpMobilePlayer player) {
		log(" onPlayerCreated");
		showFirstLoading();
	}

	@Override
	public void onPlayerStopped(RtpMobilePlayer player) {
		log(" onPlayerStopped");
		// The mask change goes through the handler, but the GL thread is stopped directly on the
		// calling thread.
		showView(20);
		mVideoSurface.stopGLThread();
	}

	@Override
	public void onPlayFailed(RtpMobilePlayer player) {
		log(" onPlayFailed");
	}

	@Override
	public void onMediaConfigChange(RtpMobilePlayer player) {
		PlayerManager playerManager = PlayerManager.getInstance();
		int videoWidth = playerManager.getVideoWidth(playIndex);
		int videoHeight = playerManager.getVideoHeight(playIndex);

		// The surface buffer and the player's view size are set only until the player reports its
		// view size as configured. Layout resizing and player binding run on every config change.
		if (!player.isViewSizeConfig()) {
			mVideoSurface.getHolder().setFixedSize(videoWidth, videoHeight);
			log("_width:" + videoWidth + " _height:" + videoHeight);
			player.setViewSize(micType, playIndex, videoWidth, videoHeight);
		}
		resizeVideoSurfaceView(videoWidth, videoHeight);
		mVideoSurface.setStreamingPlayer(micType, playIndex, player);
	}

	@Override
	public void onPlayerStateChanged(int oldState, int newState) {
		showView(newState);
	}

	public void ensureRendering() {
		// This binds the shared player instance from PlayerManager rather than one passed in by a
		// callback.
		mVideoSurface.setStreamingPlayer(micType, playIndex, PlayerManager.getInstance().getRtpMobilePlayerInstance());
	}

	public void stopRendering() {
		mVideoSurface.stopGLThread();
	}

	/**
	 * 语音播放动画
	 * 
	 * @param isVisable
	 */
	public void isAudioIcon(boolean isVisable) {
		// Hiding the icon stops the current animation without releasing it, so startAudio can
		// resume the same drawable.
		if (isVisable) {
			iv_audio_mic.setVisibility(View.VISIBLE);
			switchAudio();
		} else {
			iv_audio_mic.setVisibility(View.GONE);
			stopAudio();
		}
	}

	/**
	 * 取消语音动画
	 */
	private void stopAudio() {
		if (animationDrable != null) {
			animationDrable.stop();
		}
	}

	/**
	 * 根据是否全屏播放语音动画
	 */
	private void switchAudio() {
		if (iv_audio_mic.getVisibility() == View.VISIBLE) {
			if (isScreenIndex == 0 || isScreenIndex == -1) {
				// A new drawable is loaded on each call. The animation running before is not
				// stopped here.
				animationDrable = (AnimationDrawable) getResources().getDrawable(R.drawable.room_index_animation_list);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				params.setMargins(0, Utils.dip2px(context, 6), Utils.dip2px(context, 6), 0);
				iv_audio_mic.setLayoutParams(params);
				setImageBg(iv_audio_mic, animationDrable);
			} else {
				animationDrable = (AnimationDrawable) getResources().getDrawable(R.drawable.room_index_small_animation_list);
				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

				lparams.bottomMargin = Utils.dip2px(context, 2);
				lparams.setMargins(0, 0, Utils.dip2px(context, 2), Utils.dip2px(context, 2));

				iv_audio_mic.setLayoutParams(lparams);
				setImageBg(iv_audio_mic, animationDrable);
			}
			startAudio();
		}
	}

	/**
	 * 开启语音播放动画
	 */
	public void startAudio() {
		if (animationDrable != null) {
			animationDrable.start();
		}
	}

	@SuppressLint("NewApi")
	private void setImageBg(View view, Drawable drawable) {
		// setBackground exists only from API 16. Older releases fall back to
		// setBackgroundDrawable, which is what the NewApi suppression covers.
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	public void setZorder(boolean overlay) {
		mVideoSurface.setZOrderMediaOverlay(overlay);
	}

	public void setZOrderOnTop(boolean onTop) {
		mVideoSurface.setZOrderOnTop(onTop);
	}

}
