/*
 * Filename filter that chooses which log files a SegmentSummary lists. It accepts names ending in
 * .txt, .nmea, .kml, .gpx or .csv. It excludes cats.txt, status.txt, the .bt.* variants, the
 * .dp.kml, .dp.gpx and .dp.csv variants, and poi.kml. While the service is logging, names that
 * contain the current log base name are rejected too, and every other name is rejected.
 */
package com.torreza.race.logger;

import java.io.File;
import java.io.FilenameFilter;

final class LogFileFilter2 implements FilenameFilter {
    final SegmentSummary summary;
    LogFileFilter2(SegmentSummary summary) {
        this.summary = summary;
    }
    @Override
    public final boolean accept(File dir, String name) {
        // Never changes; each accepting branch returns it as true.
        boolean accepted = true;
        SegmentSummary owner = this.summary;
        // cats.txt and status.txt are matched ignoring case, but every suffix check below is
        // case-sensitive, so ".KML" is rejected.
        if (!name.equalsIgnoreCase("cats.txt") && !name.equalsIgnoreCase("status.txt")) {
            if (!name.endsWith(".bt.nmea") && !name.endsWith(".bt.txt") && !name.endsWith(".bt.kml") && !name.endsWith(".bt.gpx") && !name.endsWith(".bt.csv")) {
                if (name.endsWith(".kml")) {
                    if (name.endsWith(".dp.kml")) {
                        return false;
                    }

                    // poi.kml falls through to the final false. While logging, names
                    // containing the current log's base name are rejected for every suffix.
                    if (!name.equals("poi.kml") && (!owner.gps_service.isLogging || !name.contains(owner.gps_service.logBaseName))) {
                        return accepted;
                    }
                }

                // For example, while logging under base name "run1", "run1.txt" is rejected and
                // "run0.txt" is accepted.
                if (name.endsWith(".txt") && (!owner.gps_service.isLogging || !name.contains(owner.gps_service.logBaseName)) || name.endsWith(".nmea") && (!owner.gps_service.isLogging || !name.contains(owner.gps_service.logBaseName))) {
                    return accepted;
                }

                if (name.endsWith(".gpx")) {
                    if (name.endsWith(".dp.gpx")) {
                        return false;
                    }

                    if (!owner.gps_service.isLogging || !name.contains(owner.gps_service.logBaseName)) {
                        return accepted;
                    }
                }

                // A .csv name is accepted only when it is not a .dp.csv name and does not clash
                // with the active log.
                if (name.endsWith(".csv") && !name.endsWith(".dp.csv") && (!owner.gps_service.isLogging || !name.contains(owner.gps_service.logBaseName))) {
                    return accepted;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }

        return false;
    }

}
