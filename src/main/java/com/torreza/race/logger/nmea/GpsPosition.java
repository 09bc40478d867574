package com.torreza.race.logger.nmea;

import java.io.Serializable;
import java.util.Date;

/**
 * One reading built from an RMC or GNS sentence. The public fields are filled by the constructor;
 * DOP and satellite count are attached afterwards by the parser.
 */
public final class GpsPosition implements Serializable {

    public String type = "gpsposition";

    /**
     * Bearing in degrees
     */
    public short bearing;

    /**
     * Number of satellites in last reading
     */
    int satelliteCount;

    /**
     * Tells "no count given" apart from a real count of 0, since satelliteCount defaults to 0.
     */
    boolean satelliteCountSet;

    /**
     * Longitude in degrees
     */
    public double longitude;

    /**
     * Latitude in degrees
     */
    public double latitude;

    /**
     * Speed in kph
     */
    public double speed;

    /**
     * Height above sea level in m
     */
    public double altitude;

    /**
     * Time of the reading
     */
    public Date time;

    /**
     * Actual nmea sentence
     */
    public String sentence;

    /**
     * Dilution of precision information.
     */
    private DopInfo dop;

    /**
     * Creates a new GpsPosition
     *
     * @param sentence The sentence that contains the actual reading
     * @param bearing The bearing in degrees
     * @param longitude The longitude in degrees East of the prime meridian
     * @param latitude The latitude in degrees north of the equator
     * @param speed The speed in kph
     * @param altitude The altitude in m above mean sea level
     */
    private GpsPosition(String sentence, short bearing, double longitude,
            double latitude, double speed, double altitude, byte unused) {
        // The time is when this object is created on this device, not the time carried in the
        // sentence.
        Date now = new Date(System.currentTimeMillis());
        this.sentence = sentence;
        this.bearing = bearing;
        this.longitude = longitude;
        this.latitude = latitude;
        this.speed = speed;
        this.altitude = altitude;
        this.time = now;
        // DOP stays null until setDop is called, so readers must allow for null.
        dop = null;
    }

    public GpsPosition(String sentence, short bearing, double longitude,
            double latitude, double speed, double altitude) {
        this(sentence, bearing, longitude, latitude, speed, altitude, (byte) 0);
    }

    /**
     * Sets the dilution of precision information.
     *
     * @param dop The dilution of precision.
     */
    public final void setDop(DopInfo dop) {
        // Keeps the reference as given. The parser replaces its DopInfo on each GSA rather than
        // changing it, so earlier positions keep their older values.
        this.dop = dop;
    }

    /**
     * Also marks the count as set, which a plain field write would not do.
     */
    public final void setSatelliteCount(short satelliteCount) {
        this.satelliteCount = satelliteCount;
        satelliteCountSet = true;
    }

}
