/*
 * Layout that paints a translucent gray rectangle behind its children. The rectangle covers the
 * full area when AppConfig.overlayMode is 0, and only the top two thirds otherwise.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TransparentPanel extends RelativeLayout {

	private Paint innerPaint, borderPaint;

	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TransparentPanel(Context context) {
		super(context);
		init();
	}

	private void init() {
		innerPaint = new Paint();
		innerPaint.setARGB(225, 75, 75, 75); //gray
		innerPaint.setAntiAlias(true);

		borderPaint = new Paint();
		borderPaint.setARGB(255, 255, 255, 255);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);   
		borderPaint.setStrokeWidth(2);   
	}

	public void setInnerPaint(Paint innerPaint) {
		this.innerPaint = innerPaint;
	}  

	public void setBorderPaint(Paint borderPaint) {
		this.borderPaint = borderPaint;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		RectF drawRect = new RectF();
		if (AppConfig.overlayMode == 0) {
			drawRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		} else {
			// Integer division happens before the multiply, so a height of 100 gives 33 * 2 = 66.
			drawRect.set(0, 0, getMeasuredWidth(), (getMeasuredHeight() / 3) * 2);
		}
		canvas.drawRect(drawRect, innerPaint);
		// The background is drawn first, so the children render on top of it.
		super.dispatchDraw(canvas);
	}
}
