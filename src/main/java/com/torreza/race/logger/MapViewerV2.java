/*
 * Shows a GoogleMap with a strip of seven stacked info panels above it, binds to GPSService, and
 * routes every menu, key and dialog action to the map, the service or other screens. onCreate
 * builds a FrameLayout that holds the map layout and, on top, the panel, then starts and binds the
 * service either here or in onResume, depending on Prefs.prefs_alt_service_bind. initMap needs
 * googleMap and gpsService to be set first; it creates the MapController2, shows the chosen panel
 * and posts delayedInit. Action bar items, slide-menu entries and dialogs all use string resource
 * ids as action codes and end in handleMenuAction. The requested map type lives in
 * AppConfig.dialogMode and the applied one in mapMode; applyMapType brings the two into line.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.radar.RadarActivity;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.LocationSource.OnLocationChangedListener;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class MapViewerV2 extends FragmentActivity implements SensorListener, MenuListener, LocationSource {

  /**
   * Views of the track-info panel, looked up in onCreate; the 2 and 3 suffixes are further views
   * from the same panel layout.
   */
  TextView sizeText, durationText, speedText, lengthText;
  TextView sizeText2, durationText2, speedText2, lengthText2;
  TextView sizeText3, durationText3, speedText3, lengthText3;
  TextView latText, lonText, utmText;
  TextView latText2, lonText2, utmText2;

  TextView distText;
  TextView distText2;
  /**
   * The two roses come from the heading panel; onCreate gives them mode 1 and mode 2.
   */
  Rose headingRose;
  Rose headingRose2;

  TextView addressText;
  TextView addressText2;

  TextView altText;
  TextView altText2;
  TextView elevText;
  TextView elevText2;
  TextView dimText;
  TextView dimText2;

  /**
   * mapLayout and panel are the two children of rootLayout, and panel is always added after the
   * map so it draws on top. applyMapType and the compass methods remove both and add them back in
   * that same order.
   */
  View mapLayout;
  TransparentPanel panel;
  FrameLayout rootLayout;

  /**
   * One view per AppConfig.infoMode value from 0 to 6; showInfoPanel makes at most one of them
   * visible.
   */
  View trackInfoPanel;
  View latLonPanel;
  View utmPanel;
  View headingPanel;
  View addressPanel;
  View altElevPanel;
  View mapDimPanel;
  /**
   * Holds mapLayout only while compassEnabled is true; otherwise it is not in the view tree.
   */
  private RotatingMapLayout compassView;
  /**
   * Action bar items stay null until onCreateOptionsMenu runs, and they remain null when the
   * action bar is not supported, so each use checks for null.
   */
  MenuItem startLogItem = null;
  MenuItem satViewItem = null;
  MenuItem markItem = null;
  MenuItem showPoiItem = null;
  /**
   * Kept so refreshLogMenuTitle can switch its caption between start and stop.
   */
  MenuItem2 startEntry;
  MenuItem followItem = null;
  MenuItem miniCompassItem = null;
  MenuItem toggleCompassItem = null;
  /**
   * Null until the service connection fills it in; with alternate binding, unbindGpsService sets
   * it back to null on every pause. Most uses check for null, but Mark, ShowHide, ToggleCompass,
   * View and the compass methods read it directly.
   */
  GPSService gpsService;
  /**
   * Set as soon as bindService is called, without waiting for the connection; it makes
   * unbindGpsService run at most once per bind.
   */
  boolean serviceBound;
  private SensorManager compassSensorManager;
  SensorManager sensorManager;
  private PopupMenu slideMenu;
  Drawable recordIcon;
  Drawable recordGreyIcon;
  ImageView trackIcon;
  double pendingLat;
  double pendingLon;
  double pendingCursorLat;
  double pendingCursorLon;
  String logTag = "UGL_" + MapViewerV2.class.getSimpleName();
  private Intent serviceIntent;
  /**
   * True while mapLayout sits inside compassView rather than directly in rootLayout.
   */
  boolean compassEnabled = false;
  /**
   * The map type actually applied. It starts at 0, so the first applyMapType call with any other
   * dialogMode value applies that type. For example, with dialogMode 11 the map switches to
   * satellite.
   */
  int mapMode = 0;
  MapController2 mapManager;
  GoogleMap googleMap;
  Marker marker;
  int selectedIndex = -1;
  Handler handler = new Handler();
  double pendingLatCache = 0, pendingLonCache = 0;
  /**
   * Empty by default. It is set to the service's current KML path when logging stops, saved under
   * "KMLPath", passed to the map type menu, and the value "live" turns on mapManager.live in
   * initMap.
   */
  String kmlPath = "";
  Bundle savedState = null;

  /**
   * serviceConnection and delayedInit are built with this activity, so they can reach its fields.
   */
  private ServiceConnection serviceConnection = new GpsServiceConnection3(this);
  /**
   * -1 means nothing is pending. initMap applies pendingMode once and then clears it; the
   * PlaybackTrack action only sets pendingAction to 0.
   */
  int pendingMode = -1, pendingAction = -1;
  boolean recenterPending = true;
  /**
   * True only after initMap has a map and a manager. It is cleared before every unbind.
   */
  boolean serviceReady = false;
  /**
   * Posted 100 ms after a successful initMap. With alternate binding it is removed on pause and on
   * unbind, so it cannot run after gpsService has been cleared.
   */
  private Runnable delayedInit = new MapRefreshTask(this);

  /**
   * Works only when focus is gained and full screen is enabled. On API 19 and later, flags are set
   * on the decor view's system UI visibility; older versions pass the same value as both the flag
   * and the mask to the window, so only that bit changes. Failures are logged and not rethrown.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      if (Prefs.prefs_full_screen) {
        try {
          if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(5638);
          } else {
            getWindow().setFlags(1024, 1024);
          }
        } catch (Exception ex) {
          DebugLog.logErrorWithTrace(logTag, "ForceFullScreen error", ex);
        }
      }
    }
  }

  /**
   * Activity lifecycle method
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "onCreate");
    // The same value is passed as both the flags and the mask, so no other window flag is touched.
    if (Build.VERSION.SDK_INT >= 14) {
      getWindow().setFlags(16777216, 16777216);
    }
    // The theme is applied before any view below is inflated.
    AppConfig.applyTheme(this);

    // Created up front so the compass methods can move mapLayout into it and back out without
    // building it again.
    compassView = new RotatingMapLayout(this, this);

    mapLayout = getLayoutInflater().inflate(R.layout.mapviewerv2, null);
    // A FrameLayout stacks its children, so the panel added later overlays the top of the map.
    rootLayout = new FrameLayout(this);
    rootLayout.addView(mapLayout);

    panel = new TransparentPanel(this);
    // Being clickable, the panel takes taps on the area it covers instead of letting them reach
    // the map.
    panel.setClickable(true);
    panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    panel.setOnClickListener(new ModeCycleClickListener(this));

    trackInfoPanel = getLayoutInflater().inflate(R.layout.transparentpanel_1_track_info, null);
    latLonPanel = getLayoutInflater().inflate(R.layout.transparentpanel_2_latlon, null);
    utmPanel = getLayoutInflater().inflate(R.layout.transparentpanel_3_utm, null);
    headingPanel = getLayoutInflater().inflate(R.layout.transparentpanel_4_headto, null);
    addressPanel = getLayoutInflater().inflate(R.layout.transparentpanel_5_address, null);
    altElevPanel = getLayoutInflater().inflate(R.layout.transparentpanel_6_alti_elev, null);
    mapDimPanel = getLayoutInflater().inflate(R.layout.transparentpanel_7_mapdim, null);

    // All seven panels are children of one container and start out invisible; the visible one is
    // picked later in showInfoPanel.
    panel.addView(trackInfoPanel);
    trackInfoPanel.setVisibility(View.INVISIBLE);
    latLonPanel.setVisibility(View.INVISIBLE);
    utmPanel.setVisibility(View.INVISIBLE);
    headingPanel.setVisibility(View.INVISIBLE);
    addressPanel.setVisibility(View.INVISIBLE);
    altElevPanel.setVisibility(View.INVISIBLE);
    mapDimPanel.setVisibility(View.INVISIBLE);
    panel.addView(latLonPanel);
    panel.addView(utmPanel);
    panel.addView(headingPanel);
    panel.addView(addressPanel);
    panel.addView(altElevPanel);
    panel.addView(mapDimPanel);
    rootLayout.addView(panel);

    setContentView(rootLayout);

    // Each lookup runs on the inflated panel it belongs to, so an id is resolved inside that panel
    // only.
    trackIcon = (ImageView) trackInfoPanel.findViewById(R.id.icon);
    sizeText = (TextView) trackInfoPanel.findViewById(R.id.text_size);
    durationText = (TextView) trackInfoPanel.findViewById(R.id.text_duration);
    lengthText = (TextView) trackInfoPanel.findViewById(R.id.text_length);
    speedText = (TextView) trackInfoPanel.findViewById(R.id.text_speed);
    latText = (TextView) latLonPanel.findViewById(R.id.text_lat);
    lonText = (TextView) latLonPanel.findViewById(R.id.text_lon);
    utmText = (TextView) utmPanel.findViewById(R.id.text_utm);

    sizeText2 = (TextView) trackInfoPanel.findViewById(R.id.text_size2);
    durationText2 = (TextView) trackInfoPanel.findViewById(R.id.text_duration2);
    lengthText2 = (TextView) trackInfoPanel.findViewById(R.id.text_length2);
    speedText2 = (TextView) trackInfoPanel.findViewById(R.id.text_speed2);
    sizeText3 = (TextView) trackInfoPanel.findViewById(R.id.text_size3);
    durationText3 = (TextView) trackInfoPanel.findViewById(R.id.text_duration3);
    lengthText3 = (TextView) trackInfoPanel.findViewById(R.id.text_length3);
    speedText3 = (TextView) trackInfoPanel.findViewById(R.id.text_speed3);
    latText2 = (TextView) latLonPanel.findViewById(R.id.text_lat2);
    lonText2 = (TextView) latLonPanel.findViewById(R.id.text_lon2);
    utmText2 = (TextView) utmPanel.findViewById(R.id.text_utm2);

    distText = (TextView) headingPanel.findViewById(R.id.text_dist);
    distText2 = (TextView) headingPanel.findViewById(R.id.text_dist2);

    headingRose = (Rose) headingPanel.findViewById(R.id.icond);
    headingRose.mode = 1;
    headingRose2 = (Rose) headingPanel.findViewById(R.id.icond2);
    headingRose2.mode = 2;

    addressText = (TextView) addressPanel.findViewById(R.id.text_a);
    addressText2 = (TextView) addressPanel.findViewById(R.id.text_a2);

    altText = (TextView) altElevPanel.findViewById(R.id.text_alt);
    altText2 = (TextView) altElevPanel.findViewById(R.id.text_alt2);
    elevText = (TextView) altElevPanel.findViewById(R.id.text_ele);
    elevText2 = (TextView) altElevPanel.findViewById(R.id.text_ele2);

    dimText = (TextView) mapDimPanel.findViewById(R.id.text_dim);
    dimText2 = (TextView) mapDimPanel.findViewById(R.id.text_dim2);

    // Null when the activity starts fresh.
    savedState = savedInstanceState;
    recordIcon = getResources().getDrawable(R.drawable.record);
    recordGreyIcon = getResources().getDrawable(R.drawable.record_grey);
    // If alternate binding is off, the service is started and bound here for the whole life of the
    // activity and unbound in onDestroy. If it is on, the same happens in onResume and onPause.
    if (!Prefs.prefs_alt_service_bind) {
      serviceIntent = new Intent(this, GPSService.class);
      AppConfig.startServiceSafely(this, serviceIntent);
      bindGpsService();
    }

    // "sensor" is the value of Context.SENSOR_SERVICE.
    sensorManager = (SensorManager) getSystemService("sensor");
    // Four columns in both orientations, and the menu closes itself after a selection.
    slideMenu = new PopupMenu(this, this, getLayoutInflater());
    slideMenu.enableDismissOnSelect();
    slideMenu.setPortraitColumns(4);
    slideMenu.setLandscapeColumns(4);

    ArrayList<MenuItem2> entries = new ArrayList<MenuItem2>();
    ArrayList<MenuItem2> entries2 = new ArrayList<MenuItem2>();

    // Each entry's extra is the same string id as its caption. onItemClick passes that extra to
    // handleMenuAction, so slide-menu entries trigger the same cases as the action bar items.
    startEntry = new MenuItem2();
    startEntry.setCaption(getString(R.string.StartLog));
    startEntry.setIcon(android.R.drawable.ic_menu_save);
    startEntry.setExtra(R.string.StartLog);

    MenuItem2 markEntry = new MenuItem2();
    markEntry.setCaption(getString(R.string.Mark));
    markEntry.setIcon(android.R.drawable.ic_menu_myplaces);
    markEntry.setExtra(R.string.Mark);

    MenuItem2 ShowCurrentEntry = new MenuItem2();
    ShowCurrentEntry.setCaption(getString(R.string.ShowPOI));
    ShowCurrentEntry.setIcon(android.R.drawable.ic_menu_view);
    ShowCurrentEntry.setExtra(R.string.ShowPOI);

    MenuItem2 satEntry = new MenuItem2();
    satEntry.setCaption(getString(R.string.SatView));
    satEntry.setIcon(android.R.drawable.ic_menu_mapmode);
    satEntry.setExtra(R.string.SatView);

    MenuItem2 posEntry = new MenuItem2();
    posEntry.setCaption(getString(R.string.CurrentPos));
    posEntry.setIcon(android.R.drawable.ic_menu_mylocation);
    posEntry.setExtra(R.string.CurrentPos);

    MenuItem2 cTrackEntry = new MenuItem2();
    cTrackEntry.setCaption(getString(R.string.CenterTrack));
    cTrackEntry.setIcon(android.R.drawable.ic_menu_gallery);
    cTrackEntry.setExtra(R.string.CenterTrack);

    MenuItem2 searchEntry = new MenuItem2();
    searchEntry.setCaption(getString(R.string.Search));
    searchEntry.setIcon(android.R.drawable.ic_menu_search);
    searchEntry.setExtra(R.string.Search);

    MenuItem2 viewEntry = new MenuItem2();
    viewEntry.setCaption(getString(R.string.View));
    viewEntry.setIcon(android.R.drawable.ic_menu_manage);
    viewEntry.setExtra(R.string.View);

    // Both lists get the same eight entries in the same order.
    entries.add(startEntry);
    entries.add(markEntry);
    entries.add(posEntry);
    entries.add(ShowCurrentEntry);
    entries.add(satEntry);
    entries.add(searchEntry);
    entries.add(cTrackEntry);
    entries.add(viewEntry);
    entries2.add(startEntry);
    entries2.add(markEntry);
    entries2.add(posEntry);
    entries2.add(ShowCurrentEntry);
    entries2.add(satEntry);
    entries2.add(searchEntry);
    entries2.add(cTrackEntry);
    entries2.add(viewEntry);
    // If setItems throws, the message is shown in an alert and onCreate finishes normally.
    if (!slideMenu.isShowing()) {
      try {
        slideMenu.setItems(entries, entries2);
      } catch (Exception ex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Error!");
        builder.setMessage(ex.getMessage());
        builder.show();
      }
    }
  }

  @Override
  protected void onDestroy() {
    // The service is unbound here only when binding is tied to create and destroy; otherwise
    // onPause already did it.
    super.onDestroy();
    DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "onDestroy");
    if (!Prefs.prefs_alt_service_bind) {
      serviceReady = false;
      unbindGpsService();
    }

  }


  /**
   * Activity lifecycle method
   */
  @Override
  public void onResume() {
    // With alternate binding, gpsService was set to null in the previous onPause, so the
    // service-dependent steps below are skipped until the connection returns. initMap then repeats
    // attachClient and resumeUpdates.
    super.onResume();
    DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "onResume");
    if (Prefs.prefs_alt_service_bind) {
      serviceIntent = new Intent(this, GPSService.class);
      AppConfig.startServiceSafely(this, serviceIntent);
      bindGpsService();
    }
    // Registration is paired with unregister in onPause.
    if (mapManager != null) {
      mapManager.register();
    }
    if (gpsService != null) {
      // Re-applies the map type in case dialogMode changed while the activity was paused.
      applyMapType();
    }
    if (gpsService != null) {
      gpsService.attachClient(false, this);
    }
    // Registers with the legacy SensorListener API; onPause unregisters it.
    sensorManager.registerListener(this, 1);
    // Kept in step with decreaseForegroundCounter in onPause, so each resume and pause pair leaves
    // the counter balanced.
    AppConfig.increaseForegroundCounter();
    if (gpsService != null) {
      gpsService.resumeUpdates();
    }
  }


  @Override
  public void onPause() {
    // Undoes onResume. The compass is turned off first so that mapLayout goes back to being a
    // direct child of rootLayout before the service is detached.
    super.onPause();
    DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "onPause");
    if (mapManager != null) {
      mapManager.unregister();
    }
    if (gpsService != null) {
      disableCompass();
    }
    if (gpsService != null) {
      gpsService.detachClient(this);
    }
    sensorManager.unregisterListener(this);
    AppConfig.decreaseForegroundCounter();
    if (gpsService != null) {
      gpsService.pauseUpdates();
    }

    if (Prefs.prefs_alt_service_bind) {
      // The pending delayedInit is dropped before unbinding, because it expects a bound service.
      if (handler != null) {
        handler.removeCallbacks(delayedInit);
      }
      serviceReady = false;
      unbindGpsService();
    }
  }


  /**
   * AppConfig.infoMode selects which one of the seven panels is visible; any value outside 0 to 6
   * leaves all of them hidden. The map's top padding equals that panel's height so map controls
   * are not covered. Before layout the height is 0.
   */
  public final void showInfoPanel() {
    DebugLog.logVerbose("UpdateView", "UpdateView: " + AppConfig.infoMode);
    trackInfoPanel.setVisibility(View.INVISIBLE);
    latLonPanel.setVisibility(View.INVISIBLE);
    utmPanel.setVisibility(View.INVISIBLE);
    headingPanel.setVisibility(View.INVISIBLE);
    addressPanel.setVisibility(View.INVISIBLE);
    altElevPanel.setVisibility(View.INVISIBLE);
    mapDimPanel.setVisibility(View.INVISIBLE);
    int paddingY = 0;
    if (AppConfig.infoMode == 0) {
      trackInfoPanel.setVisibility(View.VISIBLE);
      paddingY = trackInfoPanel.getHeight();
    } else if (AppConfig.infoMode == 1) {
      latLonPanel.setVisibility(View.VISIBLE);
      paddingY = latLonPanel.getHeight();
    } else if (AppConfig.infoMode == 2) {
      utmPanel.setVisibility(View.VISIBLE);
      paddingY = utmPanel.getHeight();
    } else if (AppConfig.infoMode == 3) {
      headingPanel.setVisibility(View.VISIBLE);
      paddingY = headingPanel.getHeight();
    } else if (AppConfig.infoMode == 4) {
      addressPanel.setVisibility(View.VISIBLE);
      paddingY = addressPanel.getHeight();
    } else if (AppConfig.infoMode == 5) {
      altElevPanel.setVisibility(View.VISIBLE);
      paddingY = altElevPanel.getHeight();
    } else if (AppConfig.infoMode == 6) {
      mapDimPanel.setVisibility(View.VISIBLE);
      paddingY = mapDimPanel.getHeight();
    }
    // The location layer is switched on and this activity is set as its LocationSource on every
    // call; the map then hands its listener to activate.
    if (googleMap != null) googleMap.setMyLocationEnabled(true);
    if (googleMap != null) googleMap.setLocationSource(this);
    // Only the top padding changes. If the visible panel measures 120 px, the map's controls and
    // camera center move down by 120 px.
    if (googleMap != null) googleMap.setPadding(0, paddingY, 0, 0);
  }

  /**
   * Needs googleMap set beforehand; without it no MapController2 is created. An exception inside
   * the try resets Prefs.prefs_map to 0 and saves it, and the steps after the try still run.
   */
  final void initMap() {
    try {
      if (googleMap != null) {
        mapManager = new MapController2();
        // The manager starts with track logging mode off.
        mapManager.trackMode = LogMode.off;
        mapManager.init(googleMap, null, gpsService, this, R.id.map1);
        mapManager.register();
      }

      // If there is no map, only the Play services availability check runs, and its result is
      // discarded.
      if (googleMap != null) mapManager.redrawMap(); else GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

      if (kmlPath.equals("live")) mapManager.live = true;
      // The pending mode is applied once and then reset to -1, so a later initMap does not apply
      // it again.
      if (pendingMode != -1) {
        setMapMode(pendingMode);
        pendingMode = -1;
      }
    } catch (Exception ex) {
      DebugLog.logErrorWithTrace(logTag, "Error during map init", ex);
      Prefs.prefs_map = 0;
      Prefs.savePreferences();
    }
    if (gpsService != null) {
      gpsService.attachClient(false, this);
    }
    if (gpsService != null) {
      gpsService.resumeUpdates();
    }
    // Runs after the map exists, so the location source and padding set there take effect.
    showInfoPanel();
    if (mapManager != null) mapManager.loadTrack(false); else DebugLog.logError(logTag, "mManager==null");
    DebugLog.logDebug(logTag, "onServiceConnected");
    // Success is judged by both references being present. Otherwise the user gets a toast and the
    // map type chooser so another provider can be picked.
    if (googleMap != null && mapManager != null) {
      serviceReady = true;
      handler.postDelayed(delayedInit, 100);
    } else {
      DebugLog.showToast(this, logTag, "Map provider cannot be initialized" + "\nPlease select different provider", ToastMode.always, true);
      handleMenuAction(R.string.SatView);
    }
  }


  /**
   * serviceIntent must already be set; both callers create it just before calling.
   * BIND_AUTO_CREATE creates the service if it is not running.
   */
  private void bindGpsService() {
    DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "doBindService");
    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    serviceBound = true;
  }


  /**
   * Does nothing unless a bind is on record. With alternate binding it also drops the service
   * reference and the pending delayedInit before telling GPSService and unbinding.
   */
  private void unbindGpsService() {
    DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "doUnbindService");
    if (serviceBound) {
      if (Prefs.prefs_alt_service_bind) {
        gpsService = null;
        if (handler != null) {
          handler.removeCallbacks(delayedInit);
        }
      }
      GPSService.onUnbind(logTag);
      unbindService(serviceConnection);
      serviceBound = false;
    }
  }


  /**
   * Rounds to four decimal places by scaling by 10^4, rounding to a whole number and scaling back.
   * For example, 12.345678 becomes 123456.78, then 123457, then 12.3457. The float result keeps
   * only about seven significant digits.
   */
  public static float round4(double d) {
    float p = (float) Math.pow(10, 4);
    d *= p;
    float i = Math.round(d);
    return i / p;
  }


  /**
   * If the slide menu is open when the orientation changes, it is closed and opened again at
   * R.id.icon so it lays out for the new orientation. Both branches do the same thing; any other
   * orientation value is ignored.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      if (slideMenu != null) {
        if (slideMenu.isShowing()) {
          slideMenu.dismiss();
          slideMenu.show(findViewById(R.id.icon));
        }
      }
    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      if (slideMenu != null) {
        if (slideMenu.isShowing()) {
          slideMenu.dismiss();
          slideMenu.show(findViewById(R.id.icon));
        }
      }
    }
  }

  /**
   * When false, every key goes straight to the default handling.
   */
  boolean keyEnabled = true;
  Handler handler2 = new Handler();
  Runnable updateTask = new MapRefreshRunnable(this);
  ConcurrentHashMap<String, GeoPosition> poiPositions = new ConcurrentHashMap<String, GeoPosition>();

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result;
    if (keyEnabled) {
      try {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
          refreshLogMenuTitle();
          if (slideMenu.isShowing()) {
            slideMenu.dismiss();
          } else {
            slideMenu.show(findViewById(R.id.icon));
          }
          return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && slideMenu.isShowing()) {
          slideMenu.dismiss();
          return true;
        }
      } catch (Exception ex) {
        DebugLog.logDebug(logTag, "Exception in onKeyDown: " + ex.toString());
      }
    }
    result = super.onKeyDown(keyCode, event);
    return result;
  }


  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    boolean done = false;
    if (AppConfig.isActionBarSupported()) {
      startLogItem = menu.add(10, R.string.StartLog, 0, R.string.StartLog).setIcon(android.R.drawable.ic_menu_save);
      // If prefs_force_startNmark is set, Start and Mark always show in the bar; otherwise they
      // show only when there is room.
      if (Prefs.prefs_force_startNmark) startLogItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); else startLogItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
      markItem = menu.add(15, R.string.Mark, 0, R.string.Mark).setIcon(android.R.drawable.ic_menu_myplaces);
      if (Prefs.prefs_force_startNmark) markItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); else markItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
      showPoiItem = menu.add(15, R.string.ShowPOI, 0, R.string.ShowPOI).setIcon(android.R.drawable.ic_menu_view);
      showPoiItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
      menu.add(20, R.string.More, 0, R.string.More).setIcon(android.R.drawable.ic_menu_more).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      satViewItem = menu.add(0, R.string.SatView, 0, R.string.SatView);
      satViewItem.setIcon(android.R.drawable.ic_menu_mapmode);
      menu.add(0, R.string.Search, 0, R.string.Search).setIcon(android.R.drawable.ic_menu_search);
      // The View submenu is added by title only, so its items, not the submenu itself, carry the
      // action ids.
      SubMenu subMenu = menu.addSubMenu(getString(R.string.View)).setIcon(android.R.drawable.ic_menu_manage);
      subMenu.add(0, R.string.CurrentPos, 0, R.string.CurrentPos).setIcon(android.R.drawable.ic_menu_mylocation);
      subMenu.add(0, R.string.CenterTrack, 0, R.string.CenterTrack).setIcon(android.R.drawable.ic_menu_mapmode);
      followItem = subMenu.add(0, R.string.FollowOff, 0, R.string.FollowOff).setIcon(android.R.drawable.ic_menu_manage);
      miniCompassItem = subMenu.add(0, R.string.MiniCompass, 0, R.string.MiniCompass).setIcon(android.R.drawable.ic_menu_mylocation);
      toggleCompassItem = subMenu.add(0, R.string.ToggleCompass, 0, R.string.ToggleCompass).setIcon(android.R.drawable.ic_menu_mapmode);
      done = true;
    }
    return done;
  }


  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    boolean done = true;
    refreshLogMenuTitle();
    if (followItem != null) {
      if (Prefs.prefs_auto_follow == 0) {
        followItem.setTitle(R.string.FollowOff);
      } else if (Prefs.prefs_auto_follow == 1) {
        followItem.setTitle(R.string.FollowPos);
      } else if (Prefs.prefs_auto_follow == 2) {
        followItem.setTitle(R.string.FollowTrack);
      }
    }
    if (gpsService != null && toggleCompassItem != null) {
      if (gpsService.compassMode) {
        toggleCompassItem.setTitle(R.string.ToggleCompass_ON);
      } else {
        toggleCompassItem.setTitle(R.string.ToggleCompass);
      }
    }
    return done;
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean done = false;
    // A null item becomes -1, which lands in the default case and returns false.
    if (item == null) done = handleMenuAction(-1); else done = handleMenuAction(item.getItemId());
    return done;
  }


  /**
   * Takes a string resource id (or android.R.id.home) as the action code. Only the home case sets
   * done to true; every other case, handled or not, returns false.
   */
  public final boolean handleMenuAction(int stringId) {
    boolean done = false;
    final SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    switch (stringId) {
    // Goes back to the GPS activity and clears the activities above it.
    case android.R.id.home:
      Intent intent = new Intent(this, GPS.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      done = true;
      break;
    case R.string.More:
      if (slideMenu.isShowing()) {
        slideMenu.dismiss();
      } else {
        slideMenu.show(findViewById(R.id.icon));
      }
      break;
    case R.string.StartLog:
      // Does nothing while the service is unbound.
      if (gpsService == null) {
        break;
      }
      if (gpsService.isLogging) {
        // The path is read before stopping so that kmlPath keeps the track that just ended.
        kmlPath = gpsService.currentKmlPath;
        gpsService.stopLogging(Prefs.prefs_stop_log_dlg);
      } else {
        AppConfig.showStartDialog(this, gpsService);
      }
      refreshLogMenuTitle();
      break;
    case R.string.Mark:
      // Uses mapManager directly, so this needs initMap to have created it. The same holds for
      // CenterTrack and CurrentPos.
      AppConfig.showNewPoiDialog(this, gpsService, false, mapManager.handler, mapManager.refreshTask);
      break;
    case R.string.ShowPOI:
      // Request code 10002; onActivityResult acts on the result code only.
      startActivityForResult(new Intent(this, TabPOILayerManager.class), 10002);
      break;
    case R.string.SatView:
	  // Mode 19 shows offline map files instead of the themed chooser. Five fixed rows take
	  // indices 0 to 4, and each file name from the maps directory, filtered by JgwFileFilter2,
	  // follows from 5. With files "a" and "b", those get 5 and 6. The same array goes to the
	  // listener.
	  if (AppConfig.dialogMode != 19) {
		ThemeDialog mapMenu = new ThemeDialog();
		mapMenu.setItemClickListener(new MapChoiceListener(this));
		mapMenu.showMapMenu(AppConfig.dialogMode, kmlPath, this, MapViewerV2.class, false);
	  } else {
		  String[] files = Prefs.getMapsDir().list(new JgwFileFilter2(this));
		  IconMenuAdapter filemenu = new IconMenuAdapter(this);
		  filemenu.setItemClickListener(new OfflineMapChoiceListener(this,files));
		  Integer counter = 0;
		  filemenu.addItemWithLabel(counter++, Integer.valueOf(R.drawable.track_dlg),
		                            getString(R.string.change_map_type));
		  filemenu.addItemWithLabel(counter++, Integer.valueOf(R.drawable.track_dlg), getString(R.string.regular_view));
		  filemenu.addItemWithLabel(counter++, Integer.valueOf(R.drawable.track_dlg), getString(R.string.satelite_view));
		  filemenu.addItemWithLabel(counter++, Integer.valueOf(R.drawable.track_dlg), getString(R.string.hybrid_view));
		  filemenu.addItemWithLabel(counter++, Integer.valueOf(R.drawable.track_dlg), getString(R.string.terrain_view));
		  for (String file : files) {
		    filemenu.addItemWithLabel(counter++, Integer.valueOf(R.drawable.track_dlg), file);
		  }
		  Integer.valueOf(R.id.icon);
		  filemenu.showDialogWithTitleRes(Integer.valueOf(R.string.SatView));
		}
      break;
    case R.string.CenterTrack:
      mapManager.centerOnPosition(true);
      break;
    case R.string.CurrentPos:
      mapManager.goToPosition(AppConfig.getLastLocation(), true);
      break;
    case R.string.Search:
      AlertDialog.Builder eBuilder = new AlertDialog.Builder(this);
      eBuilder.setTitle(getString(R.string.Search));
      eBuilder.setMessage(getString(R.string.enterLocation));
      EditText eInput = new EditText(this);
      eBuilder.setView(eInput);
      // The input field goes to the listener, which reads it when Search is pressed.
      eBuilder.setPositiveButton("Search", new AddressSearchClickListener(this, eInput));
      eBuilder.setNegativeButton("Cancel", new NoOpDialogListener(this));
      eBuilder.show();
      break;
    case R.string.ShowHide:
      // 'Show', 'Hide' Dialog
      CharSequence[] items = { //
      getString(R.string.Track), //
          getString(R.string.MainPOI), //
          getString(R.string.UserPOI), //
          getString(R.string.TrackPOI) };
      // Starts with the service's four visibility flags, in the same order as the labels. This
      // needs a bound service.
      boolean[] checked = { gpsService.showTrack, gpsService.showMainPois, gpsService.showUserPois, gpsService.showTrackPois };
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(getString(R.string.ShowHide));
      builder.setPositiveButton("OK", new NoOpClickListener4(this));
      builder.setMultiChoiceItems(items, checked, new LayerToggleListener(this));
      AlertDialog dlg = builder.create();
      dlg.show();
      break;
    case R.string.MiniCompass:
      Toast.makeText(this, getString(R.string.pointingTo), Toast.LENGTH_LONG).show();
      // A null position clears the previous destination.
      AppConfig.setPreviousDestination((GeoPosition) null);
      break;
    case R.string.FollowOff:
      // auto follow mode selection
      items = new CharSequence[] { //
      getString(R.string.FollowOff), //
          getString(R.string.FollowPos), //
          getString(R.string.FollowTrack)
      };
      AlertDialog.Builder builderFF = new AlertDialog.Builder(this);
      builderFF.setTitle(getString(R.string.FollowAuto));
      builderFF.setItems(items, new AutoFollowClickListener2(this));
      AlertDialog dlgFF = builderFF.create();
      dlgFF.show();
      break;
    case R.string.ToggleCompass:
      // The flag is flipped before the layout change. When it is switched on, enableCompass shows
      // its toast and clears the flag again.
      if (gpsService.compassMode) {
        gpsService.compassMode = false;
        disableCompass();
      } else {
        gpsService.compassMode = true;
        enableCompass();
      }
      break;
    case R.string.View:
      IconMenuAdapter viewMenu = new IconMenuAdapter(this);
      viewMenu.setItemClickListener(new DialogChoiceListener(this));
      // Items are keyed by string id. The two updateItemText calls below change only the text of
      // the FollowOff and ToggleCompass items, so their keys stay the same.
      viewMenu.addItem(Integer.valueOf(R.string.CurrentPos), Integer.valueOf(android.R.drawable.ic_menu_mylocation));
      viewMenu.addItem(Integer.valueOf(R.string.CenterTrack), Integer.valueOf(android.R.drawable.ic_menu_mapmode));
      viewMenu.addItem(Integer.valueOf(R.string.PlaybackTrack), Integer.valueOf(android.R.drawable.ic_menu_mapmode));
      viewMenu.addItem(Integer.valueOf(R.string.FollowOff), Integer.valueOf(android.R.drawable.ic_menu_mylocation));
      viewMenu.addItem(Integer.valueOf(R.string.MiniCompass), Integer.valueOf(android.R.drawable.ic_menu_compass));
      viewMenu.addItem(Integer.valueOf(R.string.ToggleCompass), Integer.valueOf(android.R.drawable.ic_menu_compass));
      if (Prefs.prefs_auto_follow == 0) viewMenu.updateItemText(R.string.FollowOff, R.string.FollowOff); else if (Prefs.prefs_auto_follow == 1) viewMenu.updateItemText(R.string.FollowOff, R.string.FollowPos); else if (Prefs.prefs_auto_follow == 2) viewMenu.updateItemText(R.string.FollowOff, R.string.FollowTrack);
      if (gpsService.compassMode) viewMenu.updateItemText(R.string.ToggleCompass, R.string.ToggleCompass_ON); else viewMenu.updateItemText(R.string.ToggleCompass, R.string.ToggleCompass);
      Integer.valueOf(R.id.icon);
      viewMenu.showDialogWithTitleRes(Integer.valueOf(R.string.View));
      break;
    case R.string.PlaybackTrack:
      // Only records the request; nothing in this method starts playback.
      pendingAction = 0;
      break;
    default:
      done = false;
      break;
    }
    return done;
  }


  /**
   * The action bar item changes only while the service is bound. The slide-menu entry falls back
   * to "StartLog" when there is no service.
   */
  final void refreshLogMenuTitle() {
    if (startLogItem != null && gpsService != null) {
      if (gpsService.isLogging) {
        startLogItem.setTitle(R.string.StopLog);
      } else {
        startLogItem.setTitle(R.string.StartLog);
      }
    }
    if (startEntry != null) {
      if (gpsService != null && gpsService.isLogging) {
        startEntry.setCaption(getString(R.string.StopLog));
      } else {
        startEntry.setCaption(getString(R.string.StartLog));
      }
    }
  }


  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Runs only once the manager exists. It always resets and reloads the track first, then acts
    // on the result code: 0 moves the map to Lat/Lon, 1 makes it the destination, 2 opens the
    // radar screen. Result code 0 has the same value as Activity.RESULT_CANCELED.
    if (mapManager != null) {
      mapManager.reset();
      mapManager.loadTrack(false);
      if (data != null) {
	    double i_latitude, i_longitude;
	    GeoPosition t;
	    Bundle bundle;
        if (resultCode == 0) {
          bundle = data.getExtras();
          i_latitude = bundle.getDouble("Lat");
          i_longitude = bundle.getDouble("Lon");
          // Altitude is not returned, so 0 is used.
          t = new GeoPosition(i_latitude, i_longitude, 0D);
          mapManager.goToPosition(t.getLocation(), true);
        }
        if (resultCode == 1) {
          bundle = data.getExtras();
          i_latitude = bundle.getDouble("Lat");
          i_longitude = bundle.getDouble("Lon");
          t = new GeoPosition(i_latitude, i_longitude, 0D);
          AppConfig.setPreviousDestination(t);
        }
        if (resultCode == 2) {
          bundle = data.getExtras();
          i_latitude = bundle.getDouble("Lat");
          i_longitude = bundle.getDouble("Lon");
          String pname = bundle.getString("Name");
          Intent intent = new Intent(this, RadarActivity.class);
          // The radar screen gets floats. These keep about seven significant digits, so a latitude
          // like 48.1234567 keeps only about five decimals.
          intent.putExtra("latitude", (float) i_latitude);
          intent.putExtra("longitude", (float) i_longitude);
          intent.putExtra("name", pname);
          this.startActivity(intent);
        }
      }
    }
  }


  /**
   * Stores the mode globally and applies it right away; applyMapType does nothing if it equals
   * mapMode.
   */
  public final void setMapMode(int mode) {
    AppConfig.dialogMode = mode;
    applyMapType();
  }

  private void applyMapType() {
    if (mapManager != null) mapManager.zoomLevel = AppConfig.dialogMode;
    // Acts only on a change. It needs gpsService to be non-null, because enableCompass reads it.
    // If there is no map, mapMode is left as it was, so a later call tries again.
    if (mapMode != AppConfig.dialogMode) {
      // The compass is turned off first so that mapLayout is a direct child of rootLayout when it
      // is removed below.
      disableCompass();
      if (googleMap == null) {
        DebugLog.showToast(this, logTag, "Map provider cannot be initialized" + "\nPlease select different provider", ToastMode.always, true);
        handleMenuAction(R.string.SatView);
      } else {
        mapMode = AppConfig.dialogMode;
        rootLayout.removeView(mapLayout);
        rootLayout.removeView(panel);
        // Any tile overlay is removed before the new type is chosen, so at most one is attached,
        // and the null checks in modes 14 to 16 always pass.
        if (mapManager.osmOverlay != null) {
          mapManager.osmOverlay.remove();
          mapManager.osmOverlay = null;
        }
        // Modes 10 to 13 pick built-in map types. Modes 14 to 16 hide the base map and add a
        // MapTileProvider tile overlay built with the mode number. Mode 19 uses terrain. Any other
        // value keeps the previous map type but is still stored in mapMode.
        if (mapMode == 10) {
          googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (mapMode == 11) {
          googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if (mapMode == 12) {
          googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (mapMode == 13) {
          googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        } else if (mapMode == 14) {
          googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
		  if (mapManager.osmOverlay == null) {
			TileOverlayOptions options = new TileOverlayOptions();
			options.tileProvider(new MapTileProvider(this, 14));
			mapManager.osmOverlay = googleMap.addTileOverlay(options);
		    // Z-index 0 keeps the tiles at the base level.
		    mapManager.osmOverlay.setZIndex(0);
          }
        } else if (mapMode == 15) {
          googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
		  if (mapManager.osmOverlay == null) {
			TileOverlayOptions options = new TileOverlayOptions();
			options.tileProvider(new MapTileProvider(this, 15));
			mapManager.osmOverlay = googleMap.addTileOverlay(options);
		    mapManager.osmOverlay.setZIndex(0);
          }
        } else if (mapMode == 16) {
          googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
		  if (mapManager.osmOverlay == null) {
			TileOverlayOptions options = new TileOverlayOptions();
			options.tileProvider(new MapTileProvider(this, 16));
			mapManager.osmOverlay = googleMap.addTileOverlay(options);
		    mapManager.osmOverlay.setZIndex(0);
          }
        } else if (mapMode == 19) {
		  googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }
        // The map is added back before the panel so the panel stays on top.
        rootLayout.addView(mapLayout);
        rootLayout.addView(panel);
        enableCompass();
        mapLayout.invalidate();
      }
    }
  }

  @Override
  public void onSensorChanged(int sensor, float[] values) {
    // If neither value can be used, the last azimuth is kept.
    if (!Float.isNaN(values[0])) {
      AppConfig.azimuth = values[0];
    } else if (values.length > 3) {
      // fall back to the fourth value when the first one is not a number
      AppConfig.azimuth = values[3];
    }
  }

  @Override
  public void onAccuracyChanged(int sensor, int accuracy) {

  }

  @Override
  public final void onItemLongClick(MenuItem2 item) {

  }

  /**
   * The extra is the string id set in onCreate, so this runs the same action as the matching
   * action bar item.
   */
  @Override
  public final void onItemClick(MenuItem2 item) {
    handleMenuAction(item.getExtra());
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    DebugLog.logDebug(logTag, "onSaveInstanceState");
    // Stores the current track path and the requested map type.
    outState.putString("KMLPath", kmlPath);
    outState.putInt("newMapMode", AppConfig.dialogMode);
    super.onSaveInstanceState(outState);
  }

  private void enableCompass() {
    // Reads gpsService directly, so it needs the service to be bound.
    if (gpsService.compassMode) {
      Toast.makeText(this, "Compass mode is not supported on this map type", Toast.LENGTH_LONG).show();
    }
    // compass mode is always switched off here, so the rotating layout is never attached
    gpsService.compassMode = false;
    // If this branch ran, mapLayout would move into compassView between rootLayout and the panel,
    // and the orientation sensor would feed compassView.
    if (gpsService.compassMode && !compassEnabled) {
      if (compassSensorManager == null) compassSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
      rootLayout.removeView(panel);
      rootLayout.removeView(mapLayout);
      boolean showScale = Prefs.prefs_show_scale;
      compassView.addView(mapLayout);
      rootLayout.addView(compassView);
      compassSensorManager.registerListener(compassView, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_UI);
      rootLayout.addView(panel);
      compassEnabled = true;
    }
  }


  /**
   * Does nothing unless the compass layout is active, so it can be called any number of times.
   * Otherwise it unregisters the sensor and moves mapLayout back under rootLayout, below the
   * panel.
   */
  private void disableCompass() {
    if (compassEnabled) {
      if (compassSensorManager == null) compassSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
      compassSensorManager.unregisterListener(compassView);
      rootLayout.removeView(panel);
      rootLayout.removeView(compassView);
      compassView.removeView(mapLayout);
      boolean showScale = Prefs.prefs_show_scale;
	  rootLayout.addView(mapLayout);
      rootLayout.addView(panel);
      compassEnabled = false;
    }
  }

  /**
   * The listener the map passes to activate; it is null when the map has not activated this source
   * or has deactivated it.
   */
  LocationSource.OnLocationChangedListener locationListener = null;

  @Override
  public void activate(OnLocationChangedListener listener) {
    this.locationListener = listener;
  }

  @Override
  public void deactivate() {
    this.locationListener = null;
  }
}
