/*
 * Handles taps in the slide menu list. It logs the tapped position together with the index and
 * name of the Label at that position in the GPS activity's satelliteItems, then passes the
 * position to selectListItem.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.AdapterView;

import com.torreza.DebugLog;
import com.torreza.h.a.Label;

final class GpsMenuItemClickListener implements AdapterView.OnItemClickListener
{
    final GPS gps;

    private GpsMenuItemClickListener( GPS gps )
    {
	this.gps = gps;
    }

    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    GpsMenuItemClickListener( GPS gps, byte flag )
    {
	this( gps );
    }

    @Override
    public final void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
	DebugLog.logDebug(this.gps.logTag + "_SlideMenuClickListener", "pos = " + position + " id = " + ((Label)gps.satelliteItems.get(position)).getIndex() + " name = " + ((Label)gps.satelliteItems.get(position)).getName());
	this.gps.satelliteItems.get(position);
	this.gps.selectListItem(position);
    }
}
