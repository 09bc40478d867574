/*
 * Enum with two constants, manual and max, for a two-way update setting.
 */
package com.torreza.race.logger;

public enum UpdateMode {
    manual,
    max
}
