package com.torreza.race.logger;

/**
 * valueOf matches these lowercase names exactly; "GPS" would throw IllegalArgumentException.
 */
public enum FixSource {
    manual,
    gps,
    compass,
}
