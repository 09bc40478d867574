/*
 * Names the kinds of origin a fix can have; AdvLocation's origin extra must match one of these
 * constant names.
 */
package com.torreza.race.logger.position;

public enum LocationSource2 {
	Custom("Custom"),
	Unknown("Unknown"),
	Bluetooth("Bluetooth"),
	Network("Network"),
	GPS("GPS"),
	Passive("Passive"),
	Fusion("Fusion"),
	File("File"),
	Internal("Internal");

	private final String label;

	private LocationSource2(String label)
	{
		this.label = label;
	}
}
