package com.torreza.race.logger;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.support.v4.view.ViewPager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torreza.race.logger.weather.WeatherFetcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowKeyCharacterMap;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import broadcast.BroadcastServer;
import forecast.ForecastServer;
import gcmserver.RegistrationServer;
import places.PlacesServer;
import uos.UosServer;

/**
 * The host's part: starts the program as Android would (the application from the manifest, then
 * the launcher activity), with the server stand-ins of stubs/ and an FTP server on this machine,
 * plays the actions given in -Dactions (separated by ';'), prints the toasts each one brought, the
 * visible texts at the end and saves a picture of the screen to -Dshot (default target/screen.png).
 * The actions are the device's and its user's; README's Start section names each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")
public class AppHost {

	/** Activities that started another one, with the request code of a start for a result (-1: none). */
	private static final ArrayDeque<Object[]> callers = new ArrayDeque<>();
	/** Services the app started, as Android keeps them: one instance each. */
	private static final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
	/** The system's document or folder picker that waits for pick:, as {activity, ShadowActivity.IntentForResult}. */
	private static Object[] picker;
	private static int toastsShown;
	private static final List<String> PICKERS = Arrays.asList(Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_CREATE_DOCUMENT, Intent.ACTION_OPEN_DOCUMENT_TREE);

	/** The app's service of this start. */
	private static GPSService running;

	/** What Android does for the app's own service: it is created at the app's start and bound to its clients. */
	static GPSService startService() throws InterruptedException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(com.torreza.FileProvider.class, "com.torreza.race.logger.Files"); // created at the app's start
		SensorManager sensors = app.getSystemService(SensorManager.class);
		for (int type : new int[] {Sensor.TYPE_PRESSURE, Sensor.TYPE_STEP_COUNTER}) // the device's barometer and step counter
			if (sensors.getDefaultSensor(type) == null) shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
		GPSService service = running = Robolectric.buildService(GPSService.class).create().get();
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
		startServers();
		// The system's document and folder pickers, with their provider.
		Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
		ComponentName pickers = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(pickers);
		for (String action : PICKERS) shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(pickers, new IntentFilter(action));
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
			frames(activity);
			downloads(activity);
			activity = follow(activity);
			toasts();
		}
		View root = top(activity);
		shot(root, System.getProperty("shot", "target/screen.png"));
		StringBuilder texts = new StringBuilder();
		collect(root, texts, true);
		System.out.println("SCREEN " + activity.getClass().getSimpleName() + ":\n" + texts);
		System.out.println("the web service holds " + uos.files.keySet() + " and mails " + uos.mails);
		for (Map.Entry<String, List<double[]>> sent : broadcast.positions.entrySet())
			System.out.println("the broadcast server holds " + sent.getValue().size() + " positions of " + sent.getKey() + ", the last " + Arrays.toString(sent.getValue().get(sent.getValue().size() - 1)));
		Chip chip = Shadow.extract(activity.getSystemService(LocationManager.class));
		if (chip.mocks > 0) System.out.println("the GPS provider was set " + chip.mocks + " mock locations, the last " + activity.getSystemService(LocationManager.class).getLastKnownLocation(LocationManager.GPS_PROVIDER));
		for (Map.Entry<BluetoothSocket, java.io.ByteArrayOutputStream> link : Bluetooth.links.entrySet())
			if (link.getValue().size() > 0) System.out.println("the Bluetooth device " + link.getKey().getRemoteDevice().getName() + " [" + link.getKey().getRemoteDevice().getAddress() + "] was sent over a link:\n" + link.getValue());
	}

	/**
	 * The servers the app talks to, on this machine, with the data -Dplaces, -Dforecast and -Dremotecfg give
	 * them (and the device's geocoder the addresses of -Dgeocode); the app's server settings point at them. The
	 * FTP server takes the user logger (password secret) into target/ftp, on port -DftpPort (2121; any free one
	 * when that is taken).
	 */
	private static UosServer uos;
	private static BroadcastServer broadcast;

	private static void startServers() throws Exception {
		List<PlacesServer.Place> places = new ArrayList<>();
		for (String p : System.getProperty("places", "").split(";"))
			if (!p.isEmpty()) { // name|vicinity|lat|lon|type type...
				String[] f = p.split("\\|");
				places.add(new PlacesServer.Place(f[0], f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]), f[4].split(" ")));
			}
		ForecastServer forecast = new ForecastServer();
		for (String place : System.getProperty("forecast", "").split(";"))
			if (!place.isEmpty()) { // lat,lon,name,utcOffset|time,celsius,description,wind,degrees,humidity|...
				String[] steps = place.split("\\|"), at = steps[0].split(",");
				List<ForecastServer.Step> list = new ArrayList<>();
				for (int i = 1; i < steps.length; i++) {
					String[] f = steps[i].split(",");
					list.add(new ForecastServer.Step(Long.parseLong(f[0]), Double.parseDouble(f[1]), f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]), Integer.parseInt(f[5])));
				}
				forecast.put(Double.parseDouble(at[0]), Double.parseDouble(at[1]), at[2], Integer.parseInt(at[3]), list);
			}
		Geocoding.give(System.getProperty("geocode", ""));
		uos = new UosServer();
		for (String c : System.getProperty("remotecfg", "").split(";"))
			if (!c.isEmpty()) { // user,password,line|line...
				String[] f = c.split(",", 3);
				uos.configs.put(f[0] + "\u00a7" + f[1], f[2].replace('|', '\n'));
			}
		UrlShortener.serverUrl = uos.url();
		GPSService.placesUrl = new PlacesServer(places).url();
		WeatherFetcher.serverUrl = forecast.url();
		PositionBroadcaster.serverUrl = (broadcast = new BroadcastServer()).url();
		ReflectionHelpers.setStaticField(Class.forName("com.torreza.race.gcm.RegisterUserTask"), "serverUrl", new RegistrationServer().url());
		File ftpHome = new File("target/ftp");
		ftpHome.mkdirs();
		FtpServer ftp;
		try {
			ftp = ftpServer(ftpHome, Integer.getInteger("ftpPort", 2121));
		} catch (org.apache.ftpserver.FtpServerConfigurationException taken) { // the port is in use: any free one
			ftp = ftpServer(ftpHome, 0);
		}
		int ftpPort = port(ftp);
		System.out.println("servers: web service " + UrlShortener.serverUrl + ", places " + GPSService.placesUrl + ", forecast "
				+ WeatherFetcher.serverUrl + ", broadcast " + PositionBroadcaster.serverUrl + ", registration "
				+ ReflectionHelpers.getStaticField(Class.forName("com.torreza.race.gcm.RegisterUserTask"), "serverUrl")
				+ ", FTP 127.0.0.1:" + ftpPort + " (logger/secret, " + ftpHome.getAbsolutePath() + ")");
	}

	/** An FTP server on 127.0.0.1 (port 0: any free one) with the user logger, password secret, writing into home. */
	static FtpServer ftpServer(File home, int port) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("logger");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	static int port(FtpServer server) {
		return ((DefaultFtpServer) server).getListener("default").getPort();
	}

	private static void play(Activity activity, String action) throws Exception {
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
		} else if (action.startsWith("click:") || action.startsWith("long:")) {
			if (!tap(activity, arg, action.startsWith("long:"))) throw new IllegalArgumentException("no view " + arg);
		} else if (action.startsWith("dialog:")) {
			find(dialog(arg, activity).getWindow().getDecorView(), arg, activity).performClick();
		} else if (action.equals("back")) {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && top(activity) == d.getWindow().getDecorView()) { // the key goes to the window in front
				d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else activity.onBackPressed();
		} else if (action.equals("home")) {
			activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		} else if (action.startsWith("page:")) {
			((ViewPager) views(activity.getWindow().getDecorView(), ViewPager.class, new ArrayList<>()).get(0)).setCurrentItem(Integer.parseInt(arg));
		} else if (action.startsWith("type:")) {
			type(field(top(activity), arg.substring(0, arg.indexOf('=')), activity), arg.substring(arg.indexOf('=') + 1));
		} else if (action.startsWith("fix:")) {
			String[] f = arg.split(",");
			fix(activity, Double.parseDouble(f[0]), Double.parseDouble(f[1]), f.length > 2 ? Double.parseDouble(f[2]) : Double.NaN,
					f.length > 3 ? Float.parseFloat(f[3]) : 5, f.length > 4 ? Float.parseFloat(f[4]) : Float.NaN);
		} else if (action.startsWith("pressure:") || action.startsWith("steps:")) {
			reading(activity, action.startsWith("steps:") ? Sensor.TYPE_STEP_COUNTER : Sensor.TYPE_PRESSURE, Float.parseFloat(arg));
		} else if (action.startsWith("battery:")) { // the system's battery broadcast with the values given
			String[] f = arg.split(",");
			String[] extras = {BatteryManager.EXTRA_LEVEL, BatteryManager.EXTRA_SCALE, BatteryManager.EXTRA_TEMPERATURE, BatteryManager.EXTRA_STATUS, BatteryManager.EXTRA_HEALTH};
			Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
			for (int i = 0; i < f.length; i++) battery.putExtra(extras[i], Integer.parseInt(f[i]));
			activity.sendBroadcast(battery);
		} else if (action.startsWith("sats:")) {
			Chip.sky(activity, arg);
		} else if (action.startsWith("hold:")) {
			String[] f = arg.split(",");
			hold(top(activity), Float.parseFloat(f[0]), Float.parseFloat(f[1]));
		} else if (action.startsWith("intent:")) {
			String[] parts = arg.split(",");
			String[] target = parts[0].split("\\|", 2);
			Intent intent = new Intent().setComponent(new ComponentName(activity, target[0]));
			if (target.length > 1) intent.setAction(target[1]);
			for (int i = 1; i < parts.length; i++) {
				String[] kv = parts[i].split("=", 2);
				String key = kv[0].replaceAll(":[fidb]$", "");
				switch (kv[0].substring(key.length())) {
					case ":f": intent.putExtra(key, Float.parseFloat(kv[1])); break;
					case ":i": intent.putExtra(key, Integer.parseInt(kv[1])); break;
					case ":d": intent.putExtra(key, Double.parseDouble(kv[1])); break;
					case ":b": intent.putExtra(key, Boolean.parseBoolean(kv[1])); break;
					default: intent.putExtra(key, kv[1]);
				}
			}
			deliver(activity, intent);
		} else if (action.startsWith("link:")) {
			WebView page = (WebView) views(top(activity), WebView.class, new ArrayList<>()).get(0);
			if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, arg)) page.loadUrl(arg); // the page's client may take the link over
		} else if (action.startsWith("pick:")) {
			pick(arg);
		} else if (action.startsWith("account:")) {
			android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
			shadowOf(AccountManager.get(app)).addAccount(new Account(arg, "com.google"));
		} else if (action.startsWith("bt:")) { // a device paired with the phone; Bluetooth comes on
			String[] f = arg.split(",");
			pair(activity, f[0], f[1]);
		} else if (action.startsWith("btline:")) { // the paired devices send the line over their open links (a link holds 1 KB unread)
			for (BluetoothSocket link : Bluetooth.links.keySet())
				if (link.isConnected() && link.getInputStream().available() + arg.length() < 1000) {
					shadowOf(link).getInputStreamFeeder().write((arg + "\r\n").getBytes());
					shadowOf(link).getInputStreamFeeder().flush();
				}
		} else if (action.startsWith("btoff:")) { // the device is switched off: its links end, it takes none
			Bluetooth.off.add(arg);
			for (BluetoothSocket link : Bluetooth.links.keySet())
				if (link.getRemoteDevice().getAddress().equals(arg)) shadowOf(link).getInputStreamFeeder().close();
			activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(arg)));
		} else if (action.startsWith("idle:")) {
			for (int i = 0; i < Integer.parseInt(arg) * 10; i++) { // the wall clock, which fixes and the app's timing read, passes too
				Thread.sleep(100);
				ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			}
		} else {
			throw new IllegalArgumentException("unknown action " + action);
		}
	}

	/** Hands the intent to its component as Android would: a service gets it in onStartCommand, a receiver in onReceive. */
	static void deliver(android.content.Context context, Intent intent) {
		try {
			Class<?> c = Class.forName(intent.getComponent().getClassName());
			if (android.app.Service.class.isAssignableFrom(c)) {
				@SuppressWarnings("unchecked")
				Class<? extends android.app.Service> sc = (Class<? extends android.app.Service>) c;
				ServiceController<?> service = services.get(c);
				if (service == null || service.get().getApplication() != org.robolectric.RuntimeEnvironment.getApplication())
					services.put(c, service = Robolectric.buildService(sc, intent).create());
				service.withIntent(intent).startCommand(0, 1);
			} else if (android.content.BroadcastReceiver.class.isAssignableFrom(c)) {
				((android.content.BroadcastReceiver) c.getDeclaredConstructor().newInstance()).onReceive(context, intent);
			} else {
				context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * What Android does next: the services the app started run; an activity that was started comes
	 * up; a finished one hands its result to the one that started it; a restart alarm relaunches the app.
	 */
	private static Activity follow(Activity activity) throws InterruptedException {
		android.app.Application app = activity.getApplication();
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; )
			if (!GPSService.class.getName().equals(s.getComponent().getClassName())) deliver(app, s);
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).getNextStartedActivity(); // the same start, from the list of plain starts
		if (next != null && next.intent.getComponent() == null) {
			System.out.println("outside the app: " + next.intent);
			reads(activity, next.intent.hasExtra(Intent.EXTRA_INTENT) ? (Intent) next.intent.getParcelableExtra(Intent.EXTRA_INTENT) : next.intent);
			if (PICKERS.contains(next.intent.getAction())) picker = new Object[] {activity, next}; // answered by pick:
		} else if (next != null) {
			callers.push(new Object[] {activity, next.requestCode});
			return follow(started(next.intent));
		}
		// The system's permission prompt, answered "allow".
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		if (asked != null && activity.checkSelfPermission(asked.requestedPermissions[0]) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
			int[] granted = new int[asked.requestedPermissions.length];
			activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
			idle(1);
			return follow(activity);
		}
		// A restart ends the app, its service with it, and leaves an alarm that starts it again.
		android.app.AlarmManager alarms = activity.getSystemService(android.app.AlarmManager.class);
		if (activity.isFinishing() && shadowOf(alarms).getNextScheduledAlarm() != null) { // taken off the schedule
			ShadowDialog.reset();
			callers.push(new Object[] {activity});
			for (Object[] open : callers) new android.app.Instrumentation().callActivityOnPause((Activity) open[0]);
			callers.clear();
			running.onDestroy();
			startService();
			return Robolectric.buildActivity(GPS.class).setup().get();
		}
		// A finished activity gives the screen back to the one that started it, with its result.
		if (activity.isFinishing() && !callers.isEmpty()) {
			new android.app.Instrumentation().callActivityOnPause(activity);
			Object[] caller = callers.pop();
			if ((int) caller[1] >= 0)
				shadowOf((Activity) caller[0]).callOnActivityResult((int) caller[1], shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			idle(1);
			return follow((Activity) caller[0]);
		}
		return activity;
	}

	/** The other app reads what it was handed: a message's subject, text and attachments, content through the resolver (its address, size and text). */
	private static void reads(Activity activity, Intent handed) {
		if (handed.hasExtra(Intent.EXTRA_TEXT)) System.out.println("  it reads: " + handed.getStringExtra(Intent.EXTRA_SUBJECT) + "\n" + handed.getCharSequenceExtra(Intent.EXTRA_TEXT));
		if (handed.hasExtra(Intent.EXTRA_STREAM)) System.out.println("  attached: " + handed.getExtras().get(Intent.EXTRA_STREAM));
		Uri data = handed.getData();
		if (data == null || !"content".equals(data.getScheme())) return;
		try (java.io.InputStream in = activity.getContentResolver().openInputStream(data)) {
			String text = new String(in.readAllBytes(), "UTF-8");
			System.out.println("  it reads " + data + ", " + text.length() + " bytes:\n" + text);
		} catch (Exception e) {
			System.out.println("  it cannot read " + data + ": " + e);
		}
	}

	/** The id of the next download that the device's download manager ends (its first is 0). */
	private static long nextDownload;

	/**
	 * The device's download manager ends each download the app enqueued. It fetches nothing (the map page's
	 * links name a server on the internet, which a run does not reach), so the download fails; the manager
	 * tells the app that it is complete, as Android does: the receivers the app registered, then those of its manifest.
	 */
	private static void downloads(Activity activity) {
		android.app.Application app = activity.getApplication();
		android.app.DownloadManager manager = app.getSystemService(android.app.DownloadManager.class);
		for (android.app.DownloadManager.Request r; (r = shadowOf(manager).getRequest(nextDownload)) != null; ) {
			shadowOf(r).setStatus(android.app.DownloadManager.STATUS_FAILED);
			Intent complete = new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
					.putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, nextDownload++);
			List<android.content.pm.ResolveInfo> declared = app.getPackageManager().queryBroadcastReceivers(complete, 0);
			System.out.println("download of " + shadowOf(r).getUri() + " to " + shadowOf(r).getDestination() + ": failed, nothing is fetched from the internet; complete, sent to the registered receivers and " + declared.size() + " of the manifest");
			app.sendBroadcast(complete);
			idle(1);
			for (android.content.pm.ResolveInfo receiver : declared)
				deliver(app, new Intent(complete).setComponent(new ComponentName(app, receiver.activityInfo.name)));
		}
	}

	/** The system's picker answers with the file or folder at path (absolute, or in the device's storage). */
	private static void pick(String path) throws Exception {
		if (picker == null) throw new IllegalStateException("no picker is open");
		Intent asked = ((ShadowActivity.IntentForResult) picker[1]).intent;
		File file = new File(path).isAbsolute() ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
		if (Intent.ACTION_CREATE_DOCUMENT.equals(asked.getAction())) file.createNewFile();
		String id = "primary:" + Environment.getExternalStorageDirectory().toPath().relativize(file.toPath());
		Uri uri = Intent.ACTION_OPEN_DOCUMENT_TREE.equals(asked.getAction())
				? DocumentsContract.buildTreeDocumentUri(Documents.AUTHORITY, id) : DocumentsContract.buildDocumentUri(Documents.AUTHORITY, id);
		shadowOf((Activity) picker[0]).callOnActivityResult(((ShadowActivity.IntentForResult) picker[1]).requestCode, Activity.RESULT_OK, new Intent().setData(uri));
		picker = null;
	}

	/** The device's document provider behind the pickers: documents "primary:PATH" are the files of its storage. */
	public static class Documents extends ContentProvider {
		static final String AUTHORITY = "com.android.externalstorage.documents";

		static File file(Uri uri) {
			return new File(Environment.getExternalStorageDirectory(), DocumentsContract.getDocumentId(uri).substring("primary:".length()));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			File f = file(uri);
			Map<String, Object> values = new HashMap<>();
			values.put(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.getDocumentId(uri));
			values.put(DocumentsContract.Document.COLUMN_DISPLAY_NAME, f.getName());
			values.put(DocumentsContract.Document.COLUMN_SIZE, f.length());
			values.put(DocumentsContract.Document.COLUMN_LAST_MODIFIED, f.lastModified());
			values.put(DocumentsContract.Document.COLUMN_MIME_TYPE, f.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream");
			MatrixCursor cursor = new MatrixCursor(columns);
			MatrixCursor.RowBuilder row = cursor.newRow();
			for (String column : columns) row.add(values.get(column));
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The device's account service: an account it holds (account:) is handed a token for whatever it is asked. */
	@Implements(AccountManager.class)
	public static class Accounts extends ShadowAccountManager {
		@Implementation
		protected String blockingGetAuthToken(Account account, String type, boolean notifyAuthFailure) {
			return Arrays.asList(getAccounts()).contains(account) ? "token-" + account.name : null;
		}
	}

	/**
	 * The device's Bluetooth devices: one paired with the phone (bt:) answers for its address, whichever
	 * object of that address asks; an RFCOMM link to it is kept for what the device sends (btline:) and
	 * receives; a device switched off (btoff:) takes no link and no more writes.
	 */
	@Implements(BluetoothDevice.class)
	public static class Bluetooth extends ShadowBluetoothDevice {
		static final Map<String, String> paired = new HashMap<>();
		static final java.util.Set<String> off = new java.util.HashSet<>();
		static final Map<BluetoothSocket, java.io.ByteArrayOutputStream> links = new java.util.concurrent.ConcurrentHashMap<>();
		@RealObject BluetoothDevice device;

		@Implementation
		protected int getBondState() {
			return paired.containsKey(device.getAddress()) ? BluetoothDevice.BOND_BONDED : super.getBondState();
		}

		@Implementation
		protected String getName() {
			return paired.getOrDefault(device.getAddress(), super.getName());
		}

		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(java.util.UUID uuid) throws java.io.IOException {
			BluetoothSocket link = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create", ReflectionHelpers.ClassParameter.from(BluetoothDevice.class, device));
			java.io.ByteArrayOutputStream received = new java.io.ByteArrayOutputStream();
			shadowOf(link).setOutputStream(new java.io.PipedOutputStream() {
				@Override
				public void write(byte[] b, int off, int len) throws java.io.IOException {
					if (Bluetooth.off.contains(device.getAddress())) throw new java.io.IOException("the device is off");
					received.write(b, off, len);
				}

				@Override
				public void write(int b) throws java.io.IOException {
					write(new byte[] {(byte) b}, 0, 1);
				}
			});
			if (off.contains(device.getAddress())) { // its connect fails
				shadowOf(link).setConnectException(new java.io.IOException("the device does not answer"));
				link.close();
			}
			links.put(link, received);
			return link;
		}
	}

	/** An RFCOMM link: closed by the phone, it ends what the phone reads from it, as a socket's close does. */
	@Implements(BluetoothSocket.class)
	public static class Link extends ShadowBluetoothSocket {
		@Implementation
		protected void close() throws java.io.IOException {
			super.close();
			getInputStreamFeeder().close();
		}
	}

	/**
	 * The device's GPS chip as a device of SDK 31 and later serves it to an app that targets 30 or lower (Robolectric's
	 * SDK 35 refuses the GpsStatus API to every app): GpsStatus listeners are taken and removed, getGpsStatus gives the
	 * satellites last reported. The chip runs while the app asks the GPS provider for updates: it reports its start and
	 * stop, its first fix with the first fix after a start and, while on, the satellites in view (sats:) once a second.
	 */
	@Implements(LocationManager.class)
	public static class Chip extends ShadowLocationManager {
		private final java.util.Set<GpsStatus.Listener> listeners = new java.util.concurrent.CopyOnWriteArraySet<>();
		private final Handler main = new Handler(Looper.getMainLooper());
		private final Runnable second = this::second;
		private GnssStatus sky = new GnssStatus.Builder().build(), reported = sky;
		private long started; // the chip's start (elapsed ms), 0: off
		private int firstFix = -1; // ms from the start to the first fix, -1: none yet

		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			if (listeners.isEmpty()) main.postDelayed(second, 1000);
			listeners.add(listener);
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
			listeners.remove(listener);
			if (listeners.isEmpty()) main.removeCallbacks(second);
		}

		@Implementation
		protected GpsStatus getGpsStatus(GpsStatus status) {
			return GpsStatus.create(reported, Math.max(firstFix, 0));
		}

		/** The GPS satellites the device's chip reports from now on, "PRN,SNR,ELEVATION,AZIMUTH,USED|..." (empty: none in view). */
		static void sky(android.content.Context c, String satellites) {
			GnssStatus.Builder b = new GnssStatus.Builder();
			for (String s : satellites.split("\\|"))
				if (!s.isEmpty()) {
					String[] f = s.split(",");
					b.addSatellite(GnssStatus.CONSTELLATION_GPS, Integer.parseInt(f[0]), Float.parseFloat(f[1]), Float.parseFloat(f[2]),
							Float.parseFloat(f[3]), true, true, Boolean.parseBoolean(f[4]), false, 0, false, 0);
				}
			((Chip) Shadow.extract(c.getSystemService(LocationManager.class))).sky = b.build();
		}

		@Override
		public void simulateLocation(Location location) {
			if (on() && firstFix < 0 && LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
				firstFix = (int) (SystemClock.elapsedRealtime() - started);
				report(GpsStatus.GPS_EVENT_FIRST_FIX);
			}
			super.simulateLocation(location);
		}

		/** Whether the app asks the GPS provider for updates; the chip starts or stops as that changes. */
		private boolean on() {
			boolean asked = !getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty();
			if (asked != (started != 0)) {
				started = asked ? SystemClock.elapsedRealtime() : 0;
				firstFix = -1;
				report(asked ? GpsStatus.GPS_EVENT_STARTED : GpsStatus.GPS_EVENT_STOPPED);
			}
			return asked;
		}

		private void second() {
			if (on()) {
				reported = sky;
				report(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
			}
			main.postDelayed(second, 1000);
		}

		private void report(int event) {
			for (GpsStatus.Listener listener : listeners) listener.onGpsStatusChanged(event);
		}

		/** The providers the app put under test; a location the app sets for one reaches its listeners, marked as a mock location. */
		private final java.util.Set<String> tested = new java.util.HashSet<>();
		private int mocks;

		@Implementation
		protected void addTestProvider(String provider, android.location.provider.ProviderProperties properties, java.util.Set<String> tags) {
			tested.add(provider);
		}

		@Implementation
		protected void removeTestProvider(String provider) {
			tested.remove(provider);
		}

		@Implementation
		protected void setTestProviderLocation(String provider, Location location) {
			if (!tested.contains(provider)) throw new IllegalArgumentException("Provider \"" + provider + "\" unknown");
			Location mock = new Location(location);
			mock.setProvider(provider);
			mock.setMock(true);
			mocks++;
			simulateLocation(mock);
		}
	}

	/** The device's keyboard: a letter key gives the letter of its shift state where the field takes it (Robolectric's gives the capital). */
	@Implements(KeyCharacterMap.class)
	public static class Keyboard extends ShadowKeyCharacterMap {
		@Implementation
		protected static char nativeGetMatch(long ptr, int keyCode, char[] chars, int metaState) {
			char letter = (char) (((metaState & KeyEvent.META_SHIFT_ON) != 0 ? 'A' : 'a') + keyCode - KeyEvent.KEYCODE_A);
			if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z && new String(chars).indexOf(letter) >= 0) return letter;
			return ShadowKeyCharacterMap.nativeGetMatch(ptr, keyCode, chars, metaState);
		}
	}

	/**
	 * The device's geocoder, which knows the addresses it was given (-Dgeocode, "FEATURE NAME|ADDRESS LINE|LAT|LON;...")
	 * alone: a name finds those whose name or address line holds it, a point those within 5 km, the nearest first.
	 */
	@Implements(Geocoder.class)
	public static class Geocoding {
		static final List<Address> known = new ArrayList<>();

		/** The addresses the geocoder knows from now on. */
		static void give(String entries) {
			known.clear();
			for (String e : entries.split(";"))
				if (!e.isEmpty()) {
					String[] f = e.split("\\|");
					Address address = new Address(java.util.Locale.getDefault());
					address.setFeatureName(f[0]);
					address.setAddressLine(0, f[1]);
					address.setLatitude(Double.parseDouble(f[2]));
					address.setLongitude(Double.parseDouble(f[3]));
					known.add(address);
				}
		}

		@Implementation
		protected void getFromLocationName(String name, int max, double south, double west, double north, double east, Geocoder.GeocodeListener listener) {
			List<Address> found = new ArrayList<>();
			for (Address a : known)
				if (found.size() < max && (a.getFeatureName() + "\n" + a.getAddressLine(0)).toLowerCase().contains(name.toLowerCase())) found.add(a);
			listener.onGeocode(found);
		}

		@Implementation
		protected void getFromLocation(double lat, double lon, int max, Geocoder.GeocodeListener listener) {
			List<Address> near = new ArrayList<>();
			for (Address a : known) if (metres(a, lat, lon) < 5000) near.add(a);
			near.sort(java.util.Comparator.comparingDouble(a -> metres(a, lat, lon)));
			listener.onGeocode(near.subList(0, Math.min(max, near.size())));
		}

		private static float metres(Address a, double lat, double lon) {
			float[] distance = new float[1];
			android.location.Location.distanceBetween(lat, lon, a.getLatitude(), a.getLongitude(), distance);
			return distance[0];
		}
	}

	/** The texts of the toasts shown since the last look. */
	private static void toasts() {
		List<Toast> shown = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsShown < shown.size(); toastsShown++)
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toastsShown)), "text"));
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
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) return popup.getContentView().getRootView();
		Dialog d = ShadowDialog.getLatestDialog();
		android.content.Context owner = d == null ? null : d.getContext(); // an activity started since covers the dialogs of the one below
		while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) owner = ((android.content.ContextWrapper) owner).getBaseContext();
		if (d != null && d.isShowing() && (owner == activity || !(owner instanceof Activity))) return d.getWindow().getDecorView();
		return activity.getWindow().getDecorView();
	}

	/** A GPS fix of now, handed to the location manager as the receiver would; it arrives on the next idle. NaN altitude or speed (m/s): none. */
	public static void fix(android.content.Context c, double lat, double lon, double altitude, float accuracy) {
		fix(c, lat, lon, altitude, accuracy, Float.NaN);
	}

	public static void fix(android.content.Context c, double lat, double lon, double altitude, float accuracy, float speed) {
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		if (!Double.isNaN(altitude)) l.setAltitude(altitude);
		l.setAccuracy(accuracy);
		if (!Float.isNaN(speed)) l.setSpeed(speed);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf(c.getSystemService(android.location.LocationManager.class)).simulateLocation(l);
	}

	/** A Bluetooth device paired with the phone; Bluetooth comes on (the system's state broadcast when it was off). */
	static void pair(android.content.Context c, String name, String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Bluetooth.paired.put(address, name);
		Bluetooth.off.remove(address);
		java.util.Set<BluetoothDevice> bonded = new java.util.HashSet<>(adapter.getBondedDevices());
		bonded.add(adapter.getRemoteDevice(address));
		shadowOf(adapter).setBondedDevices(bonded);
		if (adapter.getState() != BluetoothAdapter.STATE_ON) {
			shadowOf(adapter).setEnabled(true);
			c.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		}
	}

	/** A reading of the device's sensor of the type (a barometer's hPa, a step counter's steps), handed to its listeners. */
	static void reading(android.content.Context c, int type, float value) {
		SensorManager sensors = c.getSystemService(SensorManager.class);
		Sensor sensor = sensors.getDefaultSensor(type);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {value})
				.setTimestamp(android.os.SystemClock.elapsedRealtimeNanos()).build(), sensor);
	}

	/** A finger held on the point x,y of the view for a second. */
	static void hold(View view, float x, float y) {
		long down = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(1);
		view.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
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

	/**
	 * Taps (or long-presses) what shows the text in the newest window that shows it: a list row
	 * (list screens, settings rows, a dialog's items) or the view that takes the tap.
	 */
	private static boolean tap(Activity activity, String text, boolean longPress) {
		List<View> windows = new ArrayList<>();
		windows.add(top(activity));
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) windows.add(shown.get(i).getWindow().getDecorView());
		windows.add(activity.getWindow().getDecorView());
		windows.addAll(org.robolectric.util.ReflectionHelpers.<List<View>>getField(android.view.WindowManagerGlobal.getInstance(), "mViews")); // and those the app adds itself (the service's toolbar)
		for (View window : windows) {
			View v = find(window, text, activity);
			for (View p = acts(v) ? v : null; p != null && p.getParent() instanceof View; p = (View) p.getParent()) {
				if (p.getParent() instanceof android.widget.Spinner) return ((View) p.getParent()).performClick(); // its shown choice opens its list
				if (p.getParent() instanceof AdapterView) return tapRow((AdapterView<?>) p.getParent(), p, ((AdapterView<?>) p.getParent()).getPositionForView(p), longPress);
				if ((longPress ? p.isLongClickable() : p.isClickable()) && takesTouch(p)) return (longPress ? p.performLongClick() : p.performClick()) || true; // a check box has no listener
			}
			if (!longPress && tapLink(window, text)) return true;
			// a row that is not drawn yet, or else whose text ends with the one given (a track's name after its date)
			for (boolean exact : new boolean[] {true, false})
				for (View l : views(window, AdapterView.class, new ArrayList<>())) {
					AdapterView<?> list = (AdapterView<?>) l;
					for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
						View row = list.getAdapter().getView(i, null, list);
						if (shows(row, text, exact) && enabled(list, i)) return tapRow(list, row, i, longPress);
					}
				}
			if (v != null) return (longPress ? v.performLongClick() : v.performClick()) || true;
		}
		return false;
	}

	/** A link in a shown text (a ClickableSpan over TEXT), tapped. */
	private static boolean tapLink(View v, String text) {
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText() instanceof android.text.Spanned) {
			android.text.Spanned s = (android.text.Spanned) ((TextView) v).getText();
			for (android.text.style.ClickableSpan link : s.getSpans(0, s.length(), android.text.style.ClickableSpan.class))
				if (text.equalsIgnoreCase(s.subSequence(s.getSpanStart(link), s.getSpanEnd(link)).toString())) {
					link.onClick(v);
					return true;
				}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (tapLink(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	private static boolean tapRow(AdapterView<?> list, View row, int position, boolean longPress) {
		long id = list.getItemIdAtPosition(position);
		if (!longPress) return list.performItemClick(row, position, id);
		if (list.getOnItemLongClickListener() != null) list.getOnItemLongClickListener().onItemLongClick(list, row, position, id);
		return true;
	}

	private static boolean shows(View v, String text, boolean exact) {
		String shown = v instanceof TextView ? ((TextView) v).getText().toString().toLowerCase() : null;
		if (shown != null && (exact ? shown.equals(text.toLowerCase()) : shown.endsWith(text.toLowerCase()))) return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), text, exact)) return true;
		return false;
	}

	/** The shown views of the type in the tree, in its order. */
	static List<View> views(View v, Class<?> type, List<View> found) {
		if (type.isInstance(v) && v.isShown()) found.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, found);
		return found;
	}

	/** An editable field of the window: by its hint, its #id, or its place among the window's fields (0 first). */
	private static EditText field(View window, String which, Activity activity) {
		if (which.startsWith("#")) return (EditText) find(window, which, activity);
		List<EditText> fields = new ArrayList<>();
		fields(window, fields);
		for (EditText f : fields) if (f.getHint() != null && which.equalsIgnoreCase(f.getHint().toString())) return f;
		if (which.matches("\\d+") && Integer.parseInt(which) < fields.size()) return fields.get(Integer.parseInt(which));
		throw new IllegalArgumentException("no field " + which);
	}

	private static void fields(View v, List<EditText> out) {
		if (v instanceof EditText && v.isShown()) out.add((EditText) v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) fields(((ViewGroup) v).getChildAt(i), out);
	}

	/** Types the text into the field, key by key, in place of what it held: the field's key listener takes or refuses each. */
	private static void type(EditText field, String text) {
		field.setText("");
		field.requestFocus();
		KeyCharacterMap keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
		for (char c : text.toCharArray()) {
			KeyEvent[] events = keys.getEvents(new char[] {c});
			if (events == null) events = new KeyEvent[] {new KeyEvent(android.os.SystemClock.uptimeMillis(), String.valueOf(c), KeyCharacterMap.VIRTUAL_KEYBOARD, 0)};
			for (KeyEvent e : events) field.dispatchKeyEvent(e);
		}
	}

	static View find(View v, String what, Activity activity) {
		if (what.startsWith("#")) {
			int id = activity.getResources().getIdentifier(what.substring(1), "id", activity.getPackageName());
			return v.findViewById(id);
		}
		List<View> shown = new ArrayList<>();
		for (View t : views(v, TextView.class, new ArrayList<>())) if (what.equalsIgnoreCase(((TextView) t).getText().toString())) shown.add(t);
		for (View t : shown) if (acts(t)) return t; // a button or row before a title that reads the same
		return shown.isEmpty() ? null : shown.get(0);
	}

	/** Whether a tap on the view acts: it or a parent takes the tap, or it lies in an enabled row of a list (not a header). */
	private static boolean acts(View v) {
		for (View p = v; p != null && p.getParent() instanceof View; p = (View) p.getParent()) {
			if (p.getParent() instanceof AdapterView) return enabled((AdapterView<?>) p.getParent(), ((AdapterView<?>) p.getParent()).getPositionForView(p));
			if (p.isClickable() && takesTouch(p)) return true;
		}
		return false;
	}

	/** Whether the list's row at the position takes a tap (a section header does not). */
	private static boolean enabled(AdapterView<?> list, int position) {
		return !(list.getAdapter() instanceof android.widget.ListAdapter) || position >= 0 && ((android.widget.ListAdapter) list.getAdapter()).isEnabled(position);
	}

	/** Whether the view takes a touch on it, or leaves it to its parent (as the POI manager's check boxes do). */
	private static boolean takesTouch(View v) {
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
		boolean taken = v.onTouchEvent(touch);
		touch.setAction(MotionEvent.ACTION_CANCEL);
		v.onTouchEvent(touch);
		touch.recycle();
		return taken;
	}

	static void collect(View v, StringBuilder out) {
		collect(v, out, false);
	}

	/** The texts of the views shown (onScreen: and within the screen). */
	private static void collect(View v, StringBuilder out, boolean onScreen) {
		if (v instanceof WebView && v.isShown()) out.append("  page: ").append(page((WebView) v)).append('\n');
		if (!v.isShown() || onScreen && !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
		if (onScreen && v instanceof android.widget.Checkable) out.append(((android.widget.Checkable) v).isChecked() ? "  [x]" : "  [ ]"); // ticked or not
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append("  ").append(((TextView) v).getText()).append('\n');
		else if (onScreen && v instanceof android.widget.Checkable) out.append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out, onScreen);
		if (onScreen && v instanceof android.widget.AbsListView && ((android.widget.AbsListView) v).getAdapter() != null) { // the rows below, as scrolling shows them
			android.widget.AbsListView list = (android.widget.AbsListView) v;
			for (int i = list.getLastVisiblePosition() + 1; i < list.getAdapter().getCount(); i++) rowTexts(list.getAdapter().getView(i, null, list), out);
		}
	}

	private static void rowTexts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("  ").append(((TextView) v).getText()).append('\n');
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) rowTexts(((ViewGroup) v).getChildAt(i), out);
	}

	/** The text of the page the web view loaded, or its address. */
	private static String page(WebView view) {
		ShadowWebView web = shadowOf(view);
		String html = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
				: web.getLastLoadData() != null ? web.getLastLoadData().data : web.getLastLoadedUrl();
		return String.valueOf(html).replaceAll("(?s)<(script|style).*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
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

	/** A second of the screen's life: time passes and the window in front is drawn, frame by frame (animations run in drawing). */
	private static void frames(Activity activity) {
		Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			top(activity).draw(screen);
		}
	}

	static void idle(int seconds) {
		for (int i = 0; i < seconds * 10; i++) ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
	}
}
