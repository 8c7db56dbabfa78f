package com.eldanex.commerce.lib.net.tcp;

/** Callbacks of a {@link TcpSocketClient}, made on its reading or sending thread. */
public interface TcpListener {
	/** One packet, already taken out of its frame and decrypted: a 16-bit type, then the fields. */
	void onReceiveData(byte[] datas);

	/** The connection was lost after it had been made (the server closed it, or a read or write failed). */
	void onDisconnect(int what, String msg);

	/** The connection could not be made; msg is the cause ("connect timed out" on a timeout). */
	void onError(int what, String msg);
}
