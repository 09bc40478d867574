// Stand-in for AChartEngine (org.achartengine), which no registry serves: a titled series of
// (x, y) points, kept in the order they are added.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYSeries implements Serializable {

    private final String title;
    private final List<double[]> points = new ArrayList<>();

    public XYSeries(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public synchronized void add(double x, double y) {
        this.points.add(new double[] {x, y});
    }

    public synchronized int getItemCount() {
        return this.points.size();
    }

    public synchronized double getX(int index) {
        return this.points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return this.points.get(index)[1];
    }
}
