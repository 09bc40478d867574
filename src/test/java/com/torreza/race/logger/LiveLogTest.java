package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveLogTest {

	@Test
	public void showsTheServiceEventsAndSendsThemByMail() throws Exception {
		GPS gps = AppHost.startApp();
		GPSService service = gps.gpsService;
		service.uiLog.log("<b>Accelerometer: </b> No movement, deactivate GPS");
		gps.viewPager.setCurrentItem(gps.pagerAdapter.getCount() - 1);
		AppHost.idle(1);

		View line = findText(gps.viewPager, "No movement");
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

	@Test
	public void aLineLoggedOnTheBluetoothReadingThreadReachesTheListOnTheUiThread() throws Exception {
		GPS gps = AppHost.startApp();
		gps.gpsService.uiLog.log("<b>Accelerometer: </b> No movement, deactivate GPS");
		gps.viewPager.setCurrentItem(gps.pagerAdapter.getCount() - 1);
		AppHost.idle(1);
		ListView list = null;
		for (View v = findText(gps.viewPager, "No movement"); list == null; v = (View) v.getParent())
			if (v instanceof ListView) list = (ListView) v;
		int rows = list.getAdapter().getCount();
		Thread reader = new Thread(() -> gps.gpsService.uiLog.log("<b>Broadcast: </b> Adding position"));
		reader.start();
		reader.join();
		assertEquals(rows, list.getAdapter().getCount()); // the list's data change only where the list is told of it
		AppHost.idle(1);
		assertTrue(findText(gps.viewPager, "Adding position") != null);
	}

	private static View findText(View v, String text) {
		if (v instanceof android.widget.TextView && v.isShown() && ((android.widget.TextView) v).getText().toString().contains(text)) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}
}
