package com.torreza.race.charts;

import android.view.View;
import android.widget.TabHost;

/** The content of the chart's tab 2. */
final class SecondTabContentFactory implements TabHost.TabContentFactory {

    final XYChartBuilder chart;

    SecondTabContentFactory(XYChartBuilder chart) {
        this.chart = chart;
    }

    @Override
    public View createTabContent(String tag) {
        return chart.chartLayout2;
    }
}
