/*
 * Enum with two constants, manual and auto, for a two-way mode choice.
 */
package com.torreza.race.logger;

public enum AutoMode {
    manual,
    auto,
}
