/*
 * Draws a row of stars in which each star is a background bitmap, and a highlight bitmap is laid
 * over it up to the current rating. Whole rating units fill whole stars, and the fractional part
 * fills part of the next star from its left edge. Both bitmaps come from BitmapCache. Their drawn
 * size is the bitmap size times m_fScale, which onSizeChanged sets so the stars fit the view
 * height.
 */
package com.belvitro.assistant.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belvitro.assistant.R;
import com.belvitro.assistant.util.BitmapCache;

public class RatingStar extends View 
{	
	public RatingStar(Context context) 
	{
		super(context);
		init();
	}
	
	public RatingStar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	void init()
	{		
		m_starBg = BitmapCache._instance.GetBitmap(getResources(), R.drawable.rating);
		m_starLight = BitmapCache._instance.GetBitmap(getResources(), R.drawable.rating2); 		
		m_nStarCount = 5;
		m_fRatingValue = 0.0f;
		m_fScale = 1.0f;
		m_fStarDist = 0.5f;
	}
	
	public void SetAlignCenter(boolean bCenter)
	{
		m_bCenter = bCenter;
		invalidate();
	}
	
	 @Override 
	 protected void onDraw(Canvas canvas) 
	 {
		super.onDraw(canvas);
		
		if( isInEditMode())
		{
			return;
		}
		
		int nWidth = getWidth();
		int starwidth = (int) ((float)m_starBg.getWidth() * m_fScale);
		int starheight = (int) ((float)m_starBg.getHeight() * m_fScale);
		
		Rect src = new Rect();
		Rect dst2 = new Rect();
		
		float fValue = m_fRatingValue;
		
		int x = 0;
		if( m_bCenter )
		{	
			// Row width is count*w + (count-1)*w*dist, so 5 stars of width 20 with spacing 0.5
			// take 140; in a view 200 wide the first star starts at (200-140)/2 = 30.
			x = (int) (m_nStarCount * starwidth + (m_nStarCount - 1) * starwidth *m_fStarDist);
			x = (nWidth - x) / 2;	
		}
		
		Rect dst = new Rect( x, 0, x + starwidth, starheight );
		for( int i = 0; i < m_nStarCount; i++ )
		{
			canvas.drawBitmap(m_starBg, null, dst, null);
			
			// fValue drops by one per star, so a rating of 3.4 fills stars 1 to 3, fills 40% of
			// star 4 (fValue 0.4) and leaves star 5 (fValue -0.6) as background only.
			if( fValue < 1.0f)
			{
				if( fValue > 0.0f )
				{
					// fValue is strictly between 0 and 1 here, so this fraction equals fValue
					// itself.
					float percent = fValue - (int)fValue;
					
					src.set(0, 0, (int)(m_starBg.getWidth()*percent), m_starBg.getHeight() );
					dst2.set(dst.left, dst.top, (int)(dst.left + starwidth *percent), dst.top + starheight);					
					canvas.drawBitmap(m_starLight, src, dst2, null);
				}
			}else
			{
				canvas.drawBitmap(m_starLight, null, dst, null);
			}
			
			// Advances by one star width plus the gap, so a 20-wide star with spacing 0.5 moves 30
			// pixels.
			dst.offset( (int)(starwidth + starwidth * m_fStarDist), 0 );
			fValue -= 1.0f;
		}
	 }
	
	public void setRating(float fRating)
	{
		m_fRatingValue = fRating;
		invalidate();
	}
	
	 Bitmap m_starBg;
	 Bitmap m_starLight;
	 
	 int m_nStarCount;
	 float m_fRatingValue;
	 float m_fScale;
	 float m_fStarDist;
	 boolean m_bCenter = false;
	 
	 @Override
	 protected void onSizeChanged(int w, int h, int oldw, int oldh)
	 {
		 super.onSizeChanged(w, h, oldw, oldh);
		 if( !isInEditMode() )
		 {
			 // Makes the star height match the view height; a 40-pixel-high view with 20-pixel
			 // bitmaps gives scale 2. In edit mode the scale stays at 1.
			 m_fScale = (float)h / m_starBg.getHeight();
		 }
	 }


    
}
