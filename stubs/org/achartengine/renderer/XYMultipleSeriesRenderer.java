// Stand-in for AChartEngine: how a chart is drawn (background, margins, axis titles, text sizes,
// point size, grid) and whether its points can be selected.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

public class XYMultipleSeriesRenderer implements Serializable {

    private float labelsTextSize = 10;
    private float legendTextSize = 12;
    private float axisTitleTextSize = 12;
    private int[] margins = {20, 30, 10, 20};
    private String xTitle = "";
    private String yTitle = "";
    private boolean applyBackgroundColor;
    private int backgroundColor = Color.BLACK;
    private float pointSize;
    private boolean showGrid;
    private boolean clickEnabled;
    private int selectableBuffer = 15;

    // This plain chart has no chart title or zoom buttons, and sizes its legend
    // by its text: those settings are accepted and have no effect.
    public void setChartTitleTextSize(float size) {
    }

    public void setLabelsTextSize(float size) {
        this.labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return this.labelsTextSize;
    }

    public void setLegendTextSize(float size) {
        this.legendTextSize = size;
    }

    public float getLegendTextSize() {
        return this.legendTextSize;
    }

    public void setAxisTitleTextSize(float size) {
        this.axisTitleTextSize = size;
    }

    public float getAxisTitleTextSize() {
        return this.axisTitleTextSize;
    }

    /** Top, left, bottom, right. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return this.margins;
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setLegendHeight(int height) {
    }

    public void setXTitle(String title) {
        this.xTitle = title;
    }

    public String getXTitle() {
        return this.xTitle;
    }

    public void setYTitle(String title) {
        this.yTitle = title;
    }

    public String getYTitle() {
        return this.yTitle;
    }

    public void setApplyBackgroundColor(boolean apply) {
        this.applyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return this.applyBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    public boolean isClickEnabled() {
        return this.clickEnabled;
    }

    /** How far from a point, in pixels, a touch still selects it. */
    public void setSelectableBuffer(int buffer) {
        this.selectableBuffer = buffer;
    }

    public int getSelectableBuffer() {
        return this.selectableBuffer;
    }

    public void setPointSize(float size) {
        this.pointSize = size;
    }

    public float getPointSize() {
        return this.pointSize;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public boolean isShowGrid() {
        return this.showGrid;
    }
}
