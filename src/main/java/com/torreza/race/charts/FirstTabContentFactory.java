package com.torreza.race.charts;

import android.view.View;
import android.widget.TabHost;

/** The content of the chart's tab 1. */
final class FirstTabContentFactory implements TabHost.TabContentFactory {

    final XYChartBuilder chart;

    FirstTabContentFactory(XYChartBuilder chart) {
        this.chart = chart;
    }

    @Override
    public View createTabContent(String tag) {
        return chart.chartLayout1;
    }
}
