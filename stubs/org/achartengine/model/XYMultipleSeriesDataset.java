// Stand-in for AChartEngine: the series that one chart shows.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset implements Serializable {

    private final List<XYSeries> series = new ArrayList<>();

    public synchronized void addSeries(XYSeries xySeries) {
        this.series.add(xySeries);
    }

    public synchronized int getSeriesCount() {
        return this.series.size();
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return this.series.get(index);
    }
}
