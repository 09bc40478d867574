/*
 * Pairs an int with a title; toString returns only the title for display.
 */
package com.torreza.race.logger;

public final class LabeledValue {
	public int value = 0;
	public String title = "";
	public LabeledValue(final String s, final Integer i) {
		this.title = s;
		this.value = i;
	}
	@Override
	public final String toString() {
		return this.title;
	}
}
