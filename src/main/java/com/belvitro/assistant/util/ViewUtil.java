/*
 * Formats byte counts as megabyte strings with two decimals, and underlines a TextView's text
 * either by wrapping it in an HTML link or by setting the paint's underline flag.
 */
package com.belvitro.assistant.util;

import android.graphics.Paint;
import android.text.Html;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * @ClassName: ViewUtil
 * @Description: view的通用方法工具类
 * 
 */
public class ViewUtil {

	public static String getAppSize(String size) {
		DecimalFormat format = new DecimalFormat("0.00");
		// Divides by 1024 twice, so "1048576" gives 大小：1.00M; a size that is not a whole number
		// string makes Long.parseLong throw NumberFormatException.
		return "大小：" + format.format((Long.parseLong(size) / 1024.00) / 1024.00)
				+ "M";
	}

	public static String getProgressSize(long size, long maxSize) {
		DecimalFormat format = new DecimalFormat("0.00");
		StringBuilder builder = new StringBuilder();
		// For example, 524288 and 2097152 give 0.50M/2.00M.
		builder.append(format.format(((size / 1024.00) / 1024.00))).append("M")
				.append("/")
				.append(format.format(((maxSize / 1024.00) / 1024.00)))
				.append("M");
		return builder.toString();
	}

	public static void setHtmlUnderline(TextView view) {
		// The empty href makes Html.fromHtml turn the text into a link span, which is drawn
		// underlined.
		view.setText(Html.fromHtml("<a href=''>" + view.getText().toString()
				+ "</a>"));
	}

	public static void setUnderline(TextView view) {
		view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
}
