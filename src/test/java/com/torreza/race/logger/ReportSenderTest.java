package com.torreza.race.logger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.CheckBox;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uos.UosServer;

/** Sending a finished track from the send/publish dialog, and the service's send queue. */
@RunWith(RobolectricTestRunner.class)
public class ReportSenderTest {

	private static final int[] BOXES = {R.id.CheckBox_Attach, R.id.CheckBox_PublishUOS, R.id.CheckBox_PublishFTP,
			R.id.CheckBox_Dropbox, R.id.CheckBox_SkyDrive, R.id.CheckBox_GoogleDrive, R.id.CheckBox_Merge,
			R.id.CheckBox_AutoSend, R.id.CheckBox_SendEMail, R.id.CheckBox_NMEA, R.id.CheckBox_GPX, R.id.CheckBox_KML,
			R.id.CheckBox_CSV};

	private GPSService service;
	private SharedPreferences.Editor settings;
	private UosServer uos;
	private final String savedUrl = UrlShortener.serverUrl;

	@Before
	public void startAndLogATrack() throws Exception {
		service = AppHost.startService();
		FileSelect.selectedDir = ""; // as in a new process: the track list opens on the storage folder
		settings = PrefsProvider.getActiveSharedPreferences(service).edit().putString("prefs_autosend_to", "friend@example.org")
				.putBoolean("prefs_autosend_email", true);
	}

	@After
	public void stopServer() {
		UrlShortener.serverUrl = savedUrl;
		if (uos != null) uos.stop();
	}

	/** Logs three fixes to KML and GPX; returns the log's base path. */
	private String logTrack() {
		settings.commit();
		Prefs.loadPreferences();
		LocationManager lm = (LocationManager) service.getSystemService(LocationManager.class);
		service.startLogging("send me", Prefs.prefs_def_folder, "default", true, true, false, false, null); // the start dialog's default folder
		for (int i = 0; i < 3; i++) {
			AppHost.idle(2);
			AppHost.fix(service, 48.1 + i * 0.001, 11.5, Double.NaN, 3);
			AppHost.idle(1);
		}
		String base = service.logFilePath;
		service.stopLogging();
		return base;
	}

	/** Taps the track in the track list, picks "Send / publish", ticks the given boxes only and presses Send. */
	private FileSelect send(String base, int... checked) throws InterruptedException {
		FileSelect files = Robolectric.buildActivity(FileSelect.class).setup().get();
		AppHost.idle(1);
		int track = Arrays.asList(FileSelect.trackFiles).indexOf(new File(base + ".kml"));
		files.getListView().performItemClick(null, 3 + FileSelect.dirRows.size() + 1 + track, 0);
		android.app.AlertDialog actions = (android.app.AlertDialog) AppHost.topDialog();
		for (int i = 0; i < actions.getListView().getCount(); i++)
			if (files.getString(R.string.send_publish).equals(actions.getListView().getItemAtPosition(i).toString())) shadowOf(actions).clickOnItem(i);
		Dialog dialog = AppHost.topDialog();
		for (int id : BOXES) ((CheckBox) dialog.findViewById(id)).setChecked(Arrays.stream(checked).anyMatch(c -> c == id));
		dialog.findViewById(R.id.ButtonStart).performClick();
		// the send runs in the background; its results come back to the screen
		for (int i = 0; i < 200 && files.publishTask.getStatus() != android.os.AsyncTask.Status.FINISHED
				&& (files.publishTask.getStatus() == android.os.AsyncTask.Status.RUNNING || AppHost.topDialog() == dialog); i++) {
			Thread.sleep(100);
			AppHost.idle(1);
		}
		AppHost.idle(1);
		return files;
	}

	private static String alertText() {
		Dialog d = AppHost.topDialog();
		StringBuilder sb = new StringBuilder();
		AppHost.collect(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	@Test
	public void mailStartsTheSendIntentWithTheFilesAttached() throws Exception {
		String base = logTrack();
		FileSelect files = send(base, R.id.CheckBox_Attach, R.id.CheckBox_SendEMail, R.id.CheckBox_KML, R.id.CheckBox_GPX);

		Intent chooser = shadowOf(files).getNextStartedActivity();
		assertNotNull(chooser);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertArrayEquals(new String[] {"friend@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		List<String> expected = Arrays.asList("content://com.torreza.race.logger.Files" + base.replace(" ", "_") + ".kml",
				"content://com.torreza.race.logger.Files" + base.replace(" ", "_") + ".gpx");
		assertEquals(expected.toString(), attached.toString());
	}

	@Test
	public void ftpUploadArrivesWhole() throws Exception {
		File home = Files.createTempDirectory("ftp").toFile();
		FtpServer server = AppHost.ftpServer(home, 0);
		try {
			settings.putString("prefs_ftp_server", "127.0.0.1").putString("prefs_ftp_port", "" + AppHost.port(server))
					.putString("prefs_ftp_user", "logger").putString("prefs_ftp_pw", "secret").putInt("prefs_ftp_mode", 1);
			String base = logTrack();
			send(base, R.id.CheckBox_PublishFTP, R.id.CheckBox_KML);

			File local = new File(base.replace(" ", "_") + ".kml");
			File arrived = new File(home, local.getName());
			assertTrue(arrived.getPath(), arrived.exists());
			assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(arrived.toPath()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void placeholderFtpServerIsRefusedWithTheSettingsMessage() throws Exception {
		String base = logTrack(); // the FTP server setting keeps its default, ftp.your_server.com
		send(base, R.id.CheckBox_PublishFTP, R.id.CheckBox_KML);
		assertTrue(alertText(), alertText().contains(service.getString(R.string.please_provide_ftp_settings_first_)));
	}

	@Test
	public void publishedTrackCanBeDownloadedBack() throws Exception {
		uos = new UosServer();
		UrlShortener.serverUrl = uos.url();
		settings.putString("prefs_user", "me@example.org").putString("prefs_token", "u42");
		String base = logTrack();
		FileSelect files = send(base, R.id.CheckBox_PublishUOS, R.id.CheckBox_SendEMail, R.id.CheckBox_KML);

		File local = new File(base.replace(" ", "_") + ".kml");
		assertArrayEquals(Files.readAllBytes(local.toPath()), uos.files.get("u42/" + local.getName())); // filed under the uid
		// The report mail carries the track's link on the web service, under the same id
		Intent mail = shadowOf(files).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("/ugl/u42/"));

		// Download as the settings' remote restore calls it
		File back = new File(local.getParent(), "back.kml");
		BackupTaskCallback result = new BackupTaskCallback(null, (byte) 0);
		new ReportSender(files, null, null, null, result).downloadFile(local.getName(), back);
		assertEquals("", result.message);
		assertEquals(new String(Files.readAllBytes(local.toPath())), new String(Files.readAllBytes(back.toPath())));
	}

	@Test
	public void autoSendMailsThroughTheServiceAndDeletesTheUploadedCopy() throws Exception {
		uos = new UosServer();
		UrlShortener.serverUrl = uos.url();
		settings.putString("prefs_user", "me@example.org");
		String base = logTrack();
		send(base, R.id.CheckBox_Attach, R.id.CheckBox_AutoSend, R.id.CheckBox_SendEMail, R.id.CheckBox_KML);

		assertEquals(1, uos.mails.size());
		assertEquals("friend@example.org", uos.mails.get(0).get("to"));
		assertEquals(new File(base.replace(" ", "_") + ".kml").getName(), uos.mails.get(0).get("file_0"));
		assertTrue(uos.files.toString(), uos.files.isEmpty());
	}

	@Test
	public void publishingWithoutSignInIsRefused() throws Exception {
		uos = new UosServer();
		UrlShortener.serverUrl = uos.url();
		String base = logTrack();
		send(base, R.id.CheckBox_PublishUOS, R.id.CheckBox_SendEMail, R.id.CheckBox_KML);
		assertTrue(alertText(), alertText().contains(service.getString(R.string.login_error)));
		assertTrue(uos.files.isEmpty());
	}

	@Test
	public void failedQueuedUploadIsRetried() throws Exception {
		uos = new UosServer();
		UrlShortener.serverUrl = uos.url();
		uos.stop(); // the service is down at first
		settings.putString("prefs_user", "me@example.org").putString("prefs_autosend", "1").putBoolean("prefs_op_attach", false)
				.putBoolean("prefs_op_publishUOS", true);
		String base = logTrack();
		service.sendEmail("Finish line", "GER 42 crossed"); // as the finish line reports
		assertEquals(2, service.sendQueue.size());

		AppHost.idle(11);
		service.sendThread.join(20000);
		GPSService.QueuedTask task = service.sendQueue.peek();
		assertNotNull(task);
		assertEquals(1, task.failure_cnt);
		assertTrue(service.nextSendTime.getTime() > System.currentTimeMillis() + 30000);

		uos = new UosServer();
		UrlShortener.serverUrl = uos.url();
		service.nextSendTime = new java.util.Date(System.currentTimeMillis() - 1); // the minute has passed
		AppHost.idle(11); // the service's next check
		service.sendThread.join(20000);
		assertEquals(0, service.sendQueue.size());
		File local = new File(base.replace(" ", "_") + ".kml");
		assertArrayEquals(Files.readAllBytes(local.toPath()), uos.files.get(Prefs.prefs_token + "/" + local.getName()));
		assertEquals("Finish line", uos.mails.get(0).get("subject"));
		assertTrue(service.emailStatus, service.emailStatus.startsWith("sent ")); // the status list's Email status
	}
}
