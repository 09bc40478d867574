package com.torreza.race.charts;

import android.view.View;
import android.widget.Toast;

import java.util.Locale;

import org.achartengine.model.SeriesSelection;

/** Shows the distance and speed of the tapped point of the chart. */
final class SecondSeriesClickListener implements View.OnClickListener {

    final XYChartBuilder chart;

    SecondSeriesClickListener(XYChartBuilder chart) {
        this.chart = chart;
    }

    @Override
    public void onClick(View v) {
        SeriesSelection selection = chart.speedDistChart.getCurrentSeriesAndPoint();
        if (selection != null) {
            Toast.makeText(chart, String.format(Locale.getDefault(), "%.0f m: %.1f km/h", selection.getXValue(), selection.getValue()),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
