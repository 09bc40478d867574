package com.torreza.race.logger;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fields of the NMEA 0183 sentences that NmeaLogger writes (RMC, GGA, GSA, GSV), in UTC.
 */
final class NmeaFormatter {

    private NmeaFormatter() {
    }

    /** "$" + body + "*" + the two hex digits of the XOR of the body's characters. */
    static String formatSentence(String body) {
        int checksum = 0;
        for (int i = 0; i < body.length(); i++) {
            checksum ^= body.charAt(i);
        }
        return String.format(Locale.US, "$%s*%02X", body, checksum);
    }

    private static String utc(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** hhmmss.ss */
    static String formatTime(Date date) {
        return utc("HHmmss", date) + String.format(Locale.US, ".%02d", (date.getTime() % 1000) / 10);
    }

    static String formatLocationTime(Location location) {
        return formatTime(new Date(location.getTime()));
    }

    /** ddmmyy */
    static String formatDate(Location location) {
        return utc("ddMMyy", new Date(location.getTime()));
    }

    private static String degreesMinutes(double value, int degreeDigits, char positive, char negative) {
        double abs = Math.abs(value);
        int degrees = (int) abs;
        double minutes = (abs - degrees) * 60;
        return String.format(Locale.US, "%0" + degreeDigits + "d%07.4f,%c", degrees, minutes, value < 0 ? negative : positive);
    }

    /** ddmm.mmmm,N,dddmm.mmmm,E */
    static String formatPosition(Location location) {
        return degreesMinutes(location.getLatitude(), 2, 'N', 'S') + ","
                + degreesMinutes(location.getLongitude(), 3, 'E', 'W');
    }

    /** Speed over ground in knots, empty when the location has none. */
    static String formatSpeed(Location location) {
        return location.hasSpeed() ? String.format(Locale.US, "%.1f", location.getSpeed() * 3600 / 1852.0) : "";
    }

    /** Course over ground in degrees, empty when the location has none. */
    static String formatCourse(Location location) {
        return location.hasBearing() ? String.format(Locale.US, "%.1f", location.getBearing()) : "";
    }

    /** The satellites used in the fix, from the location's "satellites" extra. */
    static String formatSatelliteCount(Location location) {
        return location.getExtras() == null ? "" : String.format(Locale.US, "%02d", location.getExtras().getInt("satellites"));
    }

    /** Altitude above sea level and its unit, "alt,M". */
    static String formatAltitude(Location location) {
        return location.hasAltitude() ? String.format(Locale.US, "%.1f,M", location.getAltitude()) : ",M";
    }

    /**
     * The GSA fields after the selection mode: fix type, the PRNs of up to 12 satellites used in
     * the fix, and empty PDOP, HDOP and VDOP.
     */
    static String formatActiveSatellites(GpsStatus status) {
        List<String> used = new ArrayList<String>();
        for (GpsSatellite satellite : status.getSatellites()) {
            if (satellite.usedInFix() && used.size() < 12) {
                used.add(String.format(Locale.US, "%02d", satellite.getPrn()));
            }
        }
        StringBuilder fields = new StringBuilder(used.size() >= 4 ? "3" : used.size() == 3 ? "2" : "1");
        for (int i = 0; i < 12; i++) {
            fields.append(',').append(i < used.size() ? used.get(i) : "");
        }
        return fields.append(",,,").toString();
    }

    /**
     * The GSV fields after the message count and number: satellites in view, then PRN,
     * elevation, azimuth and SNR of up to four satellites, one list entry per message.
     */
    static List<String> formatSatellitesInView(GpsStatus status) {
        List<GpsSatellite> satellites = new ArrayList<GpsSatellite>();
        for (GpsSatellite satellite : status.getSatellites()) {
            satellites.add(satellite);
        }
        List<String> messages = new ArrayList<String>();
        for (int i = 0; i < satellites.size(); i += 4) {
            StringBuilder message = new StringBuilder(String.format(Locale.US, "%02d", satellites.size()));
            for (int j = i; j < i + 4 && j < satellites.size(); j++) {
                GpsSatellite satellite = satellites.get(j);
                message.append(String.format(Locale.US, ",%02d,%02d,%03d,%02d", satellite.getPrn(),
                        (int) satellite.getElevation(), (int) satellite.getAzimuth(), (int) satellite.getSnr()));
            }
            messages.add(message.toString());
        }
        return messages;
    }
}
