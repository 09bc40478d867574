package com.torreza.race.charts;

import android.view.View;
import android.widget.Toast;

import java.util.Locale;

import org.achartengine.model.SeriesSelection;

/** Shows the time and speed of the tapped point of the chart. */
final class ThirdSeriesClickListener implements View.OnClickListener {

    final XYChartBuilder chart;

    ThirdSeriesClickListener(XYChartBuilder chart) {
        this.chart = chart;
    }

    @Override
    public void onClick(View v) {
        SeriesSelection selection = chart.speedTimeChart.getCurrentSeriesAndPoint();
        if (selection != null) {
            Toast.makeText(chart, String.format(Locale.getDefault(), "%tR: %.1f km/h", (long) selection.getXValue(), selection.getValue()),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
