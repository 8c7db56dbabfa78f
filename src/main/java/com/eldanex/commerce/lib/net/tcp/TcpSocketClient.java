package com.eldanex.commerce.lib.net.tcp;

import com.eldanex.commerce.lib.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One TCP connection to a room server. The first {@link #send} starts a sending thread that
 * connects and then writes the queued frames in order; a reading thread takes each frame apart
 * with the current {@link #packBuffer} (which the owner may swap, e.g. after a login reply) and
 * hands the packet to the listener. A client is used once: after close(), an error or a
 * disconnect its owner makes a new one.
 */
public class TcpSocketClient {
	private static final String TAG = "TcpSocketClient";

	public static final int ERROR_CONNECT = 1;
	public static final int DISCONNECT_READ = 2;
	public static final int DISCONNECT_WRITE = 3;

	private static final int CONNECT_TIMEOUT = 8 * 1000;
	/** Pause between two frames when isWorkSleep is set. */
	private static final int WORK_SLEEP_MS = 10;

	/** Packs outgoing packets (the owner calls pack) and unpacks incoming ones. */
	public volatile TcpPackBuffer packBuffer;
	/** Whether the sending thread pauses briefly between frames, so a burst reaches the server spaced out. */
	public boolean isWorkSleep;
	public volatile boolean isConnected;

	private final String mAddress;
	private final int mPort;
	private volatile TcpListener mListener;
	private final LinkedBlockingQueue<byte[]> mQueue = new LinkedBlockingQueue<byte[]>();
	private Thread mSender;
	private volatile Socket mSocket;
	private volatile boolean mClosed;

	public TcpSocketClient(String address, int port) {
		mAddress = address;
		mPort = port;
	}

	public void setTcpListener(TcpListener listener) {
		mListener = listener;
	}

	/** Queues one frame (from packBuffer.pack) and, the first time, starts connecting. */
	public synchronized void send(byte[] frame) {
		if (mClosed) {
			LogUtils.w(TAG, "send on a closed client " + mAddress + ":" + mPort);
			return;
		}
		mQueue.add(frame);
		if (mSender == null) {
			mSender = new Thread(new Runnable() {
				public void run() {
					sendLoop();
				}
			}, TAG + "-send-" + mAddress + ":" + mPort);
			mSender.setDaemon(true);
			mSender.start();
		}
	}

	public synchronized void close() {
		mClosed = true;
		isConnected = false;
		if (mSender != null) {
			mSender.interrupt();
		}
		closeSocket();
	}

	private void closeSocket() {
		Socket socket = mSocket;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				LogUtils.printStackTrace(e);
			}
		}
	}

	private void sendLoop() {
		OutputStream out;
		try {
			Socket socket = new Socket();
			mSocket = socket;
			socket.connect(new InetSocketAddress(mAddress, mPort), CONNECT_TIMEOUT);
			socket.setTcpNoDelay(true);
			out = socket.getOutputStream();
			final InputStream in = new BufferedInputStream(socket.getInputStream());
			if (mClosed) {
				closeSocket();
				return;
			}
			isConnected = true;
			LogUtils.i(TAG, "connected " + mAddress + ":" + mPort);
			Thread reader = new Thread(new Runnable() {
				public void run() {
					readLoop(in);
				}
			}, TAG + "-read-" + mAddress + ":" + mPort);
			reader.setDaemon(true);
			reader.start();
		} catch (IOException e) {
			closeSocket();
			if (!mClosed) {
				LogUtils.e(TAG, "connect " + mAddress + ":" + mPort + " failed: " + e);
				TcpListener listener = mListener;
				if (listener != null) {
					listener.onError(ERROR_CONNECT, String.valueOf(e.getMessage()));
				}
			}
			return;
		}
		try {
			while (!mClosed) {
				byte[] frame = mQueue.take();
				out.write(frame);
				out.flush();
				if (isWorkSleep) {
					Thread.sleep(WORK_SLEEP_MS);
				}
			}
		} catch (InterruptedException e) {
			// closed
		} catch (IOException e) {
			lost(DISCONNECT_WRITE, "write failed: " + e.getMessage());
		}
	}

	private void readLoop(InputStream in) {
		String reason;
		try {
			while (true) {
				byte[] body = TcpPackBuffer.readFrame(in);
				if (body == null) {
					reason = "closed by server";
					break;
				}
				byte[] packet = packBuffer.unpack(body);
				TcpListener listener = mListener;
				if (listener != null && !mClosed) {
					listener.onReceiveData(packet);
				}
			}
		} catch (IOException e) {
			reason = "read failed: " + e.getMessage();
		}
		lost(DISCONNECT_READ, reason);
	}

	private void lost(int what, String reason) {
		synchronized (this) {
			if (mClosed || !isConnected) {
				return;
			}
			isConnected = false;
			mClosed = true;
			if (mSender != null) {
				mSender.interrupt();
			}
		}
		closeSocket();
		LogUtils.e(TAG, mAddress + ":" + mPort + " " + reason);
		TcpListener listener = mListener;
		if (listener != null) {
			listener.onDisconnect(what, reason);
		}
	}
}
