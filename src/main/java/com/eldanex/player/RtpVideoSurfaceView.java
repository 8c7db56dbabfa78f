package com.eldanex.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.eldanex.commerce.lib.utils.LogUtils;

/**
 * Shows one stream of the RTP player. While its render thread runs and the surface exists, the
 * stream's current frame is copied from the player and drawn over the whole surface. The surface's
 * buffer is given the stream's frame size (setFixedSize), which is the size of the frames read.
 */
public class RtpVideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "RtpVideoSurfaceView";
	/** About 20 frames a second. */
	private static final int FRAME_INTERVAL_MS = 50;

	/** Follows the surface; the surface's end is told before and after the view lets go of it. */
	public interface Callback {
		void surfaceCreated(SurfaceHolder holder);

		void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

		void surfaceDestroyedBefore(SurfaceHolder holder);

		void surfaceDestroyedAfter(SurfaceHolder holder);
	}

	private Callback mCallback;
	private volatile RtpMobilePlayer mPlayer;
	private volatile byte mMicType = 2;
	private volatile int mMicIndex;
	private volatile int mFrameWidth;
	private volatile int mFrameHeight;
	/** Held while a frame is drawn, so the surface is not destroyed under the drawing. */
	private final Object mSurfaceLock = new Object();
	private boolean mHasSurface;
	private RenderThread mRenderThread;

	public RtpVideoSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public RtpVideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setCallBack(Callback callback) {
		mCallback = callback;
	}

	/** Shows the private-mic stream micIndex of the player. */
	public void setStreamingPlayer(int micIndex, RtpMobilePlayer player) {
		setStream((byte) 2, micIndex, player);
	}

	protected void setStream(byte micType, int micIndex, RtpMobilePlayer player) {
		mMicType = micType;
		mMicIndex = micIndex;
		mPlayer = player;
	}

	/** Starts drawing the stream, unless the render thread already runs. */
	public synchronized void startGLThread() {
		if (mRenderThread == null) {
			mRenderThread = new RenderThread();
			mRenderThread.start();
		}
	}

	protected synchronized void stopRenderThread() {
		if (mRenderThread != null) {
			mRenderThread.mRunning = false;
			mRenderThread.interrupt();
			mRenderThread = null;
		}
	}

	/** Stops drawing and lets go of the player. */
	public void release() {
		stopRenderThread();
		mPlayer = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (mSurfaceLock) {
			mHasSurface = true;
		}
		if (mCallback != null) {
			mCallback.surfaceCreated(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mFrameWidth = width;
		mFrameHeight = height;
		if (mCallback != null) {
			mCallback.surfaceChanged(holder, format, width, height);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCallback != null) {
			mCallback.surfaceDestroyedBefore(holder);
		}
		synchronized (mSurfaceLock) {
			mHasSurface = false;
		}
		if (mCallback != null) {
			mCallback.surfaceDestroyedAfter(holder);
		}
	}

	/** Draws one frame; false when there was none to draw. */
	private boolean drawFrame(int[] pixels, Bitmap bitmap) {
		RtpMobilePlayer player = mPlayer;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (player == null || player.getPNGdata(mMicType, mMicIndex, pixels, width * height) <= 0) {
			return false;
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		synchronized (mSurfaceLock) {
			if (!mHasSurface) {
				return false;
			}
			SurfaceHolder holder = getHolder();
			Canvas canvas = holder.lockCanvas();
			if (canvas == null) {
				return false;
			}
			try {
				canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		}
		return true;
	}

	private class RenderThread extends Thread {
		volatile boolean mRunning = true;

		RenderThread() {
			super(TAG);
		}

		@Override
		public void run() {
			int[] pixels = null;
			Bitmap bitmap = null;
			while (mRunning) {
				int width = mFrameWidth;
				int height = mFrameHeight;
				if (width > 0 && height > 0) {
					if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
						pixels = new int[width * height];
						bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					}
					drawFrame(pixels, bitmap);
				}
				try {
					Thread.sleep(FRAME_INTERVAL_MS);
				} catch (InterruptedException e) {
					LogUtils.d(TAG, "render thread stopped");
				}
			}
		}
	}
}
