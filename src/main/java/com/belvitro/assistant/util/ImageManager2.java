package com.belvitro.assistant.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.belvitro.album.Bimp;

/**
 * 本地图片显示：把文件中的图片缩小到显示大小放进ImageView
 */
public class ImageManager2 {
	private static final ImageManager2 INSTANCE = new ImageManager2();

	public static ImageManager2 from(Context context) {
		return INSTANCE;
	}

	/**
	 * Shows the picture at filePath read at about width x height, or defaultResId when it can't be read.
	 */
	public void displayImage(ImageView imageView, String filePath, int defaultResId, int width, int height) {
		Bitmap bmp = null;
		try {
			bmp = Bimp.revitionImageSize(filePath, width, height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bmp == null) {
			imageView.setImageResource(defaultResId);
		} else {
			imageView.setImageBitmap(bmp);
		}
	}
}
