package com.torreza.race.logger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part: starts the program as Android would (the application from the manifest, then
 * the launcher activity), plays the actions given in -Dactions (separated by ';'), prints the
 * visible texts and saves a picture of the screen to -Dshot (default target/screen.png).
 * Actions: menu:TITLE, click:TEXT or click:#id_name, dialog:BUTTON TEXT, back,
 * intent:COMPONENT[,extra=value...], idle:SECONDS.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	/** What Android does for the app's own service: it is created once and bound to its clients. */
	static GPSService startService() throws InterruptedException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(com.torreza.FileProvider.class, "com.torreza.race.logger.Files"); // created at the app's start
		GPSService service = Robolectric.buildService(GPSService.class).create().get();
		for (int i = 0; i < 200 && !service.started; i++) Thread.sleep(50); // StartupLoader's thread
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSService.class), service.onBind((android.content.Intent) null));
		return service;
	}

	/** A user past the welcome dialog who has granted the permissions starts the app: the service, then the main screen. */
	public static GPS startApp() throws InterruptedException {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_welcome_shown", true).commit();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Prefs.cached_StorageDir = null; // the app's statics outlive a test: this test's storage
		startService();
		GPS gps = Robolectric.buildActivity(GPS.class).setup().get();
		idle(2);
		return gps;
	}

	@Test
	public void run() throws Exception {
		startService();
		ActivityController<GPS> controller = Robolectric.buildActivity(GPS.class).setup();
		Activity activity = controller.get();
		idle(2);
		String actions = System.getProperty("actions", "");
		for (String action : actions.split(";")) {
			action = action.trim();
			if (action.isEmpty()) continue;
			System.out.println("> " + action);
			play(activity, action);
			idle(1);
			activity = follow(activity);
		}
		View root = top(activity);
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("SCREEN " + activity.getClass().getSimpleName() + ":\n" + texts);
		shot(root, System.getProperty("shot", "target/screen.png"));
	}

	private static void play(Activity activity, String action) {
		String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
		if (action.startsWith("menu:")) {
			Menu menu = new RoboMenu(activity);
			activity.onCreateOptionsMenu(menu);
			activity.onPrepareOptionsMenu(menu);
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (arg.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
					activity.onOptionsItemSelected(item);
					return;
				}
			}
			throw new IllegalArgumentException("no menu item " + arg);
		} else if (action.startsWith("click:")) {
			View v = find(top(activity), arg, activity);
			if (v == null) throw new IllegalArgumentException("no view " + arg);
			v.performClick();
		} else if (action.startsWith("dialog:")) {
			find(dialog(arg, activity).getWindow().getDecorView(), arg, activity).performClick();
		} else if (action.equals("back")) {
			activity.onBackPressed();
		} else if (action.startsWith("intent:")) {
			String[] parts = arg.split(",");
			Intent intent = new Intent().setComponent(new ComponentName(activity, parts[0]));
			for (int i = 1; i < parts.length; i++) {
				String[] kv = parts[i].split("=", 2);
				intent.putExtra(kv[0], kv[1]);
			}
			deliver(activity, intent);
		} else if (action.startsWith("idle:")) {
			idle(Integer.parseInt(arg));
		}
	}

	/** Hands the intent to its component as Android would: a service gets it in onStartCommand, a receiver in onReceive. */
	static void deliver(Activity activity, Intent intent) {
		try {
			Class<?> c = Class.forName(intent.getComponent().getClassName());
			if (android.app.Service.class.isAssignableFrom(c)) {
				@SuppressWarnings("unchecked")
				Class<? extends android.app.Service> sc = (Class<? extends android.app.Service>) c;
				Robolectric.buildService(sc, intent).create().startCommand(0, 1);
			} else if (android.content.BroadcastReceiver.class.isAssignableFrom(c)) {
				((android.content.BroadcastReceiver) c.getDeclaredConstructor().newInstance()).onReceive(activity, intent);
			} else {
				activity.startActivity(intent);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What Android does next: an activity that was started comes up; a restart alarm relaunches the app. */
	private static Activity follow(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null && next.getComponent() == null) System.out.println("outside the app: " + next);
		else if (next != null) return started(next);
		// The system's permission prompt, answered "allow".
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		if (asked != null && activity.checkSelfPermission(asked.requestedPermissions[0]) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
			int[] granted = new int[asked.requestedPermissions.length];
			activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
			idle(1);
			return follow(activity);
		}
		// A restart ends the app and leaves an alarm that starts it again.
		android.app.AlarmManager alarms = activity.getSystemService(android.app.AlarmManager.class);
		if (activity.isFinishing() && shadowOf(alarms).getNextScheduledAlarm() != null) { // taken off the schedule
			ShadowDialog.reset();
			return Robolectric.buildActivity(GPS.class).setup().get();
		}
		return activity;
	}

	private static Activity started(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static View top(Activity activity) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) return d.getWindow().getDecorView();
		return activity.getWindow().getDecorView();
	}

	/** A GPS fix of now, handed to the location manager as the receiver would; it arrives on the next idle. NaN altitude: none. */
	public static void fix(android.content.Context c, double lat, double lon, double altitude, float accuracy) {
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		if (!Double.isNaN(altitude)) l.setAltitude(altitude);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf(c.getSystemService(android.location.LocationManager.class)).simulateLocation(l);
	}

	/** The newest open dialog that shows the text (the licence check's answer may open one at any time). */
	static Dialog dialog(String text, Activity activity) {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && find(shown.get(i).getWindow().getDecorView(), text, activity) != null) return shown.get(i);
		throw new AssertionError("no dialog shows " + text);
	}

	/** The newest open dialog but the licence check's answer, which may open at any time. */
	static Dialog topDialog() {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && find(shown.get(i).getWindow().getDecorView(), "License", null) == null) return shown.get(i);
		return null;
	}

	static View find(View v, String what, Activity activity) {
		if (what.startsWith("#")) {
			int id = activity.getResources().getIdentifier(what.substring(1), "id", activity.getPackageName());
			return v.findViewById(id);
		}
		if (v.isShown() && v instanceof TextView && what.equalsIgnoreCase(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), what, activity);
				if (found != null) return found;
			}
		return null;
	}

	static void collect(View v, StringBuilder out) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append("  ").append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	private static void shot(View root, String file) throws Exception {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file);
	}

	static void idle(int seconds) {
		for (int i = 0; i < seconds * 10; i++) ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
	}
}
