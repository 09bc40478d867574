/*
 * Holds one buffered GPX track point's markup and fix time; compareTo orders points by time, so
 * GpxTrackWriter's queue releases the earliest first.
 */
package com.torreza.race.logger.export;

import java.util.Date;

final class PendingGpxPoint implements Comparable {
	public String xml;
	public Date time;

	PendingGpxPoint(GpxTrackWriter outer) {
		this.gpxTrackWriter = outer;
	}

	final GpxTrackWriter gpxTrackWriter;

	@Override
	public int compareTo( Object arg0 ) {
		PendingGpxPoint arg0_p = (PendingGpxPoint)arg0;
		return time.compareTo(arg0_p.time);
	}


}
