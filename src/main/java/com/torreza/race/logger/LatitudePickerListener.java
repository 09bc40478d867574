/*
 * Runs on any change in the decimal panel. It rebuilds latitude and longitude from those digit
 * wheels, folds values above 90 or 180 back with a flipped hemisphere, and rewrites the
 * degree-minute and Alt panels; the decimal panel itself is not rewritten.
 */
package com.torreza.race.logger;

import android.widget.NumberPicker;

import com.torreza.geo.Coordinate;

final class LatitudePickerListener
implements NumberPicker.OnValueChangeListener {
  final CoordinatePickers panel;
  LatitudePickerListener(CoordinatePickers panel) {
    this.panel = panel;
  }

  @Override
  public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
    panel.latHemisphere = panel.latHemisphereDecimal.getValue();
    // The wheels are joined in the layout setLatitudeDecimal writes: degree100 before the point,
    // then degree10, degree1 and decimal1 to decimal3; e.g. 47, 1, 2, 3, 4, 6 gives 47.12346.
    Double latitude = Double.valueOf(panel.latDegree100.getValue() + "."
                                     + panel.latDegree10.getValue() + panel.latDegree1.getValue()
                                     + panel.latDecimal1.getValue() + panel.latDecimal2.getValue()
                                     + panel.latDecimal3.getValue());
    // Values above 90 are mirrored: 100.5 becomes 79.5, and the hemisphere index toggles between 0
    // and 1.
    if (latitude > 90) {
      latitude = Math.abs(90-(latitude-90));
      if (panel.latHemisphere == 0) panel.latHemisphere = 1;
      else panel.latHemisphere = 0;
    }
    panel.latCoordinate = new Coordinate(latitude.doubleValue());
    panel.setLatitudeDm(panel.latCoordinate, panel.latHemisphere);
    panel.setLatitudeAlt(panel.latCoordinate, panel.latHemisphere);

    panel.lonHemisphere = panel.lonHemisphereDecimal.getValue();
    Double longitude = Double.valueOf(panel.lonDegree100.getValue() + "."
                                      + panel.lonDegree10.getValue() + panel.lonDegree1.getValue()
                                      + panel.lonDecimal1.getValue() + panel.lonDecimal2.getValue()
                                      + panel.lonDecimal3.getValue());
    // Past 180 the same mirroring applies: 200 becomes 160, with the other hemisphere index.
    if (longitude > 180) {
      longitude = Math.abs(180-(longitude-180));
      if (panel.lonHemisphere == 0) panel.lonHemisphere = 1;
      else panel.lonHemisphere = 0;
    }
    panel.lonCoordinate = new Coordinate(longitude.doubleValue());
    panel.setLongitudeDm(panel.lonCoordinate, panel.lonHemisphere);
    panel.setLongitudeAlt(panel.lonCoordinate, panel.lonHemisphere);
  }
}
