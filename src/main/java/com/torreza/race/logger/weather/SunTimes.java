package com.torreza.race.logger.weather;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset by the sunrise equation (solar noon from the mean anomaly and the equation
 * of centre, with 0.833 degrees of refraction and solar disc below the horizon).
 */
public class SunTimes {

    private static final double J2000 = 2451545.0;
    private static final double UNIX_EPOCH_JD = 2440587.5;

    /** Sunrise on the day that date falls on in zone, or null when the sun neither rises nor sets. */
    public static Date getSunrise(double latitude, double longitude, Date date, TimeZone zone) {
        return sunEvent(latitude, longitude, date, zone, -1);
    }

    /** Sunset on the day that date falls on in zone, or null when the sun neither rises nor sets. */
    public static Date getSunset(double latitude, double longitude, Date date, TimeZone zone) {
        return sunEvent(latitude, longitude, date, zone, 1);
    }

    private static Date sunEvent(double latitude, double longitude, Date date, TimeZone zone, int sign) {
        Calendar local = Calendar.getInstance(zone);
        local.setTime(date);
        Calendar utcNoon = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utcNoon.clear();
        utcNoon.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
        double n = Math.round(utcNoon.getTimeInMillis() / 86400000.0 + UNIX_EPOCH_JD - J2000);

        double meanNoon = n + 0.0008 - longitude / 360.0;
        double m = Math.toRadians((357.5291 + 0.98560028 * meanNoon) % 360);
        double centre = 1.9148 * Math.sin(m) + 0.0200 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        double lambda = Math.toRadians((Math.toDegrees(m) + centre + 180 + 102.9372) % 360);
        double transit = J2000 + meanNoon + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
        double sinDeclination = Math.sin(lambda) * Math.sin(Math.toRadians(23.4397));
        double cosDeclination = Math.cos(Math.asin(sinDeclination));
        double phi = Math.toRadians(latitude);
        double cosHourAngle = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * sinDeclination)
                / (Math.cos(phi) * cosDeclination);
        if (cosHourAngle < -1 || cosHourAngle > 1) {
            return null;
        }
        double event = transit + sign * Math.toDegrees(Math.acos(cosHourAngle)) / 360.0;
        return new Date(Math.round((event - UNIX_EPOCH_JD) * 86400000.0));
    }
}
