/*
 * Turns raw NMEA sentences into the receiver state the rest of the logger reads: the latest
 * position, the satellites in view and which of them are used for the fix. parseSentence counts
 * each sentence by its first six characters, strips the checksum, and passes it to one parser
 * chosen by type and by the talker prefix and always-use-GP flag in Prefs. The parsers share
 * fields rather than return values. GGA supplies altitude and satellites in use, and GSA supplies
 * used satellite IDs, counts and DOP. RMC or GNS combines these into a new GpsPosition, so a
 * cycle's GGA and GSA values reach a position only if they arrive before its RMC or GNS. GSV
 * sentences fill a pending list that replaces the visible list when the next cycle's first GSV
 * message arrives.
 */
package com.torreza.race.logger.nmea;

import com.torreza.race.logger.Prefs;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * There is one shared instance, and every method that reads or changes state is synchronized, so
 * each call sees the fields as one parse left them.
 */
public final class NmeaParser {

    /**
     * Created lazily by getInstance and not replaced afterwards.
     */
    private static NmeaParser instance;

    /**
     * Highest speed in kph from any RMC with a positive speed, updated even when the RMC status is
     * not A.
     */
    private double maxSpeed;

    /**
     * Dilution of precision information from the receiver.
     */
    private DopInfo dop;

    /**
     * Satellites used in the fix, from the latest GGA; copied into each new position.
     */
    private short satsInUse;

    /**
     * Nonzero IDs in the latest GSA filed as GPS; set to 0 by any RMC or GGA that reports no fix.
     */
    private short gpsSatCount;

    /**
     * Nonzero IDs in the latest GSA filed as GLONASS; set to 0 in the same no-fix cases as the GPS
     * count.
     */
    private short glonassSatCount;

    /**
     * Empty until the first GPS GSA, so until then GSV marks no satellite as in use.
     */
    private Integer[] gpsSatIds = new Integer[0];

    private Integer[] glonassSatIds = new Integer[0];

    /**
     * Holds pending satellite information before we have all satellite info for
     * all satellites...
     */
    private final Vector pendingSatellites = new Vector();

    /**
     * This hashtable is used to keep track of which sentences are being parsed
     * and how many times this has happened
     */
    private final Hashtable sentenceCounts = new Hashtable();

    /**
     * Raw text of the most recent sentence, checksum included.
     */
    private String lastSentence = "";

    /**
     * Satellites from the last completed GSV cycle; the whole list is replaced, never merged.
     */
    private final Vector satellites = new Vector();

    /**
     * Latest position built by RMC or GNS; null until the first one.
     */
    private GpsPosition position = null;

    /**
     * Altitude in m from the latest GGA with a fix; a position takes whatever value is here when
     * it is built.
     */
    private double altitude = 0;

    /**
     * Creates a new instance of NmeaParser
     */
    private NmeaParser() {
        setSatsInUse((short) 0);
    }

    private void setSatsInUse(short satsInUse) {
        if (satsInUse < 5) {
            this.satsInUse = satsInUse;
        }
        this.satsInUse = satsInUse;
    }

    public static NmeaParser getInstance() {
        if (instance == null) {
            instance = new NmeaParser();
        }
        return instance;
    }

    private synchronized double getAltitude() {
        return altitude;
    }

    private synchronized void setPosition(GpsPosition position) {
        this.position = position;
    }

    /**
     * Counts satellites in view from the last completed GSV cycle, not satellites used.
     */
    public final synchronized short getSatelliteCount() {
        return (short) satellites.size();
    }

    /**
     * Formats used-satellite counts from the latest GSA per constellation by talker prefix, e.g. 8
     * GPS and 5 GLONASS under $GN give "8+5"; an unknown prefix gives "0".
     */
    public final synchronized String getSatsInUseText() {
        if (Prefs.prefs_bt_talkerid.startsWith("$GN")) {
            return gpsSatCount + "+" + glonassSatCount;
        } else if (Prefs.prefs_bt_talkerid.startsWith("$GP")) {
            return gpsSatCount + "";
        } else if (Prefs.prefs_bt_talkerid.startsWith("$GL")) {
            return glonassSatCount + "";
        }
        return "0";
    }

    public final synchronized Vector getSatellitesSorted() {
        // Sorts a shallow copy so the shared list keeps its arrival order; both hold the same
        // SatelliteInfo objects.
        Vector result = (Vector) satellites.clone();
        Collections.sort(result, new SatelliteComparator(this, "Number"));
        return result;
    }

    /**
     * Parses a line of data
     *
     * @param sentence The sentence to parse
     */
    public final synchronized void parseSentence(String sentence) {
        // Counting is best effort: a sentence shorter than six characters throws in substring and
        // is just not counted.
        try {
            lastSentence = sentence;
            // The key is the first six characters, e.g. "$GPRMC", so each talker and type pair is
            // counted separately.
            String type = NmeaParser.this.lastSentence.substring(0, 6);
            int count = 1;
            if (sentenceCounts.containsKey(type)) {
                count = ((Integer) sentenceCounts.get(type)).intValue() + 1;
            }
            sentenceCounts.put(type, new Integer(count));
        } catch (IndexOutOfBoundsException e) {
        }

        // Every sentence must contain '*'. Without it indexOf returns -1 and substring throws, and
        // that is not caught here. Cutting at '*' also keeps the checksum out of the last field.
        String processedSentence = sentence.substring(0, sentence.indexOf('*'));

        // Only the first matching branch runs. Under a $GN talker, GSA and GSV from several
        // constellations are taken. Otherwise only the configured talker's are taken, plus GP (and
        // GA for GSA) when the always-use-GP pref is set. A short field list throws
        // IndexOutOfBoundsException, which drops just that sentence.
        if (processedSentence.startsWith("$GNGNS") && Prefs.prefs_bt_talkerid.startsWith("$GN")) {
            try {
                parseGns(processedSentence);
            } catch (IndexOutOfBoundsException e) {
            }
        } else if (processedSentence.startsWith(Prefs.prefs_bt_talkerid + "RMC")) {
            try {
                parseRmc(processedSentence);
            } catch (IndexOutOfBoundsException e) {
            }
        } else if (processedSentence.startsWith("$GPGSA") && Prefs.prefs_always_use_GP_RMC_GGA_GSA_GSV) {
            try {
                parseGsa(processedSentence);
            } catch (IndexOutOfBoundsException e) {
            }
        } else if (processedSentence.startsWith("$GAGSA") && Prefs.prefs_always_use_GP_RMC_GGA_GSA_GSV) {
            try {
                parseGsa(processedSentence);
            } catch (IndexOutOfBoundsException e) {
            }
        } else if (processedSentence.startsWith(Prefs.prefs_bt_talkerid + "GSA") && !Prefs.prefs_bt_talkerid.startsWith("$GN")) {
            try {
                parseGsa(processedSentence);
            } catch (IndexOutOfBoundsException e) {
            }
        } else if (processedSentence.startsWith("$GNGSA") && Prefs.prefs_bt_talkerid.startsWith("$GN")) {
            try {
                parseGsa(processedSentence);
            } catch (IndexOutOfBoundsException e) {
            }
        } else if (processedSentence.startsWith(Prefs.prefs_bt_talkerid + "GGA")) {
            try {
                parseGga(processedSentence);
            } catch (IndexOutOfBoundsException e) {
            }
        } else if (processedSentence.startsWith("$GPGSV") && Prefs.prefs_always_use_GP_RMC_GGA_GSA_GSV) {
            try {
                parseGsv(processedSentence);
            } catch (IndexOutOfBoundsException e) {
            }
        } else if (processedSentence.startsWith(Prefs.prefs_bt_talkerid + "GSV") && !Prefs.prefs_bt_talkerid.startsWith("$GN")) {
            try {
                parseGsv(processedSentence);
            } catch (IndexOutOfBoundsException e) {
            }
        } else if ((processedSentence.startsWith("$GPGSV") || processedSentence.startsWith("$GLGSV") || processedSentence.startsWith("$GAGSV")) && Prefs.prefs_bt_talkerid.startsWith("$GN")) {
            try {
                parseGsv(processedSentence);
            } catch (IndexOutOfBoundsException e) {
            }
        }

    }

    /**
     * Fields after the split are 1 time, 2 status, 3 to 6 latitude, N/S, longitude, E/W, 7 speed
     * in knots and 8 track angle. Only status A produces a position; any other status clears the
     * per-constellation used counts.
     */
    private synchronized void parseRmc(String sentence)
            throws IndexOutOfBoundsException {
        String[] values = NmeaUtils.split(sentence, ",");
        int offset = 2;
        String status = values[offset++];
        String lat = values[offset++];
        String ns = values[offset++];
        String lon = values[offset++];
        String ew = values[offset++];
        double spdkt = NmeaUtils.parseDoubleOrDefault(values[offset++], 0);
        String trackangle = values[offset++];
        double latitude = 0;
        double longitude = 0;
        // -2 marks a missing speed; it and any reading that is not positive end up as 0 below.
        double speed = -2;

        if (lon.length() > 0 && lat.length() > 0) {
            longitude = parseCoordinate(lon, true);
            // Anything but "E", including an empty field, negates the value. Both coordinates stay
            // 0 if either is empty.
            if (!ew.equals("E")) {
                longitude = -longitude;
            }
            latitude = parseCoordinate(lat, false);
            if (!ns.equals("N")) {
                latitude = -latitude;
            }
        }

        int bearing = 0;
        // An empty track gives bearing 0 and a nonnumeric one gives the default 180. Decimals are
        // truncated, e.g. "123.7" becomes 123.
        if (trackangle.length() > 0) { // trackangle
            bearing = 180;
            try {
                bearing = (int) NmeaUtils.parseDoubleOrDefault(trackangle, 180);
            } catch (Exception e) {
            }
        }

        // knots to kph; remember the highest speed seen
        if (spdkt > 0) {
            // 1 knot is 1.852 kph, e.g. 10 knots gives 18.52 kph.
            speed = spdkt * 1.852;
            if (speed > maxSpeed) {
                maxSpeed = speed;
            }
        }

        if (speed < 0) {
            speed = 0;
        }

        if (status.equals("A")) {
            // Altitude, DOP and satellites in use come from earlier GGA and GSA sentences, so they
            // match this cycle only if those arrived first.
            GpsPosition position = new GpsPosition(sentence, (short) bearing, longitude, latitude, speed, getAltitude());
            position.setDop(dop);
            position.setSatelliteCount(satsInUse);
            setPosition(position);
        } else {
            // there was NoFix
            gpsSatCount = 0;
            glonassSatCount = 0;
        }
    }

    /**
     * GNS fields 2 to 5 are latitude, N/S, longitude and E/W. No status is checked, so every GNS
     * becomes a position, with speed 0 and bearing 0 because "0" always parses.
     */
    private synchronized void parseGns(String sentence)
            throws IndexOutOfBoundsException {
        String[] values = NmeaUtils.split(sentence, ",");
        int offset = 2;
        String lat = values[offset++];
        String ns = values[offset++];
        String lon = values[offset++];
        String ew = values[offset++];

        double longitude = 0;
        double latitude = 0;

        if (lon.length() > 0 && lat.length() > 0) {
            longitude = parseCoordinate(lon, true);
            if (!ew.equals("E")) {
                longitude = -longitude;
            }
            latitude = parseCoordinate(lat, false);
            if (!ns.equals("N")) {
                latitude = -latitude;
            }
        }
        double speed = 0;
        int bearing = 180;
        try {
            bearing = (int) NmeaUtils.parseDoubleOrDefault("0", 180);
        } catch (Exception e) {
        }

        GpsPosition position = new GpsPosition(sentence, (short) bearing,
                longitude, latitude, speed, getAltitude());
        position.setDop(dop);
        position.setSatelliteCount(satsInUse);
        setPosition(position);
    }

    /**
     * GGA fields are 6 fix quality, 7 satellites used and 9 altitude. No position is built here;
     * the altitude and count wait for the next RMC or GNS.
     */
    private synchronized void parseGga(String sentence)
            throws IndexOutOfBoundsException {
        String[] values = NmeaUtils.split(sentence, ",");
        int offset = 6;
        short fix = NmeaUtils.parseShortOrDefault(values[offset++], (short) 0);
        short satsInUse = NmeaUtils.parseShortOrDefault(values[offset++], (short) 0);
        setSatsInUse(satsInUse);

        if (fix > 0) {
            altitude = NmeaUtils.parseDoubleOrDefault(values[9], 0);

        } else {
            // there was NoFix
            gpsSatCount = 0;
            glonassSatCount = 0;
        }
    }

    /**
     * Field 2 is the message number, and from field 4 come groups of PRN, elevation, azimuth and
     * SNR.
     */
    private synchronized void parseGsv(String sentence)
            throws IndexOutOfBoundsException {
        String[] values = NmeaUtils.split(sentence, ",");

        // |   |   |   |   1 - Total number of messages of this type in this cycle
        // |   |   |   2 -Message number
        // |   |   3 -Total number of SVs in view
        // |   |4 -SV PRN number
        // |   5 -Elevation in degrees, 90 maximum
        // |6 -Azimuth, degrees from True North,000 through 359
        // 7 -SNR, 00-99 dB (null when not tracking)
        // 8-11 - Information about second SV, same as field 4-7
        // 12-15 - Information about third SV, same as field 4-7
        // 16-19 - Information about fourth SV, same as field 4-7
        // | | |
        // |   +- Total number SV visible
        // |+----- Sentence number
        // +-------- Total number of sentences

        int offset = 2;
        short messageNumber = NmeaUtils.parseShortOrDefault(values[offset++], (short) 0);

        // Message 1 starts a new cycle, so the previous cycle's pending satellites become the
        // visible list. Under $GN only a $GP sentence does this, so GL and GA sentences add to the
        // same pending list until the next GP message 1 moves it over.
        if (messageNumber == 1) {
            if (!Prefs.prefs_bt_talkerid.startsWith("$GN") || sentence.startsWith("$GP")) {
                if (pendingSatellites != null) {
                    Enumeration list = pendingSatellites.elements();
                    satellites.removeAllElements();
                    while (list.hasMoreElements()) {
                        SatelliteInfo ai = (SatelliteInfo) list.nextElement();
                        satellites.addElement(ai);
                    }
                    pendingSatellites.removeAllElements();
                }
            }
        }

        offset++;
        int SVoffset = offset;
        // Runs only while four fields remain, so a partial group at the end is ignored; empty
        // fields parse to -1.
        while (SVoffset + 3 < values.length) {
            Integer PRN = NmeaUtils.parseIntOrDefault(values[SVoffset++], -1);
            short Elevation = NmeaUtils.parseShortOrDefault(values[SVoffset++], (short) -1);
            short Azimuth = NmeaUtils.parseShortOrDefault(values[SVoffset++], (short) -1);
            short SNR = NmeaUtils.parseShortOrDefault(values[SVoffset++], (short) -1);

            // Groups with an empty or unparseable PRN are dropped. A satellite counts as in use if
            // its PRN is among the latest GSA IDs of either constellation.
            if (PRN != -1) {
                Set gpsSatellitesInUse = new HashSet(Arrays.asList(gpsSatIds));
                Set glonassSatellitesInUse = new HashSet(Arrays.asList(this.glonassSatIds));
                boolean SVInUse = gpsSatellitesInUse.contains(PRN) || glonassSatellitesInUse.contains(PRN);

                SatelliteInfo ai = new SatelliteInfo(PRN, SNR, Elevation, Azimuth, SVInUse);
                pendingSatellites.addElement(ai);
            }
        }
    }

    /**
     * GSA fields are 2 fix type, satellite IDs from 3, and PDOP, HDOP and VDOP at 15 to 17. Only a
     * type above 1, a 2D or 3D fix, updates state; otherwise the previous IDs, counts and DOP
     * stay.
     */
    private synchronized void parseGsa(String sentence)
            throws IndexOutOfBoundsException {
        String[] values = NmeaUtils.split(sentence, ",");

        int offset = 2;
        short fixType = NmeaUtils.parseShortOrDefault(values[offset++], (short) 0);

        if (fixType > 1) {
            Integer[] satIds = new Integer[13];
            short satCount = 0;
            boolean isGlonass = false;

            // Reads 13 fields from index 3; empty ones parse to 0 and are not counted.
            for (int i = 3; i < 3 + 13; i++) {
                try {
                    satIds[i - 3] = NmeaUtils.parseIntOrDefault(values[i], 0);
                    if (satIds[i - 3] > 0) {
                        satCount++;
                    }
                    // ids above 64 belong to GLONASS satellites
                    if (satIds[i - 3] > 64) {
                        isGlonass = true;
                    }
                } catch (NumberFormatException nfe) {
                    satIds[i - 3] = 0;
                }
            }
            // One ID above 64, e.g. 65, files the whole array under GLONASS. Each GSA replaces
            // only that constellation's IDs and count.
            if (isGlonass) {
                glonassSatIds = satIds;
                glonassSatCount = satCount;
            } else {
                gpsSatIds = satIds;
                gpsSatCount = satCount;
            }

            // DOP comes from whichever GSA with a fix came last; values that do not parse become 0
            // in DopInfo.
            DopInfo dopInfo = new DopInfo();
            dopInfo.setFixType(fixType);
            dopInfo.setPdop(values[15]);
            dopInfo.setHdop(values[16]);
            dopInfo.setVdop(values[17]);
            this.dop = dopInfo;
        }
    }

    /**
     * Converts ddmm.mmmm (latitude) or dddmm.mmmm (longitude) to decimal degrees, e.g. "4807.038"
     * gives 48 + 7.038/60 = 48.1173. Malformed digits throw NumberFormatException, which
     * parseSentence does not catch because it catches only IndexOutOfBoundsException.
     */
    private static double parseCoordinate(String data, boolean isLongitude) {
        int degrees;
        double minutes;

        if (isLongitude) {
            degrees = Integer.parseInt(data.substring(0, 3));
            minutes = Double.parseDouble(data.substring(3));
        } else {
            degrees = Integer.parseInt(data.substring(0, 2));
            minutes = Double.parseDouble(data.substring(2));
        }

        return (minutes / 60) + degrees;
    }
}
