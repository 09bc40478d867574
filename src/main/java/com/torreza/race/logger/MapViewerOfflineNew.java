package com.torreza.race.logger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreza.DebugLog;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.radar.RadarActivity;

import java.util.List;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;

/**
 * Offline map screen (map modes 20 and up): the map file chosen in the settings, drawn by a
 * MyTMapsforgeFragment with the track, markers, geofence circles and finish line. A tap moves the
 * cursor, a long press opens the point menu; the info panels are those of the v2 viewer.
 */
public class MapViewerOfflineNew extends FragmentActivity implements ActionCallback {

	TextView sizeText, durationText, speedText, lengthText;
	TextView sizeText2, durationText2, speedText2, lengthText2;
	TextView sizeText3, durationText3, speedText3, lengthText3;
	TextView latText, lonText, utmText, latText2, lonText2, utmText2;
	TextView distText, distText2, addressText, addressText2;
	TextView altText, altText2, eleText, eleText2, dimText, dimText2;
	Rose rose1, rose2;
	ImageView iconView;
	Drawable recordDrawable, recordGreyDrawable;
	View[] panels;

	String logTag = "UGL_" + MapViewerOfflineNew.class.getSimpleName();
	GPSService gpsService;
	Handler handler = new Handler();
	Bundle savedState;
	String kmlPath = "";
	boolean liveMode = false;
	double pendingLat, pendingLon;
	// Info page of the last update pass, and the positions of the last place lookups.
	int savedIndex = -1;
	double unusedLatA, unusedLonA, unusedLatB, unusedLonB;
	// The update loops run while this is set.
	boolean runnablePending = false;
	boolean needsResize = false;
	boolean mapMissing = false;
	// Track searched for the point nearest to the cursor.
	List<GeoPosition> pendingTracks;
	int mapMode = -1;

	MyTMapsforgeFragment mapFragment;
	MapView mapView;
	Layers mapOverlays;
	Marker cursorPointer;
	Polyline trackLine;

	Runnable compassUpdateTask = new MapUpdateTask(this);
	Runnable loadTrackTask = new MapRedrawTask(this);
	private Runnable invalidateTask = new MapInvalidateTask(this);
	private ServiceConnection serviceConnection = new MapServiceConnection2(this);
	private boolean serviceBound = false;

	private FrameLayout rootLayout;
	private View mapFrame;
	private RotatingMapView compassView;
	private SensorManager sensorManager;
	private boolean compassEnabled = false;
	private CharSequence[] menuTitles;

	// Sits above the tile layer and below the markers: a tap moves the cursor, a long press opens
	// the point menu.
	private final Layer tapLayer = new Layer() {
		@Override
		public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
			// the panel's map size: the drawn area in metres and pixels
			if (gpsService == null) return;
			double lat = boundingBox.getCenterPoint().latitude;
			gpsService.viewWidthMeters = AppConfig.haversineDistance(lat, boundingBox.minLongitude, lat, boundingBox.maxLongitude, "meter");
			gpsService.viewHeightMeters = AppConfig.haversineDistance(boundingBox.minLatitude, 0, boundingBox.maxLatitude, 0, "meter");
			gpsService.viewWidthPixels = canvas.getWidth();
			gpsService.viewHeightPixels = canvas.getHeight();
		}

		@Override
		public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
			MapStyles.lastMovedPosition = tapLatLong;
			handler.post(new RefreshRunnable2(MapViewerOfflineNew.this));
			return true;
		}

		@Override
		public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
			MapStyles.lastMovedPosition = tapLatLong;
			handler.post(new ShowMenuRunnable(MapViewerOfflineNew.this));
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "onCreate");
		AppConfig.applyTheme(this);
		savedState = savedInstanceState;

		// The map frame with the panel of the v2 viewer on top; one info panel shows at a time.
		rootLayout = new FrameLayout(this);
		mapFrame = new FrameLayout(this);
		mapFrame.setId(View.generateViewId());
		rootLayout.addView(mapFrame);
		TransparentPanel panel = new TransparentPanel(this);
		panel.setClickable(true);
		panel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		panel.setOnClickListener(new ToggleModeListener(this));
		int[] layouts = { R.layout.transparentpanel_1_track_info, R.layout.transparentpanel_2_latlon,
				R.layout.transparentpanel_3_utm, R.layout.transparentpanel_4_headto, R.layout.transparentpanel_5_address,
				R.layout.transparentpanel_6_alti_elev, R.layout.transparentpanel_7_mapdim };
		panels = new View[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			panels[i] = getLayoutInflater().inflate(layouts[i], null);
			panel.addView(panels[i]);
		}
		rootLayout.addView(panel);
		setContentView(rootLayout);

		iconView = (ImageView) findViewById(R.id.icon);
		sizeText = (TextView) findViewById(R.id.text_size);
		durationText = (TextView) findViewById(R.id.text_duration);
		lengthText = (TextView) findViewById(R.id.text_length);
		speedText = (TextView) findViewById(R.id.text_speed);
		sizeText2 = (TextView) findViewById(R.id.text_size2);
		durationText2 = (TextView) findViewById(R.id.text_duration2);
		lengthText2 = (TextView) findViewById(R.id.text_length2);
		speedText2 = (TextView) findViewById(R.id.text_speed2);
		sizeText3 = (TextView) findViewById(R.id.text_size3);
		durationText3 = (TextView) findViewById(R.id.text_duration3);
		lengthText3 = (TextView) findViewById(R.id.text_length3);
		speedText3 = (TextView) findViewById(R.id.text_speed3);
		latText = (TextView) findViewById(R.id.text_lat);
		lonText = (TextView) findViewById(R.id.text_lon);
		latText2 = (TextView) findViewById(R.id.text_lat2);
		lonText2 = (TextView) findViewById(R.id.text_lon2);
		utmText = (TextView) findViewById(R.id.text_utm);
		utmText2 = (TextView) findViewById(R.id.text_utm2);
		distText = (TextView) findViewById(R.id.text_dist);
		distText2 = (TextView) findViewById(R.id.text_dist2);
		// The roses point at the destination and at the cursor.
		rose1 = (Rose) findViewById(R.id.icond);
		rose1.mode = 1;
		rose2 = (Rose) findViewById(R.id.icond2);
		rose2.mode = 2;
		addressText = (TextView) findViewById(R.id.text_a);
		addressText2 = (TextView) findViewById(R.id.text_a2);
		altText = (TextView) findViewById(R.id.text_alt);
		altText2 = (TextView) findViewById(R.id.text_alt2);
		eleText = (TextView) findViewById(R.id.text_ele);
		eleText2 = (TextView) findViewById(R.id.text_ele2);
		dimText = (TextView) findViewById(R.id.text_dim);
		dimText2 = (TextView) findViewById(R.id.text_dim2);
		recordDrawable = getResources().getDrawable(R.drawable.record);
		recordGreyDrawable = getResources().getDrawable(R.drawable.record_grey);

		compassView = new RotatingMapView(this, this);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		updateMenuTitles();

		mapFragment = new MyTMapsforgeFragment();
		getSupportFragmentManager().beginTransaction().add(mapFrame.getId(), mapFragment).commit();

		Intent serviceIntent = new Intent(this, GPSService.class);
		AppConfig.startServiceSafely(this, serviceIntent);
		serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppConfig.increaseForegroundCounter();
		// The update loop is restarted when the service is already bound; otherwise the service
		// connection starts it.
		if (gpsService != null && !runnablePending) {
			runnablePending = true;
			handler.postDelayed(compassUpdateTask, 100L);
		}
		handler.post(invalidateTask);
		if (gpsService != null && gpsService.compassMode) {
			enableCompass();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppConfig.decreaseForegroundCounter();
		runnablePending = false;
		handler.removeCallbacks(compassUpdateTask);
		disableCompass();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		runnablePending = false;
		if (serviceBound) {
			GPSService.onUnbind(logTag);
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("KMLPath", kmlPath);
		outState.putInt("newMapMode", AppConfig.dialogMode);
		super.onSaveInstanceState(outState);
	}

	/** A long touch on the map (MyTouchableWrapper) has already stopped the camera following; this screen shows no follow buttons. */
	@Override
	public void onDone() {
	}

	/**
	 * Rounds to four decimals, about 11 m of latitude.
	 */
	static double roundTo4Decimals(double d) {
		return Math.round(d * 10000D) / 10000D;
	}

	public final void setMapMode(int mode) {
		AppConfig.dialogMode = mode;
		applyMapMode();
	}

	/**
	 * Loads the offline map once per mode change, after the service is bound. The map then
	 * centres on the position handed in, or on the track.
	 */
	final void applyMapMode() {
		if (gpsService == null || mapMode == AppConfig.dialogMode) {
			return;
		}
		mapMode = AppConfig.dialogMode;
		getSupportFragmentManager().executePendingTransactions();
		mapFragment.setService(gpsService, null);
		mapFragment.trackMode = LogMode.off; // the viewer's own follow (MapUpdateTask) moves the map, a redraw keeps it
		mapFragment.applyMapType(MapType2.Offline, Prefs.prefs_offline_map);
		mapView = mapFragment.mapView;
		mapOverlays = mapView.getLayerManager().getLayers();
		cursorPointer = MapStyles.createCenteredMarker(this, R.drawable.prev_pointer, MapStyles.lastMovedPosition);
		trackLine = null;
		loadTrack();
		if (pendingLat != 0D && pendingLon != 0D) {
			showLocation(new GeoPosition(pendingLat, pendingLon, 0D).getLocation());
		} else {
			zoomToTrack();
		}
	}

	/**
	 * Redraws the track; with trackLine cleared the fragment rebuilds every layer. The cursor and
	 * the tap layer are put back when a rebuild removed them.
	 */
	final void loadTrack() {
		if (mapView == null || gpsService == null) {
			return;
		}
		if (trackLine == null) {
			mapFragment.resetTrackLayer();
		}
		mapFragment.setLiveAndLoad(liveMode, false);
		trackLine = mapFragment.trackLayer;
		pendingTracks = liveMode ? gpsService.livePath : gpsService.storedPath;
		if (!mapOverlays.contains(tapLayer)) {
			mapOverlays.add(Math.min(1, mapOverlays.size()), tapLayer);
		}
		if (!mapOverlays.contains(cursorPointer)) {
			mapOverlays.add(cursorPointer);
		}
	}

	final void zoomToTrack() {
		if (mapView != null) {
			mapFragment.centerOnTrack(false);
		}
	}

	final void showLocation(Location location) {
		if (mapView != null) {
			mapFragment.setPosition(location, false);
		}
	}

	/**
	 * Stops the update loops before the viewer finishes.
	 */
	final void releaseMap() {
		runnablePending = false;
		handler.removeCallbacks(compassUpdateTask);
		mapView = null;
	}

	/**
	 * AppConfig.infoMode picks the one visible panel.
	 */
	final void showActivePanel() {
		for (int i = 0; i < panels.length; i++) {
			panels[i].setVisibility(i == AppConfig.infoMode ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Titles of the menu dialog; the logging, follow and compass entries follow their state.
	 */
	final void updateMenuTitles() {
		boolean logging = gpsService != null && gpsService.isLogging;
		int follow = R.string.FollowOff;
		if (Prefs.prefs_auto_follow == 1) {
			follow = R.string.FollowPos;
		} else if (Prefs.prefs_auto_follow == 2) {
			follow = R.string.FollowTrack;
		}
		boolean compass = gpsService != null && gpsService.compassMode;
		menuTitles = new CharSequence[] { getString(logging ? R.string.StopLog : R.string.StartLog),
				getString(R.string.Mark), getString(R.string.ShowPOI), getString(R.string.SatView),
				getString(R.string.CurrentPos), getString(R.string.CenterTrack), getString(R.string.Search),
				getString(R.string.ShowHide), getString(follow),
				getString(compass ? R.string.ToggleCompass_ON : R.string.ToggleCompass) };
	}

	private void showMenu() {
		updateMenuTitles();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(menuTitles, new ItemSelectListener(this));
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.string.More, 0, R.string.More).setIcon(android.R.drawable.ic_menu_more)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		showMenu();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * item is the position in the menu dialog built from menuTitles.
	 */
	final void handleMenuAction(int item) {
		if (gpsService == null) {
			return;
		}
		switch (item) {
		case 0:
			if (gpsService.isLogging) {
				kmlPath = gpsService.currentKmlPath;
				gpsService.stopLogging(Prefs.prefs_stop_log_dlg);
			} else {
				AppConfig.showStartDialog(this, gpsService);
			}
			break;
		case 1:
			handler.post(new LongTapRunnable(this));
			break;
		case 2:
			startActivityForResult(new Intent(this, TabPOILayerManager.class), 10002);
			break;
		case 3:
			// The first two entries are actions, the map files follow.
			String[] files = Prefs.getMapsDir().list(new MapFileFilter2(this));
			if (files == null) {
				files = new String[0];
			}
			IconMenuAdapter fileMenu = new IconMenuAdapter(this);
			fileMenu.setItemClickListener(new OfflineMapClickListener(this, files));
			int counter = 0;
			fileMenu.addItemWithLabel(counter++, R.drawable.track_dlg, getString(R.string.change_map_type));
			fileMenu.addItemWithLabel(counter++, R.drawable.track_dlg, "Render theme");
			for (String file : files) {
				fileMenu.addItemWithLabel(counter++, R.drawable.track_dlg, file);
			}
			fileMenu.showDialogWithTitleRes(R.string.SatView);
			break;
		case 4:
			showLocation(AppConfig.getLastLocation());
			break;
		case 5:
			zoomToTrack();
			break;
		case 6:
			EditText input = new EditText(this);
			AppConfig.showSearchDialog(this, input, new AddressSearchListener(this, input), new NoOpClickListener3(this));
			break;
		case 7:
			boolean[] checked = { gpsService.routeVisible, gpsService.secondLayerVisible,
					gpsService.thirdLayerVisible, gpsService.fourthLayerVisible };
			AppConfig.showLayerDialog(this, checked, new LayerChoiceListener2(this), new CancelListener4(this));
			break;
		case 8:
			AppConfig.showFollowDialog(this, new AutoFollowListener(this));
			break;
		case 9:
			gpsService.compassMode = !gpsService.compassMode;
			if (gpsService.compassMode) {
				enableCompass();
			} else {
				disableCompass();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The map turns against the heading inside the rotating view; the panel stays on top.
	 */
	private void enableCompass() {
		if (!compassEnabled) {
			AppConfig.turnWithCompass(true, rootLayout, mapFrame, compassView, sensorManager);
			compassEnabled = true;
		}
	}

	private void disableCompass() {
		if (compassEnabled) {
			AppConfig.turnWithCompass(false, rootLayout, mapFrame, compassView, sensorManager);
			compassEnabled = false;
		}
	}

	/**
	 * A result that arrives before the map is ready is handled again once it is. Code 0 moves the
	 * map to the picked point, 1 makes it the destination and 2 opens the radar for it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mapView == null) {
			if (!isFinishing()) {
				handler.postDelayed(new ActivityResultRunnable3(this, requestCode, resultCode, data), 500L);
			}
			return;
		}
		trackLine = null;
		loadTrack();
		if (data == null || data.getExtras() == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		GeoPosition point = new GeoPosition(bundle.getDouble("Lat"), bundle.getDouble("Lon"), 0D);
		if (resultCode == 0) {
			showLocation(point.getLocation());
		} else if (resultCode == 1) {
			AppConfig.setPreviousDestination(point);
		} else if (resultCode == 2) {
			Intent intent = new Intent(this, RadarActivity.class);
			intent.putExtra("latitude", (float) point.latitude);
			intent.putExtra("longitude", (float) point.longitude);
			intent.putExtra("name", bundle.getString("Name"));
			startActivity(intent);
		}
	}
}
