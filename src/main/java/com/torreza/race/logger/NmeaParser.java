/*
 * Turns one NMEA sentence at a time into an AdvLocation and pushes status updates to a
 * LocationStatusListener. parseSentence checks the checksum, hands the sentence to
 * AppConfig.settingsStore, then splits it and branches on the sentence type: GNS, RMC and GGA can
 * yield a location, while GSA only updates dilution values. Values from one sentence are kept in
 * fields and reused by later ones, so RMC supplies speed and bearing, GGA altitude and accuracy,
 * and GSA the PDOP, HDOP and VDOP. updateFixState tracks transitions between valid and invalid fix
 * and reports how long regaining a fix took. gpsService must be set before the first call.
 */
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

public final class NmeaParser
{
  String tag = "NMEAParser";
  /**
   * Receives status text, log updates, fix changes and locations; when null nothing is reported
   * and updateFixState does nothing.
   */
  public LocationStatusListener positionListener;
  Date validSince = null;
  Date invalidSince = null;
  /**
   * Filled from settingsStore.getSatsInUseText, not from a sentence's time field.
   */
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
  /**
   * Sum of GGA altitude and geoid separation, reused as altitude for RMC and GNS locations until
   * the next GGA.
   */
  double geoidHeight = 0.0D;

  /**
   * accuracy, speed and bearing carry over between sentences: accuracy from GGA, speed and bearing
   * from RMC.
   */
  float accuracy = 0.0F;
  float speed = 0.0F;
  float bearing = 0.0F;
  /**
   * Holds the last fix quality value sent through onSatelliteCount, so it is sent only on change.
   */
  int lastSatCount;


  /**
   * Time from the last loss of fix, or the first parse, to regaining it; left unchanged when the
   * fix is lost.
   */
  long fixDurationMs = 0L;
  TimeSource lastValidTime = null;
  TimeSource lastInvalidTime = null;
  /**
   * 0 or 1 after clamping in updateFixState; it starts at 0, so a first invalid state reports
   * nothing.
   */
  int fixState;

  final AdvLocation parseSentence(String sentence, LocationSource2 source)
  {
    // Seeding the invalid time on the first call lets the first valid fix yield a duration.
    if (this.lastInvalidTime == null)
      this.lastInvalidTime = this.gpsService.getGpsTime();

    try
    {
      // When a $GPGSV sentence follows a $PGLOR prefix on the same line, everything before it is
      // dropped.
      if ((sentence.startsWith("$PGLOR")) && (sentence.contains("$GPGSV"))) {
        sentence = sentence.substring(sentence.indexOf("$GPGSV"));
      }


      // sentence body between '$' and the trailing "*XX"
      String body = sentence.substring(1);
      // A string shorter than four characters throws in these substrings and is rejected by the
      // catch below.
      body = body.substring(0, body.length() - 3);
      String checksum = "*" + String.format("%02x", NmeaChecksum.calculate(body));

      // Any mismatch or exception returns null before anything is reported to listeners.
      if (!sentence.equalsIgnoreCase(NmeaChecksum.buildSentence(body)))
      {
        throw new Exception("Checksum error");
      }
    }
    catch (Exception e) {
      DebugLog.logErrorWithTrace("BTr", "Error CHECKSUM validation!", e);

      return null;
    }

    String[] fields;

    try
    {
      // Every sentence passing the checksum goes to settingsStore before the type branches; its
      // satellite values are read back below for time and satellites.
      AppConfig.settingsStore.parseSentence(sentence);
    }
    catch (Exception e) {
      DebugLog.logErrorWithTrace("BTr", "Error parse!", e);

      return null;
    }

    if (this.positionListener != null)
    {
      LocationStatusListener listener = this.positionListener;

      this.gpsService.getGpsTime().getTime();
      listener.onStatusText(sentence);
    }

    // The lookbehind split keeps each comma at the end of its field, e.g. '$GPRMC,123519,A,,'
    // gives '$GPRMC,', '123519,', 'A,' and ','; hence the replace calls, and an empty field
    // becomes ''. The last field keeps the '*XX' checksum.
    fields = sentence.split("(?<=[,])");

    String type = fields[0].replace(",", "");


    Location location = null;
    // GNS is used only when the configured talker id starts with $GN; its altitude comes from the
    // last GGA.
    if ((type.equals("$GNGNS")) && (Prefs.prefs_bt_talkerid.startsWith("$GN")))
    {
      if(fields.length < 7){
          DebugLog.logDebug(this.tag, "Skipping invalid: " + sentence);
          return null;
      }
      String latRaw = fields[2].replace(",", "");
      String latDir = fields[3].replace(",", "");
      String lonRaw = fields[4].replace(",", "");
      String lonDir = fields[5].replace(",", "");

      // GNS carries no speed or bearing (fields 7 and 8 are satellite count and HDOP), so the
      // previous speed and bearing are kept.

      GeoPosition position = NmeaUtil.createPosition(latRaw, latDir, lonRaw, lonDir);

      if (position != null) {
        position.altitude = this.geoidHeight;

        location = new Location("gps");
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        location.setAltitude(position.altitude);
        location.setAccuracy(this.accuracy);
        location.setSpeed(this.speed);
        location.setBearing(this.bearing);
        if (Prefs.prefs_fix_gpsdate)
        {
          // With prefs_fix_gpsdate set, the configured offset in ms is subtracted from the GPS
          // time; the RMC and GGA branches apply the same rule.
          location.setTime(this.gpsService.getGpsTime().getTime() - Prefs.prefs_fix_gpsdate_offset_in_ms);
        }
        else
        {
          location.setTime(this.gpsService.getGpsTime().getTime());
        }

        this.time = AppConfig.settingsStore.getSatsInUseText();

        this.satellites = Integer.valueOf((int)AppConfig.settingsStore.getSatelliteCount());

        if (this.positionListener != null) this.positionListener.onLogUpdate(this.time, this.satellites.intValue(), this.fixStatus, this.fixQuality, this.pdop, this.hdop, this.vdop, this.diffAge, this.diffStation);
      }
    }

    else  if ((type.equals(Prefs.prefs_bt_talkerid + "RMC")) || (type.equals("$GPRMC"))) {
      // RMC is accepted for the configured talker and always for $GPRMC; like GNS it needs at
      // least 7 fields.
      if (fields.length < 7)
      {
          DebugLog.logDebug(this.tag, "Skipping invalid: " + sentence);
          return null;
      }
      // Field 2 is the status, e.g. 'A,' for active; anything without an A counts as no fix. The
      // fix state changes before the $GPRMC filter below, so an ignored $GPRMC still updates it.
      String status = fields[2];
      if (status.contains("A"))
        updateFixState(1);
      else {
        updateFixState(0);
      }

      // With a $GN talker, $GPRMC only updates the fix state unless
      // prefs_always_use_GP_RMC_GGA_GSA_GSV is set.
      if ((Prefs.prefs_always_use_GP_RMC_GGA_GSA_GSV == false) && (Prefs.prefs_bt_talkerid.startsWith("$GN")) && (type.equals("$GPRMC")))
      {
        return null;
      }

      String latRaw = fields[3].replace(",", "");
      String latDir = fields[4].replace(",", "");
      String lonRaw = fields[5].replace(",", "");
      String lonDir = fields[6].replace(",", "");
      try
      {
        // Converts knots to m/s, e.g. 10 / 1.94384449 = 5.14 m/s. Only 7 fields are guaranteed, so
        // a missing field 7 or 8 throws inside the try, and a missing, empty or bad value keeps
        // the previous speed or bearing.
        this.speed = (float)(Float.parseFloat(fields[7].replace(",", "")) / 1.94384449D);
      }
      catch (Exception e)
      {
      }

      try
      {
        this.bearing = Float.parseFloat(fields[8].replace(",", ""));
      }
      catch (Exception e)
      {
      }

      GeoPosition geoPosition = NmeaUtil.createPosition(latRaw, latDir, lonRaw, lonDir);

      if (geoPosition != null) {
        geoPosition.altitude = this.geoidHeight;

        location = new Location("gps");
        location.setLatitude(geoPosition.latitude);
        location.setLongitude(geoPosition.longitude);
        location.setAltitude(geoPosition.altitude);
        location.setAccuracy(this.accuracy);
        location.setSpeed(this.speed);
        location.setBearing(this.bearing);
        if (Prefs.prefs_fix_gpsdate)
        {
          location.setTime(this.gpsService.getGpsTime().getTime() - Prefs.prefs_fix_gpsdate_offset_in_ms);
        }
        else
        {
          location.setTime(this.gpsService.getGpsTime().getTime());
        }
      }

      // Listeners get a log update even when the coordinates are blank and no location is made.
      this.time = AppConfig.settingsStore.getSatsInUseText();

      this.satellites = Integer.valueOf((int)AppConfig.settingsStore.getSatelliteCount());

      if (this.positionListener != null) this.positionListener.onLogUpdate(this.time, this.satellites.intValue(), this.fixStatus, this.fixQuality, this.pdop, this.hdop, this.vdop, this.diffAge, this.diffStation);
    }
    else if (((type.startsWith(Prefs.prefs_bt_talkerid + "GSV")) && (!Prefs.prefs_bt_talkerid.startsWith("$GN"))) || ((((type.startsWith("$GPGSV")) || (type.startsWith("$GLGSV"))) && (Prefs.prefs_bt_talkerid.startsWith("$GN"))))) {
      // GSV is matched on the configured talker, or on $GPGSV and $GLGSV when that talker starts
      // with $GN. Only field 3 is read and its value discarded; a sentence too short for it is
      // logged, and no location results.
      try {
        fields[3].replace(",", "").trim();
      }
      catch (Exception e)
      {
        DebugLog.logErrorWithTrace(this.tag, "Parsing GPGSV failed: " + sentence, e);
      } } else if (((type.equals(Prefs.prefs_bt_talkerid + "GGA")) || ((Prefs.prefs_always_use_GP_RMC_GGA_GSA_GSV) && (type.equals("$GPGGA")))))
    {
      // GGA needs 15 fields: quality 6, satellites 7, HDOP 8, altitude 9, geoid separation 11,
      // differential age 13 and station 14.
      if (fields.length < 15)
      {
          DebugLog.logDebug(this.tag, "Skipping invalid: " + sentence);
          return null;
      }
      this.fixQuality = fields[6].replace(",", "").trim();
      String satellites = fields[7].replace(",", "").trim();
      String altitude = fields[9].replace(",", "").trim();
      String heightOfGeoid = fields[11].replace(",", "").trim();
      String hdop = fields[8].replace(",", "").trim();
      diffAge = fields[13].replace(",", "").trim();

      diffStation = fields[14].replace(",", "").trim();
      // The station is the last field, so its checksum is cut off, e.g. '0000*47' becomes '0000'.
      if(diffStation.contains("*") && diffStation.length() >= 3)
        diffStation = diffStation.substring(0, diffStation.length() - 3).trim();

      // Blank numeric fields default to "0" so parsing succeeds; blank display fields show "-".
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
      // Non-numeric altitude, separation, quality or HDOP values are not caught here and propagate
      // out of parseSentence.
      double altitudeValue = Double.parseDouble(altitude);
      double heightOfGeoidValue = Double.parseDouble(heightOfGeoid);
      // E.g. altitude 545.4 and separation 46.9 give 592.3, which also serves later RMC and GNS
      // locations.
      geoidHeight = altitudeValue + heightOfGeoidValue;
      int fixQualityValue = this.fixQuality.equals("-") ? 0 : Integer.parseInt(this.fixQuality);

      String latRaw = fields[2].replace(",", "");
      String latDir = fields[3].replace(",", "");
      String lonRaw = fields[4].replace(",", "");
      String lonDir = fields[5].replace(",", "");
      GeoPosition position = NmeaUtil.createPosition(latRaw, latDir, lonRaw, lonDir);

      this.time = AppConfig.settingsStore.getSatsInUseText();

      this.satellites = Integer.valueOf((int)AppConfig.settingsStore.getSatelliteCount());

      if (this.positionListener != null) this.positionListener.onLogUpdate(this.time, this.satellites.intValue(), this.fixStatus, this.fixQuality, this.pdop, this.hdop, this.vdop, this.diffAge, this.diffStation);
      // Accuracy is four times this sentence's HDOP, e.g. 0.9 gives 3.6. The local hdop shadows
      // the field, so listeners still see the HDOP from GSA.
      this.accuracy = (4.0F * Float.parseFloat(hdop));

      if (position != null) {
        position.altitude = geoidHeight;

        location = new Location("gps");
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        location.setAltitude(position.altitude);
        location.setAccuracy(this.accuracy);
        location.setSpeed(this.speed);
        location.setBearing(this.bearing);
        if (Prefs.prefs_fix_gpsdate)
        {
          location.setTime(this.gpsService.getGpsTime().getTime() - Prefs.prefs_fix_gpsdate_offset_in_ms);
        }
        else
        {
          location.setTime(this.gpsService.getGpsTime().getTime());
        }
      }

      // Quality 0 means no fix; any higher value counts as a fix after clamping.
      updateFixState(fixQualityValue);

      // onSatelliteCount receives the fix quality value, not a satellite count, and only when it
      // changed since the last call.
      if ((this.positionListener != null) &&(fixQualityValue != this.lastSatCount)) {
        this.lastSatCount = fixQualityValue;
        this.positionListener.onSatelliteCount(fixQualityValue);
      }
    } else if (type.equals(Prefs.prefs_bt_talkerid + "GSA"))
    {
      // GSA needs 18 fields: PDOP 15, HDOP 16 and VDOP 17; a shorter one returns null without
      // logging.
      if(fields.length < 18)
        return null;

      this.pdop = fields[15].replace(",", "").trim();
      this.hdop = fields[16].replace(",", "").trim();
      this.vdop = fields[17].replace(",", "").trim();

      if (this.pdop.equalsIgnoreCase(""))
        this.pdop = "-";
      if (this.hdop.equalsIgnoreCase(""))
        this.hdop = "-";
      if (this.vdop.equalsIgnoreCase("")) {
        this.vdop = "-";
      }

      // VDOP is the last field, so its '*XX' checksum is cut off.
      if((this.vdop.contains("*")) && (this.vdop.length() >= 3))
        this.vdop = this.vdop.substring(0, this.vdop.length() - 3).trim();

      this.satellites = Integer.valueOf((int)AppConfig.settingsStore.getSatelliteCount());

      if (this.positionListener != null) this.positionListener.onLogUpdate(this.time, this.satellites.intValue(), this.fixStatus, this.fixQuality, this.pdop, this.hdop, this.vdop, this.diffAge, this.diffStation);
    }
    
    
    AdvLocation advLocation = null;

    // A location exists only when a GNS, RMC or GGA branch parsed both coordinates.
    if (location != null)
    {
      try
      {
        // makeComplete is looked up by reflection; when the platform lacks it or the call fails,
        // the trace is printed and the location is still used.
        Method makeComplete = Location.class.getMethod("makeComplete", new Class[0]);
        if (makeComplete != null) {
          makeComplete.invoke(location, new Object[0]);
        }
      }
      catch (NoSuchMethodException e) {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
      catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      catch (InvocationTargetException e) {
        e.printStackTrace();
      }

      // The AdvLocation is stamped with the service's GPS time and tagged with its source;
      // Bluetooth sources also get the fromBluetooth flag and a comesFromBT extra.
      advLocation = new AdvLocation(location, this.gpsService.getGpsTime(), source);

      if (source == LocationSource2.Bluetooth)
        advLocation.fromBluetooth = true;
       

      Bundle extras = new Bundle();
      extras.putString("origin", source.toString());

      if (source == LocationSource2.Bluetooth)
        extras.putBoolean("comesFromBT", true);
      
      advLocation.setExtras(extras);

      if (this.positionListener != null)
        this.positionListener.onLocationChanged(advLocation);
   }

    // Null for a rejected sentence, a filtered $GPRMC, GSV, GSA, unrecognised types and blank
    // coordinates.
    return advLocation;
  }

  /**
   * Clamps the state to at most 1 and acts only when a listener is set and the state differs from
   * the last one. Going valid stamps lastValidTime; going invalid clears it and stamps
   * lastInvalidTime, so a duration is computed only on a transition to valid, e.g. invalid at
   * 10,000 ms and valid at 25,000 ms give 15,000. A loss reports the previous duration unchanged.
   */
  public final void updateFixState(int state)
  {
    if (this.positionListener != null)
    {
      state = state > 1 ? 1 : state;
      if (state != this.fixState) {
        this.fixState = state;

        if (state > 0) {
          this.lastValidTime = this.gpsService.getGpsTime();
          this.fixStatus = "Valid";
        }
        else {
          this.lastValidTime = null;
          this.lastInvalidTime = this.gpsService.getGpsTime();
          this.fixStatus = "Invalid";
        }

        if ((this.lastInvalidTime != null) && (this.lastValidTime != null)) {
          this.fixDurationMs = (this.lastValidTime.getTime() - this.lastInvalidTime.getTime());
        }

        this.positionListener.onFixTimeout(state, this.fixDurationMs);
      }
    }
  }
}
