/*
 * Captures five ints and, when run, hands them in the same order to gps.handleLicenseResult, so
 * the call can be queued as a Runnable and made later.
 */
package com.torreza.race.logger;

final class GpsDeferredCall implements Runnable {

	final GPS gps;
	final int first;
	final int second;
	final int third;
	final int fourth;
	final int fifth;
	
	GpsDeferredCall(GPS gps, int first, int second, int third, int fourth, int fifth) {
		this.gps = gps;
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
		this.fifth = fifth;
	}
	
	@Override
	public final void run() {
		gps.handleLicenseResult(first, second, third, fourth, fifth);
	}
}
