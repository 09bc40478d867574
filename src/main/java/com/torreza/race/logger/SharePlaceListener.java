/*
 * Shares a place by sending a plain-text mail intent through a chooser, addressed to the
 * comma-separated list in Prefs.prefs_autosend_to. The body holds the name when one is set, the
 * coordinates, a place link and a map link that carry the URL-encoded name and raw coordinates,
 * the caller's extra text and a sign-off line.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.torreza.race.logger.position.GeoPosition;

import java.net.URLEncoder;

final class SharePlaceListener implements android.content.DialogInterface.OnClickListener {
	final GeoPosition place;
	final Context context;
	final String extraText;

	SharePlaceListener(GeoPosition place, String extraText, Context context) {
		this.place = place;
		this.extraText = extraText;
		this.context = context;
	}

	public final void onClick(DialogInterface dialog, int which) {
		String recipients = Prefs.prefs_autosend_to;
		// The single-argument URLEncoder.encode uses the platform default charset; spaces become
		// '+'.
		String placeUrl = "http://places.example/poi?name=" + URLEncoder.encode(place.name) + "&lat=" + place.latitude + "&lon=" + place.longitude;
		String mapUrl = "http://maps.places.example/view?name=" + URLEncoder.encode(place.name) + "&lat=" + place.latitude + "&lon=" + place.longitude;
		// The name line is left out when the name is null or empty; the coordinates print in
		// Java's default double format.
		String text = "A place worth sharing:" + (place.name != null && !place.name.equalsIgnoreCase("") ? "\n\nName: " + place.name : "")
				+ "\n\nLocation: " + place.latitude + ", " + place.longitude + "\n\n" + placeUrl + "\n" + mapUrl
				+ "\n\n" + extraText + "\n\nShared via Race Logger";
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		// Splitting on ',' keeps surrounding spaces, so "a, b" gives the recipients "a" and " b".
		intent.putExtra("android.intent.extra.EMAIL", recipients.split(","));
		intent.putExtra("android.intent.extra.SUBJECT", "Race Logger: Place/POI");
		intent.putExtra("android.intent.extra.TEXT", text);
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_share)));
	}
}
