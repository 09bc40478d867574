/*
 * Adds a label to a Date, so printing it shows the label, the date text and the milliseconds in
 * parentheses.
 */
package com.torreza.race.logger;

import java.util.Date;

public final class TimeSource extends Date {

    public String label = "NA";

    TimeSource(final long theTimeStamp, final String theLabel) {
        super(theTimeStamp);
        label = theLabel;
    }

    TimeSource(final String theLabel) {
        super();
        label = theLabel;
    }
    
    /**
     * Keeps the current time and the default label "NA".
     */
    TimeSource() {
    }

    @Override
    public final String toString() {
        return label + " = " + super.toString() + "(" + super.getTime() + ")";
    }
}
