/*
 * Holds the int constants 1 and 2 and a private array of both values.
 */
package com.torreza.race.logger;

public final class CoordinateType {
  public static final int ONE = 1;
  public static final int TWO = 2;

  private static final int[] VALUES = new int[] {ONE,
      TWO};

  protected CoordinateType() {
    super();
  }
}
