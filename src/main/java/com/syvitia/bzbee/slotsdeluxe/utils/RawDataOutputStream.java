package com.syvitia.bzbee.slotsdeluxe.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Writes data for the native side: numbers little-endian, a boolean as one byte, a string as a
 * short byte count followed by its UTF-8 bytes (null is written as an empty string).
 */
public class RawDataOutputStream {

	private ByteArrayOutputStream m_stream = new ByteArrayOutputStream();

	public RawDataOutputStream() {
	}

	public void writeShort(short value) {
		// Low byte first; for example, 0x1234 is written as 34 12.
		m_stream.write(value & 0xFF);
		m_stream.write((value >> 8) & 0xFF);
	}

	public void writeInt(int value) {
		// For example, 1 is written as 01 00 00 00.
		m_stream.write(value & 0xFF);
		m_stream.write((value >> 8) & 0xFF);
		m_stream.write((value >> 16) & 0xFF);
		m_stream.write((value >> 24) & 0xFF);
	}

	public void writeBoolean(boolean value) {
		m_stream.write(value ? 1 : 0);
	}

	public void writeBytes(byte[] bytes) {
		m_stream.write(bytes, 0, bytes.length);
	}

	public void writeString(String value) {
		byte[] bytes = new byte[0];
		if (value != null) {
			bytes = value.getBytes(Charset.forName("UTF-8"));
		}
		// The count is the number of UTF-8 bytes, not chars; for example, "é" is one char but two
		// bytes.
		writeShort((short) bytes.length);
		writeBytes(bytes);
	}

	public byte[] getBytes() {
		return m_stream.toByteArray();
	}
}
