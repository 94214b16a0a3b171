/*
 * Turns matches of a caller-given regex into ImageSpans over a SpannableString of the same text,
 * so the characters stay and a picture is drawn in their place. The first form looks up a drawable
 * resource named exactly as the match; the second looks the match up in a map of addresses and
 * downloads it. A match with no resource, no address or no loaded bitmap stays as plain text.
 */
package com.belvitro.assistant.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文本中的表情代码（如 f004）显示为同名的表情图片
 */
public class ExpressionUtil {

	public static SpannableString getExpressionString(Context context, String text, String regex) {
		SpannableString spannableString = new SpannableString(text);
		Matcher matcher = Pattern.compile(regex).matcher(text);
		while (matcher.find()) {
			// getIdentifier returns 0 when no drawable has that name, which leaves that match as
			// text.
			int resId = context.getResources().getIdentifier(matcher.group(), "drawable", context.getPackageName());
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	/**
	 * 图文：文本前 length 个字符中的图片标签（如 [image01]）显示为 images 中该标签的网络图片，宽不超过 screenWidth。
	 * 同步下载图片，须在后台线程调用
	 */
	public static SpannableString getExpressionString(Context context, String text, String regex,
			Map<String, String> images, int length, int screenWidth) {
		SpannableString spannableString = new SpannableString(text);
		// The search covers only [0, length); a length above text.length() makes region throw
		// IndexOutOfBoundsException.
		Matcher matcher = Pattern.compile(regex).matcher(text).region(0, length);
		while (matcher.find()) {
			String url = images.get(matcher.group());
			Bitmap bitmap = url == null ? null : ImageLoader.getInstance().loadImageSync(url);
			if (bitmap != null) {
				Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
				int width = Math.min(bitmap.getWidth(), screenWidth);
				// Height keeps the aspect ratio: a 1000x500 bitmap with screenWidth 720 gets width
				// 720 and height 500 * 720 / 1000 = 360.
				drawable.setBounds(0, 0, width, bitmap.getHeight() * width / bitmap.getWidth());
				spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}
}
