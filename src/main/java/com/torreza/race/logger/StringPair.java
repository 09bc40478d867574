/*
 * Holds two strings that the constructor sets and the getters return; the fields are
 * package-visible and not final.
 */
package com.torreza.race.logger;

public final class StringPair {

    String first;
    String second;

    public StringPair(final String theFirstString, final String theSecondString) {

        first = theFirstString;
        second = theSecondString;
    }

    public final String getFirst() {
        return first;
    }

    public final String getSecond() {
        return second;
    }
}
