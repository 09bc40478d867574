package com.torreza.race.logger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveLogTest {

	@Test
	public void showsTheServiceEventsAndSendsThemByMail() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_welcome_shown", true).commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GPSService service = AppHost.startService();
		GPS gps = Robolectric.buildActivity(GPS.class).setup().get();
		AppHost.idle(2);
		service.uiLog.log("<b>Accelerometer: </b> No movement, deactivate GPS");
		gps.viewPager.setCurrentItem(gps.pagerAdapter.getCount() - 1);
		AppHost.idle(1);

		View line = findText(gps.viewPager);
		assertTrue(line != null);
		ListView list = null;
		for (View v = line; list == null; v = (View) v.getParent())
			if (v instanceof ListView) list = (ListView) v;
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog options = (AlertDialog) AppHost.topDialog();
		shadowOf(options).clickOnItem(0); // Send log
		Intent mail = shadowOf(gps).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("No movement"));
	}

	private static View findText(View v) {
		if (v instanceof android.widget.TextView && v.isShown() && ((android.widget.TextView) v).getText().toString().contains("No movement")) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = findText(((android.view.ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}
}
