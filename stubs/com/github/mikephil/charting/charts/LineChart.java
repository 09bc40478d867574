// Stand-in for MPAndroidChart v3's LineChart: draws each data set as a line scaled to the view,
// with its label; a touch highlights the entry nearest to it and shows the marker view there.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class LineChart extends View {

    private static final int[] COLORS = {Color.rgb(0x1e, 0x88, 0xe5), Color.rgb(0xe5, 0x39, 0x35), Color.rgb(0x43, 0xa0, 0x47)};
    private static final float PADDING = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private MarkerView marker;
    private Entry highlighted;
    private float minX, maxX, minY, maxY;

    public LineChart(Context context) {
        super(context);
        this.paint.setTextSize(24);
    }

    public void setData(LineData data) {
        this.data = data;
        this.minX = this.minY = Float.MAX_VALUE;
        this.maxX = this.maxY = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                this.minX = Math.min(this.minX, e.getX());
                this.maxX = Math.max(this.maxX, e.getX());
                this.minY = Math.min(this.minY, e.getY());
                this.maxY = Math.max(this.maxY, e.getY());
            }
        }
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    private float screenX(float x) {
        return PADDING + (x - this.minX) / (this.maxX > this.minX ? this.maxX - this.minX : 1) * (getWidth() - 2 * PADDING);
    }

    private float screenY(float y) {
        return getHeight() - PADDING - (y - this.minY) / (this.maxY > this.minY ? this.maxY - this.minY : 1) * (getHeight() - 2 * PADDING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.data == null) {
            return false;
        }
        float best = Float.MAX_VALUE;
        for (LineDataSet set : this.data.getDataSets()) {
            for (Entry e : set.getValues()) {
                float distance = Math.abs(screenX(e.getX()) - event.getX());
                if (distance < best) {
                    best = distance;
                    this.highlighted = e;
                }
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.data == null) {
            return;
        }
        this.paint.setColor(Color.GRAY);
        canvas.drawLine(PADDING, getHeight() - PADDING, getWidth() - PADDING, getHeight() - PADDING, this.paint);
        canvas.drawLine(PADDING, PADDING, PADDING, getHeight() - PADDING, this.paint);
        int index = 0;
        for (LineDataSet set : this.data.getDataSets()) {
            this.paint.setColor(COLORS[index % COLORS.length]);
            Entry previous = null;
            for (Entry e : set.getValues()) {
                if (previous != null) {
                    canvas.drawLine(screenX(previous.getX()), screenY(previous.getY()), screenX(e.getX()), screenY(e.getY()), this.paint);
                }
                previous = e;
            }
            canvas.drawText(set.getLabel(), PADDING, PADDING * (index + 1) - 8, this.paint);
            index++;
        }
        if (this.marker != null && this.highlighted != null) {
            this.marker.refreshContent(this.highlighted, new Highlight());
            MPPointF offset = this.marker.getOffset();
            canvas.save();
            canvas.translate(screenX(this.highlighted.getX()) + offset.x, screenY(this.highlighted.getY()) + offset.y);
            this.marker.draw(canvas);
            canvas.restore();
        }
    }
}
