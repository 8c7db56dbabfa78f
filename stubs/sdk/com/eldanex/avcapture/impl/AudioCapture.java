/*
 * Stand-in for the native microphone capture (com.eldanex.avcapture.impl.AudioCapture). There is no
 * microphone here: once started it delivers silence, one 20 ms block of PCM in the opened format each
 * time that much time has passed.
 */
package com.eldanex.avcapture.impl;

import com.eldanex.avcapture.AudioCaptureInterface;

/**
 * Opening sets the block size (44100 Hz stereo 16-bit gives 882 × 2 × 2 = 3528 bytes); starting
 * fixes the clock; each read then yields one zeroed block per 20 ms elapsed.
 */
public class AudioCapture implements AudioCaptureInterface {
	private static final int BLOCK_MS = 20;

	private int mBlockLength;
	private boolean mStarted;
	private long mNextBlockAt;

	@Override
	public synchronized OpenAudioDeviceReturn OpenAudioDevice(int samplesPerSec, int channels, int bitsPerSample,
			int[] bufferLength) {
		if (samplesPerSec <= 0 || (channels != 1 && channels != 2) || (bitsPerSample != 8 && bitsPerSample != 16)) {
			return OpenAudioDeviceReturn.OPEN_DEVICE_FAILED;
		}
		mBlockLength = samplesPerSec * BLOCK_MS / 1000 * channels * bitsPerSample / 8;
		bufferLength[0] = mBlockLength;
		return OpenAudioDeviceReturn.OPEN_DEVICE_SUCCESS;
	}

	@Override
	public synchronized void StartAudioCapture() {
		if (mBlockLength > 0) {
			mStarted = true;
			mNextBlockAt = System.currentTimeMillis();
		}
	}

	@Override
	public synchronized boolean IsStartAudioCapture() {
		return mStarted;
	}

	@Override
	public synchronized GetAudioDataReturn GetAudioData(byte[] buffer, int bufferLength, int[] dataLength) {
		if (!mStarted) {
			return GetAudioDataReturn.RET_NOT_STARTED;
		}
		long now = System.currentTimeMillis();
		if (now < mNextBlockAt) {
			return GetAudioDataReturn.RET_NO_DATA;
		}
		mNextBlockAt += BLOCK_MS;
		int length = Math.min(mBlockLength, bufferLength);
		java.util.Arrays.fill(buffer, 0, length, (byte) 0);
		dataLength[0] = length;
		return GetAudioDataReturn.RET_SUCCESS;
	}

	@Override
	public synchronized void CloseAudioDevice() {
		mStarted = false;
		mBlockLength = 0;
	}
}
