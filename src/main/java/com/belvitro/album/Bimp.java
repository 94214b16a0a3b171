package com.belvitro.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * 图片：按需缩小读取相册中的图片
 */
public class Bimp {

	/**
	 * The picture at path, read at the smallest halving that fits in maxWidth x maxHeight.
	 */
	public static Bitmap revitionImageSize(String path, int maxWidth, int maxHeight) throws IOException {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		if (opt.outWidth <= 0) {
			throw new IOException("not a picture: " + path);
		}
		opt.inSampleSize = 1;
		while (opt.outWidth / opt.inSampleSize > maxWidth || opt.outHeight / opt.inSampleSize > maxHeight) {
			opt.inSampleSize *= 2;
		}
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opt);
	}
}
