package com.torreza.race.charts;

import android.view.View;
import android.widget.Toast;

import java.util.Locale;

import org.achartengine.model.SeriesSelection;

/** Shows the distance and altitude of the tapped point of the chart. */
final class FirstSeriesClickListener implements View.OnClickListener {

    final XYChartBuilder chart;

    FirstSeriesClickListener(XYChartBuilder chart) {
        this.chart = chart;
    }

    @Override
    public void onClick(View v) {
        SeriesSelection selection = chart.elevationChart.getCurrentSeriesAndPoint();
        if (selection != null) {
            Toast.makeText(chart, String.format(Locale.getDefault(), "%.0f m: %.0f m", selection.getXValue(), selection.getValue()),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
