/*
 * Stand-in for the native camera capture (com.eldanex.avcapture.impl.VideoCapture). There is no camera
 * here: it offers a back camera (type 0, picture turned 90 degrees, with flash) and a front camera
 * (type 1, 270 degrees, no flash), and an open, started camera delivers NV21 frames of the opened size
 * at the opened frame rate: a test picture (a grey ramp with a band moving down, tinted per camera).
 */
package com.eldanex.avcapture.impl;

import com.eldanex.avcapture.VideoCaptureInterface;

import java.util.ArrayList;
import java.util.List;

public class VideoCapture implements VideoCaptureInterface {
	private final List<CameraDeviceInfo> mCameras = new ArrayList<CameraDeviceInfo>();
	private CameraDeviceInfo mOpen;
	private int mWidth;
	private int mHeight;
	private int mFrameInterval;
	private boolean mStarted;
	private boolean mFlash;
	private long mNextFrameAt;
	private int mFrameCount;

	public VideoCapture() {
		mCameras.add(camera(0, 90, true));
		mCameras.add(camera(1, 270, false));
	}

	private static CameraDeviceInfo camera(int type, int rotation, boolean flash) {
		CameraDeviceInfo info = new CameraDeviceInfo();
		info.m_nType = type;
		info.m_nRotation = rotation;
		info.m_bFlash = flash;
		return info;
	}

	@Override
	public List<CameraDeviceInfo> EnumerateCameraDevice() {
		return new ArrayList<CameraDeviceInfo>(mCameras);
	}

	@Override
	public synchronized OpenVideoDeviceReturn OpenVideoDevice(int index, int width, int height, int framesPerSec,
			int[] bufferLength) {
		if (index < 0 || index >= mCameras.size() || width <= 0 || height <= 0 || width % 2 != 0 || height % 2 != 0
				|| framesPerSec <= 0) {
			return OpenVideoDeviceReturn.OPEN_DEVICE_FAILED;
		}
		mOpen = mCameras.get(index);
		mWidth = width;
		mHeight = height;
		mFrameInterval = 1000 / framesPerSec;
		mStarted = false;
		mFlash = false;
		bufferLength[0] = width * height * 3 / 2;
		return OpenVideoDeviceReturn.OPEN_DEVICE_SUCCESS;
	}

	@Override
	public synchronized void StartVideoCapture() {
		if (mOpen != null) {
			mStarted = true;
			mNextFrameAt = System.currentTimeMillis();
		}
	}

	@Override
	public synchronized boolean IsStartVideoCapture() {
		return mStarted;
	}

	/** The test picture has no depth, so every point is in focus. */
	@Override
	public void FocusByCameraPoint(int x, int y) {
	}

	@Override
	public synchronized boolean TurnFlash(boolean on) {
		if (mOpen == null || !mOpen.m_bFlash) {
			return false;
		}
		mFlash = on;
		return true;
	}

	@Override
	public synchronized GetFrameDataReturn GetFrameData(byte[] buffer, int length) {
		if (!mStarted) {
			return GetFrameDataReturn.RET_NOT_STARTED;
		}
		long now = System.currentTimeMillis();
		if (now < mNextFrameAt || length < mWidth * mHeight * 3 / 2) {
			return GetFrameDataReturn.RET_NO_DATA;
		}
		mNextFrameAt += mFrameInterval;
		int band = mFrameCount++ * 4 % mHeight;
		int light = mFlash ? 64 : 0;
		for (int y = 0; y < mHeight; y++) {
			int row = y * mWidth;
			boolean inBand = Math.abs(y - band) < 8;
			for (int x = 0; x < mWidth; x++) {
				buffer[row + x] = (byte) (inBand ? 235 : Math.min(235, 16 + light + x * 200 / mWidth));
			}
		}
		// NV21 chroma: V then U for each 2x2 block; the front camera's picture is tinted blue, the back's red.
		boolean front = mOpen.m_nType == 1;
		for (int i = mWidth * mHeight; i < mWidth * mHeight * 3 / 2; i += 2) {
			buffer[i] = (byte) (front ? 128 : 160);
			buffer[i + 1] = (byte) (front ? 160 : 128);
		}
		return GetFrameDataReturn.RET_SUCCESS;
	}

	@Override
	public synchronized void CloseVideoDevice() {
		mStarted = false;
		mOpen = null;
		mFlash = false;
	}
}
