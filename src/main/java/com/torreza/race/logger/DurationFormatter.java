/*
 * Formats a millisecond duration as HH:MM:SS, and adds a day count prefix once it reaches 24
 * hours.
 */
package com.torreza.race.logger;

public final class DurationFormatter {
  public static String formatDuration(final long millis) {
    final long seconds_total = (millis / 1000);
    final int seconds = (int) (seconds_total % 60);

    final long minutes_total = (seconds_total / 60);
    final int minutes = (int) (minutes_total % 60);

    final long hours_total = (minutes_total / 60);
    final int hours = (int) (hours_total % 24);
    final int days = (int) (hours_total / 24);

    String ret =
        String.format("%02d:%02d:%02d", hours, minutes, seconds);

    // For 90061000 ms: 90061 s gives 1 s, 1501 min gives 1 min, and 25 h gives 1 h and 1 day, so
    // the result is 1d01:01:01.
    if (days != 0) {
      ret = String.format("%dd%02d:%02d:%02d",
          days, hours, minutes, seconds);
    }

    return ret;
  }
}
