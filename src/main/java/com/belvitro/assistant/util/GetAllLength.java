/*
 * Counts each char above 0xff as 2 and the rest as 1, so "ab中" gives 4; a null string throws.
 */
package com.belvitro.assistant.util;

public class GetAllLength {

	/**
	 * @return 文本长度，中文等双字节字符算2
	 */
	public static int getLength(String str) {
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			length += str.charAt(i) > 0xff ? 2 : 1;
		}
		return length;
	}
}
