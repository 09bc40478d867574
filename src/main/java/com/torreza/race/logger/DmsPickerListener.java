/*
 * Runs on any change in the degree-minute panel. It rebuilds latitude and longitude from those
 * wheels, folds values past 90 or 180 back into range with a flipped hemisphere, and rewrites the
 * decimal and Alt panels to match.
 */
package com.torreza.race.logger;

import android.widget.NumberPicker;

import com.torreza.geo.Coordinate;

final class DmsPickerListener
implements NumberPicker.OnValueChangeListener {
  final CoordinatePickers panel;
  DmsPickerListener(CoordinatePickers panel) {
    this.panel = panel;
  }

  @Override
  public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
    panel.latHemisphere = panel.latHemisphereDm.getValue();
    // Builds text such as 45° 12.500' for the Coordinate parser: latMinTenDm supplies the whole
    // minutes, and the next three pickers supply the fraction digits, mirroring setLatitudeDm.
    String text = panel.latDegreeDm.getValue()+
      "\u00B0 " + panel.latMinTenDm.getValue() + "."
      + panel.latMinuteDm.getValue() + panel.latMinTenthDm.getValue()
      + panel.latMinHundredthDm.getValue() + "'";
    panel.latCoordinate = new Coordinate(text);
    Double latitude = panel.latCoordinate.getDecimal();
    // Values over 90 mirror around it: 95 becomes 85, and the hemisphere index toggles between 0
    // and 1.
    if (latitude > 90) {
      latitude = Math.abs(90-(latitude-90));
      if (panel.latHemisphere == 0) panel.latHemisphere = 1;
      else panel.latHemisphere = 0;
    }
    // The coordinate is rebuilt from the folded decimal value so the other panels get the
    // corrected magnitude.
    panel.latCoordinate = new Coordinate(latitude.doubleValue());
    panel.setLatitudeAlt(panel.latCoordinate, panel.latHemisphere);
    panel.setLatitudeDecimal(panel.latCoordinate, panel.latHemisphere);

    panel.lonHemisphere = panel.lonHemisphereDm.getValue();
    text = panel.lonDegreeDm.getValue()+
           "\u00B0 " + panel.lonMinTenDm.getValue() + "."
           + panel.lonMinuteDm.getValue() + panel.lonMinTenthDm.getValue()
           + panel.lonMinHundredthDm.getValue() + "'";
    panel.lonCoordinate = new Coordinate(text);
    Double longitude = panel.lonCoordinate.getDecimal();
    // Same folding at 180: 190 becomes 170 with the other hemisphere index.
    if (longitude > 180) {
      longitude = Math.abs(180-(longitude-180));
      if (panel.lonHemisphere == 0) panel.lonHemisphere = 1;
      else panel.lonHemisphere = 0;
    }
    panel.lonCoordinate = new Coordinate(longitude.doubleValue());
    panel.setLongitudeAlt(panel.lonCoordinate, panel.lonHemisphere);
    panel.setLongitudeDecimal(panel.lonCoordinate, panel.lonHemisphere);
  }
}
