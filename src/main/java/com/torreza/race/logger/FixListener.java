/*
 * Callback interface with one method taking a string and two ints.
 */
package com.torreza.race.logger;

public abstract interface FixListener
{
  public abstract void onPositionData(String paramString1, int paramInt1, int paramInt2);
}
