/*
 * Turns location and satellite status into NMEA sentences, each passed through writeSentence. That
 * method formats the sentence, appends it to the optional writer and logs it under logTag.
 * buildLocationSentences emits an RMC sentence and then a GGA sentence from a Location.
 * buildSatelliteSentences emits a GSA sentence and one GSV sentence per satellite group, preceded
 * by placeholder RMC and GGA sentences when fix is 0. Both return the formatted sentences joined
 * by newlines, whether or not a writer is set.
 */
package com.torreza.race.logger;

import android.location.GpsStatus;
import android.location.Location;

import com.torreza.DebugLog;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.List;

public final class NmeaLogger {

    public OutputStreamWriter writer;

    public String logTag = "NMEA";

    /**
     * Each line is flushed as soon as it is written; an IOException is printed and ignored, so the
     * sentence is still logged and returned.
     */
    private String writeSentence(String sentence)
    {
        String nmeaSentence = NmeaFormatter.formatSentence(sentence);

        if (this.writer != null)
        {
            try {
                this.writer.write(nmeaSentence + "\n");
                this.writer.flush();
            }
            catch (IOException e) { e.printStackTrace(); }
        }

        DebugLog.logDebug(this.logTag, nmeaSentence);

        return nmeaSentence;
    }

    final String buildLocationSentences(final Location location)
    {
        String nmeaSentences = "";
        String time = NmeaFormatter.formatLocationTime(location);
        String date = NmeaFormatter.formatDate(location);
        String latitude = NmeaFormatter.formatPosition(location);

        // Status "A" here and fix quality 1 in the GGA sentence are fixed, so a location sentence
        // always reports a valid fix.
        String rmc = "GPRMC," +
                     time + ",A," +
                     latitude + "," +
                     NmeaFormatter.formatSpeed(location) + "," +
                     NmeaFormatter.formatCourse(location) + "," +
                     date + ",,,";

        nmeaSentences += this.writeSentence(rmc) + "\n";

        String gga = "GPGGA," +
                     time + "," +
                     latitude +
                     ",1," + // fix quality
                     NmeaFormatter.formatSatelliteCount(location) + "," +
                     location.getAccuracy() + "," +
                     NmeaFormatter.formatAltitude(location) + ",,,,";

        nmeaSentences += this.writeSentence(gga) + "\n";

        return nmeaSentences;
    }

    final String buildSatelliteSentences(final GpsStatus status, final int fix)
    {
        String sentence;
        String nmeaSentences = "";

        // With fix 0, an RMC with status V and a GGA with only the current clock time and fix
        // quality 0 are written first.
        if (fix == 0)
        {
            sentence = this.writeSentence("GPRMC,,V,,,,,,,,,,,");
            nmeaSentences += sentence + "\n";

            Date nowTime = new Date();
            String providerTime = NmeaFormatter.formatTime(nowTime);

            sentence = this.writeSentence("GPGGA," +
                                          providerTime +
                                          ",,,,,0,,,,,,,,");

            nmeaSentences += sentence + "\n";
        }

        sentence = this.writeSentence("GPGSA,A," + NmeaFormatter.formatActiveSatellites(status));
        nmeaSentences += sentence + "\n";

        List<String> satellitesInView = NmeaFormatter.formatSatellitesInView(status);

        for (String data : satellitesInView)
        {
            // The sequence number is indexOf plus one, so with three groups the second gets
            // "3,2,"; indexOf returns the first equal string.
            sentence = this.writeSentence("GPGSV," +
                                          satellitesInView.size() + "," +
                                          Integer.toString(satellitesInView.indexOf(data) + 1) + "," +
                                          data);

            nmeaSentences += sentence + "\n";
        }
        return nmeaSentences;
    }
}
