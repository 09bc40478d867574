/*
 * Finishes setup for the second map fragment, R.id.map_cg, which MainMapReadyCallback requests. It
 * stores the delivered map on the activity and collects that map's follow layout and buttons from
 * the fragment view's parent. Only then does it call initMapViews, so both maps and both sets of
 * controls are in place when that method runs.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.torreza.DebugLog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

final class CustomGridMapReadyCallback implements OnMapReadyCallback {
    final MainMapReadyCallback parent;

    CustomGridMapReadyCallback(MainMapReadyCallback mainCallback) {
        this.parent = mainCallback;
    }

    @Override
    public final void onMapReady(GoogleMap cgMap) {
        DebugLog.logDebug(this.parent.activity.logTag + AppConfig.cycleSuffix, "onMapReady cg " + System.identityHashCode(this));
        this.parent.activity.cgMap = cgMap;
        // Each control is looked up again from the map_cg fragment's view parent; the fragment and
        // its view must exist here, or these lookups throw a NullPointerException.
        this.parent.activity.cgFollowLayout = (LinearLayout) ((View) this.parent.activity.getSupportFragmentManager().findFragmentById(R.id.map_cg).getView().getParent()).findViewById(R.id.ll_follow);
        this.parent.activity.cgFollowButton = (Button) ((View) this.parent.activity.getSupportFragmentManager().findFragmentById(R.id.map_cg).getView().getParent()).findViewById(R.id.button_follow);
        this.parent.activity.cgCustomGridButton = (ImageButton) ((View) this.parent.activity.getSupportFragmentManager().findFragmentById(R.id.map_cg).getView().getParent()).findViewById(R.id.imageButtonCustomGrid);
        this.parent.activity.cgMyLocationButton = (ImageButton) ((View) this.parent.activity.getSupportFragmentManager().findFragmentById(R.id.map_cg).getView().getParent()).findViewById(R.id.imageButtonMyLocation);
        this.parent.activity.cgPauseFollowButton = (ImageButton) ((View) this.parent.activity.getSupportFragmentManager().findFragmentById(R.id.map_cg).getView().getParent()).findViewById(R.id.imageButtonPauseFollow);
        // Kept last so every cg field above is set before initMapViews runs.
        this.parent.activity.initMapViews();
    }
}
