/*
 * Hosts the live video surface and connects it to a PlayerManager. setPlayerManager stores the
 * manager and makes this view its state listener. Surface callbacks enable the player's video on
 * create and disable it after destroy, and they post RoomEvent.SurfaceDestroy before destruction.
 * Player callbacks start the GL thread on play, and on a media config change they bind the player
 * to the surface and size the surface buffer and the view.
 */
package com.eldanex.commerce.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.sdk.event.RoomEvent;
import com.eldanex.commerce.sdk.logic.PlayerManager;
import com.eldanex.player.PlayerConstants;
import com.eldanex.player.RtpMobilePlayer;
import com.eldanex.player.RtpVideoSurfaceView;

public class VideoView extends FrameLayout implements PlayerConstants, PlayerManager.PlayerStateListener {
	/** tag */
	private static final String TAG = "VideoView";

	/** PlayerStateHandler handler */
	private static class PlayerStateHandler extends Handler {
        
	    public PlayerStateHandler(VideoView videoViewRef) {
    	}
    }

	/** PlayerStateHandler */
	private PlayerStateHandler playerStateHandler;
	/* Media draw */
	public RtpVideoSurfaceView mVideoSurface;
	/** player manager */
	private PlayerManager playerManager;

	/** inflater */
	private LayoutInflater inflater;

	/**
	 * constructor
	 * @param context
	 * @param attrs
	 */
	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * constructor
	 * @param context
	 */
	public VideoView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// The handler gets this view but keeps no state from it.
		playerStateHandler = new PlayerStateHandler(this);
		
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.li_room_video_view, this);
		mVideoSurface = (RtpVideoSurfaceView) findViewById(R.id.li_video_surface_view);

		mVideoSurface.setCallBack(new RtpVideoSurfaceView.Callback() {
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// If the surface exists before setPlayerManager is called, video is not enabled
				// here; the check only avoids a null manager.
				if(playerManager != null) {
					playerManager.enablePlayerVideo();
					// Each new surface resets the manager's playerState to 0.
					playerManager.playerState = 0;
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				LogUtils.d(TAG, "DVideoView VideoView surfaceChanged");
			}

			@Override
			public void surfaceDestroyedAfter(SurfaceHolder holder) {
				if(playerManager != null) {
					playerManager.disablePlayerVideo();
				}
			}

			@Override
			public void surfaceDestroyedBefore(SurfaceHolder holder) {
				// Posted before destruction so subscribers can react while the surface still
				// exists. Video is disabled only in the after-callback.
				EventBusManager.getInstance().post(new RoomEvent.SurfaceDestroy());
			}
		});
		
	}
	
	public int getPNGdata(byte abMicType, int aiMicIndex, int[] abyRGBA, int aiLen) {
		// Needs setPlayerManager to have run first, because it calls playerManager directly.
		return playerManager.getPNGdata(abMicType, aiMicIndex, abyRGBA, aiLen);
	}

	/**
	 * set PlayerManager
	 * @param playerManager
	 */
	public void setPlayerManager(PlayerManager playerManager) {
		this.playerManager = playerManager;
		// From here on, this view receives the manager's play, config and release callbacks.
		playerManager.setPlayerStateListener(this);
	}

	@Override
	public void onPlayerPlay(int micIndex, RtpMobilePlayer player, boolean isSaveFlow) {
		LogUtils.i(TAG, "DVideoView onPlayerCreated ! micIndex = " + micIndex);
		// The GL render thread starts only once a player begins playing.
		mVideoSurface.startGLThread();
	}

	@Override
	public void onPlayerSaveFlow(boolean saveFlow) {
		
	}
	
	@Override
	public void onMediaConfigChange(int micIndex, RtpMobilePlayer player) {
		LogUtils.d(TAG, "DVideoView onMediaConfigChange " + micIndex);
		
		// The stream's native size for this mic index sets the surface's buffer size, and the
		// player is told the same size with view type 2.
		int ognWidth = playerManager.getVideoWidth(micIndex);
		int ognHeight = playerManager.getVideoHeight(micIndex);

		mVideoSurface.setStreamingPlayer(micIndex, player);
		mVideoSurface.getHolder().setFixedSize(ognWidth, ognHeight);
		player.setViewSize((byte) 2, micIndex, ognWidth, ognHeight);

		// The view itself is stretched to the window size, so frames scale from stream size to
		// window size. This needs FrameLayout layout params and an Activity context, since both
		// casts require them.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();

		lp.height = Utils.getWinHight((Activity) getContext());
		lp.width = Utils.getWinWidth((Activity) getContext());

		this.setLayoutParams(lp);
		this.requestLayout();
	}

	@Override
	public void onPlayerStateChanged(int oldState, int newState, int micIndex) {
		LogUtils.d(TAG, "DVideoView onPlayerStateChanged micIndex= " + micIndex + " oldState = " + oldState + " newState= " + newState);
	}

	@Override
	public void onPlayerStopped(RtpMobilePlayer player) {
		LogUtils.i(TAG, "onPlayerStopped !");
	}

	@Override
	public void onPlayerReleased(RtpMobilePlayer player) {
		if(mVideoSurface != null){
			// Releasing the player also releases the surface's renderer.
			mVideoSurface.release();
		}
	}

	@Override
	public void onPlayFailed(RtpMobilePlayer player) {
		LogUtils.i(TAG, "onPlayFailed !");
	}
}
