package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {

	@Test
	public void carDockRunsTheRemoteActionChosenForIt() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PrefsProvider.getActiveSharedPreferences(app).edit().putString("prefs_car_mode_enter", "StartLog").commit();
		GPSService service = AppHost.startService();

		new AutoStart().onReceive(app, new Intent(AutoStart.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR));
		Intent remote = shadowOf(app).getNextStartedService();
		assertEquals("StartLog", remote.getAction());
		Robolectric.buildService(RemoteService.class, remote).create().startCommand(0, 1);
		AppHost.idle(1);
		assertTrue(service.logging);
	}

	@Test
	public void bootStartsTheServiceOnlyWhenALogWasRunning() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent boot = new Intent(AutoStart.ACTION_BOOT_COMPLETED);
		new AutoStart().onReceive(app, boot);
		assertNull(shadowOf(app).getNextStartedService());

		new File(app.getFilesDir(), "status.txt").createNewFile(); // what a running log leaves
		new AutoStart().onReceive(app, boot);
		assertEquals(GPSService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aMapDownloadOfTheMapPageEndsInTheDownloadCompleteDialogsStart() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		MapDownload page = org.robolectric.Robolectric.buildActivity(MapDownload.class).setup().get();
		assertTrue(new MapDownloadClient(page, (byte) 0).shouldOverrideUrlLoading(null, "http://127.0.0.1/maps/austria.map"));
		long id = AutoStart.pendingDownloads.keySet().iterator().next();
		new AutoStart().onReceive(app, new Intent(AutoStart.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("austria.map", started.getStringExtra("MapFile"));
		assertEquals("DownloadComplete", started.getStringExtra("Action"));
	}
}
