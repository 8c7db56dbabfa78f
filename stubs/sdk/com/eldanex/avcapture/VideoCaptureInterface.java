/*
 * Stand-in for the camera capture device interface of the native capture library (com.eldanex.avcapture).
 */
package com.eldanex.avcapture;

import java.util.List;

public interface VideoCaptureInterface {

	/** A camera: its type (0 back, 1 front), the rotation of its picture in degrees, and whether it has a flash. */
	class CameraDeviceInfo {
		public int m_nType;
		public int m_nRotation;
		public boolean m_bFlash;
	}

	enum OpenVideoDeviceReturn {
		OPEN_DEVICE_SUCCESS, OPEN_DEVICE_FAILED
	}

	enum GetFrameDataReturn {
		RET_SUCCESS, RET_NO_DATA, RET_NOT_STARTED
	}

	List<CameraDeviceInfo> EnumerateCameraDevice();

	/** Opens camera index of EnumerateCameraDevice; bufferLength[0] gets the size of one NV21 frame. */
	OpenVideoDeviceReturn OpenVideoDevice(int index, int width, int height, int framesPerSec, int[] bufferLength);

	void StartVideoCapture();

	boolean IsStartVideoCapture();

	/** Focuses on a point of the picture. */
	void FocusByCameraPoint(int x, int y);

	/** Turns the open camera's flash on or off; false when it has none. */
	boolean TurnFlash(boolean on);

	/** Reads the next NV21 frame into buffer. */
	GetFrameDataReturn GetFrameData(byte[] buffer, int length);

	void CloseVideoDevice();
}
