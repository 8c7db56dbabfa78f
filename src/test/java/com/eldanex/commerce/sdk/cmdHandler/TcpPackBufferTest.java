/*
 * Round-trips two packets through TcpPackBuffer. Each is packed into a frame and the frames are
 * joined into one stream. readFrame plus unpack must give back the same bytes in order, then null
 * once the stream is spent. The first packet is decoded field by field with ByteBuffer. The
 * second, built by CqsWriteData, is compared byte for byte, and its leading type is checked for
 * little-endian order.
 */
package com.eldanex.commerce.sdk.cmdHandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eldanex.commerce.lib.encrypt.CipherType;
import com.eldanex.commerce.lib.net.tcp.TcpPackBuffer;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** The room packet codec: frames, AES with the given key, and the little-endian GB2312 field layout. */
public class TcpPackBufferTest {

	@Test
	public void packetsSurviveFramingAndCipher() throws Exception {
		TcpPackBuffer codec = TcpPackBuffer.newCProtocolsInstance("CQS_AES_KEY_PLACEHOLDER".getBytes("GB2312"), CipherType.AES_C);
		byte[] first = new ByteBuffer().writeShort(1007).writeLong(10001L).writeGB18030String("你好").writeDouble(49990.5).toByteArray();
		byte[] second = new CqsWriteData()._4008((short) 18, 7L);
		byte[] frames = concat(codec.pack(first), codec.pack(second));
		InputStream in = new ByteArrayInputStream(frames);

		ByteBuffer packet = new ByteBuffer(codec.unpack(TcpPackBuffer.readFrame(in)));
		assertEquals(1007, packet.readShort());
		assertEquals(10001L, packet.readLong());
		assertEquals("你好", ByteBuffer.readGB18030String(packet));
		assertEquals(49990.5, packet.readDouble(), 0);
		assertArrayEquals(second, codec.unpack(TcpPackBuffer.readFrame(in)));
		assertNull(TcpPackBuffer.readFrame(in));
		// little-endian: 4008 is 0xA8 0x0F
		assertEquals((byte) 0xA8, second[0]);
		assertEquals((byte) 0x0F, second[1]);
	}

	/**
	 * Joins two arrays with a's bytes first, the way two frames arrive back to back on one stream.
	 */
	private static byte[] concat(byte[] a, byte[] b) {
		byte[] all = new byte[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
