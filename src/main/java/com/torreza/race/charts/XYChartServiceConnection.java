package com.torreza.race.charts;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.torreza.DebugLog;
import com.torreza.race.logger.GPSService;
import com.torreza.race.logger.ServiceBinder;
import com.torreza.race.logger.position.GeoPosition;

import java.io.File;

import org.achartengine.model.XYSeries;

/**
 * Once the service is bound, fills the three series from the track named by the KMLPath extra
 * (the live track for "live" or none): altitude and speed over the distance covered, and speed
 * over time. Series restored from a saved state are kept.
 */
final class XYChartServiceConnection implements ServiceConnection {

    final XYChartBuilder chart;

    XYChartServiceConnection(XYChartBuilder chart) {
        this.chart = chart;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        chart.gpsService = ((ServiceBinder) iBinder).getService();
        if (chart.gpsService != null) {
            chart.gpsService.onClientBound();
        }
        DebugLog.logDebug("XYChart", "onServiceConnected");
        GPSService.onBind("XYChart");
        if (chart.elevationSeries == null && chart.gpsService != null) {
            loadSeries();
        }
    }

    private void loadSeries() {
        Bundle extras = chart.getIntent().getExtras();
        String path = extras == null ? null : extras.getString("KMLPath");
        if (path == null || path.equals("live")) {
            chart.label = "live";
        } else {
            chart.gpsService.loadTrackFile(path);
            chart.label = new File(path).getName();
        }
        chart.elevationSeries = new XYSeries(chart.label);
        chart.speedDistSeries = new XYSeries(chart.label);
        chart.speedTimeSeries = new XYSeries(chart.label);
        // Speed is the distance to the previous point over the time between them, in km/h; points
        // without a later time than the previous one give none.
        double distance = 0;
        float[] result = new float[1];
        GeoPosition previous = null;
        for (GeoPosition point : chart.gpsService.trackPoints) {
            if (previous != null) {
                Location.distanceBetween(previous.latitude, previous.longitude, point.latitude, point.longitude, result);
                distance += result[0];
                if (point.time != null && previous.time != null && point.time.getTime() > previous.time.getTime()) {
                    double speed = result[0] * 3600.0 / (point.time.getTime() - previous.time.getTime());
                    chart.speedDistSeries.add(distance, speed);
                    chart.speedTimeSeries.add(point.time.getTime(), speed);
                }
            }
            chart.elevationSeries.add(distance, point.altitude);
            previous = point;
        }
        chart.elevationDataset.addSeries(chart.elevationSeries);
        chart.speedDistDataset.addSeries(chart.speedDistSeries);
        chart.speedTimeDataset.addSeries(chart.speedTimeSeries);
        if (chart.elevationChart != null) {
            chart.elevationChart.repaint();
            chart.speedDistChart.repaint();
            chart.speedTimeChart.repaint();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        GPSService.removeClient("XYChart");
        chart.gpsService = null;
    }
}
