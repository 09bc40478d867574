package com.torreza.race.charts;

import android.view.View;
import android.widget.TabHost;

/** The content of the chart's tab 3. */
final class ThirdTabContentFactory implements TabHost.TabContentFactory {

    final XYChartBuilder chart;

    ThirdTabContentFactory(XYChartBuilder chart) {
        this.chart = chart;
    }

    @Override
    public View createTabContent(String tag) {
        return chart.chartLayout3;
    }
}
