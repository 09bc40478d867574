/*
 * Rebuilds both latitude and longitude on CoordinatePickers whenever one of its alternate
 * degree-minute pickers changes, whichever picker fired. Each axis reads its hemisphere, degree,
 * minute, tenth and hundredth pickers into a text form parsed by Coordinate. The value is folded
 * back into range if it passes 90 or 180. It is then written back through the owner's setters in
 * both degree-minute and decimal form.
 */
package com.torreza.race.logger;

import android.widget.NumberPicker;

import com.torreza.geo.Coordinate;

final class DmsPickerListener2 implements NumberPicker.OnValueChangeListener {

    final CoordinatePickers owner;

    DmsPickerListener2(CoordinatePickers pickers) {
        this.owner = pickers;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        owner.latHemisphere = owner.latHemisphereAlt.getValue();

        // Hundredths below 10 get a leading zero, so tenth 5 and hundredth 7 read as "5.07" rather
        // than "5.7".
        String s = owner.latDegreeAlt.getValue() + "° " +
                   owner.latMinuteAlt.getValue() + "' " +
                   owner.latMinTenthAlt.getValue() + "." +
                   (owner.latMinHundredthAlt.getValue() < 10 ? "0" : "") +
                   owner.latMinHundredthAlt.getValue() + "''";

        owner.latCoordinate = new Coordinate(s);
        Double val = owner.latCoordinate.getDecimal();

        // A latitude past 90 is mirrored back and its hemisphere swapped: 95 becomes |90 - 5| = 85
        // on the other side.
        if (val > 90) {
            val = Math.abs(90 - (val - 90));
            if (owner.latHemisphere == 0) {
                owner.latHemisphere = 1;
            } else {
                owner.latHemisphere = 0;
            }
        }

        // The folded value replaces the parsed coordinate before both display forms are set, so
        // the pickers show the corrected value.
        owner.latCoordinate = new Coordinate(val.doubleValue());
        owner.setLatitudeDm(owner.latCoordinate, owner.latHemisphere);
        owner.setLatitudeDecimal(owner.latCoordinate, owner.latHemisphere);

        owner.lonHemisphere = owner.lonHemisphereAlt.getValue();

        s = owner.lonDegreeAlt.getValue() + "° " +
            owner.lonMinuteAlt.getValue() + "' " +
            owner.lonMinTenthAlt.getValue() + "." +
            (owner.lonMinHundredthAlt.getValue() < 10 ? "0" : "") +
            owner.lonMinHundredthAlt.getValue() + "''";

        owner.lonCoordinate = new Coordinate(s);
        val = owner.lonCoordinate.getDecimal();

        // Longitude folds the same way about 180: 190 becomes 170 with the hemisphere swapped.
        if (val > 180) {
            val = Math.abs(180 - (val - 180));
            if (owner.lonHemisphere == 0) {
                owner.lonHemisphere = 1;
            } else {
                owner.lonHemisphere = 0;
            }
        }

        owner.lonCoordinate = new Coordinate(val.doubleValue());
        owner.setLongitudeDm(owner.lonCoordinate, owner.lonHemisphere);
        owner.setLongitudeDecimal(owner.lonCoordinate, owner.lonHemisphere);
    }
}
