package com.torreza.race.logger;

import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.customgrid.GridManager;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.PositionMarker;
import com.torreza.trackimport.StyleMap;
import com.torreza.trackimport.TrackStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.mapsforge.map.android.a.e;
import org.mapsforge.map.android.view.MapView;

// Fragment showing tracks, markers and overlays on a MapsForge map
public class TileSourceManager extends Fragment {

	String logTag = "UGL_MyMapsforgeFragment";	// Tag for this Log implementation

	/**
	 * Set on each full rebuild from the active path's category, with preference fallbacks.
	 */
	String activeCategory;              // Category of the currently displayed track
	List<GeoPosition> currentPath; 		// Currently displayed track (live or stored) - container only!
	org.mapsforge.map.c.e.b_2 startMarker;// Marker for start position
	org.mapsforge.map.c.e.b_2 finishMarker;// Marker for finish position
	org.mapsforge.map.c.e.b_2 currentPointer;// Marker for current received position
	org.mapsforge.map.c.e.b_2 previousPointer;// Marker for formerly received position
	org.mapsforge.map.c.e.b_2 currentPosMarker;// Marker for actually interpolated position
	org.mapsforge.map.c.e.c_2 trackLayer;// Overlay for the track (live / stored)
	org.mapsforge.map.c.e.c_2 headToLayer; // Overlay for the vector to the destination
	org.mapsforge.map.c.e.c_2 poiToPointerLayer; // Overlay for the vector between a selected POI and the pointer
	org.mapsforge.map.c.e.c_2 pointerToPointerLayer; // Overlay for the vector between the current pointer and the previous pointer
	org.mapsforge.map.c.e.c_2 poiToPoiLayer; // Overlay for the vector between two selected POIs
	/**
	 * First GeoFence found, used as the target of the head-to vector when no destination is set.
	 */
	PositionMarker firstGeofence;		// handle to the first GeoFence found
	org.mapsforge.map.c.c_2 layers;// Collection of overlay layers
	GPSService service;	       // Our service

	/**
	 * Changed only through setLiveAndLoad, which ignores a switch to live mode while the map is
	 * touched.
	 */
	boolean liveMode = false;		// Are we showing live data (or a track)
	/**
	 * Compared with liveMode to pick an incremental update or a full rebuild.
	 */
	boolean lastLiveMode = false;	// What mode was chosen for the last track

	LogMode trackMode = LogMode.track;// Should the screen zoom out to show the whole track (on off refresh)
	FixSource positionMode = FixSource.manual;
	UpdateMode centerMode = UpdateMode.manual;

	AutoMode autoMode = AutoMode.auto;// Automatic zoom when centering on a location

	// Stroke for GeoFences the position is inside
	org.mapsforge.a.a.r redStroke = createStyle(e.a.a(255, 0, 0, 0), 2, org.mapsforge.a.a.v.STROKE);
	// Fill for GeoFences the position is inside
	org.mapsforge.a.a.r greenFill = createStyle(e.a.a(68, 168, 211, 36), 0, org.mapsforge.a.a.v.FILL);

	// Stroke for GeoFences the position is outside
	org.mapsforge.a.a.r redStrokeWide = createStyle(e.a.a(255, 4080, 0, 0), 2, org.mapsforge.a.a.v.STROKE);
	// Fill for GeoFences the position is outside
	org.mapsforge.a.a.r redFill = createStyle(e.a.a(68, 255, 0, 0), 0, org.mapsforge.a.a.v.FILL);

	// The view our map is drawn to
	MapView mapView;
	private View rootView;

	// used to listen for map interactions
	private org.mapsforge.map.d.a.c_2 mapListener;

	// Which map type is shown
	private MapType2 mapType = MapType2.None;

	// Handler used to post refreshes and tile layer callbacks
	Handler handler = new Handler(); 

	org.mapsforge.map.c.a.f tileCache = null;	// Tile cache for MapsForge
	org.mapsforge.map.c.b.b_2 onlineLayer = null;// Remember the Online tile source layer

	LocationOverlay locationOverlay = null;		// Overlay drawing the user position

	org.mapsforge.map.c.g.p offlineLayer = null;// Remember the Offline tile source layer

	ConcurrentHashMap<String, GeoPosition> pointCache = new ConcurrentHashMap<String, GeoPosition>();

	/**
	 * Posted through the handler when a GeoFence was entered or left.
	 */
	Runnable refreshRunnable = new ViewRestoreTask(this);
	private GridManager gridChecker;

	/**
	 * Helper to create a paint for the GeoFence circles.
	 * @param color - ARGB color
	 * @param width - stroke width
	 * @param style v-constant, stroke, fill, etc
	 * @return the configured paint object
	 */
	private static org.mapsforge.a.a.r createStyle (int color, int width, org.mapsforge.a.a.v style) {
		// The width is stored as a float. Width 0 is used for fill-only paints.
		org.mapsforge.a.a.r ab = e.a.c ();
		ab.a(color);
		ab.a((float) width);
		ab.a(style);
		return ab;
	}

	/**
		 * Called when the fragment is first created.
		 * 
		 * @param savedInstanceState
		 *            Saved state of the fragment
		 */
		@Override
		public void onCreate (Bundle savedInstanceState) {
			DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "onCreate " + System.identityHashCode (this));
			super.onCreate (savedInstanceState);

			// This static setup runs in onCreate, before onCreateView inflates the map view.
			org.mapsforge.a.d.e.a = false;
				e.a (getActivity ().getApplication ());
		}

	/**
	 * Inflates the layout, configures the MapView and its zoom controls
	 * and registers the map listener.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "onCreateView " + System.identityHashCode (this));
		rootView = inflater.inflate (
		    R.layout.fragment_mapsforge, container, false);

		mapView = (MapView) rootView.findViewById (R.id.mapsforgeView);
		mapView.setClickable (true);

		mapView.f ().a (true);

		/*
		 * Zoom controls hide automatically
		 */
		mapView.h ().setAutoHide (true);
		mapView.h ().setZoomControlsOrientation (org.mapsforge.map.android.input.e.VERTICAL_IN_OUT);
		mapView.h ().setZoomInResource (R.drawable.zoom_control_in);
		mapView.h ().setZoomOutResource (R.drawable.zoom_control_out);
		mapView.h ().setMarginHorizontal (getResources ().getDimensionPixelOffset (R.dimen.controls_margin));
		mapView.h ().setMarginVertical (getResources ().getDimensionPixelOffset (R.dimen.controls_margin));

		mapListener = new MapStateSaver (this);
		mapView.i ().d.a (mapListener);
		return rootView;
	}

	/**
	 * Called when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {

		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "onDestroy " + System.identityHashCode (this));

		super.onDestroy ();
	}

	/**
	 * Releases the map listener, the tile layers, the tile cache and the MapView.
	 */
	@Override
	public void onDestroyView () {
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "onDestroyView " + System.identityHashCode (this));
		// Teardown order: listener first, then the tile layers, then their cache, then the view.
		// super runs last.
		mapView.i ().d.b (mapListener);
		if (onlineLayer != null) {
			onlineLayer.b ();
			onlineLayer = null;
		}
		if (offlineLayer != null) {
			offlineLayer.b ();
			offlineLayer = null;
		}
		if (tileCache != null) {
			tileCache.c ();
			tileCache = null;
		}
		mapView.c ();
		super.onDestroyView ();
	}

	/**
		 * Pauses the online tile layer and the location overlay.
		 */
		@Override
	public void onPause () {
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "onPause " + System.identityHashCode (this));
		// Pause and resume are symmetric. super runs last here and first in onResume.
		if (onlineLayer != null) {
			onlineLayer.j ();
		}
		if (locationOverlay != null) {
			locationOverlay.setListening (false);
		}
		super.onPause ();
	}

	/**
	 * Resumes the online tile layer and the location overlay.
	 */
	@Override
	public void onResume () {
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "onResume " + System.identityHashCode (this));
		super.onResume ();
		if (onlineLayer != null) {
			onlineLayer.k ();
		}
		if (locationOverlay != null) {
			locationOverlay.setListening (true);
		}
	}

	/**
	 * Set GPSService on creation of Fragment so we know which tracker we'll be displaying.
	 * 
	 * @param boundService
	 * @param grid
	 */
	public final void setService (GPSService boundService, GridManager grid) {
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "setService");
		service = boundService;
		gridChecker = grid;
	}

	/**
	 * Centers view on the supplied position.
	 * 
	 * @param l
	 *        is the location to center on
	 * @param c
	 *        animate if true
	 */
	public final void setPosition (Location l, boolean c) {
		// Zoom 0 keeps the zoom unless AutoMode.auto applies its own level.
		FixSource manual = FixSource.manual;
		updateLocation (l, c, 0f);
	}

	/**
	 * Center on location and optionally change the zoom.
	 * 
	 * @param l - the new location
	 * @param c - animate if true
	 * @param z - sets zoom (0 keeps it)
	 */
	public final void updateLocation (final Location l, final boolean c, float z) {
		// A null location is ignored.
		if (l != null) {
			final double lat = l.getLatitude ();
			final double lon = l.getLongitude ();

			final GeoPosition p = new GeoPosition (lat, lon, 0.0);
			// In AutoMode.auto, level 18 is applied first. A non-zero z is applied after it, so z
			// wins. z is truncated to a byte, so 14.7 becomes 14.
			if (autoMode == AutoMode.auto) {
				mapView.i ().d.a ((byte) 18, c);
			}
			if (z != 0.0) {
				mapView.i ().d.a ((byte) (int) (z), c);
			}
			// The animate flag picks which of the two centering calls is used.
			if (c) {
				mapView.i ().d.a (p.getMapsforgePoint ());
			} else {
				mapView.i ().d.b (p.getMapsforgePoint ());
			}
		}
	}

	/**
	 * Zooms screen position so that the whole track fits.
	 */
	public final void centerOnTrack (boolean change) {
		FixSource manual = FixSource.manual;
		// No focus points, so the box spans the whole current track.
		zoomSpanAndCenter (change, null, null);
	}

	/**
	 * Zooms and centers to whole track display.
	 * 
	 * @param change - animate if true
	 * @param c1 - optional positions for zoom focus
	 * @param c2 - optional second position
	 */
	public final void zoomSpanAndCenter (boolean change, GeoPosition c1, GeoPosition c2) {
		// Computes a bounding box and centers on it. The box starts from sentinels (81/-81
		// latitude, 181/-181 longitude) that any real point shrinks. A point with latitude 0 or
		// longitude 0 is treated as missing and skipped. Example: track points (48.1, 11.5) and
		// (48.3, 11.2) give latitudes 48.1..48.3 and longitudes 11.2..11.5. Does nothing without a
		// service. Any exception is logged and swallowed.
		if (service != null) {
			try {
				double vlat1 = 81;
				double vlat2 = -81;
				double vlon1 = 181;
				double vlon2 = -181;
				if (mapView != null) {
					if (liveMode) {
						// currentPath is switched to the service list for the active mode, so
						// later readers see the same list.
						currentPath = service.livePath;
					} else {
						currentPath = service.storedPath;
					}

					synchronized (currentPath) {
						for (final GeoPosition pointPos : currentPath) {
							final double lat = pointPos.latitude;
							final double lon = pointPos.longitude;
							if ((lat == 0) || (lon == 0)) { // filter missing coordinates
								continue;
							}
							if (vlat1 > lat) {
								vlat1 = lat;
							}
							if (vlat2 < lat) {
								vlat2 = lat;
							}
							if (vlon1 > lon) {
								vlon1 = lon;
							}
							if (vlon2 < lon) {
								vlon2 = lon;
							}
						}
					}
					// Reset values
					if ((c1 != null) && (c2 != null)) {
						vlat1 = 81;
						vlat2 = -81;
						vlon1 = 181;
						vlon2 = -181;

						{
							final double lat = c1.latitude;
							final double lon = c1.longitude;
							if ((lat != 0) && (lon != 0)) { // filter missing coordinates
								if (vlat1 > lat) {
									vlat1 = lat;
								}
								if (vlat2 < lat) {
									vlat2 = lat;
								}
								if (vlon1 > lon) {
									vlon1 = lon;
								}
								if (vlon2 < lon) {
									vlon2 = lon;
								}
							}
						}
						{
							final double lat = c2.latitude;
							final double lon = c2.longitude;
							if ((lat != 0) && (lon != 0)) { // filter missing coordinates
								if (vlat1 > lat) {
									vlat1 = lat;
								}
								if (vlat2 < lat) {
									vlat2 = lat;
								}
								if (vlon1 > lon) {
									vlon1 = lon;
								}
								if (vlon2 < lon) {
									vlon2 = lon;
								}
							}
						}
					}
					// Fewer than two track points and no complete focus pair: the map centers on
					// the last location instead of computing a box.
					if ((currentPath.size () < 2) && ((c1 == null) || (c2 == null))) {
						// If we have no track (or a one point track) just
						// center on the current location
											setPosition (AppConfig.getLastLocation (), change);
					} else {
						final org.mapsforge.a.c.a_2 boundingBox = new org.mapsforge.a.c.a_2 (vlat1, vlon1, vlat2,
								vlon2);
						final org.mapsforge.a.c.b_2 mapViewDimension = mapView.i ().c.a ();
						// The zoom that fits the box depends on the current view size and tile
						// size, so it differs between devices.
						final byte zoomLevel = org.mapsforge.a.d.c_2.a (mapViewDimension, boundingBox, mapView.i ().a.f ());
						org.mapsforge.a.c.e center = new org.mapsforge.a.c.e (boundingBox.a (), zoomLevel);
						mapView.i ().d.a (center, change);
					}
				}
			} catch (final Exception ex) {
				DebugLog.logErrorWithTrace (logTag, "Error on ZommZoSpanAndCenter", ex);
			}
		}
	}

	/**
	 * Walks the POIs and repaints GeoFence circles when the last location crosses a fence border.
	 * A fence is any PositionMarker with a circle and a positive heading, and the heading is used
	 * as the radius in meters. The dirty flag holds the inside state: it is set to true on
	 * entering and false on leaving. Without forceRefresh, only state changes are handled, and the
	 * first change posts refreshRunnable and ends the scan, so at most one transition is handled
	 * per call. With forceRefresh, every fence is repainted to match its state and nothing is
	 * posted. Needs a non-null service, and holds the poiList lock for the whole scan. Every path
	 * returns false.
	 */
	private boolean checkGeofences (Location cphl, GregorianCalendar now, boolean forceRefresh) {
		if ((Prefs.prefs_geofences != 0) && (cphl != null) && (service.poisEnabled)) {
			synchronized (service.poiList) {
				for (final GeoPosition cpPos : service.poiList) {
					if (cpPos instanceof PositionMarker) {
						PositionMarker c = (PositionMarker) cpPos;
						if (c.accuracyCircle != null) {
							if (c.heading > 0) {
								// Only the first qualifying fence is kept; later calls never
								// replace it while it is non-null.
								if (firstGeofence == null) {
									firstGeofence = c;
								}
								// Example: a radius of 50 and a distance of 63.2 count as outside.
								// A distance of exactly 50 counts as inside, because the test is
								// strictly greater.
								double gpsDist = AppConfig.haversineDistance (c.latitude, c.longitude,
										cphl.getLatitude (), cphl.getLongitude (), "meter");
								// outside the GeoFence
								if (gpsDist > c.heading) {
									// only changes are handled unless a refresh is forced
									if (!c.dirty && !forceRefresh) {
										// Already outside and not forced: no repaint and no event.
										continue;
									}
									// We left the POI
									if (service.eventLog != null) {
										service.eventLog
												.add (ToastMode.debug, "<b> "
														+ AppConfig.formatTimeAtPoint (service, c, now.getTime (), 1)
														+ ": </b> left POI " + c.accuracyCircle.getId () + " i:"
														+ forceRefresh);
									}
									if (c.overlayItem != null) {
										c.overlayItem.a (redFill);
										c.overlayItem.b (redStrokeWide);
									}
									c.dirty = false;
									if (!forceRefresh)
													{
										if (service.eventLog != null) {
											service.eventLog.add (ToastMode.debug, "<b> runnable_refresh </b>  ");
										}
										// The refresh is posted to the handler, not run inline,
										// and the scan ends here. Remaining transitions are caught
										// on the next call.
										handler.post (refreshRunnable);
										return false;
									}
								} else {
									// only changes are handled unless a refresh is forced
									if (c.dirty && !forceRefresh) {
										// Already inside and not forced: no repaint and no event.
										continue;
									}
									// We entered the POI
									if (service.eventLog != null) {
										service.eventLog
												.add (ToastMode.debug, "<b> "
														+ AppConfig.formatTimeAtPoint (service, c, now.getTime (), 1)
														+ ": </b> entered POI " + c.accuracyCircle.getId () + " i:"
														+ forceRefresh);
									}
									if (c.overlayItem != null) {
										c.overlayItem.a (greenFill);
										c.overlayItem.b (redStroke);
									}
									c.dirty = true;
									if (!forceRefresh)
															{
										if (service.eventLog != null) {
											service.eventLog.add (ToastMode.debug, "<b> runnable_refresh </b>  ");
										}
										handler.post (refreshRunnable);
										return false;
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/*
	 * Methods for screen display control.
	 */

	/**
	 * Set the track mode to live or not and load the track.
	 * 
	 * @param mode
	 * @param change - forces the map to be centered
	 */
	public final void setLiveAndLoad (boolean mode, boolean change) {
		/*
		 * Switching to live mode is skipped while the user is touching the map.
		 */
		if ((mode == false) || ((MyTouchableWrapper.permBlock == false) && (MyTouchableWrapper.tmpBlock == false))) {
			// A switch to live mode is ignored while either touch block is set. A switch to stored
			// mode always applies. The track is reloaded either way.
			liveMode = mode;
		}
		loadTrack (change);
	}

	/**
	 * Reload the track without forcing the map to be centered.
	 */
	final void reloadTrack () {
		loadTrack (false);
	}

	/**
	 * Redraw the current track (i.e. after mode change).
	 * 
	 * @param change - forces the map to be centered
	 */
	@SuppressWarnings("unchecked")
	private void loadTrack (boolean change) {

		/*
		 * Check if we entered or left a GeoFence
		 */
		checkGeofences (AppConfig.getLastLocation (), new GregorianCalendar (), false);

		if ((mapView == null) || (layers == null)) {
			DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "LoadTrack found NULLs -> RETURN");
			return;
		} else {
			DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "LoadTrack");
		}

		/*
		 * Do we have to incrementally update the current track?
		 */
		boolean trackmodeChange = false;
		// Incremental path: a track layer exists and the live/stored mode has not changed since
		// the last full build. resetTrackLayer forces the full path.
		if ((trackLayer != null) && (lastLiveMode == liveMode)) {
			// Only the live track grows, so only it is refilled. A stored track keeps its points.
			if (liveMode == true) {
				currentPath = service.livePath;
				List<org.mapsforge.a.c.c_2> lst = new ArrayList<org.mapsforge.a.c.c_2> ();
				// Points are copied under the path lock, and the layer is filled outside it.
				synchronized (currentPath) {
					for (final GeoPosition pointPos : currentPath) {
						lst.add (pointPos.getMapsforgePoint ());
					}
				}
				try {
					trackLayer.a ().clear ();
					trackLayer.a ().addAll (lst);
				} catch (Exception e) {
					DebugLog.logErrorWithTrace (logTag, "cur_track.setPoints(lst)", e);
				}
			}
			/*
			 * Update the start and finish flags
			 */
			updateFlags ();
			/*
			 * Draw vector to firstGeofence if overlay is enabled
			 */
			if ((AppConfig.currentDestination == null) && (Prefs.prefs_geofences > 0) && (mapView != null)
					&& (headToLayer != null)) {
				final AdvLocation mockRefPosConv = AppConfig.getLastLocation ();
				if (mockRefPosConv != null) {
					List<org.mapsforge.a.c.c_2> lst = new ArrayList<org.mapsforge.a.c.c_2> ();
					lst.add (new org.mapsforge.a.c.c_2 (mockRefPosConv.getLatitude (), mockRefPosConv
							.getLongitude ()));
					lst.add (new org.mapsforge.a.c.c_2 (firstGeofence.latitude, firstGeofence.longitude));
					headToLayer.a ().clear ();
					headToLayer.a ().addAll (lst);
				}
			} else if ((AppConfig.currentDestination != null) && (mapView != null) && (headToLayer != null)) {
				final AdvLocation mockRefPosConv = AppConfig.getLastLocation ();
				if ((mockRefPosConv != null) && (AppConfig.currentDestination != null)) {
					List<org.mapsforge.a.c.c_2> lst = new ArrayList<org.mapsforge.a.c.c_2> ();
					lst.add (new org.mapsforge.a.c.c_2 (mockRefPosConv.getLatitude (), mockRefPosConv
							.getLongitude ()));
					lst.add (new org.mapsforge.a.c.c_2 (AppConfig.currentDestination.latitude,
							AppConfig.currentDestination.longitude));
					headToLayer.a ().clear ();
					headToLayer.a ().addAll (lst);
				}
			}
			/*
			 * updateOverlays() based on options settings
			 */
			updateOverlays ();
			// An incremental update is later used as the animate flag for recentering, so only
			// incremental updates animate.
			trackmodeChange = true;
		} else {
			/*
			 * Completely update track
			 */
			setUpMap ();
			if (liveMode == true) {
				currentPath = service.livePath;
				activeCategory = service.liveCategory;
			} else {
				currentPath = service.storedPath;
				activeCategory = service.storedCategory;
			}
			// An empty category falls back to the default preference. "[Last used]" takes the last
			// category, or "Misc" when none was stored. A blank default leaves the category empty.
			if ((activeCategory == null) || (activeCategory.equalsIgnoreCase (""))) {
				if (Prefs.prefs_default_cat.equalsIgnoreCase ("[Last used]")) {
					if (Prefs.prefs_last_cat.equalsIgnoreCase ("")) {
						activeCategory = "Misc";
					} else {
						activeCategory = Prefs.prefs_last_cat;
					}
				} else if (!Prefs.prefs_default_cat.equalsIgnoreCase ("")) {
					activeCategory = Prefs.prefs_default_cat;
				}
			}
			if (currentPath != null) {
				DebugLog.showToast (service, logTag, "LoadTrack() live: " + liveMode + " cur_path: "
						+ currentPath.size (), ToastMode.debug);
			} else {
				DebugLog.showToast (service, logTag, "LoadTrack() live: " + liveMode + " cur_path: null",
						ToastMode.debug);
			}
			// Remembers the mode this full build used, for the incremental check above.
			lastLiveMode = liveMode;

			List<org.mapsforge.a.c.c_2> lst = new ArrayList<org.mapsforge.a.c.c_2> ();

			DebugLog.showToast (service, logTag,
					"Setting up map " + activeCategory + " | " + Prefs.getTrackColorScreen (activeCategory, false),
					ToastMode.debug);

			/*
			 * Add on all already registered position coordinates.
			 */
			synchronized (currentPath) {
				for (final GeoPosition pointPos : currentPath) {
					lst.add (pointPos.getMapsforgePoint ());
				}
			}
			trackLayer = new org.mapsforge.map.c.e.c_2 (
					MapStyles.createStrokePaint (Prefs.getTrackColorScreen (activeCategory, false),
							(int) (Prefs.getTrackWidthScreen (activeCategory, false)
									* getResources ().getDisplayMetrics ().density + 0.5),
							org.mapsforge.a.a.v.STROKE), e.a);
			layers.a (1, trackLayer);

			headToLayer = new org.mapsforge.map.c.e.c_2 (
					MapStyles.createStrokePaint (Prefs.prefs_headto_color,
							(int) (Prefs.prefs_headto_width * getResources ().getDisplayMetrics ().density + 0.5),
							org.mapsforge.a.a.v.STROKE), e.a);
			layers.a (1, headToLayer);

			poiToPointerLayer = new org.mapsforge.map.c.e.c_2 (
					MapStyles.createStrokePaint (Prefs.prefs_headto_color,
							(int) (Prefs.prefs_headto_width * getResources ().getDisplayMetrics ().density + 0.5),
							org.mapsforge.a.a.v.STROKE), e.a);
			layers.a (1, poiToPointerLayer);

			pointerToPointerLayer = new org.mapsforge.map.c.e.c_2 (
					MapStyles.createStrokePaint (Prefs.prefs_headto_color,
							(int) (Prefs.prefs_headto_width * getResources ().getDisplayMetrics ().density + 0.5),
							org.mapsforge.a.a.v.STROKE), e.a);
			layers.a (1, pointerToPointerLayer);

			poiToPoiLayer = new org.mapsforge.map.c.e.c_2 (
					MapStyles.createStrokePaint (Prefs.prefs_headto_color,
							(int) (Prefs.prefs_headto_width * getResources ().getDisplayMetrics ().density + 0.5),
							org.mapsforge.a.a.v.STROKE), e.a);
			layers.a (1, poiToPoiLayer);

			/*
			 * Set the start and finish flags
			 */
			updateFlags ();
			boolean polysCreated = false;
			// Polygon and polyline groups are drawn only for stored tracks.
			if (!liveMode) {// Load poly data only if track is not live
				HashMap<String, List<GeoPosition>> styleGroupsClone = new HashMap<String, List<GeoPosition>> ();
				HashMap<String, List<GeoPosition>> polyLinesClone = new HashMap<String, List<GeoPosition>> ();
				styleGroupsClone = service.polygonGroups;
				polyLinesClone = service.polylineGroups;

				/*
				 * Draw the styled polygons
				 */
				if ((styleGroupsClone != null) && (styleGroupsClone.size () > 0)) {
					polysCreated = true;
					Iterator<String> keysIterator = styleGroupsClone.keySet ().iterator ();
					while (keysIterator.hasNext ()) {
						String group = keysIterator.next ();
						List<GeoPosition> styleGroupItem = styleGroupsClone.get (group);
						List<org.mapsforge.a.c.c_2> polyPathClone = new ArrayList<org.mapsforge.a.c.c_2> ();
						org.mapsforge.map.c.e.c_2 poly = null;
						for (final GeoPosition pointPos : currentPath) {
							polyPathClone.add (pointPos.getMapsforgePoint ());
						}
						// The style comes from the first position of the group, so an empty group
						// throws here.
						GeoPosition polyPoint = styleGroupItem.get (0);
						if (polyPoint instanceof PositionMarker) {
							PositionMarker p = (PositionMarker) polyPoint;
							if (p.style != null) {
								if (p.style instanceof StyleMap) {
									StyleMap styleMap = (StyleMap) p.style;
									TrackStyle normalStyle = styleMap.styles.get ("normal");
									if (normalStyle != null) {
										poly = new org.mapsforge.map.c.e.c_2 (MapStyles.createStrokePaint (
												normalStyle.color,
												(int) (normalStyle.width * getResources ().getDisplayMetrics ().density
														+ 0.5), org.mapsforge.a.a.v.STROKE), e.a);
									} else {
										poly = new org.mapsforge.map.c.e.c_2 (MapStyles.createStrokePaint (
												e.a.a (org.mapsforge.a.a.e.BLACK),
												(int) (4 * getResources ().getDisplayMetrics ().density + 0.5),
												org.mapsforge.a.a.v.STROKE), e.a);
									}
								} else if (p.style != null) {
									poly = new org.mapsforge.map.c.e.c_2 (MapStyles.createStrokePaint (
											p.style.color,
											(int) (p.style.width * getResources ().getDisplayMetrics ().density + 0.5),
											org.mapsforge.a.a.v.STROKE), e.a);
								} else {
									poly = new org.mapsforge.map.c.e.c_2 (MapStyles.createStrokePaint (
											e.a.a (org.mapsforge.a.a.e.BLACK),
											(int) (4 * getResources ().getDisplayMetrics ().density + 0.5),
											org.mapsforge.a.a.v.STROKE), e.a);
								}
							}
						}
						try {
							layers.a (1, poly);
							poly.a ().clear ();
							poly.a ().addAll (polyPathClone);
						} catch (Exception e) {
							DebugLog.logErrorWithTrace (logTag, "cur_polyG.setPoints(poly_lst)", e);
						}
					}
				}
				/*
				 * Draw the styled polylines
				 */
				if ((polyLinesClone != null) && (polyLinesClone.size () > 0)) {
					polysCreated = true;
					Iterator<String> keysIterator = polyLinesClone.keySet ().iterator ();
					while (keysIterator.hasNext ()) {
						String group = keysIterator.next ();
						List<GeoPosition> styleGroupItem = polyLinesClone.get (group);
						List<org.mapsforge.a.c.c_2> polyPathClone = new ArrayList<org.mapsforge.a.c.c_2> ();
						org.mapsforge.map.c.e.c_2 poly = null;
						for (final GeoPosition pointPos : currentPath) {
							polyPathClone.add (pointPos.getMapsforgePoint ());
						}
						GeoPosition polyPoint = styleGroupItem.get (0);
						if (polyPoint instanceof PositionMarker) {
							PositionMarker p = (PositionMarker) polyPoint;
							if (p.style != null) {
								if (p.style instanceof StyleMap) {
									StyleMap styleMap = (StyleMap) p.style;
									TrackStyle normalStyle = styleMap.styles.get ("normal");
									if (normalStyle != null) {
										poly = new org.mapsforge.map.c.e.c_2 (MapStyles.createStrokePaint (
												normalStyle.color,
												(int) (normalStyle.width * getResources ().getDisplayMetrics ().density
														+ 0.5), org.mapsforge.a.a.v.STROKE), e.a);
									} else {
										poly = new org.mapsforge.map.c.e.c_2 (MapStyles.createStrokePaint (
												e.a.a (org.mapsforge.a.a.e.BLACK),
												(int) (4 * getResources ().getDisplayMetrics ().density + 0.5),
												org.mapsforge.a.a.v.STROKE), e.a);
									}
								} else if (p.style != null) {
									poly = new org.mapsforge.map.c.e.c_2 (MapStyles.createStrokePaint (
											p.style.color,
											(int) (p.style.width * getResources ().getDisplayMetrics ().density + 0.5),
											org.mapsforge.a.a.v.STROKE), e.a);
								} else {
									poly = new org.mapsforge.map.c.e.c_2 (MapStyles.createStrokePaint (
											e.a.a (org.mapsforge.a.a.e.BLACK),
											(int) (4 * getResources ().getDisplayMetrics ().density + 0.5),
											org.mapsforge.a.a.v.STROKE), e.a);
								}
							}
						}
						try {
							layers.a (1, poly);
							poly.a ().clear ();
							poly.a ().addAll (polyPathClone);
							// After this loop, trackLayer refers to the last polyline drawn, so
							// later incremental refills and the plain-track fill act on that
							// layer.
							trackLayer = poly;
						} catch (Exception e) {
							DebugLog.logErrorWithTrace (logTag, "cur_polyL.setPoints(poly_lst)", e);
						}
					}
				}
			}
			/*
			 * The plain track is only set if no polygons or polylines were drawn
			 */
			if ((polysCreated == false) && (mapView != null)) {
				try {
					trackLayer.a ().clear ();
					trackLayer.a ().addAll (lst);
				} catch (Exception e) {
					DebugLog.logErrorWithTrace (logTag, "cur_track.setPoints(lst)", e);
				}
			}
			/*
			 * Draw vector to firstGeofence if overlay is enabled
			 */
			if ((AppConfig.currentDestination == null) &&
					 (Prefs.prefs_geofences > 0) && (mapView != null)) {
				final AdvLocation mockRefPosConv = AppConfig.getLastLocation ();
				if ((mockRefPosConv != null) && (firstGeofence != null)) {
					List<org.mapsforge.a.c.c_2> lst2 = new ArrayList<org.mapsforge.a.c.c_2> ();
					lst2.add (new org.mapsforge.a.c.c_2 (mockRefPosConv
							.getLatitude (), mockRefPosConv
							.getLongitude ()));
					lst2.add (new org.mapsforge.a.c.c_2 (firstGeofence.latitude,
							firstGeofence.longitude));
					headToLayer.a ().clear ();
					headToLayer.a ().addAll (lst2);
				}
			} else if ((AppConfig.currentDestination != null) && (mapView != null)) {
				final AdvLocation mockRefPosConv = AppConfig.getLastLocation ();
				if ((mockRefPosConv != null) && (AppConfig.currentDestination != null)) {
					List<org.mapsforge.a.c.c_2> lst2 = new ArrayList<org.mapsforge.a.c.c_2> ();
					lst2.add (new org.mapsforge.a.c.c_2 (mockRefPosConv
							.getLatitude (), mockRefPosConv
							.getLongitude ()));
					lst2.add (new org.mapsforge.a.c.c_2 (AppConfig.currentDestination.latitude,
							AppConfig.currentDestination.longitude));
					headToLayer.a ().clear ();
					headToLayer.a ().addAll (lst2);
				}
			}

			/*
			 * updateOverlays() based on options settings
			 */
			updateOverlays ();
		}

		// Recentering happens only when forced or when trackMode is not off.
		if ((mapView != null) && ((change) || (trackMode != LogMode.off)))
						{
			// Without force, a touch block skips recentering. With the permanent block, the time
			// of the skip is stored in tmpTime.
			if ((change == false) && ((MyTouchableWrapper.permBlock || MyTouchableWrapper.tmpBlock)
					|| (mapView == null))) {
				if (MyTouchableWrapper.permBlock) {
					MyTouchableWrapper.tmpTime = SystemClock.uptimeMillis ();
				}
				return; // User is moving the map
			}
			// Clearing tmpTime marks that the map followed the track again.
			MyTouchableWrapper.tmpTime = 0;
			if (service == null) {
								if ((change) || (trackMode == LogMode.track)) {
					centerOnTrack (trackmodeChange);
				}
				if ((change == false) && (trackMode == LogMode.position)) {
					setPosition (AppConfig.getLastLocation (), trackmodeChange);
				}

			} else {
				// Forced calls always fit the whole track. Unforced calls follow trackMode: track
				// fits the whole track, position follows the last location.
				if ((change) || (trackMode == LogMode.track)) {
					centerOnTrack (trackmodeChange);
				}
				if ((change == false) && (trackMode == LogMode.position)) {
					setPosition (AppConfig.getLastLocation (), trackmodeChange);
				}
			}
		}
	}

	/*
	 * Draws or clears the distance vectors depending on the grid settings.
	 */
	final void updateOverlays () {
		/*
		 * Draw vector from current pointer to selected POI (if enabled)
		 */
		if ((gridChecker != null) && (gridChecker.containsAction (getContext ()
				.getString (R.string.lbl_DistancePOItoPointer))) && (mapView != null)
				&& (AppConfig.currentDestination != null)&&
				(currentPointer != null)&&(currentPointer.c ().a != 0) && (currentPointer.c ().b != 0)){
			List<org.mapsforge.a.c.c_2> lst = new ArrayList<org.mapsforge.a.c.c_2> ();
			lst.add (currentPointer.c ());
			lst.add (new org.mapsforge.a.c.c_2 (AppConfig.currentDestination.latitude,
					AppConfig.currentDestination.longitude));
			poiToPointerLayer.a ().clear ();
			poiToPointerLayer.a ().addAll (lst);
		} else if ((gridChecker == null) || ((gridChecker != null) && (gridChecker.containsAction (getContext ()
				.getString (R.string.lbl_DistancePOItoPointer)) == false))) {
			poiToPointerLayer.a ().clear ();
		}

		/*
		 * Draw vector from previous pointer to current pointer (if enabled)
		 */
		if ((gridChecker != null) && (gridChecker.containsAction (getContext ()
				.getString (R.string.lbl_DistancePointertoPointer))) && (mapView != null)
				&& (AppConfig.previousPoint != null)
				&& (currentPointer != null) && (currentPointer.c ().a != 0) && (currentPointer.c ().b != 0)) {
		    List<org.mapsforge.a.c.c_2> lst = new ArrayList<org.mapsforge.a.c.c_2> ();
			lst.add (currentPointer.c ());
			lst.add (new org.mapsforge.a.c.c_2 (AppConfig.previousPoint.latitude,
					AppConfig.previousPoint.longitude));
			pointerToPointerLayer.a ().clear ();
			pointerToPointerLayer.a ().addAll (lst);
			// The previous pointer is shown exactly while the pointer-to-pointer vector is drawn.
			if (previousPointer != null) {
				previousPointer.b (true);
				previousPointer.e ();
			}
		} else if ((gridChecker == null) || ((gridChecker != null) && (gridChecker.containsAction (getContext ()
				.getString (R.string.lbl_DistancePointertoPointer)) == false))) {
			pointerToPointerLayer.a ().clear ();
			if (previousPointer != null) {
				previousPointer.b (false);
				previousPointer.e ();
			}
		}

		/*
		 * Draw vector from previousDestination to currentDestination (if enabled)
		 */
		if ((gridChecker != null) && (gridChecker.containsAction (getContext ()
				.getString (R.string.lbl_DistancePOItoPOI))) && (mapView != null)
				&& (AppConfig.previousDestination != null) && (AppConfig.currentDestination != null)) {
			List<org.mapsforge.a.c.c_2> lst = new ArrayList<org.mapsforge.a.c.c_2> ();
			lst.add (new org.mapsforge.a.c.c_2 (AppConfig.previousDestination.latitude,
					AppConfig.previousDestination.longitude));
			lst.add (new org.mapsforge.a.c.c_2 (AppConfig.currentDestination.latitude,
					AppConfig.currentDestination.longitude));
			poiToPoiLayer.a ().clear ();
			poiToPoiLayer.a ().addAll (lst);
		} else if ((gridChecker == null) || ((gridChecker != null) && (gridChecker.containsAction (getContext ()
				.getString (R.string.lbl_DistancePOItoPOI)) == false))) {
			poiToPoiLayer.a ().clear ();
		}
	}

	/*
	 * Draw the flags and the current position
	 */
	private void updateFlags () {
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "UpdateFlags");
		if ((startMarker != null) && (finishMarker != null)) {

			/*
			 * Draw current position
			 */
			final AdvLocation mockRefPosConv = AppConfig.getLastLocation ();
			if (mockRefPosConv != null) {
				currentPosMarker.b (new GeoPosition (mockRefPosConv).getMapsforgePoint ());
				currentPosMarker.e ();
				// The location overlay gets the last location only while it is listening.
				if ((locationOverlay != null)&&(locationOverlay.isListening())) {
					locationOverlay.onLocationChanged (mockRefPosConv);
				}
			}
			/*
			 * Draw start and finish flags
			 */
			if ((currentPath != null) && (currentPath.size () > 0)) {

				{ // Draw start flag (green)
					GeoPosition startPos = currentPath.get (0);
					if (startPos != null) {
						startMarker.b (new org.mapsforge.a.c.c_2 (startPos.latitude,
								startPos.longitude));
						startMarker.b (true);
					}
				}

				{
					// In live mode, the finish flag stays hidden.
					if (liveMode) {
						finishMarker.b (false);
					} else { // Draw finish flag (red)
						GeoPosition finishPos = currentPath.get (currentPath.size () - 1);
						if (finishPos != null) {
							finishMarker.b (new org.mapsforge.a.c.c_2 (finishPos.latitude,
									finishPos.longitude));
							finishMarker.b (true);
						}
					}
				}
			} else {
				startMarker.b (false);
				finishMarker.b (false);
			}
		}
	}

	/*
	 * Rebuilds all non tile layers: pointers, flags, location overlay,
	 * POI and track markers, GeoFence circles, POI overlays and the finish line.
	 */
	private void setUpMap () {
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "setUpMap");
		if (service == null) {
			DebugLog.logError (logTag + AppConfig.cycleSuffix, "setUpMap requires mBoundService -> RETURN");
			return;
		}

		resetTrackLayer ();

		/*
		 * Clean all but tile layer
		 */
		cleanAllButTileLayer ();

		layers = mapView.e ().a ();

		/*
		 * Set-up overlay layers.
		 */
		currentPointer = MapStyles.createDrawableMarker (getContext (), 
				R.drawable.cur_pointer, new org.mapsforge.a.c.c_2 (0, 0));
		if (AppConfig.currentPoint != null) {
			currentPointer.b (new org.mapsforge.a.c.c_2 (AppConfig.currentPoint.latitude,
					AppConfig.currentPoint.longitude));
		}
		previousPointer = MapStyles.createDrawableMarker (getContext (), 
				R.drawable.prev_pointer, new org.mapsforge.a.c.c_2 (0, 0));
		previousPointer.b (false);
		if (AppConfig.previousPoint != null) {
			previousPointer.b (new org.mapsforge.a.c.c_2 (AppConfig.previousPoint.latitude,
					AppConfig.previousPoint.longitude));
		}

		/*
		 * Initialize the positions
		 */
		currentPosMarker = MapStyles.createDrawableMarker (getContext (), 
				R.drawable.cur_pos, new org.mapsforge.a.c.c_2 (0, 0));
		startMarker = MapStyles.createCenteredMarker (getContext (), 
				R.drawable.flag_green, new org.mapsforge.a.c.c_2 (0, 0));
		finishMarker = MapStyles.createCenteredMarker (getContext (), 
				R.drawable.flag_red, new org.mapsforge.a.c.c_2 (0, 0));

		layers.a (previousPointer);
		layers.a (currentPointer);
		layers.a (currentPosMarker);
		layers.a (finishMarker);
		layers.a (startMarker);

		org.mapsforge.a.a.b_2 locationBitmap = e.a (getResources ().getDrawable (
				R.drawable.cur_pos));

		// The old overlay stops listening before it is replaced, so only one overlay receives
		// locations.
		if (locationOverlay != null) {
			locationOverlay.setListening (false);
			locationOverlay = null;
		}
		locationOverlay = new LocationOverlay (getActivity (), mapView
				.i ().d, locationBitmap);
		layers.a (locationOverlay);
		locationOverlay.setListening(true);
		
		MapCenterTask l = new MapCenterTask (this);


		/*
		 * POI markers and GeoFence circles
		 */
		if (service.poisEnabled) {
			synchronized (service.poiList) {
				for (final GeoPosition cpPos : service.poiList) {

					BalloonOverlayItem poiMarker = MapStyles.createTapMarkerOverlay (layers, getContext (),
							getActivity (),
							R.drawable.marker_red, cpPos.getMapsforgePoint (), handler, l);
					poiMarker.title = cpPos.name;
					poiMarker.snippet = cpPos.description;
					layers.a (poiMarker);

					if (cpPos instanceof PositionMarker) {
						PositionMarker c = (PositionMarker) cpPos;
						// Here the first PositionMarker becomes firstGeofence whatever its radius.
						// This is a looser rule than the one in checkGeofences.
						if (firstGeofence == null) {
							firstGeofence = c;
						}
						if ((c.heading > 0) && (Prefs.prefs_geofences > 0)) {
							// The initial circle colors follow the stored inside state. The forced
							// check below repaints them against the current location.
							if (c.dirty) {
								c.overlayItem =
										new org.mapsforge.map.c.e.a_2 (c.getMapsforgePoint (), c.heading,
												greenFill, redStroke);
							} else {
								c.overlayItem =
										new org.mapsforge.map.c.e.a_2 (c.getMapsforgePoint (), c.heading,
												redFill, redStrokeWide);
							}
							layers.a (c.overlayItem);
							if (service.eventLog != null) {
								service.eventLog.add (ToastMode.debug, "<b> MF Circle </b> created ");
							}
						} else {
							c.overlayItem = null;
						}
					}
				}
			}
			checkGeofences (AppConfig.getLastLocation (), new GregorianCalendar (), true);
		}

		// Markers are shown when enabled. In live mode, liveMarkersEnabled must also be set.
		if (service.markersEnabled && (service.liveMarkersEnabled || !liveMode)) {
			List<GeoPosition> localCopy = null;
			if (liveMode) {
				localCopy = service.liveMarkers;
			} else {
				localCopy = service.storedMarkers;
			}
			synchronized (localCopy) {
				for (final GeoPosition cpPos : localCopy) {
				    BalloonOverlayItem po;
					// Tag 1 gives an orange marker and tag 2 a single-position marker. Any other
					// tag gives a blue marker.
					if (cpPos.tag == 1) {
						po = MapStyles.createTapMarkerOverlay (layers, getContext (), getActivity (),
								R.drawable.marker_orange, cpPos.getMapsforgePoint (), handler, l);
					} else if (cpPos.tag == 2) {
						po = new TapMarker (cpPos.getMapsforgePoint (), e.a (getContext ().getResources ()
								.getDrawable (R.drawable.single_pos)), layers, getContext (), getActivity (), handler,
								l);
					} else {
						po = MapStyles.createTapMarkerOverlay (layers, getContext (), getActivity (),
								R.drawable.marker_blue, cpPos.getMapsforgePoint (), handler, l);
					}
					po.title = cpPos.name;
					po.snippet = cpPos.description;
					layers.a (po);
				}
			}
		}

		if (service.overlaysEnabled) { // Process all visible POI groups
			new Point ();
			for (Map.Entry<String, PoiGroup> entry : service.poiGroups.entrySet ()) {
				if (service.isGroupVisible (entry.getKey ())) {

					HashMap<String, List<GeoPosition>> positionsByDay =
							new HashMap<String, List<GeoPosition>> ();
					HashMap<String, List<GeoPosition>> positionsByTrack =
							new HashMap<String, List<GeoPosition>> ();
					Object[] localPos;

					// The "* Broadcast *" group must be a BroadcastPoiGroup. It has no day or
					// track groupings.
					if (entry.getKey ().equalsIgnoreCase ("* Broadcast *")) {
						BroadcastPoiGroup bG = (BroadcastPoiGroup) entry.getValue ();
						localPos = bG.positions2.values ().toArray ();
					} else {
						PoiGroup pG = entry.getValue ();
						localPos = pG.positions.toArray ();
						positionsByDay = pG.positionsByDay;
						positionsByTrack = pG.positionsByTrack;
					}
					// Keys without " :: PR: " or " :: PL: " are drawn as plain markers only.
					if (!entry.getKey ().contains (" :: PR: ") && !entry.getKey ().contains (" :: PL: ")) {
						// Plain markers
						for (int i = 0; i < localPos.length; i++) {
							GeoPosition pos = (GeoPosition) localPos[i];

							if (entry.getKey ().equalsIgnoreCase ("* Broadcast *")) {
								org.mapsforge.map.c.e.b_2 my = MapStyles.createPersonMarker (getContext (),
										pos.getMapsforgePoint ());
								layers.a (my);
							} else {
								BalloonOverlayItem po = MapStyles.createTapMarkerOverlay (layers,
										getContext (), getActivity (), R.drawable.marker_green,
										pos.getMapsforgePoint (), handler, l);
								po.title = pos.name;
								po.snippet = pos.description;
								layers.a (po);
							}
						}
						continue;
					}

					if (entry.getKey ().contains ("::")) {
						if (service.isGroupVisible (entry.getKey ()) && entry.getKey ().contains (" :: PR: ")) {
							if ((positionsByDay != null) && (positionsByDay.size () > 0)) {
								Set<String> localKeys = positionsByDay.keySet ();
								for (String day : localKeys) {
									// A day grouping is drawn when the group key ends with the day
									// key. Several day keys can match one group key.
									if (entry.getKey ().endsWith (day)) {
										List<GeoPosition> pR = positionsByDay.get (day);
										List<org.mapsforge.a.c.c_2> plG = new ArrayList<org.mapsforge.a.c.c_2> ();
										for (final GeoPosition pointPos : pR) {
											plG.add (pointPos.getMapsforgePoint ());
										}
										org.mapsforge.map.c.e.c_2 poly = null;
										GeoPosition pl = pR.get (0);
										if (pl instanceof PositionMarker) {
											PositionMarker p = (PositionMarker) pl;
											if (p.style != null) {
												if (p.style instanceof StyleMap) {
													StyleMap styleMap = (StyleMap) p.style;
													TrackStyle normalStyle = styleMap.styles.get ("normal");
													if (normalStyle != null) {
														poly = new org.mapsforge.map.c.e.c_2 (MapStyles
																.createStrokePaint (
																		normalStyle.color,
																		(int) (normalStyle.width
																				* getResources ()
																						.getDisplayMetrics ().density + 0.5),
																		org.mapsforge.a.a.v.STROKE), e.a);
													} else {
														poly = new org.mapsforge.map.c.e.c_2 (MapStyles
																.createStrokePaint (
																		e.a
																				.a (org.mapsforge.a.a.e.BLACK),
																		(int) (4 * getResources ()
																				.getDisplayMetrics ().density + 0.5),
																		org.mapsforge.a.a.v.STROKE), e.a);
													}
												} else if (p.style != null) {
													poly = new org.mapsforge.map.c.e.c_2 (MapStyles
															.createStrokePaint (
																	p.style.color,
																	(int) (p.style.width
																			* getResources ().getDisplayMetrics ().density + 0.5),
																	org.mapsforge.a.a.v.STROKE), e.a);
												} else {
													poly = new org.mapsforge.map.c.e.c_2 (MapStyles
															.createStrokePaint (
																	e.a.a (org.mapsforge.a.a.e.BLACK),
																	(int) (4 * getResources ()
																			.getDisplayMetrics ().density + 0.5),
																	org.mapsforge.a.a.v.STROKE), e.a);
												}
											}
										}
										try {
											layers.a (1, poly);
											poly.a ().clear ();
											poly.a ().addAll (plG);
										} catch (Exception ex) {
											DebugLog.logErrorWithTrace (logTag, "ovr_polyG.setPoints(poly_lst)", ex);
										}
									}
								}
							}
						}

						if (service.isGroupVisible (entry.getKey ()) && entry.getKey ().contains (" :: PL: ")) {
							if ((positionsByTrack != null) && (positionsByTrack.size () > 0)) {
								Set<String> localKeys = positionsByTrack.keySet ();
								for (String track : localKeys) {
									// A track grouping is drawn when the group key ends with the
									// track key.
									if (entry.getKey ().endsWith (track)) {
										List<GeoPosition> pL = positionsByTrack.get (track);
										List<org.mapsforge.a.c.c_2> plL = new ArrayList<org.mapsforge.a.c.c_2> ();
										for (final GeoPosition pointPos : pL) {
											plL.add (pointPos.getMapsforgePoint ());
										}
										org.mapsforge.map.c.e.c_2 poly = null;
										GeoPosition pl = pL.get (0);
										if (pl instanceof PositionMarker) {
											PositionMarker p = (PositionMarker) pl;
											if (p.style != null) {
												if (p.style instanceof StyleMap) {
													StyleMap styleMap = (StyleMap) p.style;
													TrackStyle normalStyle = styleMap.styles.get ("normal");
													if (normalStyle != null) {
														poly = new org.mapsforge.map.c.e.c_2 (MapStyles
																.createStrokePaint (
																		normalStyle.color,
																		(int) (normalStyle.width
																				* getResources ()
																						.getDisplayMetrics ().density + 0.5),
																		org.mapsforge.a.a.v.STROKE), e.a);
													} else {
														poly = new org.mapsforge.map.c.e.c_2 (MapStyles
																.createStrokePaint (
																		e.a
																				.a (org.mapsforge.a.a.e.BLACK),
																		(int) (4 * getResources ()
																				.getDisplayMetrics ().density + 0.5),
																		org.mapsforge.a.a.v.STROKE), e.a);
													}
												} else if (p.style != null) {
													poly = new org.mapsforge.map.c.e.c_2 (MapStyles
															.createStrokePaint (
																	p.style.color,
																	(int) (p.style.width
																			* getResources ().getDisplayMetrics ().density + 0.5),
																	org.mapsforge.a.a.v.STROKE), e.a);
												} else {
													poly = new org.mapsforge.map.c.e.c_2 (MapStyles
															.createStrokePaint (
																	e.a.a (org.mapsforge.a.a.e.BLACK),
																	(int) (4 * getResources ()
																			.getDisplayMetrics ().density + 0.5),
																	org.mapsforge.a.a.v.STROKE), e.a);
												}
											} else {
												poly = new org.mapsforge.map.c.e.c_2 (MapStyles.createStrokePaint (
														e.a.a (org.mapsforge.a.a.e.BLACK),
														(int) (4 * getResources ().getDisplayMetrics ().density + 0.5),
														org.mapsforge.a.a.v.STROKE), e.a);
											}
										}
										try {
											layers.a (1, poly);
											poly.a ().clear ();
											poly.a ().addAll (plL);
										} catch (Exception ex) {
											DebugLog.logErrorWithTrace (logTag, "ovr_polyG.setPoints(poly_lst)", ex);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// The finish line is drawn only when both POIs "FLStart" and "FLStop" exist.
		if (Prefs.prefs_finishline) {
			PositionMarker top = service.getPoiByName ("FLStart");
			PositionMarker bot = service.getPoiByName ("FLStop");
			if ((top != null) && (bot != null)) {
				List<org.mapsforge.a.c.c_2> plL = new ArrayList<org.mapsforge.a.c.c_2> ();
				plL.add (new org.mapsforge.a.c.c_2 (top.latitude, top.longitude));
				plL.add (new org.mapsforge.a.c.c_2 (bot.latitude, bot.longitude));
				try {
					org.mapsforge.map.c.e.c_2 poly = new org.mapsforge.map.c.e.c_2 (MapStyles.createStrokePaint (
							e.a.a (org.mapsforge.a.a.e.BLACK),
							(int) (4 * getResources ().getDisplayMetrics ().density + 0.5),
							org.mapsforge.a.a.v.STROKE), e.a);
					layers.a (1, poly);
					poly.a ().clear ();
					poly.a ().addAll (plL);
				} catch (Exception ex) {
					DebugLog.logErrorWithTrace (logTag, "ovr_polyG.setPoints(poly_lst)", ex);
				}
			}
		}
	}
	/**
	 * Drops the track layer so the next load rebuilds it.
	 */
	public final void resetTrackLayer () {
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "Reset");
		// With trackLayer null, the next loadTrack takes the full rebuild path.
		trackLayer = null;
					}

	// Set the map type using the offline map from the preferences
	public final void setMapType2 (MapType2 type) {
		applyMapType (type, Prefs.prefs_offline_map);
	}

	/**
	 * Use this method to change the map type for online and offline maps.
	 * If MapType2 is Refresh, we will reload the same type with a new mapFilePath.
	 * 
	 * @param type
	 * @param mapFilePath
	 */
	public final void applyMapType (final MapType2 type, String mapFilePath) {
		if (service == null) {
			DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "setMapType(" + type.toString () + ") pre service -> RETURN");
			return;
		} else {
			DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "setMapType(" + type.toString () + ") with service");
		}

		if (((mapType == type) && (mapType != MapType2.Offline))
				|| ((mapType == type) && (mapType == MapType2.Offline) && (mapFilePath.equalsIgnoreCase (Prefs.prefs_offline_map))))
						{
			DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "setMapType(" + type.toString () + ") type already active -> RETURN");
			return;
		}

		Prefs.prefs_offline_map = mapFilePath;
				Prefs.savePreferences ();

		if (type != MapType2.Refresh) {
			mapType = type;
		}

		// The online layer is paused before it is removed and destroyed.
		if (onlineLayer != null) {
			onlineLayer.j ();
		}

				layers = mapView.e ().a ();

		/*
		 * Clean all tile layers
		 */
		cleanOnlyTileLayer ();

		// Tile layers are released before their shared cache.
		if (onlineLayer != null) {
			onlineLayer.b ();
			onlineLayer = null;
		}
		if (offlineLayer != null) {
			offlineLayer.b ();
			offlineLayer = null;
		}

		if (tileCache != null) {
			tileCache.c ();
			tileCache = null;
		}

		e.e ();

		// With None, no tile layer is created, and the map keeps only overlays.
		if (mapType != MapType2.None) {

			org.mapsforge.map.c.b.a.b_2 tileSource = null;

			final MarkPositionRunnable h = new MarkPositionRunnable (this);
			final OptionsDialogRunnable j = new OptionsDialogRunnable (this);

			DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "Current tile size: " + mapView.i ().a.f ()
					+ " used for cache (" + mapType.toString () + ")");

			if (mapType == MapType2.Offline) {

				/*
				 * Tile cache named after the map type
				 */
				tileCache = org.mapsforge.map.android.util.c_2.a (getActivity (), "mapcache_" + mapType.toString (),
						mapView.i ().a.f (), mapView.i ().b.b ());
				File mapFile = new File (Prefs.getMapsDir (), mapFilePath);
				tileCache.c ();

				offlineLayer = MapStyles
						.createSelectionLayer (tileCache, new org.mapsforge.map.e.c_2 (mapFile), mapView.i ().d,
								handler, h, j);

				/*
				 * Set selected map theme if available
				 */
				String styleCandidate = Prefs.getThemePath (mapFilePath);
				if (styleCandidate == null) {
					// An unknown or missing theme falls back to the default. A theme file that
					// fails to load also falls back to it.
					offlineLayer.a (org.mapsforge.map.f.b_2.DEFAULT);
				} else if (styleCandidate.equalsIgnoreCase ("Default")) {
					offlineLayer.a (org.mapsforge.map.f.b_2.DEFAULT);
				} else if (styleCandidate.equalsIgnoreCase ("Osmarender")) {
					offlineLayer.a (org.mapsforge.map.f.b_2.OSMARENDER);
				} else {
					try {
						File mapThemeFile = new File (styleCandidate);
						offlineLayer.a (new org.mapsforge.map.f.a_2 (mapThemeFile));
					} catch (Exception ex) {
						offlineLayer.a (org.mapsforge.map.f.b_2.DEFAULT);
					}
				}

				mapView.e ().a ().a (0, offlineLayer);

				mapView.setZoomLevelMax ((byte) 20);
			} else {

				/*
				 * Tile cache named after the map type
				 */
							final String cacheID = mapType.toString ();
				tileCache = org.mapsforge.map.android.util.c_2.a (getActivity (), "mapcache_online_" + cacheID,
						mapView.i ().a.f (), mapView.i ().b.b ());
				tileCache.c ();
				// Defaults are the OpenStreetMap tile hosts over http on port 80. Cycle and
				// Outdoors switch to https on 443 with their own path prefix and hosts.
				String scheme = "http";
				int port = 80;
				String zPath = "";
				String tExt = "png";
				String[] hostNames = {
						"a.tile.openstreetmap.org",
						"b.tile.openstreetmap.org",
						"c.tile.openstreetmap.org"
				};

				if (mapType == MapType2.Cycle) {
					scheme = "https";
					port = 443;
					zPath = "/cycle/";
					tExt = "png?apikey=YOUR_THUNDERFOREST_API_KEY";
					hostNames = new String[] { "a.tile.thunderforest.com", "b.tile.thunderforest.com", "c.tile.thunderforest.com" };
				} else if (mapType == MapType2.Outdoors) {
					scheme = "https";
					port = 443;
					zPath = "/outdoors/";
					tExt = "png?apikey=YOUR_THUNDERFOREST_API_KEY";
					hostNames = new String[] { "a.tile.thunderforest.com", "b.tile.thunderforest.com", "c.tile.thunderforest.com" };
				}

				tileSource = new org.mapsforge.map.c.b.a.b_2 (hostNames, port);
				tileSource.c (cacheID).l ()
						.a (zPath)
						.b (tExt)
						.m ().d (scheme)
						.n ().o ().p ();

				onlineLayer = new HandlerPathLayer (tileCache, mapView.i ().d, tileSource, e.a, handler,
						h, j);
				mapView.e ().a ().a (0,
						onlineLayer);

				/*
				 * Zoom limits of the tile source
				 */
				mapView.setZoomLevelMin (tileSource.j ());
				mapView.setZoomLevelMax (tileSource.i ());

				// The new online layer is resumed here, matching onResume.
				onlineLayer.k ();
			}

			/*
			 * Zoom in to at least level 10
			 */
			if (mapView.i ().d.g () < 10) {
				mapView.i ().d.a ((byte) 10);
			}
		}
	}

	/**
	 * Removes all tile layers.
	 */
	private void cleanOnlyTileLayer () {
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "CleanOnlyTileLayer => before: " + layers.b ());
		List<org.mapsforge.map.c.a_2> layersToRemove = new ArrayList<org.mapsforge.map.c.a_2> ();
		for (org.mapsforge.map.c.a_2 mapViewOverlay : layers) {
			if (mapViewOverlay instanceof org.mapsforge.map.c.e_2) {
				layersToRemove.add (mapViewOverlay);
			}
		}
		// Removal runs in a second pass so the collection is not changed while it is iterated.
		for (org.mapsforge.map.c.a_2 mapViewOverlay : layersToRemove) {
			layers.c (mapViewOverlay);
		}
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "CleanOnlyTileLayer => after: " + layers.b ());
	}

	/**
	 * Removes all layers except the tile layers.
	 */
	private void cleanAllButTileLayer () {
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "CleanAllButTileLayer => before: " + layers.b ());
		List<org.mapsforge.map.c.a_2> layersToRemove = new ArrayList<org.mapsforge.map.c.a_2> ();
		for (org.mapsforge.map.c.a_2 mapViewOverlay : layers) {
			if (!(mapViewOverlay instanceof org.mapsforge.map.c.e_2)) {
				layersToRemove.add (mapViewOverlay);
			}
		}
		// Removal runs in a second pass so the collection is not changed while it is iterated.
		for (org.mapsforge.map.c.a_2 mapViewOverlay : layersToRemove) {
			layers.c (mapViewOverlay);
		}
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "CleanAllButTileLayer => after: " + layers.b ());
	}
	/**
	 * Removes the balloons of all marker layers.
	 */
	public final void cleanMFMarkers () {
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "CleanMFMarkers");
		// Needs layers, which are set by setUpMap or applyMapType.
		for (org.mapsforge.map.c.a_2 po : layers) {
			if (po instanceof BalloonOverlayItem) {
				BalloonOverlayItem balloonPo = (BalloonOverlayItem) po;
				balloonPo.removeBalloon ();
			}
		}
	}

	/**
	 * Needs the view, which is created in onCreateView.
	 */
	public final org.mapsforge.a.c.c_2 getCenter () {
		return mapView.i ().d.c ();
	}

	/**
	 * Current zoom level of the map view
		 */
		public final byte getZoomLevel () {
		return mapView.i ().d.g ();
	}

	/**
	 * Sets the center and zoom level of the map view.
	 * 
	 * @param c - the new center
	 * @param z - the zoom as a float
	 */
	public final void setCenterAndZoom (org.mapsforge.a.c.c_2 c, float z) {
		// The zoom is truncated, not rounded: 15.9 becomes 15.
		mapView.i ().d.a ((byte) z, false);
		mapView.i ().d.b (c);
	}
}
