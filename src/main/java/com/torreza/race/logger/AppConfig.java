package com.torreza.race.logger;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Handler;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.InputType;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.torreza.DeviceName;
import com.torreza.DebugLog;
import com.torreza.race.license.ProductType;
import com.torreza.race.logger.nmea.NmeaParser;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.LocationSource2;
import com.torreza.race.logger.position.PositionMarker;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.task.poll.PollTask;

/**
 * The app's static state and helpers: device and version info, licence flags, the shared
 * positions and fixes, formatting, geo maths, log names, categories and the dialogs opened from
 * several screens.
 */
public final class AppConfig {
	private static final String TAG = "AppConfig";

	// device, app and version
	public static String deviceId = "";
	public static String shortDeviceId = "";
	public static String appTitle = "Race Logger";
	public static String creatorName = "";
	public static String creatorVersion = "";
	public static int versionCode = 0;
	public static int minVersionCode = 0;
	public static int sdkVersion = Build.VERSION.SDK_INT;
	public static String buildSignatures = "";
	public static boolean apiLevel9Features = true;
	public static boolean hardwareAccelerated = false;

	// licence, billing and editions: everything starts unlicensed and unpaid
	public static String licenseStatus = "";
	public static String licenseProduct = "";
	public static String lastLicenseResult = "";
	public static boolean licenseCheckRunning = false;
	public static boolean licenseCheckDone = false;
	public static boolean inAppCheckDone = false;
	public static boolean batchCheckDone = false;
	public static boolean batchEnabled = false;
	public static boolean licenseLogEnabled = false;
	public static boolean voucherDialogPending = false;
	public static boolean voucherRecheck = false;
	public static boolean inventoryReady = false;
	public static boolean proEnabled = false;
	public static boolean billing_active = false;
	public static boolean suppressLicenseDialog = false;
	public static boolean forceDontAllow = false;
	public static boolean defaultAboutPage = false;
	public static boolean isPartnerApp = false;
	public static boolean isPartnerEdition = false;
	public static boolean isProjectEdition = false;
	public static boolean isUrbanActivityTracker = false;
	public static boolean limitedAccess = false;
	private static ProductType licenseType = ProductType.unknown;

	// feature flags
	public static boolean flagB = false;
	public static boolean flagCe = false;
	public static boolean flagD2 = false;
	public static boolean flagM = false;
	public static boolean flagO = false;
	public static boolean flagPDeprecated = false;
	public static boolean flagS = false; // barometer readings acquired

	// positions and fixes
	public static GeoPosition currentPoint = null;
	public static GeoPosition previousPoint = null;
	public static GeoPosition currentDestination = null;
	public static GeoPosition previousDestination = null;
	public static GeoPosition targetPoint = null;
	public static GeoPosition startPoint = null;
	public static PositionMarker endPoint = null;
	public static PositionMarker currentPosition = null;
	public static AdvLocation currentLocation = null;
	public static AdvLocation lastGpsLocation = null;
	public static AdvLocation lastNetworkLocation = null;
	public static AdvLocation passiveLocation = null;
	public static AdvLocation lastKnownLocation = null;
	public static TimeSource lastFixTime = null;
	public static long lastUpdateTime = 0L; // age of the shown fix in ms
	public static double defaultLat = 0d;
	public static double defaultLon = 0d;
	public static float defaultZoom = 0f;
	public static double azimuth = 0d; // compass heading
	public static double lastBearing = 0d; // barometric altitude (m) of the last reading, GPSService.altitudeFromPressure
	public static double lastSpeed = 0d; // the barometer's last pressure (hPa)
	public static boolean refreshOnLocationUpdate = false;
	public static ConcurrentHashMap<String, Double[]> elevationCache = new ConcurrentHashMap<String, Double[]>();
	public static ConcurrentHashMap<String, Double[]> srtmCache = new ConcurrentHashMap<String, Double[]>();
	public static ConcurrentHashMap<String, Double[]> addressCache = new ConcurrentHashMap<String, Double[]>();

	// screens, dialogs and display modes
	public static boolean useActionBarDefault = false;
	public static boolean showSatView = false;
	public static boolean flingDisabled = false;
	public static boolean keepLayoutImage = false;
	public static boolean useAsyncMap = false;
	public static int infoMode = 0; // info panel shown on the map screens, 0 to 6
	public static int overlayMode = 0;
	public static int viewMode = 0;
	public static int dialogMode = 0;
	public static int savedMapType = -1;
	public static int lastOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	public static int lastOrientationA = 0;
	public static int iconResource = 0;
	public static ActionBar actionBar = null;
	public static int actionBarIcon = 0;
	public static PollTask currentDialogTask = null;
	public static String cycleSuffix = ""; // appended to log tags

	// service, lifecycle and background
	public static GPSService gpsService = null;
	public static NmeaParser settingsStore = NmeaParser.getInstance();
	public static NmeaParser externalGpsStatus = settingsStore;
	public static long lastForegroundTime = 0L;
	public static boolean keepServiceAlive = false;
	public static boolean pendingStop = false;
	public static boolean poiRefreshPending = false;
	public static boolean flushLogOnFix = false;
	public static boolean forceAgpsReset = false;
	public static boolean simulateFinishLine = false; // count the next fix as a finish-line crossing
	public static boolean reuseRepeatSameTask = false;
	public static boolean storageErrorShown = false;
	public static boolean hasNotes = false;
	public static String startupErrorCause = "";
	public static String errorMessage = "";
	public static String errorDetail = "";
	private static int foregroundCounter = 0;

	// files, categories and online services
	public static ArrayList<File> logFiles = new ArrayList<File>();
	public static String lastCategory = null;
	public static boolean useFileProvider = true;
	public static boolean useContentUris = false;
	public static boolean useOriginalColumns = false;
	public static boolean useDropboxV2 = true;
	public static boolean useDropboxCore = false;
	public static boolean googleDriveDisabled = false;
	public static com.microsoft.live.LiveConnectSession httpClient = null;
	public static String dropboxAppKeyCache = "";
	public static String dropboxAppSecretCache = "";

	// date formats
	public static final SimpleDateFormat dateFormatDmy = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
	public static final SimpleDateFormat dateFormatDayMonth = new SimpleDateFormat("dd.MM. HH:mm:ss", Locale.US);
	public static final SimpleDateFormat dateFormatFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z", Locale.US);
	public static final SimpleDateFormat dateFormatShortYear = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SS", Locale.US);
	public static final SimpleDateFormat dateFormatWithZone = new SimpleDateFormat("HH:mm:ss z", Locale.US);
	public static final SimpleDateFormat dateFormatTimeFirst = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy", Locale.US);
	public static final SimpleDateFormat dateFormatFileName = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.US);
	public static final SimpleDateFormat dateFormatIsoDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	public static final SimpleDateFormat dateFormatMonthYear = new SimpleDateFormat("MMMM yyyy", Locale.US);
	public static final DecimalFormat twoDigitFormat = new DecimalFormat("00");
	static {
		dateFormatShortYear.setTimeZone(TimeZone.getTimeZone("UTC"));
		dateFormatTimeFirst.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private AppConfig() {
	}

	// ---- licence

	static void setLicense(ProductType type, long features) {
		licenseType = type;
	}

	/** Only a status starting with "ok" grants the product named by the voucher. */
	static void setLicenseFromString(String voucher, String status, long features) {
		if (status != null && status.startsWith("ok")) {
			setLicense(ProductType.fromString(voucher), features);
		} else {
			setLicense(ProductType.unknown, features);
		}
	}

	public static boolean isLicenseType(ProductType type) {
		return licenseType == type;
	}

	/** Records the in-app unlock that the licence check has validated. */
	static void isInAppPurchased() {
		proEnabled = true;
	}

	/** The trial counts as expired until a licence, voucher or purchase has been granted. */
	public static boolean isTrialExpired() {
		return !proEnabled && licenseType == ProductType.unknown
				&& !(licenseStatus.equalsIgnoreCase("ALLOW") && licenseProduct.startsWith("LICENSED"));
	}

	/** The Dropbox app key and secret of this build; none is shipped, so Dropbox sign-in fails. */
	public static String getAppKey() {
		return "";
	}

	public static String getAppSecret() {
		return "";
	}

	public static com.dropbox.client2.session.Session.AccessType getAccessType() {
		return com.dropbox.client2.session.Session.AccessType.DROPBOX;
	}

	/** 1 for a release build, 2 for a debuggable one. */
	public static int detectBuildType(Context context) {
		boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		return debuggable ? 2 : 1;
	}

	// ---- device and platform

	public static boolean isLollipopOrNewer() {
		return Build.VERSION.SDK_INT >= 21;
	}

	public static boolean isKitKatOrNewer() {
		return Build.VERSION.SDK_INT >= 19;
	}

	public static boolean isActionBarSupported() {
		return Build.VERSION.SDK_INT >= 11;
	}

	public static Locale getLocale() {
		return Locale.getDefault();
	}

	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasStepCounter(PackageManager pm) {
		return Build.VERSION.SDK_INT >= 19 && pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
	}

	public static boolean isEarthInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.earth", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean canHandleIntent(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public static PendingIntent createLauncherIntent(Context context) {
		Intent intent = new Intent(context, GPS.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}

	public static List<String> getGoogleAccountNames(Context context) {
		List<String> names = new ArrayList<String>();
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			names.add(account.name);
		}
		return names;
	}

	/** Value of the named public static int field of the class, or -1 when there is none. */
	public static int getStaticIntField(String name, Class<?> cls) {
		try {
			return cls.getField(name).getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}

	static void allowNetworkOnMainThread() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}

	// ---- service and foreground state

	/** Starts the service; where the system refuses a background start, as a foreground service. */
	public static void startServiceSafely(Context context, Intent intent) {
		try {
			context.startService(intent);
		} catch (IllegalStateException e) {
			if (Build.VERSION.SDK_INT >= 26) {
				context.startForegroundService(intent);
			} else {
				DebugLog.logErrorWithTrace(TAG, "startService failed", e);
			}
		}
	}

	/** Screens count themselves in while visible; the idle exit waits for none to be left. */
	public static synchronized void increaseForegroundCounter() {
		foregroundCounter++;
	}

	public static synchronized void decreaseForegroundCounter() {
		if (foregroundCounter > 0) {
			foregroundCounter--;
		}
	}

	static synchronized int getForegroundCounter() {
		return foregroundCounter;
	}

	/** Records a startup step that found no storage; the main screen then shows the storage error. */
	static void appendNote(String step) {
		hasNotes = true;
		startupErrorCause = startupErrorCause + step + " ";
		errorMessage = "Storage not available";
		errorDetail = startupErrorCause.trim();
		DebugLog.logDebug(TAG, "Storage not available: " + step);
	}

	/** True while the time of day lies between prefs_time_start and prefs_time_stop (HH:mm). */
	static boolean isWithinTimeFrame(GPSService service, Date now) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		int minute = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		int start = minutesOfDay(Prefs.prefs_time_start);
		int stop = minutesOfDay(Prefs.prefs_time_stop);
		if (start <= stop) {
			return minute >= start && minute < stop;
		}
		return minute >= start || minute < stop;
	}

	private static int minutesOfDay(String hhmm) {
		String[] parts = hhmm.trim().split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	// ---- theme, orientation and dialogs

	/**
	 * Sets the theme chosen in prefs_theme: 0 keeps the manifest's, 1 and 2 are the dark ones,
	 * any other the light one. Returns whether a theme was set.
	 */
	public static boolean applyTheme(Activity activity) {
		if (Prefs.prefs_theme == 0) {
			return false;
		}
		if (Prefs.prefs_theme == 1) {
			activity.setTheme(android.R.style.Theme_Holo);
		} else if (Prefs.prefs_theme == 2) {
			activity.setTheme(android.R.style.Theme_Black);
		} else {
			activity.setTheme(android.R.style.Theme_Holo_Light);
		}
		return true;
	}

	public static boolean isLightTheme() {
		return Prefs.prefs_theme != 1 && Prefs.prefs_theme != 2;
	}

	public static void setOrientation(Activity activity, int orientation) {
		lastOrientation = activity.getRequestedOrientation();
		activity.setRequestedOrientation(orientation == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static void setUnspecifiedOrientation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/** Fixes the current orientation while a dialog is up. */
	public static void resetOrientation(Activity activity) {
		activity.setRequestedOrientation(activity.getResources().getConfiguration().orientation == 2
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Whether dialogs can be shown over other apps as system alert windows (type 2003): only
	 * below Android 8 and with the overlay permission granted.
	 */
	public static boolean isSystemDialogEnabled() {
		if (gpsService == null || Build.VERSION.SDK_INT >= 26) {
			return false;
		}
		return Build.VERSION.SDK_INT >= 23 ? Settings.canDrawOverlays(gpsService)
				: gpsService.checkCallingOrSelfPermission(android.Manifest.permission.SYSTEM_ALERT_WINDOW)
						== PackageManager.PERMISSION_GRANTED;
	}

	/** Stops the task that fills the current dialog, so a chosen name is not overwritten. */
	static void resetDialogTask() {
		if (currentDialogTask != null) {
			currentDialogTask.stop();
		}
	}

	// ---- dialogs opened from several screens

	private static LinearLayout column(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 10, 10, 10);
		return layout;
	}

	private static EditText field(Context context, LinearLayout parent, String hint, String text) {
		EditText edit = new EditText(context);
		edit.setHint(hint);
		edit.setText(text);
		parent.addView(edit);
		return edit;
	}

	private static CheckBox checkBox(Context context, LinearLayout parent, String label, boolean checked) {
		CheckBox box = new CheckBox(context);
		box.setText(label);
		box.setChecked(checked);
		parent.addView(box);
		return box;
	}

	private static Spinner spinner(Context context, LinearLayout parent, List<String> items, String selected) {
		Spinner spinner = new Spinner(context);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		if (selected != null && items.contains(selected)) {
			spinner.setSelection(items.indexOf(selected));
		}
		parent.addView(spinner);
		return spinner;
	}

	private static Button button(Context context, LinearLayout parent, String label, View.OnClickListener listener) {
		Button button = new Button(context);
		button.setText(label);
		button.setOnClickListener(listener);
		parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		return button;
	}

	/** Puts the content in a scroll view and shows it, as a system alert window outside activities. */
	private static void show(Context context, Dialog dialog, LinearLayout content) {
		ScrollView scroll = new ScrollView(context);
		scroll.addView(content);
		dialog.setContentView(scroll);
		if (!(context instanceof Activity) && isSystemDialogEnabled()) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.show();
	}

	public static void showStartDialog(Activity activity, GPSService service) {
		showStartDialogWithName(activity, service, Prefs.prefs_default_name, Prefs.prefs_def_folder);
	}

	/**
	 * The start-log dialog: name (filled from the position once a recent fix is known), city
	 * picker, description, formats, category and destination folder (the given one, the default
	 * one or a folder of the storage directory).
	 */
	public static void showStartDialogWithName(Context context, GPSService service, String name, String folder) {
		Dialog dialog = new Dialog(context);
		dialog.setTitle(R.string.start_track_log);
		LinearLayout layout = column(context);
		LinearLayout nameRow = new LinearLayout(context);
		layout.addView(nameRow);
		EditText nameText = new EditText(context);
		nameText.setHint("Name");
		nameText.setText(name);
		nameText.setKeyListener(new TrackNameKeyListener());
		nameRow.addView(nameText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		Button cityButton = new Button(context);
		cityButton.setText("...");
		cityButton.setOnClickListener(new CityPickerClickListener(service, nameText, context));
		nameRow.addView(cityButton);
		EditText descText = field(context, layout, "Description", "");
		CheckBox kml = checkBox(context, layout, "KML", true);
		CheckBox gpx = checkBox(context, layout, "GPX", true);
		CheckBox jpx = checkBox(context, layout, "NMEA", false);
		CheckBox csv = checkBox(context, layout, "CSV", false);
		Spinner category = spinner(context, layout, getCategoryNames(), delocalizeCategory(Prefs.prefs_last_cat));
		List<String> folders = new ArrayList<String>();
		List<String> candidates = new ArrayList<String>(Arrays.asList(folder, Prefs.prefs_def_folder));
		File[] dirs = Prefs.getStorageDir() == null ? null : Prefs.getStorageDir().listFiles();
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			if (dirs[i].isDirectory()) {
				candidates.add(dirs[i].getName());
			}
		}
		for (String f : candidates) {
			if (f != null && !folders.contains(f)) {
				folders.add(f);
			}
		}
		if (isLollipopOrNewer()) {
			android.net.Uri uri = Prefs.getPermittedUri(context);
			if (uri != null) {
				folders.add(android.support.v4.provider.DocumentFile.fromTreeUri(context, uri).getName() + " [SAF]");
			}
		}
		Spinner dest = spinner(context, layout, folders, folder);
		LinearLayout buttons = new LinearLayout(context);
		layout.addView(buttons);
		Button start = button(context, buttons, context.getString(R.string.start_log),
				new StartLoggingClickListener(context, dialog, kml, gpx, jpx, csv, category, dest, nameText, descText,
						service));
		Button cancel = button(context, buttons, context.getString(R.string.cancel), new CancelClickListener3(dialog));
		category.setOnItemSelectedListener(new StartLogLabelsListener(start, cancel));
		LocationWaitTask task = new LocationWaitTask(service, context, dialog, nameText, null);
		currentDialogTask = task;
		dialog.setOnDismissListener(new DismissListener3());
		show(context, dialog, layout);
		task.start(1000L);
	}

	/**
	 * The stop-log dialog: name (with the city and template picker), from and to city (looked up
	 * around the track's start and end, which TrackLogTask fills in), queue box and category.
	 */
	public static void showStopDialog(Context context, GPSService service) {
		Dialog dialog = new Dialog(context);
		dialog.setTitle("Stop track/log");
		LinearLayout layout = column(context);
		LinearLayout nameRow = new LinearLayout(context);
		layout.addView(nameRow);
		EditText nameText = new EditText(context);
		nameText.setHint("Name");
		nameText.setText(service.defaultName);
		nameText.setKeyListener(new TrackNameKeyListener());
		nameRow.addView(nameText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		Button cityButton = new Button(context);
		cityButton.setText("...");
		cityButton.setOnClickListener(new NearbyCityClickListener2(service, nameText, context));
		nameRow.addView(cityButton);
		EditText fromText = field(context, layout, "From", "");
		fromText.setKeyListener(new CityNameKeyListener());
		fromText.setOnClickListener(new CityLookupClickListener(service, fromText, context));
		EditText toText = field(context, layout, "To", "");
		toText.setKeyListener(new CityNameKeyListener());
		toText.setOnClickListener(new CoordinateCityClickListener(service, toText, context));
		CheckBox queue = checkBox(context, layout, "Queue for sending", Prefs.prefs_autosend > 0);
		Spinner category = spinner(context, layout, getCategoryNames(), delocalizeCategory(service.category));
		LinearLayout buttons = new LinearLayout(context);
		layout.addView(buttons);
		Button stop = button(context, buttons, context.getString(R.string.StopLog),
				new SaveTrackClickListener(queue, category, service, nameText, fromText, toText, context, dialog));
		Button cancel = button(context, buttons, context.getString(R.string.cancel), new CancelClickListener3(dialog));
		category.setOnItemSelectedListener(new ResetButtonsListener(stop, cancel));
		TrackLogTask task = new TrackLogTask(service, context, dialog, nameText, fromText, toText);
		currentDialogTask = task;
		dialog.setOnDismissListener(new DialogDismissListener2());
		show(context, dialog, layout);
		task.start(1000L);
	}

	/** A map's Search: the place typed into input goes to the search listener. */
	static AlertDialog showSearchDialog(Context context, EditText input, DialogInterface.OnClickListener search,
			DialogInterface.OnClickListener cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.Search);
		builder.setMessage(R.string.enterLocation);
		builder.setView(input);
		builder.setPositiveButton("Search", search);
		builder.setNegativeButton("Cancel", cancel);
		return builder.show();
	}

	/** A map viewer's layers (track, main, user and track POIs), ticked where they are shown. */
	static void showLayerDialog(Context context, boolean[] shown, DialogInterface.OnMultiChoiceClickListener choice,
			DialogInterface.OnClickListener ok) {
		CharSequence[] layers = { context.getString(R.string.Track), context.getString(R.string.MainPOI),
				context.getString(R.string.UserPOI), context.getString(R.string.TrackPOI) };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.ShowHide);
		builder.setMultiChoiceItems(layers, shown, choice);
		builder.setPositiveButton("OK", ok);
		builder.show();
	}

	/** A map viewer's automatic follow: off, the position or the track. */
	static void showFollowDialog(Context context, DialogInterface.OnClickListener choice) {
		CharSequence[] follow = { context.getString(R.string.FollowOff), context.getString(R.string.FollowPos),
				context.getString(R.string.FollowTrack) };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.FollowAuto);
		builder.setItems(follow, choice);
		builder.show();
	}

	/**
	 * A map viewer's compass mode: the map frame goes into the view that turns it against the
	 * heading (on), or back to the root (off); the panel stays on top.
	 */
	static <T extends ViewGroup & SensorListener> void turnWithCompass(boolean on, ViewGroup root, View map, T turning,
			SensorManager sensors) {
		if (on) {
			root.removeView(map);
			turning.addView(map);
			root.addView(turning, 0);
			sensors.registerListener(turning, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_UI);
		} else {
			sensors.unregisterListener((SensorListener) turning);
			root.removeView(turning);
			turning.removeView(map);
			root.addView(map, 0);
		}
	}

	/** Append: the logs written so far to choose from; the chosen one continues in the start dialog. */
	public static void showLogChoice(Context context, GPSService service) {
		ArrayAdapter<String> logs = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item);
		for (File f : logFiles) {
			logs.add(f.getName());
		}
		if (logs.isEmpty()) {
			logs.add("No logs available");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.Append);
		builder.setAdapter(logs, new LogFileSelectionListener(logs, context, service));
		builder.show();
	}

	public static void showNewPoiDialog(Context context, GPSService service, boolean useCurrent, Handler handler,
			Runnable onDone) {
		showNewPoiDialogFull(context, service, useCurrent, handler, onDone, null, "");
	}

	public static void showNewPoiDialogSimple(Context context, GPSService service, boolean useCurrent) {
		showNewPoiDialogFull(context, service, useCurrent, null, null, null, "");
	}

	/** Edits the given POI or place; one at 0,0 is looked up by its name. */
	public static void showPoiDialogForLocation(Context context, PositionMarker poi) {
		showNewPoiDialogFull(context, gpsService, false, null, null, poi, poi.name);
	}

	/**
	 * The mark dialog: name with nearby-city picker, latitude, longitude and altitude (filled by
	 * the position task; a long press on the altitude takes the cached elevation) and whether to
	 * save it as POI, place or both.
	 */
	public static void showNewPoiDialogFull(Context context, GPSService service, boolean useCurrent, Handler handler,
			Runnable onDone, PositionMarker poi, String name) {
		Dialog dialog = new Dialog(context);
		dialog.setTitle(poi == null ? R.string.new_poi : R.string.edit_poi);
		LinearLayout layout = column(context);
		LinearLayout nameRow = new LinearLayout(context);
		layout.addView(nameRow);
		EditText nameText = new EditText(context);
		nameText.setHint("Name");
		nameText.setText(name);
		nameText.setKeyListener(new PlaceNameKeyListener());
		nameRow.addView(nameText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		EditText latText = field(context, layout, "Latitude", "");
		EditText lonText = field(context, layout, "Longitude", "");
		EditText altText = field(context, layout, "Altitude", "");
		altText.setOnLongClickListener(new CoordinateLongClickListener(latText, lonText, altText));
		Button cityButton = new Button(context);
		cityButton.setText("...");
		cityButton.setOnClickListener(new NearbyCityClickListener(latText, lonText, service, nameText, context));
		nameRow.addView(cityButton);
		Spinner mode = spinner(context, layout, Arrays.asList("POI + Place", "POI", "Place"), null);
		LinearLayout buttons = new LinearLayout(context);
		layout.addView(buttons);
		Button mark = button(context, buttons, context.getString(R.string.Mark),
				new SavePlaceClickListener(mode, nameText, latText, lonText, altText, context, useCurrent, service, poi,
						dialog, onDone, handler));
		Button cancel = button(context, buttons, context.getString(R.string.cancel), new CloseDialogListener(dialog));
		mode.setOnItemSelectedListener(new MarkButtonSelectionListener(mark, cancel));
		CoordinatePickers pickers = new CoordinatePickers();
		LinearLayout convert = convertLayout(context, pickers);
		button(context, buttons, "Convert",
				new ConvertClickListener(layout, convert, dialog, latText, lonText, context, pickers));
		dialog.setOnKeyListener(new PoiKeyListener(pickers, convert, layout, dialog, poi, latText, lonText));
		PoiLocationTask task = new PoiLocationTask(poi, service, useCurrent, context, dialog, latText, lonText, altText,
				nameText);
		currentDialogTask = task;
		dialog.setOnDismissListener(new DismissCleanupListener());
		LinearLayout both = column(context);
		both.addView(layout);
		both.addView(convert);
		show(context, dialog, both);
		task.start(1000L);
	}

	/**
	 * The mark dialog's convert layout, hidden until Convert: a tab of number pickers for decimal
	 * degrees, one for degrees and decimal minutes and one for degrees, minutes and seconds, each
	 * with a latitude and a longitude row.
	 */
	private static LinearLayout convertLayout(Context context, CoordinatePickers p) {
		String[] ns = {"N", "S"}, ew = {"E", "W"};
		LinearLayout[] rows = new LinearLayout[6];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new LinearLayout(context);
		}
		NumberPicker.OnValueChangeListener l = p.latPickerListener;
		p.latHemisphereDecimal = picker(rows[0], "", 1, ns, l);
		p.latDegree100 = picker(rows[0], ".", 90, null, l);
		p.latDegree10 = picker(rows[0], "", 9, null, l);
		p.latDegree1 = picker(rows[0], "", 9, null, l);
		p.latDecimal1 = picker(rows[0], "", 9, null, l);
		p.latDecimal2 = picker(rows[0], "", 9, null, l);
		p.latDecimal3 = picker(rows[0], "\u00B0", 9, null, l);
		p.lonHemisphereDecimal = picker(rows[1], "", 1, ew, l);
		p.lonDegree100 = picker(rows[1], ".", 180, null, l);
		p.lonDegree10 = picker(rows[1], "", 9, null, l);
		p.lonDegree1 = picker(rows[1], "", 9, null, l);
		p.lonDecimal1 = picker(rows[1], "", 9, null, l);
		p.lonDecimal2 = picker(rows[1], "", 9, null, l);
		p.lonDecimal3 = picker(rows[1], "\u00B0", 9, null, l);
		l = p.lonPickerListener;
		p.latHemisphereDm = picker(rows[2], "", 1, ns, l);
		p.latDegreeDm = picker(rows[2], "\u00B0", 90, null, l);
		p.latMinTenDm = picker(rows[2], ".", 59, null, l);
		p.latMinuteDm = picker(rows[2], "", 9, null, l);
		p.latMinTenthDm = picker(rows[2], "", 9, null, l);
		p.latMinHundredthDm = picker(rows[2], "'", 9, null, l);
		p.lonHemisphereDm = picker(rows[3], "", 1, ew, l);
		p.lonDegreeDm = picker(rows[3], "\u00B0", 180, null, l);
		p.lonMinTenDm = picker(rows[3], ".", 59, null, l);
		p.lonMinuteDm = picker(rows[3], "", 9, null, l);
		p.lonMinTenthDm = picker(rows[3], "", 9, null, l);
		p.lonMinHundredthDm = picker(rows[3], "'", 9, null, l);
		l = p.altPickerListener;
		p.latHemisphereAlt = picker(rows[4], "", 1, ns, l);
		p.latDegreeAlt = picker(rows[4], "\u00B0", 90, null, l);
		p.latMinuteAlt = picker(rows[4], "'", 59, null, l);
		p.latMinTenthAlt = picker(rows[4], ".", 59, null, l);
		p.latMinHundredthAlt = picker(rows[4], "\"", 99, null, l);
		p.lonHemisphereAlt = picker(rows[5], "", 1, ew, l);
		p.lonDegreeAlt = picker(rows[5], "\u00B0", 180, null, l);
		p.lonMinuteAlt = picker(rows[5], "'", 59, null, l);
		p.lonMinTenthAlt = picker(rows[5], ".", 59, null, l);
		p.lonMinHundredthAlt = picker(rows[5], "\"", 99, null, l);

		TabHost tabs = new TabHost(context, null); // the one-argument form has no tab layout
		LinearLayout inner = column(context);
		TabWidget widget = new TabWidget(context);
		widget.setId(android.R.id.tabs);
		inner.addView(widget);
		FrameLayout content = new FrameLayout(context);
		content.setId(android.R.id.tabcontent);
		inner.addView(content);
		tabs.addView(inner);
		tabs.setup();
		tabs.addTab(tabs.newTabSpec("D.d").setIndicator("D.d").setContent(new TabContentFactoryOne(p, tab(rows[0], rows[1]))));
		tabs.addTab(tabs.newTabSpec("DM").setIndicator("DM").setContent(new TabContentFactoryTwo(p, tab(rows[2], rows[3]))));
		tabs.addTab(tabs.newTabSpec("DMS").setIndicator("DMS").setContent(new TabContentFactoryThree(p, tab(rows[4], rows[5]))));
		LinearLayout layout = column(context);
		layout.addView(tabs);
		layout.setVisibility(View.GONE);
		return layout;
	}

	private static LinearLayout tab(LinearLayout lat, LinearLayout lon) {
		LinearLayout tab = column(lat.getContext());
		tab.addView(lat);
		tab.addView(lon);
		return tab;
	}

	/** A number picker added to the row, set up by CoordinatePickers (labels of two digits padded). */
	private static NumberPicker picker(LinearLayout row, String after, int max, String[] labels,
			NumberPicker.OnValueChangeListener listener) {
		NumberPicker picker = new NumberPicker(row.getContext());
		picker.setId(View.generateViewId());
		row.addView(picker);
		return CoordinatePickers.setupPicker(row, picker.getId(), "", after, max, labels, listener, true);
	}

	/** Shows the address of the position, with sharing; without connection only a toast. */
	public static void showAddressDialog(Activity activity, GPSService service, GeoPosition pos) {
		List<Address> addresses;
		try {
			addresses = new Geocoder(activity, getLocale()).getFromLocation(pos.latitude, pos.longitude, 1);
		} catch (IOException e) {
			Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
			return;
		}
		StringBuilder text = new StringBuilder();
		if (addresses != null && !addresses.isEmpty()) {
			Address address = addresses.get(0);
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				text.append(address.getAddressLine(i)).append('\n');
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(pos.name != null && pos.name.length() > 0 ? pos.name : "Address");
		builder.setMessage(text.toString().trim());
		builder.setPositiveButton(R.string.ok, new NoopDialogListener());
		builder.setNeutralButton(R.string.send_share, new SharePlaceListener(pos, text.toString().trim(), activity));
		builder.show();
	}

	/**
	 * Renames a track: new name (with a from/to proposal from the track's cities), from and to
	 * city and category, prefilled from the track's summary.
	 */
	public static void showRenameDialog(Activity activity, GPSService service, String path, SentenceListener listener) {
		HashMap<String, String> header = parseTrackHeader(new File(path + ".kml"));
		if (!Boolean.parseBoolean(header.get("FoundSummary"))) {
			header = parseTrackHeader(new File(path + ".gpx"));
		}
		Dialog dialog = new Dialog(activity);
		dialog.setTitle(R.string.rename);
		LinearLayout layout = column(activity);
		String current = splitLogName(new File(path).getName(), "").getSecond();
		LinearLayout nameRow = new LinearLayout(activity);
		layout.addView(nameRow);
		EditText nameText = new EditText(activity);
		nameText.setHint("Name");
		nameText.setText(current);
		nameText.setKeyListener(new RouteNameKeyListener());
		nameRow.addView(nameText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		Button autoButton = new Button(activity);
		autoButton.setText("...");
		nameRow.addView(autoButton);
		EditText fromText = field(activity, layout, "From", header.containsKey("FromCity") ? header.get("FromCity") : "");
		fromText.setKeyListener(new CityNameKeyListener());
		fromText.setOnClickListener(new FromFieldClickListener(header, service, fromText, activity));
		EditText toText = field(activity, layout, "To", header.containsKey("ToCity") ? header.get("ToCity") : "");
		toText.setKeyListener(new CityNameKeyListener());
		toText.setOnClickListener(new ToFieldClickListener(header, service, toText, activity));
		autoButton.setOnClickListener(new AutoFromToClickListener(header, service, nameText, activity, fromText, toText));
		Spinner category = spinner(activity, layout, getCategoryNames(), delocalizeCategory(header.get("Category")));
		LinearLayout buttons = new LinearLayout(activity);
		layout.addView(buttons);
		Button save = button(activity, buttons, activity.getString(R.string.rename),
				new SaveItemClickListener(category, nameText, fromText, toText, listener, path, dialog));
		Button cancel = button(activity, buttons, activity.getString(R.string.cancel),
				new CancelDialogButtonListener(dialog));
		category.setOnItemSelectedListener(new ChangeCancelLabelsListener(save, cancel));
		show(activity, dialog, layout);
	}

	/** Generates POIs along the track every so many minutes, hours, metres, steps or positions. */
	public static void showGenPoisDialog(Activity activity, String trackName, Handler handler, Runnable onDone) {
		Dialog dialog = new Dialog(activity);
		dialog.setTitle("Generate POIs");
		LinearLayout layout = column(activity);
		Spinner unit = spinner(activity, layout,
				Arrays.asList("Minutes", "Hours", "Meters", "Steps", "Positions", "Mins stopped"), null);
		EditText value = field(activity, layout, "Every", "");
		value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		CheckBox current = checkBox(activity, layout, "Current track", false);
		CheckBox clear = checkBox(activity, layout, "Clear generated POIs", true);
		LinearLayout buttons = new LinearLayout(activity);
		layout.addView(buttons);
		button(activity, buttons, activity.getString(R.string.ok),
				new PoiGenerateClickListener(unit, value, trackName, current, clear, handler, onDone, dialog));
		button(activity, buttons, activity.getString(R.string.cancel), new DialogCancelClickListener(dialog));
		show(activity, dialog, layout);
	}

	public static int getAccentColorA() {
		return isLightTheme() ? Color.rgb(200, 230, 255) : Color.rgb(0, 60, 110);
	}

	public static int getAccentColorB() {
		return isLightTheme() ? Color.rgb(255, 235, 180) : Color.rgb(100, 70, 0);
	}

	public static int getAccentColorC() {
		return isLightTheme() ? Color.rgb(220, 255, 220) : Color.rgb(0, 80, 30);
	}

	public static int getBackgroundColor() {
		return isLightTheme() ? Color.WHITE : Color.BLACK;
	}

	public static int getTextColorAlt() {
		return isLightTheme() ? Color.LTGRAY : Color.DKGRAY;
	}

	public static int getBlackColor() {
		return Color.BLACK;
	}

	public static int getClickableBlueDrawable() {
		return R.drawable.clickable_blue;
	}

	public static int getClickableDarkBlueDrawable() {
		return R.drawable.clickable_dark_blue;
	}

	public static int getClickableFuchsiaColor() {
		return R.drawable.clickable_fuchsia;
	}

	// ---- positions

	/** The newest of the fixes the listeners have stored. */
	public static AdvLocation getLastLocation() {
		AdvLocation best = null;
		for (AdvLocation l : new AdvLocation[] {lastGpsLocation, lastNetworkLocation, passiveLocation, lastKnownLocation,
				currentLocation}) {
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		return best;
	}

	/** The newest last known fix of all providers, GPS preferred at equal time when gpsFirst. */
	public static AdvLocation getBestLocation(LocationManager lm, boolean gpsFirst) {
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()
						|| (gpsFirst && l.getTime() == best.getTime() && LocationManager.GPS_PROVIDER.equals(provider)))) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			DebugLog.logErrorWithTrace(TAG, "No location permission", e);
		}
		return best == null ? null : AdvLocation.fromLocation(best, LocationSource2.Unknown);
	}

	public static GeoPosition getCurrentPosition() {
		return currentPosition;
	}

	static void setCurrentPosition(GPSService service, PositionMarker position) {
		if (service != null && position != null && position.geocode == null)
			position.geocode = service.lookupLocationInfo(position, ConnectionMode.offline, false);
		currentPosition = position;
	}

	public static void setPreviousPoint(GeoPosition point) {
		previousPoint = currentPoint;
		currentPoint = point;
	}

	public static void setPreviousDestination(GeoPosition destination) {
		previousDestination = currentDestination;
		currentDestination = destination;
	}

	/** Cached elevation of the position, from the elevation or the SRTM cache; null if unknown. */
	public static Double getElevation(GeoPosition pos) {
		String key = String.format(Locale.US, "%.4f;%.4f", pos.latitude, pos.longitude);
		Double[] values = elevationCache.get(key);
		if (values == null) {
			values = srtmCache.get(key);
		}
		return values == null || values.length == 0 ? null : values[0];
	}

	/** Sea-level pressure from the measured pressure (lastSpeed) and the position's altitude. */
	public static double getPressureHpa(GeoPosition pos) {
		return lastSpeed / Math.pow(1 - pos.altitude / 44330, 5.255);
	}

	/** Nearest point of the track (or of the live or loaded track when null) to lat/lon. */
	public static GeoPosition findNearestPoint(GPSService service, List<? extends GeoPosition> track, boolean live,
			double lat, double lon) {
		List<? extends GeoPosition> points = track != null ? track : service.trackPoints;
		GeoPosition nearest = null;
		double min = Double.MAX_VALUE;
		if (points == null) {
			return null;
		}
		for (GeoPosition p : points) {
			double d = haversineDistance(lat, lon, p.latitude, p.longitude, "meter");
			if (d < min) {
				min = d;
				nearest = p;
			}
		}
		return nearest;
	}

	// ---- geo maths

	private static final double EARTH_RADIUS_M = 6371000d;

	/** Great-circle distance in "meter", "km", "mile" or "nm". */
	public static double haversineDistance(double lat1, double lon1, double lat2, double lon2, String unit) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double meters = EARTH_RADIUS_M * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		if ("km".equalsIgnoreCase(unit)) {
			return meters / 1000d;
		} else if ("mile".equalsIgnoreCase(unit)) {
			return meters / 1609.344d;
		} else if ("nm".equalsIgnoreCase(unit)) {
			return meters / 1852d;
		}
		return meters;
	}

	public static double distanceBetweenPoints(GeoPosition p1, GeoPosition p2) {
		return haversineDistance(p1.latitude, p1.longitude, p2.latitude, p2.longitude, "meter");
	}

	/** Initial bearing from the first to the second point, 0 to 360 degrees. */
	public static double bearingBetween(double lat1, double lon1, double lat2, double lon2) {
		double phi1 = Math.toRadians(lat1);
		double phi2 = Math.toRadians(lat2);
		double dLon = Math.toRadians(lon2 - lon1);
		double y = Math.sin(dLon) * Math.cos(phi2);
		double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLon);
		return (Math.toDegrees(Math.atan2(y, x)) + 360d) % 360d;
	}

	public static double bearingBetween(GeoPoint from, GeoPoint to) {
		return bearingBetween(from.getLatitudeE6() / 1e6, from.getLongitudeE6() / 1e6,
				to.getLatitudeE6() / 1e6, to.getLongitudeE6() / 1e6);
	}

	/** The point reached from lat/lon after distance kilometres on the bearing, stamped with time. */
	public static GeoPosition destinationPoint(double lat, double lon, double bearing, double distance, Date time) {
		double delta = distance * 1000 / EARTH_RADIUS_M;
		double theta = Math.toRadians(bearing);
		double phi1 = Math.toRadians(lat);
		double lambda1 = Math.toRadians(lon);
		double phi2 = Math.asin(Math.sin(phi1) * Math.cos(delta) + Math.cos(phi1) * Math.sin(delta) * Math.cos(theta));
		double lambda2 = lambda1 + Math.atan2(Math.sin(theta) * Math.sin(delta) * Math.cos(phi1),
				Math.cos(delta) - Math.sin(phi1) * Math.sin(phi2));
		double lon2 = (Math.toDegrees(lambda2) + 540d) % 360d - 180d;
		return new GeoPosition(Math.toDegrees(phi2), lon2, time);
	}

	/**
	 * Crossing of segment a1-a2 with segment b1-b2 (plane approximation, fine for short lines),
	 * with the time interpolated between a1 and a2; null when they do not cross.
	 */
	public static GeoPosition intersectSegments(GeoPosition a1, GeoPosition a2, GeoPosition b1, GeoPosition b2) {
		double rx = a2.longitude - a1.longitude;
		double ry = a2.latitude - a1.latitude;
		double sx = b2.longitude - b1.longitude;
		double sy = b2.latitude - b1.latitude;
		double denom = rx * sy - ry * sx;
		if (denom == 0d) {
			return null;
		}
		double qx = b1.longitude - a1.longitude;
		double qy = b1.latitude - a1.latitude;
		double t = (qx * sy - qy * sx) / denom;
		double u = (qx * ry - qy * rx) / denom;
		if (t < 0d || t > 1d || u < 0d || u > 1d) {
			return null;
		}
		Date time = null;
		if (a1.time != null && a2.time != null) {
			time = new Date(a1.time.getTime() + Math.round(t * (a2.time.getTime() - a1.time.getTime())));
		}
		GeoPosition crossing = new GeoPosition(a1.latitude + t * ry, a1.longitude + t * rx, time);
		crossing.altitude = a1.altitude + t * (a2.altitude - a1.altitude);
		return crossing;
	}

	/** Douglas-Peucker simplification; tolerance in metres. */
	public static List<GeoPosition> simplifyTrack(List<? extends GeoPosition> points, Double tolerance) {
		List<GeoPosition> result = new ArrayList<GeoPosition>();
		if (points == null || points.size() < 3) {
			if (points != null) {
				result.addAll(points);
			}
			return result;
		}
		boolean[] keep = new boolean[points.size()];
		keep[0] = true;
		keep[points.size() - 1] = true;
		simplify(points, 0, points.size() - 1, tolerance.doubleValue(), keep);
		for (int i = 0; i < points.size(); i++) {
			if (keep[i]) {
				result.add(points.get(i));
			}
		}
		return result;
	}

	private static void simplify(List<? extends GeoPosition> points, int first, int last, double tolerance, boolean[] keep) {
		double maxDist = 0d;
		int index = -1;
		GeoPosition a = points.get(first);
		GeoPosition b = points.get(last);
		for (int i = first + 1; i < last; i++) {
			double d = crossTrackDistance(points.get(i), a, b);
			if (d > maxDist) {
				maxDist = d;
				index = i;
			}
		}
		if (index >= 0 && maxDist > tolerance) {
			keep[index] = true;
			simplify(points, first, index, tolerance, keep);
			simplify(points, index, last, tolerance, keep);
		}
	}

	private static double crossTrackDistance(GeoPosition p, GeoPosition a, GeoPosition b) {
		double d13 = haversineDistance(a.latitude, a.longitude, p.latitude, p.longitude, "meter") / EARTH_RADIUS_M;
		if (a.latitude == b.latitude && a.longitude == b.longitude) {
			return d13 * EARTH_RADIUS_M;
		}
		double t13 = Math.toRadians(bearingBetween(a.latitude, a.longitude, p.latitude, p.longitude));
		double t12 = Math.toRadians(bearingBetween(a.latitude, a.longitude, b.latitude, b.longitude));
		return Math.abs(Math.asin(Math.sin(d13) * Math.sin(t13 - t12))) * EARTH_RADIUS_M;
	}

	// ---- number, distance and speed formatting

	private static String fmt(String pattern, double value) {
		return String.format(Locale.US, pattern, value);
	}

	public static String format0Decimal(double value) {
		return fmt("%.0f", value);
	}

	public static String format1Decimal(double value) {
		return fmt("%.1f", value);
	}

	public static String format2Decimal(double value) {
		return fmt("%.2f", value);
	}

	public static String formatLatLng(double degrees) {
		return fmt("%.8f", degrees);
	}

	public static String formatAltitude(double meters) {
		return fmt("%." + Math.max(0, Prefs.prefs_decimal_alt) + "f", meters);
	}

	public static String formatAltitudeUnits(double meters) {
		return formatAltitude(meters) + " m";
	}

	public static String formatMeters(double meters) {
		return fmt("%.1f", meters) + " m";
	}

	private static UnitType units() {
		return UnitType.ofIndex(Prefs.prefs_units);
	}

	/** Short distance in metres, in the units setting; both systems are three spaces apart. */
	public static String formatDistance(double meters) {
		String metric = fmt("%.1f", meters) + " m";
		String imperial = fmt("%.1f", meters / 0.3048) + " ft";
		switch (units()) {
		case MetricImperial:
			return metric + "   " + imperial;
		case Imperial:
			return imperial;
		default:
			return metric;
		}
	}

	/** Distance in metres, in m or km (ft or mi, nm) by size and the units setting. */
	public static String formatDistanceAlt(double meters) {
		String metric = meters < 1000d ? fmt("%.0f", meters) + " m" : fmt("%.2f", meters / 1000d) + " km";
		String imperial = meters < 1609.344d ? fmt("%.0f", meters / 0.3048) + " ft" : fmt("%.2f", meters / 1609.344d) + " mi";
		switch (units()) {
		case MetricImperial:
			return metric + "   " + imperial;
		case Imperial:
			return imperial;
		case Nautical:
			return fmt("%.2f", meters / 1852d) + " nm";
		default:
			return metric;
		}
	}

	public static String formatDistanceMetric(double meters) {
		return fmt("%.2f", meters / 1000) + " km";
	}

	public static String formatDistanceImperial(double meters) {
		return fmt("%.2f", meters / 1609.344) + " mi";
	}

	/** Speed in km/h, in the units setting; both systems are three spaces apart. */
	public static String formatSpeed(double kmh) {
		switch (units()) {
		case MetricImperial:
			return formatSpeedKmh(kmh) + "   " + formatSpeedMph(kmh);
		case Imperial:
			return formatSpeedMph(kmh);
		case Nautical:
			return fmt("%.1f", kmh / 1.852) + " kn";
		default:
			return formatSpeedKmh(kmh);
		}
	}

	public static String formatSpeedKmh(double kmh) {
		return fmt("%.1f", kmh) + " km/h";
	}

	public static String formatSpeedMph(double kmh) {
		return fmt("%.1f", kmh / 1.609344) + " mph";
	}

	public static String formatBytes(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		} else if (bytes < 1024 * 1024) {
			return fmt("%.1f", bytes / 1024d) + " KB";
		}
		return fmt("%.1f", bytes / (1024d * 1024d)) + " MB";
	}

	public static String formatBytesOrDefault(long bytes, String empty) {
		return bytes <= 0 ? empty : formatBytes(bytes);
	}

	/** Seconds as h:mm:ss. */
	public static String formatHms(long seconds) {
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	/** Hours as "x.x h", or as days from 48 h. */
	public static String formatHoursDays(double hours) {
		return hours < 48d ? fmt("%.1f", hours) + " h" : fmt("%.1f", hours / 24d) + " d";
	}

	public static String padInt5(int value) {
		return String.format(Locale.US, "%5d", value);
	}

	public static String getFreeMegabytes(File dir) {
		try {
			StatFs stat = new StatFs(dir.getPath());
			return (stat.getAvailableBytes() / (1024L * 1024L)) + " MB";
		} catch (Exception e) {
			return "?";
		}
	}

	public static long parseLongDefaultZero(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	// ---- coordinates

	/**
	 * Latitude (CoordinateType.ONE) or longitude (TWO) in the prefs_latlon_format: degrees,
	 * degrees and minutes, or degrees, minutes and seconds; the "_r" forms give the hemisphere
	 * letter instead of the sign.
	 */
	public static String formatLatLon(int type, double lat, double lon) {
		boolean isLat = type != CoordinateType.TWO;
		double value = isLat ? lat : lon;
		CoordType format = CoordType.ofIndex(Prefs.prefs_latlon_format);
		boolean letter = format == CoordType.DM_r || format == CoordType.DMS_r;
		String sign = value < 0 && !letter ? "-" : "";
		String hemi = !letter ? "" : " " + (isLat ? (value < 0 ? 'S' : 'N') : (value < 0 ? 'W' : 'E'));
		double abs = Math.abs(value);
		int deg = (int) abs;
		double minutes = (abs - deg) * 60d;
		switch (format) {
		case Degrees:
			return sign + fmt("%.6f", abs) + "\u00b0" + hemi;
		case DM:
		case DM_r:
			return sign + deg + "\u00b0 " + fmt("%06.3f", minutes) + "'" + hemi;
		default:
			int min = (int) minutes;
			return sign + deg + "\u00b0 " + String.format(Locale.US, "%02d' %05.2f\"", min, (minutes - min) * 60d) + hemi;
		}
	}

	public static String getSecondaryFormatName() {
		return "UTM";
	}

	/** UTM (WGS84) as "zone band easting northing". */
	public static String formatUtm(double lat, double lon) {
		int zone = (int) Math.floor((lon + 180d) / 6d) + 1;
		if (lat >= 56d && lat < 64d && lon >= 3d && lon < 12d) {
			zone = 32;
		} else if (lat >= 72d && lat < 84d && lon >= 0d && lon < 42d) {
			zone = lon < 9d ? 31 : lon < 21d ? 33 : lon < 33d ? 35 : 37;
		}
		String bands = "CDEFGHJKLMNPQRSTUVWXX";
		char band = lat < -80d || lat > 84d ? 'Z' : bands.charAt((int) Math.floor((lat + 80d) / 8d));
		double a = 6378137d;
		double f = 1d / 298.257223563d;
		double e2 = f * (2 - f);
		double ep2 = e2 / (1 - e2);
		double k0 = 0.9996d;
		double phi = Math.toRadians(lat);
		double lambda0 = Math.toRadians((zone - 1) * 6 - 180 + 3);
		double n = a / Math.sqrt(1 - e2 * Math.sin(phi) * Math.sin(phi));
		double t = Math.tan(phi) * Math.tan(phi);
		double c = ep2 * Math.cos(phi) * Math.cos(phi);
		double aa = Math.cos(phi) * (Math.toRadians(lon) - lambda0);
		double m = a * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256) * phi
				- (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024) * Math.sin(2 * phi)
				+ (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024) * Math.sin(4 * phi)
				- (35 * e2 * e2 * e2 / 3072) * Math.sin(6 * phi));
		double easting = k0 * n * (aa + (1 - t + c) * Math.pow(aa, 3) / 6
				+ (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(aa, 5) / 120) + 500000d;
		double northing = k0 * (m + n * Math.tan(phi) * (aa * aa / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(aa, 4) / 24
				+ (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(aa, 6) / 720));
		if (lat < 0) {
			northing += 10000000d;
		}
		return String.format(Locale.US, "%d%c %.0f %.0f", zone, band, easting, northing);
	}

	/** Maidenhead locator (6 characters). */
	public static String formatGridReference(double lat, double lon) {
		double x = lon + 180d;
		double y = lat + 90d;
		char[] grid = new char[6];
		grid[0] = (char) ('A' + (int) (x / 20));
		grid[1] = (char) ('A' + (int) (y / 10));
		grid[2] = (char) ('0' + (int) ((x % 20) / 2));
		grid[3] = (char) ('0' + (int) (y % 10));
		grid[4] = (char) ('a' + (int) ((x % 2) * 12));
		grid[5] = (char) ('a' + (int) ((y % 1) * 24));
		return new String(grid);
	}

	// ---- time formatting

	/**
	 * Time of day in the zone; withDate prefixes the date, withMillis adds milliseconds, withZone
	 * appends the zone. Mode 2 gives the date alone and mode 3 the time in hundredths.
	 */
	public static String formatTimeWithTimeZone(Date date, TimeZone zone, boolean withDate, boolean withMillis,
			boolean withZone, int mode) {
		String pattern;
		if (mode == 2) {
			pattern = "yyyy-MM-dd";
		} else if (mode == 3) {
			pattern = "HH:mm:ss.SS";
		} else {
			pattern = (withDate ? "yyyy-MM-dd " : "") + "HH:mm:ss" + (withMillis || mode == 1 ? ".SSS" : "")
					+ (withZone ? " z" : "");
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(zone);
		return format.format(date);
	}

	public static String formatTimeWithZone(Date date, String zoneId, boolean withDate, boolean withMillis,
			boolean withZone, int mode) {
		return formatTimeWithTimeZone(date, TimeZone.getTimeZone(zoneId), withDate, withMillis, withZone, mode);
	}

	/**
	 * Time in the zone of the point's geocoded place, or in the phone's zone: mode 0 with the
	 * zone, 1 with milliseconds, 2 the date, 3 in hundredths.
	 */
	public static String formatTimeAtPoint(GPSService service, GeoPosition pos, Date date, int mode) {
		return formatTimeAtPointWithOptions(service, pos, date, false, mode);
	}

	public static String formatTimeAtPointWithOptions(GPSService service, GeoPosition pos, Date date, boolean withDate,
			int mode) {
		TimeZone zone = TimeZone.getDefault();
		if (pos != null && pos.geocode != null && pos.geocode.address != null) {
			zone = TimeZone.getTimeZone(pos.geocode.address);
		}
		return formatTimeWithTimeZone(date, zone, withDate, false, mode == 0, mode);
	}

	/** Time of day (with the date unless timeOnly) in the zone. */
	public static String formatTimeInZone(Date date, String zoneId, boolean timeOnly) {
		return formatInZone(timeOnly ? "HH:mm:ss" : "dd.MM.yyyy HH:mm:ss", date, zoneId);
	}

	/** Hours and minutes (with the date unless timeOnly) in the zone. */
	public static String formatTimeInZoneShort(Date date, String zoneId, boolean timeOnly) {
		return formatInZone(timeOnly ? "HH:mm" : "dd.MM.yyyy HH:mm", date, zoneId);
	}

	private static String formatInZone(String pattern, Date date, String zoneId) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone(zoneId));
		return format.format(date);
	}

	public static String formatTimeOnly(Date date) {
		return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(date);
	}

	public static String describeTimeSinceFix(GPSService service) {
		Location last = getLastLocation();
		if (last == null) {
			return "NA";
		}
		return DurationFormatter.formatDuration(service.getCurrentTime().getTime() - last.getTime());
	}

	static String separatorTimeSinceFix(GPSService service) {
		return " / " + describeTimeSinceFix(service);
	}

	// ---- strings

	public static String substringBetween(String text, String open, String close) {
		int start = text.indexOf(open);
		if (start < 0) {
			return "";
		}
		start += open.length();
		int end = text.indexOf(close, start);
		return end < 0 ? text.substring(start) : text.substring(start, end);
	}

	/** Drops the affix from the start and the end of the text. */
	public static String trimAffix(String text, String affix) {
		String result = text;
		if (result.startsWith(affix)) {
			result = result.substring(affix.length());
		}
		if (result.endsWith(affix)) {
			result = result.substring(0, result.length() - affix.length());
		}
		return result;
	}

	public static String stripCdata(String text) {
		if (text == null) {
			return null;
		}
		String t = text.trim();
		if (t.startsWith("<![CDATA[") && t.endsWith("]]>")) {
			return t.substring(9, t.length() - 3);
		}
		return text;
	}

	public static String wrapCdata(String text) {
		return "<![CDATA[" + (text == null ? "" : text) + "]]>";
	}

	public static boolean containsIgnoreCase(String text, String part) {
		return text != null && part != null && text.toLowerCase(Locale.US).contains(part.toLowerCase(Locale.US));
	}

	/** Storage-access URIs ("content:...") are told from paths by the colon. */
	public static boolean containsColon(String text) {
		return text != null && text.contains(":");
	}

	public static boolean matchesRegex(String regex, String text) {
		return text != null && Pattern.compile(regex).matcher(text).find();
	}

	public static String joinList(List<String> items) {
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(item);
		}
		return sb.toString();
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		out.flush();
	}

	// ---- categories

	private static List<String> categories = null;

	/** The categories of prefs_cats, read once and then kept in memory. */
	public static List<String> loadCategories() {
		if (categories == null) {
			categories = new ArrayList<String>();
			if (Prefs.prefs_cats != null) {
				for (String cat : Prefs.prefs_cats.split(",")) {
					if (cat.trim().length() > 0) {
						categories.add(cat.trim());
					}
				}
			}
		}
		return categories;
	}

	/** Display names of the categories that are not the Bluetooth ("_BT") variants, in order. */
	public static List<String> getCategoryNames() {
		List<String> names = new ArrayList<String>();
		for (String cat : loadCategories()) {
			if (!cat.endsWith("_BT")) {
				names.add(delocalizeCategory(cat));
			}
		}
		return names;
	}

	public static void clearCategories() {
		categories = null;
	}

	public static void addCategory(String category) {
		if (!loadCategories().contains(category)) {
			loadCategories().add(category);
		}
	}

	/** The category screen hands the name lower-cased: matched regardless of case. */
	public static void removeCategory(String category) {
		List<String> cats = loadCategories();
		for (int i = cats.size() - 1; i >= 0; i--) {
			if (cats.get(i).equalsIgnoreCase(category)) {
				cats.remove(i);
			}
		}
	}

	/** Stored category names use '_' where the display shows a space. */
	public static String delocalizeCategory(String category) {
		return category == null ? "" : category.replace('_', ' ');
	}

	public static String localizeCategory(String category) {
		return category == null ? "" : category.trim().replace(' ', '_');
	}

	// ---- log files and names

	/** Log names start with the dateFormatFileName date; first is that date, second the rest. */
	public static StringPair splitLogName(String fileName, String newName) {
		Matcher m = Pattern.compile("^[0-9]{4}-[0-9]{2}-[0-9]{2}_[0-9]{6}").matcher(fileName);
		if (m.find()) {
			String rest = fileName.substring(m.end());
			if (rest.startsWith("_")) {
				rest = rest.substring(1);
			}
			return new StringPair(m.group(), rest);
		}
		return new StringPair("", fileName);
	}

	/**
	 * Fills the name template's place holders from the start (and end) position. appendMode tells
	 * that a place holder was replaced, compressed that a look-up found nothing; path and format
	 * name the start's and the end's place (city, else POI).
	 */
	public static OutputOptions buildLogName(String template, PositionMarker start, PositionMarker end,
			GPSService service) {
		OutputOptions options = new OutputOptions();
		String name = template;
		String startCity = placeName(service, start, true, false);
		String startPoi = placeName(service, start, false, true);
		String endCity = end == null ? "" : placeName(service, end, true, false);
		String endPoi = end == null ? "" : placeName(service, end, false, true);
		String startAny = startCity.length() > 0 ? startCity : startPoi;
		String endAny = endCity.length() > 0 ? endCity : endPoi;
		String[][] values = {
				{"#NxtCityOrPOI#", startAny},
				{"#NxtCity#", startCity},
				{"#NxtPOI#", startPoi},
				{"#FromToCityOrPOI#", startAny + "-" + endAny},
				{"#FromToCity#", startCity + "-" + endCity},
				{"#FromToPOI#", startPoi + "-" + endPoi},
				{"#NoName#", ""},
				{"#Lat#", start == null ? "" : formatLatLng(start.latitude)},
				{"#Lng#", start == null ? "" : formatLatLng(start.longitude)},
				{"#LatLng#", start == null ? "" : formatLatLng(start.latitude) + ";" + formatLatLng(start.longitude)},
				{"#Alt#", start == null ? "" : formatAltitude(start.altitude)}};
		for (String[] value : values) {
			if (name.contains(value[0])) {
				options.appendMode = true;
				if (value[1].length() == 0 && !value[0].equals("#NoName#")) {
					options.compressed = true;
				}
				name = name.replace(value[0], value[1]);
			}
		}
		options.name = name.trim();
		options.path = startAny;
		options.format = endAny;
		return options;
	}

	private static String placeName(GPSService service, PositionMarker pos, boolean city, boolean poi) {
		if (pos == null || service == null) {
			return "";
		}
		try {
			if (city) {
				List places = service.getNearbyCities(pos.latitude, pos.longitude);
				if (places != null && !places.isEmpty()) {
					return ((LocationInfo) places.get(0)).title;
				}
			}
			if (poi) {
				PositionMarker marker = service.findNearestPoi(pos.latitude, pos.longitude);
				if (marker != null) {
					return marker.name;
				}
			}
		} catch (Exception e) {
			DebugLog.logErrorWithTrace(TAG, "Place look-up failed", e);
		}
		return "";
	}

	/**
	 * Hands every format of the track at the base path to the media scanner, so renamed or new
	 * files show up (and old names vanish) over USB.
	 */
	public static void scanLogFiles(String basePath, GPSService service) {
		List<String> paths = new ArrayList<String>();
		for (String ext : new String[] {".kml", ".gpx", ".csv", ".txt", ".nmea"}) {
			paths.add(basePath + ext);
			paths.add(basePath + ".bt" + ext);
		}
		MediaScannerConnection.scanFile(service, paths.toArray(new String[0]), null, null);
	}

	/** App, version and device lines that head reports, followed by a blank line. */
	public static String getTrackHeader() {
		return appTitle + " " + creatorVersion + " (" + versionCode + ")\n" + DeviceName.getDeviceName() + ", Android "
				+ Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n\n";
	}

	/** The line's own key, or one of the keys that share a line with another. */
	private static final Pattern HEADER_KEY = Pattern.compile("^(\\w+):|\\s(To|ToCity|ToUTC|TimeTrigger|DistTrigger):(?=\\s|$)");

	/**
	 * The "<!-- Key: value -->" lines after "<!-- Summary -->" at the end of a track file, as key
	 * and value; FoundSummary tells whether there was a summary, Position is the byte before its
	 * first line (where renameLogs rewrites it). The optional keys renameLogs reads default to "".
	 */
	public static HashMap<String, String> parseTrackHeader(File file) {
		HashMap<String, String> result = new HashMap<String, String>();
		boolean found = false;
		long position = 0, next = 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (!found) {
					position = next;
					next += line.getBytes("UTF-8").length + 1;
				}
				line = line.trim();
				if (line.startsWith("<!-- Summary -->")) {
					found = true;
					for (String key : new String[] {"TimeOffset", "AltitudeOffset", "PressureReference", "Steps", "MaxSpeed", "Stopped", "AvgMovSpeed"})
						result.put(key, "");
				} else if (found && line.startsWith("<!-- ")) {
					String body = line.substring(5).replace("-->", "").trim();
					Matcher m = HEADER_KEY.matcher(body);
					String key = null;
					int start = 0;
					while (m.find()) {
						if (key != null) {
							result.put(key, body.substring(start, m.start()).trim());
						}
						key = m.group(1) != null ? m.group(1) : m.group(2);
						start = m.end();
					}
					if (key != null) {
						result.put(key, body.substring(start).trim());
					}
				} else if (found) {
					break;
				}
			}
			reader.close();
		} catch (IOException e) {
			DebugLog.logErrorWithTrace(TAG, "parseTrackHeader", e);
		} finally {
			closeQuietly(reader);
		}
		result.put("FoundSummary", Boolean.toString(found));
		result.put("Position", Long.toString(found ? position - 1 : 0));
		return result;
	}

	/**
	 * Cuts the file back to marker.length() - offset characters after the marker's last
	 * occurrence, so the writer can continue there. When poiEnd is given, the elements ending
	 * with it in the cut-off tail are returned, last one first.
	 */
	public static List<String> truncateAndReadPois(File file, String marker, String poiEnd, int offset,
			GPSService service, boolean gpx) {
		List<String> pois = new ArrayList<String>();
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "rw");
			byte[] content = new byte[(int) raf.length()];
			raf.readFully(content);
			String text = new String(content, "UTF-8");
			int pos = text.lastIndexOf(marker);
			if (pos < 0) {
				raf.close();
				return pois;
			}
			int cut = Math.max(0, pos + marker.length() - offset);
			String tail = text.substring(cut);
			raf.setLength(text.substring(0, cut).getBytes("UTF-8").length);
			raf.close();
			if (poiEnd != null && poiEnd.length() > 0) {
				String startTag = gpx ? "<wpt" : "<Placemark";
				int end;
				int from = 0;
				while ((end = tail.indexOf(poiEnd, from)) >= 0) {
					int begin = tail.lastIndexOf(startTag, end);
					if (begin >= from) {
						pois.add(0, tail.substring(begin, end + poiEnd.length()));
					}
					from = end + poiEnd.length();
				}
			}
		} catch (IOException e) {
			DebugLog.logErrorWithTrace(TAG, "truncateAndReadPois", e);
		} finally {
			closeQuietly(raf);
		}
		return pois;
	}

	static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				DebugLog.logErrorWithTrace(TAG, "close", e);
			}
		}
	}

	public static void deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}

	/** Both paths exist and report the same size and free space, so they share one mount. */
	public static boolean isSameFilesystem(File a, File b) {
		try {
			StatFs fa = new StatFs(a.getPath());
			StatFs fb = new StatFs(b.getPath());
			return fa.getTotalBytes() == fb.getTotalBytes() && fa.getAvailableBytes() == fb.getAvailableBytes();
		} catch (Exception e) {
			return false;
		}
	}
}
