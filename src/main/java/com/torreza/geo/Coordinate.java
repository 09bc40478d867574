package com.torreza.geo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One latitude or longitude, from decimal degrees or from a text such as 48° 8.229' or
 * 48° 8' 13.75'', split into whole degrees, whole minutes and seconds.
 */
public final class Coordinate {

	private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

	private final double decimal;

	public Coordinate(double decimal) {
		this.decimal = decimal;
	}

	/** The numbers in the text are read as degrees, minutes and seconds, in that order. */
	public Coordinate(String text) {
		Matcher m = NUMBER.matcher(text);
		double value = 0;
		double unit = 1;
		while (m.find() && unit >= 1 / 3600.0) {
			value += Double.parseDouble(m.group()) * unit;
			unit /= 60;
		}
		decimal = value;
	}

	public Double getDecimal() {
		return decimal;
	}

	/** All seconds, rounded to a millionth, so 48° 10' does not come back as 9' 59.99999''. */
	private double totalSeconds() {
		return Math.round(decimal * 3600 * 1e6) / 1e6;
	}

	public double getDegrees() {
		double seconds = totalSeconds();
		return seconds < 0 ? Math.ceil(seconds / 3600) : Math.floor(seconds / 3600);
	}

	public double getMinutes() {
		return Math.floor(Math.abs(totalSeconds() - getDegrees() * 3600) / 60);
	}

	public double getSeconds() {
		return Math.abs(totalSeconds() - getDegrees() * 3600) - getMinutes() * 60;
	}
}
