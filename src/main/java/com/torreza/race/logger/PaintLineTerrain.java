package com.torreza.race.logger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Status strip of the main screen: two lines of text in each corner, the corner being the
 * SatViewModes value they were set for. Nothing is drawn while enabled is off.
 */
public final class PaintLineTerrain extends View {

	public boolean enabled = true;

	private final String[][] lines = new String[4][];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PaintLineTerrain(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
		paint.setTextSize(14f * context.getResources().getDisplayMetrics().scaledDensity);
		setMinimumHeight((int) (4 * paint.getFontSpacing()));
	}

	public final void setValues(int mode, String line1, String line2) {
		lines[mode] = new String[] { line1, line2 };
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!enabled) {
			return;
		}
		float step = paint.getFontSpacing();
		for (int corner = 0; corner < lines.length; corner++) {
			if (lines[corner] == null) {
				continue;
			}
			boolean right = corner % 2 == 1;
			paint.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
			float x = right ? getWidth() - 4 : 4;
			float y = corner < 2 ? step : getHeight() - step - paint.descent();
			canvas.drawText(lines[corner][0], x, y, paint);
			canvas.drawText(lines[corner][1], x, y + step, paint);
		}
	}
}
