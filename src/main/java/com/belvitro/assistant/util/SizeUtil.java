/*
 * Sizes views from bitmaps, image resources or given numbers by multiplying by
 * Constant.widthScale, a factor shared from config. Some methods first turn bitmap pixels into dp
 * using the screen density, while others scale raw pixels or resource bounds. Every result is
 * truncated to int.
 */
package com.belvitro.assistant.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.belvitro.assistant.config.Constant;

public class SizeUtil {
	// 根据图片宽高大小等比缩放图片
	public static ViewGroup.LayoutParams getSize(Bitmap bitmap, ViewGroup.LayoutParams layoutParams) {
		// Scales raw pixels with no dp step, for example widthScale 1.5 and height 100 give 150;
		// the passed params are changed in place and returned.
		layoutParams.height = (int) (Constant.widthScale * bitmap.getHeight());
		layoutParams.width = (int) (Constant.widthScale * bitmap.getWidth());
		return layoutParams;
	}

	public static void setSize(Bitmap bitmap, View view) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// Pixels become dp first and are then scaled, so the result differs from getSize on
		// high-density screens.
		layoutParams.height = (int) (Constant.widthScale * px2dip(view.getContext(), bitmap.getHeight()));
		layoutParams.width = (int) (Constant.widthScale * px2dip(view.getContext(), bitmap.getWidth()));
		view.setLayoutParams(layoutParams);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values, for example 3dp at density 1.5
		// gives 4.5 + 0.5, which is 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// For example, 100px at density 1.5 gives 66.67 + 0.5, which truncates to 67.
		return (int) (pxValue / scale + 0.5f);
	}

	public static void setSize(Resources res, View view, int imgRes) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Only the bounds are read into outWidth and outHeight; no pixels are loaded.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, imgRes, opt);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp == null) {
				// A view with no layout params yet receives list-row params.
				lp = new AbsListView.LayoutParams(0, 0);
			}
			lp.height = (int) (Constant.widthScale * opt.outHeight);
			lp.width = (int) (Constant.widthScale * opt.outWidth);
			// A zero width becomes 1, while the height may still be 0.
			if (lp.width == 0) {
				lp.width = 1;
			}

			view.setLayoutParams(lp);
		} catch (java.lang.RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setSubjectIconSize(Resources res, View view, int imgRes, int iMarginRight) {
		Bitmap bm = BitmapFactory.decodeResource(res, imgRes);

		// The view must have RelativeLayout params, or the cast throws.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.height = (int) (Constant.widthScale * px2dip(view.getContext(), bm.getHeight()));
		lp.width = (int) (Constant.widthScale * px2dip(view.getContext(), bm.getWidth()));
		// Sets the right margin and resets the other margins to 0.
		lp.setMargins(0, 0, iMarginRight, 0);
		view.setLayoutParams(lp);
		// The decoded bitmap was needed only for its size, so it is released here.
		bm.recycle();
	}

	public static void setHeight(Bitmap bitmap, View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = (int) (Constant.widthScale * px2dip(view.getContext(), bitmap.getHeight()));
		view.setLayoutParams(lp);
	}

	public static void setWidth(Bitmap bitmap, View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = (int) (Constant.widthScale * px2dip(view.getContext(), bitmap.getWidth()));
		view.setLayoutParams(lp);
	}

	public static void setSize(int width, int height, View view) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new AbsListView.LayoutParams(0, 0);
		}
		layoutParams.width = (int) (Constant.widthScale * width);
		layoutParams.height = (int) (Constant.widthScale * height);
		view.setLayoutParams(layoutParams);
	}

	public static void setScaleWidth(int width, View view) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		BitmapDrawable d = (BitmapDrawable) view.getBackground();
		// The view's background must be a BitmapDrawable. For example, a 200x100 bitmap with width
		// 300 and widthScale 1 gives 300x150.
		float scale = (float) (d.getBitmap().getHeight()) / d.getBitmap().getWidth();
		layoutParams.width = (int) (Constant.widthScale * width);
		layoutParams.height = (int) ((layoutParams.width) * scale);
		view.setLayoutParams(layoutParams);
	}

	public static Rect GetBitmapSize(Context ctx, Bitmap pic) {
		// Uses the dp step, unlike the resource overload below, which scales raw bounds.
		int width = (int) (Constant.widthScale * SizeUtil.px2dip(ctx, pic.getWidth()));
		int height = (int) (Constant.widthScale * SizeUtil.px2dip(ctx, pic.getHeight()));
		return new Rect(0, 0, width, height);
	}

	public static Rect GetBitmapSize(Context ctx, Resources res, int resid) {
		Rect rect = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resid, opt);
			// If decoding throws before this point, the method returns null.
			rect = new Rect(0, 0, 0, 0);
			rect.right = (int) (Constant.widthScale * opt.outWidth);
			rect.bottom = (int) (Constant.widthScale * opt.outHeight);
		} catch (java.lang.RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rect;
	}
}
