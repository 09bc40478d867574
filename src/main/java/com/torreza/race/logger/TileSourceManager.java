/*
 * Hosts a Mapsforge MapView inside an Android Fragment and draws the tracking data of a bound
 * GPSService on it: the live or stored path, start and finish flags, pointer markers, POI and
 * track markers, GeoFence circles, imported polygons and polylines, and distance vectors.
 * setService must come first, because applyMapType and setUpMap return early while the service is
 * null. applyMapType swaps only the tile layer, which it keeps at index 0. loadTrack either
 * updates the existing overlay layers in place or, when the track layer was dropped or the
 * live/stored mode changed, rebuilds every non-tile layer through setUpMap. Afterwards loadTrack
 * recenters the map unless the user is touching it, and a GeoFence entry or exit posts a refresh
 * through the shared handler.
 */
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

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;

// Fragment showing tracks, markers and overlays on a MapsForge map
public class TileSourceManager extends Fragment {

	/**
	 * Combined with AppConfig.cycleSuffix in each lifecycle and loading log call, so one tag
	 * covers all of this fragment's messages.
	 */
	String logTag = "UGL_MyMapsforgeFragment";	// Tag for this Log implementation

	/**
	 * Picks the track colour and width through Prefs in loadTrack. When the service gives no
	 * category, it falls back to the default or last used category from the preferences.
	 */
	String activeCategory;              // Category of the currently displayed track
	/**
	 * Holds a reference to the service's livePath or storedPath list, not a copy. Every loop over
	 * it therefore synchronizes on the list itself, which guards against changes made while it is
	 * being read.
	 */
	List<GeoPosition> currentPath; 		// Currently displayed track (live or stored) - container only!
	org.mapsforge.map.layer.overlay.Marker startMarker;// Marker for start position
	org.mapsforge.map.layer.overlay.Marker finishMarker;// Marker for finish position
	org.mapsforge.map.layer.overlay.Marker currentPointer;// Marker for current received position
	org.mapsforge.map.layer.overlay.Marker previousPointer;// Marker for formerly received position
	org.mapsforge.map.layer.overlay.Marker currentPosMarker;// Marker for actually interpolated position
	org.mapsforge.map.layer.overlay.Polyline trackLayer;// Overlay for the track (live / stored)
	org.mapsforge.map.layer.overlay.Polyline headToLayer; // Overlay for the vector to the destination
	org.mapsforge.map.layer.overlay.Polyline poiToPointerLayer; // Overlay for the vector between a selected POI and the pointer
	org.mapsforge.map.layer.overlay.Polyline pointerToPointerLayer; // Overlay for the vector between the current pointer and the previous pointer
	org.mapsforge.map.layer.overlay.Polyline poiToPoiLayer; // Overlay for the vector between two selected POIs
	/**
	 * Target of the head-to vector when no destination is set. Both setUpMap and checkGeofences
	 * assign it only while it is null, so the first qualifying POI found stays the target.
	 */
	PositionMarker firstGeofence;		// handle to the first GeoFence found
	/**
	 * The MapView's own layer list, fetched again in setUpMap and applyMapType. loadTrack returns
	 * early while it is null, so no track is drawn before the first map setup.
	 */
	org.mapsforge.map.layer.Layers layers;// Collection of overlay layers
	GPSService service;	       // Our service

	/**
	 * Chooses between service.livePath and service.storedPath, and between live and stored
	 * markers, wherever the map is filled.
	 */
	boolean liveMode = false;		// Are we showing live data (or a track)
	/**
	 * Compared with liveMode in loadTrack. A mismatch forces the full rebuild branch, because the
	 * layers on screen were built for the other mode.
	 */
	boolean lastLiveMode = false;	// What mode was chosen for the last track

	/**
	 * off disables automatic recentering unless a caller forces it. track fits the whole path into
	 * view. position centers on the last known location.
	 */
	LogMode trackMode = LogMode.track;// Should the screen zoom out to show the whole track (on off refresh)
	FixSource positionMode = FixSource.manual;
	UpdateMode centerMode = UpdateMode.manual;

	/**
	 * While this is auto, every updateLocation first sets zoom 18 before any explicit zoom is
	 * applied.
	 */
	AutoMode autoMode = AutoMode.auto;// Automatic zoom when centering on a location

	// Stroke for GeoFences the position is inside
	org.mapsforge.core.graphics.Paint redStroke = createStyle(AndroidGraphicFactory.INSTANCE.createColor(255, 0, 0, 0), 2, org.mapsforge.core.graphics.Style.STROKE);
	// Fill for GeoFences the position is inside
	org.mapsforge.core.graphics.Paint greenFill = createStyle(AndroidGraphicFactory.INSTANCE.createColor(68, 168, 211, 36), 0, org.mapsforge.core.graphics.Style.FILL);

	// Stroke for GeoFences the position is outside
	org.mapsforge.core.graphics.Paint redStrokeWide = createStyle(AndroidGraphicFactory.INSTANCE.createColor(255, 4080, 0, 0), 2, org.mapsforge.core.graphics.Style.STROKE);
	// Fill for GeoFences the position is outside
	org.mapsforge.core.graphics.Paint redFill = createStyle(AndroidGraphicFactory.INSTANCE.createColor(68, 255, 0, 0), 0, org.mapsforge.core.graphics.Style.FILL);

	// The view our map is drawn to
	MapView mapView;
	/**
	 * Inflated layout returned to the fragment manager; the MapView is looked up inside it.
	 */
	private View rootView;

	// used to listen for map interactions
	private org.mapsforge.map.model.common.Observer mapListener;

	// Which map type is shown
	private MapType2 mapType = MapType2.None;

	// Handler used to post refreshes and tile layer callbacks
	Handler handler = new Handler(); 

	/**
	 * Created for each map type in applyMapType. It is purged and dropped on every type switch and
	 * in onDestroyView, so at most one cache is held at a time.
	 */
	org.mapsforge.map.layer.cache.TileCache tileCache = null;	// Tile cache for MapsForge
	/**
	 * Set only while an online map type is shown. It is paused and resumed with the fragment so
	 * tile downloads stop in the background.
	 */
	org.mapsforge.map.layer.download.TileDownloadLayer onlineLayer = null;// Remember the Online tile source layer

	/**
	 * Recreated on every setUpMap. Its listening flag follows onPause/onResume, and updateFlags
	 * forwards locations to it only while it listens.
	 */
	LocationOverlay locationOverlay = null;		// Overlay drawing the user position

	/**
	 * Created once and added back on each rebuild, so positions marked by taps outlive setUpMap
	 * clearing the overlay layers.
	 */
	MarkerOverlay markerOverlay = null;		// Positions marked by taps on the map

	/**
	 * Set only while an offline map file is shown, and destroyed before any other tile layer is
	 * installed.
	 */
	org.mapsforge.map.layer.renderer.TileRendererLayer offlineLayer = null;// Remember the Offline tile source layer

	/**
	 * A ConcurrentHashMap, so string-keyed positions can be read and written from several threads
	 * without outside locking.
	 */
	ConcurrentHashMap<String, GeoPosition> pointCache = new ConcurrentHashMap<String, GeoPosition>();

	/**
	 * Posted through the handler when a GeoFence was entered or left.
	 */
	Runnable refreshRunnable = new ViewRestoreTask(this);
	/**
	 * Set through setService. Its actions decide which distance vectors updateOverlays draws;
	 * while it is null, every vector is cleared.
	 */
	private GridManager gridChecker;

	/**
	 * Helper to create a paint for the GeoFence circles.
	 * @param color - ARGB color
	 * @param width - stroke width
	 * @param style v-constant, stroke, fill, etc
	 * @return the configured paint object
	 */
	private static org.mapsforge.core.graphics.Paint createStyle (int color, int width, org.mapsforge.core.graphics.Style style) {
		// Builds a fresh Paint on each call, so the four GeoFence paints are separate objects and
		// recolouring one circle style leaves the others unchanged.
		org.mapsforge.core.graphics.Paint ab = AndroidGraphicFactory.INSTANCE.createPaint ();
		ab.setColor(color);
		ab.setStrokeWidth((float) width);
		ab.setStyle(style);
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

			// Mapsforge parameters and the graphic factory are global. They are set here, before
			// onCreateView inflates the MapView that depends on them.
			org.mapsforge.core.util.Parameters.SQUARE_FRAME_BUFFER = false;
				AndroidGraphicFactory.createInstance (getActivity ().getApplication ());
		}

	/**
	 * Inflates the layout, configures the MapView and its zoom controls
	 * and registers the map listener.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "onCreateView " + System.identityHashCode (this));
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate (
		    R.layout.fragment_mapsforge, container, false);

		// Made clickable so the map takes touch gestures for panning and zooming.
		mapView = (MapView) rootView.findViewById (R.id.mapsforgeView);
		mapView.setClickable (true);

		mapView.getMapScaleBar ().setVisible (true);

		/*
		 * Zoom controls hide automatically
		 */
		mapView.getMapZoomControls ().setAutoHide (true);
		// Vertical in/out buttons with custom drawables and a margin from resources; they are
		// hidden automatically until the map is touched.
		mapView.getMapZoomControls ().setZoomControlsOrientation (org.mapsforge.map.android.input.MapZoomControls.Orientation.VERTICAL_IN_OUT);
		mapView.getMapZoomControls ().setZoomInResource (R.drawable.zoom_control_in);
		mapView.getMapZoomControls ().setZoomOutResource (R.drawable.zoom_control_out);
		mapView.getMapZoomControls ().setMarginHorizontal (getResources ().getDimensionPixelOffset (R.dimen.controls_margin));
		mapView.getMapZoomControls ().setMarginVertical (getResources ().getDimensionPixelOffset (R.dimen.controls_margin));

		// Observes every change of the map position; it must be removed again in onDestroyView,
		// which holds the same reference.
		mapListener = new MapStateSaver (this);
		mapView.getModel ().mapViewPosition.addObserver (mapListener);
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
		// The observer is removed first so no position callback reaches this fragment while layers
		// and cache are being torn down.
		mapView.getModel ().mapViewPosition.removeObserver (mapListener);
		if (onlineLayer != null) {
			// Each tile layer is destroyed and its field nulled, so a later applyMapType will not
			// destroy it a second time.
			onlineLayer.onDestroy ();
			onlineLayer = null;
		}
		if (offlineLayer != null) {
			offlineLayer.onDestroy ();
			offlineLayer = null;
		}
		if (tileCache != null) {
			// Purging the cache removes its stored tiles before the reference is dropped.
			tileCache.purge ();
			tileCache = null;
		}
		// Releases the MapView's own resources only after the layers that draw into it are gone.
		mapView.destroyAll ();
		super.onDestroyView ();
	}

	/**
		 * Pauses the online tile layer and the location overlay.
		 */
		@Override
	public void onPause () {
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "onPause " + System.identityHashCode (this));
		if (onlineLayer != null) {
			// Pausing the online layer stops its tile downloads while the fragment is not visible.
			onlineLayer.onPause ();
		}
		if (locationOverlay != null) {
			// Location updates stop with the fragment; onResume turns them back on.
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
		// The super call comes first so the fragment is resumed before the tile layer and the
		// location listener restart.
		super.onResume ();
		if (onlineLayer != null) {
			onlineLayer.onResume ();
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
		// Both references are needed before any map content can be built; setUpMap and
		// applyMapType return early without the service.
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
		FixSource manual = FixSource.manual;
		// Passes a zoom of 0, so only the autoMode rule can change the zoom here.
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
		// A null location is ignored and the view stays where it is.
		if (l != null) {
			final double lat = l.getLatitude ();
			final double lon = l.getLongitude ();

			// Altitude is set to 0 because only latitude and longitude are used for the map point.
			final GeoPosition p = new GeoPosition (lat, lon, 0.0);
			// With AutoMode.auto, zoom 18 is set first; a nonzero z then replaces it. Example: z =
			// 14.7 is truncated to 14, so the map ends at zoom 14.
			if (autoMode == AutoMode.auto) {
				mapView.getModel ().mapViewPosition.setZoomLevel ((byte) 18, c);
			}
			if (z != 0.0) {
				mapView.getModel ().mapViewPosition.setZoomLevel ((byte) (int) (z), c);
			}
			// When animating, the view glides to the point; otherwise it jumps there at once.
			if (c) {
				mapView.getModel ().mapViewPosition.animateTo (p.getMapsforgePoint ());
			} else {
				mapView.getModel ().mapViewPosition.setCenter (p.getMapsforgePoint ());
			}
		}
	}

	/**
	 * Zooms screen position so that the whole track fits.
	 */
	public final void centerOnTrack (boolean change) {
		FixSource manual = FixSource.manual;
		// No focus points are passed, so the bounds come from the current path alone.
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
		// Without a service there is no path to measure, and the call has no effect.
		if (service != null) {
			try {
				// Minimums start at 81 and 181, maximums at -81 and -181; each kept point lowers a
				// minimum or raises a maximum.
				double vlat1 = 81;
				double vlat2 = -81;
				double vlon1 = 181;
				double vlon2 = -181;
				if (mapView != null) {
					// Also updates the currentPath field, so later calls see the list chosen here.
					if (liveMode) {
						currentPath = service.livePath;
					} else {
						currentPath = service.storedPath;
					}

					// Locked on the service's list for the whole scan, so points are not added or
					// removed while the bounds are taken.
					synchronized (currentPath) {
						for (final GeoPosition pointPos : currentPath) {
							final double lat = pointPos.latitude;
							final double lon = pointPos.longitude;
							// Any point with exactly zero latitude or zero longitude is treated as
							// a missing fix and left out of the bounds.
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
						// With both focus points given, the path bounds are dropped and the box
						// spans just the two points. Example: c1 = (48.1, 11.5) and c2 = (48.3,
						// 11.2) give latitude 48.1 to 48.3 and longitude 11.2 to 11.5.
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
					// With fewer than two path points and no complete focus pair, no box can be
					// formed, so the map centers on the last location instead.
					if ((currentPath.size () < 2) && ((c1 == null) || (c2 == null))) {
						// If we have no track (or a one point track) just
						// center on the current location
											setPosition (AppConfig.getLastLocation (), change);
					} else {
						// BoundingBox takes minimum latitude, minimum longitude, maximum latitude,
						// maximum longitude, in that order.
						final org.mapsforge.core.model.BoundingBox boundingBox = new org.mapsforge.core.model.BoundingBox (vlat1, vlon1, vlat2,
								vlon2);
						final org.mapsforge.core.model.Dimension mapViewDimension = mapView.getModel ().mapViewDimension.getDimension ();
						// Mapsforge finds the zoom level at which the box fits inside the current
						// view size for the given tile size.
						final byte zoomLevel = org.mapsforge.core.util.LatLongUtils.zoomForBounds (mapViewDimension, boundingBox, mapView.getModel ().displayModel.getTileSize ());
						org.mapsforge.core.model.MapPosition center = new org.mapsforge.core.model.MapPosition (boundingBox.getCenterPoint (), zoomLevel);
						// Center and zoom are set in a single call, animated when change is true.
						mapView.getModel ().mapViewPosition.setMapPosition (center, change);
					}
				}
			} catch (final Exception ex) {
				// Any exception is only logged; callers get no signal that the view was not moved.
				DebugLog.logErrorWithTrace (logTag, "Error on ZommZoSpanAndCenter", ex);
			}
		}
	}

	/**
	 * Walks the POIs and tests each PositionMarker that has an accuracy circle and a positive
	 * heading, which serves as the fence radius in metres. dirty records that the position was
	 * inside. Without forceRefresh, only changes count: the first fence whose side changed is
	 * recoloured and logged, refreshRunnable is posted and the scan stops. With forceRefresh,
	 * every fence is recoloured for its current side and the scan runs to the end. Every path
	 * returns false. Example: radius 50, distance 72, dirty true means the position left: red
	 * paints, dirty becomes false.
	 */
	private boolean checkGeofences (Location cphl, GregorianCalendar now, boolean forceRefresh) {
		// Fences are checked only when enabled in the preferences, a location is known and POIs
		// are enabled in the service.
		if ((Prefs.prefs_geofences != 0) && (cphl != null) && (service.poisEnabled)) {
			// Locks the service's POI list so it cannot change during the scan.
			synchronized (service.poiList) {
				for (final GeoPosition cpPos : service.poiList) {
					if (cpPos instanceof PositionMarker) {
						PositionMarker c = (PositionMarker) cpPos;
						if (c.accuracyCircle != null) {
							if (c.heading > 0) {
								// The first fence with a radius becomes the head-to target, unless
								// setUpMap already set one.
								if (firstGeofence == null) {
									firstGeofence = c;
								}
								// The distance is in metres because the radius in heading is
								// compared against it directly.
								double gpsDist = AppConfig.haversineDistance (c.latitude, c.longitude,
										cphl.getLatitude (), cphl.getLongitude (), "meter");
								// outside the GeoFence
								if (gpsDist > c.heading) {
									// only changes are handled unless a refresh is forced
									if (!c.dirty && !forceRefresh) {
										// Still outside and already marked outside, so nothing
										// changed for this fence.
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
										// Outside paints: red fill with the wide red stroke, the
										// same pair setUpMap uses for a circle with dirty false.
										c.overlayItem.setPaintFill (redFill);
										c.overlayItem.setPaintStroke (redStrokeWide);
									}
									// Records the outside state so the next position outside is
									// treated as no change.
									c.dirty = false;
									if (!forceRefresh)
													{
										if (service.eventLog != null) {
											service.eventLog.add (ToastMode.debug, "<b> runnable_refresh </b>  ");
										}
										// The refresh is posted, not run inline, so it executes
										// later on the handler's thread, after this loop and its
										// lock are released. Returning here leaves the remaining
										// fences for later calls.
										handler.post (refreshRunnable);
										return false;
									}
								} else {
									// only changes are handled unless a refresh is forced
									if (c.dirty && !forceRefresh) {
										// Still inside and already marked inside, so nothing
										// changed for this fence.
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
										// Inside paints: green fill with the narrow red stroke,
										// matching setUpMap's choice for dirty fences.
										c.overlayItem.setPaintFill (greenFill);
										c.overlayItem.setPaintStroke (redStroke);
									}
									// Records the inside state so the next position inside is
									// treated as no change.
									c.dirty = true;
									if (!forceRefresh)
															{
										if (service.eventLog != null) {
											service.eventLog.add (ToastMode.debug, "<b> runnable_refresh </b>  ");
										}
										handler.post (refreshRunnable);
										// Like the exit case, stops the scan after the first entry
										// and leaves a rebuild to the posted runnable.
										return false;
									}
								}
							}
						}
					}
				}
			}
		}
		// Every path ends with false, so callers cannot tell from the result whether a fence
		// changed.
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
			// Turning live mode off always applies. Turning it on applies only when neither touch
			// block is set, so the view does not switch while the user moves the map. The track is
			// loaded in either case.
			liveMode = mode;
		}
		loadTrack (change);
	}

	/**
	 * Reload the track without forcing the map to be centered.
	 */
	final void reloadTrack () {
		// Keeps the current centering rules; only trackMode can still recenter the map.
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

		// GeoFences have already been checked above; drawing needs a MapView and a layer list from
		// setUpMap, so nothing is drawn before the first setup.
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
		// When a track layer exists and the mode has not changed, the layers are updated in place
		// instead of rebuilt.
		if ((trackLayer != null) && (lastLiveMode == liveMode)) {
			// Only a live path grows, so only it is refreshed here; a stored path's layer is left
			// unchanged.
			if (liveMode == true) {
				currentPath = service.livePath;
				// Points are copied while the list is locked and handed to the polyline
				// afterwards, so the lock is held only while reading.
				List<org.mapsforge.core.model.LatLong> lst = new ArrayList<org.mapsforge.core.model.LatLong> ();
				synchronized (currentPath) {
					for (final GeoPosition pointPos : currentPath) {
						lst.add (pointPos.getMapsforgePoint ());
					}
				}
				try {
					// Clearing and refilling the same polyline keeps its position in the layer
					// list; a new polyline would have to be inserted again.
					trackLayer.getLatLongs ().clear ();
					trackLayer.getLatLongs ().addAll (lst);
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
				// Without a destination, the vector runs from the last location to the first
				// GeoFence when fences are enabled. With a destination, it always points to the
				// destination.
				final AdvLocation mockRefPosConv = AppConfig.getLastLocation ();
				if ((mockRefPosConv != null) && (firstGeofence != null)) {
					List<org.mapsforge.core.model.LatLong> lst = new ArrayList<org.mapsforge.core.model.LatLong> ();
					lst.add (new org.mapsforge.core.model.LatLong (mockRefPosConv.getLatitude (), mockRefPosConv
							.getLongitude ()));
					lst.add (new org.mapsforge.core.model.LatLong (firstGeofence.latitude, firstGeofence.longitude));
					headToLayer.getLatLongs ().clear ();
					headToLayer.getLatLongs ().addAll (lst);
				}
			} else if ((AppConfig.currentDestination != null) && (mapView != null) && (headToLayer != null)) {
				final AdvLocation mockRefPosConv = AppConfig.getLastLocation ();
				if ((mockRefPosConv != null) && (AppConfig.currentDestination != null)) {
					List<org.mapsforge.core.model.LatLong> lst = new ArrayList<org.mapsforge.core.model.LatLong> ();
					lst.add (new org.mapsforge.core.model.LatLong (mockRefPosConv.getLatitude (), mockRefPosConv
							.getLongitude ()));
					lst.add (new org.mapsforge.core.model.LatLong (AppConfig.currentDestination.latitude,
							AppConfig.currentDestination.longitude));
					headToLayer.getLatLongs ().clear ();
					headToLayer.getLatLongs ().addAll (lst);
				}
			}
			/*
			 * updateOverlays() based on options settings
			 */
			updateOverlays ();
			// Marks the in-place case; the centering below then animates, while after a full
			// rebuild it jumps.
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
			// Category fallback: a default of "[Last used]" takes the last category, or "Misc" if
			// that is empty. Any other non-empty default is used as is. An empty default leaves
			// the category unset.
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
			// Remembered so the next load can tell whether the mode changed since this rebuild.
			lastLiveMode = liveMode;

			List<org.mapsforge.core.model.LatLong> lst = new ArrayList<org.mapsforge.core.model.LatLong> ();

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
			// Widths are in dp and turned into pixels with rounding. Example: width 3 at density
			// 2.0 gives 3 × 2.0 + 0.5 = 6.5, cast to 6 px.
			trackLayer = new org.mapsforge.map.layer.overlay.Polyline (
					MapStyles.createStrokePaint (Prefs.getTrackColorScreen (activeCategory, false),
							(int) (Prefs.getTrackWidthScreen (activeCategory, false)
									* getResources ().getDisplayMetrics ().density + 0.5),
							org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
			// Index 1 sits directly above index 0, where applyMapType puts the tile layer, and
			// below the markers appended in setUpMap. Each later insert at 1 lands under this one,
			// so the final order from the bottom is poiToPoi, pointerToPointer, poiToPointer,
			// headTo, then the track.
			layers.add (1, trackLayer);

			headToLayer = new org.mapsforge.map.layer.overlay.Polyline (
					MapStyles.createStrokePaint (Prefs.prefs_headto_color,
							(int) (Prefs.prefs_headto_width * getResources ().getDisplayMetrics ().density + 0.5),
							org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
			// The four vector layers share the head-to colour and width from the preferences and
			// stay empty until a vector is drawn.
			layers.add (1, headToLayer);

			poiToPointerLayer = new org.mapsforge.map.layer.overlay.Polyline (
					MapStyles.createStrokePaint (Prefs.prefs_headto_color,
							(int) (Prefs.prefs_headto_width * getResources ().getDisplayMetrics ().density + 0.5),
							org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
			layers.add (1, poiToPointerLayer);

			pointerToPointerLayer = new org.mapsforge.map.layer.overlay.Polyline (
					MapStyles.createStrokePaint (Prefs.prefs_headto_color,
							(int) (Prefs.prefs_headto_width * getResources ().getDisplayMetrics ().density + 0.5),
							org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
			layers.add (1, pointerToPointerLayer);

			poiToPoiLayer = new org.mapsforge.map.layer.overlay.Polyline (
					MapStyles.createStrokePaint (Prefs.prefs_headto_color,
							(int) (Prefs.prefs_headto_width * getResources ().getDisplayMetrics ().density + 0.5),
							org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
			layers.add (1, poiToPoiLayer);

			/*
			 * Set the start and finish flags
			 */
			updateFlags ();
			// Set once any polygon or polyline group is drawn; the plain track is then left empty.
			boolean polysCreated = false;
			// Imported shapes belong to stored tracks, so live mode skips them.
			if (!liveMode) {// Load poly data only if track is not live
				HashMap<String, List<GeoPosition>> styleGroupsClone = new HashMap<String, List<GeoPosition>> ();
				HashMap<String, List<GeoPosition>> polyLinesClone = new HashMap<String, List<GeoPosition>> ();
				// These names refer to the service's own maps, not copies.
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
						List<org.mapsforge.core.model.LatLong> polyPathClone = new ArrayList<org.mapsforge.core.model.LatLong> ();
						org.mapsforge.map.layer.overlay.Polyline poly = null;
						for (final GeoPosition pointPos : styleGroupItem) {
							polyPathClone.add (pointPos.getMapsforgePoint ());
						}
						// Each group takes its style from its first point. A StyleMap uses its
						// "normal" entry, or black at 4 dp when there is none. A plain style uses
						// its own colour and width.
						GeoPosition polyPoint = styleGroupItem.get (0);
						if (polyPoint instanceof PositionMarker) {
							PositionMarker p = (PositionMarker) polyPoint;
							if (p.style != null) {
								if (p.style instanceof StyleMap) {
									StyleMap styleMap = (StyleMap) p.style;
									TrackStyle normalStyle = styleMap.styles.get ("normal");
									if (normalStyle != null) {
										poly = new org.mapsforge.map.layer.overlay.Polyline (MapStyles.createStrokePaint (
												normalStyle.color,
												(int) (normalStyle.width * getResources ().getDisplayMetrics ().density
														+ 0.5), org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
									} else {
										poly = new org.mapsforge.map.layer.overlay.Polyline (MapStyles.createStrokePaint (
												AndroidGraphicFactory.INSTANCE.createColor (org.mapsforge.core.graphics.Color.BLACK),
												(int) (4 * getResources ().getDisplayMetrics ().density + 0.5),
												org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
									}
								} else if (p.style != null) {
									poly = new org.mapsforge.map.layer.overlay.Polyline (MapStyles.createStrokePaint (
											p.style.color,
											(int) (p.style.width * getResources ().getDisplayMetrics ().density + 0.5),
											org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
								} else {
									poly = new org.mapsforge.map.layer.overlay.Polyline (MapStyles.createStrokePaint (
											AndroidGraphicFactory.INSTANCE.createColor (org.mapsforge.core.graphics.Color.BLACK),
											(int) (4 * getResources ().getDisplayMetrics ().density + 0.5),
											org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
								}
							}
						}
						try {
							// Inserted at index 1, so each shape lies under the track and marker
							// layers. Any failure while adding or filling it is logged and the
							// next group continues.
							layers.add (1, poly);
							poly.getLatLongs ().clear ();
							poly.getLatLongs ().addAll (polyPathClone);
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
						List<org.mapsforge.core.model.LatLong> polyPathClone = new ArrayList<org.mapsforge.core.model.LatLong> ();
						org.mapsforge.map.layer.overlay.Polyline poly = null;
						for (final GeoPosition pointPos : styleGroupItem) {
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
										poly = new org.mapsforge.map.layer.overlay.Polyline (MapStyles.createStrokePaint (
												normalStyle.color,
												(int) (normalStyle.width * getResources ().getDisplayMetrics ().density
														+ 0.5), org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
									} else {
										poly = new org.mapsforge.map.layer.overlay.Polyline (MapStyles.createStrokePaint (
												AndroidGraphicFactory.INSTANCE.createColor (org.mapsforge.core.graphics.Color.BLACK),
												(int) (4 * getResources ().getDisplayMetrics ().density + 0.5),
												org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
									}
								} else if (p.style != null) {
									poly = new org.mapsforge.map.layer.overlay.Polyline (MapStyles.createStrokePaint (
											p.style.color,
											(int) (p.style.width * getResources ().getDisplayMetrics ().density + 0.5),
											org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
								} else {
									poly = new org.mapsforge.map.layer.overlay.Polyline (MapStyles.createStrokePaint (
											AndroidGraphicFactory.INSTANCE.createColor (org.mapsforge.core.graphics.Color.BLACK),
											(int) (4 * getResources ().getDisplayMetrics ().density + 0.5),
											org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
								}
							}
						}
						try {
							layers.add (1, poly);
							poly.getLatLongs ().clear ();
							poly.getLatLongs ().addAll (polyPathClone);
							// After the loop, trackLayer refers to the last polyline drawn, so
							// later in-place updates and the plain-track step act on it.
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
					trackLayer.getLatLongs ().clear ();
					trackLayer.getLatLongs ().addAll (lst);
				} catch (Exception e) {
					DebugLog.logErrorWithTrace (logTag, "cur_track.setPoints(lst)", e);
				}
			}
			/*
			 * Draw vector to firstGeofence if overlay is enabled
			 */
			if ((AppConfig.currentDestination == null) &&
					 (Prefs.prefs_geofences > 0) && (mapView != null)) {
				// Same head-to rule as in the in-place branch, applied to the freshly created
				// layer.
				final AdvLocation mockRefPosConv = AppConfig.getLastLocation ();
				if ((mockRefPosConv != null) && (firstGeofence != null)) {
					List<org.mapsforge.core.model.LatLong> lst2 = new ArrayList<org.mapsforge.core.model.LatLong> ();
					lst2.add (new org.mapsforge.core.model.LatLong (mockRefPosConv
							.getLatitude (), mockRefPosConv
							.getLongitude ()));
					lst2.add (new org.mapsforge.core.model.LatLong (firstGeofence.latitude,
							firstGeofence.longitude));
					headToLayer.getLatLongs ().clear ();
					headToLayer.getLatLongs ().addAll (lst2);
				}
			} else if ((AppConfig.currentDestination != null) && (mapView != null)) {
				final AdvLocation mockRefPosConv = AppConfig.getLastLocation ();
				if ((mockRefPosConv != null) && (AppConfig.currentDestination != null)) {
					List<org.mapsforge.core.model.LatLong> lst2 = new ArrayList<org.mapsforge.core.model.LatLong> ();
					lst2.add (new org.mapsforge.core.model.LatLong (mockRefPosConv
							.getLatitude (), mockRefPosConv
							.getLongitude ()));
					lst2.add (new org.mapsforge.core.model.LatLong (AppConfig.currentDestination.latitude,
							AppConfig.currentDestination.longitude));
					headToLayer.getLatLongs ().clear ();
					headToLayer.getLatLongs ().addAll (lst2);
				}
			}

			/*
			 * updateOverlays() based on options settings
			 */
			updateOverlays ();
		}

		// Centering happens only when a caller forces it or trackMode is not off.
		if ((mapView != null) && ((change) || (trackMode != LogMode.off)))
						{
			// Unless forced, a touch block means the user is moving the map, so the view is left
			// alone. Under a permanent block, tmpTime is refreshed with the current uptime.
			if ((change == false) && ((MyTouchableWrapper.permBlock || MyTouchableWrapper.tmpBlock)
					|| (mapView == null))) {
				if (MyTouchableWrapper.permBlock) {
					MyTouchableWrapper.tmpTime = SystemClock.uptimeMillis ();
				}
				return; // User is moving the map
			}
			// A completed recenter clears the timestamp left by earlier touch blocks.
			MyTouchableWrapper.tmpTime = 0;
			if (service == null) {
								if ((change) || (trackMode == LogMode.track)) {
					centerOnTrack (trackmodeChange);
				}
				if ((change == false) && (trackMode == LogMode.position)) {
					setPosition (AppConfig.getLastLocation (), trackmodeChange);
				}

			} else {
				// A forced call or track mode fits the whole track. Position mode centers on the
				// last location, but only when the call was not forced.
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
				(currentPointer != null)&&(currentPointer.getLatLong ().latitude != 0) && (currentPointer.getLatLong ().longitude != 0)){
			// Drawn only when the grid has the POI-to-pointer action, a destination exists and the
			// current pointer is not at 0,0, the placeholder setUpMap gives it. When the action is
			// present but data is missing, neither branch runs and the old vector stays.
			List<org.mapsforge.core.model.LatLong> lst = new ArrayList<org.mapsforge.core.model.LatLong> ();
			lst.add (currentPointer.getLatLong ());
			lst.add (new org.mapsforge.core.model.LatLong (AppConfig.currentDestination.latitude,
					AppConfig.currentDestination.longitude));
			poiToPointerLayer.getLatLongs ().clear ();
			poiToPointerLayer.getLatLongs ().addAll (lst);
		} else if ((gridChecker == null) || ((gridChecker != null) && (gridChecker.containsAction (getContext ()
				.getString (R.string.lbl_DistancePOItoPointer)) == false))) {
			// Cleared only when the grid is missing or lacks the action, not when data is merely
			// missing.
			poiToPointerLayer.getLatLongs ().clear ();
		}

		/*
		 * Draw vector from previous pointer to current pointer (if enabled)
		 */
		if ((gridChecker != null) && (gridChecker.containsAction (getContext ()
				.getString (R.string.lbl_DistancePointertoPointer))) && (mapView != null)
				&& (AppConfig.previousPoint != null)
				&& (currentPointer != null) && (currentPointer.getLatLong ().latitude != 0) && (currentPointer.getLatLong ().longitude != 0)) {
		    // Connects the current pointer with AppConfig.previousPoint under the same rules as
		    // the POI vector above.
		    List<org.mapsforge.core.model.LatLong> lst = new ArrayList<org.mapsforge.core.model.LatLong> ();
			lst.add (currentPointer.getLatLong ());
			lst.add (new org.mapsforge.core.model.LatLong (AppConfig.previousPoint.latitude,
					AppConfig.previousPoint.longitude));
			pointerToPointerLayer.getLatLongs ().clear ();
			pointerToPointerLayer.getLatLongs ().addAll (lst);
			if (previousPointer != null) {
				// The previous-pointer marker is visible only while this vector is drawn;
				// requestRedraw makes the change show at once.
				previousPointer.setVisible (true);
				previousPointer.requestRedraw ();
			}
		} else if ((gridChecker == null) || ((gridChecker != null) && (gridChecker.containsAction (getContext ()
				.getString (R.string.lbl_DistancePointertoPointer)) == false))) {
			pointerToPointerLayer.getLatLongs ().clear ();
			if (previousPointer != null) {
				previousPointer.setVisible (false);
				previousPointer.requestRedraw ();
			}
		}

		/*
		 * Draw vector from previousDestination to currentDestination (if enabled)
		 */
		if ((gridChecker != null) && (gridChecker.containsAction (getContext ()
				.getString (R.string.lbl_DistancePOItoPOI))) && (mapView != null)
				&& (AppConfig.previousDestination != null) && (AppConfig.currentDestination != null)) {
			// Connects the previous and current destinations; both must exist and the grid must
			// contain the POI-to-POI action.
			List<org.mapsforge.core.model.LatLong> lst = new ArrayList<org.mapsforge.core.model.LatLong> ();
			lst.add (new org.mapsforge.core.model.LatLong (AppConfig.previousDestination.latitude,
					AppConfig.previousDestination.longitude));
			lst.add (new org.mapsforge.core.model.LatLong (AppConfig.currentDestination.latitude,
					AppConfig.currentDestination.longitude));
			poiToPoiLayer.getLatLongs ().clear ();
			poiToPoiLayer.getLatLongs ().addAll (lst);
		} else if ((gridChecker == null) || ((gridChecker != null) && (gridChecker.containsAction (getContext ()
				.getString (R.string.lbl_DistancePOItoPOI)) == false))) {
			poiToPoiLayer.getLatLongs ().clear ();
		}
	}

	/*
	 * Draw the flags and the current position
	 */
	private void updateFlags () {
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "UpdateFlags");
		// The flags exist only after setUpMap has run, so before then nothing is drawn or moved.
		if ((startMarker != null) && (finishMarker != null)) {

			/*
			 * Draw current position
			 */
			final AdvLocation mockRefPosConv = AppConfig.getLastLocation ();
			if (mockRefPosConv != null) {
				// The current-position marker follows the last location on every update, even when
				// the path is empty.
				currentPosMarker.setLatLong (new GeoPosition (mockRefPosConv).getMapsforgePoint ());
				currentPosMarker.requestRedraw ();
				// The location overlay gets the same position, but only while it listens, which
				// matches the fragment being resumed.
				if ((locationOverlay != null)&&(locationOverlay.isListening())) {
					locationOverlay.onLocationChanged (mockRefPosConv);
				}
			}
			/*
			 * Draw start and finish flags
			 */
			if ((currentPath != null) && (currentPath.size () > 0)) {

				{ // Draw start flag (green)
					// The first path point carries the start flag.
					GeoPosition startPos = currentPath.get (0);
					if (startPos != null) {
						startMarker.setLatLong (new org.mapsforge.core.model.LatLong (startPos.latitude,
								startPos.longitude));
						startMarker.setVisible (true);
					}
				}

				{
					if (liveMode) {
						// In live mode the finish flag is hidden; in stored mode it sits on the
						// last point.
						finishMarker.setVisible (false);
					} else { // Draw finish flag (red)
						GeoPosition finishPos = currentPath.get (currentPath.size () - 1);
						if (finishPos != null) {
							finishMarker.setLatLong (new org.mapsforge.core.model.LatLong (finishPos.latitude,
									finishPos.longitude));
							finishMarker.setVisible (true);
						}
					}
				}
			} else {
				// An empty or missing path hides both flags.
				startMarker.setVisible (false);
				finishMarker.setVisible (false);
			}
		}
	}

	/*
	 * Rebuilds all non tile layers: pointers, flags, location overlay,
	 * POI and track markers, GeoFence circles, POI overlays and the finish line.
	 */
	private void setUpMap () {
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "setUpMap");
		// Every marker group below reads service lists, so without a service nothing is rebuilt.
		if (service == null) {
			DebugLog.logError (logTag + AppConfig.cycleSuffix, "setUpMap requires mBoundService -> RETURN");
			return;
		}

		// Dropping the track layer makes the next loadTrack take the rebuild branch.
		resetTrackLayer ();

		/*
		 * Clean all but tile layer
		 */
		cleanAllButTileLayer ();

		// Fetched before the first add, because loadTrack cannot draw while this field is null.
		layers = mapView.getLayerManager ().getLayers ();

		/*
		 * Set-up overlay layers.
		 */
		currentPointer = MapStyles.createDrawableMarker (getContext (), 
				R.drawable.cur_pointer, new org.mapsforge.core.model.LatLong (0, 0));
		// Pointers start at 0,0, which updateOverlays treats as no pointer, and move only when
		// AppConfig holds a point.
		if (AppConfig.currentPoint != null) {
			currentPointer.setLatLong (new org.mapsforge.core.model.LatLong (AppConfig.currentPoint.latitude,
					AppConfig.currentPoint.longitude));
		}
		previousPointer = MapStyles.createDrawableMarker (getContext (), 
				R.drawable.prev_pointer, new org.mapsforge.core.model.LatLong (0, 0));
		// Hidden until updateOverlays draws the pointer-to-pointer vector.
		previousPointer.setVisible (false);
		if (AppConfig.previousPoint != null) {
			previousPointer.setLatLong (new org.mapsforge.core.model.LatLong (AppConfig.previousPoint.latitude,
					AppConfig.previousPoint.longitude));
		}

		/*
		 * Initialize the positions
		 */
		currentPosMarker = MapStyles.createDrawableMarker (getContext (), 
				R.drawable.cur_pos, new org.mapsforge.core.model.LatLong (0, 0));
		startMarker = MapStyles.createCenteredMarker (getContext (), 
				R.drawable.flag_green, new org.mapsforge.core.model.LatLong (0, 0));
		finishMarker = MapStyles.createCenteredMarker (getContext (), 
				R.drawable.flag_red, new org.mapsforge.core.model.LatLong (0, 0));

		// Appended after the tile layer in this order, so the start flag is drawn on top of the
		// other markers.
		layers.add (previousPointer);
		layers.add (currentPointer);
		layers.add (currentPosMarker);
		layers.add (finishMarker);
		layers.add (startMarker);

		// The marks are kept across rebuilds.
		if (markerOverlay == null) {
			markerOverlay = new MarkerOverlay (AndroidGraphicFactory.convertToBitmap (getResources ().getDrawable (R.drawable.user_poi)));
		}
		layers.add (markerOverlay);

		org.mapsforge.core.graphics.Bitmap locationBitmap = AndroidGraphicFactory.convertToBitmap (getResources ().getDrawable (
				R.drawable.cur_pos));

		// The old overlay stops listening before it is replaced, so only one overlay receives
		// locations.
		if (locationOverlay != null) {
			locationOverlay.setListening (false);
			locationOverlay = null;
		}
		locationOverlay = new LocationOverlay (getActivity (), mapView
				.getModel ().mapViewPosition, locationBitmap);
		layers.add (locationOverlay);
		locationOverlay.setListening(true);
		
		// One task is shared by every tap marker built below.
		MapCenterTask l = new MapCenterTask (this);


		/*
		 * POI markers and GeoFence circles
		 */
		if (service.poisEnabled) {
			synchronized (service.poiList) {
				for (final GeoPosition cpPos : service.poiList) {

					// Each POI gets a red tap marker whose balloon shows its name and description.
					BalloonOverlayItem poiMarker = MapStyles.createTapMarkerOverlay (layers, getContext (),
							getActivity (),
							R.drawable.marker_red, cpPos.getMapsforgePoint (), handler, l);
					poiMarker.title = cpPos.name;
					poiMarker.snippet = cpPos.description;
					layers.add (poiMarker);

					if (cpPos instanceof PositionMarker) {
						PositionMarker c = (PositionMarker) cpPos;
						// The first PositionMarker in the list becomes the head-to target even
						// without a fence radius.
						if (firstGeofence == null) {
							firstGeofence = c;
						}
						// A circle with radius heading is added only for positive radii when
						// fences are enabled. dirty chooses its paints: green fill for inside, red
						// fill for outside.
						if ((c.heading > 0) && (Prefs.prefs_geofences > 0)) {
							if (c.dirty) {
								c.overlayItem =
										new org.mapsforge.map.layer.overlay.Circle (c.getMapsforgePoint (), c.heading,
												greenFill, redStroke);
							} else {
								c.overlayItem =
										new org.mapsforge.map.layer.overlay.Circle (c.getMapsforgePoint (), c.heading,
												redFill, redStrokeWide);
							}
							layers.add (c.overlayItem);
							if (service.eventLog != null) {
								service.eventLog.add (ToastMode.debug, "<b> MF Circle </b> created ");
							}
						} else {
							// Without a circle, checkGeofences skips this POI, because it tests
							// only markers that have one.
							c.overlayItem = null;
						}
					}
				}
			}
			// A forced check recolours every circle for the current position without posting
			// another refresh.
			checkGeofences (AppConfig.getLastLocation (), new GregorianCalendar (), true);
		}

		// Track markers are shown when enabled, for stored tracks always and for live tracks only
		// when live markers are allowed.
		if (service.markersEnabled && (service.liveMarkersEnabled || !liveMode)) {
			List<GeoPosition> localCopy = null;
			if (liveMode) {
				localCopy = service.liveMarkers;
			} else {
				localCopy = service.storedMarkers;
			}
			// Locked while markers are built, so the list cannot change mid-loop.
			synchronized (localCopy) {
				for (final GeoPosition cpPos : localCopy) {
				    BalloonOverlayItem po;
					// tag 1 gives an orange marker, tag 2 a single-position TapMarker, any other
					// tag a blue marker.
					if (cpPos.tag == 1) {
						po = MapStyles.createTapMarkerOverlay (layers, getContext (), getActivity (),
								R.drawable.marker_orange, cpPos.getMapsforgePoint (), handler, l);
					} else if (cpPos.tag == 2) {
						po = new TapMarker (cpPos.getMapsforgePoint (), AndroidGraphicFactory.convertToBitmap (getContext ().getResources ()
								.getDrawable (R.drawable.single_pos)), layers, getContext (), getActivity (), handler,
								l);
					} else {
						po = MapStyles.createTapMarkerOverlay (layers, getContext (), getActivity (),
								R.drawable.marker_blue, cpPos.getMapsforgePoint (), handler, l);
					}
					po.title = cpPos.name;
					po.snippet = cpPos.description;
					layers.add (po);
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

					// The broadcast group stores positions in a map and shows them as person
					// markers; other groups give positions plus their per-day and per-track lists.
					if (entry.getKey ().equalsIgnoreCase ("* Broadcast *")) {
						BroadcastPoiGroup bG = (BroadcastPoiGroup) entry.getValue ();
						localPos = bG.positions2.values ().toArray ();
					} else {
						PoiGroup pG = entry.getValue ();
						localPos = pG.positions.toArray ();
						positionsByDay = pG.positionsByDay;
						positionsByTrack = pG.positionsByTrack;
					}
					// Groups whose name has neither " :: PR: " nor " :: PL: " are plain marker
					// groups; the loop moves to the next group once their markers are added.
					if (!entry.getKey ().contains (" :: PR: ") && !entry.getKey ().contains (" :: PL: ")) {
						// Plain markers
						for (int i = 0; i < localPos.length; i++) {
							GeoPosition pos = (GeoPosition) localPos[i];

							if (entry.getKey ().equalsIgnoreCase ("* Broadcast *")) {
								org.mapsforge.map.layer.overlay.Marker my = MapStyles.createPersonMarker (getContext (),
										pos.getMapsforgePoint ());
								layers.add (my);
							} else {
								BalloonOverlayItem po = MapStyles.createTapMarkerOverlay (layers,
										getContext (), getActivity (), R.drawable.marker_green,
										pos.getMapsforgePoint (), handler, l);
								po.title = pos.name;
								po.snippet = pos.description;
								layers.add (po);
							}
						}
						continue;
					}

					// " :: PR: " groups draw the positionsByDay list whose key the group name ends
					// with; " :: PL: " groups do the same with positionsByTrack. Example: a group
					// "Hikes :: PL: North" draws the track list stored under "North".
					if (entry.getKey ().contains ("::")) {
						if (service.isGroupVisible (entry.getKey ()) && entry.getKey ().contains (" :: PR: ")) {
							if ((positionsByDay != null) && (positionsByDay.size () > 0)) {
								Set<String> localKeys = positionsByDay.keySet ();
								for (String day : localKeys) {
									if (entry.getKey ().endsWith (day)) {
										List<GeoPosition> pR = positionsByDay.get (day);
										List<org.mapsforge.core.model.LatLong> plG = new ArrayList<org.mapsforge.core.model.LatLong> ();
										for (final GeoPosition pointPos : pR) {
											plG.add (pointPos.getMapsforgePoint ());
										}
										org.mapsforge.map.layer.overlay.Polyline poly = null;
										// The line style comes from the first point, with the same
										// StyleMap and black 4 dp fallbacks as the imported track
										// shapes.
										GeoPosition pl = pR.get (0);
										if (pl instanceof PositionMarker) {
											PositionMarker p = (PositionMarker) pl;
											if (p.style != null) {
												if (p.style instanceof StyleMap) {
													StyleMap styleMap = (StyleMap) p.style;
													TrackStyle normalStyle = styleMap.styles.get ("normal");
													if (normalStyle != null) {
														poly = new org.mapsforge.map.layer.overlay.Polyline (MapStyles
																.createStrokePaint (
																		normalStyle.color,
																		(int) (normalStyle.width
																				* getResources ()
																						.getDisplayMetrics ().density + 0.5),
																		org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
													} else {
														poly = new org.mapsforge.map.layer.overlay.Polyline (MapStyles
																.createStrokePaint (
																		AndroidGraphicFactory.INSTANCE
																				.createColor (org.mapsforge.core.graphics.Color.BLACK),
																		(int) (4 * getResources ()
																				.getDisplayMetrics ().density + 0.5),
																		org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
													}
												} else if (p.style != null) {
													poly = new org.mapsforge.map.layer.overlay.Polyline (MapStyles
															.createStrokePaint (
																	p.style.color,
																	(int) (p.style.width
																			* getResources ().getDisplayMetrics ().density + 0.5),
																	org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
												} else {
													poly = new org.mapsforge.map.layer.overlay.Polyline (MapStyles
															.createStrokePaint (
																	AndroidGraphicFactory.INSTANCE.createColor (org.mapsforge.core.graphics.Color.BLACK),
																	(int) (4 * getResources ()
																			.getDisplayMetrics ().density + 0.5),
																	org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
												}
											}
										}
										try {
											// Placed at index 1, under the track and the markers;
											// failures are logged and the next entry continues.
											layers.add (1, poly);
											poly.getLatLongs ().clear ();
											poly.getLatLongs ().addAll (plG);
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
									if (entry.getKey ().endsWith (track)) {
										List<GeoPosition> pL = positionsByTrack.get (track);
										List<org.mapsforge.core.model.LatLong> plL = new ArrayList<org.mapsforge.core.model.LatLong> ();
										for (final GeoPosition pointPos : pL) {
											plL.add (pointPos.getMapsforgePoint ());
										}
										org.mapsforge.map.layer.overlay.Polyline poly = null;
										GeoPosition pl = pL.get (0);
										if (pl instanceof PositionMarker) {
											PositionMarker p = (PositionMarker) pl;
											if (p.style != null) {
												if (p.style instanceof StyleMap) {
													StyleMap styleMap = (StyleMap) p.style;
													TrackStyle normalStyle = styleMap.styles.get ("normal");
													if (normalStyle != null) {
														poly = new org.mapsforge.map.layer.overlay.Polyline (MapStyles
																.createStrokePaint (
																		normalStyle.color,
																		(int) (normalStyle.width
																				* getResources ()
																						.getDisplayMetrics ().density + 0.5),
																		org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
													} else {
														poly = new org.mapsforge.map.layer.overlay.Polyline (MapStyles
																.createStrokePaint (
																		AndroidGraphicFactory.INSTANCE
																				.createColor (org.mapsforge.core.graphics.Color.BLACK),
																		(int) (4 * getResources ()
																				.getDisplayMetrics ().density + 0.5),
																		org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
													}
												} else if (p.style != null) {
													poly = new org.mapsforge.map.layer.overlay.Polyline (MapStyles
															.createStrokePaint (
																	p.style.color,
																	(int) (p.style.width
																			* getResources ().getDisplayMetrics ().density + 0.5),
																	org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
												} else {
													poly = new org.mapsforge.map.layer.overlay.Polyline (MapStyles
															.createStrokePaint (
																	AndroidGraphicFactory.INSTANCE.createColor (org.mapsforge.core.graphics.Color.BLACK),
																	(int) (4 * getResources ()
																			.getDisplayMetrics ().density + 0.5),
																	org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
												}
											} else {
												poly = new org.mapsforge.map.layer.overlay.Polyline (MapStyles.createStrokePaint (
														AndroidGraphicFactory.INSTANCE.createColor (org.mapsforge.core.graphics.Color.BLACK),
														(int) (4 * getResources ().getDisplayMetrics ().density + 0.5),
														org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
											}
										}
										try {
											layers.add (1, poly);
											poly.getLatLongs ().clear ();
											poly.getLatLongs ().addAll (plL);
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

		// With the finish line enabled and both POIs "FLStart" and "FLStop" found, a black 4 dp
		// line joins them.
		if (Prefs.prefs_finishline) {
			PositionMarker top = service.findPoi ("FLStart");
			PositionMarker bot = service.findPoi ("FLStop");
			if ((top != null) && (bot != null)) {
				List<org.mapsforge.core.model.LatLong> plL = new ArrayList<org.mapsforge.core.model.LatLong> ();
				plL.add (new org.mapsforge.core.model.LatLong (top.latitude, top.longitude));
				plL.add (new org.mapsforge.core.model.LatLong (bot.latitude, bot.longitude));
				try {
					org.mapsforge.map.layer.overlay.Polyline poly = new org.mapsforge.map.layer.overlay.Polyline (MapStyles.createStrokePaint (
							AndroidGraphicFactory.INSTANCE.createColor (org.mapsforge.core.graphics.Color.BLACK),
							(int) (4 * getResources ().getDisplayMetrics ().density + 0.5),
							org.mapsforge.core.graphics.Style.STROKE), AndroidGraphicFactory.INSTANCE);
					layers.add (1, poly);
					poly.getLatLongs ().clear ();
					poly.getLatLongs ().addAll (plL);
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
		// A null track layer sends the next loadTrack through setUpMap and the full rebuild.
		trackLayer = null;
					}

	// Set the map type using the offline map from the preferences
	public final void setMapType2 (MapType2 type) {
		// Uses the offline file stored in the preferences, so asking again for the active offline
		// type changes nothing.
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
		// Logging type.toString() means a null type fails here; without a service the switch is
		// skipped.
		if (service == null) {
			DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "setMapType(" + type.toString () + ") pre service -> RETURN");
			return;
		} else {
			DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "setMapType(" + type.toString () + ") with service");
		}

		// A repeat of the active type returns early. For Offline, the file name must also match
		// the stored one, compared without case, so picking another file still reloads.
		if (((mapType == type) && (mapType != MapType2.Offline))
				|| ((mapType == type) && (mapType == MapType2.Offline) && (mapFilePath.equalsIgnoreCase (Prefs.prefs_offline_map))))
						{
			DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "setMapType(" + type.toString () + ") type already active -> RETURN");
			return;
		}

		// The file path is saved before the switch, so the preferences keep the choice even if
		// building the layer fails.
		Prefs.prefs_offline_map = mapFilePath;
				Prefs.savePreferences ();

		// Refresh keeps the current mapType and reloads it, for example with a new offline file.
		if (type != MapType2.Refresh) {
			mapType = type;
		}

		if (onlineLayer != null) {
			// Paused before removal, so downloads stop before the layer is destroyed.
			onlineLayer.onPause ();
		}

				// Fetched here as well, since a map type may be set before setUpMap has run.
				layers = mapView.getLayerManager ().getLayers ();

		/*
		 * Clean all tile layers
		 */
		cleanOnlyTileLayer ();

		if (onlineLayer != null) {
			onlineLayer.onDestroy ();
			onlineLayer = null;
		}
		if (offlineLayer != null) {
			offlineLayer.onDestroy ();
			offlineLayer = null;
		}

		if (tileCache != null) {
			tileCache.purge ();
			tileCache = null;
		}

		// Clears Mapsforge's bitmap cache so resources of the old map are not reused.
		AndroidGraphicFactory.clearResourceMemoryCache ();

		// With None, only the old tiles are removed and the map shows no background.
		if (mapType != MapType2.None) {

			org.mapsforge.map.layer.download.tilesource.OnlineTileSource tileSource = null;

			// Both runnables are handed to the tile layer together with the handler, which runs
			// them as callbacks.
			final MarkPositionRunnable h = new MarkPositionRunnable (this);
			final OptionsDialogRunnable j = new OptionsDialogRunnable (this);

			DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "Current tile size: " + mapView.getModel ().displayModel.getTileSize ()
					+ " used for cache (" + mapType.toString () + ")");

			if (mapType == MapType2.Offline) {

				/*
				 * Tile cache named after the map type
				 */
				tileCache = org.mapsforge.map.android.util.AndroidUtil.createTileCache (getActivity (), "mapcache_" + mapType.toString (),
						mapView.getModel ().displayModel.getTileSize (), 1f, mapView.getModel ().frameBufferModel.getOverdrawFactor ());
				// The map file name is resolved inside the maps directory from the preferences.
				File mapFile = new File (Prefs.getMapsDir (), mapFilePath);
				tileCache.purge ();

				offlineLayer = MapStyles
						.createSelectionLayer (tileCache, new org.mapsforge.map.reader.MapFile (mapFile), mapView.getModel ().mapViewPosition,
								handler, h, j);

				/*
				 * Set selected map theme if available
				 */
				String styleCandidate = Prefs.getThemePath (mapFilePath);
				// No theme, or "Default", gives the built-in default theme; "Osmarender" gives the
				// built-in Osmarender theme; anything else is read as a theme file path.
				if (styleCandidate == null) {
					offlineLayer.setXmlRenderTheme (org.mapsforge.map.rendertheme.InternalRenderTheme.DEFAULT);
				} else if (styleCandidate.equalsIgnoreCase ("Default")) {
					offlineLayer.setXmlRenderTheme (org.mapsforge.map.rendertheme.InternalRenderTheme.DEFAULT);
				} else if (styleCandidate.equalsIgnoreCase ("Osmarender")) {
					offlineLayer.setXmlRenderTheme (org.mapsforge.map.rendertheme.InternalRenderTheme.OSMARENDER);
				} else {
					try {
						File mapThemeFile = new File (styleCandidate);
						offlineLayer.setXmlRenderTheme (new org.mapsforge.map.rendertheme.ExternalRenderTheme (mapThemeFile));
					} catch (Exception ex) {
						// An unreadable theme file falls back to the default theme instead of
						// leaving the layer without one.
						offlineLayer.setXmlRenderTheme (org.mapsforge.map.rendertheme.InternalRenderTheme.DEFAULT);
					}
				}

				// Index 0 keeps the tiles under every overlay layer.
				mapView.getLayerManager ().getLayers ().add (0, offlineLayer);

				mapView.setZoomLevelMax ((byte) 20);
			} else {

				/*
				 * Tile cache named after the map type
				 */
							final String cacheID = mapType.toString ();
				// Cache name by type, for example "mapcache_online_Cycle", so each online source
				// keeps separate tiles.
				tileCache = org.mapsforge.map.android.util.AndroidUtil.createTileCache (getActivity (), "mapcache_online_" + cacheID,
						mapView.getModel ().displayModel.getTileSize (), 1f, mapView.getModel ().frameBufferModel.getOverdrawFactor ());
				tileCache.purge ();
				// The defaults fetch standard OpenStreetMap tiles over http on port 80 from three
				// hosts.
				String scheme = "http";
				int port = 80;
				String zPath = "";
				String tExt = "png";
				String[] hostNames = {
						"a.tile.openstreetmap.org",
						"b.tile.openstreetmap.org",
						"c.tile.openstreetmap.org"
				};

				// Cycle and Outdoors switch to https on port 443, with their own hosts, a path
				// prefix per style and their own extension string.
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

				// Tiles are 256 px, zoom runs 0 to 18 and up to 8 requests run in parallel.
				tileSource = new org.mapsforge.map.layer.download.tilesource.OnlineTileSource (hostNames, port);
				tileSource.setName (cacheID).setAlpha (false)
						.setBaseUrl (zPath)
						.setExtension (tExt)
						.setParallelRequestsLimit (8).setProtocol (scheme)
						.setTileSize (256).setZoomLevelMax ((byte) 18).setZoomLevelMin ((byte) 0);

				onlineLayer = new HandlerPathLayer (tileCache, mapView.getModel ().mapViewPosition, tileSource, AndroidGraphicFactory.INSTANCE, handler,
						h, j);
				mapView.getLayerManager ().getLayers ().add (0,
						onlineLayer);

				/*
				 * Zoom limits of the tile source
				 */
				mapView.setZoomLevelMin (tileSource.getZoomLevelMin ());
				// The view's zoom limits follow the tile source, so the user cannot zoom past
				// tiles it serves.
				mapView.setZoomLevelMax (tileSource.getZoomLevelMax ());

				// Resumed here because the fragment's onResume has already run and will not start
				// the new layer's downloads.
				onlineLayer.onResume ();
			}

			/*
			 * Zoom in to at least level 10
			 */
			if (mapView.getModel ().mapViewPosition.getZoomLevel () < 10) {
				mapView.getModel ().mapViewPosition.setZoomLevel ((byte) 10);
			}
		}
	}

	/**
	 * Removes all tile layers.
	 */
	private void cleanOnlyTileLayer () {
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "CleanOnlyTileLayer => before: " + layers.size ());
		// Layers are collected first and removed afterwards, so the list is not changed while it
		// is being iterated.
		List<org.mapsforge.map.layer.Layer> layersToRemove = new ArrayList<org.mapsforge.map.layer.Layer> ();
		for (org.mapsforge.map.layer.Layer mapViewOverlay : layers) {
			if (mapViewOverlay instanceof org.mapsforge.map.layer.TileLayer) {
				layersToRemove.add (mapViewOverlay);
			}
		}
		for (org.mapsforge.map.layer.Layer mapViewOverlay : layersToRemove) {
			layers.remove (mapViewOverlay);
		}
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "CleanOnlyTileLayer => after: " + layers.size ());
	}

	/**
	 * Removes all layers except the tile layers.
	 */
	private void cleanAllButTileLayer () {
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "CleanAllButTileLayer => before: " + layers.size ());
		List<org.mapsforge.map.layer.Layer> layersToRemove = new ArrayList<org.mapsforge.map.layer.Layer> ();
		// Keeps only TileLayer instances; every marker, overlay and polyline is collected for
		// removal.
		for (org.mapsforge.map.layer.Layer mapViewOverlay : layers) {
			if (!(mapViewOverlay instanceof org.mapsforge.map.layer.TileLayer)) {
				layersToRemove.add (mapViewOverlay);
			}
		}
		for (org.mapsforge.map.layer.Layer mapViewOverlay : layersToRemove) {
			layers.remove (mapViewOverlay);
		}
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "CleanAllButTileLayer => after: " + layers.size ());
	}
	/**
	 * Removes the balloons of all marker layers.
	 */
	public final void cleanMFMarkers () {
		DebugLog.logDebug (logTag + AppConfig.cycleSuffix, "CleanMFMarkers");
		// Only the balloons are closed; the marker layers stay on the map.
		for (org.mapsforge.map.layer.Layer po : layers) {
			if (po instanceof BalloonOverlayItem) {
				BalloonOverlayItem balloonPo = (BalloonOverlayItem) po;
				balloonPo.removeBalloon ();
			}
		}
	}

	public final org.mapsforge.core.model.LatLong getCenter () {
		// Center of the current view, read from the map model.
		return mapView.getModel ().mapViewPosition.getCenter ();
	}

	/**
	 * Current zoom level of the map view
		 */
		public final byte getZoomLevel () {
		return mapView.getModel ().mapViewPosition.getZoomLevel ();
	}

	/**
	 * Sets the center and zoom level of the map view.
	 * 
	 * @param c - the new center
	 * @param z - the zoom as a float
	 */
	public final void setCenterAndZoom (org.mapsforge.core.model.LatLong c, float z) {
		// The float zoom is truncated to a byte, e.g. 12.9 becomes 12; zoom is set first and the
		// center second, both without animation.
		mapView.getModel ().mapViewPosition.setZoomLevel ((byte) z, false);
		mapView.getModel ().mapViewPosition.setCenter (c);
	}
}
