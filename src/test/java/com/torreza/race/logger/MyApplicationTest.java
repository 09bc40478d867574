package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torreza.race.errhandler.CrashReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void startsAndKeepsSettings() {
		// Robolectric has created MyApplication from the manifest and run its onCreate.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertEquals("com.torreza.race.logger", AppConfig.creatorName);
		assertTrue(AppConfig.deviceId.split("-").length >= 5);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
		assertEquals(",", Prefs.prefs_csv_char);

		String category = Prefs.prefs_last_cat;
		Prefs.prefs_last_cat = "Bike";
		Prefs.savePreferences();
		Prefs.prefs_last_cat = category;
		Prefs.loadPreferences();
		assertEquals("Bike", Prefs.prefs_last_cat);
	}
}
