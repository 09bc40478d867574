/*
 * Extends the platform Location with the fix's origin, Bluetooth, mock and log flags, an optional
 * reference time, and optional count, speed and time-offset values. Every public constructor
 * passes through the private one, which copies the location, reads the origin and flags from its
 * extras and, unless told not to, rewrites the altitude from Prefs settings. overridePosition
 * replaces the position the same way. In both cases the raw getters still return the values from
 * before the change. fromLocation and fromLocationRaw return an existing AdvLocation unchanged and
 * wrap anything else.
 */
package com.torreza.race.logger.position;

import android.location.Location;
import android.os.Bundle;

import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.GeoidModel;
import com.torreza.race.logger.Prefs;
import com.torreza.race.logger.TimeSource;

import java.util.Date;

@SuppressWarnings({"deprecation"})
public class AdvLocation extends Location
{
	public LocationSource2 source = LocationSource2.Unknown;
	TimeSource referenceTime = null;
	Date createdAt = null;
	
	// adjust altitude if necessary
	boolean altitudeAdjusted = false;
	private double originalAltitude = 0d;
	
	// override position if necessary
	boolean positionOverridden = false;
	private double originalLatitude = 0d;
	private double originalLongitude = 0d;
	private double originalAccuracy = 0d;
	
	private int count = 0;
	private Boolean hasCount = false;

	// An existing AdvLocation keeps its own source and the argument is ignored; null gives null.
	public static AdvLocation fromLocation(Location location, LocationSource2 source) {
		if (location instanceof AdvLocation)
		{
			return (AdvLocation) location;
		} else
		{
			if (location != null)
			{
				return new AdvLocation(location, source);
			} else
			{
				return null;
			}
		}
	}

	// Same as fromLocation, except that a new wrapper can skip the altitude adjustment when
	// doNotAdjust is true.
	public static AdvLocation fromLocationRaw(Location location, LocationSource2 source,
			boolean doNotAdjust) {
		if (location instanceof AdvLocation)
		{
			return (AdvLocation) location;
		} else
		{
			if (location != null)
			{
				return new AdvLocation(location, source, doNotAdjust);
			} else
			{
				return null;
			}
		}
	}

	// The source argument overwrites whatever the private constructor read from the origin extra.
	public AdvLocation(Location location, LocationSource2 source)
	{
		this(location);
		this.source = source;
	}

	public AdvLocation(Location location, LocationSource2 source, boolean doNotAdjust)
	{
		this(location, doNotAdjust);
		this.source = source;
	}

	// Only this constructor sets createdAt, so getCreatedAt returns null for objects built any
	// other way.
	public AdvLocation(Location location, TimeSource referenceTime, LocationSource2 source)
	{
		this(location);
		this.referenceTime = referenceTime;
		this.createdAt = new Date();
		this.source = source;
	}

	public AdvLocation(Location location)
	{
		this(location, false);
	}

	private AdvLocation(Location location, boolean doNotAdjust)
	{
		super(location);

		// A missing origin extra becomes Unknown. A present one must match a LocationSource2
		// constant name, or valueOf throws IllegalArgumentException.
		Bundle extras = location.getExtras();
		if (extras != null)
		{
			String sourceName = extras.getString("origin");
			if (sourceName == null)
			{
				sourceName = LocationSource2.Unknown.toString();
			}
			this.source = LocationSource2.valueOf(sourceName);
			this.fromBluetooth = extras.getBoolean("comesFromBT", false);
			this.viaMock = extras.getBoolean("comesViaMock", false);
			this.fromLog = extras.getBoolean("fromL", false);
		}
		

		// If AppConfig.flagS, prefs_use_pressure and a prefs_alt_comp of 3, 4 or 5 all hold, the
		// altitude becomes AppConfig.lastBearing minus the offset, even when the fix has no
		// altitude. Otherwise a fix with altitude is geoid-corrected in mode 6, or else shifted by
		// a nonzero offset. Example: altitude 420 with offset 20 gives 400, and getRawAltitude
		// still returns 420.
		if (!doNotAdjust)
		{
			if (!AppConfig.flagS || !Prefs.prefs_use_pressure
					|| (Prefs.prefs_alt_comp != 3 && Prefs.prefs_alt_comp != 4 && Prefs.prefs_alt_comp != 5))
			{
				if (super.hasAltitude())
				{
					if (Prefs.prefs_alt_comp == 6)
					{
						// The original value and the flag are set before the correction, so
						// getRawAltitude inside the call returns the unadjusted altitude.
						originalAltitude = super.getAltitude();
						this.altitudeAdjusted = true;
						super.setAltitude(GeoidModel.correctAltitude(this.getLatitude(), this.getLongitude(),
								this.getRawAltitude()) - Prefs.prefs_alt_ofst);
					} else
					{
						// With a zero offset and a mode other than 6, the altitude is left alone
						// and altitudeAdjusted stays false.
						if (Prefs.prefs_alt_ofst != 0.0f)
						{
							originalAltitude = super.getAltitude();
							this.altitudeAdjusted = true;
							super.setAltitude(super.getAltitude() - Prefs.prefs_alt_ofst);
						}
					}
				}
			} else
			{
				originalAltitude = super.getAltitude();
				this.altitudeAdjusted = true;
				super.setAltitude(AppConfig.lastBearing - Prefs.prefs_alt_ofst);
			}
		}
	}

	public final boolean isAltitudeAdjusted() {
		return(this.altitudeAdjusted);
	}

	public final double getRawAltitude() {
		if (this.altitudeAdjusted) {
			return(this.originalAltitude);
		} else
		{
			return(super.getAltitude());
		}
	}
	
	public final boolean isPositionOverridden() {
		return(this.positionOverridden);
	}


	public final boolean hasCount() {
		return this.hasCount;
	}
	
	public final void setCount(int p_count) {
		this.hasCount = true;
		this.count = p_count;
	}
	public final int getCount() {
		return this.count;
	}
	/**
	 * Override a position in some deliberate fashion, for example
	 * via Kalman filter.
	 */
	public final void overridePosition(double latitude, double longitude, double accuarcy) {
		
		// Each call saves the current values first, so a second override stores the first
		// override's values as raw, not the fix's.
		this.positionOverridden = true;
		this.originalLatitude = super.getLatitude();
		this.originalLongitude = super.getLongitude();
		this.originalAccuracy = super.getAccuracy();
		
		super.setLatitude(latitude);
		super.setLongitude(longitude);
		super.setAccuracy((float)accuarcy);
	}

	public final double getRawLatitude() {
		if (this.positionOverridden) {
			return(this.originalLatitude);
		} else {
			return(super.getLatitude());
		}
	}
	
	public final double getRawLongitude() {
		if (this.positionOverridden) {
			return(this.originalLongitude);
		} else {
			return(super.getLongitude());
		}
	}
	
	public final double getRawAccuracy() {
		if (this.positionOverridden) {
			return(this.originalAccuracy);
		} else {
			return(super.getAccuracy());
		}
	}
	
	public final Date getCreatedAt() {
		return this.createdAt;
	}

	public final Date getReferenceTime() {
		return this.referenceTime;
	}

	// Only the minute and second fields are compared, in the local time zone. A fix at 12:34:56.2
	// matches a reference at 09:34:56, and the reference is then returned.
	public final Date getTimeOrReference() {
		Date timeOfFix = new Date(getTime());
		// use the reference time if it matches the fix's minute and second
		if (this.referenceTime != null &&
			timeOfFix.getMinutes() == this.referenceTime.getMinutes() &&
			timeOfFix.getSeconds() == this.referenceTime.getSeconds()) {
			
			timeOfFix = this.referenceTime;
		}
		
		return(timeOfFix);
	}
	
	public boolean fromBluetooth = false;
	public boolean viaMock = false;
	
	public boolean fromLog = false;
	
	// Bluetooth fixes get _BT, or _BT_M when also via mock; for example, gps becomes gps_BT_M.
	// viaMock on its own adds nothing.
	public final String getProviderLabel() {
		if (this.fromBluetooth)
		{
			if (this.viaMock) {
				return getProvider()+"_BT_M";
			} else {
				return getProvider()+"_BT";
			}
		} else
		{
			return getProvider();
		}		
	}

	// Same suffixes as getProviderLabel, followed by the source constant in brackets, e.g. gps
	// [GPS].
	public final String getSourceDescription() {
		if (this.fromBluetooth)
		{
			if (this.viaMock) {
				return getProvider()+"_BT_M [" + this.source + "]"; 
			} else {
				return getProvider()+"_BT [" + this.source + "]"; 
			}
		} else
		{
			return getProvider() + " [" + this.source + "]"; 
		}
	}
	
	private double speed = 0d;
	private Boolean hasSpeed = false;
	
	// hasSpeed becomes true only through setSpeedValue and is never cleared; the count and
	// time-offset pairs follow the same rule.
	public final boolean hasSpeedValue() {
		return this.hasSpeed;
	}
	
	public final void setSpeedValue(double p_val) {
		this.hasSpeed = true;
		this.speed = p_val;
	}
	
	public final double getSpeedValue() {
		return this.speed;
	}

	private long timeOffset = 0L;
	private Boolean hasTimeOffset = false;
	
	public final boolean hasTimeOffset() {
		return this.hasTimeOffset;
	}
	
	public final void setTimeOffset(long p_val) {
		this.hasTimeOffset = true;
		this.timeOffset = p_val;
	}
	
	public final long getTimeOffset() {
		return this.timeOffset;
	}
}
