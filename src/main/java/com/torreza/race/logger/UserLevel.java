/*
 * Ranks user levels with fixed numeric codes; getLevel returns the code, e.g. pro gives 3.
 */
package com.torreza.race.logger;

public enum UserLevel {
	beginner(0),
	advanced(1),
	expert(2),
	pro(3),
	debug(90),
	hidden(99);
	private final int level;

	private UserLevel(int level) {
		this.level = level;
	}

	public final int getLevel() {
		return level;
	}
}
