package com.torreza.race.logger;

import com.torreza.race.logger.position.GeoPosition;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public final class NmeaUtil
{
  private static final BigDecimal sixty = new BigDecimal(60);
  private static final BigDecimal hundred = new BigDecimal(100);
  /**
   * All formats use UTC ("Zulu") so NMEA times are not shifted by the device time zone.
   */
  private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy");
  private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("ddMMyyHHmmss");

  static
  {
    timeFormat.setTimeZone(TimeZone.getTimeZone("Zulu"));
    dateFormat.setTimeZone(TimeZone.getTimeZone("Zulu"));
    dateTimeFormat.setTimeZone(TimeZone.getTimeZone("Zulu"));
  }

  /**
   * Converts ddmm.mmmm to decimal degrees, e.g. 4807.038 gives 48 + 7.038/60 = 48.1173. W and S
   * make the result negative. Any failure, including a null direction, returns NaN.
   */
  private static double parseCoordinate(String value, String direction)
  {
    try {
      BigDecimal number = new BigDecimal(value);
      BigDecimal[] parts = number.divideAndRemainder(hundred);
      BigDecimal degrees = parts[0];
      BigDecimal minutes = parts[1];
      // Minutes are divided to 9 decimal places, rounding HALF_UP.
      double d = degrees.add(minutes.divide(sixty, 9, RoundingMode.HALF_UP)).doubleValue();
      if (direction.trim().equalsIgnoreCase("w"))
      {
        d = -d;
      }

      if (direction.trim().equalsIgnoreCase("s"))
      {
        d = -d;
      }

      return d;
    }
    catch( Exception e) 
    {
     return Double.NaN; 
  }}

  private static boolean isBlank(String string)
  {
    return (string == null) || (string.trim().length() == 0);
  }

  /**
   * Returns null when latitude or longitude is blank or cannot be parsed. Altitude starts at 0 for the caller to fill.
   */
  public static GeoPosition createPosition(String latRaw, String latDir, String lonRaw, String lonDir) {
    if ((isBlank(latRaw)) || (isBlank(lonRaw)))
    {
      return null;
    }
    
    double lat = parseCoordinate(latRaw, latDir);
    double lon = parseCoordinate(lonRaw, lonDir);
    if (Double.isNaN(lat) || Double.isNaN(lon))
    {
      return null;
    }
    return new GeoPosition(lat, lon, 0.0D);
  }
}
