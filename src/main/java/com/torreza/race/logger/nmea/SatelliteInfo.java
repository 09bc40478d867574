package com.torreza.race.logger.nmea;

/**
 * One satellite of a GSV sentence: PRN, signal to noise ratio, elevation and azimuth in degrees
 * (-1 when the field was empty), and whether a GSA sentence lists it as used in the fix.
 */
public final class SatelliteInfo {

    private final Integer prn;
    private final short snr;
    private final short elevation;
    private final short azimuth;
    private final boolean usedInFix;

    public SatelliteInfo(Integer prn, short snr, short elevation, short azimuth, boolean usedInFix) {
        this.prn = prn;
        this.snr = snr;
        this.elevation = elevation;
        this.azimuth = azimuth;
        this.usedInFix = usedInFix;
    }

    public Integer getPrn() {
        return prn;
    }

    public float getSnr() {
        return snr;
    }

    public float getElevation() {
        return elevation;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public boolean isUsedInFix() {
        return usedInFix;
    }
}
