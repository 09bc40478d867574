/*
 * Binds the rows of the layer list. An image view gets the drawable whose resource id is the row
 * text. A ChkBox gets the layer name as its label and a check state read from gpsService. Any
 * other view returns false so SimpleAdapter binds it itself.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

public final class PoiCheckBinder implements SimpleAdapter.ViewBinder {
    final TabPOILayerManager activity;

    public PoiCheckBinder(TabPOILayerManager activity) {
        this.activity = activity;
    }

    public final boolean setViewValue(View view, Object data, String textRepresentation) {
        boolean flag = true;
        if ((view instanceof ImageView)) {
            ((ImageView) view).setImageDrawable(this.activity.getResources().getDrawable(Integer.parseInt(textRepresentation)));
        } else if ((view instanceof ChkBox)) {
            // Without gpsService the box is left untouched, yet true is still returned.
            if (this.activity.gpsService != null) {
                ChkBox box = (ChkBox) view;
                box.setText(textRepresentation);
                boolean checked;
                try {
                    // The "Places POIs" entry and names inside PlacesPOI read the places
                    // visibility; every other name reads the general layer visibility with true
                    // passed as the second argument.
                    if ((textRepresentation.equalsIgnoreCase("Places POIs")) || (this.activity.gpsService.layerContains("PlacesPOI", textRepresentation))) {
                        checked = this.activity.gpsService.isPlacesLayerVisible(textRepresentation).booleanValue();
                    } else {
                        checked = this.activity.gpsService.isLayerVisible(textRepresentation, Boolean.valueOf(true)).booleanValue();
                    }
                } catch (Exception e) {
                    // unknown layer: register it as visible
                    if ((textRepresentation.equalsIgnoreCase("Places POIs")) || (this.activity.gpsService.layerContains("PlacesPOI", textRepresentation))) {
                        this.activity.gpsService.setLayerVisible("PlacesPOI", textRepresentation, true);
                        checked = true;
                    } else {
                        // Names outside the places group are registered under UserPOI, so a later
                        // bind of the same row can find them.
                        this.activity.gpsService.setLayerVisible("UserPOI", textRepresentation, true);
                        checked = true;
                    }
                }
                box.setChecked(checked);
            }
        } else {
            flag = false;
        }
        return flag;
    }
}
