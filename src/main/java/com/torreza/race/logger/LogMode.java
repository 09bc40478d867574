/*
 * Enum with three constants, off, position and track, for a three-way logging setting.
 */
package com.torreza.race.logger;

public enum LogMode {
    off,
    position,
    track;
}
