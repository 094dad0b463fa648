package com.syvitia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string's UTF-8 bytes.
 */
public class MD5 {

	/**
	 * Returns the digest as 32 upper-case hex digits.
	 */
	public String getMD5ofStr(String str) {
		try {
			// A null str throws NullPointerException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Two upper-case digits per byte: 0x0A gives "0A", so the result is always 32
				// characters.
				hex.append(String.format("%02X", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform provides MD5.
			throw new RuntimeException(e);
		}
	}
}
