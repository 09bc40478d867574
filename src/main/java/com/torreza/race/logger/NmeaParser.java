package com.torreza.race.logger;

import android.location.Location;
import android.os.Bundle;

import com.torreza.DebugLog;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.LocationSource2;
import com.torreza.race.logger.position.LocationStatusListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * Turns one NMEA sentence into a position update. GGA and GSA values are kept in fields so later
 * RMC or GNS sentences can report them; until then they hold "0" or "Invalid".
 */
public final class NmeaParser
{
  String tag = "NMEAParser";
  public LocationStatusListener positionListener;
  Date validSince = null;
  Date invalidSince = null;
  String time = "0";
  Integer satellites = Integer.valueOf(0);
  String fixQuality = "0";
  String pdop = "0";
  String hdop = "0";
  String vdop = "0";
  String diffAge = "0";
  String diffStation = "0";
  String fixStatus = "Invalid";
  final String provider = "gps";
  GPSService gpsService;
  double geoidHeight = 0.0D;

  float accuracy = 0.0F;
  float speed = 0.0F;
  float bearing = 0.0F;
  int lastSatCount;


  /**
   * Milliseconds from the last loss of fix (or the first parsed sentence) to the next regained
   * fix, e.g. lost at 1000 and regained at 43000 gives 42000.
   */
  long fixDurationMs = 0L;
  TimeSource lastValidTime = null;
  TimeSource lastInvalidTime = null;
  /**
   * 0 means no fix and 1 means fix; updateFixState clamps higher qualities to 1.
   */
  int fixState;

  /**
   * Returns null on a checksum or parse failure, on too few fields, or for an ignored talker.
   * Otherwise it returns a location, also passed to the listener, only when the sentence carried
   * latitude and longitude.
   */
  final AdvLocation parseSentence(String paramString, LocationSource2 paramLocationSource)
  {
    // Seeds the start of the first fix-duration measurement with the time of the first sentence.
    if (this.lastInvalidTime == null)
      this.lastInvalidTime = this.gpsService.getGpsTime();
    String paramSentence;

    try
    {
      // A $PGLOR line with an embedded $GPGSV is parsed from the $GPGSV onward.
      if ((paramString.startsWith("$PGLOR")) && (paramString.contains("$GPGSV"))) {
        paramString = paramString.substring(paramString.indexOf("$GPGSV"));
      }

      paramSentence = paramString;

      // sentence body between '$' and the trailing "*XX"
      String str = paramSentence.substring(1);
      // Strips the trailing "*hh". A null string, or one shorter than four characters, throws here
      // and is caught below as a checksum error.
      str = str.substring(0, str.length() - 3);
      String checksum = "*" + String.format("%02x", NmeaChecksum.calculate(str));

      if (!paramString.equalsIgnoreCase(NmeaChecksum.buildSentence(str)))
      {
        throw new Exception("Checksum error");
      }
    }
    catch (Exception localError) {
      DebugLog.logErrorWithTrace("BTr", "Error CHECKSUM validation!", localError);

      return null;
    }

    String[] arrayOfString;

    try
    {
      // Must run before the settingsStore time and satellite getters used below.
      AppConfig.settingsStore.parseSentence(paramString);
    }
    catch (Exception paramString2) {
      DebugLog.logErrorWithTrace("BTr", "Error parse!", paramString2);

      return null;
    }

    if (this.positionListener != null)
    {
      LocationStatusListener localBluetoothListener = this.positionListener;

      this.gpsService.getGpsTime().getTime();
      localBluetoothListener.onStatusText(paramString);
    }

    // Splits after each comma so every token keeps its trailing comma, e.g. "$GPRMC,123519,A,"
    // gives "$GPRMC,", "123519,", "A,"; hence replace(",", "") on each field. The last token still
    // carries "*hh".
    arrayOfString = paramString.split("(?<=[,])");

    paramString = arrayOfString[0].replace(",", "");


    Object location = null;
    // GNS is used only when the configured talker is $GN.
    if ((paramString.equals("$GNGNS")) && (Prefs.prefs_bt_talkerid.startsWith("$GN")))
    {
      if(arrayOfString.length < 7){
          DebugLog.logDebug(this.tag, "Skipping invalid: " + paramSentence);
          return null;
      }
      String str2 = arrayOfString[2].replace(",", "");
      String str3 = arrayOfString[3].replace(",", "");
      String str4 = arrayOfString[4].replace(",", "");
      String str5 = arrayOfString[5].replace(",", "");

      // GNS carries no speed or bearing (fields 7 and 8 are satellite count and HDOP), so the
      // previous speed and bearing are kept.

      GeoPosition localBluetoothGeoPosition = NmeaUtil.createPosition(str2, str3, str4, str5);

      if (localBluetoothGeoPosition != null) {
        // GNS gives no altitude here, so the value from the last GGA is used.
        localBluetoothGeoPosition.altitude = this.geoidHeight;

        location = new Location("gps");
        ((Location)location).setLatitude(localBluetoothGeoPosition.latitude);
        ((Location)location).setLongitude(localBluetoothGeoPosition.longitude);
        ((Location)location).setAltitude(localBluetoothGeoPosition.altitude);
        ((Location)location).setAccuracy(this.accuracy);
        ((Location)location).setSpeed(this.speed);
        ((Location)location).setBearing(this.bearing);
        // With prefs_fix_gpsdate, the configured offset in ms is subtracted from the GPS time.
        if (Prefs.prefs_fix_gpsdate)
        {
          ((Location)location).setTime(this.gpsService.getGpsTime().getTime() - Prefs.prefs_fix_gpsdate_offset_in_ms);
        }
        else
        {
          ((Location)location).setTime(this.gpsService.getGpsTime().getTime());
        }

        this.time = AppConfig.settingsStore.getSatsInUseText();

        this.satellites = Integer.valueOf((int)AppConfig.settingsStore.getSatelliteCount());

        if (this.positionListener != null) this.positionListener.onLogUpdate(this.time, this.satellites.intValue(), this.fixStatus, this.fixQuality, this.pdop, this.hdop, this.vdop, this.diffAge, this.diffStation);
      }
    }

    else  if ((paramString.equals(Prefs.prefs_bt_talkerid + "RMC")) || (paramString.equals("$GPRMC"))) {
      if (arrayOfString.length < 7)
      {
          DebugLog.logDebug(this.tag, "Skipping invalid: " + paramSentence);
          return null;
      }
      String str1 = arrayOfString[2];
      // Fix state is updated before the talker filter below, so an ignored $GPRMC still switches
      // valid and invalid.
      if (str1.contains("A"))
        updateFixState(1);
      else {
        updateFixState(0);
      }

      // With a $GN talker, $GPRMC is skipped for position unless
      // prefs_always_use_GP_RMC_GGA_GSA_GSV is set.
      if ((Prefs.prefs_always_use_GP_RMC_GGA_GSA_GSV == false) && (Prefs.prefs_bt_talkerid.startsWith("$GN")) && (paramString.equals("$GPRMC")))
      {
        return null;
      }

      str1 = arrayOfString[3].replace(",", "");
      String str2 = arrayOfString[4].replace(",", "");
      String str3 = arrayOfString[5].replace(",", "");
      String str4 = arrayOfString[6].replace(",", "");
      try
      {
        this.speed = (float)(Float.parseFloat(arrayOfString[7].replace(",", "")) / 1.94384449D);
      }
      catch (Exception localException1)
      {
      }

      try
      {
        this.bearing = Float.parseFloat(arrayOfString[8].replace(",", ""));
      }
      catch (Exception localException2)
      {
      }

      GeoPosition geoPosition = NmeaUtil.createPosition(str1, str2, str3, str4);

      if (geoPosition != null) {
        geoPosition.altitude = this.geoidHeight;

        location = new Location("gps");
        ((Location)location).setLatitude(geoPosition.latitude);
        ((Location)location).setLongitude(geoPosition.longitude);
        ((Location)location).setAltitude(geoPosition.altitude);
        ((Location)location).setAccuracy(this.accuracy);
        ((Location)location).setSpeed(this.speed);
        ((Location)location).setBearing(this.bearing);
        if (Prefs.prefs_fix_gpsdate)
        {
          ((Location)location).setTime(this.gpsService.getGpsTime().getTime() - Prefs.prefs_fix_gpsdate_offset_in_ms);
        }
        else
        {
          ((Location)location).setTime(this.gpsService.getGpsTime().getTime());
        }
      }

      // Time, satellites and the log update are sent even when the position fields are blank.
      this.time = AppConfig.settingsStore.getSatsInUseText();

      this.satellites = Integer.valueOf((int)AppConfig.settingsStore.getSatelliteCount());

      if (this.positionListener != null) this.positionListener.onLogUpdate(this.time, this.satellites.intValue(), this.fixStatus, this.fixQuality, this.pdop, this.hdop, this.vdop, this.diffAge, this.diffStation);
    }
    else if (((paramString.startsWith(Prefs.prefs_bt_talkerid + "GSV")) && (!Prefs.prefs_bt_talkerid.startsWith("$GN"))) || ((((paramString.startsWith("$GPGSV")) || (paramString.startsWith("$GLGSV"))) && (Prefs.prefs_bt_talkerid.startsWith("$GN"))))) {
      try {
        arrayOfString[3].replace(",", "").trim();
      }
      catch (Exception localException1)
      {
        DebugLog.logErrorWithTrace(this.tag, "Parsing GPGSV failed: " + paramSentence, localException1);
      } } else if (((paramString.equals(Prefs.prefs_bt_talkerid + "GGA")) || ((Prefs.prefs_always_use_GP_RMC_GGA_GSA_GSV) && (paramString.equals("$GPGGA")))))
    {
      // GGA reads up to field 14, so at least 15 tokens are required.
      if (arrayOfString.length < 15)
      {
          DebugLog.logDebug(this.tag, "Skipping invalid: " + paramSentence);
          return null;
      }
      // Field indices are 6 fix quality, 7 satellites, 8 HDOP, 9 altitude, 11 geoid separation, 13
      // DGPS age and 14 DGPS station.
      this.fixQuality = arrayOfString[6].replace(",", "").trim();
      String satellites = arrayOfString[7].replace(",", "").trim();
      String altitude = arrayOfString[9].replace(",", "").trim();
      String heightOfGeoid = arrayOfString[11].replace(",", "").trim();
      // This HDOP only feeds accuracy; the displayed this.hdop comes from GSA.
      String hdop = arrayOfString[8].replace(",", "").trim();
      diffAge = arrayOfString[13].replace(",", "").trim();

      diffStation = arrayOfString[14].replace(",", "").trim();
      // The station id is the last field and carries "*hh", e.g. "0000*47" becomes "0000".
      if(diffStation.contains("*") && diffStation.length() >= 3)
        diffStation = diffStation.substring(0, diffStation.length() - 3).trim();

      // Blank fields fall back to "0" where they are parsed as numbers and to "-" where they are
      // only displayed.
      if (this.fixQuality.equalsIgnoreCase(""))
        this.fixQuality = "-";
      if (satellites.equalsIgnoreCase(""))
        satellites = "0";
      if (altitude.equalsIgnoreCase(""))
        altitude = "0";
      if (heightOfGeoid.equalsIgnoreCase(""))
        heightOfGeoid = "0";
      if (hdop.equalsIgnoreCase(""))
        hdop = "0";
      if (diffAge.equalsIgnoreCase(""))
        diffAge = "-";
      if (diffStation.equalsIgnoreCase("")) {
        diffStation = "-";
      }
      double altitudeValue = Double.parseDouble(altitude);
      double heightOfGeoidValue = Double.parseDouble(heightOfGeoid);
      // Altitude plus geoid separation, e.g. 545.4 + 46.9 = 592.3. GNS and RMC reuse this value.
      geoidHeight = altitudeValue + heightOfGeoidValue;
      int fixQualityValue = this.fixQuality.equals("-") ? 0 : Integer.parseInt(this.fixQuality);

      String str1 = arrayOfString[2].replace(",", "");
      String str2 = arrayOfString[3].replace(",", "");
      String str3 = arrayOfString[4].replace(",", "");
      String str4 = arrayOfString[5].replace(",", "");
      GeoPosition localGeoPosition = NmeaUtil.createPosition(str1, str2, str3, str4);

      this.time = AppConfig.settingsStore.getSatsInUseText();

      this.satellites = Integer.valueOf((int)AppConfig.settingsStore.getSatelliteCount());

      if (this.positionListener != null) this.positionListener.onLogUpdate(this.time, this.satellites.intValue(), this.fixStatus, this.fixQuality, this.pdop, this.hdop, this.vdop, this.diffAge, this.diffStation);
      // Accuracy is 4 x HDOP, e.g. HDOP 1.2 gives 4.8. It must be set before the Location below
      // reads it.
      this.accuracy = (4.0F * Float.parseFloat(hdop));

      if (localGeoPosition != null) {
        localGeoPosition.altitude = geoidHeight;

        location = new Location("gps");
        ((Location)location).setLatitude(localGeoPosition.latitude);
        ((Location)location).setLongitude(localGeoPosition.longitude);
        ((Location)location).setAltitude(localGeoPosition.altitude);
        ((Location)location).setAccuracy(this.accuracy);
        ((Location)location).setSpeed(this.speed);
        ((Location)location).setBearing(this.bearing);
        if (Prefs.prefs_fix_gpsdate)
        {
          ((Location)location).setTime(this.gpsService.getGpsTime().getTime() - Prefs.prefs_fix_gpsdate_offset_in_ms);
        }
        else
        {
          ((Location)location).setTime(this.gpsService.getGpsTime().getTime());
        }
      }

      // Quality 2 or higher counts as a fix after clamping.
      updateFixState(fixQualityValue);

      // onSatelliteCount fires only when the fix quality differs from the last reported one.
      if ((this.positionListener != null) &&(fixQualityValue != this.lastSatCount)) {
        this.lastSatCount = fixQualityValue;
        this.positionListener.onSatelliteCount(fixQualityValue);
      }
    } else if (paramString.equals(Prefs.prefs_bt_talkerid + "GSA"))
    {
      // GSA reads up to field 17.
      if(arrayOfString.length < 18)
        return null;

      this.pdop = arrayOfString[15].replace(",", "").trim();
      this.hdop = arrayOfString[16].replace(",", "").trim();
      this.vdop = arrayOfString[17].replace(",", "").trim();

      if (this.pdop.equalsIgnoreCase(""))
        this.pdop = "-";
      if (this.hdop.equalsIgnoreCase(""))
        this.hdop = "-";
      if (this.vdop.equalsIgnoreCase("")) {
        this.vdop = "-";
      }

      // VDOP is the last field and carries "*hh", e.g. "2.1*39" becomes "2.1".
      if((this.vdop.contains("*")) && (this.vdop.length() >= 3))
        this.vdop = this.vdop.substring(0, this.vdop.length() - 3).trim();

      this.satellites = Integer.valueOf((int)AppConfig.settingsStore.getSatelliteCount());

      if (this.positionListener != null) this.positionListener.onLogUpdate(this.time, this.satellites.intValue(), this.fixStatus, this.fixQuality, this.pdop, this.hdop, this.vdop, this.diffAge, this.diffStation);
    }
    
    
    AdvLocation localBluetoothCallback = null;

    if (location != null)
    {
      try
      {
        // Looked up by reflection. If the method is absent or fails, the error is only printed and
        // the location is still returned.
        Method localMethod = Location.class.getMethod("makeComplete", new Class[0]);
        if (localMethod != null) {
          localMethod.invoke(location, new Object[0]);
        }
      }
      catch (NoSuchMethodException localNoSuchMethodException) {
        localNoSuchMethodException.printStackTrace();
      }
      catch (IllegalArgumentException localIllegalArgumentException) {
        localIllegalArgumentException.printStackTrace();
      }
      catch (IllegalAccessException localIllegalAccessException) {
        localIllegalAccessException.printStackTrace();
      }
      catch (InvocationTargetException localInvocationTargetException) {
        localInvocationTargetException.printStackTrace();
      }

      // Stamped with gpsService.getGpsTime() at the time of parsing.
      localBluetoothCallback = new AdvLocation((Location)location, this.gpsService.getGpsTime(), paramLocationSource);

      if (paramLocationSource == LocationSource2.Bluetooth)
        localBluetoothCallback.fromBluetooth = true;
       

      // Extras let consumers tell the origin; "comesFromBT" is set only for Bluetooth.
      Bundle localBundle = new Bundle();
      localBundle.putString("origin", paramLocationSource.toString());

      if (paramLocationSource == LocationSource2.Bluetooth)
        localBundle.putBoolean("comesFromBT", true);
      
      localBluetoothCallback.setExtras(localBundle);

      if (this.positionListener != null)
        this.positionListener.onLocationChanged(localBluetoothCallback);
   }

    return localBluetoothCallback;
  }

  /**
   * Does nothing without a listener, so fixState and fixStatus change only while one is attached.
   * The listener is told only on a transition.
   */
  public final void updateFixState(int paramInt)
  {
    if (this.positionListener != null)
    {
      paramInt = paramInt > 1 ? 1 : paramInt;
      if (paramInt != this.fixState) {
        this.fixState = paramInt;

        if (paramInt > 0) {
          this.lastValidTime = this.gpsService.getGpsTime();
          this.fixStatus = "Valid";
        }
        else {
          // Clearing the valid time means the duration is recomputed only when a fix is regained.
          this.lastValidTime = null;
          this.lastInvalidTime = this.gpsService.getGpsTime();
          this.fixStatus = "Invalid";
        }

        if ((this.lastInvalidTime != null) && (this.lastValidTime != null)) {
          this.fixDurationMs = (this.lastValidTime.getTime() - this.lastInvalidTime.getTime());
        }

        this.positionListener.onFixTimeout(paramInt, this.fixDurationMs);
      }
    }
  }
}
