/*
 * Coordinate display formats whose int codes match their declaration order.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;

public enum CoordType {
  Degrees(0),
  DM(1),
  DMS(2),
  DM_r(3),
  DMS_r(4);

  private final int code;

  private CoordType(final int code) {
    this.code = code;
  }

  /**
   * An index outside 0 to 4, such as 7, makes the array lookup throw; the error is logged and DM
   * is returned.
   */
  static CoordType ofIndex(int code) {
    CoordType result;
    try {
      result = values()[code];
    } catch (Exception e) {
      result = values()[CoordType.DM.code];
      DebugLog.logErrorWithTrace("CoordType", "Error converting [" +
          "+" + code + "]", e);
    }

    return result;
  }
}
