/*
 * Hashes a string's UTF-8 bytes with MessageDigest and writes each byte as two hex digits, so 0x0a
 * becomes "0a"; checked exceptions are rethrown unchecked.
 */
package com.belvitro.assistant.util;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * @return 32位小写十六进制的MD5值
	 */
	public static String Md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
