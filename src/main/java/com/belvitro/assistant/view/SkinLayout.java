/*
 * Lays a nine-slice background of four corners, four edges and a center behind the children of a
 * RelativeLayout. CreateBmp draws all nine slices into one bitmap the size of the view. The bitmap
 * is cached and rebuilt only after a size change or SetBitmap clears it. dispatchDraw paints that
 * bitmap first and then the children over it. If the view has no width or height yet, the children
 * are drawn without a background.
 */
package com.belvitro.assistant.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belvitro.assistant.R;
import com.belvitro.assistant.config.Constant;
import com.belvitro.assistant.util.SizeUtil;

public class SkinLayout extends RelativeLayout 
{
	public SkinLayout(Context context) 
	{
		super(context);
		init();
	}
	
	public SkinLayout(Context context, AttributeSet attrs)
	{
		super( context, attrs );
		init();
	}
	
	public SkinLayout( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle);
		init();
	}
	
	private void init()
	{		
		m_bmpTL = BitmapFactory.decodeResource(getResources(), R.drawable.popup_tl);
		m_bmpTM = BitmapFactory.decodeResource(getResources(), R.drawable.popup_tm);
		m_bmpTR = BitmapFactory.decodeResource(getResources(), R.drawable.popup_tr);
		
		m_bmpML = BitmapFactory.decodeResource(getResources(), R.drawable.popup_ml);
		m_bmpM = BitmapFactory.decodeResource(getResources(), R.drawable.popup_m);
		m_bmpMR = BitmapFactory.decodeResource(getResources(), R.drawable.popup_mr);
		
		m_bmpBL = BitmapFactory.decodeResource(getResources(), R.drawable.popup_bl);
		m_bmpBM = BitmapFactory.decodeResource(getResources(), R.drawable.popup_bm);
		m_bmpBR = BitmapFactory.decodeResource(getResources(), R.drawable.popup_br);
	}	
	
	/**
	 * Replaces all nine slices in the order top-left, top, top-right, middle-left, center,
	 * middle-right, bottom-left, bottom, bottom-right. It clears the cached background so it is
	 * rebuilt at the next draw, but it requests no redraw.
	 */
	public void SetBitmap( int bmpTL, int bmpTM, int bmpTR, int bmpML, int bmpM, int bmpMR, int bmpBL, int bmpBM, int bmpBR )
	{
		m_bmpTL = BitmapFactory.decodeResource(getResources(), bmpTL);
		m_bmpTM = BitmapFactory.decodeResource(getResources(), bmpTM);
		m_bmpTR = BitmapFactory.decodeResource(getResources(), bmpTR);
		
		m_bmpML = BitmapFactory.decodeResource(getResources(), bmpML);
		m_bmpM = BitmapFactory.decodeResource(getResources(), bmpM);
		m_bmpMR = BitmapFactory.decodeResource(getResources(), bmpMR);
		
		m_bmpBL = BitmapFactory.decodeResource(getResources(), bmpBL);
		m_bmpBM = BitmapFactory.decodeResource(getResources(), bmpBM);
		m_bmpBR = BitmapFactory.decodeResource(getResources(), bmpBR);	
		
		m_bmpBG = null;
	}
	
	private boolean CreateBmp()
	{
		int width = getWidth();
		int height = getHeight();
		
		// A bitmap cannot be created with a zero size, which happens before the first layout.
		if( width <= 0 || height <= 0)
			return false;		
		
		m_bmpBG = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(m_bmpBG);		
		
		int widthTL = (int) (SizeUtil.px2dip(getContext(), m_bmpTL.getWidth()) * Constant.widthScale);
		int heightTL = (int) (SizeUtil.px2dip(getContext(), m_bmpTL.getHeight()) * Constant.widthScale);
		
		Rect rc = new Rect();
		// Slice sizes come from SizeUtil.GetBitmapSize; the top-left corner sits at the origin at
		// that size.
		rc.set( SizeUtil.GetBitmapSize(getContext(), m_bmpTL) );		
		canvas.drawBitmap(m_bmpTL, null, rc, null);
		
		Rect rc2 = SizeUtil.GetBitmapSize(getContext(), m_bmpTM);		
		// The top edge stretches from the top-left corner's right side to the top-right corner's
		// left side, at its own height.
		rc.set(rc.right, 0, width - SizeUtil.GetBitmapSize(getContext(), m_bmpTR).width(), rc2.height());
		canvas.drawBitmap(m_bmpTM, null, rc, null);		
		
		rc2 = SizeUtil.GetBitmapSize(getContext(), m_bmpTR);
		rc.set(rc.right, 0, width, rc2.height());
		canvas.drawBitmap(m_bmpTR, null, rc, null);
		
		rc2 = SizeUtil.GetBitmapSize(getContext(), m_bmpML);
		// The left edge stretches between the bottom of the top-left corner and the top of the
		// bottom-left corner.
		rc.set(0, SizeUtil.GetBitmapSize(getContext(), m_bmpTL).height(), rc2.width(), 
				height - SizeUtil.GetBitmapSize(getContext(), m_bmpBL).height());
		canvas.drawBitmap(m_bmpML, null, rc, null);
		
		rc2 = SizeUtil.GetBitmapSize(getContext(), m_bmpBL);
		// This reads the bottom of the left edge's rectangle, so it has to come right after that
		// edge is set.
		rc.set(0, rc.bottom, rc2.width(), height);
		canvas.drawBitmap(m_bmpBL, null, rc, null);
		
		rc.set(width - SizeUtil.GetBitmapSize(getContext(), m_bmpMR).width(),
				SizeUtil.GetBitmapSize(getContext(), m_bmpTR).height(), width, 
				height - SizeUtil.GetBitmapSize(getContext(), m_bmpBR).height());
		canvas.drawBitmap(m_bmpMR, null, rc, null);
		
		rc2 = SizeUtil.GetBitmapSize(getContext(), m_bmpBM);
		// The bottom edge spans between the two bottom corners; the next step reads its right side
		// to place the bottom-right corner.
		rc.set(SizeUtil.GetBitmapSize(getContext(), m_bmpBL).width(), height - rc2.height(),
				width - SizeUtil.GetBitmapSize(getContext(), m_bmpBR).width(), height);
		canvas.drawBitmap(m_bmpBM, null, rc, null);
				
		rc2 = SizeUtil.GetBitmapSize(getContext(), m_bmpBR);
		rc.set(rc.right, height - rc2.height(), width, height);
		canvas.drawBitmap(m_bmpBR, null, rc, null);		
		
		// The center fills the area inside the edges, inset by the left and right edge widths and
		// by the top and bottom edge heights.
		rc.set( SizeUtil.GetBitmapSize(getContext(), m_bmpML).width(), 
				SizeUtil.GetBitmapSize(getContext(), m_bmpTM).height(), 
				width - SizeUtil.GetBitmapSize(getContext(), m_bmpMR).width(), 
				height - SizeUtil.GetBitmapSize(getContext(), m_bmpBM).height() );
		
		canvas.drawBitmap(m_bmpM, null, rc, null);
		
		return true;
	}
	
	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Forces a rebuild at the new size on the next dispatchDraw.
		m_bmpBG = null;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
	
	@Override
	protected void dispatchDraw( Canvas canvas )
	{
		// In the layout editor a light-gray fill stands in for the skin, and the children are
		// still drawn.
		if( isInEditMode() )
		{
			int width = getWidth();
			int height = getHeight();
			
			Rect rc = new Rect( 0, 0, width, height);
			Paint paint = new Paint();
			paint.setColor(0xFFE0E0E0);
			canvas.drawRect(rc, paint);
			super.dispatchDraw( canvas );
			return;
		}
		
		
		
		if (m_bmpBG == null && m_bmpTL != null)
		{
			if( !CreateBmp() )
			{
				super.dispatchDraw(canvas);
				return;				
			}
			
		}		
		
		// The background is drawn before super.dispatchDraw so the children appear on top of it.
		canvas.drawBitmap(m_bmpBG, 0.0f, 0.0f, null);
		
		super.dispatchDraw( canvas );
	}
	
	Bitmap m_bmpTL;
	Bitmap m_bmpTM;
	Bitmap m_bmpTR;
	
	Bitmap m_bmpML;
	Bitmap m_bmpM;
	Bitmap m_bmpMR;
	
	Bitmap m_bmpBL;
	Bitmap m_bmpBM;
	Bitmap m_bmpBR;
	
	Bitmap m_bmpBG;
}
