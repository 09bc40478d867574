/*
 * Extends the platform LocationListener with callbacks for satellite counts, fix timeouts, status
 * text and a summary of the log file's latest sample, passed as preformatted strings.
 */
package com.torreza.race.logger.position;

import android.location.LocationListener;

public interface LocationStatusListener extends LocationListener {

	public abstract void onSatelliteCount(int p_count);

	public abstract void onFixTimeout(int p_count, long p_sats);

	public abstract void onStatusText(String p_status);

	public abstract void onLogUpdate(String p_fileName,
			int p_numSamples, String p_lat, String p_lng,
			String p_alt, String p_speed, String p_mph, String p_speed_distribution,
			String p_ts);

}
