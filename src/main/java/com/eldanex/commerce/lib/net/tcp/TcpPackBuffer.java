package com.eldanex.commerce.lib.net.tcp;

import com.eldanex.commerce.lib.encrypt.CipherType;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The packet codec of the room servers (CQS and CAS). The wire format, both ways:
 *
 * <pre>
 * frame  = u32 length (little-endian) + length bytes of cipher text
 * cipher = AES-128/ECB/PKCS5Padding of one packet; the key is the given key bytes, cut or
 *          zero-padded to 16 bytes (CQS: the GB2312 bytes of its fixed key; CAS: the fixed login
 *          key until the login reply 1002, then the session key that reply carries)
 * packet = u16 packet type + the fields in order, little-endian (see sdk.cmdHandler.utils.ByteBuffer:
 *          strings are a u16 byte length + GB2312/GB18030 bytes)
 * </pre>
 */
public class TcpPackBuffer {
	/** Frames longer than this are refused as corrupt. */
	public static final int MAX_FRAME_LENGTH = 1 << 20;

	private final Cipher mEncrypt;
	private final Cipher mDecrypt;

	private TcpPackBuffer(byte[] key, CipherType type) throws GeneralSecurityException {
		SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(key, type.keyLength), type.algorithm);
		mEncrypt = Cipher.getInstance(type.transformation);
		mEncrypt.init(Cipher.ENCRYPT_MODE, keySpec);
		mDecrypt = Cipher.getInstance(type.transformation);
		mDecrypt.init(Cipher.DECRYPT_MODE, keySpec);
	}

	public static TcpPackBuffer newCProtocolsInstance(byte[] key, CipherType type) {
		try {
			return new TcpPackBuffer(key, type);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(type + " is not available", e);
		}
	}

	/** One packet as a frame ready to send. */
	public synchronized byte[] pack(byte[] packet) throws GeneralSecurityException {
		byte[] body = mEncrypt.doFinal(packet);
		byte[] frame = new byte[4 + body.length];
		for (int i = 0; i < 4; i++) {
			frame[i] = (byte) (body.length >> (8 * i));
		}
		System.arraycopy(body, 0, frame, 4, body.length);
		return frame;
	}

	/** The packet in a frame body that {@link #readFrame} returned. */
	public synchronized byte[] unpack(byte[] body) throws IOException {
		try {
			return mDecrypt.doFinal(body);
		} catch (GeneralSecurityException e) {
			throw new IOException("cannot decrypt packet: " + e.getMessage(), e);
		}
	}

	/** The body of the next frame on the stream, or null when the stream ends between frames. */
	public static byte[] readFrame(InputStream in) throws IOException {
		int length = 0;
		for (int i = 0; i < 4; i++) {
			int b = in.read();
			if (b < 0) {
				if (i == 0) {
					return null;
				}
				throw new EOFException("stream ended inside a frame header");
			}
			length |= b << (8 * i);
		}
		if (length <= 0 || length > MAX_FRAME_LENGTH) {
			throw new IOException("bad frame length " + length);
		}
		byte[] body = new byte[length];
		int read = 0;
		while (read < length) {
			int n = in.read(body, read, length - read);
			if (n < 0) {
				throw new EOFException("stream ended inside a frame");
			}
			read += n;
		}
		return body;
	}
}
