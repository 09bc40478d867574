/*
 * Keeps a GoogleMap in step with a GPS service by drawing the live or loaded track, start and stop
 * flags, pointer markers, POIs, waypoints, distance lines, geofence circles, a tile overlay and an
 * optional georeferenced image, and then moving the camera. init stores the map, grid settings,
 * service and activity. register hooks two listeners onto the service's update and stopped events,
 * and refresh posts refreshTask to a Handler. loadTrack is the hub: it either updates existing
 * polylines and markers in place or calls redrawMap to clear and rebuild the map, then positions
 * the camera through fitBounds or moveCameraTo. State is shared with the static AppConfig points,
 * Prefs values and MyTouchableWrapper touch-block flags.
 */
package com.torreza.race.logger;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;

import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.customgrid.GridManager;
import com.torreza.trackimport.StyleMap;
import com.torreza.trackimport.TrackStyle;
import com.torreza.race.events.EventListener;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.PositionMarker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds handles to map objects it created so later calls can move, reshape or recolor them instead
 * of adding new ones. After map.clear() in reset, only trackLine is nulled. The other handles are
 * replaced as redrawMap and the rebuild branch of loadTrack run again.
 */
public final class MapController2 {

    /**
     * Tag prefix for logs and toasts. Debug log calls append AppConfig.cycleSuffix to it.
     */
    String logTag = "MapManager";

    /**
     * Bounds of the last georeferenced image placed by redrawMap. It stays null until a world file
     * and its image are read without error.
     */
    LatLngBounds boundsBox = null;

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * creates this object. That thread needs a Looper for posted work to run there.
     */
    Handler handler = new Handler();

    /**
     * Queues refreshTask instead of running it directly, which hands the work to the handler's
     * thread whatever thread calls this. Each call queues one more run.
     */
    public final void refresh() {
        if (handler != null)
            handler.post(refreshTask);
    }

    GPSService service;

    Activity activity;

    GoogleMap map;

    GridManager settings;

    public MapController2() {
        DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "Constructor");
    }

    ConcurrentHashMap<String, GeoPosition> pointCache = new ConcurrentHashMap<String, GeoPosition>();

    /**
     * Lines that the rebuild branch of loadTrack creates once and that later calls reshape with
     * setPoints. headToLine joins the last location to the destination or target point. The other
     * three lines are driven by grid actions in updateLinePoints.
     */
    Polyline trackLine, headToLine, poiToPointerLine, pointerToPointerLine,
            poiToPoiLine;

    /**
     * Zoom handed to MapTileProvider when the tile overlay is added. redrawMap keeps the overlay
     * only while this is from 14 up to 18, and removeOsmOverlay moves values in that range to 10.
     */
    public int zoomLevel;

    TileOverlay osmOverlay;


    /**
     * RefreshRunnable receives this controller. refresh and checkGeofences post this single
     * instance to the handler.
     */
    Runnable refreshTask = new RefreshRunnable(this);


    /**
     * live selects livePath over loadedPath. wasLive records the mode used by the last full
     * rebuild, so loadTrack can tell when a mode switch needs a new track line.
     */
    boolean live = false;
    boolean wasLive = false;

    /**
     * Camera settings read by loadTrack, moveCameraTo and fitBounds. trackMode chooses between
     * fitting the track, following the position or doing neither. markerMode is the bearing
     * source, tiltMode decides whether to force a 67.5 degree tilt, and zoomMode decides whether
     * zoom is computed or kept.
     */
    LogMode trackMode = LogMode.track;
    FixSource markerMode = FixSource.manual;
    UpdateMode tiltMode = UpdateMode.manual;
    AutoMode zoomMode = AutoMode.auto;


    /**
     * Must run before loadTrack or redrawMap, which dereference activity, service and map. It
     * draws nothing itself. The camera listener is the only map listener set here; click, marker
     * and info-window handlers come from redrawMap. live is reset to false, so the next load shows
     * the loaded path unless setLive changes it.
     */
    public final void init(GoogleMap map, GridManager settings,
            GPSService service, Activity activity, int mapViewID) {
        this.map = map;
        this.settings = settings;
        this.service = service;
        this.activity = activity;
        this.mapViewId = mapViewID;
        this.live = false;

        DebugLog.showToast(this.service, logTag, "mManager.Init()",
                ToastMode.debug);

        if (this.map != null) {
            this.map.setOnCameraChangeListener(new MapCameraChangeListener(this));
        }

    }

    /**
     * Created lazily in register and kept afterwards, so unregister removes the same instances
     * that were added.
     */
    EventListener gpsListener = null, locationListener = null,
            spareListener = null;

    /**
     * Builds each listener only on the first call and attaches it to the service's updateEvent and
     * stoppedEvent. With a null service the listeners are still built, but nothing is attached.
     */
    public final void register() {
        DebugLog.showToast(this.service, logTag, "mManager.register()",
                ToastMode.debug);

        if (this.gpsListener == null)
            this.gpsListener = new MapUpdateListener(this);
        if (this.locationListener == null)
            this.locationListener = new MapStoppedListener(this);

        if (service != null)
            service.updateEvent.add(gpsListener);
        if (service != null)
            service.stoppedEvent.add(locationListener);
    }

    /**
     * Detaches the instances stored by register. The listener objects are kept for a later
     * register.
     */
    public final void unregister() {
        DebugLog.showToast(this.service, logTag, "mManager.unregister()",
                ToastMode.debug);

        if (service != null)
            service.updateEvent.remove(gpsListener);
        if (service != null)
            service.stoppedEvent.remove(locationListener);
    }

    /**
     * map.clear() removes every marker, shape and overlay, including the tile overlay, so the
     * overlay is rebuilt just after. Nulling trackLine sends the next loadTrack into its rebuild
     * branch.
     */
    public final void reset() {
        DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "Reset");

        trackLine = null;

        if (this.map != null) {
            this.map.clear();

            // osmOverlay still refers to the tile overlay that clear() just removed. Dropping it
            // and adding a new one restores the tiles. zl is saved first because removeOsmOverlay
            // rewrites zoomLevel to 10 when it lies in 14..18, while addOsmOverlay stores its
            // argument back into zoomLevel.
            if (osmOverlay != null) {
                int zl = zoomLevel;
                removeOsmOverlay();
                addOsmOverlay(zl);
            }


        }
    }



    /**
     * Turning live off is always accepted. Turning it on is ignored while either
     * MyTouchableWrapper block flag is set. The track is reloaded in both cases, and a change from
     * the last rebuild's mode makes loadTrack rebuild the map.
     */
    public final void setLive(boolean live, boolean center) {


        if (!live || (!MyTouchableWrapper.permBlock && !MyTouchableWrapper.tmpBlock))
            this.live = live;


        loadTrack(center);
    }

    /**
     * Reloads without a center request. loadTrack still moves the camera when trackMode is not off
     * and no touch block is set.
     */
    final void reloadTrack() {


        loadTrack(false);

    }

    /**
     * points refers to the service's live or loaded path list itself, so every reader iterates it
     * inside synchronized. category is the resolved track category used for styling. mapViewId
     * identifies the view that fitBounds measures.
     */
    List<GeoPosition> points;
    String category;
    int mapViewId;

    /**
     * Created by redrawMap at (0,0). currentMarker and prevMarker show AppConfig.currentPoint and
     * previousPoint, and startMarker and stopMarker mark the ends of the path.
     */
    Marker currentMarker, prevMarker, curPosMarker, startMarker, stopMarker;
    /**
     * Built again on each rebuild and filled with the path as it stands at that moment.
     */
    PolylineOptions trackOptions;

    /**
     * Follows one of two paths. If a track line exists and live matches the last rebuild, objects
     * are updated in place and the camera animates. Otherwise redrawMap clears and repopulates the
     * map, new polylines are built, and the camera jumps. Geofences are checked first and may post
     * another refresh.
     */
    final void loadTrack(boolean center) {

        if (this.map != null) {

            // Called with nowait false, so only the first circle whose inside or outside state
            // changed is recolored, a refresh is posted, and the scan stops there.
            checkGeofences(AppConfig.getLastLocation(),
                    new GregorianCalendar(), false);

            boolean animate;

            // reset nulls trackLine, so any earlier reset or redrawMap sends this call to the
            // rebuild branch. Comparing wasLive with live catches a switch between the live and
            // loaded paths.
            if (this.trackLine != null && this.wasLive == this.live) {


                // Only the live path is refreshed in place; a loaded track is left as drawn.
                // Points are copied to LatLng under the list's lock and handed over in one
                // setPoints call. A failure there is logged, and the rest of the update still
                // runs.
                if (this.live) {
                    this.points = this.service.livePath;

                    List<LatLng> lst = new ArrayList<LatLng>();

                    synchronized (this.points) {
                        for (GeoPosition p : this.points) {
                            lst.add(new LatLng(p.latitude, p.longitude));
                        }
                    }

                    try {
                        this.trackLine.setPoints(lst);
                    } catch (Exception ex) {
                        DebugLog.logErrorWithTrace(logTag,
                                "cur_track.setPoints(lst)", ex);
                    }

                    updateStartStopMarkers();
                }

                // Broadcast positions are matched to markers by name through broadcastMarkers. A
                // known name is moved and retitled, and a new name gets a marker with hue 270. The
                // loop walks a toArray snapshot inside the poiGroups lock.
                if (this.service.poiGroups.containsKey("* Broadcast *")) {

                    synchronized (this.service.poiGroups) {

                        for (Object item : ((BroadcastPoiGroup) this.service.poiGroups
                                .get("* Broadcast *")).positions2.values()
                                .toArray()) {
                            GeoPosition gp = (GeoPosition) item;
                            if (broadcastMarkers.containsKey(gp.name)) {
                                Marker lMk = broadcastMarkers.get(gp.name);
                                lMk.setPosition(new LatLng(gp.latitude,
                                        gp.longitude));
                                lMk.setTitle(gp.name);
                                lMk.setSnippet(gp.description);
                            } else {
                                Marker lMk = this.map
                                        .addMarker(new MarkerOptions()
                                                .position(
                                                        new LatLng(gp.latitude,
                                                                gp.longitude))
                                                .title(gp.name)
                                                .snippet(gp.description)
                                                .draggable(false)
                                                .icon(BitmapDescriptorFactory
                                                        .defaultMarker(270f)));

                                broadcastMarkers.put(gp.name, lMk);
                            }
                        }
                    }
                }


                // Without a destination, the head-to line points at AppConfig.targetPoint. With one, it
                // points at the destination.
                if (AppConfig.currentDestination == null
                        && Prefs.prefs_geofences > 0 && this.map != null
                        && this.headToLine != null) {

                    // The line starts at the last location. While no location is known, the line
                    // keeps its previous points.
                    AdvLocation ll = AppConfig.getLastLocation();

                    if (ll != null) {
                        List<LatLng> lst = new ArrayList<LatLng>();
                        lst.add(new LatLng(ll.getLatitude(), ll.getLongitude()));

                        lst.add(new LatLng(AppConfig.targetPoint.latitude,
                                AppConfig.targetPoint.longitude));

                        this.headToLine.setPoints(lst);
                    }
                } else {

                    // The destination is tested again inside; the line is reshaped only when a
                    // destination and a last location both exist.
                    if (AppConfig.currentDestination != null
                            && this.map != null && this.headToLine != null) {
                        AdvLocation ll = AppConfig.getLastLocation();

                        if (ll != null) {
                            if (AppConfig.currentDestination != null) {
                                List<LatLng> lst = new ArrayList<LatLng>();
                                lst.add(new LatLng(ll.getLatitude(),
                                        ll.getLongitude()));

                                lst.add(new LatLng(
                                        AppConfig.currentDestination.latitude,
                                        AppConfig.currentDestination.longitude));

                                this.headToLine.setPoints(lst);
                            }
                        }
                    }
                }

                // Reshapes the three grid-driven distance lines; updateLinePoints describes the
                // cases.
                updateLinePoints();

                // The in-place path animates the camera. The rebuild branch sets false, so a
                // rebuilt map jumps straight to its view.
                animate = true;
            } else {

                // Runs before anything is added, because it clears the map and would wipe earlier
                // additions.
                redrawMap();

                String cat = null;
                if (this.live) {
                    this.points = this.service.livePath;

                    cat = this.service.liveCategory;
                } else {
                    this.points = this.service.loadedPath;

                    cat = this.service.loadedCategory;
                }

                // An empty path category falls back to preferences. Example: with default '[Last
                // used]' and an empty last category, the result is 'Misc'. With an empty default,
                // cat is left unchanged.
                if (cat == null || cat.equalsIgnoreCase("")) {
                    if (Prefs.prefs_default_cat.equalsIgnoreCase("[Last used]"))
                        if (!Prefs.prefs_last_cat.equalsIgnoreCase(""))
                            cat = Prefs.prefs_last_cat;
                        else
                            cat = "Misc";
                    else if (!Prefs.prefs_default_cat.equalsIgnoreCase(""))
                        cat = Prefs.prefs_default_cat;
                }

                this.category = cat;

                if (this.points != null)
                    DebugLog.showToast(this.service, logTag,
                            "LoadTrack() live: " + this.live + " cur_path: "
                                    + this.points.size(), ToastMode.debug);
                else
                    DebugLog.showToast(this.service, logTag,
                            "LoadTrack() live: " + this.live
                                    + " cur_path: null", ToastMode.debug);



                // Stored here so the next call can compare the mode this track line was built for.
                wasLive = this.live;

                this.trackOptions = new PolylineOptions();

                this.trackOptions.zIndex(3.0f);

                // Width is converted from density-independent units to pixels and rounded by
                // adding 0.5 before the int cast. Example: width 3 at density 2.0 gives 6.5, cast
                // to 6. The z-index of 3 puts the track above all other shapes drawn here.
                this.trackOptions.width((int) (Prefs.getTrackWidthScreen(cat, false)
                        * this.activity.getResources().getDisplayMetrics().density + 0.5));
                this.trackOptions
                        .color(Prefs.getTrackColorScreen(cat, false));
                // A geodesic line follows the great circle between points rather than a straight
                // screen segment.
                this.trackOptions.geodesic(true);

                DebugLog.showToast(this.service, logTag,
                        "Setting up map " + cat + " | "
                                + Prefs.getTrackColorScreen(cat, false),
                        ToastMode.debug);


                // A point that fails to convert is logged and skipped, and the rest of the path is
                // still added.
                synchronized (this.points) {
                    for (GeoPosition p : this.points) {
                        try {
                            this.trackOptions.add(new LatLng(p.latitude,
                                    p.longitude));
                        } catch (Exception ex) {
                            DebugLog.logErrorWithTrace(logTag,
                                    "Error LoadTrack", ex);
                        }
                    }
                }

                // Needs points to be non-null, as the synchronized block above already does. It
                // positions the flags that redrawMap has just created.
                updateStartStopMarkers();

                // Stays true unless the loaded file supplied its own polygons or polylines, which
                // then take the place of the category-styled track line.
                boolean drawTrackLine = true;

                // Polygons and polylines exist only for loaded files, so live mode skips this
                // block.
                if (!this.live) {
                    HashMap<String, List<GeoPosition>> posByTrackPoly = new HashMap<String, List<GeoPosition>>();
                    HashMap<String, List<GeoPosition>> posByTrackPolyLine = new HashMap<String, List<GeoPosition>>();

                    posByTrackPoly = this.service.loadedPolygons;
                    posByTrackPolyLine = this.service.loadedPolylines;

                    // Each polygon's stroke comes from its first position when that is a
                    // PositionMarker with a style; a StyleMap contributes its 'normal' entry. A
                    // width of 0 is first written back as one scaled unit plus 0.5, then scaled
                    // again. At density 2.0, 0 becomes 2.5 and the stroke is 2.5*2+0.5 = 5.5 px.
                    // The write changes the style object, so later draws see 2.5.
                    if (posByTrackPoly != null && posByTrackPoly.size() > 0) {
                        for (String key : posByTrackPoly.keySet()) {
                            List<GeoPosition> posVL = posByTrackPoly.get(key);
                            PolygonOptions posPL = new PolygonOptions();
                            posPL.zIndex(2.0f);
                            for (GeoPosition gp : posVL) {
                                posPL.add(new LatLng(gp.latitude, gp.longitude));
                            }

                            GeoPosition gp = posVL.get(0);
                            if (gp instanceof PositionMarker) {
                                PositionMarker pm1 = (PositionMarker) gp;
                                if (pm1.style != null) {
                                    if (pm1.style instanceof StyleMap) {
                                        TrackStyle ts = ((StyleMap) pm1.style).styles
                                                .get("normal");

                                        if (ts != null)
                                            posPL.strokeColor(ts.color);

                                        if (ts != null && ts.width == 0)
                                            ts.width = 1.0f * this.activity
                                                    .getResources()
                                                    .getDisplayMetrics().density + 0.5;

                                        if (ts != null && ts.width > 0)
                                            posPL.strokeWidth((float) (ts.width
                                                    * this.activity
                                                            .getResources()
                                                            .getDisplayMetrics().density + 0.5));
                                    } else {
                                        TrackStyle ts = pm1.style;

                                        if (ts != null)
                                            posPL.strokeColor(ts.color);

                                        if (ts != null && ts.width == 0)
                                            ts.width = 1.0f * this.activity
                                                    .getResources()
                                                    .getDisplayMetrics().density + 0.5;

                                        if (ts != null && ts.width > 0)
                                            posPL.strokeWidth((float) (ts.width
                                                    * this.activity
                                                            .getResources()
                                                            .getDisplayMetrics().density + 0.5));
                                    }
                                }
                            }

                            // Loaded-file polygons sit at z-index 2, below the track at 3 and
                            // above user POI shapes at 1.
                            this.map.addPolygon(posPL);

                            // When only polygons are drawn, trackLine stays null after reset, so
                            // every later loadTrack takes the rebuild branch again.
                            drawTrackLine = false;
                        }
                    }


                    // Uses the same styling rule as the polygons, with line color and width.
                    // trackLine is reassigned on each pass, so afterwards it holds the last
                    // polyline added, and the next loadTrack takes the in-place branch.
                    if (posByTrackPolyLine != null
                            && posByTrackPolyLine.size() > 0) {
                        for (String key : posByTrackPolyLine.keySet()) {
                            List<GeoPosition> posVL = posByTrackPolyLine
                                    .get(key);
                            PolylineOptions posPL = new PolylineOptions();
                            posPL.zIndex(2.0f);
                            for (GeoPosition gp : posVL) {
                                posPL.add(new LatLng(gp.latitude, gp.longitude));
                            }

                            GeoPosition gp = posVL.get(0);
                            if (gp instanceof PositionMarker) {
                                PositionMarker pm1 = (PositionMarker) gp;
                                if (pm1.style != null) {
                                    if (pm1.style instanceof StyleMap) {
                                        TrackStyle ts = ((StyleMap) pm1.style).styles
                                                .get("normal");

                                        if (ts != null)
                                            posPL.color(ts.color);

                                        if (ts != null && ts.width == 0)
                                            ts.width = 1.0f * this.activity
                                                    .getResources()
                                                    .getDisplayMetrics().density + 0.5;

                                        if (ts != null && ts.width > 0)
                                            posPL.width((float) (ts.width
                                                    * this.activity
                                                            .getResources()
                                                            .getDisplayMetrics().density + 0.5));
                                    } else {
                                        TrackStyle ts = pm1.style;

                                        if (ts != null)
                                            posPL.color(ts.color);

                                        if (ts != null && ts.width == 0)
                                            ts.width = 1.0f * this.activity
                                                    .getResources()
                                                    .getDisplayMetrics().density + 0.5;

                                        if (ts != null && ts.width > 0)
                                            posPL.width((float) (ts.width
                                                    * this.activity
                                                            .getResources()
                                                            .getDisplayMetrics().density + 0.5));
                                    }
                                }
                            }

                            this.trackLine = this.map.addPolyline(posPL);

                            drawTrackLine = false;
                        }
                    }
                }

                // The default shape for the path. An empty path still yields a polyline, one with
                // no points.
                if (drawTrackLine && this.map != null) {

                    this.trackLine = this.map.addPolyline(this.trackOptions);
                }

                // With no destination and geofences on, the head-to line runs from the last
                // location to AppConfig.targetPoint and is created only when both exist. Otherwise
                // a line is always created: two points to the destination when both are known, or
                // a single point at (0,0) that draws no segment but gives later updates a line to
                // reshape.
                if (AppConfig.currentDestination == null
                        && Prefs.prefs_geofences > 0 && this.map != null) {

                    AdvLocation ll = AppConfig.getLastLocation();

                    PolylineOptions po = new PolylineOptions();
                    po.width((float) (Prefs.prefs_headto_width
                            * this.activity.getResources().getDisplayMetrics().density + 0.5));
                    po.color(Prefs.prefs_headto_color);
                    po.zIndex(2.0f);

                    if (ll != null) {
                        if (AppConfig.targetPoint != null) {
                            po.add(new LatLng(ll.getLatitude(), ll
                                    .getLongitude()));

                            po.add(new LatLng(AppConfig.targetPoint.latitude,
                                    AppConfig.targetPoint.longitude));
                            this.headToLine = this.map.addPolyline(po);
                        }
                    }
                } else {

                    if (this.map != null) {
                        AdvLocation ll = AppConfig.getLastLocation();

                        PolylineOptions po = new PolylineOptions();
                        po.width((float) (Prefs.prefs_headto_width
                                * this.activity.getResources().getDisplayMetrics().density + 0.5));
                        po.color(Prefs.prefs_headto_color);
                        po.zIndex(2.0f);

                        if (ll != null) {
                            if (AppConfig.currentDestination != null) {
                                po.add(new LatLng(ll.getLatitude(), ll
                                        .getLongitude()));

                                po.add(new LatLng(
                                        AppConfig.currentDestination.latitude,
                                        AppConfig.currentDestination.longitude));
                                this.headToLine = this.map.addPolyline(po);
                            } else {
                                po.add(new LatLng(0d, 0d));

                                this.headToLine = this.map.addPolyline(po);
                            }
                        } else {
                            po.add(new LatLng(0d, 0d));

                            this.headToLine = this.map.addPolyline(po);
                        }
                    }
                }

                // Each distance line is created on every rebuild. An enabled action with known
                // endpoints joins them; otherwise the line starts as the single point (0,0) for
                // updateLinePoints to reshape later. This line needs a destination and a
                // currentMarker whose latitude and longitude are both nonzero, (0,0) being where
                // redrawMap places it.
                if (this.settings != null
                        && this.settings
                                .containsAction(this.activity
                                        .getString(R.string.lbl_DistancePOItoPointer))
                        && this.map != null) {
                    PolylineOptions po = new PolylineOptions();
                    po.width((float) (Prefs.prefs_headto_width
                            * this.activity.getResources().getDisplayMetrics().density + 0.5));
                    po.color(Prefs.prefs_headto_color);
                    po.zIndex(2.0f);

                    if (AppConfig.currentDestination != null
                            && this.currentMarker != null
                            && this.currentMarker.getPosition().latitude != 0.0
                            && this.currentMarker.getPosition().longitude != 0.0) {
                        po.add(this.currentMarker.getPosition());

                        po.add(new LatLng(AppConfig.currentDestination.latitude,
                                AppConfig.currentDestination.longitude));
                        this.poiToPointerLine = this.map.addPolyline(po);
                    } else {
                        po.add(new LatLng(0d, 0d));

                        this.poiToPointerLine = this.map.addPolyline(po);
                    }
                } else if (this.settings == null
                        || (this.settings != null && !this.settings
                                .containsAction(this.activity
                                        .getString(R.string.lbl_DistancePOItoPointer)))) {
                    // Reached when settings is null or the action is off. The placeholder line is
                    // created without a z-index.
                    PolylineOptions po = new PolylineOptions();
                    po.width((float) (Prefs.prefs_headto_width
                            * this.activity.getResources().getDisplayMetrics().density + 0.5));
                    po.color(Prefs.prefs_headto_color);

                    po.add(new LatLng(0d, 0d));

                    this.poiToPointerLine = this.map.addPolyline(po);
                }

                // Joins currentMarker with AppConfig.previousPoint. prevMarker is shown only while
                // this line has real endpoints.
                if (this.settings != null
                        && this.settings
                                .containsAction(this.activity
                                        .getString(R.string.lbl_DistancePointertoPointer))
                        && this.map != null) {
                    PolylineOptions po = new PolylineOptions();
                    po.width((float) (Prefs.prefs_headto_width
                            * this.activity.getResources().getDisplayMetrics().density + 0.5));
                    po.color(Prefs.prefs_headto_color);
                    po.zIndex(2.0f);

                    if (AppConfig.previousPoint != null
                            && this.currentMarker != null
                            && this.currentMarker.getPosition().latitude != 0.0
                            && this.currentMarker.getPosition().longitude != 0.0) {
                        po.add(this.currentMarker.getPosition());

                        po.add(new LatLng(AppConfig.previousPoint.latitude,
                                AppConfig.previousPoint.longitude));
                        this.pointerToPointerLine = this.map.addPolyline(po);

                        if (this.prevMarker != null)
                            this.prevMarker.setVisible(true);
                    } else {
                        po.add(new LatLng(0d, 0d));

                        this.pointerToPointerLine = this.map.addPolyline(po);

                        if (this.prevMarker != null)
                            this.prevMarker.setVisible(false);
                    }
                } else if (this.settings == null
                        || (this.settings != null && !this.settings
                                .containsAction(this.activity
                                        .getString(R.string.lbl_DistancePointertoPointer)))) {
                    PolylineOptions po = new PolylineOptions();
                    po.width((float) (Prefs.prefs_headto_width
                            * this.activity.getResources().getDisplayMetrics().density + 0.5));
                    po.color(Prefs.prefs_headto_color);

                    po.add(new LatLng(0d, 0d));

                    this.pointerToPointerLine = this.map.addPolyline(po);
                }

                // Joins the current and previous destinations and needs both; it does not depend
                // on any marker position.
                if (this.settings != null
                        && this.settings
                                .containsAction(this.activity
                                        .getString(R.string.lbl_DistancePOItoPOI))
                        && this.map != null) {
                    PolylineOptions po = new PolylineOptions();
                    po.width((float) (Prefs.prefs_headto_width
                            * this.activity.getResources().getDisplayMetrics().density + 0.5));
                    po.color(Prefs.prefs_headto_color);
                    po.zIndex(2.0f);

                    if (AppConfig.previousDestination != null
                            && AppConfig.currentDestination != null) {

                        po.add(new LatLng(AppConfig.currentDestination.latitude,
                                AppConfig.currentDestination.longitude));

                        po.add(new LatLng(
                                AppConfig.previousDestination.latitude,
                                AppConfig.previousDestination.longitude));
                        this.poiToPoiLine = this.map.addPolyline(po);
                    } else {
                        po.add(new LatLng(0d, 0d));

                        this.poiToPoiLine = this.map.addPolyline(po);
                    }
                } else if (this.settings == null
                        || (this.settings != null && !this.settings
                                .containsAction(this.activity
                                        .getString(R.string.lbl_DistancePOItoPOI)))) {
                    PolylineOptions po = new PolylineOptions();
                    po.width((float) (Prefs.prefs_headto_width
                            * this.activity.getResources().getDisplayMetrics().density + 0.5));
                    po.color(Prefs.prefs_headto_color);

                    po.add(new LatLng(0d, 0d));

                    this.poiToPoiLine = this.map.addPolyline(po);
                }

                animate = false;
            }


            // The camera moves when centering is requested or trackMode is not off. Without a
            // center request, a touch block leaves the camera alone, and a permanent block also
            // stamps MyTouchableWrapper.tmpTime with the current uptime. Otherwise tmpTime is
            // cleared, track mode or a center request fits the path, and position mode follows the
            // last location.
            if (center || this.trackMode != LogMode.off) {

                if (!center
                        && (MyTouchableWrapper.permBlock
                                || MyTouchableWrapper.tmpBlock || this.map == null)) {

                    if (MyTouchableWrapper.permBlock)
                        MyTouchableWrapper.tmpTime = SystemClock.uptimeMillis();

                } else {
                    MyTouchableWrapper.tmpTime = 0;


                    if (this.service == null) {

                        if (center || this.trackMode == LogMode.track) {
                            // animate is true after an in-place update and false after a rebuild.
                            // fitView passes it on as the flag that chooses animateCamera over
                            // moveCamera.
                            fitView(animate, this.markerMode);
                        }

                        if (!center && this.trackMode == LogMode.position) {
                            moveCameraTo(AppConfig.getLastLocation(), animate,
                                    this.markerMode);
                        }
                    } else {
                        if (center || this.trackMode == LogMode.track) {
                            fitView(animate, this.markerMode);
                        }

                        if (!center && this.trackMode == LogMode.position) {
                            moveCameraTo(AppConfig.getLastLocation(), animate,
                                    this.markerMode);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reshapes the three grid-driven lines made by the rebuild branch of loadTrack. An enabled
     * action with known endpoints sets both ends. A disabled action or null settings collapses the
     * line to (0,0). An enabled action without endpoints passes neither test and leaves the line
     * unchanged. The collapse branches call setPoints directly, so the lines must already exist.
     */
    final void updateLinePoints() {

        if (this.settings != null
                && this.settings.containsAction(this.activity.getString(R.string.lbl_DistancePOItoPointer))
                && AppConfig.currentDestination != null
                && this.map != null
                && this.poiToPointerLine != null
                && this.currentMarker != null
                && this.currentMarker.getPosition().latitude != 0.0
                && this.currentMarker.getPosition().longitude != 0.0) {

            // A currentMarker with latitude or longitude exactly 0 counts as not yet placed, since
            // redrawMap creates it at (0,0).
            List<LatLng> po = new ArrayList<LatLng>();

            po.add(this.currentMarker.getPosition());

            po.add(new LatLng(AppConfig.currentDestination.latitude,
                    AppConfig.currentDestination.longitude));
            this.poiToPointerLine.setPoints(po);
        } else if (this.settings == null
                || (this.settings != null && !this.settings
                        .containsAction(this.activity.getString(R.string.lbl_DistancePOItoPointer)))) {

            // A single point at (0,0) draws no segment, which hides the line while keeping the
            // object for later use.
            List<LatLng> po = new ArrayList<LatLng>();

            po.add(new LatLng(0d, 0d));

            this.poiToPointerLine.setPoints(po);
        }

        if (this.settings != null
                && this.settings.containsAction(this.activity
                        .getString(R.string.lbl_DistancePointertoPointer))
                && AppConfig.previousPoint != null
                && this.map != null
                && this.poiToPointerLine != null
                && this.currentMarker != null
                && this.currentMarker.getPosition().latitude != 0.0
                && this.currentMarker.getPosition().longitude != 0.0) {
            List<LatLng> po = new ArrayList<LatLng>();

            po.add(this.currentMarker.getPosition());

            po.add(new LatLng(AppConfig.previousPoint.latitude,
                    AppConfig.previousPoint.longitude));
            this.pointerToPointerLine.setPoints(po);

            // prevMarker follows this line: shown with it and hidden when the line collapses.
            if (this.prevMarker != null)
                this.prevMarker.setVisible(true);
        } else if (this.settings == null
                || (this.settings != null && !this.settings
                        .containsAction(this.activity
                                .getString(R.string.lbl_DistancePointertoPointer)))) {

            List<LatLng> po = new ArrayList<LatLng>();

            po.add(new LatLng(0d, 0d));

            this.pointerToPointerLine.setPoints(po);

            if (this.prevMarker != null)
                this.prevMarker.setVisible(false);
        }

        if (this.settings != null
                && this.settings
                        .containsAction(this.activity.getString(R.string.lbl_DistancePOItoPOI))
                && AppConfig.currentDestination != null
                && AppConfig.previousDestination != null) {

            // Lists the previous destination first, the reverse of the rebuild branch, but the
            // same segment results.
            List<LatLng> po = new ArrayList<LatLng>();

            po.add(new LatLng(AppConfig.previousDestination.latitude,
                    AppConfig.previousDestination.longitude));

            po.add(new LatLng(AppConfig.currentDestination.latitude,
                    AppConfig.currentDestination.longitude));

            this.poiToPoiLine.setPoints(po);
        } else if (this.settings == null
                || (this.settings != null && !this.settings
                        .containsAction(this.activity
                                .getString(R.string.lbl_DistancePOItoPOI)))) {

            List<LatLng> po = new ArrayList<LatLng>();

            po.add(new LatLng(0d, 0d));

            this.poiToPoiLine.setPoints(po);
        }
    }

    /**
     * Rebuilds all static content after reset: pointer and position markers, start and stop flags,
     * map listeners, main POIs with geofence circles, the tile overlay, waypoints, user POI
     * groups, an optional world-file image and a finish line. Needs map, activity and service from
     * init. The track and distance lines are not drawn here; loadTrack adds them after this call.
     */
    public final void redrawMap() {

        this.reset();

        // Markers start at (0,0) with a centered anchor, a position that other methods treat as
        // unplaced. currentMarker and prevMarker then move to AppConfig's current and previous
        // points when those exist, and prevMarker stays hidden until the pointer-to-pointer line
        // has endpoints.
        MarkerOptions cmarker = new MarkerOptions()
                .position(new LatLng(0.0, 0.0))
                .anchor(0.5f, 0.5f)
                .title(this.activity.getString(R.string.current))
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.cur_pointer));
        this.currentMarker = this.map.addMarker(cmarker);

        MarkerOptions pmarker = new MarkerOptions()
                .position(new LatLng(0.0, 0.0))
                .anchor(0.5f, 0.5f)
                .title(this.activity.getString(R.string.current))
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.prev_pointer));
        this.prevMarker = this.map.addMarker(pmarker);

        this.prevMarker.setVisible(false);

        if (AppConfig.currentPoint != null)
            this.currentMarker.setPosition(new LatLng(AppConfig.currentPoint.latitude,
                    AppConfig.currentPoint.longitude));

        if (AppConfig.previousPoint != null)
            this.prevMarker.setPosition(new LatLng(AppConfig.previousPoint.latitude,
                    AppConfig.previousPoint.longitude));

        MarkerOptions lmarker = new MarkerOptions()
                .position(new LatLng(0.0, 0.0))
                .anchor(0.5f, 0.5f)
                .title(this.activity.getString(R.string.current))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.cur_pos));
        this.curPosMarker = this.map.addMarker(lmarker);

        // The flags anchor at (0.1, 1.0), near their bottom-left corner, so that spot sits on the
        // point. updateStartStopMarkers moves and shows them.
        MarkerOptions start_marker = new MarkerOptions()
                .position(new LatLng(0.0, 0.0))
                .anchor(0.1f, 1.0f)
                .title(this.activity.getString(R.string.start))
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.flag_green));
        this.startMarker = this.map.addMarker(start_marker);

        MarkerOptions stop_marker = new MarkerOptions()
                .position(new LatLng(0.0, 0.0)).anchor(0.1f, 1.0f)
                .title(this.activity.getString(R.string.stop))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.flag_red));
        this.stopMarker = this.map.addMarker(stop_marker);


        // Installed again on every rebuild. Each setter replaces the map's previous listener of
        // that kind.
        this.map.setOnMapClickListener(new MapClickListener(this));

        this.map.setOnMapLongClickListener(new MapLongClickListener(this));

        this.map.setOnMarkerClickListener(new MarkerClickHandler(this));

        this.map.setInfoWindowAdapter(new MarkerInfoAdapter(this.activity
                .getLayoutInflater()));

        // Main POIs get a default marker with hue 0. A PositionMarker with positive heading also
        // gets a circle whose radius in meters is that heading, but only while geofences are on;
        // otherwise accuracyCircle is nulled so checkGeofences skips it. The handle lives on the
        // POI, so checkGeofences can recolor it later.
        if (this.service.showMainPois) {
            synchronized (this.service.pois) {
                for (GeoPosition lst : this.service.pois) {
                    this.map.addMarker(new MarkerOptions()
                            .position(new LatLng(lst.latitude, lst.longitude))
                            .title(lst.name).snippet(lst.description)
                            .draggable(false)
                            .icon(BitmapDescriptorFactory.defaultMarker(0f)));

                    if (lst instanceof PositionMarker) {
                        PositionMarker ll = (PositionMarker) lst;


                        if (ll.heading > 0 && Prefs.prefs_geofences > 0) {
                            CircleOptions co = new CircleOptions()
                                    .center(new LatLng(ll.latitude, ll.longitude))
                                    .radius(ll.heading)
                                    .fillColor(0x44FF0000)
                                    .strokeColor(0xFFFF0000)
                                    .strokeWidth(8);

                            ll.accuracyCircle = this.map.addCircle(co);

                            if (this.service.debugConsole != null)
                                this.service.debugConsole.log(
                                        ToastMode.debug,
                                        "<b> Circle </b> created "
                                                + ll.accuracyCircle.getId());
                        } else {
                            ll.accuracyCircle = null;
                        }
                    }
                }
            }

            // Called with nowait true, so every circle is colored for its current inside or
            // outside state without posting a refresh or stopping at the first one. The circles
            // created above still carry their creation colors until this runs.
            checkGeofences(AppConfig.getLastLocation(),
                    new GregorianCalendar(), true);
        }

        // Only zoom levels from 14 to 18 keep the tile overlay; any other level removes it.
        if (this.zoomLevel >= 14 && this.zoomLevel < 19)
            addOsmOverlay(this.zoomLevel);
        else
            removeOsmOverlay();

        // Waypoints are shown when enabled, and in live mode only if live waypoints are enabled
        // too. The tag picks the look: 1 gives a hue-30 default marker, 2 a centered single_pos
        // icon, and anything else a hue-240 default marker.
        if (this.service.showWaypoints) {

            if (this.service.showLiveWaypoints || !this.live) {
                List<GeoPosition> pkc = this.live ? this.service.liveWaypoints
                        : this.service.loadedWaypoints;

                synchronized (pkc) {
                    for (GeoPosition lst : pkc) {
                        if (lst.tag == 1) {
                            this.map.addMarker(new MarkerOptions()
                                    .position(
                                            new LatLng(lst.latitude,
                                                    lst.longitude))
                                    .title(lst.name)
                                    .snippet(lst.description)
                                    .draggable(false)
                                    .icon(BitmapDescriptorFactory
                                            .defaultMarker(30f)));
                        } else if (lst.tag == 2) {

                            this.map.addMarker(new MarkerOptions()
                                    .anchor(0.5f, 0.5f)
                                    .position(
                                            new LatLng(lst.latitude,
                                                    lst.longitude))
                                    .title(lst.name)
                                    .snippet(lst.description)
                                    .draggable(false)
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.single_pos)));
                        } else {
                            this.map.addMarker(new MarkerOptions()
                                    .position(
                                            new LatLng(lst.latitude,
                                                    lst.longitude))
                                    .title(lst.name)
                                    .snippet(lst.description)
                                    .draggable(false)
                                    .icon(BitmapDescriptorFactory
                                            .defaultMarker(240f)));
                        }
                    }
                }
            }
        }

        // Each visible group is drawn from a snapshot array. The broadcast group uses positions2's
        // values, and other groups use positions, with positionsByDay and positionsByTrack
        // supplying shapes. Keys containing ' :: PR: ' or ' :: PL: ' draw shapes only; all other
        // keys draw markers.
        if (this.service.showUserPois) {
            Point pt = new Point();

            for (Map.Entry<String, PoiGroup> pair : this.service.poiGroups.entrySet()) {
                if (!this.service.isPoiGroupVisible(pair.getKey()))
                    continue;

                Object[] xy;
                HashMap<String, List<GeoPosition>> posByDay_x = new HashMap<String, List<GeoPosition>>();
                HashMap<String, List<GeoPosition>> posByTrack_x = new HashMap<String, List<GeoPosition>>();

                if (pair.getKey().equalsIgnoreCase("* Broadcast *")) {
                    BroadcastPoiGroup pg1 = (BroadcastPoiGroup) pair.getValue();

                    xy = pg1.positions2.values().toArray();

                } else {
                    PoiGroup pg = pair.getValue();
                    xy = pg.positions.toArray();

                    posByDay_x = pg.positionsByDay;
                    posByTrack_x = pg.positionsByTrack;
                }

                // Shape groups draw only the entries whose map key ends the group key. Example: a
                // group key ending ' :: PR: Lake' draws the positionsByDay entry keyed 'Lake' as a
                // polygon, and ' :: PL: ' keys draw positionsByTrack entries as polylines.
                if (pair.getKey().contains(" :: PR: ")
                        || pair.getKey().contains(" :: PL: ")) {
                    if (pair.getKey().contains("::")) {

                        if (this.service.isPoiGroupVisible(pair.getKey())
                                && pair.getKey().contains(" :: PR: ")
                                && posByDay_x != null
                                && posByDay_x.size() > 0) {
                            for (String key : posByDay_x.keySet()) {
                                if (pair.getKey().endsWith(key)) {
                                    List<GeoPosition> posVL = posByDay_x
                                            .get(key);
                                    // User POI shapes sit at z-index 1, below loaded-file shapes
                                    // and the track. Styling follows the same first-position rule
                                    // as in loadTrack, including writing back a zero width into
                                    // the style.
                                    PolygonOptions posPL = new PolygonOptions();
                                    posPL.zIndex(1.0f);
                                    for (GeoPosition gp : posVL) {
                                        posPL.add(new LatLng(gp.latitude,
                                                gp.longitude));
                                    }

                                    GeoPosition gp = posVL.get(0);
                                    if (gp instanceof PositionMarker) {
                                        PositionMarker pm1 = (PositionMarker) gp;
                                        if (pm1.style != null) {
                                            if (pm1.style instanceof StyleMap) {
                                                TrackStyle ts = ((StyleMap) pm1.style).styles
                                                        .get("normal");

                                                if (ts != null)
                                                    posPL.strokeColor(ts.color);

                                                if (ts != null && ts.width == 0)
                                                    ts.width = 1.0f * this.activity
                                                            .getResources()
                                                            .getDisplayMetrics().density + 0.5;

                                                if (ts != null && ts.width > 0)
                                                    posPL.strokeWidth((float) (ts.width
                                                            * this.activity
                                                                    .getResources()
                                                                    .getDisplayMetrics().density + 0.5));


                                            } else {
                                                TrackStyle ts = pm1.style;

                                                if (ts != null)
                                                    posPL.strokeColor(ts.color);

                                                if (ts != null && ts.width == 0)
                                                    ts.width = 1.0f * this.activity
                                                            .getResources()
                                                            .getDisplayMetrics().density + 0.5;

                                                if (ts != null && ts.width > 0)
                                                    posPL.strokeWidth((float) (ts.width
                                                            * this.activity
                                                                    .getResources()
                                                                    .getDisplayMetrics().density + 0.5));

                                            }
                                        }
                                    }

                                    this.map.addPolygon(posPL);
                                }
                            }
                        }

                        if (this.service.isPoiGroupVisible(pair.getKey())
                                && pair.getKey().contains(" :: PL: ")
                                && posByTrack_x != null
                                && posByTrack_x.size() > 0) {
                            for (String key : posByTrack_x.keySet()) {
                                if (pair.getKey().endsWith(key)) {
                                    List<GeoPosition> posVL = posByTrack_x
                                            .get(key);
                                    PolylineOptions posPL = new PolylineOptions();
                                    posPL.zIndex(1.0f);
                                    for (GeoPosition gp : posVL) {
                                        posPL.add(new LatLng(gp.latitude,
                                                gp.longitude));
                                    }

                                    GeoPosition gp = posVL.get(0);
                                    if (gp instanceof PositionMarker) {
                                        PositionMarker pm1 = (PositionMarker) gp;
                                        if (pm1.style != null) {
                                            if (pm1.style instanceof StyleMap) {
                                                TrackStyle ts = ((StyleMap) pm1.style).styles
                                                        .get("normal");

                                                if (ts != null)
                                                    posPL.color(ts.color);

                                                if (ts != null && ts.width == 0)
                                                    ts.width = 1.0f * this.activity
                                                            .getResources()
                                                            .getDisplayMetrics().density + 0.5;

                                                if (ts != null && ts.width > 0)
                                                    posPL.width((float) (ts.width
                                                            * this.activity
                                                                    .getResources()
                                                                    .getDisplayMetrics().density + 0.5));


                                            } else {
                                                TrackStyle ts = pm1.style;

                                                if (ts != null)
                                                    posPL.color(ts.color);

                                                if (ts != null && ts.width == 0)
                                                    ts.width = 1.0f * this.activity
                                                            .getResources()
                                                            .getDisplayMetrics().density + 0.5;

                                                if (ts != null && ts.width > 0)
                                                    posPL.width((float) (ts.width
                                                            * this.activity
                                                                    .getResources()
                                                                    .getDisplayMetrics().density + 0.5));

                                            }
                                        }
                                    }

                                    this.map.addPolyline(posPL);
                                }
                            }
                        }
                    }
                } else {

                    // broadcastMarkers is refilled here because reset removed the previous markers
                    // from the map. loadTrack's in-place branch later moves these by name. A name
                    // that appears twice keeps only its last marker in the map.
                    if (pair.getKey().equalsIgnoreCase("* Broadcast *")) {
                        this.broadcastMarkers.clear();
                    }

                    for (Object item : xy) {
                        GeoPosition gp = (GeoPosition) item;

                        if (pair.getKey().equalsIgnoreCase("* Broadcast *")) {
                            Marker lMk = this.map
                                    .addMarker(new MarkerOptions()
                                            .position(
                                                    new LatLng(gp.latitude,
                                                            gp.longitude))
                                            .title(gp.name)
                                            .snippet(gp.description)
                                            .draggable(false)
                                            .icon(BitmapDescriptorFactory
                                                    .defaultMarker(270f)));

                            this.broadcastMarkers.put(gp.name, lMk);
                        } else {

                            // Markers of other groups use hue 120 and are not tracked, so they
                            // change only on the next rebuild.
                            this.map.addMarker(new MarkerOptions()
                                    .position(
                                            new LatLng(gp.latitude,
                                                    gp.longitude))
                                    .title(gp.name)
                                    .snippet(gp.description)
                                    .draggable(false)
                                    .icon(BitmapDescriptorFactory
                                            .defaultMarker(120f)));
                        }
                    }
                }
            }
        }

        // A georeferenced image is drawn when offline JGW is enabled and names a file. The Maps
        // folder under the storage directory is listed through JgwFileFilter, and a null listing
        // counts as empty. Only non-directory files whose name matches the preference, ignoring
        // case, are read.
        if (Prefs.prefs_use_offline_jgw
                && Prefs.prefs_offline_jgw != null
                && !Prefs.prefs_offline_jgw.equalsIgnoreCase("")) {


            File folder = new File(Prefs.getStorageDir()
                    + "/Maps");

            final File[] files = folder
                    .listFiles(new JgwFileFilter(this));
            for (final File file : files != null ? files : new File[0]) {
                if (!file.isDirectory()
                        && file.getName()
                                .equalsIgnoreCase(Prefs.prefs_offline_jgw)) {

                    try {
                        BufferedReader br = new BufferedReader(
                                new FileReader(file));

                        // World file: pixel width, two rotation terms, pixel height,
                        // then longitude and latitude of the upper left pixel
                        double dblx;
                        double dbly;
                        double dlon;
                        double dlat;
                        // The two rotation terms are parsed and discarded, so the image is placed
                        // axis-aligned. A short file makes readLine return null, and parseDouble
                        // then throws; the outer catch logs the file and moves on. The finally
                        // block closes the reader either way.
                        try {
                            dblx = Double.parseDouble(br.readLine());
                            Double.parseDouble(br.readLine());
                            Double.parseDouble(br.readLine());
                            dbly = Double.parseDouble(br.readLine());
                            dlon = Double.parseDouble(br.readLine());
                            dlat = Double.parseDouble(br.readLine());
                        } finally {
                            br.close();
                        }

                        // Rejects either value whose magnitude reaches 180, with a toast saying
                        // the file lacks longitude and latitude, and skips to the next file.
                        if (dlon >= 180 || dlon <= -180
                                || dlat >= 180 || dlat <= -180) {
                            DebugLog.showToast(this.activity, logTag,
                                    "JGW/JPG file does not\ncontain longitude and latitude\nand will not be loaded",
                                    ToastMode.always, true);
                            continue;
                        }

                        // The image must sit beside the world file under the same name, with .jpg
                        // in place of .jgw; the replace is case-sensitive. A file at or over the
                        // size limit is skipped with a toast. File.length returns 0 for a missing
                        // image, which passes this check.
                        final File img = new File(file.getAbsoluteFile()
                                .toString().replace(".jgw", ".jpg"));

                        final long fl = img.length();

                        if (fl >= 10383360L) {
                            DebugLog.showToast(this.activity, logTag,
                                    "JGW/JPG file is too big\nand will not be loaded",
                                    ToastMode.always, true);
                            continue;
                        }

                        final BitmapDescriptor gmi = BitmapDescriptorFactory
                                .fromPath(img.getAbsolutePath());

                        // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight
                        // without allocating pixels. On OutOfMemoryError it requests garbage
                        // collection and tries once more. A second failure is printed, and the
                        // bounds are computed from whatever the options then hold.
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;

                        try {
                            BitmapFactory.decodeFile(img.getAbsolutePath(),
                                    options);
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();

                            System.gc();
                            try {
                                BitmapFactory.decodeFile(
                                        img.getAbsolutePath(), options);
                            } catch (OutOfMemoryError ex2) {
                                ex2.printStackTrace();
                            }
                        }

                        // The bounds run from the upper-left corner to the corner one full image
                        // away, using pixel size times pixel count. Example: pixel sizes 0.0001
                        // and -0.0001, a 1000x800 image and a corner at 45, 7 give a second corner
                        // at 44.92, 7.1. The builder orders the corners, so a negative pixel
                        // height works.
                        LatLngBounds.Builder llib = LatLngBounds.builder();
                        llib.include(new LatLng((float) dlat, (float) dlon));

                        llib.include(new LatLng(
                                dbly * options.outHeight + (float) dlat,
                                dblx * options.outWidth + (float) dlon));

                        this.boundsBox = llib.build();

                        // The image is drawn 30 percent transparent so the map shows through it.
                        // boundsBox keeps the bounds of the last image placed.
                        GroundOverlayOptions gmgo = new GroundOverlayOptions();
                        gmgo.image(gmi);
                        gmgo.positionFromBounds(this.boundsBox);
                        gmgo.transparency(0.3f);

                        final GroundOverlay go = this.map
                                .addGroundOverlay(gmgo);



                        go.setVisible(true);

                    } catch (Exception ex) {
                        DebugLog.logError(logTag,
                                "Cannot add image: " + file.getName());
                    }

                    // The loop goes on after a match, so another file matching the name, ignoring
                    // case, would be drawn as well.
                    continue;
                }
            }
        }

        // The finish line joins the POIs named FLStart and FLStop. If either is missing the method
        // returns, which ends redrawMap since this is its last step.
        if (Prefs.prefs_finishline) {

            PositionMarker p1 = this.service.findPoi("FLStart");
            PositionMarker p2 = this.service.findPoi("FLStop");

            if (p1 == null || p2 == null)
                return;

            PolylineOptions po = new PolylineOptions();
            po.zIndex(1.0f);
            po.add(new LatLng(p1.latitude, p1.longitude));

            po.add(new LatLng(p2.latitude, p2.longitude));

            this.map.addPolyline(po);
        }
    }

    /**
     * Places the start flag at the first path point and, for a loaded path, the stop flag at the
     * last; in live mode the stop flag is hidden. An empty path hides both, and a null entry
     * leaves its flag where it was. Nothing happens until redrawMap has created both markers.
     * points is read here without taking its lock.
     */
    private void updateStartStopMarkers() {

        if (this.startMarker != null && this.stopMarker != null) {

            if (this.points.size() > 0) {
                GeoPosition first = this.points.get(0);
                GeoPosition last = null;
                if (first != null) {


                    this.startMarker
                            .setPosition(new LatLng(first.latitude,
                                    first.longitude));
                    this.startMarker.setVisible(true);
                }

                if (this.live) {
                    this.stopMarker.setVisible(false);
                } else {

                    last = this.points.get(this.points.size() - 1);

                    if (last != null) {
                        this.stopMarker
                                .setPosition(new LatLng(last.latitude,
                                        last.longitude));
                        this.stopMarker.setVisible(true);
                    }
                }
            } else {
                this.startMarker.setVisible(false);
                this.stopMarker.setVisible(false);
            }
        }
    }

    /**
     * The center argument becomes moveCameraTo's animation flag. The bearing source is fixed to
     * manual, so the current bearing is kept.
     */
    public final void goToPosition(Location loc, boolean center) {
        moveCameraTo(loc, center, FixSource.manual);
    }

    /**
     * Zero head and zoom mean no override in the full overload.
     */
    private void moveCameraTo(Location loc, boolean center, FixSource marker) {

        moveCameraTo(loc, center, marker, 0f, 0f);
    }

    /**
     * Resolves a location, then builds one camera position. A null loc falls back to the map's
     * my-location value and then to AppConfig's last location. If both are null, or map is null,
     * the camera does not move. center chooses animateCamera over moveCamera.
     */
    public final void moveCameraTo(Location loc, boolean center,
            FixSource marker, float head, float zoom) {
        if (loc == null) {
            if (this.map != null) {

                try {
                    loc = this.map.getMyLocation();
                } catch (Exception ex) {
                    DebugLog.logErrorWithTrace(logTag,
                            "GoToPos/getMyLocation exception", ex);
                }

                if (loc == null) {
                    loc = AppConfig.getLastLocation();
                }
            }
        }

        if (loc != null) {
            if (this.map != null) {

                double dlat = loc.getLatitude();
                double dlon = loc.getLongitude();

                // Bearing starts from the current camera. A GPS source takes the fix's bearing
                // unless it is exactly 0, which Location reports when it has no bearing. A compass
                // source takes AppConfig.azimuth, and a nonzero head argument overrides both.
                float c_head = this.map.getCameraPosition().bearing;
                float c_zoom;
                float c_tilt = this.map.getCameraPosition().tilt;


                if (marker == FixSource.gps) {

                    if (loc.getBearing() != 0) {
                        c_head = loc.getBearing();
                    }
                } else if (marker == FixSource.compass) {
                    c_head = (float) AppConfig.azimuth;
                }

                // Manual zoom mode keeps the camera zoom and auto mode uses 18; a nonzero zoom
                // argument overrides both. Example: auto mode with zoom 0 gives 18, and with zoom
                // 12 gives 12.
                if (this.zoomMode == AutoMode.manual)
                    c_zoom = this.map.getCameraPosition().zoom;
                else
                    c_zoom = 18f;

                if (zoom != 0) {
                    c_zoom = zoom;
                }


                // Tilt is kept unless tiltMode is max or a heading was passed; either case sets
                // 67.5 degrees.
                if (this.tiltMode == UpdateMode.max) {
                    c_tilt = 67.5f;
                }

                if (head != 0)
                    c_tilt = 67.5f;

                if (head != 0) {
                    c_head = head;
                }


                final LatLng lnz = new LatLng(dlat, dlon);

                com.google.android.gms.maps.model.CameraPosition cameraPosition = new com.google.android.gms.maps.model.CameraPosition.Builder()
                        .target(lnz).zoom(c_zoom).bearing(c_head).tilt(c_tilt)
                        .build();

                if (center) {
                    this.map.animateCamera(CameraUpdateFactory
                            .newCameraPosition(cameraPosition));
                } else {
                    this.map.moveCamera(CameraUpdateFactory
                            .newCameraPosition(cameraPosition));
                }
            }
        }
    }

    /**
     * Fits the path bounds rather than a single position, with a manual bearing source. The flag
     * chooses animation.
     */
    public final void centerOnPosition(boolean center) {
        fitView(center, FixSource.manual);
    }

    /**
     * Passes no extra points, so fitBounds frames the whole path.
     */
    private void fitView(boolean center, FixSource marker) {

        fitBounds(center, marker, null, null);
    }

    /**
     * Builds a box around the path in integer micro-degrees, or around res_m and dst_c when both
     * are given, pads it by 0.0001 degrees on each side, and points the camera at it. Any
     * exception falls back to moveCameraTo at the last location. That includes the one
     * LatLngBounds throws when no point moved the start values and the south corner still lies
     * north of the north corner.
     */
    public final void fitBounds(boolean center, FixSource marker, GeoPosition res_m,
            GeoPosition dst_c) {

        if (this.map != null) {
            try {

                // The extremes start crossed, so the first point kept sets all four. A point with
                // latitude or longitude exactly 0 is left out, matching the (0,0) that marks
                // unplaced markers, so points exactly on the equator or prime meridian are left
                // out too.
                int minLat = (int) (81 * 1E6);
                int maxLat = (int) (-81 * 1E6);

                int minLon = (int) (181 * 1E6);
                int maxLon = (int) (-181 * 1E6);

                synchronized (this.points) {
                    for (GeoPosition py : this.points) {

                        int lat = py.getLatitudeE6();

                        int lon = py.getLongitudeE6();

                        if (lat != 0 && lon != 0) {


                            if (minLat > lat)
                                minLat = lat;

                            if (maxLat < lat)
                                maxLat = lat;

                            if (minLon > lon)
                                minLon = lon;

                            if (maxLon < lon)
                                maxLon = lon;
                        }
                    }
                }

                // When both extra points are given, the path's extent is discarded and the box
                // spans only those two points.
                if (res_m != null && dst_c != null) {
                    minLat = (int) (81 * 1E6);
                    maxLat = (int) (-81 * 1E6);

                    minLon = (int) (181 * 1E6);
                    maxLon = (int) (-181 * 1E6);

                    int lat = res_m.getLatitudeE6();
                    int lon = res_m.getLongitudeE6();
                    if (lat != 0 && lon != 0) {
                        if (minLat > lat)
                            minLat = lat;

                        if (maxLat < lat)
                            maxLat = lat;

                        if (minLon > lon)
                            minLon = lon;

                        if (maxLon < lon)
                            maxLon = lon;
                    }

                    int lat1 = dst_c.getLatitudeE6();
                    int lon1 = dst_c.getLongitudeE6();
                    if (lat1 != 0 && lon1 != 0) {
                        if (maxLat < lat1)
                            maxLat = lat1;

                        if (minLat > lat1)
                            minLat = lat1;

                        if (maxLon < lon1)
                            maxLon = lon1;

                        if (minLon > lon1)
                            minLon = lon1;
                    }
                }


                // Example: a path from latitude 45.0 to 45.01 gives a box from 44.9999 to 45.0101.
                // The padding also gives a single-point path a box of nonzero size.
                LatLngBounds bndsBox = new LatLngBounds(new LatLng(minLat
                        / 1E6 - 0.0001, minLon / 1E6 - 0.0001), new LatLng(
                        maxLat / 1E6 + 0.0001, maxLon / 1E6 + 0.0001));

                // With the older option, the box is fitted with 15 px padding, animated when
                // center is true.
                if (!Prefs.prefs_new_MapOpts) {

                    bndsBox = new LatLngBounds(new LatLng(minLat / 1E6 - 0.0001,
                            minLon / 1E6 - 0.0001), new LatLng(maxLat / 1E6
                            + 0.0001, maxLon / 1E6 + 0.0001));

                    if (center)
                    {
                        if (this.map != null)
                            this.map.animateCamera(CameraUpdateFactory
                                    .newLatLngBounds(bndsBox, 15));
                    } else {
                        if (this.map != null)
                            this.map.moveCamera(CameraUpdateFactory
                                    .newLatLngBounds(bndsBox, 15));
                    }
                } else {

                    // The newer option computes the camera itself. Bearing follows the same
                    // sources as in moveCameraTo, with the GPS case reading the last location's
                    // bearing and ignoring 0.
                    float c_head = this.map.getCameraPosition().bearing;

                    if (marker == FixSource.gps) {

                        if (AppConfig.getLastLocation() != null && AppConfig.getLastLocation().getBearing() != 0) {
                            c_head = AppConfig.getLastLocation().getBearing();
                        }
                    } else if (marker == FixSource.compass) {
                        c_head = (float) AppConfig.azimuth;
                    }

                    float c_zoom = this.map.getCameraPosition().zoom;

                    // Once the map view is measured, the fitting zoom is computed in Web Mercator.
                    // latRad gives half the Mercator y, the differences become fractions of the
                    // world, and zoomForSize finds the largest whole zoom at which each fraction
                    // fits the view. The smaller zoom, capped at 21, minus 0.8 is used. Example:
                    // 15 and 14 give 13.2.
                    if (this.activity.findViewById(this.mapViewId) != null) {

                        int width = this.activity.findViewById(this.mapViewId)
                                .getMeasuredWidth();
                        int height = this.activity.findViewById(this.mapViewId)
                                .getMeasuredHeight();

                        LatLngBounds bounds = bndsBox;

                        LatLng ne = bounds.northeast;
                        LatLng sw = bounds.southwest;

                        double latFraction = (latRad(ne.latitude) - latRad(sw.latitude)) / Math.PI;
                        double lngDiff = ne.longitude - sw.longitude;
                        // A negative longitude span means the box crosses the 180th meridian, so
                        // 360 is added. Example: from 170 to -170 the difference is -340, which
                        // becomes 20, a fraction of 20/360.
                        double lngFraction = ((lngDiff < 0) ? (lngDiff + 360) : lngDiff) / 360;
                        double latZoom = zoomForSize(height, latFraction);
                        double lngZoom = zoomForSize(width, lngFraction);
                        double zoom = Math.min(
                                Math.min((int) latZoom, (int) lngZoom), 21) - 0.8;

                        c_zoom = (float) zoom;
                    }

                    // Manual zoom mode discards the computed zoom and keeps the camera's zoom.
                    if (this.zoomMode == AutoMode.manual)
                        c_zoom = this.map.getCameraPosition().zoom;

                    float c_tilt = this.map.getCameraPosition().tilt;

                    if (this.tiltMode == UpdateMode.max) {
                        c_tilt = 67.5f;
                    }




                    // With an untouched setup (auto zoom, manual bearing source, manual tilt mode,
                    // and zero bearing and tilt), the plain bounds fit is used. Any rotation, tilt
                    // or manual zoom instead centers on the box with the chosen zoom, bearing and
                    // tilt, so the map keeps its orientation.
                    if (this.zoomMode == AutoMode.auto && marker == FixSource.manual
                            && this.tiltMode == UpdateMode.manual
                            && this.map.getCameraPosition().bearing == 0
                            && this.map.getCameraPosition().tilt == 0) {
                        bndsBox = new LatLngBounds(new LatLng(minLat / 1E6
                                - 0.0001, minLon / 1E6 - 0.0001), new LatLng(
                                maxLat / 1E6 + 0.0001, maxLon / 1E6 + 0.0001));

                        if (center)
                        {
                            if (this.map != null)
                                this.map.animateCamera(CameraUpdateFactory
                                        .newLatLngBounds(bndsBox, 15));
                        } else {
                            if (this.map != null)
                                this.map.moveCamera(CameraUpdateFactory
                                        .newLatLngBounds(bndsBox, 15));
                        }
                    } else {



                        com.google.android.gms.maps.model.CameraPosition cameraPosition = new com.google.android.gms.maps.model.CameraPosition.Builder()
                                .target(bndsBox.getCenter()).zoom(c_zoom)
                                .bearing(c_head).tilt(c_tilt).build();

                        if (center) {
                            this.map.animateCamera(CameraUpdateFactory
                                    .newCameraPosition(cameraPosition));
                        } else {
                            this.map.moveCamera(CameraUpdateFactory
                                    .newCameraPosition(cameraPosition));
                        }
                    }
                }
            } catch (Exception ex) {

                // Falls back with the given bearing source and no head or zoom override.
                moveCameraTo(AppConfig.getLastLocation(), center, marker);


            }


        }
    }

    /**
     * Tracks entry into and exit from POI circles. On a PositionMarker, editable holds the last
     * known state, true inside and false outside, and heading is the circle radius in meters. It
     * returns early when geofences are off, no location is given or main POIs are hidden. Every
     * path returns false.
     */
    private boolean checkGeofences(Location mLoc, GregorianCalendar mTimeStamp,
            boolean nowait) {

        if (Prefs.prefs_geofences == 0 || mLoc == null || !this.service.showMainPois)
            return false;

        synchronized (this.service.pois) {
            for (GeoPosition lst : this.service.pois) {

                if (lst instanceof PositionMarker) {
                    PositionMarker ll = (PositionMarker) lst;
                    if (ll.accuracyCircle != null) {
                        // Only POIs that got a circle in redrawMap and have a positive radius are
                        // checked.
                        if (ll.heading > 0) {

                            // AppConfig.targetPoint takes the first POI with a circle met in the list
                            // and is not replaced afterwards. The head-to line in loadTrack points
                            // at it.
                            if (AppConfig.targetPoint == null)
                                AppConfig.targetPoint = ll;

                            // Distance in meters from AppConfig.haversineDistance. Example: with
                            // radius 50, a distance of 72 counts as outside, and 50 or less counts
                            // as inside.
                            double cDist = AppConfig
                                    .haversineDistance(ll.latitude,
                                            ll.longitude,
                                            mLoc.getLatitude(),
                                            mLoc.getLongitude(),
                                            "meter");

                            if (cDist > ll.heading) {

                                // A move from inside to outside, or any call with nowait, recolors
                                // the circle for outside and stores the state. With nowait false,
                                // the first change posts refreshTask and returns, so later circles
                                // wait for the next check.
                                if (ll.editable || nowait) {
                                    if (this.service.debugConsole != null)
                                        this.service.debugConsole.log(
                                                ToastMode.debug,
                                                "<b> "
                                                        + AppConfig
                                                                .formatTimeAtPoint(
                                                                        this.service,
                                                                        ll,
                                                                        mTimeStamp
                                                                                .getTime(),
                                                                        1)
                                                        + ": </b> left POI "
                                                        + ll.accuracyCircle
                                                                .getId() + " i:"
                                                        + nowait);

                                    if (ll.accuracyCircle != null) {
                                        ll.accuracyCircle
                                                .setFillColor(0x44FF0000);
                                        ll.accuracyCircle
                                                .setStrokeColor(0xFF000000);
                                        ll.accuracyCircle.setStrokeWidth(8);
                                    }

                                    ll.editable = false;


                                    // The posted refresh runs later on the handler's thread, after
                                    // this method has released the lock on pois.
                                    if (!nowait) {
                                        if (this.service.debugConsole != null)
                                            this.service.debugConsole.log(
                                                    ToastMode.debug,
                                                    "<b> runnable_refresh </b>  ");

                                        this.handler.post(this.refreshTask);

                                        return false;
                                    }
                                }

                            } else {

                                // Mirrors the outside case, with its own fill color and editable
                                // set to true.
                                if (!ll.editable || nowait) {

                                    if (this.service.debugConsole != null)
                                        this.service.debugConsole.log(
                                                ToastMode.debug,
                                                "<b> "
                                                        + AppConfig
                                                                .formatTimeAtPoint(
                                                                        this.service,
                                                                        ll,
                                                                        mTimeStamp
                                                                                .getTime(),
                                                                        1)
                                                        + ": </b> entered POI "
                                                        + ll.accuracyCircle
                                                                .getId() + " i:"
                                                        + nowait);


                                    if (ll.accuracyCircle != null) {
                                        ll.accuracyCircle
                                                .setFillColor(0x44A8D324);

                                        ll.accuracyCircle
                                                .setStrokeColor(0xFF000000);
                                        ll.accuracyCircle.setStrokeWidth(8);
                                    }

                                    ll.editable = true;

                                    if (!nowait) {
                                        if (this.service.debugConsole != null)
                                            this.service.debugConsole.log(
                                                    ToastMode.debug,
                                                    "<b> runnable_refresh </b>  ");

                                        this.handler.post(this.refreshTask);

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

    /**
     * Returns half the Mercator y of a latitude given in degrees, with y clamped to plus or minus
     * pi before halving. Example: 0 gives 0. Near the poles the logarithm grows without bound, and
     * the clamp limits the result to plus or minus pi/2.
     */
    private static double latRad(double lat) {
        double sin = Math.sin(lat * Math.PI / 180);
        double radX2 = Math.log((1 + sin) / (1 - sin)) / 2;
        return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
    }

    /**
     * Finds the largest whole zoom at which a fraction of the world fits into screenPx pixels,
     * given a world 256 px wide at zoom 0. Example: 1024 px and fraction 0.01 give log2(400),
     * about 8.64, floored to 8.
     */
    private static double zoomForSize(int screenPx, double mapFractionToShow) {
        return Math.floor(Math.log(screenPx / 256.0 / mapFractionToShow)
                / Math.log(2));
    }





    /**
     * Adds a single tile overlay fed by MapTileProvider for the given zoom. While one exists, a
     * second call only logs a warning and the existing provider keeps its zoom. zoomLevel takes
     * the argument either way. Failures are logged, and osmOverlay stays null if the overlay could
     * not be added.
     */
    final void addOsmOverlay(int zoom) {

        if (osmOverlay == null) {
            DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "AddOSMOverlay");

            try {
                TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
                tileOverlayOptions.tileProvider(new MapTileProvider(
                        this.activity, zoom));
                osmOverlay = this.map.addTileOverlay(tileOverlayOptions);
                // Z-index 0 keeps the tiles under every shape and line drawn here.
                osmOverlay.setZIndex(0);
            } catch (Exception ex) {
                DebugLog.logErrorWithTrace(logTag + AppConfig.cycleSuffix,
                        "Error AddOSMOverlay", ex);
            }
        } else {

            DebugLog.logWarning(logTag + AppConfig.cycleSuffix,
                    "AddOSMOverlay: already added");
        }

        zoomLevel = zoom;
    }

    /**
     * Removes the overlay if present and nulls the handle so addOsmOverlay builds a new one. A
     * zoomLevel in 14..18 is moved to 10, outside the range redrawMap checks before re-adding;
     * other values are left as they are.
     */
    final void removeOsmOverlay() {
        try {
            if (osmOverlay != null) {
                osmOverlay.remove();
                osmOverlay = null;
                DebugLog.logDebug(logTag + AppConfig.cycleSuffix,
                        "RemoveOSMOverlay removed");
            } else
                DebugLog.logDebug(logTag + AppConfig.cycleSuffix,
                        "RemoveOSMOverlay nothing to remove");
        } catch (Exception ex) {
            DebugLog.logErrorWithTrace(logTag + AppConfig.cycleSuffix,
                    "Error RemoveOSMOverlay", ex);
        }

        if (zoomLevel >= 14 && zoomLevel < 19) {
            zoomLevel = 10;
        }
    }


    /**
     * Maps broadcast position names to their markers. It is refilled when redrawMap draws the
     * broadcast group, and loadTrack moves entries by name and adds new ones.
     */
    HashMap<String, Marker> broadcastMarkers = new HashMap<String, Marker>();

}
