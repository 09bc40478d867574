package com.torreza.race.logger;

/**
 * Takes five strings per call; one method, so a lambda can implement it.
 */
public abstract interface SentenceListener
{
  public abstract void onSentenceData(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5);
}
