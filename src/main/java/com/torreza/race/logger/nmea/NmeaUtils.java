/*
 * Helpers for NMEA fields: a split on a literal delimiter that keeps empty fields, and number
 * parsers that fall back to a default instead of throwing.
 */
package com.torreza.race.logger.nmea;

import java.util.Vector;

public final class NmeaUtils {

    /**
     * Keeps empty fields, e.g. "a,,b," gives a, empty, b, empty, and always returns at least one
     * element. The delimiter must not be empty, or indexOf keeps returning 0 and the loop never
     * advances.
     */
    public static String[] split(String s, String delimiter) {
        Vector nodes = new Vector();
        int index = s.indexOf(delimiter);
        while (index >= 0) {
            nodes.addElement(s.substring(0, index));
            s = s.substring(index + delimiter.length());
            index = s.indexOf(delimiter);
        }
        nodes.addElement(s);
        String[] result = new String[nodes.size()];
        if (nodes.size() > 0) {
            for (int loop = 0; loop < nodes.size(); loop++) {
                result[loop] = (String) nodes.elementAt(loop);
            }
        }
        return result;
    }

    /**
     * Null, empty, nonnumeric or out-of-range text, such as "40000" for a short, returns the
     * default.
     */
    public static short parseShortOrDefault(String string, short d) {
        short result = d;
        if (string != null) {
            try {
                result = Short.parseShort(string);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    /**
     * Same fallback rules as parseShortOrDefault, using the int range.
     */
    public static int parseIntOrDefault(String string, int d) {
        int result = d;
        if (string != null) {
            try {
                result = Integer.parseInt(string);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    /**
     * Returns the default for null or unparseable text, e.g. an empty field.
     */
    public static double parseDoubleOrDefault(String string, double d) {
        double result = d;
        if (string != null) {
            try {
                result = Double.parseDouble(string);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

}
