/*
 * Draws a horizontal bar from three-slice images, where a left cap, a stretched middle and a right
 * cap are used both for the track and for the fill. CreateBmp joins the slices into two bitmaps
 * the size of the view. DrawBg builds them the first time they are needed and keeps them until the
 * size or the images change. On each draw the fill is clipped to m_fValue/m_fMax of the width, and
 * the whole value can be shown as right-aligned percent text. Subclasses override init, CreateBmp
 * and onDraw and reuse DrawBg and DrawText.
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
import android.view.View;

import com.belvitro.assistant.R;
import com.belvitro.assistant.config.Constant;
import com.belvitro.assistant.util.SizeUtil;

public class ScoreBar extends View 
{
	public ScoreBar(Context context)
	{
		super( context );
		init();
	}
	
	public ScoreBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public ScoreBar( Context context, AttributeSet attrs, int defStyle)
	{
		super( context, attrs, defStyle);
		init();
	}
	
	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Drops the composed bitmaps so the next DrawBg rebuilds them at the new size.
		m_bmpBG = null;
		m_bmpFront = null;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(isInEditMode())
		{
			int width = this.getWidth();
			int height = getHeight();
			Rect rc = new Rect( 0, 0, width, height);
			Paint paint = new Paint();
			canvas.drawRect(rc, paint);
			return;
		}
		
		
		super.onDraw(canvas);
		
		DrawBg(canvas);
		DrawText(canvas);
		
	}
	
	protected void DrawBg( Canvas canvas)
	{
		// The composed bitmaps are rebuilt only while the background slices are loaded.
		if( m_bmpBG == null && m_bmpBGL != null && m_bmpBGM != null && m_bmpBGR != null )
		{
			CreateBmp();
		}
		
		int width = getWidth();
		int height = getHeight();		
		Rect rc = new Rect(0, 0, width, height);	
		
		// The source and destination rectangles are the same, so the cached bitmap is copied pixel
		// for pixel without scaling.
		canvas.drawBitmap(m_bmpBG, rc, rc, null);
		
		// Only the left share of the fill is copied; value 30 of max 100 on a 300-wide bar gives a
		// right edge of 90, and the fill image is cropped, not squeezed.
		rc.right = (int)(rc.right * m_fValue / m_fMax);		
		canvas.drawBitmap(m_bmpFront, rc, rc, null);
		
	}
	
	protected void DrawText( Canvas canvas )
	{
		int width = getWidth();
		int height = getHeight();
		
		Rect rc = new Rect();
		rc.set(0, 0, width, height);
		
		Paint paint = new Paint();
		paint.setColor(0xFF626262);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(SizeUtil.dip2px(getContext(), 16));
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Puts the baseline so the text box is centered vertically; with height 40, fm.top -15 and
		// fm.bottom 4 this gives (40-4-15)/2 = 10, plus 15 = baseline 25.
		int y = rc.top + (rc.bottom - rc.top - fm.bottom + fm.top) / 2 - fm.top;
		// Shows the integer part of the value with a percent sign whatever the max is, so 73.9
		// shows "73%".
		String str = String.format("%d%%", (int)m_fValue);
		if( m_bShowText == true)
			canvas.drawText(str, rc.right, y, paint);
	}
	
	public void SetValue( double fValue )
	{
		m_fValue = fValue;
		invalidate();
	}
	
	public double GetValue()
	{
		return m_fValue;
	}
	
	public void SetBmp( Resources res, int idFrontL, int idFrontM, int idFrontR )
	{
		m_bmpFrontL = BitmapFactory.decodeResource(res,  idFrontL);
		m_bmpFrontM = BitmapFactory.decodeResource(res,  idFrontM);
		m_bmpFrontR = BitmapFactory.decodeResource(res,  idFrontR);
		// Clears the cache so the new fill slices are used at the next draw; no redraw is
		// requested here.
		m_bmpBG = null;
		m_bmpFront = null;
	}
	
	public void SetBmpBG( Resources res, int idBGL, int idBGM, int idBGR )
	{
		m_bmpBGL = BitmapFactory.decodeResource(res, idBGL);
		m_bmpBGM = BitmapFactory.decodeResource(res, idBGM);
		m_bmpBGR = BitmapFactory.decodeResource(res, idBGR);
		m_bmpBG = null;
		m_bmpFront = null;
	}
	
	public void SetShowText( boolean bShow )
	{
		// The change appears only at the next redraw, because no invalidate is called.
		m_bShowText = bShow;
	}
	
	protected void CreateBmp()
	{
		int width = getWidth();
		int height = getHeight();
		
		// The cap widths come from each background cap's pixel width passed through
		// SizeUtil.px2dip and multiplied by Constant.widthScale. The middle slice is stretched
		// over whatever width is left between them.
		int widthl = (int)(SizeUtil.px2dip(getContext(), m_bmpBGL.getWidth()) * Constant.widthScale);
		int widthr = (int)(SizeUtil.px2dip(getContext(), m_bmpBGR.getWidth()) * Constant.widthScale);
		
		m_bmpBG = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(m_bmpBG);
		
		Rect rcDest = new Rect( 0, 0, widthl, height );
		canvas.drawBitmap(m_bmpBGL, null, rcDest, null);
		
		rcDest.left = rcDest.right;
		rcDest.right = width - widthr;
		canvas.drawBitmap(m_bmpBGM, null, rcDest, null);
		
		rcDest.left = rcDest.right;
		rcDest.right = width;
		canvas.drawBitmap(m_bmpBGR, null, rcDest, null);
		
		
		m_bmpFront = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvasFront = new Canvas(m_bmpFront);
		
		// The fill uses the background's cap widths so both layers line up edge to edge.
		Rect rcDestFront = new Rect(0, 0, widthl, height);		
		canvasFront.drawBitmap(m_bmpFrontL, null, rcDestFront, null);		
		rcDestFront.left = rcDestFront.right;
		rcDestFront.right = width - widthr;		
		canvasFront.drawBitmap(m_bmpFrontM, null, rcDestFront, null);		
		rcDestFront.left = rcDestFront.right;
		rcDestFront.right = width;		
		canvasFront.drawBitmap(m_bmpFrontR, null, rcDestFront, null);
		
	}
	
	protected void init()
	{
		m_bmpBGL = BitmapFactory.decodeResource(getResources(), R.drawable.score_game_bg_l);
		m_bmpBGM = BitmapFactory.decodeResource(getResources(), R.drawable.score_game_bg_m);
		m_bmpBGR = BitmapFactory.decodeResource(getResources(), R.drawable.score_game_bg_r);
		
		m_bmpFrontL = BitmapFactory.decodeResource(getResources(), R.drawable.score_game_1_l);
		m_bmpFrontM = BitmapFactory.decodeResource(getResources(), R.drawable.score_game_1_m);
		m_bmpFrontR = BitmapFactory.decodeResource(getResources(), R.drawable.score_game_1_r);
	}
	
	/**
	 * Defaults give a half-filled bar of 50 out of 100 until SetValue or setMax is called.
	 */
	double m_fMax = 100;
	double m_fValue = 50;
	Bitmap m_bmpBG;
	Bitmap m_bmpFront;
	
	Bitmap m_bmpBGL;
	Bitmap m_bmpBGM;
	Bitmap m_bmpBGR;
	
	Bitmap m_bmpFrontL;
	Bitmap m_bmpFrontM;
	Bitmap m_bmpFrontR;
	
	boolean m_bShowText = true;
	
	public void setMax(double fMax)
	{
		this.m_fMax = fMax;
		invalidate();
	}
}
