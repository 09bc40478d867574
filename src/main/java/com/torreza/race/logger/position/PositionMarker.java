/*
 * A GeoPosition that carries map and editing state: selection, heading, accuracy circles for two
 * map libraries, timed notes, style and category. It can be built from locations, other positions
 * or raw coordinates, and it sorts by timestamp. toAdvLocation rebuilds a platform Location from
 * the stored coordinates and wraps it without altitude adjustment.
 */
package com.torreza.race.logger.position;

import android.location.Location;

import com.torreza.trackimport.TrackStyle;
import com.google.android.gms.maps.model.Circle;

import java.util.Date;
import java.util.SortedMap;

/**
 * A position marker is a position with a text description.
 */
public final class PositionMarker extends GeoPosition implements Comparable {

	public PositionMarker(Location location) {
		super(location);
	}
	
	public PositionMarker(AdvLocation location) {
		super(location);
	}
	
	/**
	 * Copies only latitude, longitude, altitude, name and time from the other position.
	 */
	public PositionMarker(GeoPosition genericPos) {
		super(genericPos.latitude, genericPos.longitude, genericPos.altitude);
		
		this.name = genericPos.name;
		this.time = genericPos.time;
	}
	
	public PositionMarker(double latitude, double longitude, double altitude) {
		super(latitude, longitude, altitude);
	}
	
	public PositionMarker(double latitude, double longitude, Date time) {
		super(latitude, longitude, 0d);
		
		this.time = time;
	}
	
	public PositionMarker(double latitude, double longitude, 
			double altitude, Date time, LocationSource2 source) {
		super(latitude, longitude, altitude);
		this.time = time;
		this.location = toAdvLocation(source);
	}
	
	/**
	 * A null provider becomes AdvGPSPos, and any other provider is upper-cased. The time is set
	 * only when present.
	 */
	public final AdvLocation toAdvLocation(LocationSource2 source) {
		if (provider == null) {
			this.location = new Location("AdvGPSPos");
		} else {
			this.location = new Location(provider.toUpperCase());
		}

		this.location.setLatitude(latitude);
		this.location.setLongitude(longitude);
		this.location.setAltitude(altitude);
		this.location.setAccuracy(accuracy);
		if (time != null) this.location.setTime(time.getTime());

		// doNotAdjust is true so the stored altitude is kept. fromLocation then returns this same
		// object, because it is already an AdvLocation.
		this.location = new AdvLocation(this.location, source, true);
		return(AdvLocation.fromLocation(this.location, source));
	}
	
	public static PositionMarker fromPosition(GeoPosition genericPos) {
		if (genericPos instanceof PositionMarker)
		{
			return (PositionMarker) genericPos;
		} else
		{
			if (genericPos != null)
			{
				return new PositionMarker(genericPos);
			} else
			{
				return null;
			}
		}
	}
	
	/**
	 * Any non-null location gives a new marker, and null gives null.
	 */
	public static PositionMarker fromLocation(Location location) {
		if (location instanceof Location)
		{
			return(new PositionMarker(location));
		} else if (location instanceof AdvLocation)			
		{
			return(new PositionMarker(location));
		}
		
		return(null);
	}
	
	/**
	 * Both markers' times must be non-null, and the argument must be a PositionMarker, or a cast
	 * exception follows.
	 */
	@Override
	public final int compareTo(Object another) {
		// ordered by timestamp
		PositionMarker p = (PositionMarker)another;
		return (this.time.compareTo(p.time)); 
	}	

	public boolean selected = false;
	
	public float heading = 0f;
	
	public Circle accuracyCircle = null;

	public org.mapsforge.map.layer.overlay.Circle overlayItem = null;
	
	public boolean editable = false;
	public boolean dirty = false;
	public boolean marked = false;
	
	public String label;
	
	public String name2;
	
	public SortedMap<Date,String> timedNotes;
	
	public String comment;
	
	public TrackStyle style;
	
	public String category;
	
	public String provider2;
}
