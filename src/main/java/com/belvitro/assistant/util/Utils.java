/*
 * Shows short toasts and removes every regex match from a text, so filter "[0-9]" turns "a1b2"
 * into "ab".
 */
package com.belvitro.assistant.util;

import android.content.Context;
import android.widget.Toast;

public class Utils {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @return 去掉filter（正则字符类）所匹配字符后的文本
	 */
	public static String stringFilter(String text, String filter) {
		return text.replaceAll(filter, "");
	}
}
