/*
 * Draws a three-slice skin background beneath the layout's children, stretching a middle bitmap
 * between fixed-width left and right end caps. SetBmp and SetBmpPush fetch the bitmaps from
 * BitmapCache, and init loads the normal set at construction, while the pressed set stays null
 * until SetBmpPush is called. onTouchEvent sets and clears isPressed and invalidates, and
 * dispatchDraw then picks the pressed set only when it is present.
 */
package com.belvitro.assistant.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.belvitro.assistant.R;
import com.belvitro.assistant.config.Constant;
import com.belvitro.assistant.util.BitmapCache;
import com.belvitro.assistant.util.SizeUtil;

/**
 * Single-line layout whose background is drawn from left, middle and right skin bitmaps,
 * with an optional pressed variant.
 */
public class SkinSingleLineLayout extends RelativeLayout{

	Bitmap m_bmpBGL;
	Bitmap m_bmpBGM;
	Bitmap m_bmpBGR;
	
	/**
	 * Pressed slices are assigned together by SetBmpPush, and dispatchDraw checks only the left
	 * one for null.
	 */
	Bitmap m_bmpBGPushL;
	Bitmap m_bmpBGPushM;
	Bitmap m_bmpBGPushR;
	
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP, this chooses which bitmap set dispatchDraw
	 * paints.
	 */
	boolean isPressed = false;
	
	public SkinSingleLineLayout(Context context) {
		super(context);
		init();
	}

	public SkinSingleLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SkinSingleLineLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void SetBmp(Resources res ,int idFrontL , int idFrontM , int idFrontR)
	{
		m_bmpBGL = BitmapCache._instance.GetBitmap(res, idFrontL);
		m_bmpBGM = BitmapCache._instance.GetBitmap(res, idFrontM);
		m_bmpBGR = BitmapCache._instance.GetBitmap(res, idFrontR);
	}
	
	public void SetBmpPush(Resources res ,int idFrontL , int idFrontM , int idFrontR)
	{
		m_bmpBGPushL = BitmapCache._instance.GetBitmap(res, idFrontL);
		m_bmpBGPushM = BitmapCache._instance.GetBitmap(res, idFrontM);
		m_bmpBGPushR = BitmapCache._instance.GetBitmap(res, idFrontR);
	}
	
	
	protected void init()
	{
		SetBmp(getResources() ,  R.drawable.label_bg_l ,  R.drawable.label_bg_m ,  R.drawable.label_bg_r );
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
    protected void dispatchDraw(Canvas canvas) {
		// In the layout editor a plain gray rectangle fills the view instead of the skin bitmaps.
		if (isInEditMode())
		{
			int w = getWidth();
			int h = getHeight();
			Rect rc = new Rect(0, 0, w, h);
			Paint p = new Paint();
			p.setColor(getResources().getColor(R.color.gray));
			canvas.drawRect(rc, p);
			
			super.dispatchDraw(canvas);
		}
		else
		{
			int w = getWidth();
			int h = getHeight();
			
			// Cap width is the bitmap's pixel width converted to dip, times Constant.widthScale,
			// then truncated; if px2dip gives 10 and widthScale is 1.5, the cap is 15 pixels wide.
			int wl = (int)(SizeUtil.px2dip(getContext(), m_bmpBGL.getWidth())*Constant.widthScale) ;
			int wr = (int)(SizeUtil.px2dip(getContext(), m_bmpBGR.getWidth())*Constant.widthScale) ;
			
			// Each slice is stretched to full height, and the middle fills whatever lies between
			// wl and w - wr.
			Rect rcDest = new Rect(0, 0, wl , h);
			if (isPressed && m_bmpBGPushL != null ) {
				canvas.drawBitmap(m_bmpBGPushL, null, rcDest, null);
				// 画中间块空间
				rcDest.left = rcDest.right;
				rcDest.right = w - wr;
				canvas.drawBitmap(m_bmpBGPushM, null, rcDest, null);
				// 画右侧
				rcDest.left = rcDest.right;
				rcDest.right = w;
				canvas.drawBitmap(m_bmpBGPushR, null, rcDest, null);
			} else {
				canvas.drawBitmap(m_bmpBGL, null, rcDest, null);
				// 画中间块空间
				rcDest.left = rcDest.right;
				rcDest.right = w - wr;
				canvas.drawBitmap(m_bmpBGM, null, rcDest, null);
				// 画右侧
				rcDest.left = rcDest.right;
				rcDest.right = w;
				canvas.drawBitmap(m_bmpBGR, null, rcDest, null);
				
			}
			// Children draw after the background so they appear on top of it.
			super.dispatchDraw(canvas);
		}
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isPressed = true;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			isPressed = false;
			invalidate();
		}
		// Returning the superclass result keeps normal click handling alongside the pressed-state
		// redraw.
		return super.onTouchEvent(event);
	}

}
