/*
 * Unit systems for displayed values, each with an int code equal to its declaration position.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;

public enum UnitType {
  MetricImperial(0),
  Metric(1),
  Imperial(2),
  Nautical(3);

  private final int code;

  private UnitType(final int code) {
    this.code = code;
  }

  /**
   * An index outside 0 to 3, such as 9, makes the array lookup throw; the error is logged and
   * Metric is returned.
   */
  static UnitType ofIndex(int code) {
    UnitType result;
    try {
      result = values()[code];
    } catch (Exception e) {
      result = values()[UnitType.Metric.code];
      DebugLog.logErrorWithTrace("UnitType", "Error converting [" +
          "+" + code + "]", e);
    }

    return result;
  }
}
