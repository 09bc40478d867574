// Stand-in for AChartEngine's GraphicalView: draws the dataset as a plain line chart (axes with
// their titles and value ranges, optional grid, one coloured line per series, titled in its colour)
// and, when clicks are enabled, tells which point the last touch selected.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GraphicalView extends View {

    private static final int[] COLORS = {Color.CYAN, Color.YELLOW, Color.MAGENTA, Color.GREEN};
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String timeFormat;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Where the last drawing put the values (left, bottom, pixels per x and per y unit, minimum x
    // and y), and the last touch.
    private float plotLeft, plotBottom, pixelsPerX, pixelsPerY;
    private double plotMinX, plotMinY;
    private float touchX = Float.NaN, touchY = Float.NaN;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String timeFormat) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.timeFormat = timeFormat;
    }

    public void repaint() {
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.touchX = event.getX();
        this.touchY = event.getY();
        return super.onTouchEvent(event);
    }

    /** The point nearest to the last touch, within the selectable buffer, or null. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        if (!this.renderer.isClickEnabled() || Float.isNaN(this.touchX)) {
            return null;
        }
        SeriesSelection nearest = null;
        double best = this.renderer.getSelectableBuffer();
        for (int s = 0; s < this.dataset.getSeriesCount(); s++) {
            XYSeries series = this.dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double dx = this.plotLeft + (series.getX(i) - this.plotMinX) * this.pixelsPerX - this.touchX;
                double dy = this.plotBottom - (series.getY(i) - this.plotMinY) * this.pixelsPerY - this.touchY;
                double distance = Math.hypot(dx, dy);
                if (distance <= best) {
                    best = distance;
                    nearest = new SeriesSelection(series.getX(i), series.getY(i));
                }
            }
        }
        return nearest;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.renderer.isApplyBackgroundColor()) {
            canvas.drawColor(this.renderer.getBackgroundColor());
        }
        int[] margins = this.renderer.getMargins();
        float left = margins[1];
        float top = margins[0];
        float right = getWidth() - margins[3];
        float bottom = getHeight() - margins[2];
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < this.dataset.getSeriesCount(); s++) {
            XYSeries series = this.dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        this.paint.setColor(Color.LTGRAY);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(1);
        canvas.drawLine(left, top, left, bottom, this.paint);
        canvas.drawLine(left, bottom, right, bottom, this.paint);
        if (this.renderer.isShowGrid()) {
            for (int i = 1; i <= 4; i++) {
                float gx = left + (right - left) * i / 4;
                float gy = bottom - (bottom - top) * i / 4;
                canvas.drawLine(gx, top, gx, bottom, this.paint);
                canvas.drawLine(left, gy, right, gy, this.paint);
            }
        }
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextSize(this.renderer.getAxisTitleTextSize());
        this.paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(this.renderer.getXTitle(), (left + right) / 2, getHeight() - 2, this.paint);
        canvas.save();
        canvas.rotate(-90, this.paint.getTextSize(), (top + bottom) / 2);
        canvas.drawText(this.renderer.getYTitle(), this.paint.getTextSize(), (top + bottom) / 2, this.paint);
        canvas.restore();
        if (minX > maxX) {
            return;
        }
        this.paint.setTextSize(this.renderer.getLabelsTextSize());
        this.paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(xLabel(minX), left, bottom + this.paint.getTextSize(), this.paint);
        this.paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(xLabel(maxX), right, bottom + this.paint.getTextSize(), this.paint);
        DecimalFormat yFormat = new DecimalFormat("0.#");
        canvas.drawText(yFormat.format(minY), left - 2, bottom, this.paint);
        canvas.drawText(yFormat.format(maxY), left - 2, top + this.paint.getTextSize(), this.paint);
        double spanX = maxX > minX ? maxX - minX : 1;
        double spanY = maxY > minY ? maxY - minY : 1;
        this.plotLeft = left;
        this.plotBottom = bottom;
        this.pixelsPerX = (float) ((right - left) / spanX);
        this.pixelsPerY = (float) ((bottom - top) / spanY);
        this.plotMinX = minX;
        this.plotMinY = minY;
        for (int s = 0; s < this.dataset.getSeriesCount(); s++) {
            XYSeries series = this.dataset.getSeriesAt(s);
            this.paint.setColor(COLORS[s % COLORS.length]);
            Path path = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = (float) (left + (series.getX(i) - minX) / spanX * (right - left));
                float y = (float) (bottom - (series.getY(i) - minY) / spanY * (bottom - top));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                if (this.renderer.getPointSize() > 0) {
                    canvas.drawCircle(x, y, this.renderer.getPointSize() / 2, this.paint);
                }
            }
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(2);
            canvas.drawPath(path, this.paint);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setTextSize(this.renderer.getLegendTextSize());
            canvas.drawText(series.getTitle(), right, top + this.paint.getTextSize() * (s + 1), this.paint);
        }
    }

    private String xLabel(double x) {
        if (this.timeFormat != null) {
            return new SimpleDateFormat(this.timeFormat).format(new Date((long) x));
        }
        return new DecimalFormat("0.#").format(x);
    }
}
