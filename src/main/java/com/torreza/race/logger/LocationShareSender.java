package com.torreza.race.logger;

import android.location.Location;

/**
 * Answers a remote "GetLocation" with the location found: by SMS to the sender when the request
 * came by SMS, by mail otherwise.
 */
final class LocationShareSender implements LocationCallback2 {
	final GPSService service;
	final String origin;
	final String sender;

	LocationShareSender(GPSService service, String origin, String sender) {
		this.service = service;
		this.origin = origin;
		this.sender = sender;
	}

	@Override
	public void onLocation(Location location, long time) {
		String text = (Prefs.prefs_phone_id == null || Prefs.prefs_phone_id.equals("") ? "" : Prefs.prefs_phone_id + " ")
				+ "Location: " + location.getLatitude() + "," + location.getLongitude() + " ("
				+ Math.round(location.getAccuracy()) + " m) http://maps.google.com/maps?q=" + location.getLatitude()
				+ "," + location.getLongitude();
		if ("SMS".equalsIgnoreCase(origin)) {
			service.sendSms(sender, text);
		} else {
			service.sendEmail("UGL Location", text);
		}
	}
}
