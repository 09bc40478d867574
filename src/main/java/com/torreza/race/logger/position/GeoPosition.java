/*
 * Holds one geographic fix in public latitude, longitude, altitude, accuracy, time and provider
 * fields, and builds on demand, then caches, an Android Location and point objects for three map
 * libraries. setPosition and setLocation reset every cached conversion and the cached geocode, but
 * assigning the public coordinate fields directly leaves those caches as they were. When the
 * stored Location is an AdvLocation, describe and the step accessors add its speed, count,
 * duration and length data. getLabel uses the description, or else the fix time, formatted for the
 * zone of a geocode looked up through the given service.
 */
package com.torreza.race.logger.position;

import android.location.Location;

import com.torreza.DebugLog;
import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.ConnectionMode;
import com.torreza.race.logger.GPSService;
import com.torreza.race.logger.LocationInfo;
import com.google.android.maps.GeoPoint;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;

public class GeoPosition {
	public double latitude;
	public double longitude;
	public double altitude;
	public String name = "";
	public float accuracy;
	public String description = "";
	public String provider;
	public HashMap<String, String> extras;
	public Date time = null;
	public LocationInfo geocode = null;
	public PositionMarker scale = null;
	public boolean flagged = false;
	/**
	 * Either the Location passed to setLocation or the one built by getLocation; only the first
	 * can be an AdvLocation.
	 */
	protected Location location = null;
	private GeoPoint geoPoint = null;
	private org.mapsforge.core.model.LatLong mapsforgePoint = null;
	private org.osmdroid.util.GeoPoint osmPoint = null;
	public int tag = 0;
	
	public GeoPosition(double latitude, double longitude, double altitude) {
		super();
		this.setPosition(latitude, longitude, altitude, null);
	}
	public GeoPosition(Location loc) {
		super();
		this.setLocation(loc);
	}
	public GeoPosition(GeoPoint geoPoint) {
		// Micro-degree integers become degrees, e.g. 52520000 / 1E6 = 52.52; time is still null
		// from its initializer, so it becomes the current moment.
		this.latitude = geoPoint.getLatitudeE6() / 1E6;
		this.longitude = geoPoint.getLongitudeE6() / 1E6;
		this.altitude = 0;
		if(this.time == null)
		{
			this.time = new Date();
		}
		this.provider = "GeoPoint";
		this.location = null;
		this.geoPoint = null;
		this.osmPoint = null;
		this.geocode = null;
	}
	public GeoPosition(org.osmdroid.util.GeoPoint geoPoint) {
		// The values from getLatitudeE6() and getLongitudeE6() are divided by 1E6, the same scaling as the constructor
		// above.
		this.latitude = geoPoint.getLatitudeE6() / 1E6;
		this.longitude = geoPoint.getLongitudeE6() / 1E6;
		this.altitude = 0;
		if(this.time == null)
		{
			this.time = new Date();
		}
		// getLocation later upper-cases this, so a Location built from this position gets provider
		// "OSMGEOPOINT".
		this.provider = "OSMGeoPoint";
		this.location = null;
		this.geoPoint = null;
		this.osmPoint = null;
		this.geocode = null;
	}
	public GeoPosition(double latitude, double longitude, Date time) {
		super();
		this.setPosition(latitude, longitude, 0, time);
	}
	public GeoPosition(String name, double latitude, double longitude) {
		super();
		this.name = name;
		this.setPosition(latitude, longitude, 0, null);
	}
	
	/**
	 * The geocode lookup result is stored in geocode, so later calls skip the lookup; a null
	 * result is looked up again on the next call.
	 */
	public final String getLabel(GPSService treeService) {
		String s = description;

		// A time no later than 3,600,000 ms (one hour) after the epoch counts as unset and the
		// empty description is returned; a null description is returned as null.
		if (time != null && description != null && description.equalsIgnoreCase("") && time.getTime() > 60 * 60 * 1000) {
			s = AppConfig.dateFormatDmy.format(time);
			if (geocode == null) {
				geocode = treeService.lookupLocationInfo(this, ConnectionMode.offline, false);
			}
			if (geocode != null && geocode.address != null) {
				s = AppConfig.formatTimeInZoneShort(time, geocode.address, false);
			}
		}
		return s;
	}

	/**
	 * A null time becomes the current moment, and the null provider makes getLocation use
	 * "GPSPos".
	 */
	public final void setPosition (double latitude, double longitude, double altitude, Date time) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.time = time;
		if(this.time == null)
		{
			this.time = new Date();
		}
		this.provider = null;
		this.location = null;
		this.geoPoint = null;
		this.mapsforgePoint = null;
		this.osmPoint = null;
		this.geocode = null;
	}
	/**
	 * location must not be null; the same object becomes the cache, so getLocation returns it
	 * unchanged.
	 */
	public final void setLocation(Location location) {
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.altitude = location.getAltitude();
		this.accuracy = location.getAccuracy();
		this.time = new Date(location.getTime());
		this.provider = location.getProvider();
		this.location = location;
		this.geoPoint = null;
		this.mapsforgePoint = null;
		this.osmPoint = null;
		this.geocode = null;
	}
	/**
	 * Built once and reused, so later writes to the public fields do not reach the returned
	 * Location; a provider of "gps" gives "GPS".
	 */
	public final Location getLocation() {
		if(this.location != null)
		{
			return this.location;
		}
		if(this.provider == null)
		{
			this.location = new Location("GPSPos");
		}
		else
		{
			this.location = new Location(this.provider.toUpperCase());
		}
		this.location.setLatitude(this.latitude);
		this.location.setLongitude(this.longitude);
		this.location.setAltitude(this.altitude);
		this.location.setAccuracy(this.accuracy);
		if(this.time != null)
		{
			this.location.setTime(this.time.getTime());
		}
		return this.location;
	}
	public final AdvLocation getAdvLocation() {
		if(this.location != null && this.location instanceof AdvLocation)
		{
			return (AdvLocation) this.location;
		}
		return null;
	}
	/**
	 * When the map library classes are absent at run time, the error is logged and null returned
	 * without caching, so each call tries again.
	 */
	public final GeoPoint getGeoPoint() {
		if(this.geoPoint != null)
		{
			return this.geoPoint;
		}
		try
		{
			// The cast truncates toward zero, e.g. 52.5200009 gives 52520000 and -0.1234567 gives
			// -123456.
			int latitudeE6 = (int)(this.latitude * 1e6);
			int longitudeE6 = (int)(this.longitude * 1e6);
			this.geoPoint = new GeoPoint(latitudeE6,longitudeE6);
		}
		catch (NoClassDefFoundError e)
		{
			DebugLog.logError("GPSPos", "getGeoPoint error: " + e.toString());
			return null;
		}
		return this.geoPoint;
	}
	public final int getLongitudeE6()
	{
		return (int)(this.longitude * 1e6);
	}
	public final int getLatitudeE6()
	{
		return (int)(this.latitude * 1e6);
	}
	public final org.mapsforge.core.model.LatLong getMapsforgePoint() {
		if(this.mapsforgePoint != null)
		{
			return this.mapsforgePoint;
		}
		// Keeps full double precision, unlike the micro-degree conversions.
		this.mapsforgePoint = new org.mapsforge.core.model.LatLong(this.latitude,this.longitude);
		return this.mapsforgePoint;
	}
	public final org.osmdroid.util.GeoPoint getOsmGeoPoint() {
		if(this.osmPoint != null)
		{
			return this.osmPoint;
		}
		int latitudeE6 = (int)(this.latitude * 1e6);
		int longitudeE6 = (int)(this.longitude * 1e6);
		this.osmPoint = new org.osmdroid.util.GeoPoint(latitudeE6,longitudeE6);
		return this.osmPoint;
	}

	@Override
	public String toString() {
		return name;
	}
	public final String formatCoords()
	{
		// Six fixed decimals in the default locale, e.g. 52.52 gives "52.520000".
		DecimalFormat lf = new DecimalFormat("0.000000");
		return lf.format(latitude)+", "+lf.format(longitude); 
	}
	public final String formatCoordsPipe()
	{
		DecimalFormat lf = new DecimalFormat("0.000000");
		return lf.format(latitude)+"|"+lf.format(longitude); 
	}
	public final String formatCoordsAccuracy()
	{
		DecimalFormat lf = new DecimalFormat("0.000000");
		return lf.format(latitude)+", "+lf.format(longitude)+" ["+lf.format(accuracy)+"]"; 
	}
	public final String describe()
	{
		DecimalFormat lf = new DecimalFormat("0.000000");
		String res = lf.format(latitude)+", "+lf.format(longitude)+", "+AppConfig.formatAltitudeUnits(altitude) + " [" + AppConfig.formatAltitudeUnits(accuracy) + "]";  
		AdvLocation l = getAdvLocation();
		if(l != null)
		{
			if(l.hasSpeed())
			{
				res += "\nSpeed = " + AppConfig.formatSpeed(l.getSpeed()*3.6); // m/s to km/h
			}
			if(l.hasCount())
			{
				res += "\nSteps = " + l.getCount();
			}
			if(l.hasTimeOffset())
			{
				StringBuilder builder = new StringBuilder().append(res).append("\nDuration = ");
				// Offset milliseconds are split into h:m:s with days dropped, e.g. 90061000 ms
				// gives 90061 s, then seconds 1, minutes 1501 % 60 = 1, hours 25 % 24 = 1, so
				// "01:01:01".
				long totalSeconds = l.getTimeOffset() / 1000L;
				long seconds = totalSeconds >= 60L ? totalSeconds % 60L : totalSeconds;
				long totalMinutes = totalSeconds / 60L;
				long minutes = totalMinutes >= 60L ? totalMinutes % 60L : totalMinutes;
				long totalHours = totalMinutes / 60L;
				long hours = totalHours >= 24L ? totalHours % 24L : totalHours;
				res = builder.append(AppConfig.twoDigitFormat.format(hours) + ":" + AppConfig.twoDigitFormat.format(minutes) + ":" + AppConfig.twoDigitFormat.format(seconds)).toString();
			}
			if(l.hasSpeedValue())
			{
				res += "\nLength = "+ AppConfig.formatDistanceAlt(l.getSpeedValue()); 
			}
		}
		return res; 
	}
	public final boolean hasSteps()
	{
		// Only a Location given to setLocation can supply a step count; otherwise false and 0.
		return getAdvLocation() == null ? false : getAdvLocation().hasCount();
	}
	public final int getSteps()
	{
		return getAdvLocation() == null ? 0 : getAdvLocation().getCount();
	}
}
