/*
 * Reads and writes room-packet fields over one byte array. A reader walks a position forward
 * through the given bytes and throws IOException when too few remain. A writer appends to an array
 * that grows as it fills, and hands out a trimmed copy. Strings on both sides go through one
 * length-prefixed helper pair shared by the two charsets.
 */
package com.eldanex.commerce.sdk.cmdHandler.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * The fields of a room packet in the servers' C layout: little-endian integers and IEEE floats,
 * strings as a 16-bit byte length followed by the GB2312 (or GB18030) bytes, no terminator.
 * Reads run from the start of the given bytes; writes append to a growing buffer.
 */
public class ByteBuffer {
	/**
	 * The bytes read from, or the growing write array; in write mode only the first mLength bytes
	 * are data.
	 */
	private byte[] mData;
	/**
	 * Next byte to read; writes never move it.
	 */
	private int mPosition;
	/**
	 * For a reader, the number of readable bytes; for a writer, the number of bytes written so
	 * far.
	 */
	private int mLength;

	/** A reader over one packet. */
	public ByteBuffer(byte[] data) {
		// Keeps the caller's array itself, so later changes to it show in later reads.
		mData = data;
		mLength = data.length;
	}

	/** An empty buffer to write a packet into. */
	public ByteBuffer() {
		// Starts at 64 bytes; writeLittleEndian grows it on demand.
		mData = new byte[64];
	}

	private void need(int count) throws IOException {
		// Checks before the position moves, so a failed read of a number leaves the position where
		// it was.
		if (mPosition + count > mLength) {
			throw new IOException("packet too short: need " + count + " bytes at " + mPosition + " of " + mLength);
		}
	}

	private long readLittleEndian(int count) throws IOException {
		need(count);
		long value = 0;
		// Builds from the last byte down, so the first byte lands lowest: bytes 0x34 0x12 give i=1
		// → 0x12, then i=0 → 0x1234.
		for (int i = count - 1; i >= 0; i--) {
			// The & 0xff keeps a negative byte from sign-extending over the bits already built.
			value = (value << 8) | (mData[mPosition + i] & 0xff);
		}
		mPosition += count;
		return value;
	}

	public byte readByte() throws IOException {
		need(1);
		return mData[mPosition++];
	}

	public short readShort() throws IOException {
		// The cast keeps the low 16 bits as signed, so bytes 0xFF 0xFF read as -1.
		return (short) readLittleEndian(2);
	}

	public int readInt() throws IOException {
		return (int) readLittleEndian(4);
	}

	public long readLong() throws IOException {
		return readLittleEndian(8);
	}

	public float readFloat() throws IOException {
		// Reinterprets the four bytes as an IEEE float bit pattern, with no numeric conversion.
		return Float.intBitsToFloat(readInt());
	}

	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	/**
	 * Copies count bytes into buffer from offset on; the position moves only when all of them are
	 * present.
	 */
	public void read(byte[] buffer, int offset, int count) throws IOException {
		need(count);
		System.arraycopy(mData, mPosition, buffer, offset, count);
		mPosition += count;
	}

	private static String readString(ByteBuffer data, String charset) throws IOException {
		// The & 0xffff makes the length unsigned, 0 to 65535; a length of 0 gives an empty string.
		// If the text bytes fall short, the two length bytes are already consumed when the
		// IOException comes.
		int length = data.readShort() & 0xffff;
		byte[] bytes = new byte[length];
		data.read(bytes, 0, length);
		return new String(bytes, charset);
	}

	public static String readGB2312String(ByteBuffer data) throws IOException {
		return readString(data, "GB2312");
	}

	public static String readGB18030String(ByteBuffer data) throws IOException {
		return readString(data, "GB18030");
	}

	/**
	 * Widens a byte to 0–255: (byte) -1 gives 255.
	 */
	public static short readUnsignedByte(byte value) {
		return (short) (value & 0xff);
	}

	/** A 64-bit field read as unsigned (equip states use all 64 bits). */
	public static BigDecimal readUnsignedLong(long value) throws IOException {
		// Long.toUnsignedString counts the sign bit as 2^63, so -1 gives 18446744073709551615.
		return new BigDecimal(new BigInteger(Long.toUnsignedString(value)));
	}

	private ByteBuffer writeLittleEndian(long value, int count) {
		// Grows to double the size or to just enough, whichever is larger: 64 bytes with 60 used
		// and 8 to add become 128.
		if (mLength + count > mData.length) {
			mData = Arrays.copyOf(mData, Math.max(mData.length * 2, mLength + count));
		}
		for (int i = 0; i < count; i++) {
			// Lowest byte first: the shift by 8*i takes byte i, so writeShort(0x1234) appends
			// 0x34, then 0x12.
			mData[mLength++] = (byte) (value >> (8 * i));
		}
		return this;
	}

	public ByteBuffer writeByte(int value) {
		return writeLittleEndian(value, 1);
	}

	/**
	 * Only the low 16 bits go out, so 0x12345 is stored as 0x2345.
	 */
	public ByteBuffer writeShort(int value) {
		return writeLittleEndian(value, 2);
	}

	public ByteBuffer writeInt(int value) {
		return writeLittleEndian(value, 4);
	}

	public ByteBuffer writeLong(long value) {
		return writeLittleEndian(value, 8);
	}

	public ByteBuffer writeFloat(float value) {
		return writeInt(Float.floatToIntBits(value));
	}

	public ByteBuffer writeDouble(double value) {
		return writeLong(Double.doubleToLongBits(value));
	}

	public ByteBuffer write(byte[] bytes) {
		// Appends one byte at a time through writeByte, so the size check runs for each byte.
		for (byte b : bytes) {
			writeByte(b);
		}
		return this;
	}

	private ByteBuffer writeString(String text, String charset) {
		try {
			// null is written like the empty string: a zero length prefix and no bytes.
			byte[] bytes = (text == null ? "" : text).getBytes(charset);
			// The prefix counts encoded bytes, not characters, and is written as 16 bits.
			writeShort(bytes.length);
			return write(bytes);
		} catch (UnsupportedEncodingException e) {
			// Rethrows as an unchecked exception, so the public string writers declare none.
			throw new IllegalStateException(e);
		}
	}

	public ByteBuffer writeGB2312String(String text) {
		return writeString(text, "GB2312");
	}

	public ByteBuffer writeGB18030String(String text) {
		return writeString(text, "GB18030");
	}

	/** The bytes written so far. */
	public byte[] toByteArray() {
		// Returns a copy trimmed to mLength, so later writes don't change an array already handed
		// out.
		return Arrays.copyOf(mData, mLength);
	}
}
