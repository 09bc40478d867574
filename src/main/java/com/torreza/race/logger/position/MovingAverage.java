/*
 * Keeps a running average over the newest 100 BigDecimal samples, using a FIFO queue and a running
 * sum so neither call re-adds the window.
 */
package com.torreza.race.logger.position;

import com.torreza.race.logger.Prefs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedList;
import java.util.Queue;

public class MovingAverage {

	private final Queue<BigDecimal> window = new LinkedList<BigDecimal>();
	private final int capacity;
	private BigDecimal sum = BigDecimal.ZERO;

	public MovingAverage() {
		capacity = 100;
	}

	public final void addSample(BigDecimal num) {
		sum = sum.add(num);
		window.add(num);

		// If we've outgrown the window, subtract the oldest number
		if (window.size() > capacity) {
			sum = sum.subtract(window.remove());
		}
	}

	public final BigDecimal average() {
		if (window.isEmpty()) {
			return BigDecimal.ZERO; // technically the average is undefined
		}
		BigDecimal divisor = BigDecimal.valueOf(window.size());
		// Scale comes from Prefs.prefs_decimal_alt with half-up rounding, e.g. sum 10 over 3
		// samples at scale 2 gives 3.33.
		return sum.divide(divisor, Prefs.prefs_decimal_alt, RoundingMode.HALF_UP);
	}

}
