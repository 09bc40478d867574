// Stand-in for AChartEngine: the chart point that a touch selected.
package org.achartengine.model;

public class SeriesSelection {

    private final int seriesIndex;
    private final int pointIndex;
    private final double xValue;
    private final double value;

    public SeriesSelection(int seriesIndex, int pointIndex, double xValue, double value) {
        this.seriesIndex = seriesIndex;
        this.pointIndex = pointIndex;
        this.xValue = xValue;
        this.value = value;
    }

    public int getSeriesIndex() {
        return this.seriesIndex;
    }

    public int getPointIndex() {
        return this.pointIndex;
    }

    public double getXValue() {
        return this.xValue;
    }

    public double getValue() {
        return this.value;
    }
}
