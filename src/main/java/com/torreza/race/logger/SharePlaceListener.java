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

	SharePlaceListener(GeoPosition geoposition, String s, Context context1) {
		place = geoposition;
		extraText = s;
		context = context1;
	}

	/**
	 * Recipients come from a comma-separated preference. "a@x,b@y" gives two addresses, with no
	 * trimming of spaces.
	 */
	public final void onClick(DialogInterface dialoginterface, int i) {
		String s = Prefs.prefs_autosend_to;
		String s1 = (new StringBuilder("http://places.example/poi?name=")).append(URLEncoder.encode(place.name)).append("&lat=").append(place.latitude).append("&lon=").append(place.longitude).toString();
		String s2 = (new StringBuilder("http://maps.places.example/view?name=")).append(URLEncoder.encode(place.name)).append("&lat=").append(place.latitude).append("&lon=").append(place.longitude).toString();
		// The name line is left out when the name is empty. The body order is intro, name,
		// coordinates, both links, extra text, then the footer.
		String s3 = (new StringBuilder("A place worth sharing:")).append(place.name != null && !place.name.equalsIgnoreCase("") ? (new StringBuilder("\n\nName: ")).append(place.name).toString() : "").append("\n\nLocation: ").append(place.latitude).append(", ").append(place.longitude).toString();
		String s4 = (new StringBuilder()).append(s3).append("\n\n").append(s1).toString();
		String s5 = (new StringBuilder()).append(s4).append("\n").append(s2).toString();
		String s6 = (new StringBuilder()).append(s5).append("\n\n").append(extraText).toString();
		String s7 = (new StringBuilder()).append(s6).append("\n\nShared via Race Logger").toString();
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.EMAIL", s.split(","));
		intent.putExtra("android.intent.extra.SUBJECT", "Race Logger: Place/POI");
		intent.putExtra("android.intent.extra.TEXT", s7);
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_share)));
	}
}
