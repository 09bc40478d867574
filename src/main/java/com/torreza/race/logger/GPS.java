package com.torreza.race.logger;

import android.Manifest;
import android.accounts.Account;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.PreferenceObfuscator;
import com.android.vending.licensing.ServerManagedPolicy;
import com.android.vending.licensing.util.IabHelper;
import com.android.vending.licensing.util.Inventory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.torreza.DebugLog;
import com.torreza.customgrid.GridAdapter;
import com.torreza.customgrid.GridManager;
import com.torreza.customgrid.MyGridView;
import com.torreza.drawer.DrawerAdapter;
import com.torreza.drawer.DrawerGroup;
import com.torreza.drawer.DrawerItem;
import com.torreza.h.a.Label;
import com.torreza.race.license.LicenseState;
import com.torreza.race.logger.account.AccountChooser;
import com.torreza.race.logger.account.FroyoAuthManager;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.satview.SatSignalView;
import com.torreza.race.logger.satview.SatViewActivity;
import com.torreza.race.logger.satview.SatViewView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Main screen (launcher activity). Pages: 0 the live status list, 1 the map with the main custom
 * grid, 2 the custom grid ("HUD") map. Binds GPSService through GpsServiceConnection2, refreshes
 * the rows every second through GpsStatusUpdater, and runs every menu, QuickControl, grid and
 * drawer action through handleMenuItem.
 */
public class GPS extends FragmentListActivity implements ActionCallback, LocationSource, MenuListener {

	/** Salt of the licence obfuscator (LicenseCheckTask2, InventoryCallback). */
	static final byte[] licenseSalt = { 46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89 };
	static final String BASE64_PUBLIC_KEY = "";

	String logTag = "UGL_GPS";
	String inAppTag = "UGL_InApp";

	// ------------------------------------------------------------ status list rows
	final ArrayList<HashMap<String, String>> statusItems = new ArrayList<HashMap<String, String>>();
	final ArrayList<HashMap<String, String>> locationItems = new ArrayList<HashMap<String, String>>();
	/** Rows that are not shown (moved in and out by GpsStatusUpdater). */
	final ArrayList<HashMap<String, String>> debugItems = new ArrayList<HashMap<String, String>>();
	LocationListAdapter eventListener;
	LocationListAdapter locationAdapter;

	HashMap<String, String> activityRow, logStatusRow, smsStatusRow, emailStatusRow, serviceStatusRow, lineRow,
			timeRow, bluetoothRow, lastUpdateRow, retryAutoStartRow, lastBroadcastAddRow, fenceStartRow, fenceStopRow,
			fencePointRow, fenceCrossedRow, lastBroadcastSubmitRow, lastBroadcastErrorRow, lastBroadcastExceptionRow,
			poisRow, networkRow, serviceInfoRow, permBlockRow, tempBlockRow, cachedStatus;
	HashMap<String, String> latitudeRow, longitudeRow, altitudeRow, altCompRow, coordinatesRow, bearingRow,
			locationProviderRow, cachedConfig, fixAgesRow, batteryRow, cachedSettings, cachedSessionData, cachedPrefs,
			compassRow, localTimeRow, closestCityRow, cachedValues, closestPoiRow, accuracyRow, speedRow, avgSpeedRow,
			maxSpeedRow, distanceRow, startedRow, fileRow, categoryRow, sizeRow, durationRow, lengthRow, stopsRow,
			gpsSatellitesRow, qualityRow, pdopRow, hdopRow, vdopRow, dgpsAgeRow, dgpsStationRow, fixLostRow,
			lostFixRow, gpsProviderRow, jobDetails;

	// ------------------------------------------------------------ service, handler, state
	GPSService gpsService;
	final Handler uiHandler = new Handler();
	Runnable refreshTask = new GpsStatusUpdater(this);
	GpsServiceConnection2 serviceConnection = new GpsServiceConnection2(this);
	LocationManager locationManager;
	boolean hasResult = false;
	boolean altServiceBound = false;
	boolean liveLogEnabled = false;
	boolean mapVisible = true;
	boolean startedInMap = false;
	boolean startedInTracks = false;
	boolean autoFollow = true;
	boolean networkEnabled = true;
	/** Counter of delayed onServiceConnected retries (GpsServiceConnection2). */
	int mapMode = 0;
	int sensorMode = 0;
	int currentTab = 0;
	long lastTimestamp = System.nanoTime();
	String lastMessage;
	String pendingAction;
	Object navigationHelper;
	GeoPosition positionProvider;
	LocationSource.OnLocationChangedListener locationChangedListener;
	LocationSource.OnLocationChangedListener locationListenerAlt;
	GpsLocationSource hudController = new GpsLocationSource(this);
	/** The compass of the custom grid map (page 2). */
	CompassSensorListener compass = new CompassSensorListener(this);
	GestureDetector gestureDetector;
	AccountChooser layerRegistry = new AccountChooser();
	FroyoAuthManager accountTaskRunner;

	// ------------------------------------------------------------ licence and billing
	LicenseState appInfo = new LicenseState();
	LicenseChecker licenseChecker;
	IabHelper billingService;
	IabHelper.OnIabPurchaseFinishedListener billingListener = new PurchaseFinishedListener(this);
	Inventory inventory;
	String pendingPayload = "";
	String sku = "";
	String infoDetails;
	String infoRegularDetails;

	// ------------------------------------------------------------ pager, menus, drawer
	ViewPager viewPager;
	TabPagerAdapter pagerAdapter;
	DrawerLayout drawerLayout;
	DrawerToggleListener drawerToggle;
	DrawerAdapter layerStore;
	final HashMap<Integer, DrawerGroup> layersById = new HashMap<Integer, DrawerGroup>();
	final ArrayList<Label> satelliteItems = new ArrayList<Label>();
	public final ActionList actionList = new ActionList();
	PopupMenu moreMenu;
	final HashMap<Integer, View> quickControlViews = new HashMap<Integer, View>();
	/** The QuickControl view that was long-pressed. */
	View contentView;
	/** The QuickControl bar. */
	View contentView2;

	// ------------------------------------------------------------ maps, grids, satellite views
	GoogleMap googleMap;
	GoogleMap cgMap;
	MapController2 primaryMapManager;
	MapController2 secondaryMapManager;
	TileSourceManager mapController;
	TileSourceManager jhPrimary;
	TileSourceManager jhSecondary;
	TileSourceManager mapHandlerPrimary;
	TileSourceManager mapHandlerSecondary;
	GridManager customGrid;
	GridManager customGridMain;
	View customGridView;
	View footerView;
	LinearLayout followLayout, cgFollowLayout;
	Button followButton, cgFollowButton;
	ImageButton customGridButton, myLocationButton, locateButton;
	ImageButton cgCustomGridButton, cgMyLocationButton, cgPauseFollowButton;
	SatViewView satViewAlt;
	LiveLog liveLog;
	SatSignalView satSignalAlt;
	PaintLineTerrain satViewPrimary;
	PaintLineTerrain satSignalPrimary;
	GridManager primaryDisplay;
	GridManager secondaryDisplay;

	/** The entries of the action menu ("More"); each extra is the R.string id of its action. */
	public static final class ActionList {
		public final ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();

		void add(Context context, int id, int icon) {
			MenuItem2 item = new MenuItem2();
			item.setCaption(context.getString(id));
			item.setIcon(icon);
			item.setExtra(id);
			items.add(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastTimestamp = System.nanoTime();
		DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "onCreate " + System.identityHashCode(this));
		Prefs.setContext(getBaseContext());
		Prefs.loadPreferences();
		StringRes.gps = this;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		gestureDetector = new GestureDetector(this, new GpsFlingListener(this));

		setContentView(R.layout.gps_main);
		// The mapsforge maps of the map page and of the custom grid page.
		mapController = jhPrimary = mapHandlerPrimary = (TileSourceManager) getSupportFragmentManager().findFragmentById(R.id.map_mf);
		jhSecondary = mapHandlerSecondary = (TileSourceManager) getSupportFragmentManager().findFragmentById(R.id.map_mf_cg);
		buildRows();
		eventListener = new LocationListAdapter(this, this, statusItems, R.layout.gps_row, new String[] { "line1", "line2" }, new int[] { R.id.text1, R.id.text2 });
		setListAdapter(eventListener);
		getListView().setOnTouchListener(new MapTouchListener(this));
		locationAdapter = new LocationListAdapter(this, this, locationItems, R.layout.gps_row, new String[] { "line1", "line2" }, new int[] { R.id.text1, R.id.text2 });
		android.widget.ListView locationList = (android.widget.ListView) findViewById(R.id.location_list);
		locationList.setAdapter(locationAdapter);
		eventListener.registerDataSetObserver(new LocationListObserver(locationAdapter));

		// With the action bar layout the status page starts with the satellite and signal strips.
		if (AppConfig.useActionBarDefault) {
			addStrips(satViewPrimary = new PaintLineTerrain(this), satSignalPrimary = new PaintLineTerrain(this), new ToggleFlagClickListener(this));
		}
		if (AppConfig.showSatView) {
			addStrips(satViewAlt = new SatViewView(this), satSignalAlt = new SatSignalView(this), new ToggleClickListener(this));
		}

		// The pages are laid out in gps_main and moved into the pager.
		viewPager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new TabPagerAdapter(this);
		pagerAdapter.addPage(0, getString(R.string.Status), detach(R.id.page_status));
		footerView = detach(R.id.page_map);
		pagerAdapter.addPage(1, getString(R.string.MapView), footerView);
		View cgPage = detach(R.id.page_cg);
		if (Prefs.prefs_show_custom_grid) {
			pagerAdapter.addPage(2, getString(R.string.CustomGrid), cgPage);
		}
		liveLog = new LiveLog();
		pagerAdapter.addPage(Prefs.prefs_show_custom_grid ? 3 : 2, getString(R.string.LiveLog), liveLog.createView(this));
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener(this));

		buildActionList();
		customGridMain = primaryDisplay = newGrid("grid_main.dat");
		customGridMain.gridView = (MyGridView) footerView.findViewById(R.id.grid_main);
		customGridMain.initLabels();
		customGridMain.gridView.setVisibility(Prefs.prefs_custom_grid_main_active && Prefs.prefs_show_custom_grid_main ? View.VISIBLE : View.GONE);
		customGrid = secondaryDisplay = newGrid("grid.dat");

		contentView2 = findViewById(R.id.quick_control);
		buildQuickControlMenu(contentView2);
		moreMenu = new PopupMenu(this, this, getLayoutInflater());
		moreMenu.setPortraitColumns(3);
		moreMenu.setLandscapeColumns(6);
		try {
			moreMenu.setItems(actionList.items, actionList.items);
		} catch (Exception e) {
			DebugLog.logErrorWithTrace(logTag, "more menu", e);
		}

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new DrawerToggleListener(this, this, drawerLayout);
		drawerLayout.setDrawerListener(drawerToggle);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
		ExpandableListView drawerList = (ExpandableListView) findViewById(R.id.left_drawer);
		prepareDrawer();
		layerStore = new DrawerAdapter(this, new ArrayList<DrawerGroup>(layersById.values()));
		drawerList.setAdapter(layerStore);
		drawerList.setOnGroupClickListener(new GroupClickListener(this));
		drawerList.setOnChildClickListener(new ChildClickListener(this));
		// The slide menu above the map layers: the map's follow, mode, bearing, tilt and zoom,
		// search and the city database.
		ArrayList<String> slideNames = new ArrayList<String>();
		for (int id : new int[] { R.string.FollowAuto, R.string.MapMode, R.string.MapBearing, R.string.MapTilt,
				R.string.MapZoom, R.string.Search, R.string.DBInfo }) {
			satelliteItems.add(new Label(id, getString(id), 0));
			slideNames.add(getString(id));
		}
		android.widget.ListView slideMenu = (android.widget.ListView) findViewById(R.id.slide_menu);
		slideMenu.setAdapter(new android.widget.ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, slideNames));
		slideMenu.setOnItemClickListener(new GpsMenuItemClickListener(this, (byte) 0));

		liveLogEnabled = true;
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map1)).getMapAsync(new MainMapReadyCallback(this));

		pendingAction = getIntent().getStringExtra("Action");
		startAndBindService();

		if (!Prefs.prefs_welcome_shown) {
			AppHelper.showDialog(this, getString(R.string.welcome), getString(R.string.welcome_text), getString(R.string.ok), null, null, 0, false,
					new WelcomeClickListener(this), null, null, null);
		} else if (AppConfig.sdkVersion >= 23
				&& (PermissionCompat.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| PermissionCompat.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
			AppHelper.showDialog(this, getString(R.string.permissions), getString(R.string.permissions_text), getString(R.string.ok), getString(R.string.exit), null, 0, false,
					new GpsPermissionRequestListener(this), new GpsRefreshClickListener(this), null, new GpsRefreshCancelListener(this));
		} else if (Prefs.prefs_cleanup && DebugLog.isAppInstalled(this, Prefs.prefs_smartmgr)) {
			AppHelper.showDialog(this, getString(R.string.smart_manager), getString(R.string.smart_manager_text), getString(R.string.ok), null, null, 0, false,
					new GpsCleanupClickListener(this), null, null, new GpsCancelFlagListener(this));
		}
	}

	/** With the permissions just granted the screen resumes anew, so GPS starts now. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		uiHandler.post(new GpsPauseResumeTask(this));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	/** Takes a page out of the layout so the pager can hold it. */
	private View detach(int id) {
		View page = findViewById(id);
		((ViewGroup) page.getParent()).removeView(page);
		return page;
	}

	private GridManager newGrid(String fileName) {
		GridManager grid = new GridManager();
		grid.gps = this;
		grid.fileName = fileName;
		grid.adapter = new GridAdapter(grid);
		grid.loadItems();
		grid.refreshImages();
		return grid;
	}

	/** Rows of the status page (statusItems) and of the position list (locationItems). */
	private void buildRows() {
		activityRow = row(statusItems, "Activity");
		logStatusRow = row(statusItems, "Log status");
		smsStatusRow = row(statusItems, "SMS status");
		emailStatusRow = row(statusItems, "Email status");
		serviceStatusRow = row(statusItems, "Service status");
		lineRow = row(statusItems, R.string.Started);
		timeRow = row(statusItems, R.string.NTPTime);
		poisRow = row(statusItems, R.string.POI);
		startedRow = row(statusItems, "Log started");
		fileRow = row(statusItems, R.string.File);
		categoryRow = row(statusItems, R.string.Category);
		sizeRow = row(statusItems, R.string.Size);
		durationRow = row(statusItems, R.string.Duration);
		lengthRow = row(statusItems, R.string.Length);
		stopsRow = row(statusItems, R.string.Stops);
		distanceRow = row(statusItems, "Distance");
		batteryRow = row(statusItems, R.string.Battery);
		lostFixRow = row(statusItems, "Lost fix");

		latitudeRow = row(locationItems, R.string.Latitude);
		longitudeRow = row(locationItems, R.string.Longitude);
		altitudeRow = row(locationItems, R.string.Altitude);
		coordinatesRow = row(locationItems, "Coordinates");
		bearingRow = row(locationItems, "Bearing");
		accuracyRow = row(locationItems, R.string.AccuracyWithin);
		speedRow = row(locationItems, R.string.Speed);
		avgSpeedRow = row(locationItems, R.string.AvgSpeed);
		maxSpeedRow = row(locationItems, R.string.MaxSpeed);
		cachedPrefs = row(locationItems, R.string.TimeUTC);
		localTimeRow = row(locationItems, R.string.LocalTime);
		cachedSessionData = row(locationItems, "Fix time");
		cachedConfig = row(locationItems, R.string.FixAge);
		locationProviderRow = row(locationItems, "Location provider");
		closestCityRow = row(locationItems, getString(R.string.ClosestCity, ""));
		closestPoiRow = row(locationItems, getString(R.string.ClosestPOI, ""));
		compassRow = row(locationItems, getString(R.string.Compass, ""));
		cachedValues = row(locationItems, "Sunrise / Sunset");
		gpsProviderRow = row(locationItems, R.string.GPSProvider);
		jobDetails = row(locationItems, "Network provider");
		cachedSettings = row(locationItems, "Providers");
		fixLostRow = row(locationItems, "Fix");
		gpsSatellitesRow = row(locationItems, R.string.GPSSatellites);
		qualityRow = row(locationItems, R.string.Quality);
		pdopRow = row(locationItems, R.string.PDOP);
		hdopRow = row(locationItems, R.string.HDOP);
		vdopRow = row(locationItems, R.string.VDOP);
		dgpsAgeRow = row(locationItems, R.string.DGPS_age);
		dgpsStationRow = row(locationItems, R.string.DGPS_statid);

		bluetoothRow = row(debugItems, "Bluetooth");
		altCompRow = row(debugItems, "Altitude compensation");
		lastUpdateRow = row(debugItems, "Last update");
		retryAutoStartRow = row(debugItems, "Retry auto start");
		lastBroadcastAddRow = row(debugItems, "Broadcast add");
		lastBroadcastSubmitRow = row(debugItems, "Broadcast submit");
		lastBroadcastErrorRow = row(debugItems, "Broadcast error");
		lastBroadcastExceptionRow = row(debugItems, "Broadcast exception");
		fenceStartRow = row(debugItems, "Fence start");
		fenceStopRow = row(debugItems, "Fence stop");
		fencePointRow = row(debugItems, "Fence point");
		fenceCrossedRow = row(debugItems, "Fence crossed");
		networkRow = row(debugItems, "Network");
		serviceInfoRow = row(debugItems, "Service");
		permBlockRow = row(debugItems, "perm_block");
		tempBlockRow = row(debugItems, "tmp_block");
		fixAgesRow = row(debugItems, "Fix Ages");
		cachedStatus = row(debugItems, "Service started");
	}

	private HashMap<String, String> row(ArrayList<HashMap<String, String>> list, int title) {
		return row(list, getString(title));
	}

	private HashMap<String, String> row(ArrayList<HashMap<String, String>> list, String title) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("line1", title);
		row.put("line2", "");
		list.add(row);
		return row;
	}

	/**
	 * Puts a value into a status row and into both custom grids, where it shows in every slot
	 * whose action is the row's label (an lbl_ string).
	 */
	static void updateRow(GPS gps, HashMap<String, String> row, String key, String value, int label) {
		if (row != null) {
			row.put(key, value);
		}
		String action = gps.getString(label);
		if (gps.customGrid != null && gps.customGrid.adapter != null) {
			gps.customGrid.adapter.values.put(action, value);
		}
		if (gps.customGridMain != null && gps.customGridMain.adapter != null) {
			gps.customGridMain.adapter.values.put(action, value);
		}
	}

	/** A value that has no row in the list (row null) only goes to the grids. */
	static void updateOptionalRow(GPS gps, HashMap<String, String> row, String key, String value, int label) {
		updateRow(gps, row, key, value, label);
	}

	static void updateRowValue(GPS gps, HashMap<String, String> row, String key, String value, int label) {
		updateRow(gps, row, key, value, label);
	}

	static String toTitleCase(String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
	}

	/** The satellite and signal strips at the top of the status page; a tap on the first toggles. */
	private void addStrips(View satellites, View signal, View.OnClickListener toggle) {
		satellites.setOnClickListener(toggle);
		ViewGroup status = (ViewGroup) findViewById(R.id.page_status);
		status.addView(satellites, 0);
		status.addView(signal, 1);
	}

	/** Activity recognition result from the service (ActivityUpdateTask), for the status page's Activity row. */
	void showActivity(String activity, String judgement) {
		if (gpsService != null) gpsService.activityStatus = android.text.Html.fromHtml(activity + "<br>" + judgement).toString();
	}

	// ------------------------------------------------------------ service

	private void startAndBindService() {
		Intent service = new Intent(this, GPSService.class);
		AppConfig.startServiceSafely(this, service);
		bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	void clearDelayState() {
		mapMode = 0;
	}

	/** Ends the waiting for the activity: the next connection binds at once. */
	void finishConnecting() {
		hasResult = true;
		unbindService(serviceConnection);
		startAndBindService();
	}

	/** Runs the action that came with the start intent once the service is bound. */
	void processPendingActions() {
		if (pendingAction == null) {
			return;
		}
		String action = pendingAction;
		pendingAction = null;
		if (action.equalsIgnoreCase("MarkPOIDlg")) {
			String name = getIntent().getStringExtra("Name");
			AppConfig.showNewPoiDialogFull(this, gpsService, false, null, null, null, name == null ? "" : name);
		} else if (action.equalsIgnoreCase("MoreMenu")) {
			handleMenuItem(R.string.More);
		} else if (action.equalsIgnoreCase("DownloadComplete")) {
			String mapFile = getIntent().getStringExtra("MapFile");
			if (mapFile != null) {
				Prefs.prefs_offline_map = mapFile;
				Prefs.savePreferences();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.download_complete);
			builder.setMessage(mapFile);
			builder.setPositiveButton(R.string.MapView, new MapResetClickListener(this));
			builder.setNegativeButton(R.string.cancel, new GpsNoOpAltClickListener(this));
			builder.show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		pendingAction = intent.getStringExtra("Action");
	}

	@Override
	protected void onResume() {
		super.onResume();
		hasResult = true;
		altServiceBound = gpsService != null;
		if (gpsService != null) {
			gpsService.onClientResume();
		}
		if (Prefs.prefs_show_custom_grid) {
			android.hardware.SensorManager sensors = (android.hardware.SensorManager) getSystemService(SENSOR_SERVICE);
			sensors.registerListener(compass, sensors.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER), android.hardware.SensorManager.SENSOR_DELAY_UI);
			sensors.registerListener(compass, sensors.getDefaultSensor(android.hardware.Sensor.TYPE_MAGNETIC_FIELD), android.hardware.SensorManager.SENSOR_DELAY_UI);
		}
		uiHandler.removeCallbacks(refreshTask);
		uiHandler.post(refreshTask);
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHandler.removeCallbacks(refreshTask);
		if (gpsService != null) {
			gpsService.onClientPause();
		}
		((android.hardware.SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(compass);
		if (customGrid != null) {
			customGrid.saveItems();
		}
		if (customGridMain != null) {
			customGridMain.saveItems();
		}
	}

	@Override
	protected void onDestroy() {
		altServiceBound = false;
		uiHandler.removeCallbacks(refreshTask);
		try {
			unbindService(serviceConnection);
		} catch (Exception e) {
			DebugLog.logDebug(logTag, "unbind: " + e);
		}
		super.onDestroy();
	}

	void applyOrientation(int orientation) {
		setRequestedOrientation(orientation);
	}

	boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	boolean isBackgroundDataEnabled() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null && cm.getBackgroundDataSetting();
	}

	/** Asks for the permissions the permission dialog names (GpsPermissionRequestListener). */
	void requestPermissions(String[] permissions) {
		if (AppConfig.sdkVersion >= 23) {
			requestPermissions(permissions, 1);
		}
	}

	// ------------------------------------------------------------ licence

	/**
	 * Starts the licence check: the licence library, the in-app inventory and LicenseCheckTask2,
	 * which waits for both and then opens the licence dialog when the result is not ALLOW.
	 */
	void checkLicense(boolean force) {
		if (AppConfig.licenseCheckRunning && !force) {
			return;
		}
		lastTimestamp = System.nanoTime();
		AESObfuscator obfuscator = new AESObfuscator(licenseSalt, getPackageName(), AppConfig.deviceId);
		appInfo.loadFromPreferences(new PreferenceObfuscator(getSharedPreferences("flashlight", Context.MODE_PRIVATE), obfuscator));
		licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this, obfuscator), BASE64_PUBLIC_KEY);
		new LicenseCheckTask2(this, getResources()).execute();
		licenseChecker.checkAccess(new GpsLicenseCallback(this, (byte) 0));
		billingService = new IabHelper(this, BASE64_PUBLIC_KEY);
		queryInventory("checkLicense");
	}

	void queryInventory(String reason) {
		DebugLog.logDebug(inAppTag, reason);
		billingService.queryInventoryAsync(new InventoryCallback(this));
	}

	/**
	 * Called with the licence library's answer and by LicenseCheckTask2 with the voucher server's
	 * address. No server is contacted; the server's stand-in answers now and refuses: the voucher
	 * stays unconfirmed, and as the server has just answered it is not taken offline either.
	 */
	void checkLicenseServer(String status) {
		DebugLog.logDebug(inAppTag, "checkLicenseServer: " + status);
		lastMessage = status;
		if (status.startsWith("http")) {
			PreferenceObfuscator prefs = new PreferenceObfuscator(getSharedPreferences("flashlight", Context.MODE_PRIVATE),
					new AESObfuscator(licenseSalt, getPackageName(), AppConfig.deviceId));
			prefs.putString("lastSuccessCheckFlash", "" + (gpsService != null ? gpsService.currentDate() : new java.util.Date()).getTime());
			prefs.commit();
		}
		AppConfig.licenseCheckDone = true;
	}

	void postLicenseResult(int a, int b, int c, int d, int e) {
		uiHandler.post(new GpsDeferredCall(this, a, b, c, d, e));
	}

	void postLicenseStatus(int method, int b, int c, int d) {
		postLicenseResult(method, b, c, d, 0);
	}

	/**
	 * The licence dialog's Buy or Donate. The first value is the way to pay, the index in
	 * PaymentMethodClickListener's list: 0 Google Play offers the versions on sale, or a voucher
	 * instead; Donate, where a voucher or the full version is held, posts 1 and offers the
	 * Professional subscription. The options' buttons post 2 (the voucher entry) and 3 (the
	 * subscription's purchase); the other values are passed on as they came.
	 */
	void handleLicenseResult(int method, int b, int c, int d, int e) {
		DebugLog.logDebug(inAppTag, "handleLicenseResult " + method + " " + b + " " + c + " " + d + " " + e);
		if (billingService == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (method == 0) {
			CharSequence[] items = { "full_version", "pro_version", getString(R.string.later) };
			builder.setTitle(R.string.buy).setItems(items, new MapTypeChoiceListener(this, items));
			builder.setNeutralButton("Voucher", new DialogOptionsClickListener(this, 2, b, c, d, e));
		} else if (method == 1) {
			builder.setTitle("Professional").setMessage(R.string.activate_pro);
			builder.setPositiveButton(R.string.yes, new DialogOptionsClickListener(this, 3, b, c, d, e));
			builder.setNegativeButton(R.string.no, new UpgradeAbortedClickListener(this));
		} else if (method == 2) {
			EditText input = new EditText(this);
			input.setHint("Voucher");
			AppConfig.voucherDialogPending = true;
			builder.setTitle("Voucher").setView(input).setPositiveButton(R.string.ok, new VoucherDialogClickListener(this, input));
		} else {
			sku = pendingPayload = "monthly_pro_a";
			uiHandler.post(new GpsSubscriptionPurchaseTask(this));
			return;
		}
		builder.show();
	}

	void writeVoucherState2(PreferenceObfuscator prefs, boolean valid, boolean commit) {
		prefs.putString("voucher_status", valid ? "ok" : "");
		if (commit) {
			prefs.commit();
		}
	}

	// ------------------------------------------------------------ accounts

	/** Opens the online services settings; message explains why. */
	void openServices(Intent intent, String message, int requestCode) {
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		Intent i = intent != null ? intent : new Intent(this, Prefs.class);
		i.putExtra("ShowPreferenceScreen", true);
		i.putExtra("PreferenceScreen", "prefs_online_services");
		startActivityForResult(i, requestCode);
	}

	/** Online services: Google sign-in, Dropbox authorisation or account access for the config. */
	void showServicesDialog(Button button) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.LogOn);
		builder.setPositiveButton(R.string.LogOn, new LogOnClickListener(this));
		builder.setNeutralButton(R.string.DBAuth, new DBAuthClickListener(this));
		builder.setNegativeButton(R.string.get_cfg, new GetConfigClickListener(this, button));
		builder.show();
	}

	/** Remote configuration: user and password, download, information mail and reset. */
	private void showRemoteCfgDialog() {
		Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.RemoteCFG);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		EditText user = new EditText(this);
		user.setText(Prefs.prefs_rcfg_user);
		EditText password = new EditText(this);
		password.setText(Prefs.prefs_rcfg_pw);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button download = new Button(this);
		download.setText(R.string.get_cfg);
		download.setOnClickListener(new RemoteCfgDownloadListener(this, download, dialog, user, password, gpsService));
		Button info = new Button(this);
		info.setText("Info");
		info.setOnClickListener(new SendFeedbackListener(this, dialog));
		Button reset = new Button(this);
		reset.setText(R.string.restore_defaults);
		reset.setOnClickListener(new ResetDefaultsClickListener(dialog, this));
		layout.addView(user);
		layout.addView(password);
		layout.addView(download);
		layout.addView(info);
		layout.addView(reset);
		dialog.setContentView(layout);
		dialog.show();
	}

	static void startWithAccount(GPS gps, Intent intent, int requestCode, String userName, Account account) {
		Prefs.prefs_user = account.name;
		Prefs.savePreferences();
		// the account's token is the user's id at the web service (upload uid, published links)
		gps.accountTaskRunner = new FroyoAuthManager(gps, "ah", account.name);
		gps.accountTaskRunner.requestToken(() -> gps.uiHandler.post(() -> { // on the screen's thread, as the settings are loaded there
			Prefs.prefs_token = gps.accountTaskRunner.getToken();
			Prefs.prefs_google_id = Prefs.prefs_google_name = account.name;
			Prefs.savePreferences();
			new AccountToastRunnable(gps).run();
		}), account);
		gps.uiHandler.post(new LoginSuccessRunnable(gps, account.name, requestCode, intent));
	}

	// ------------------------------------------------------------ maps

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		locationChangedListener = listener;
	}

	@Override
	public void deactivate() {
		locationChangedListener = null;
	}

	/** A long touch on a map pauses following: the follow buttons appear. */
	@Override
	public void onDone() {
		if (followLayout != null) {
			followLayout.setVisibility(View.VISIBLE);
		}
		if (cgFollowLayout != null) {
			cgFollowLayout.setVisibility(View.VISIBLE);
		}
	}

	/** Both maps are ready: wires their buttons and shows the custom grid over the grid map. */
	void initMapViews() {
		setMapButtons(followButton, myLocationButton, locateButton);
		customGridButton.setOnClickListener(new CustomGridToggleClickListener(this));
		if (customGridView != null && customGrid.gridView != null) {
			setMapButtons(cgFollowButton, cgMyLocationButton, cgPauseFollowButton);
			cgCustomGridButton.setOnClickListener(new CustomGridToggleClickListener2(this));
			ViewGroup page = (ViewGroup) getSupportFragmentManager().findFragmentById(R.id.map_cg).getView().getParent();
			page.addView(customGridView);
			customGrid.initLabels();
		}
		if (googleMap != null && googleMap.getUiSettings() != null) {
			googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		}
		hasResult = true;
	}

	private void setMapButtons(Button follow, ImageButton myLocation, ImageButton pause) {
		follow.setOnClickListener(new GpsFollowClickListener(this));
		myLocation.setOnClickListener(new GpsMyLocationClickListener(this));
		pause.setOnClickListener(new FollowPauseClickListener(this));
	}

	void refreshMap() {
		if (primaryMapManager != null) {
			primaryMapManager.refresh();
		}
		if (secondaryMapManager != null) {
			secondaryMapManager.refresh();
		}
	}

	/** Tiles and offline maps are drawn over the Google map; NORMAL shows the base map alone. */
	void switchMapType(MapType type) {
		if (type == MapType.offline) {
			mapController.setMapType2(MapType2.Offline);
		}
		if (primaryMapManager == null) {
			return;
		}
		if (type == MapType.TILE) {
			primaryMapManager.addOsmOverlay(primaryMapManager.zoomLevel);
		} else {
			primaryMapManager.removeOsmOverlay();
		}
	}

	/** Map type from the drawer: ids below 100 are Google map types, others tile sources. */
	void onMapLayerSelection(DrawerGroup group, int id) {
		selectMapType(id);
	}

	void onMapLayerSelection(DrawerItem item, int id) {
		selectMapType(id);
	}

	private void selectMapType(int id) {
		if (googleMap == null) {
			return;
		}
		AppConfig.savedMapType = id;
		mapController.setMapType2(MapType2.fromValue(id));
		if (id < 100) {
			googleMap.setMapType(id);
			switchMapType(MapType.NORMAL);
		} else {
			googleMap.setMapType(0);
			switchMapType(MapType.TILE);
		}
		drawerLayout.closeDrawers();
	}

	void setMapMode(int mode) {
		applyMapMode(mode, 0f);
	}

	/**
	 * 0 follows the position, 1 shows the whole track, 2 stays put, 3 shows positionProvider
	 * (at the given zoom, 0 keeps the current one).
	 */
	void applyMapMode(int mode, float zoom) {
		Prefs.prefs_map_Follow = mode == 3 ? 0 : mode;
		if (mode == 3 && positionProvider != null) {
			MyTouchableWrapper.activateBlock();
			uiHandler.post(zoom > 0 ? new GotoLocationRunnable(this, positionProvider.latitude, positionProvider.longitude)
					: new GotoPositionRunnable(this, positionProvider.latitude, positionProvider.longitude));
		} else {
			MyTouchableWrapper.deactivateBlock();
		}
		if (zoom > 0) {
			AppConfig.defaultZoom = zoom;
		}
		refreshManagers();
	}

	void setMapFollow(int pos) {
		Prefs.prefs_map_Follow = pos;
		refreshManagers();
	}

	void setMapBearing(int pos) {
		Prefs.prefs_map_Bearing = pos;
		refreshManagers();
	}

	void setMapTilt(int pos) {
		Prefs.prefs_map_Tilt = pos;
		refreshManagers();
	}

	void setMapZoom(int pos) {
		Prefs.prefs_map_Zoom = pos;
		refreshManagers();
	}

	/** The map managers and the mapsforge map take the follow, bearing, tilt and zoom modes from the settings. */
	private void refreshManagers() {
		Prefs.savePreferences();
		mapController.trackMode = LogMode.values()[Prefs.prefs_map_Follow];
		mapController.positionMode = FixSource.values()[Prefs.prefs_map_Bearing];
		mapController.centerMode = UpdateMode.values()[Prefs.prefs_map_Tilt];
		mapController.autoMode = AutoMode.values()[Prefs.prefs_map_Zoom];
		for (MapController2 m : new MapController2[] { primaryMapManager, secondaryMapManager }) {
			if (m != null) {
				m.trackMode = LogMode.values()[Prefs.prefs_map_Follow];
				m.markerMode = FixSource.values()[Prefs.prefs_map_Bearing];
				m.tiltMode = UpdateMode.values()[Prefs.prefs_map_Tilt];
				m.zoomMode = AutoMode.values()[Prefs.prefs_map_Zoom];
			}
		}
		refreshMap();
	}

	/** The page now shown: map pages refresh their map. */
	void sendNavigationLayout(int page) {
		currentTab = page;
		if (page > 0) {
			refreshMap();
		}
	}

	// ------------------------------------------------------------ drawer

	/** Map layers: the Google map types and, when the service offers them, the tile sources. */
	void prepareDrawer() {
		if (!layersById.isEmpty()) {
			return;
		}
		addLayer(GoogleMap.MAP_TYPE_NORMAL, R.string.regular_view);
		addLayer(GoogleMap.MAP_TYPE_SATELLITE, R.string.satelite_view);
		addLayer(GoogleMap.MAP_TYPE_HYBRID, R.string.hybrid_view);
		addLayer(GoogleMap.MAP_TYPE_TERRAIN, R.string.terrain_view);
		addLayer(MapType2.Mapnik.getValue(), R.string.osm_view);
	}

	private void addLayer(int id, int title) {
		DrawerGroup group = new DrawerGroup(id, getString(title), R.drawable.track_dlg, false, null);
		group.setSelected(id == AppConfig.savedMapType);
		layersById.put(id, group);
	}

	void refreshDrawer() {
		if (layerStore != null) {
			layerStore.notifyDataSetChanged();
		}
	}

	// ------------------------------------------------------------ menus and actions

	private void buildActionList() {
		actionList.add(this, R.string.StartLog, android.R.drawable.ic_media_play);
		actionList.add(this, R.string.PauseLog, android.R.drawable.ic_media_pause);
		actionList.add(this, R.string.Append, android.R.drawable.ic_menu_add);
		actionList.add(this, R.string.Mark, android.R.drawable.ic_menu_myplaces);
		actionList.add(this, R.string.MapView, android.R.drawable.ic_menu_mapmode);
		actionList.add(this, R.string.OpenMap, android.R.drawable.ic_menu_agenda);
		actionList.add(this, R.string.SatelliteView, android.R.drawable.ic_menu_compass);
		actionList.add(this, R.string.Prefs, android.R.drawable.ic_menu_preferences);
		actionList.add(this, R.string.LogOn, android.R.drawable.ic_menu_share);
		actionList.add(this, R.string.DBAuth, android.R.drawable.ic_menu_upload);
		actionList.add(this, R.string.About, android.R.drawable.ic_menu_info_details);
		actionList.add(this, R.string.ReStart, android.R.drawable.ic_menu_rotate);
		actionList.add(this, R.string.exit, android.R.drawable.ic_menu_close_clear_cancel);
	}

	/** Icon of an action: the action list's entry, else a fixed icon; 0 for none. */
	public int getActionIcon(int id) {
		for (MenuItem2 item : actionList.items) {
			if (item.getExtra() == id) {
				return item.getIcon();
			}
		}
		if (id == R.string.Background || id == R.string.Broadcast || id == R.string.RemoteCFG) {
			return android.R.drawable.ic_menu_manage;
		}
		if (id == R.string.SatelliteView) {
			return android.R.drawable.ic_menu_compass;
		}
		if (id == R.string.ChangeTrigger || id == R.string.ChangeCategory) {
			return android.R.drawable.ic_menu_edit;
		}
		return 0;
	}

	/** QuickControl: the bar's eight buttons run the actions set in prefs_b1_id .. prefs_b8_id. */
	void buildQuickControlMenu(View bar) {
		int[] ids = { Prefs.prefs_b1_id, Prefs.prefs_b2_id, Prefs.prefs_b3_id, Prefs.prefs_b4_id,
				Prefs.prefs_b5_id, Prefs.prefs_b6_id, Prefs.prefs_b7_id, Prefs.prefs_b8_id };
		ViewGroup group = (ViewGroup) bar;
		group.removeAllViews();
		quickControlViews.clear();
		for (int i = 0; i < ids.length; i++) {
			Button button = new Button(this);
			button.setText(ids[i] != 0 ? getString(ids[i]) : "+");
			button.setTextSize(10f);
			button.setOnClickListener(new IndexClickListener(this, ids[i]));
			button.setOnLongClickListener(new QuickControlLongClickListener(this));
			group.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			quickControlViews.put(i + 1, button);
		}
	}

	/** The QuickControl bar was changed: it is built anew. */
	void onItemClick(View bar) {
		buildQuickControlMenu(bar);
	}

	@Override
	public void onItemClick(MenuItem2 item) {
		handleMenuItem(item.getExtra());
	}

	/**
	 * A long press on Start log offers a start with the defaults or the start dialog, while a log
	 * runs a restart or a new configuration; on Map view it resets or clears the shown track.
	 */
	@Override
	public void onItemLongClick(MenuItem2 item) {
		if (gpsService == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(item.getCaption());
		if (item.getExtra() == R.string.StartLog && gpsService.logging) {
			builder.setPositiveButton(R.string.restart, new ResetAndStartClickListener(this));
			builder.setNeutralButton(R.string.change, new StopAndConfigClickListener(this));
		} else if (item.getExtra() == R.string.StartLog) {
			builder.setPositiveButton(R.string.StartLog, new GpsServiceStartClickListener(this));
			builder.setNeutralButton(R.string.change, new ConfirmServiceClickListener(this));
		} else if (item.getExtra() == R.string.MapView) {
			builder.setItems(new String[] { "Reset", "Clear track" }, new TrackResetClickListener(this));
		} else {
			return;
		}
		builder.setNegativeButton(R.string.cancel, new GpsNoopDialogListener(this));
		builder.setOnCancelListener(new CancelListener3(this));
		builder.show();
	}

	/** A list to choose one setting from, for the slide menu's map entries. */
	private void choose(int title, CharSequence[] items, android.content.DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setItems(items, listener);
		builder.setNegativeButton(R.string.cancel, new GpsCancelClickListener(this));
		builder.setOnCancelListener(new GpsNoopCancelListener(this));
		builder.show();
	}

	private static CharSequence[] names(Enum<?>[] values) {
		CharSequence[] names = new CharSequence[values.length];
		for (int i = 0; i < values.length; i++) {
			names[i] = values[i].name();
		}
		return names;
	}

	/** Titles that follow the service state: start/stop log and pause/resume. */
	void refreshMenuTitles() {
		if (gpsService == null) {
			return;
		}
		for (MenuItem2 item : actionList.items) {
			if (item.getExtra() == R.string.StartLog) {
				item.setCaption(getString(gpsService.logging ? R.string.StopLog : R.string.StartLog));
			} else if (item.getExtra() == R.string.PauseLog) {
				item.setCaption(getString(gpsService.paused ? R.string.ResumeLog : R.string.PauseLog));
			}
		}
		updateMenu();
	}

	void updateMenu() {
		currentTab = viewPager == null ? 0 : viewPager.getCurrentItem();
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.string.StartLog, 0, gpsService != null && gpsService.logging ? R.string.StopLog : R.string.StartLog)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, R.string.Mark, 0, R.string.Mark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, R.string.More, 0, R.string.More).setIcon(android.R.drawable.ic_menu_more).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		handleMenuItem(item.getItemId());
		return true;
	}

	/** An entry of the drawer's list. */
	void selectListItem(int position) {
		handleMenuItem(satelliteItems.get(position).getIndex());
		drawerLayout.closeDrawers();
	}

	public void runAction(int id) {
		handleMenuItem(id);
	}

	/** Runs one action, given by its R.string id (menus, QuickControl, grid, dialogs). */
	void handleMenuItem(int id) {
		if (id == R.string.More) {
			if (moreMenu.isShowing()) {
				moreMenu.dismiss();
			} else {
				moreMenu.show(viewPager);
			}
		} else if (id == R.string.StartLog) {
			if (gpsService == null) {
				return;
			}
			if (gpsService.logging) {
				gpsService.stopLogging(Prefs.prefs_stop_log_dlg);
			} else {
				AppConfig.showStartDialog(this, gpsService);
			}
			refreshMenuTitles();
		} else if (id == R.string.PauseLog) {
			if (gpsService != null) {
				gpsService.togglePauseResume();
				refreshMenuTitles();
			}
		} else if (id == R.string.Mark) {
			AppConfig.showNewPoiDialogSimple(this, gpsService, false);
		} else if (id == R.string.Append) {
			AppConfig.showLogChoice(this, gpsService);
		} else if (id == R.string.MapView) {
			new ThemeDialog().openMap(Prefs.prefs_map, "live", this);
		} else if (id == R.string.OpenMap) {
			startActivityForResult(new Intent(this, FileSelect.class), 10003);
		} else if (id == R.string.SatelliteView) {
			startActivity(new Intent(this, SatViewActivity.class));
		} else if (id == R.string.Prefs) {
			startActivityForResult(new Intent(this, Prefs.class), 10004);
		} else if (id == R.string.About) {
			AppHelper.showAbout(this, 2);
		} else if (id == R.string.LogOn && !Prefs.prefs_user.equals("") && gpsService != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(Prefs.prefs_user);
			builder.setPositiveButton("Log off", new LogoutClickListener(this));
			builder.setNegativeButton(R.string.cancel, new DismissClickListener(this));
			builder.show();
		} else if (id == R.string.LogOn) {
			uiHandler.post(new AccountLoginRunnable(this, new Intent(), Prefs.prefs_user));
		} else if (id == R.string.DBAuth) {
			com.dropbox.core.android.Auth.startOAuth2Authentication(this, AppConfig.getAppKey());
		} else if (id == R.string.Background) {
			Prefs.prefs_backgroundgps = !Prefs.prefs_backgroundgps;
			Prefs.savePreferences();
			reloadServiceSettings();
		} else if (id == R.string.Broadcast) {
			Prefs.prefs_broadcast = !Prefs.prefs_broadcast;
			GPSService.broadcastSent = false;
			Prefs.savePreferences();
			reloadServiceSettings();
		} else if (id == R.string.ChangeCategory) {
			String[] categories = AppConfig.getCategoryNames().toArray(new String[0]);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.ChangeCategory);
			builder.setItems(categories, new ArrayChoiceClickListener(this, categories));
			builder.show();
		} else if (id == R.string.ChangeTrigger) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.ChangeTrigger);
			builder.setItems(getResources().getStringArray(R.array.trigger), new OverwriteTriggerClickListener(this));
			builder.show();
		} else if (id == R.string.exit) {
			confirmExit();
		} else if (id == R.string.RealExit) {
			exitApp();
		} else if (id == R.string.ReStart) {
			restartApp();
		} else if (id == R.string.RemoteCFG) {
			showRemoteCfgDialog();
		} else if (id == R.string.FollowAuto) {
			choose(id, new CharSequence[] { getString(R.string.FollowOff), getString(R.string.FollowPos), getString(R.string.FollowTrack) },
					new GpsChoiceClickListener(this));
		} else if (id == R.string.MapMode) {
			choose(id, new CharSequence[] { getString(R.string.FollowOff), getString(R.string.FollowPos), getString(R.string.FollowTrack),
					getString(R.string.Search) }, new GpsChoiceClickListenerB(this));
		} else if (id == R.string.MapBearing) {
			choose(id, names(FixSource.values()), new GpsChoiceClickListenerC(this));
		} else if (id == R.string.MapTilt) {
			choose(id, names(UpdateMode.values()), new GpsChoiceClickListenerD(this));
		} else if (id == R.string.MapZoom) {
			choose(id, names(AutoMode.values()), new GpsChoiceClickListenerE(this));
		} else if (id == R.string.Search && gpsService != null) {
			EditText input = new EditText(this);
			AppConfig.showSearchDialog(this, input, new LocationSearchListener(this, input), new GpsNoopClickListener(this))
					.setOnCancelListener(new DialogCancelListener(this));
		} else if (id == R.string.DBInfo && gpsService != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.DBInfo);
			builder.setMessage("Source: " + gpsService.dataSource);
			builder.setPositiveButton("ReLoad", new ReloadDbClickListener(this));
			builder.setNeutralButton("ReCreate", new RecreateDbClickListener(this));
			builder.setNegativeButton(R.string.ok, new NoOpClickListener2(this));
			builder.setOnCancelListener(new GpsNoOpCancelAltListener(this));
			builder.show();
		}
	}

	private void reloadServiceSettings() {
		if (gpsService != null) {
			gpsService.reloadSettings();
		}
	}

	// ------------------------------------------------------------ results, exit, restart

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.logDebug(logTag, "onActivityResult " + requestCode + " / " + resultCode);
		if (resultCode == 20005 || resultCode == 20004) {
			uiHandler.post(new ReStartRunnable(this));
			return;
		}
		// A track picked in the list, or a map type of another viewer: back on the status page,
		// open the viewer for it.
		if (data != null && data.hasExtra("KMLPath") && !data.getBooleanExtra("calledByRunnable", false)) {
			uiHandler.post(new PagerResetResultRunnable(this, data, requestCode, resultCode));
			return;
		}
		if (data != null && data.hasExtra("KMLPath")) {
			new ThemeDialog().openMap(data.getIntExtra("newMapMode", Prefs.prefs_map), data.getStringExtra("KMLPath"), this);
		}
		Prefs.loadPreferences();
		buildQuickControlMenu(contentView2);
		refreshMenuTitles();
	}

	void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.exit);
		builder.setMessage(R.string.really_exit);
		builder.setPositiveButton(R.string.ok, new ExitConfirmListener(this));
		builder.setNegativeButton(R.string.cancel, new GpsNoOpClickListener(this));
		builder.show();
	}

	/** Stops the service and ends the app. */
	void exitApp() {
		altServiceBound = false;
		if (gpsService != null) {
			gpsService.shutdown();
		}
		stopService(new Intent(this, GPSService.class));
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** Stops the service and starts the app again half a second later. */
	private void restartApp() {
		Intent start = new Intent(this, GPS.class);
		PendingIntent pending = PendingIntent.getActivity(this, 0, start, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarms.set(AlarmManager.RTC, System.currentTimeMillis() + 500L, pending);
		exitApp();
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawers();
		} else {
			confirmExit();
		}
	}
}
