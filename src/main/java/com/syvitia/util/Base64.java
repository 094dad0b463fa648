package com.syvitia.util;

/**
 * Standard Base64 (RFC 4648, with padding).
 */
public class Base64 {

	/**
	 * Throws IllegalArgumentException when the text is not valid Base64.
	 */
	public static byte[] decode(String str) {
		return java.util.Base64.getDecoder().decode(str);
	}

	/**
	 * Output uses + and / with = padding and no line breaks.
	 */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
