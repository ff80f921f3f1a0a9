package com.selsara.merchant.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	/** lower-case hex MD5 of the UTF-8 text */
	public static String encryptMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask and %02x keep leading zeros, so the result is always 32 hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/** the request signature: MD5 of the text followed by the key */
	public static String encryptMD5(String text, String key) {
		// Plain concatenation with no separator, key last.
		return encryptMD5(text + key);
	}
}
