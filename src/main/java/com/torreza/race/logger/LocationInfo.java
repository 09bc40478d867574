package com.torreza.race.logger;

import android.location.Address;

import java.io.Serializable;

/**
 * Abstract representation of a location. Location details like coordinates,
 * title, description, etc. will be managed by this class.
 */
public final class LocationInfo implements Serializable {

    /**
     * Coordinates are plain doubles with no range check. An unset location reads as 0, 0.
     */
    public double latitude;
    public double longitude;
    public Address geocoded = null;
    public String description;
    public String title;
    public String address;
    public String notes;
    public ConnectionMode track;
}
