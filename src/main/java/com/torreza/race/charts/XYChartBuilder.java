/*
 * Shows three AChartEngine charts in tabs: altitude and speed against distance, and speed against
 * time. The datasets and renderers are fields built with the activity, styled in onCreate, saved
 * and restored as Serializable bundle entries, and wrapped into chart views the first time
 * onResume runs; later resumes only repaint. Depending on Prefs.prefs_alt_service_bind, GPSService
 * is either started and bound once in onCreate and unbound in onDestroy, or started and bound in
 * each onResume and unbound in onPause. While resumed, the activity registers with gpsService and
 * raises the AppConfig foreground counter, and onPause undoes both.
 */
package com.torreza.race.charts;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.torreza.DebugLog;
import com.torreza.easytracking.TrackedTabActivity;
import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.GPSService;
import com.torreza.race.logger.R;
import com.torreza.race.logger.Prefs;

import java.util.HashMap;

import org.achartengine.GraphicalView;

public class XYChartBuilder extends TrackedTabActivity implements TabHost.OnTabChangeListener {

    TabHost tabHost;
    // Series for Elevation
    org.achartengine.model.XYSeries elevationSeries;
    // Series for Speed distance
    org.achartengine.model.XYSeries speedDistSeries;
    // Series Speed times
    org.achartengine.model.XYSeries speedTimeSeries;
    // Chart views
    GraphicalView elevationChart;
    GraphicalView speedDistChart;
    GraphicalView speedTimeChart;
    String label = "";
    String altLabel = "";

    // Renderers per series
    org.achartengine.renderer.XYSeriesRenderer elevationCurrentRenderer;
    org.achartengine.renderer.XYSeriesRenderer speedDistCurrentRenderer;
    org.achartengine.renderer.XYSeriesRenderer speedTimeCurrentRenderer;

    private Intent serviceIntent;
    /**
     * Created once per activity instance; bindService and every unbindService call must pass this
     * same object, because Android matches bindings by ServiceConnection.
     */
    private ServiceConnection serviceConnection = new XYChartServiceConnection(this);

    // Whether the service is currently bound
    boolean serviceBound;
    // Instance of the bound service.
    GPSService gpsService;

    // Layout view
    LinearLayout chartLayout1;
    LinearLayout chartLayout2;
    LinearLayout chartLayout3;

    // Dataset for elevation
    org.achartengine.model.XYMultipleSeriesDataset elevationDataset = new org.achartengine.model.XYMultipleSeriesDataset();
    // Renderer for elevation
    org.achartengine.renderer.XYMultipleSeriesRenderer elevationRenderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
    // Dataset for speed per distance
    org.achartengine.model.XYMultipleSeriesDataset speedDistDataset = new org.achartengine.model.XYMultipleSeriesDataset();
    // Renderer for speed per distance
    org.achartengine.renderer.XYMultipleSeriesRenderer speedDistRenderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
    // Dataset for speed per timestamp
    org.achartengine.model.XYMultipleSeriesDataset speedTimeDataset = new org.achartengine.model.XYMultipleSeriesDataset();
    // Renderer for speed per timestamp
    org.achartengine.renderer.XYMultipleSeriesRenderer speedTimeRenderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();

    HashMap<Long, Double> valuesByTime = new HashMap<Long, Double>();

    /**
     * Bundle handed to onCreate, kept for use outside it; Android passes null on a fresh start and
     * the saved bundle after recreation.
     */
    Bundle savedInstanceState = null;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Twelve objects go under fixed keys: three datasets, three multi-series renderers, three
        // series and three series renderers. onRestoreInstanceState reads the same keys, so a key
        // renamed here must be renamed there too.
        outState.putSerializable("dataset", elevationDataset);
        outState.putSerializable("dataset2", speedDistDataset);
        outState.putSerializable("dataset3", speedTimeDataset);
        outState.putSerializable("renderer", elevationRenderer);
        outState.putSerializable("renderer2", speedDistRenderer);
        outState.putSerializable("renderer3", speedTimeRenderer);
        outState.putSerializable("current_series1", elevationSeries);
        outState.putSerializable("current_renderer1", elevationCurrentRenderer);
        outState.putSerializable("current_series2_Spd", speedDistSeries);
        outState.putSerializable("current_renderer2_Spd", speedDistCurrentRenderer);
        outState.putSerializable("current_series3_SpdTime", speedTimeSeries);
        outState.putSerializable("current_renderer3_SpdTime", speedTimeCurrentRenderer);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Android calls this after onCreate and before onResume, and only when a saved bundle
        // exists. The objects read back replace the ones created and styled in onCreate, so the
        // charts built in onResume use the restored data and styling.
        elevationDataset = (org.achartengine.model.XYMultipleSeriesDataset) savedInstanceState.getSerializable("dataset");
        speedDistDataset = (org.achartengine.model.XYMultipleSeriesDataset) savedInstanceState.getSerializable("dataset2");
        speedTimeDataset = (org.achartengine.model.XYMultipleSeriesDataset) savedInstanceState.getSerializable("dataset3");
        elevationRenderer = (org.achartengine.renderer.XYMultipleSeriesRenderer) savedInstanceState.getSerializable("renderer");
        speedDistRenderer = (org.achartengine.renderer.XYMultipleSeriesRenderer) savedInstanceState.getSerializable("renderer2");
        speedTimeRenderer = (org.achartengine.renderer.XYMultipleSeriesRenderer) savedInstanceState.getSerializable("renderer3");
        elevationSeries = (org.achartengine.model.XYSeries) savedInstanceState.getSerializable("current_series1");
        elevationCurrentRenderer = (org.achartengine.renderer.XYSeriesRenderer) savedInstanceState.getSerializable("current_renderer1");
        speedDistSeries = (org.achartengine.model.XYSeries) savedInstanceState.getSerializable("current_series2_Spd");
        speedDistCurrentRenderer = (org.achartengine.renderer.XYSeriesRenderer) savedInstanceState.getSerializable("current_renderer2_Spd");
        speedTimeSeries = (org.achartengine.model.XYSeries) savedInstanceState.getSerializable("current_series3_SpdTime");
        speedTimeCurrentRenderer = (org.achartengine.renderer.XYSeriesRenderer) savedInstanceState.getSerializable("current_renderer3_SpdTime");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // don't try to start service in preference alternative bind
        if (!Prefs.prefs_alt_service_bind) {
            // The intent built here is also the one bindGpsService uses at the end of onCreate, so
            // it has to be assigned before that call.
            serviceIntent = new Intent(this, GPSService.class);
            AppConfig.startServiceSafely(this, serviceIntent);
        }
        AppConfig.applyTheme(this);
        // getTabHost and the findViewById lookups below need this layout in place, so it must come
        // before them.
        setContentView(R.layout.xy_chart);

        tabHost = this.getTabHost();
        tabHost.setOnTabChangedListener(this);

        chartLayout1 = (LinearLayout) tabHost.findViewById(R.id.linlay1);
        chartLayout2 = (LinearLayout) tabHost.findViewById(R.id.linlay2);
        chartLayout3 = (LinearLayout) tabHost.findViewById(R.id.linlay3);

        // Each tag also arrives as the tabId in onTabChanged; the content factories receive this
        // activity and supply each tab's view.
        tabHost.addTab(tabHost.newTabSpec("Elevation").setIndicator("Elevation")
                .setContent(new FirstTabContentFactory(this)));
        tabHost.addTab(tabHost.newTabSpec("Speed/Dist").setIndicator("Speed/Dist")
                .setContent(new SecondTabContentFactory(this)));
        tabHost.addTab(tabHost.newTabSpec("Speed/Time").setIndicator("Speed/Time")
                .setContent(new ThirdTabContentFactory(this)));

        // Renderer format for Series 1 - Elevation
        elevationRenderer.setApplyBackgroundColor(true);
        // The color only takes effect because background painting was switched on in the line
        // above.
        elevationRenderer.setBackgroundColor(android.graphics.Color.BLACK);
        elevationRenderer.setAxisTitleTextSize(16.0F);
        elevationRenderer.setChartTitleTextSize(20.0F);
        elevationRenderer.setLabelsTextSize(15.0F);
        elevationRenderer.setLegendTextSize(15.0F);
        // Like the text sizes above, these literal margins are overwritten by the resource-based
        // calls that follow, since each setter keeps only its last value.
        elevationRenderer.setMargins(new int[]{20, 30, 15, 0});
        elevationRenderer.setZoomButtonsVisible(true);
        elevationRenderer.setPointSize(5.0F);
        elevationRenderer.setShowGrid(true);
        // getDimension returns the resource value converted to pixels as a float, and replaces the
        // literal sizes set above.
        elevationRenderer.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_text_size));
        elevationRenderer.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        elevationRenderer.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
        elevationRenderer.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
        // Legend height and margins take whole pixels, so getDimensionPixelOffset is used, which
        // truncates the converted value to an int.
        elevationRenderer.setLegendHeight(getResources().getDimensionPixelOffset(R.dimen.graph_legend_height));
        elevationRenderer.setXTitle("Distance (m)");
        elevationRenderer.setYTitle("Altitude (m)");
        // margins Top, Left, Bottom, Right
        elevationRenderer.setMargins(new int[] {getResources().getDimensionPixelOffset(R.dimen.graph_margin_top)
                ,getResources().getDimensionPixelOffset(R.dimen.graph_margin_left)
                ,getResources().getDimensionPixelOffset(R.dimen.graph_margin_bottom)
                ,getResources().getDimensionPixelOffset(R.dimen.graph_margin_right)});


        // Renderer format for Series 2 - Distance Speed
        speedDistRenderer.setApplyBackgroundColor(true);
        speedDistRenderer.setBackgroundColor(android.graphics.Color.BLACK);
        speedDistRenderer.setAxisTitleTextSize(16.0F);
        speedDistRenderer.setChartTitleTextSize(20.0F);
        speedDistRenderer.setLabelsTextSize(15.0F);
        speedDistRenderer.setLegendTextSize(15.0F);
        // As for elevation, the resource-based sizes and margins below replace these literals.
        speedDistRenderer.setMargins(new int[]{20, 30, 15, 0});
        speedDistRenderer.setZoomButtonsVisible(true);
        speedDistRenderer.setPointSize(5.0F);
        speedDistRenderer.setShowGrid(true);

        speedDistRenderer.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_text_size));
        speedDistRenderer.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        speedDistRenderer.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
        speedDistRenderer.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
        speedDistRenderer.setLegendHeight(getResources().getDimensionPixelOffset(R.dimen.graph_legend_height));
        speedDistRenderer.setXTitle("Distance (m)");
        speedDistRenderer.setYTitle("Speed (kmh)");
        speedDistRenderer.setMargins(new int[] {getResources().getDimensionPixelOffset(R.dimen.graph_margin_top)
                ,getResources().getDimensionPixelOffset(R.dimen.graph_margin_left)
                ,getResources().getDimensionPixelOffset(R.dimen.graph_margin_bottom)
                ,getResources().getDimensionPixelOffset(R.dimen.graph_margin_right)});

        // Renderer format for Series 3 - Speed per Timestamp
        speedTimeRenderer.setApplyBackgroundColor(true);
        speedTimeRenderer.setBackgroundColor(android.graphics.Color.BLACK);
        speedTimeRenderer.setAxisTitleTextSize(16.0F);
        speedTimeRenderer.setChartTitleTextSize(20.0F);
        speedTimeRenderer.setLabelsTextSize(15.0F);
        speedTimeRenderer.setLegendTextSize(15.0F);
        speedTimeRenderer.setMargins(new int[] {20, 30, 15, 0});
        speedTimeRenderer.setZoomButtonsVisible(true);
        speedTimeRenderer.setPointSize(5.0F);
        speedTimeRenderer.setShowGrid(true);

        speedTimeRenderer.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_text_size));
        speedTimeRenderer.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        speedTimeRenderer.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
        speedTimeRenderer.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
        speedTimeRenderer.setLegendHeight(getResources().getDimensionPixelOffset(R.dimen.graph_legend_height));
        // The X title is plain "Time" because this chart is built as a time chart in onResume,
        // whose X labels use the HH:mm pattern.
        speedTimeRenderer.setXTitle("Time");
        speedTimeRenderer.setYTitle("Speed (kmh)");
        speedTimeRenderer.setMargins(new int[] {getResources().getDimensionPixelOffset(R.dimen.graph_margin_top)
                ,getResources().getDimensionPixelOffset(R.dimen.graph_margin_left)
                ,getResources().getDimensionPixelOffset(R.dimen.graph_margin_bottom)
                ,getResources().getDimensionPixelOffset(R.dimen.graph_margin_right)});

        // don't try to bind service in preference alternative bind
        if (!Prefs.prefs_alt_service_bind) {
            // In default mode this is the only bind; the matching unbind happens in onDestroy, not
            // in onPause.
            this.bindGpsService();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.logDebug("XYChart", "onPause");
        // Each call here undoes one made in onResume: unregisterActivity for registerActivity,
        // decreaseForegroundCounter for increaseForegroundCounter and onClientPause for
        // onClientResume. The counter changes even while gpsService is null, so the two counter
        // calls stay balanced.
        if (this.gpsService != null) {
            this.gpsService.unregisterActivity(this);
        }
        AppConfig.decreaseForegroundCounter();
        if (this.gpsService != null) {
            this.gpsService.onClientPause();
        }
        // only unbind here when the preference alternative bind is used
        if (Prefs.prefs_alt_service_bind && this.serviceBound) {
            if (Prefs.prefs_alt_service_bind) {
                // gpsService is dropped before unbinding so no later call in this activity reaches
                // the service after the binding is gone.
                this.gpsService = null;
            }
            // GPSService is told, by tag, which client is unbinding before unbindService runs.
            GPSService.onUnbind("XYChart");
            this.unbindService(serviceConnection);
            // Clearing the flag stops onDestroy from unbinding a second time, which Android
            // rejects with IllegalArgumentException for a connection that is no longer bound.
            this.serviceBound = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.logDebug("XYChart", "onResume");
        // with preference alternative bind the service is started and bound here
        if (Prefs.prefs_alt_service_bind) {
            // In this mode each resume builds the intent, starts the service and binds again;
            // onPause releases that binding, so binds and unbinds stay paired.
            serviceIntent = new Intent(this, GPSService.class);
            AppConfig.startServiceSafely(this, serviceIntent);
            this.bindGpsService();
        }
        // Both gpsService calls are skipped while it is null, for instance before a binding has
        // connected; the foreground counter is raised regardless.
        if (this.gpsService != null) {
            this.gpsService.registerActivity(false, this);
        }
        AppConfig.increaseForegroundCounter();
        if (this.gpsService != null) {
            this.gpsService.onClientResume();
        }
        // Each chart is built once per activity instance and added to its layout. Later resumes
        // only call repaint() on the existing view.
        if (this.elevationChart == null) {
            // Views are built on the first resume rather than in onCreate, after
            // onRestoreInstanceState has had its chance to replace the dataset and renderer
            // fields.
            LinearLayout layout = (LinearLayout) this.findViewById(R.id.chart);
            // The view keeps references to the dataset and renderer passed here, so changes to
            // those objects show after a repaint, while reassigning the fields would not reach the
            // view.
            this.elevationChart = org.achartengine.ChartFactory
                    .getLineChartView(this, this.elevationDataset, this.elevationRenderer);

            // Clicks are switched on in the renderer once the view exists; the selectable buffer
            // of 10 sets how near a touch must be to a point to count as selecting it.
            elevationRenderer.setClickEnabled(true);
            elevationRenderer.setSelectableBuffer(10);

            this.elevationChart.setOnClickListener(new FirstSeriesClickListener(this));
            // MATCH_PARENT on both axes makes the chart fill its container layout.
            layout.addView(this.elevationChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            this.elevationDataset.getSeriesCount();
        } else {
            // repaint redraws the existing view from the objects it already holds.
            this.elevationChart.repaint();
        }

        if (this.speedDistChart == null) {
            LinearLayout layout = (LinearLayout) this.findViewById(R.id.chart2);
            this.speedDistChart = org.achartengine.ChartFactory.getLineChartView(this,
                    this.speedDistDataset, this.speedDistRenderer);

            speedDistRenderer.setClickEnabled(true);
            speedDistRenderer.setSelectableBuffer(10);

            this.speedDistChart.setOnClickListener(new SecondSeriesClickListener(this));
            layout.addView(this.speedDistChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            this.elevationDataset.getSeriesCount();
        } else {
            this.speedDistChart.repaint();
        }

        if (this.speedTimeChart == null) {
            LinearLayout layout = (LinearLayout) this.findViewById(R.id.chart3);
            // getTimeChartView treats X values as millisecond timestamps and labels them with the
            // HH:mm pattern.
            speedTimeChart = org.achartengine.ChartFactory.getTimeChartView(this,
                    speedTimeDataset,
                    speedTimeRenderer,
                    "HH:mm");

            speedTimeRenderer.setClickEnabled(true);
            speedTimeRenderer.setSelectableBuffer(10);

            this.speedTimeChart.setOnClickListener(new ThirdSeriesClickListener(this));
            layout.addView(this.speedTimeChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            this.elevationDataset.getSeriesCount();
        } else {
            this.speedTimeChart.repaint();
        }

    }

    @Override
    protected void onDestroy() {
        // In the default mode the binding made in onCreate is released here.
        if (this.serviceBound) {
            // gpsService is cleared before unbinding so nothing here keeps using the service; in
            // alternative mode onPause has normally cleared serviceBound already.
            this.gpsService = null;
            GPSService.onUnbind("XYChart");
            this.unbindService(serviceConnection);
            this.serviceBound = false;
        }
        super.onDestroy();
    }

    private void bindGpsService() {
        // BIND_AUTO_CREATE creates the service if it is not running. serviceIntent must already be
        // set, and each caller assigns it just before. serviceBound becomes true as soon as the
        // request is made and is what onPause and onDestroy check before unbinding.
        this.bindService(this.serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        this.serviceBound = true;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (!tabId.equals("Speed/Dist")) {
            tabId.equals("Elevation");
        }

    }
}
