/*
 * Holds the micro-degree scale that SatViewView.setTarget divides coordinates by.
 */
package com.torreza.race.logger.satview;

public final class GeoConstants {
    public static int microScale = 1000000;
    private static int earthRadiusKm = 6371;
}
