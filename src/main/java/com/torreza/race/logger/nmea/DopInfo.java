package com.torreza.race.logger.nmea;

import java.io.Serializable;

/**
 * Holds the dilution-of-precision values and fix type taken from one GSA sentence. A new instance
 * is built for each accepted GSA, so a stored reference keeps its values.
 */
public final class DopInfo implements Serializable {

    /**
     * The position dilution of precision.
     */
    private float pdop;

    /**
     * The horizontal dilution of precision.
     */
    private float hdop;

    /**
     * The vertical dilution of precision.
     */
    private float vdop;

    /**
     * The fix type.
     */
    private int fixType;

    /**
     * Sets the fix type.
     *
     * @param fixType The fix type.
     */
    public final void setFixType(int fixType) {
        this.fixType = fixType;
    }

    /**
     * Sets the horizontal dilution of precision.
     *
     * @param hdop The horizontal dilution of precision.
     */
    public final void setHdop(String hdop) {
        // An empty or non-numeric field is stored as 0 instead of throwing, so 0 also means "not
        // reported".
        try {
            this.hdop = Float.parseFloat(hdop);
        } catch (NumberFormatException nfe) {
            this.hdop = 0;
        }
    }

    /**
     * Sets the position dilution of precision.
     *
     * @param pdop The position dilution of precision.
     */
    public final void setPdop(String pdop) {
        // Falls back to 0 the same way as setHdop.
        try {
            this.pdop = Float.parseFloat(pdop);
        } catch (NumberFormatException nfe) {
            this.pdop = 0;
        }
    }

    /**
     * Sets the vertical dilution of precision.
     *
     * @param vdop The vertical dilution of precision.
     */
    public final void setVdop(String vdop) {
        try {
            this.vdop = Float.parseFloat(vdop);
        } catch (NumberFormatException nfe) {
            this.vdop = 0;
        }
    }
}
