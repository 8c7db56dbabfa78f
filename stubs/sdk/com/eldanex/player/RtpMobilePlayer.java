/*
 * Stand-in for the native RTP player library behind com.eldanex.player.RtpMobilePlayer (loadLibrary()
 * and the native calls the app makes). It plays no network media: it takes the CMS address and session
 * key of each mic type (0 main mics, 2 private mic: one CMS connection serves all mics of a type) and
 * the speaker, channels, media configs and device states of each stream (a mic of a mic type), renders
 * each stream into frames that getPNGdata reads, and reports the player events the app waits for
 * (PlayerConstants) through StreamingPlayerCallBack.videoStatus, on the main thread, in order:
 *   1     a mic type's connection starts connecting to its CMS (playerPlay after initPlayer);
 *   -1    the CMS address can't be used (no IP or port);
 *   4     the connection is up;
 *   10    the first frame is rendered: for another user's stream once it has that speaker, video on
 *         and is playing (a generated picture: no media arrives here); for this user's upload at the
 *         first captured video frame (setCaptureData), which is what that stream then shows;
 *   8001  the stream's speaker left (speaker info changed to none while playing);
 *   1000  the upload channel is open (first beginSpeak on a connected stream).
 * Captured audio is accepted and sent nowhere.
 */
package com.eldanex.player;

import android.os.Handler;
import android.os.Looper;

import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_AUDIO_CONFIG_INFO;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_VIDEO_CONFIG_INFO;

import java.util.HashMap;
import java.util.Map;

public class RtpMobilePlayer implements PlayerConstants {

	private static boolean sLoaded;
	private static RtpMobilePlayer sInstance;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Map<Byte, Connection> mConnections = new HashMap<Byte, Connection>();
	private final Map<Integer, Stream> mStreams = new HashMap<Integer, Stream>();
	private StreamingPlayerCallBack mCallBack;
	/** Counts player sessions, so events of a released session never reach the next one. */
	private int mSession;
	private boolean mCreated;
	/** This user: a stream this user speaks on shows what this user captures. */
	private long mUid;
	private boolean mViewSizeConfig;
	/** The stream this user speaks on, or null when not uploading. */
	private Stream mUpload;

	/** The CMS connection of a mic type. */
	private static class Connection {
		String cmsIp;
		int cmsPort;
		boolean connected;
		boolean playing;

		boolean usable() {
			return cmsIp != null && !cmsIp.isEmpty() && cmsPort > 0;
		}
	}

	/** One stream the player plays: a mic of a mic type. */
	private static class Stream {
		final byte micType;
		final int micIndex;
		long speakerId;
		long audioChannel;
		STRU_AUDIO_CONFIG_INFO audioConfig;
		boolean audioOn = true;
		boolean videoOn = true;
		STRU_VIDEO_CONFIG_INFO videoConfig;
		int viewWidth;
		int viewHeight;
		boolean rendered;
		/** This user's last captured frame (YUV 4:2:0 planar) when this is the upload stream. */
		byte[] captured;

		Stream(byte micType, int micIndex) {
			this.micType = micType;
			this.micIndex = micIndex;
		}

		int frameWidth() {
			return viewWidth > 0 ? viewWidth : videoConfig != null ? videoConfig.m_sFrameWidth : 0;
		}

		int frameHeight() {
			return viewHeight > 0 ? viewHeight : videoConfig != null ? videoConfig.m_sFrameHeight : 0;
		}
	}

	/** Loads the native player; every other call needs it done first. */
	public static synchronized void loadLibrary() {
		sLoaded = true;
	}

	public static synchronized RtpMobilePlayer getInstance() {
		if (!sLoaded) {
			throw new UnsatisfiedLinkError("RtpMobilePlayer: loadLibrary() was not called");
		}
		if (sInstance == null) {
			sInstance = new RtpMobilePlayer();
		}
		return sInstance;
	}

	public synchronized void setPlayerCallBack(StreamingPlayerCallBack callBack) {
		mCallBack = callBack;
	}

	public synchronized void playerCreate(int roomId, long uid, String userImage, String extra, int version) {
		mSession++;
		mCreated = true;
		mUid = uid;
	}

	public synchronized boolean isCreate() {
		return mCreated;
	}

	/** The stand-in has one way of reaching a CMS, so every server mode plays the same. */
	public void setServerMode(int mode) {
	}

	/** The number of mics of a mic type; streams are opened per mic as they are given addresses. */
	public void setMicCount(byte micType, short count) {
	}

	private Connection connection(byte micType) {
		Connection connection = mConnections.get(micType);
		if (connection == null) {
			connection = new Connection();
			mConnections.put(micType, connection);
		}
		return connection;
	}

	private Stream stream(byte micType, int micIndex) {
		int key = (micType & 0xff) << 16 | (micIndex & 0xffff);
		Stream stream = mStreams.get(key);
		if (stream == null) {
			stream = new Stream(micType, micIndex);
			mStreams.put(key, stream);
		}
		return stream;
	}

	public synchronized void initPlayer(byte micType, short micIndex, String cmsIp, int cmsPort, long sessionKey,
			byte[] userKey) {
		Connection connection = connection(micType);
		connection.cmsIp = cmsIp;
		connection.cmsPort = cmsPort;
		connection.connected = false;
		for (Stream stream : mStreams.values()) {
			if (stream.micType == micType) {
				stream.rendered = false;
			}
		}
	}

	public synchronized void playerPlay(byte micType, short micIndex) {
		Connection connection = connection(micType);
		connection.playing = true;
		if (connection.cmsIp == null) {
			return;
		}
		if (!connection.connected) {
			report(PLAYER_EVENT_CONNECTING, micType, micIndex);
			if (!connection.usable()) {
				report(PLAYER_EVENT_FAILED, micType, micIndex);
				return;
			}
			connection.connected = true;
			report(PLAYER_EVENT_CONNECTED, micType, micIndex);
		}
		for (Stream stream : mStreams.values()) {
			if (stream.micType == micType) {
				render(stream);
			}
		}
	}

	public synchronized void playerPause(byte micType, int micIndex) {
		connection(micType).playing = false;
	}

	public synchronized int getLoginState(byte micType, short micIndex) {
		return connection(micType).connected ? 1 : 0;
	}

	public synchronized void setAudioConfig(byte micType, short micIndex, STRU_AUDIO_CONFIG_INFO config) {
		stream(micType, micIndex).audioConfig = config;
	}

	public synchronized void setVideoConfig(byte micType, short micIndex, STRU_VIDEO_CONFIG_INFO config) {
		stream(micType, micIndex).videoConfig = config;
	}

	public synchronized boolean setSpeakerInfo(byte micType, short micIndex, long speakerId, long audioChannel,
			long videoChannel) {
		Stream stream = stream(micType, micIndex);
		boolean left = stream.speakerId > 0 && speakerId <= 0;
		stream.speakerId = speakerId;
		stream.audioChannel = audioChannel;
		if (left) {
			stream.rendered = false;
			Connection connection = connection(micType);
			if (connection.playing && connection.connected) {
				report(PLAYER_EVENT_SPEAKER_LEFT, micType, micIndex);
			}
		} else {
			render(stream);
		}
		return true;
	}

	/** device 0 is audio, 1 video. */
	public synchronized void setDevPlayState(byte micType, short micIndex, byte device, boolean on) {
		Stream stream = stream(micType, micIndex);
		if (device == 0) {
			stream.audioOn = on;
		} else {
			stream.videoOn = on;
			render(stream);
		}
	}

	public synchronized boolean isHaveAudio(int micIndex) {
		Stream stream = stream((byte) 0, micIndex);
		return stream.speakerId > 0 && stream.audioChannel > 0 && stream.audioConfig != null && stream.audioOn;
	}

	public synchronized void setViewSize(byte micType, int micIndex, int width, int height) {
		Stream stream = stream(micType, micIndex);
		stream.viewWidth = width;
		stream.viewHeight = height;
		mViewSizeConfig = true;
	}

	public synchronized boolean isViewSizeConfig() {
		return mViewSizeConfig;
	}

	public synchronized void stopRenderVideo(byte micType, int micIndex) {
		Stream stream = stream(micType, micIndex);
		stream.videoOn = false;
		stream.rendered = false;
	}

	/** Reports the first frame of another user's stream once it can show one. */
	private void render(Stream stream) {
		Connection connection = connection(stream.micType);
		if (!stream.rendered && connection.playing && connection.connected && stream.videoOn && stream.speakerId > 0
				&& stream.speakerId != mUid && stream != mUpload) {
			stream.rendered = true;
			report(PLAYER_EVENT_FIRST_FRAME, stream.micType, stream.micIndex);
		}
	}

	/** Opens this user's upload on a stream the player has an address for. */
	public synchronized boolean beginSpeak(int micType, int micIndex, int audioChannel, int videoChannel) {
		Stream stream = stream((byte) micType, micIndex);
		if (!mCreated || !connection((byte) micType).usable()) {
			return false;
		}
		if (mUpload != stream) {
			mUpload = stream;
			stream.rendered = false;
			report(PLAYER_EVENT_UPLOAD_OPEN, stream.micType, micIndex);
		}
		return true;
	}

	/** Captured media for the upload: type 0 audio (sent nowhere), 1 a YUV 4:2:0 planar video frame. */
	public synchronized void setCaptureData(short uploadIndex, byte type, byte[] data, int length) {
		Stream stream = mUpload;
		if (stream == null || type != 1) {
			return;
		}
		if (stream.captured == null || stream.captured.length != length) {
			stream.captured = new byte[length];
		}
		System.arraycopy(data, 0, stream.captured, 0, length);
		if (!stream.rendered && connection(stream.micType).playing && stream.videoOn) {
			stream.rendered = true;
			report(PLAYER_EVENT_FIRST_FRAME, stream.micType, stream.micIndex);
		}
	}

	/**
	 * Copies the stream's current frame, width x height ARGB pixels, into argb. Returns the number of
	 * pixels, 0 when the stream shows nothing yet, -1 when the buffer doesn't hold one frame.
	 */
	public synchronized int getPNGdata(byte micType, int micIndex, int[] argb, int length) {
		Stream stream = stream(micType, micIndex);
		int width = stream.frameWidth();
		int height = stream.frameHeight();
		if (!stream.rendered || width <= 0 || height <= 0) {
			return 0;
		}
		if (length != width * height || argb.length < length) {
			return -1;
		}
		if (stream == mUpload) {
			if (stream.captured == null || stream.captured.length < width * height * 3 / 2) {
				return 0;
			}
			yuv420pToArgb(stream.captured, width, height, argb);
		} else {
			drawPicture(stream.speakerId, width, height, argb);
		}
		return length;
	}

	/** No media arrives here, so a viewer's stream shows colour bars (set by its speaker) and a moving band. */
	private static void drawPicture(long speakerId, int width, int height, int[] argb) {
		int band = (int) (System.currentTimeMillis() / 40 % height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int bar = (int) ((x * 8 / width + speakerId) % 8);
				int color = 0xff000000 | ((bar & 1) != 0 ? 0xc00000 : 0) | ((bar & 2) != 0 ? 0xc000 : 0) | ((bar & 4) != 0 ? 0xc0 : 0);
				argb[y * width + x] = Math.abs(y - band) < 4 ? 0xffffffff : color;
			}
		}
	}

	private static void yuv420pToArgb(byte[] yuv, int width, int height, int[] argb) {
		int uPlane = width * height;
		int vPlane = uPlane + uPlane / 4;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int c = (yuv[y * width + x] & 0xff) - 16;
				int chroma = (y / 2) * (width / 2) + x / 2;
				int d = (yuv[uPlane + chroma] & 0xff) - 128;
				int e = (yuv[vPlane + chroma] & 0xff) - 128;
				int r = clamp((298 * c + 409 * e + 128) >> 8);
				int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
				int b = clamp((298 * c + 516 * d + 128) >> 8);
				argb[y * width + x] = 0xff000000 | r << 16 | g << 8 | b;
			}
		}
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : value > 255 ? 255 : value;
	}

	/** True when no stream is playing and nothing is uploaded. */
	public synchronized boolean isPlayerStop() {
		for (Connection connection : mConnections.values()) {
			if (connection.playing) {
				return false;
			}
		}
		return mUpload == null;
	}

	public synchronized void closePlayer() {
		for (Connection connection : mConnections.values()) {
			connection.playing = false;
			connection.connected = false;
		}
		for (Stream stream : mStreams.values()) {
			stream.rendered = false;
		}
		mUpload = null;
	}

	public synchronized void releasePlayer() {
		closePlayer();
		mConnections.clear();
		mStreams.clear();
		mCallBack = null;
		mCreated = false;
		mUid = 0;
		mViewSizeConfig = false;
		mSession++;
	}

	private void report(final int event, final byte micType, final int micIndex) {
		final int session = mSession;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				StreamingPlayerCallBack callBack;
				synchronized (RtpMobilePlayer.this) {
					callBack = session == mSession ? mCallBack : null;
				}
				if (callBack != null) {
					callBack.videoStatus(event, micIndex, micType);
				}
			}
		});
	}
}
