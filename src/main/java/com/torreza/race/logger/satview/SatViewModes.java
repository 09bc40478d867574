package com.torreza.race.logger.satview;

/**
 * Corners of the satellite view labels, and the value shown in each: a mode is the corner its
 * value is drawn in.
 */
public final class SatViewModes {
    public static final int TOP_LEFT = 0;
    public static final int TOP_RIGHT = 1;
    public static final int BOTTOM_LEFT = 2;
    public static final int BOTTOM_RIGHT = 3;

    public static final int SATELLITES = TOP_LEFT;
    public static final int ACCURACY = TOP_RIGHT;
    public static final int SPEED = BOTTOM_LEFT;
    public static final int INFO = BOTTOM_RIGHT;

    private SatViewModes() {
    }
}
