/*
 * When run, calls onPause and then onResume on the GPS, cycling it through both in that order.
 */
package com.torreza.race.logger;

final class GpsPauseResumeTask implements Runnable {

	final GPS gps;
		
	GpsPauseResumeTask(GPS gps){
		this.gps = gps;
	}
	
@Override
public final void run() {
	gps.onPause();
	gps.onResume();
}

}
