/*
 * Replaces the standard ProgressBar look with two bitmaps from BitmapCache. The background is
 * stretched over the whole view. The front bitmap is cropped and stretched to progress/max of the
 * width. SetBmp loads only the images whose resource IDs changed and requests a redraw only when
 * one did.
 */
package com.belvitro.assistant.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.belvitro.assistant.util.BitmapCache;

public class SkinProgressbar extends ProgressBar {
	public SkinProgressbar(Context context)
	{
		super(context);
	}
	
	public SkinProgressbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public SkinProgressbar( Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void SetBmp( Resources res, int idBG, int idFront )
	{
		boolean bChanged = false;
		
		// Compares with the last ID used, so calling again with the same IDs costs nothing.
		if( m_idBG != idBG )
		{
			bmpBG = BitmapCache._instance.GetBitmap(res, idBG);
			m_idBG = idBG;
			bChanged = true;
		}
		
		if( m_idFront != idFront )
		{
			bmpFront = BitmapCache._instance.GetBitmap(res, idFront);
			m_idFront = idFront;
			bChanged = true;
		}
		
		if( bChanged )
		{
			invalidate();
		}
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		if( isInEditMode() )
		{
			super.onDraw(canvas);
			return;
		}
		
		try
		{
			int prog = getProgress();
			int max = getMax();
			
			int width = getWidth();
			int height = getHeight();
			
			Rect rcSrc = new Rect();
			Rect rcDest = new Rect();
			
			rcSrc.set(0, 0, bmpBG.getWidth(), bmpBG.getHeight());
			rcDest.set(0, 0, width, height );
			
			canvas.drawBitmap(bmpBG, rcSrc, rcDest, null);
			
			// Guards the division below; with a max of 0 only the background is drawn.
			if( getMax() > 0)
			{
				// Crops the source and the destination by the same share; progress 25 of 100 with
				// a 200-wide image on a 400-wide view copies source 0..50 into 0..100.
				float percent = (float)prog / (float)max;			
				rcSrc.right = (int)(rcSrc.width() * percent);
				rcDest.right = (int)(width * percent);
				
				canvas.drawBitmap(bmpFront, rcSrc, rcDest, null);
			}	
		}
		catch(Exception e)
		{
			// Any exception while drawing ends this draw with whatever was already painted.
			return;
		}
		
	}
	
	Bitmap bmpBG;
	Bitmap bmpFront;
	
	int m_idBG;
	int m_idFront;
}
