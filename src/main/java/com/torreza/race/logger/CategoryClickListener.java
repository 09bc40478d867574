/*
 * Relays a tap in the category picker to a background places search. The search uses the chosen
 * category and the stored position, and this listener is handed to the search thread so it can
 * reach the POI screen.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

import com.torreza.race.logger.position.GeoPosition;

// category level
final class CategoryClickListener implements DialogInterface.OnClickListener {
	
	final PoiItemClickListener2 parent;
	final String[] categories;
	final GeoPosition poi;
	
	CategoryClickListener(PoiItemClickListener2 poiItemClickListener2, String[] categories, GeoPosition position) {
		this.parent = poiItemClickListener2;
		this.categories = categories;
		this.poi = position;
	}
	
	@Override
	final public void onClick(DialogInterface dialog, int idx) {
		// The tapped row index is also the index into categories, so the array must be the same
		// one given to the dialog. The search runs on a new thread, so the dialog callback returns
		// at once.
		new PlacesSearchThread(this, idx).start();
	}
}
