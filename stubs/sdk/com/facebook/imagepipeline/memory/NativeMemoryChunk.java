/*
 * Host stand-in for the native side of Fresco 1.0's NativeMemoryChunk (libimagepipeline), which this
 * host can't load: the chunk of memory each downloaded picture's bytes are kept in before decoding,
 * here a Java byte array, with the same members and checks. Without it every network picture stops
 * silently after its download (the UnsatisfiedLinkError is lost in the fetch executor) and no
 * controller listener hears of it. This class takes the place of the one in Fresco's jar, as the
 * stubs/sdk classes come first on the class path.
 */
package com.facebook.imagepipeline.memory;

import com.facebook.common.internal.Preconditions;

import java.io.Closeable;

public class NativeMemoryChunk implements Closeable {
	private final byte[] mBytes;
	private final int mSize;
	private boolean mClosed;

	public NativeMemoryChunk(int size) {
		Preconditions.checkArgument(size > 0);
		mSize = size;
		mBytes = new byte[size];
		mClosed = false;
	}

	public NativeMemoryChunk() {
		mSize = 0;
		mBytes = new byte[0];
		mClosed = true;
	}

	@Override
	public synchronized void close() {
		mClosed = true;
	}

	public synchronized boolean isClosed() {
		return mClosed;
	}

	public int getSize() {
		return mSize;
	}

	public synchronized int write(int offset, byte[] source, int sourceOffset, int count) {
		Preconditions.checkNotNull(source);
		Preconditions.checkState(!isClosed());
		int n = adjustByteCount(offset, count);
		checkBounds(offset, source.length, sourceOffset, n);
		System.arraycopy(source, sourceOffset, mBytes, offset, n);
		return n;
	}

	public synchronized int read(int offset, byte[] target, int targetOffset, int count) {
		Preconditions.checkNotNull(target);
		Preconditions.checkState(!isClosed());
		int n = adjustByteCount(offset, count);
		checkBounds(offset, target.length, targetOffset, n);
		System.arraycopy(mBytes, offset, target, targetOffset, n);
		return n;
	}

	public synchronized byte read(int offset) {
		Preconditions.checkState(!isClosed());
		Preconditions.checkArgument(offset >= 0);
		Preconditions.checkArgument(offset < mSize);
		return mBytes[offset];
	}

	/** Copies count bytes from offset of this chunk to otherOffset of the other one. */
	public void copy(int offset, NativeMemoryChunk other, int otherOffset, int count) {
		Preconditions.checkNotNull(other);
		Preconditions.checkArgument(other != this);
		synchronized (this) {
			synchronized (other) {
				Preconditions.checkState(!isClosed());
				Preconditions.checkState(!other.isClosed());
				checkBounds(offset, other.mSize, otherOffset, count);
				System.arraycopy(mBytes, offset, other.mBytes, otherOffset, count);
			}
		}
	}

	/** No address here: an id that tells chunks apart, as the address does. */
	public long getNativePtr() {
		return System.identityHashCode(this);
	}

	private int adjustByteCount(int offset, int count) {
		return Math.min(Math.max(0, mSize - offset), count);
	}

	private void checkBounds(int myOffset, int otherLength, int otherOffset, int count) {
		Preconditions.checkArgument(count >= 0);
		Preconditions.checkArgument(myOffset >= 0);
		Preconditions.checkArgument(otherOffset >= 0);
		Preconditions.checkArgument(myOffset + count <= mSize);
		Preconditions.checkArgument(otherOffset + count <= otherLength);
	}
}
