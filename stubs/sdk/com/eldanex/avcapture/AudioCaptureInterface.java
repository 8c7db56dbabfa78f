/*
 * Stand-in for the audio capture device interface of the native capture library (com.eldanex.avcapture).
 */
package com.eldanex.avcapture;

public interface AudioCaptureInterface {

	enum OpenAudioDeviceReturn {
		OPEN_DEVICE_SUCCESS, OPEN_DEVICE_FAILED
	}

	enum GetAudioDataReturn {
		RET_SUCCESS, RET_NO_DATA, RET_NOT_STARTED
	}

	/** Opens the microphone; bufferLength[0] gets the size of one read. */
	OpenAudioDeviceReturn OpenAudioDevice(int samplesPerSec, int channels, int bitsPerSample, int[] bufferLength);

	void StartAudioCapture();

	boolean IsStartAudioCapture();

	/** Reads the next block of PCM into buffer; dataLength[0] gets its size. */
	GetAudioDataReturn GetAudioData(byte[] buffer, int bufferLength, int[] dataLength);

	void CloseAudioDevice();
}
