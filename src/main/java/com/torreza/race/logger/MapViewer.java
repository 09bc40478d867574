package com.torreza.race.logger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.overlay.ScaleBarOverlay;

/**
 * Legacy map screen, map modes 0 to 4: Google map and satellite on the Maps add-on view, OSM
 * Mapnik and Bing road and aerial tiles on an osmdroid view, with the track, POIs, position,
 * compass and scale overlays and the info panels.
 */
public class MapViewer extends MapActivity {

	String tag = "UGL_" + MapViewer.class.getSimpleName();
	GPSService service;
	boolean isLive = false;
	String kmlPath = "";
	double targetLatitude, targetLongitude;
	Bundle savedState;
	// Set when the scale bar must be placed and the map centred on the cursor again.
	boolean layoutPending = false;
	// The info panel loop runs while this is set.
	boolean updatesRunning = false;
	Handler handler = new Handler();
	Runnable infoUpdater = new InfoPanelUpdater(this);
	Runnable longPressRunnable = new LongTapMenu(this);
	private Runnable mapSetupTask = new MapSetupRunnable(this);
	// Info mode of the last panel pass, and the positions of the last place lookups.
	int lastInfoMode = -1;
	double lastCursorLatitude, lastCursorLongitude, lastPositionLatitude, lastPositionLongitude;
	// Track searched for the point nearest to the cursor; null searches the service's track.
	List<GeoPosition> referenceTrack;

	CompassLayout compassView;
	MapView mainMapView;
	org.osmdroid.views.MapView osmMapView;
	View activeMapView;
	MyLocationOverlay myLocationOverlay;
	ScaleBar scaleOverlay;
	ScaleBarOverlay osmScaleOverlay;

	TextView titleText, timeText, distanceText, speedText, movingTimeText, spacerText;
	TextView distanceImperialText, speedImperialText, totalTimeText;
	TextView extraDistanceText, extraSpeedText, extraElevationText;
	TextView positionCoordsText, positionCoordsAltText, cursorCoordsText, cursorCoordsAltText;
	TextView positionGridText, cursorGridText, poiDistanceText, cursorDistanceText;
	TextView positionAddressText, cursorAddressText;
	TextView positionAltitudeText, positionElevationText, cursorAltitudeText, cursorElevationText;
	TextView mapExtentText, mapExtentImperialText;
	ImageView modeIcon;
	Drawable trackIcon, liveIcon;
	private View[] panels;

	private ServiceConnection serviceConnection = new MapServiceConnection(this);
	private boolean serviceBound = false;
	private FrameLayout rootLayout;
	private FrameLayout mapFrame;
	private SensorManager sensorManager;
	private boolean compassEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.logDebug(tag + AppConfig.cycleSuffix, "onCreate");
		AppConfig.applyTheme(this);
		savedState = savedInstanceState;

		// The map frame with the info panels of the v2 viewer on top; one shows at a time.
		rootLayout = new FrameLayout(this);
		mapFrame = new FrameLayout(this);
		rootLayout.addView(mapFrame);
		TransparentPanel panel = new TransparentPanel(this);
		panel.setClickable(true);
		panel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		panel.setOnClickListener(new ZoomCycleClickListener(this));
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

		// Rows of the track panel: live or track values, their imperial forms, lap and extras.
		modeIcon = (ImageView) findViewById(R.id.icon);
		titleText = (TextView) findViewById(R.id.text_size);
		timeText = (TextView) findViewById(R.id.text_duration);
		distanceText = (TextView) findViewById(R.id.text_length);
		speedText = (TextView) findViewById(R.id.text_speed);
		spacerText = (TextView) findViewById(R.id.text_size2);
		movingTimeText = (TextView) findViewById(R.id.text_duration2);
		distanceImperialText = (TextView) findViewById(R.id.text_length2);
		speedImperialText = (TextView) findViewById(R.id.text_speed2);
		totalTimeText = (TextView) findViewById(R.id.text_size3);
		extraElevationText = (TextView) findViewById(R.id.text_duration3);
		extraDistanceText = (TextView) findViewById(R.id.text_length3);
		extraSpeedText = (TextView) findViewById(R.id.text_speed3);
		positionCoordsText = (TextView) findViewById(R.id.text_lat);
		positionCoordsAltText = (TextView) findViewById(R.id.text_lon);
		cursorCoordsText = (TextView) findViewById(R.id.text_lat2);
		cursorCoordsAltText = (TextView) findViewById(R.id.text_lon2);
		positionGridText = (TextView) findViewById(R.id.text_utm);
		cursorGridText = (TextView) findViewById(R.id.text_utm2);
		poiDistanceText = (TextView) findViewById(R.id.text_dist);
		cursorDistanceText = (TextView) findViewById(R.id.text_dist2);
		((Rose) findViewById(R.id.icond)).mode = 1;
		((Rose) findViewById(R.id.icond2)).mode = 2;
		positionAddressText = (TextView) findViewById(R.id.text_a);
		cursorAddressText = (TextView) findViewById(R.id.text_a2);
		positionAltitudeText = (TextView) findViewById(R.id.text_alt);
		positionElevationText = (TextView) findViewById(R.id.text_ele);
		cursorAltitudeText = (TextView) findViewById(R.id.text_alt2);
		cursorElevationText = (TextView) findViewById(R.id.text_ele2);
		mapExtentText = (TextView) findViewById(R.id.text_dim);
		mapExtentImperialText = (TextView) findViewById(R.id.text_dim2);
		trackIcon = getResources().getDrawable(R.drawable.record_grey);
		liveIcon = getResources().getDrawable(R.drawable.record);

		compassView = new CompassLayout(this, this);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mainMapView = new MapView(this, null);
		osmMapView = new org.osmdroid.views.MapView(this, 256);
		osmMapView.setBuiltInZoomControls(true);
		osmMapView.setMultiTouchControls(true);
		activeMapView = mainMapView;
		mapFrame.addView(activeMapView);

		Intent serviceIntent = new Intent(this, GPSService.class);
		AppConfig.startServiceSafely(this, serviceIntent);
		serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppConfig.increaseForegroundCounter();
		if (myLocationOverlay != null) {
			myLocationOverlay.enableMyLocation();
			myLocationOverlay.enableCompass();
		}
		if (service != null && !updatesRunning) {
			updatesRunning = true;
			handler.postDelayed(infoUpdater, 100);
		}
		if (service != null && service.compassMode) {
			enableCompass();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppConfig.decreaseForegroundCounter();
		updatesRunning = false;
		handler.removeCallbacks(infoUpdater);
		if (myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
			myLocationOverlay.disableCompass();
		}
		disableCompass();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (serviceBound) {
			GPSService.onUnbind(tag);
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

	/**
	 * Rounds to four decimals, about 11 m of latitude.
	 */
	static double roundCoordinate(double d) {
		return Math.round(d * 10000D) / 10000D;
	}

	/**
	 * Modes 0 and 1 show the Google map or satellite view, 2 OSM Mapnik, 3 and 4 Bing road and
	 * aerial tiles.
	 */
	final void setMapMode(int mode) {
		AppConfig.dialogMode = mode;
		View next;
		if (mode <= 1) {
			mainMapView.setSatellite(mode == 1);
			next = mainMapView;
		} else {
			ITileSource source = TileSourceFactory.MAPNIK;
			if (mode == 3) {
				source = new BingTileSource("BingMap", "r");
			} else if (mode == 4) {
				source = new BingTileSource("BingSat", "a");
			}
			osmMapView.setTileSource(source);
			next = osmMapView;
		}
		if (next != activeMapView) {
			mapFrame.removeView(activeMapView);
			activeMapView = next;
			mapFrame.addView(activeMapView);
		}
		activeMapView.invalidate();
	}

	/**
	 * Sets up the overlays of both map views once the service is bound.
	 */
	final void initMapView() {
		if (myLocationOverlay != null) {
			return;
		}
		myLocationOverlay = new CompassOverlay(this, this, mainMapView);
		scaleOverlay = new ScaleBar();
		osmScaleOverlay = new ScaleBarOverlay(this);
		mainMapView.getController().setZoom(15);
		osmMapView.getController().setZoom(15);
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();
		myLocationOverlay.runOnFirstFix(new CenterOnLocationRunnable(this));
	}

	/**
	 * Puts the route, POI, position, compass and scale overlays on the map views.
	 */
	final void showOverlays() {
		List<Overlay> google = mainMapView.getOverlays();
		google.clear();
		google.add(new GoogleRouteOverlay(this));
		google.add(new CurrentPositionOverlay(this));
		google.add(myLocationOverlay);
		google.add(scaleOverlay);
		List<org.osmdroid.views.overlay.Overlay> osm = osmMapView.getOverlays();
		osm.clear();
		osm.add(new OsmRouteOverlay(this, this));
		osm.add(new MapLocationOverlay2(this, this));
		osm.add(new OsmPositionOverlay(this, this));
		osm.add(osmScaleOverlay);
		updateDisplay();
		handler.postDelayed(mapSetupTask, 500);
	}

	/**
	 * Shows the info panel of AppConfig.infoMode and places the scale bar again.
	 */
	final void updateDisplay() {
		for (int i = 0; i < panels.length; i++) {
			panels[i].setVisibility(i == AppConfig.infoMode ? View.VISIBLE : View.GONE);
		}
		if (scaleOverlay != null) {
			layoutPending = true;
			handler.post(mapSetupTask);
		}
	}

	final void refreshMap() {
		activeMapView.invalidate();
	}

	final void centerOnLocation(Location location) {
		if (location != null) {
			centerOn(new GeoPosition(location.getLatitude(), location.getLongitude(), 0D));
		}
	}

	final void centerOnCursor() {
		if (AppConfig.currentPoint != null) {
			centerOn(AppConfig.currentPoint);
		}
	}

	private void centerOn(GeoPosition position) {
		if (activeMapView.equals(mainMapView)) {
			mainMapView.getController().animateTo(position.getGeoPoint());
		} else {
			osmMapView.getController().animateTo(position.getOsmGeoPoint());
		}
	}

	private void showMenu() {
		boolean logging = service != null && service.isLogging;
		CharSequence[] items = { getString(logging ? R.string.StopLog : R.string.StartLog), getString(R.string.Mark),
				getString(R.string.ShowPOI), getString(R.string.SatView), getString(R.string.CurrentPos),
				getString(R.string.Search), getString(R.string.ShowHide), getString(R.string.FollowAuto),
				getString(R.string.ToggleCompass) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogItemClickListener(this));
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
	 * choice is the position in the menu dialog built in showMenu.
	 */
	final void handleDialogChoice(int choice) {
		if (service == null) {
			return;
		}
		switch (choice) {
		case 0:
			if (service.isLogging) {
				kmlPath = service.currentKmlPath;
				service.stopLogging(Prefs.prefs_stop_log_dlg);
			} else {
				AppConfig.showStartDialog(this, service);
			}
			break;
		case 1:
			AppConfig.showNewPoiDialog(this, service, false, handler, new MapViewerRunnable(this));
			break;
		case 2:
			startActivityForResult(new Intent(this, TabPOILayerManager.class), 10002);
			break;
		case 3:
			ThemeDialog mapMenu = new ThemeDialog();
			mapMenu.setItemClickListener(new MapModeClickListener(this));
			mapMenu.showMapMenu(AppConfig.dialogMode, kmlPath, this, MapViewer.class, false);
			break;
		case 4:
			centerOnLocation(AppConfig.getLastLocation());
			break;
		case 5:
			EditText input = new EditText(this);
			AppConfig.showSearchDialog(this, input, new LocationSearchListener2(this, input), new CancelDialogClickListener(this));
			break;
		case 6:
			boolean[] checked = { service.routeVisible, service.showMainPois, service.showUserPois,
					service.showTrackPois };
			AppConfig.showLayerDialog(this, checked, new LayerChoiceListener(this), new NoOpDialogClickListener(this));
			break;
		case 7:
			AppConfig.showFollowDialog(this, new AutoFollowClickListener(this));
			break;
		case 8:
			service.compassMode = !service.compassMode;
			if (service.compassMode) {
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
	 * The map turns against the heading inside the compass layout; the panel stays on top.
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
	 * A result that arrives before the service is bound is handled again once it is. Code 0
	 * centres on the picked point, 1 makes it the destination and 2 opens the radar for it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (service == null) {
			if (!isFinishing()) {
				handler.postDelayed(new ActivityResultRunnable2(this, requestCode, resultCode, data), 500);
			}
			return;
		}
		refreshMap();
		if (data == null || data.getExtras() == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		GeoPosition point = new GeoPosition(bundle.getDouble("Lat"), bundle.getDouble("Lon"), 0D);
		if (resultCode == 0) {
			centerOn(point);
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

	/**
	 * Bing tiles, addressed by quadkey; kind "r" is the road map, "a" the aerial view.
	 */
	static final class BingTileSource extends OnlineTileSourceBase {
		private final String kind;

		BingTileSource(String name, String kind) {
			super(name, ResourceProxy.string.unknown, 1, 19, 256, ".jpeg",
					new String[] { "http://ecn.t0.tiles.virtualearth.net/tiles/" });
			this.kind = kind;
		}

		@Override
		public String getTileURLString(MapTile tile) {
			StringBuilder quadKey = new StringBuilder();
			for (int i = tile.getZoomLevel(); i > 0; i--) {
				int mask = 1 << (i - 1);
				quadKey.append((char) ('0' + ((tile.getX() & mask) != 0 ? 1 : 0) + ((tile.getY() & mask) != 0 ? 2 : 0)));
			}
			return getBaseUrl() + kind + quadKey + mImageFilenameEnding + "?g=1";
		}
	}

	/**
	 * Scale bar of the Google map view: a bar a quarter of the view wide, labelled with the
	 * ground distance it covers at the map centre.
	 */
	static final class ScaleBar extends Overlay {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private boolean visible = false;
		private int x, y;

		ScaleBar() {
			paint.setStrokeWidth(3f);
			paint.setTextSize(24f);
		}

		void setVisible(boolean visible) {
			this.visible = visible;
		}

		void setPosition(int x, int y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			if (!visible || shadow || mapView.getWidth() == 0) {
				return;
			}
			int length = mapView.getWidth() / 4;
			double latitude = mapView.getMapCenter().getLatitudeE6() / 1E6;
			double meters = mapView.getLongitudeSpan() / 1E6 * length / mapView.getWidth() * 111320D
					* Math.cos(Math.toRadians(latitude));
			canvas.drawLine(x, y, x + length, y, paint);
			canvas.drawText(meters >= 1000 ? Math.round(meters / 100) / 10D + " km" : Math.round(meters) + " m", x, y - 6, paint);
		}
	}
}
