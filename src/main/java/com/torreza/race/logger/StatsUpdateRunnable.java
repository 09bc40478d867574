/*
 * Logs each run and posts stats.refreshTask again one second later while stats.sendPending stays
 * true; clearing the flag stops this repost.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;

final class StatsUpdateRunnable implements Runnable {
  final CatStats_obsolete stats;
  StatsUpdateRunnable(CatStats_obsolete stats) {
    this.stats = stats;
  }

  @Override
  public final void run() {
    DebugLog.logDebug(stats.logTag, "run()");
    if (stats.sendPending) stats.handler.postDelayed(stats.refreshTask, 1000);
  }
}
