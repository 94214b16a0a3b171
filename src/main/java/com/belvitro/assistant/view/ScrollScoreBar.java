/*
 * Turns the score bar into a slider. A knob bitmap is scaled to the bar height and placed along
 * the bar in proportion to the value. Touch down and move events set the value from the finger's x
 * position. The knob width is worked out in CreateBmp, which DrawBg triggers when the cached
 * bitmaps are empty, so DrawBg has to run before the knob is positioned.
 */
package com.belvitro.assistant.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belvitro.assistant.R;
import com.belvitro.assistant.util.SizeUtil;

public class ScrollScoreBar extends ScoreBar 
{
	public ScrollScoreBar(Context context) 
	{
		super(context);
	}
	
	public ScrollScoreBar( Context context, AttributeSet attrs)
	{
		super( context, attrs);
	}
	
	public ScrollScoreBar( Context context, AttributeSet attrs, int defStyle)
	{
		super( context, attrs, defStyle);
	}
	
	@Override
	protected void init()
	{
		super.init();
		m_bmpBtn = BitmapFactory.decodeResource(getResources(), R.drawable.scorebarbtn);
	}
	
	@Override
	protected void CreateBmp()
	{
		super.CreateBmp();
		
		int width = getWidth();
		int height = getHeight();
		
		Rect rc = SizeUtil.GetBitmapSize(getContext(), m_bmpBtn);
		// Scales the knob to the full bar height while keeping its aspect ratio, so the knob width
		// depends on the view height.
		float fScale = (float)height / rc.height();
		
		m_btnwidth = (int) (rc.width() * fScale);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if( isInEditMode() )
		{
			super.onDraw(canvas);
		}
		else
		{
			DrawBg(canvas);
			
			int width = getWidth();
			int height = getHeight();
			
			Rect rc = new Rect(0, 0, 0, 0);
			rc.bottom = height;
			rc.right = m_btnwidth;
			// The knob's left edge travels over width minus knob width; value 50 of 100 on a
			// 300-wide bar with a 40-wide knob puts it at 130.
			rc.offsetTo((int)((width - m_btnwidth) * m_fValue / m_fMax), 0);
			canvas.drawBitmap(m_bmpBtn, null, rc, null);		
			
			DrawText(canvas);
		}		
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = super.onTouchEvent(event);
		// Only sets the value when the base View did not handle the event.
		if( ret == false )
		{
			int x;
			int y;
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				x = (int) event.getX();
				y = (int) event.getY();
				
				int width = getWidth();
				int left = m_btnwidth / 2 ;
				// Half a knob is kept clear at each end, so a touch at x centers the knob under
				// the finger.
				int right = width - left;
				
				if( x <= left)
					m_fValue = 0.0;
				else if( x >=right )
					m_fValue = m_fMax;
				else
				{					
					// This is the inverse of the drawing formula; at x 150, left 20 and width 300
					// it gives 100*130/260 = 50.
					m_fValue = m_fMax * (x - left) / (width - m_btnwidth); 
				}
				break;
			default:
				break;
			}
			
			invalidate();
		}
		// Always claims the event so that the move events of the same gesture keep arriving.
		return true;
	}
		
	int m_btnwidth;
	Bitmap m_bmpBtn;
}
