/*
 * Wraps Universal-Image-Loader's displayImage with options built on each call from a type code.
 * Avatar types get one placeholder and every other type another, used for empty addresses and
 * failed loads; every type is cached on disk and all but type 8 also in memory.
 */
package com.belvitro.assistant.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvitro.assistant.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载（Universal-Image-Loader）。type：1、4、7 为用户头像，2 为普通内容图片，3 为专辑图，8 为大图
 */
public class ImageUtil {

	private static DisplayImageOptions options(int type) {
		int def = (type == 1 || type == 4 || type == 7) ? R.drawable.usericobg : R.drawable.app_icon_def;
		return new DisplayImageOptions.Builder().showImageForEmptyUri(def).showImageOnFail(def)
				.cacheInMemory(type != 8).cacheOnDisk(true).build();
	}

	public static void syncLoaderImage(String url, ImageView imageView, int type) {
		ImageLoader.getInstance().displayImage(url, imageView, options(type));
	}

	/**
	 * 加载后按图片比例调整宽度，sizeView 不为空时其高度随图片
	 */
	public static void syncLoaderImageAutoSize(String url, ImageView imageView, final View sizeView, int type) {
		ImageLoader.getInstance().displayImage(url, imageView, options(type), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				// A missing layout or a zero-height bitmap is skipped so the division below never
				// divides by zero.
				if (lp == null || bitmap.getHeight() == 0) {
					return;
				}
				// Width follows the height already set: a 100-pixel-high view showing a 400x200
				// bitmap gets 100 * 400 / 200 = 200.
				lp.width = lp.height * bitmap.getWidth() / bitmap.getHeight();
				view.setLayoutParams(lp);
				if (sizeView != null && sizeView.getLayoutParams() != null) {
					sizeView.getLayoutParams().height = lp.height;
					sizeView.requestLayout();
				}
			}
		});
	}
}
