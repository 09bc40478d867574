/*
 * Keeps three NumberPicker panels per axis showing the same latitude and longitude: decimal
 * degrees, degrees with decimal minutes, and the Alt panel of degrees, minutes and seconds.
 * updateFromLatLon splits a signed value into a hemisphere index and a magnitude and writes all
 * panels. The change listeners read one panel, rebuild the coordinate and call the setters for the
 * other panels. latCoordinate, lonCoordinate and the two hemisphere ints are shared state written
 * by both paths. Every picker field must be assigned, for example via setupPicker, before a setter
 * or listener runs.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.NumberPicker;

import com.torreza.DebugLog;
import com.torreza.geo.Coordinate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class CoordinatePickers {
  /**
   * Latitude magnitude last shown; its sign is held separately in latHemisphere.
   */
  Coordinate latCoordinate;
  NumberPicker latDecimal1, latDecimal2, latDecimal3;
  NumberPicker latDegree1, latDegree10, latDegree100,
                latMinHundredthAlt, latMinHundredthDm;
  NumberPicker latMinTenthAlt, latMinTenthDm;
  NumberPicker latMinTenDm, latMinuteAlt, latMinuteDm;
  NumberPicker latDegreeAlt, latDegreeDm;
  NumberPicker latHemisphereAlt, latHemisphereDecimal, latHemisphereDm;
  /**
   * Hemisphere index used by all panels: 0 for a non-negative latitude, 1 for a negative one, and
   * toggled when a listener folds a value past 90.
   */
  int latHemisphere;

  Coordinate lonCoordinate;
  NumberPicker lonDecimal1, lonDecimal2, lonDecimal3;
  NumberPicker lonDegree1, lonDegree10, lonDegree100,
                lonMinHundredthAlt, lonMinHundredthDm;
  NumberPicker lonMinTenthAlt, lonMinTenthDm;
  NumberPicker lonMinTenDm, lonMinuteAlt, lonMinuteDm;
  NumberPicker lonDegreeAlt, lonDegreeDm;
  NumberPicker lonHemisphereAlt, lonHemisphereDecimal, lonHemisphereDm;
  int lonHemisphere;

  /**
   * Set up a number picker
   * 
   * @param parent view that holds the picker
   * @param pickerId id of the picker in the parent
   * @param t1 text put before each value
   * @param t2 text put after each value
   * @param numValues highest value when no lookup table is given
   * @param lookupTable values to display, or null
   * @param handler listener for value changes
   * @param useLeadingZero pad values below 10 with a zero
   * @return the configured number picker
   */
  public static NumberPicker setupPicker(View parent, int pickerId, String t1,
      String t2, int numValues, String[] lookupTable,
      NumberPicker.OnValueChangeListener handler, boolean useLeadingZero) {
    NumberPicker picker = null;
    if (parent != null) picker = (NumberPicker) parent.findViewById(pickerId);

    // Blocking descendant focus keeps the picker's inner edit field from taking focus, so values
    // change by scrolling rather than typing.
    picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    picker.setOnValueChangedListener(handler);

    // Without a table the range is 0..numValues inclusive, so numValues + 1 labels are built; with
    // a table, picker values are indices into it.
    if (lookupTable == null) {
      picker.setMinValue(0);
      picker.setMaxValue(numValues);

      List<String> values = new ArrayList<String>();
      for (int i = 0; i <= numValues; i++) {
        String num = t1 + i + t2;
        // Padding applies only when the range reaches two digits: with numValues 59, empty t1 and
        // t2 "'", value 5 shows 05', while with numValues 9 it shows 5'.
        if ((numValues > 9) & useLeadingZero) {
          if (i < 10) num = t1 + "0" + i + t2;
        }
        values.add(num);
      }
      String[] array = new String[values.size()];
      picker.setDisplayedValues(values.toArray(array));
    } else {
      picker.setMinValue(0);
      picker.setMaxValue(lookupTable.length-1);
      picker.setDisplayedValues(lookupTable);
    }

    return picker;
  }

  /**
   * Each listener is built with this instance and writes into its shared fields.
   * LatitudePickerListener reads the decimal panel for both axes; DmsPickerListener reads the
   * degree-minute panel for both axes.
   */
  NumberPicker.OnValueChangeListener latPickerListener =
    new LatitudePickerListener(this);
  NumberPicker.OnValueChangeListener lonPickerListener =
    new DmsPickerListener(this);
  NumberPicker.OnValueChangeListener altPickerListener =
    new DmsPickerListener2(this);

  /**
   * Decimal panel
   */
  public final void setLatitudeDecimal(Coordinate coord, int hemisphere) {
    // Pattern gives three integer and five fraction digits, e.g. 47.123456 formats as 047.12346;
    // the fixed offsets below depend on that width and skip the separator at index 3.
    DecimalFormat df = new DecimalFormat("000.00000");
    String fmtLat = df.format(coord.getDecimal());
    // A tiny negative value would format as -000.00000 and shift every offset, so it is mapped to
    // zero; the comma form covers locales whose decimal separator is a comma.
    if (fmtLat.equalsIgnoreCase("-000.00000")) fmtLat = "000.00000";
    if (fmtLat.equalsIgnoreCase("-000,00000")) fmtLat = "000,00000";

    // From 047.12346: degree100 = 47, degree10 = 1, degree1 = 2, decimal1 = 3, decimal2 = 4,
    // decimal3 = 6.
    int degree100 = Integer.parseInt(fmtLat.substring(0, 3));
    int degree10  = Integer.parseInt(fmtLat.substring(4, 5));
    int degree1   = Integer.parseInt(fmtLat.substring(5, 6));
    int decimal1  = Integer.parseInt(fmtLat.substring(6, 7));
    int decimal2  = Integer.parseInt(fmtLat.substring(7, 8));
    int decimal3  = Integer.parseInt(fmtLat.substring(8, 9));

    latDegree100.setValue(degree100);
    latDegree10.setValue(degree10);
    latDegree1.setValue(degree1);
    latDecimal1.setValue(decimal1);
    latDecimal2.setValue(decimal2);
    latDecimal3.setValue(decimal3);

    latHemisphereDecimal.setValue(hemisphere);
  }

  public final void setLatitudeDm(Coordinate coord, int hemisphere) {
    DecimalFormat df = new DecimalFormat("000.000");
    // Seconds are folded into fractional minutes, e.g. 12 minutes 30 seconds gives 12.5, formatted
    // 012.500.
    double latitude = coord.getMinutes()+coord.getSeconds()/60.0; // minutes
    String fmtLat = df.format(latitude);

    // From 012.500: minute10 = 12 whole minutes, then minute1 = 5, minute1_2 = 0, minute1_3 = 0 as
    // the three fraction digits.
    int minute10 = Integer.parseInt(fmtLat.substring(0, 3));
    int minute1  = Integer.parseInt(fmtLat.substring(4, 5));
    int minute1_2 = Integer.parseInt(fmtLat.substring(5, 6));
    int minute1_3 = Integer.parseInt(fmtLat.substring(6, 7));

    latDegreeDm.setValue((int) coord.getDegrees());
    latMinTenDm.setValue(minute10);
    latMinuteDm.setValue(minute1);
    latMinTenthDm.setValue(minute1_2);
    latMinHundredthDm.setValue(minute1_3);

    latHemisphereDm.setValue(hemisphere);
  }

  public final void setLatitudeAlt(Coordinate coord, int hemisphere) {
    double degree = coord.getDegrees();
    double minute = coord.getMinutes();
    double second = coord.getSeconds();

    // E.g. 30.256 seconds formats as 030.256, giving second1 = 30 and second2 = 25 from indices 4
    // and 5; the third fraction digit is not shown.
    DecimalFormat df = new DecimalFormat("000.000");
    String fmtLat = df.format(second);

    int second1 = Integer.parseInt(fmtLat.substring(0, 3));
    int second2 = Integer.parseInt(fmtLat.substring(4, 6));

    // Degrees and minutes are cast to int, dropping any fraction.
    latDegreeAlt.setValue((int) degree);
    latMinuteAlt.setValue((int) minute);
    latMinTenthAlt.setValue(second1);
    latMinHundredthAlt.setValue(second2);

    latHemisphereAlt.setValue(hemisphere);
  }

  /**
   * Same digit layout as setLatitudeDecimal, written to the lon pickers.
   */
  public final void setLongitudeDecimal(Coordinate coord, int hemisphere) {
    DecimalFormat df = new DecimalFormat("000.00000");
    String fmtLat = df.format(coord.getDecimal());
    if (fmtLat.equalsIgnoreCase("-000.00000")) fmtLat = "000.00000";
    if (fmtLat.equalsIgnoreCase("-000,00000")) fmtLat = "000,00000";

    int degree100 = Integer.parseInt(fmtLat.substring(0, 3));
    int degree10  = Integer.parseInt(fmtLat.substring(4, 5));
    int degree1   = Integer.parseInt(fmtLat.substring(5, 6));
    int decimal1  = Integer.parseInt(fmtLat.substring(6, 7));
    int decimal2  = Integer.parseInt(fmtLat.substring(7, 8));
    int decimal3  = Integer.parseInt(fmtLat.substring(8, 9));

    lonDegree100.setValue(degree100);
    lonDegree10.setValue(degree10);
    lonDegree1.setValue(degree1);
    lonDecimal1.setValue(decimal1);
    lonDecimal2.setValue(decimal2);
    lonDecimal3.setValue(decimal3);

    lonHemisphereDecimal.setValue(hemisphere);
  }

  /**
   * Same layout as setLatitudeDm, written to the lon pickers.
   */
  public final void setLongitudeDm(Coordinate coord, int hemisphere) {
    DecimalFormat df = new DecimalFormat("000.000");
    double longitude = coord.getMinutes()+coord.getSeconds()/60.0; // minutes
    String fmtLat = df.format(longitude);

    int minute10 = Integer.parseInt(fmtLat.substring(0, 3));
    int minute1  = Integer.parseInt(fmtLat.substring(4, 5));
    int minute1_2 = Integer.parseInt(fmtLat.substring(5, 6));
    int minute1_3 = Integer.parseInt(fmtLat.substring(6, 7));

    lonDegreeDm.setValue((int) coord.getDegrees());
    lonMinTenDm.setValue(minute10);
    lonMinuteDm.setValue(minute1);
    lonMinTenthDm.setValue(minute1_2);
    lonMinHundredthDm.setValue(minute1_3);

    lonHemisphereDm.setValue(hemisphere);
  }

  /**
   * Same layout as setLatitudeAlt, written to the lon pickers.
   */
  public final void setLongitudeAlt(Coordinate coord, int hemisphere) {
    double degree = coord.getDegrees();
    double minute = coord.getMinutes();
    double second = coord.getSeconds();

    DecimalFormat df = new DecimalFormat("000.000");
    String fmtLon = df.format(second);

    int second1 = Integer.parseInt(fmtLon.substring(0, 3));
    int second2 = Integer.parseInt(fmtLon.substring(4, 6));

    lonDegreeAlt.setValue((int) degree);
    lonMinuteAlt.setValue((int) minute);
    lonMinTenthAlt.setValue(second1);
    lonMinHundredthAlt.setValue(second2);

    lonHemisphereAlt.setValue(hemisphere);
  }

  /**
   * Update all UI elements using GPS coordinate
   * @param lat latitude in degrees
   * @param lon longitude in degrees
   */
  public final void updateFromLatLon(double lat, double lon) {
    DebugLog.logDebug("updateFromLatLon", lat + ", " + lon);
    // A magnitude above 999 would format with four integer digits and shift the fixed substring
    // offsets in the setters, so it becomes 0.
    if (lat > 999) lat = 0;
    if (lon > 999) lon = 0;
    if (lat < -999) lat = 0;
    if (lon < -999) lon = 0;
    DebugLog.logDebug("updateFromLatLon corr", lat + ", " + lon);

    // The hemisphere is taken before the sign is dropped: -33.5 gives latHemisphere 1 and a
    // Coordinate built from 33.5.
    latHemisphere = 0;
    if (lat < 0) {
      latHemisphere = 1;
      lat *= -1.0;
    }
    latCoordinate = new Coordinate(lat); // raw coordinate
    // NumberPicker.setValue does not notify the change listener, so writing all panels here does
    // not re-enter the listeners.
    setLatitudeDecimal(latCoordinate, latHemisphere);
    setLatitudeDm(latCoordinate, latHemisphere);
    setLatitudeAlt(latCoordinate, latHemisphere);

    lonHemisphere = 0;
    if (lon < 0) {
      lonHemisphere = 1;
      lon *= -1.0;
    }
    lonCoordinate = new Coordinate(lon);
    setLongitudeDecimal(lonCoordinate, lonHemisphere);
    setLongitudeDm(lonCoordinate, lonHemisphere);
    setLongitudeAlt(lonCoordinate, lonHemisphere);
  }
}
