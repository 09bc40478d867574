/*
 * On a long press, moves the markers and stores the point exactly as a tap does, then opens a menu
 * of actions. The menu lists Mark, Get address and Get weather. A position-info entry is added for
 * users at pro level or above who have position info enabled. The item index, not its text,
 * selects the action in MapLongClickMenuListener.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;

import com.torreza.race.logger.position.GeoPosition;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.model.LatLng;

final class MapLongClickListener implements OnMapLongClickListener
{
    final MapController2 host;

    MapLongClickListener( MapController2 host )
    {
        this.host = host;
    }

    @Override
    public void onMapLongClick( LatLng point )
    {
        CharSequence[] items;
        CharSequence[] normalCS;
        AlertDialog.Builder builder;

        if( this.host.prevMarker != null )
        {
            this.host.prevMarker.setPosition(this.host.currentMarker.getPosition());
        }
        this.host.currentMarker.setPosition(point);

        AppConfig.setPreviousPoint(new GeoPosition(point.latitude, point.longitude, 0.0D));
        this.host.updateLinePoints();

        // The three basic entries; this array becomes the menu when the user does not qualify for
        // position info.
        normalCS = new CharSequence[3];
        normalCS[0] = this.host.activity.getString(R.string.Mark);
        normalCS[1] = this.host.activity.getString(R.string.GetAddress);
        normalCS[2] = this.host.activity.getString(R.string.GetWeather);

        // The item order must match the fixed indices 0 to 3 in MapLongClickMenuListener;
        // reordering it would run the wrong action.
        if( (Prefs.prefs_user_lvl >= UserLevel.pro.getLevel()) && Prefs.prefs_pos_info )
        {
            items = new CharSequence[4];
            items[0] = this.host.activity.getString(R.string.Mark);
            items[1] = this.host.activity.getString(R.string.GetAddress);
            items[2] = this.host.activity.getString(R.string.GetWeather);
            items[3] = this.host.activity.getString(R.string.GetPosInfo);
        }
        else
        {
            items = normalCS;
        }

        builder = new AlertDialog.Builder(this.host.activity);
        builder.setItems(items, new MapLongClickMenuListener(this));
        builder.create().show();
    }
}
