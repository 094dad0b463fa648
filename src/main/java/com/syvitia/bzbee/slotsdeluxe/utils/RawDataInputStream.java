package com.syvitia.bzbee.slotsdeluxe.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Reads the data the native side sends: numbers little-endian, a boolean as one byte, a string as
 * a short byte count followed by its UTF-8 bytes.
 */
public class RawDataInputStream {

	private ByteBuffer m_buffer;

	public RawDataInputStream(byte[] bytes) {
		// Reading starts at index 0 and moves forward; each read throws BufferUnderflowException
		// when too few bytes remain.
		m_buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	public short readShort() {
		return m_buffer.getShort();
	}

	public int readInt() {
		return m_buffer.getInt();
	}

	public boolean readBoolean() {
		return m_buffer.get() != 0;
	}

	public String readString() {
		// The byte count is read as unsigned, so counts up to 65535 are allowed.
		int length = readShort() & 0xFFFF;
		byte[] bytes = new byte[length];
		// For example, count bytes FF FF give 65535, not -1.
		m_buffer.get(bytes);
		return new String(bytes, Charset.forName("UTF-8"));
	}
}
