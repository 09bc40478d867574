package com.torreza.race.charts;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.GPSService;
import com.torreza.race.logger.position.GeoPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart of the altitude over the distance covered, for the track named by the KMLPath extra (the
 * live track for "live"), read through the running service; a tapped point shows MyMarkerView.
 */
public class LineChartActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LineChart chart = new LineChart(this);
        chart.setMarker(new MyMarkerView(this));
        setContentView(chart);

        String path = getIntent().getStringExtra("KMLPath");
        GPSService service = AppConfig.gpsService;
        List<Entry> entries = new ArrayList<Entry>();
        if (service != null) {
            if (path != null && !path.equals("live")) {
                service.loadTrackFile(path);
            }
            double distance = 0;
            float[] result = new float[1];
            GeoPosition previous = null;
            for (GeoPosition point : service.trackPoints) {
                if (previous != null) {
                    Location.distanceBetween(previous.latitude, previous.longitude, point.latitude, point.longitude, result);
                    distance += result[0];
                }
                entries.add(new Entry((float) distance, (float) point.altitude));
                previous = point;
            }
        }
        chart.setData(new LineData(new LineDataSet(entries, "Altitude (m) / Distance (m)")));
        chart.invalidate();
    }
}
