package com.torreza.race.logger;

/**
 * NMEA 0183 checksum: the XOR of every character between '$' and '*'.
 */
final class NmeaChecksum {
	private NmeaChecksum() {
	}

	/** Checksum of a sentence body (without '$' and "*hh"). */
	static int calculate(String body) {
		int sum = 0;
		for (int i = 0; i < body.length(); i++) {
			sum ^= body.charAt(i);
		}
		return sum;
	}

	/** The whole sentence "$body*hh" with its checksum in two hex digits. */
	static String buildSentence(String body) {
		return "$" + body + "*" + String.format("%02X", calculate(body));
	}
}
