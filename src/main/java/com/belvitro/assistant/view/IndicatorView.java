/*
 * Draws a row of page dots centred on the screen width, plus a highlighted dot that slides between
 * them. refreshIndictor takes a pager position and its fractional offset, recomputes the centring,
 * moves the highlight and redraws. The dot count from setIndicatorNum is used in centring only on
 * the next refresh.
 */
package com.belvitro.assistant.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.belvitro.assistant.R;
import com.belvitro.assistant.config.Constant;
import com.belvitro.assistant.util.SizeUtil;

public class IndicatorView extends View {

	private float PIVOT_X = 30;
	private float PIVOT_Y = 30;
	/**
	 * Used as the drawn dot's full side length in pixels, not as a radius.
	 */
	private float RADIUS = 8;
	/**
	 * Computed from the initial RADIUS of 8, so the dot pitch stays 24 px even after the
	 * constructor changes RADIUS.
	 */
	private float LEN = RADIUS * 3;
	private Paint mPaint;
	private Paint mForePaint;
	private Bitmap dotBitmap;
	private Bitmap selectedDotBitmap;
	private int indicatorNum = 4;
	private float offSet;
	private Context context;

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mForePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Resources resources = this.getResources();
		dotBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.vp_dot);
		selectedDotBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.vp_dot2);
		// The dot size is the bitmap width converted to dip, scaled by Constant.widthScale and
		// truncated.
		RADIUS = (int) (SizeUtil.px2dip(context, dotBitmap.getWidth()) * Constant.widthScale);
		computePivotX(context);
	}

	private void computePivotX(Context context) {
		WindowManager windowMgr = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display defaultDisplay = windowMgr.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		defaultDisplay.getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		// Centres the whole row. With a width of 1080, RADIUS 12 and 4 dots, the result is (1080 -
		// (24 + 3 * 24)) / 2 = 492.
		PIVOT_X = (width - (RADIUS * 2 + (indicatorNum - 1) * LEN)) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing is skipped in the layout editor.
		if (isInEditMode())
			return;
		Rect rcSrc = new Rect();
		Rect rcDest = new Rect();
		rcSrc.set(0, 0, dotBitmap.getWidth(), dotBitmap.getHeight());
		for (int i = 0; i < indicatorNum; i++) {
			// Dot i is drawn at PIVOT_X + 24 * i, with its top at PIVOT_Y.
			rcDest.set((int) (PIVOT_X + LEN * i), (int) PIVOT_Y, 0, 0);
			rcDest.right = (int) (rcDest.left + RADIUS);
			rcDest.bottom = (int) (rcDest.top + RADIUS);
			canvas.drawBitmap(dotBitmap, rcSrc, rcDest, mPaint);
		}
		rcDest.set((int) (PIVOT_X + offSet), (int) PIVOT_Y, 0, 0);
		rcDest.right = (int) (rcDest.left + RADIUS);
		rcDest.bottom = (int) (rcDest.top + RADIUS);
		canvas.drawBitmap(selectedDotBitmap, rcSrc, rcDest, mForePaint);
	}

	public void refreshIndictor(int position, float positionOffset,
			int positionOffsetPixels) {
		computePivotX(context);
		// At position 1 with an offset of 0.5, offSet is 24 + 12 = 36 px, halfway between dots 1
		// and 2.
		offSet = LEN * position + LEN * positionOffset;
		invalidate();
	}

	public void setIndicatorNum(int i) {
		// Neither redraws nor recentres until refreshIndictor is next called.
		indicatorNum = i;
	}

}
