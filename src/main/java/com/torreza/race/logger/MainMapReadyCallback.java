/*
 * Handles readiness of the main map and decides whether a second, custom-grid map must also load
 * before the views are set up. It stores the map and takes the follow layout and buttons from the
 * footer's surrounding container. If the custom grid is enabled, it inflates the grid layout,
 * wires its grid view into the activity's custom grid and requests the map_cg map with
 * CustomGridMapReadyCallback. Otherwise it calls initMapViews at once, so with the grid enabled
 * that method runs only after the second map is ready.
 */
package com.torreza.race.logger;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.torreza.DebugLog;
import com.torreza.customgrid.MyGridView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

final class MainMapReadyCallback implements OnMapReadyCallback {
    final GPS activity;

    MainMapReadyCallback(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onMapReady(final GoogleMap map) {
        DebugLog.logDebug(this.activity.logTag + AppConfig.cycleSuffix, "onMapReady " + System.identityHashCode(this));
        this.activity.googleMap = map;
        View tileViewFragmentView = this.activity.footerView.findViewById(R.id.surrounding_container);
        this.activity.followLayout = (LinearLayout) tileViewFragmentView.findViewById(R.id.ll_follow);
        this.activity.followButton = (Button) tileViewFragmentView.findViewById(R.id.button_follow);
        this.activity.customGridButton = (ImageButton) tileViewFragmentView.findViewById(R.id.imageButtonCustomGrid);
        this.activity.myLocationButton = (ImageButton) tileViewFragmentView.findViewById(R.id.imageButtonMyLocation);
        this.activity.locateButton = (ImageButton) tileViewFragmentView.findViewById(R.id.imageButtonPauseFollow);
        if (Prefs.prefs_show_custom_grid) {
            // "layout_inflater" is Context.LAYOUT_INFLATER_SERVICE. The layout is inflated with no
            // parent, and customGrid must already exist because only its gridView is assigned.
            this.activity.customGridView = ((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(R.layout.cg_main, null);
            this.activity.customGrid.gridView = (MyGridView) this.activity.customGridView.findViewById(R.id.gridView1);
            DebugLog.logDebug(this.activity.logTag + AppConfig.cycleSuffix, "getMapAsync cg " + System.identityHashCode(this));
            ((SupportMapFragment) this.activity.getSupportFragmentManager().findFragmentById(R.id.map_cg)).getMapAsync(new CustomGridMapReadyCallback(this));
        } else {
            this.activity.initMapViews();
        }
    }
}
