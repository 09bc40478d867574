/*
 * Holds one mutable static string, donationId, readable from anywhere.
 */
package com.torreza.race.license;

public final class DonationConstants {

	public static String donationId = "donation_1";
}
