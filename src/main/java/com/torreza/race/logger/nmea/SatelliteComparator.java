/*
 * Orders SatelliteInfo entries ascending by the field named in key: "Snr" by SNR, "Number" by PRN.
 * Any other key treats all entries as equal, so the stable Collections.sort keeps them in their
 * current order.
 */
package com.torreza.race.logger.nmea;

import java.util.Comparator;

/**
 * This comparator is used to sort satellites
 */
final class SatelliteComparator implements Comparator {

    final NmeaParser owner;

    final String key;

    SatelliteComparator(NmeaParser owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public int compare(Object o1, Object o2) {
        int result = 0;
        SatelliteInfo s1 = (SatelliteInfo) o1;
        SatelliteInfo s2 = (SatelliteInfo) o2;
        if (key.equals("Snr")) {
            result = s1.getSnr() > s2.getSnr() ? 1 : s1.getSnr() < s2.getSnr() ? -1 : 0;
        } else if (key.equals("Number")) {
            result = s1.getPrn() > s2.getPrn() ? 1 : s1.getPrn() < s2.getPrn() ? -1 : 0;
        } else if (key.equals("message")) {

        }
        return result;
    }
}
