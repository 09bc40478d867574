// Stand-in for AChartEngine: the chart point that a touch selected.
package org.achartengine.model;

public class SeriesSelection {

    private final double xValue;
    private final double value;

    public SeriesSelection(double xValue, double value) {
        this.xValue = xValue;
        this.value = value;
    }

    public double getXValue() {
        return this.xValue;
    }

    public double getValue() {
        return this.value;
    }
}
