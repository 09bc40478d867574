package com.torreza.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordinateTest {

	@Test
	public void readsPickerTextsAndSplitsIntoDegreesMinutesSeconds() {
		// The texts the DM and DMS pickers build.
		assertEquals(48.13715, new Coordinate("48\u00B0 8.229'").getDecimal(), 1e-9);
		Coordinate dms = new Coordinate("48\u00B0 8' 13.75''");
		assertEquals(48.0 + 8 / 60.0 + 13.75 / 3600, dms.getDecimal(), 1e-9);
		assertEquals(48, dms.getDegrees(), 0);
		assertEquals(8, dms.getMinutes(), 0);
		assertEquals(13.75, dms.getSeconds(), 1e-6);

		// 10' must not come back as 9' 59.99''.
		Coordinate tenMinutes = new Coordinate(48 + 10 / 60.0);
		assertEquals(10, tenMinutes.getMinutes(), 0);
		assertEquals(0, tenMinutes.getSeconds(), 1e-6);
	}
}
