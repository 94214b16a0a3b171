/*
 * A text view that draws its text with a paint set up from the mtTextSize and mtColor attributes,
 * and scrolls the text left when it is wider than the view. A Timer started on attach moves it 2
 * px every 50 ms. Once the text has fully left the view, it restarts from the right edge.
 * resetScroll measures the text again after a size change or new text.
 */
package com.belvitro.assistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belvitro.assistant.R;

import java.util.Timer;
import java.util.TimerTask;

public class MarqueTextView extends TextView {

	private int color = Color.RED;
	private float textSize = 30;
	private Paint mPaint;
	private int originalWidth;
	private int textx = 0;
	private boolean isCreated;
	private float textWidth;
	Timer timer;
	public MarqueTextView(Context context) {
		this(context, null);
	}

	public MarqueTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MarqueTextView);
		// Defaults to 30 px and red when the attributes are absent.
		textSize = typedArray.getDimension(R.styleable.MarqueTextView_mtTextSize, textSize);
		color = typedArray.getColor(R.styleable.MarqueTextView_mtColor, color);
		mPaint = new Paint();
		mPaint.setColor(color);
		mPaint.setTextSize(textSize);
	}
	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		 timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Text that fits stays still at x 0.
				if (textWidth <= originalWidth)
					return;
				textx = textx - 2;
				// For a 300 px view with 500 px of text, the text starts at 300 and passes -500
				// after 400 steps, which is 20 s, and then jumps back to 300.
				if (textx <= -textWidth)
					textx = originalWidth;
				// postInvalidate is used because this runs on the timer thread.
				postInvalidate();
			}
		}, 50, 50);
	}

	@Override
	protected void onDetachedFromWindow() {
		timer.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = getText().toString();
		int height = getHeight();
		Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
		// Centres the text vertically. With a height of 60, top -28 and bottom 8, the baseline is
		// (60 - 8 - 28) / 2 + 28 = 40.
		int baseline = (height - fontMetrics.bottom + fontMetrics.top) / 2
				- fontMetrics.top;
		mPaint.setAntiAlias(true);
		canvas.drawText(text, textx, baseline, mPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetScroll();
	}
	
	private void resetScroll() {
		// mPaint is still null if setText runs from the superclass constructor.
		if(null != mPaint){
			textWidth = mPaint.measureText(getText()
					.toString());
			originalWidth = this.getWidth();
			if (textWidth > originalWidth) {
				textx = originalWidth;
			} else {
				textx = 0;
			}
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		resetScroll();
		invalidate();
	}
	
}
