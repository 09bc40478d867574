package com.torreza.race.logger;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.race.charts.XYChartBuilder;
import com.torreza.race.events.LogSink;
import com.torreza.i.DbAdapter;
import com.torreza.j.TrackStats;
import com.torreza.mockgps.MockGps;
import com.torreza.race.location.GoogleApiLocationManager;
import com.torreza.race.logger.export.CsvTrackWriter;
import com.torreza.race.logger.export.GpxTrackWriter;
import com.torreza.race.logger.export.KmlWriter;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.LocationSource2;
import com.torreza.race.logger.position.PositionMarker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.BufferedReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * The logging service. It owns the location input (GPS, network, passive, fused, Bluetooth), the
 * fix state, the track writers, the POI collections and the send queue, and runs them through
 * LocationHandler, PeriodicGpsCheckTask and StartupLoader. Screens bind to it through
 * ServiceBinder and count themselves in through the static client bookkeeping.
 */
public class GPSService extends Service {

    public static final String TAG = "GPSService";

    /**
     * One output file of a track in one format, as LocationHandler writes to it. write and
     * writeTimed append a fix while the log runs; a Bluetooth fix in dual mode goes to the
     * Bluetooth twin (".bt" file). The sizes are refreshed after each write.
     */
    public final class TrackWriter {
        KmlWriter kml;
        GpxTrackWriter gpx;
        CsvTrackWriter csv;
        NmeaLogger nmea;
        TrackWriter bluetooth;
        public long bytesWritten;
        public long kmlSize;
        public long gpxSize;
        public long csvSize;

        public void write(AdvLocation loc) {
            writeTimed(loc, 0);
        }

        public void writeTimed(AdvLocation loc, long elapsed) {
            if (loc == null || !logging || loggingPaused) return;
            if (loc.fromBluetooth && bluetooth != null) {
                bluetooth.writeTimed(loc, elapsed);
                return;
            }
            if (kml != null) {
                kml.writePoint(loc);
                kmlSize = bytesWritten = kml.getFileLength();
            } else if (gpx != null) {
                gpx.writeLocation(loc);
                gpxSize = bytesWritten = gpx.getFileLength();
            } else if (csv != null) {
                csv.writeLocation(loc, elapsed);
                csvSize = bytesWritten = csv.getFileLength();
            } else if (nmea != null) {
                nmea.buildLocationSentences(loc);
            }
        }

        /** NMEA sentences for a fix; they are also appended to the NMEA log when one is open. */
        public String format(Location loc) {
            String text = nmea == null ? "" : nmea.buildLocationSentences(loc);
            textBuffer.append(text);
            return text;
        }
    }

    /**
     * The engine's event log. Lines go to the live log screen while one is attached.
     */
    public final class EventLog {
        public LiveLog view;

        public void log(ToastMode mode, String... lines) {
            if (view != null) view.logAtLevel(mode, lines);
            else DebugLog.logDebug(logTag, lines.length > 0 ? lines[0] : "");
        }

        public void log(String... lines) {
            log(ToastMode.always, lines);
        }

        public void add(ToastMode mode, String... lines) {
            log(mode, lines);
        }
    }

    public static String logTag = "GPSService";
    static final HashMap<String, Integer> clients = new HashMap<String, Integer>();
    public static int activeClients;

    public final Handler handler = new Handler();
    public final Handler uiHandler = handler;
    public final EventLog eventLog = new EventLog();
    public final EventLog uiLog = eventLog;
    public final EventLog messageLog = eventLog;
    public final EventLog debugConsole = eventLog;
    public final StringBuilder textBuffer = new StringBuilder();
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    public final SimpleDateFormat timeFormatWithMs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    public final PriorityBlockingQueue<QueuedTask> taskQueue = new PriorityBlockingQueue<QueuedTask>();
    public final PriorityBlockingQueue<QueuedTask> sendQueue = taskQueue;
    public final PriorityBlockingQueue<QueuedTask> retryQueue = taskQueue;
    public PriorityBlockingQueue<QueuedTask> queuedTasks = taskQueue;
    public final LinkedList<PositionMarker> broadcastQueue = new LinkedList<PositionMarker>();
    public final LinkedList<PositionMarker> pendingPositions = broadcastQueue;
    public final LinkedList<String> speechQueue = new LinkedList<String>();
    public final LinkedList<TimedPosition> timedPositions = new LinkedList<TimedPosition>();
    public final LinkedList<TimedPosition> accelerometerSamples = timedPositions;
    public final BoundedList<Double> gpsDeltas = new BoundedList<Double>(this);
    public final BoundedList<Double> btDeltas = new BoundedList<Double>(this);
    public final KalmanFilter kalman = new KalmanFilter();
    public final KalmanFilter btKalman = new KalmanFilter();
    public List<GeoPosition> trackPoints = new ArrayList<GeoPosition>();
    public List<GeoPosition> livePath = trackPoints;
    public List<GeoPosition> trackSink = trackPoints;
    public List<GeoPosition> waypoints = new ArrayList<GeoPosition>();
    public List<GeoPosition> trackPositions = trackPoints;
    public List<GeoPosition> waypointPositions = waypoints;
    public List<GeoPosition> storedWaypoints = waypoints;
    public List<GeoPosition> pois = new ArrayList<GeoPosition>();
    public List<GeoPosition> mainPois = pois;
    public List<GeoPosition> trackPois = new ArrayList<GeoPosition>();
    public List<GeoPosition> geofences = new ArrayList<GeoPosition>();

    public TrackWriter kmlWriter = new TrackWriter();
    public TrackWriter gpxWriter = new TrackWriter();
    public TrackWriter csvWriter = new TrackWriter();
    public TrackWriter secondaryKmlWriter = new TrackWriter();
    public TrackWriter secondaryGpxWriter = new TrackWriter();
    public TrackWriter secondaryCsvWriter = new TrackWriter();
    public TrackWriter nmeaFormatter = new TrackWriter();
    // Internal fixes: KML and GPX, and the CSV row with the time since the track start. Bluetooth
    // fixes: CSV, then KML and GPX, all three sent on to the ".bt" files in dual mode.
    public TrackWriter timedGpxWriter = csvWriter;
    public TrackWriter txtWriter = kmlWriter;
    public TrackWriter timedTxtWriter = gpxWriter;
    public NmeaLogger nmeaLog;
    public OutputStreamWriter nmeaWriter;
    public File nmeaFile;

    public boolean logging, isLogging, tracking, loggingPaused, paused, nmeaPaused;
    public boolean kmlEnabled, gpxEnabled, csvEnabled, logEnabled;
    public String category, currentCategory, liveCategory, logFileName, logFilePath, logPath, logName, logBaseName;
    public String lastLogName, lastLogType;
    public boolean lastLogGpx, lastLogKml, lastLogCsv, lastLogNmea, useDailyFilename;
    public Date logStartTime, trackStart, startedAt = new TimeSource("start");
    public GeoPosition startPosition;
    public Location trackStartLocation, trackEndLocation;
    public String description;
    public double totalDistance, maxSpeed, anchorLat, anchorLon;
    public long timeOffset;
    public GregorianCalendar lastStopTime = new GregorianCalendar();
    public GregorianCalendar prevTriggerTime = new GregorianCalendar();
    public GregorianCalendar lastBroadcastTime = new GregorianCalendar();
    public LocationManager locationManager;
    public LocationHandler locationListener;
    public GoogleApiLocationManager playServices;
    public NmeaListener fo;
    public Context notificationManager = this;
    public Context notifications = this;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothAdapter btAdapter;
    public Runnable checkRunnable;
    public Runnable uiRunnable;
    public boolean gpsActive, started, serviceStarted;
    public PositionBroadcaster broadcastThread;
    public SendQueueThread sendThread;
    public Date nextSendTime = new Date();
    public String statusPath, queuePath;
    GpsLocationListener gpsLocationListener;
    NetworkLocationListener networkLocationListener;
    PassiveLocationListener passiveLocationListener;
    FusionLocationListener fusionLocationListener;
    GpsStatusListener gpsStatusListener;
    BatteryReceiver batteryReceiver;
    BluetoothStateReceiver bluetoothStateReceiver;
    DownloadCompleteReceiver downloadCompleteReceiver;

    // ---- Lifecycle

    @Override
    public void onCreate() {
        super.onCreate();
        startedAt = new TimeSource("start");
        Prefs.loadPreferences();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        bluetoothAdapter = btAdapter = BluetoothAdapter.getDefaultAdapter();
        locationListener = new LocationHandler(this, (byte) 0);
        gpsLocationListener = new GpsLocationListener(this, (byte) 0);
        networkLocationListener = new NetworkLocationListener(this, (byte) 0);
        passiveLocationListener = new PassiveLocationListener(this, (byte) 0);
        fusionLocationListener = new FusionLocationListener(this, (byte) 0);
        gpsStatusListener = new GpsStatusListener(this, (byte) 0);
        fo = new NmeaListener(this, (byte) 0);
        nmeaGenerator = this;
        notifier = this;
        trackStore = this;
        batteryReceiver = new BatteryReceiver(this);
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        bluetoothStateReceiver = new BluetoothStateReceiver(this);
        IntentFilter btFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        btFilter.addAction(BluetoothDevice.ACTION_FOUND);
        btFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        btFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        btFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(bluetoothStateReceiver, btFilter);
        downloadCompleteReceiver = new DownloadCompleteReceiver(this);
        registerReceiver(downloadCompleteReceiver, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        checkRunnable = new PeriodicGpsCheckTask(this);
        uiRunnable = new Runnable() {
            public void run() {
                refreshState();
            }
        };
        geofenceSetupTask = new GeofenceSetupTask(this);
        new StartupLoader(this).start();
        activateGps("start");
        handler.postDelayed(checkRunnable, 1000);
        serviceStarted = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (logging) stopLogging(null, null);
        deactivateGps("destroy");
        saveQueue();
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(bluetoothStateReceiver);
        unregisterReceiver(downloadCompleteReceiver);
        StatusNotifier.clearNotification("onDestroy", this, notificationManager);
        serviceStarted = false;
        super.onDestroy();
    }

    // ---- Client bookkeeping: each screen counts itself in under its tag

    public static synchronized void onBind(String client) {
        Integer n = clients.get(client);
        clients.put(client, n == null ? 1 : n + 1);
        activeClients = clients.size();
        DebugLog.logDebug(logTag, "bind " + client + " [" + activeClients + "]");
    }

    public static synchronized void onUnbind(String client) {
        Integer n = clients.get(client);
        if (n == null || n <= 1) clients.remove(client);
        else clients.put(client, n - 1);
        activeClients = clients.size();
        DebugLog.logDebug(logTag, "unbind " + client + " [" + activeClients + "]");
    }

    public static void addClient(String client) { onBind(client); }
    public static void registerClient(String client) { onBind(client); }
    public static void onClientBound(String client) { onBind(client); }
    public static void releaseClient(String client) { onUnbind(client); }
    public static void unregisterClient(String client) { onUnbind(client); }
    public static void notifyUnbinding(String client) { onUnbind(client); }
    public static void onClientUnbinding(String client) { onUnbind(client); }
    public static void onClientUnbound(String client) { onUnbind(client); }

    public static synchronized void removeClient(String client) {
        clients.remove(client);
        activeClients = clients.size();
    }

    // ---- Logging control

    public void startLogging(String name) {
        String cat = Prefs.prefs_last_cat;
        if (cat == null || cat.length() == 0) cat = Prefs.prefs_default_cat;
        startLogging(name, Prefs.prefs_def_folder, cat, lastLogName == null || lastLogKml, lastLogName == null || lastLogGpx, lastLogNmea, lastLogCsv, null);
    }

    public void startLogging(String name, String folder) {
        startLogging(name == null ? Prefs.prefs_default_name : name);
    }

    public void startLog(String name) {
        startLogging(name);
    }

    public void startTrack(String name, String folder, String cat, boolean gpx, boolean kml, boolean csv, boolean nmea) {
        startLogging(name, folder, cat, kml, gpx, nmea, csv, null);
    }

    /**
     * Opens the chosen formats under <storage>/<folder>/<date>_<name> (a "#FN#name" template
     * appends to that file) and starts writing the fixes that pass the category trigger.
     */
    public void startLogging(String name, String folder, String cat, boolean kml, boolean gpx, boolean nmea, boolean csv, String desc) {
        if (logging) stopLogging(null, null);
        if (name == null || name.length() == 0) name = Prefs.prefs_default_name;
        if (name == null || name.length() == 0) name = "Log";
        if (cat == null || cat.length() == 0) cat = Prefs.prefs_default_cat;
        lastLogName = name; lastLogType = cat;
        lastLogKml = kml; lastLogGpx = gpx; lastLogCsv = csv; lastLogNmea = nmea;
        boolean append = AppConfig.containsIgnoreCase(name, "#FN#") || AppConfig.containsIgnoreCase(name, "#FixedName#");
        String base = name.replace("#FixedName#", "").replace("#FN#", "");
        if (!append || useDailyFilename)
            base = new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new Date()) + "_" + base;
        File dir = Prefs.getStorageDir();
        if (folder != null && folder.length() > 0) dir = new File(dir, folder);
        dir.mkdirs();
        logBaseName = base;
        logName = base;
        logPath = dir.getPath();
        logFilePath = new File(dir, base).getPath();
        logFileName = base;
        category = currentCategory = liveCategory = cat;
        description = desc;
        Prefs.prefs_last_cat = cat;
        Prefs.loadCategoryTriggers(cat);
        kmlEnabled = kml; gpxEnabled = gpx; csvEnabled = csv; logEnabled = nmea;
        logStartTime = new Date();
        trackStart = new TimeSource("track");
        totalDistance = 0; maxSpeed = 0; anchorLat = 0; anchorLon = 0;
        startPosition = null;
        trackPoints.clear();
        logging = isLogging = tracking = true;
        loggingPaused = paused = nmeaPaused = false;
        openWriters(!append);
        kmlWriter.bluetooth = gpxWriter.bluetooth = csvWriter.bluetooth = null;
        if (Prefs.prefs_bt_support && Prefs.prefs_bt_dual && !Prefs.prefs_bt_mock) {
            kmlWriter.bluetooth = secondaryKmlWriter;
            gpxWriter.bluetooth = secondaryGpxWriter;
            csvWriter.bluetooth = secondaryCsvWriter;
        }
        writeStatus(true);
        activateGps("log");
        updateNotification(true);
        refreshState();
    }

    void openWriters(boolean fresh) {
        LogSink sink = new GpsErrorHandler(this);
        String path = logFilePath;
        openTrack(kmlWriter, gpxWriter, csvWriter, path, fresh, sink);
        if (Prefs.prefs_bt_support && Prefs.prefs_bt_dual && !Prefs.prefs_bt_mock)
            openTrack(secondaryKmlWriter, secondaryGpxWriter, secondaryCsvWriter, path + ".bt", fresh, sink);
        nmeaLog = null;
        nmeaFormatter.nmea = null;
        if (logEnabled) {
            try {
                nmeaFile = new File(path + ".txt");
                nmeaWriter = new com.torreza.storage.StorageWriter(nmeaFile, !fresh, this);
                nmeaLog = new NmeaLogger();
                nmeaLog.writer = nmeaWriter;
                nmeaFormatter.nmea = nmeaLog;
            } catch (IOException e) {
                sink.log(logTag, "NMEA", this, e);
            }
        }
    }

    void openTrack(TrackWriter k, TrackWriter g, TrackWriter c, String path, boolean fresh, LogSink sink) {
        k.kml = null; g.gpx = null; c.csv = null;
        k.bytesWritten = g.bytesWritten = c.bytesWritten = 0;
        if (kmlEnabled) {
            k.kml = new KmlWriter();
            k.kml.setServiceAndErrorHandler(this, sink);
            k.kml.writeHeader(fresh, false, path + ".kml", logBaseName, category, false, description);
        }
        if (gpxEnabled) {
            g.gpx = new GpxTrackWriter();
            g.gpx.attach(this, sink);
            g.gpx.open(fresh, false, path + ".gpx", logBaseName, category, description);
        }
        if (csvEnabled) {
            c.csv = new CsvTrackWriter();
            c.csv.attach(this, sink);
            c.csv.open(fresh, path + ".csv");
        }
    }

    public void stopLogging() {
        stopLogging(null, null);
    }

    public void stopLog(String name, String folder) {
        stopLogging(name, folder);
    }

    public void stopLogging(String name, String folder) {
        finishLog(name, folder, false, false);
    }

    /**
     * Closes every open format with its summary, clears the log state and returns the base file
     * of the finished log (null when nothing was logged).
     */
    public File finishLog(String name, String folder, boolean keepGps, boolean keepState) {
        if (!logging) return null;
        File file = new File(logFilePath);
        trackEndLocation = AppConfig.lastGpsLocation;
        closeTrack(kmlWriter, gpxWriter, csvWriter);
        closeTrack(secondaryKmlWriter, secondaryGpxWriter, secondaryCsvWriter);
        if (nmeaWriter != null) {
            try {
                nmeaWriter.close();
            } catch (IOException e) {
                DebugLog.logErrorWithTrace(logTag, "NMEA close", e);
            }
        }
        nmeaWriter = null;
        nmeaLog = null;
        nmeaFormatter.nmea = null;
        logging = isLogging = tracking = loggingPaused = paused = false;
        logStartTime = null;
        writeStatus(false);
        if (!keepGps && !Prefs.prefs_backgroundgps) deactivateGps("stop");
        updateNotification(false);
        refreshState();
        return file;
    }

    void closeTrack(TrackWriter k, TrackWriter g, TrackWriter c) {
        String duration = getDuration();
        String length = AppConfig.formatDistance(totalDistance);
        String speed = AppConfig.formatSpeed(getAvgSpeed());
        String from = startPosition == null ? "" : startPosition.formatCoords();
        String to = lastPosition == null ? "" : lastPosition.formatCoords();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), time = new SimpleDateFormat("HH:mm:ss"), zone = new SimpleDateFormat("Z");
        Date start = logStartTime == null ? new Date() : logStartTime, end = new Date();
        if (k.kml != null) {
            k.kml.writeDocumentFooter(false, logBaseName, duration, length, speed, "", from, to, waypoints,
                    day.format(start), time.format(start), zone.format(start), day.format(end), time.format(end), zone.format(end), "" + timeOffset, zone.format(end));
            k.bytesWritten = k.kmlSize = k.kml.getFileLength();
        }
        if (g.gpx != null) {
            g.gpx.close(false, logBaseName, duration, length, speed, "", from, to, waypoints,
                    day.format(start), time.format(start), zone.format(start), day.format(end), time.format(end), zone.format(end), "" + timeOffset, zone.format(end));
            g.bytesWritten = g.gpxSize = g.gpx.getFileLength();
        }
        if (c.csv != null) {
            c.csv.finish(waypoints);
            c.bytesWritten = c.csvSize = c.csv.getFileLength();
        }
        k.kml = null; g.gpx = null; c.csv = null;
    }

    public void pauseLog() {
        if (logging && !loggingPaused) {
            loggingPaused = paused = nmeaPaused = true;
            tracking = false;
            updateNotification(true);
        }
    }

    public void resumeLog() {
        if (logging && loggingPaused) {
            loggingPaused = paused = nmeaPaused = false;
            tracking = true;
            activateGps("resume");
            updateNotification(true);
        }
    }

    public void togglePauseResume() {
        if (loggingPaused) resumeLog();
        else pauseLog();
    }

    /** Starts the track over: points, distance and start time are cleared, the files stay open. */
    public void resetTrack() {
        trackPoints.clear();
        totalDistance = 0; maxSpeed = 0; anchorLat = 0; anchorLon = 0;
        startPosition = null;
        trackStart = new TimeSource("reset");
        resetAt = new Date();
        refreshState();
    }

    /** A fix that passed the trigger: remembered as the track's newest point and anchor. */
    public void addLogEntry(List<GeoPosition> sink, AdvLocation loc) {
        synchronized (sink) {
            sink.add(new GeoPosition(loc));
        }
        anchorLat = loc.getLatitude();
        anchorLon = loc.getLongitude();
        lastStopTime = new GregorianCalendar();
        lastPosition = new GeoPosition(loc);
        if (trackStartLocation == null) trackStartLocation = loc;
    }

    /** A named point written into the log, e.g. "Start" or the finish line markers. */
    public void addLogEntry(Location loc, int type, String name, boolean visible, int icon, boolean save, boolean dummy) {
        if (loc == null) return;
        PositionMarker marker = PositionMarker.fromLocation(loc);
        marker.name = name;
        marker.tag = type;
        if (!dummy) {
            synchronized (waypoints) {
                waypoints.add(marker);
            }
        }
        if (visible) {
            synchronized (trackPois) {
                trackPois.add(marker);
            }
        }
    }

    public void addLogEntry(Location loc, int type, String name, boolean visible, int icon, boolean save) {
        addLogEntry(loc, type, name, visible, icon, save, false);
    }

    public void addLogEntry(Location loc, String name, boolean visible, int type) {
        addLogEntry(loc, type, name, visible, 0, true, false);
    }

    public void onLocationLogged(AdvLocation loc) {
        lastPositionWritten = new GregorianCalendar();
    }

    public void onLocationWritten(AdvLocation loc) {
        lastPositionWritten = new GregorianCalendar();
    }

    public void flushLog() {
        try {
            if (nmeaWriter != null) nmeaWriter.flush();
        } catch (IOException e) {
            DebugLog.logErrorWithTrace(logTag, "flush", e);
        }
    }

    public void flushBuffers() {
        flushLog();
    }

    /** files/status.txt marks a running log so AutoStart and StartupLoader resume it. */
    void writeStatus(boolean running) {
        if (statusPath == null) statusPath = getFilesDir().getPath() + "/status.txt";
        File status = new File(statusPath);
        if (!running) {
            status.delete();
            return;
        }
        try {
            OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(status));
            w.write(lastLogName + "\n" + lastLogType + "\n" + new File(logPath).getName() + "\n"
                    + lastLogKml + "\n" + lastLogGpx + "\n" + lastLogCsv + "\n" + lastLogNmea + "\n");
            w.close();
        } catch (IOException e) {
            DebugLog.logErrorWithTrace(logTag, "status", e);
        }
    }

    /** Continues the log that status.txt names, appending to its files. */
    public void restoreStatus() {
        try {
            BufferedReader r = new BufferedReader(new java.io.FileReader(statusPath));
            String name = r.readLine(), cat = r.readLine(), folder = r.readLine();
            boolean kml = Boolean.parseBoolean(r.readLine()), gpx = Boolean.parseBoolean(r.readLine());
            boolean csv = Boolean.parseBoolean(r.readLine()), nmea = Boolean.parseBoolean(r.readLine());
            r.close();
            startTrack(name, folder, cat, gpx, kml, csv, nmea);
        } catch (Exception e) {
            DebugLog.logErrorWithTrace(logTag, "restoreStatus", e);
        }
    }

    /** Writes the send queue in the form StartupLoader reads back. */
    void saveQueue() {
        if (queuePath == null) return;
        try {
            QueuedTasks tasks = new QueuedTasks();
            tasks.QueuedTasks = taskQueue;
            tasks.Count = taskQueue.size();
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(queuePath));
            out.writeObject(tasks);
            out.close();
        } catch (IOException e) {
            DebugLog.logErrorWithTrace(logTag, "saveQueue", e);
        }
    }

    // ---- Location input and GPS activation

    public void activateGps(String reason) {
        DebugLog.logDebug(logTag, "activateGps " + reason);
        try {
            if (Prefs.prefs_gps_provider > 0 && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsLocationListener);
                locationManager.addGpsStatusListener(gpsStatusListener);
                locationManager.addNmeaListener(fo);
            }
            if (Prefs.prefs_network_provider > 0 && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, networkLocationListener);
            if (Prefs.prefs_passive_provider > 0)
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 0, passiveLocationListener);
            if (Prefs.prefs_fusion_provider > 0 && playServices != null)
                playServices.requestLocationUpdates(1000, 0, Prefs.prefs_fusion_prio, fusionLocationListener);
            gpsActive = gpsOn = gpsRunning = true;
            gpsStartTime = gpsStartedTime = currentDate();
            lastActivationTime = new GregorianCalendar();
        } catch (SecurityException e) {
            DebugLog.logErrorWithTrace(logTag, "activateGps", e);
        }
    }

    public void deactivateGps(String reason) {
        DebugLog.logDebug(logTag, "deactivateGps " + reason);
        locationManager.removeUpdates(gpsLocationListener);
        locationManager.removeUpdates(networkLocationListener);
        locationManager.removeUpdates(passiveLocationListener);
        locationManager.removeGpsStatusListener(gpsStatusListener);
        if (playServices != null) playServices.removeLocationUpdates(fusionLocationListener);
        gpsActive = gpsOn = gpsRunning = false;
        gpsDeactivatedTime = getCurrentTime();
    }

    public TimeSource currentDate() {
        return new TimeSource(System.currentTimeMillis() + Prefs.prefs_time_offset_in_ms, "device");
    }

    public TimeSource now() {
        return currentDate();
    }

    public TimeSource getCurrentTime() {
        return currentDate();
    }

    public long currentTimeMs() {
        return currentDate().getTime();
    }

    /** The track's trigger: the second trigger once the finish line delay has passed. */
    public double activeTrigger() {
        if (AppConfig.useActionBarDefault && secondTrigger) return Integer.parseInt(Prefs.prefs_kml_trigger_2nd);
        return Prefs.getKmlTrigger();
    }

    public AcceptState evaluateLocation(AdvLocation loc, boolean quiet) {
        if (loc.getAccuracy() > Prefs.getMaxAccuracy() && Prefs.getMaxAccuracy() > 0) return AcceptState.reject;
        lastPositionTime = new Date();
        lastFixDate = new Date(loc.getTime());
        return AcceptState.accept;
    }

    // ---- Notification and messages

    public void updateNotification(boolean show) {
        if (logging || show)
            StatusNotifier.showNotification("service", this, notificationManager, GPS.class, getString(R.string.app_name),
                    logging ? (loggingPaused ? getString(R.string.PauseLog) : logFileName) : "", false, false, false);
        else
            StatusNotifier.clearNotification("service", this, notificationManager);
    }

    public void showMessage(String text) {
        showMessage(text, 0);
    }

    public void showMessage(final String text, final int length) {
        handler.post(new Runnable() {
            public void run() {
                android.widget.Toast.makeText(GPSService.this, text, length).show();
            }
        });
    }

    public void showStatus(String text) { showMessage(text, 0); }
    public void showStatus(String text, int length) { showMessage(text, length); }
    public void showToast(String text) { showMessage(text, 0); }
    public void showError(String text, int length) { showMessage(text, length); }
    public void notifyUser(String text) { showMessage(text, 1); }

    public void refreshState() {
        if (queuedTasks != taskQueue) {
            taskQueue.addAll(queuedTasks);
            queuedTasks = taskQueue;
        }
        saveQueue();
    }

    public void updateStatus() {
        refreshState();
    }

    // ---- Track files: reading, converting and summaries

    public String trackName, headerText, headerDevice, headerApp, headerUser, headerVehicle, headerTrack, headerOptions, headerNotes;
    public String trackInfo, distance, averageSpeed, ascent, descent, totalDuration, trackNumber, pointCount;
    public String activity, location, device, creator, notes, comment, unitSystem;
    public HashMap<String, List<GeoPosition>> trackSegments = new HashMap<String, List<GeoPosition>>();
    public HashMap<String, List<GeoPosition>> segmentPoints = trackSegments;
    public java.util.LinkedHashMap<String, ArrayList<String>> segmentInfo = new java.util.LinkedHashMap<String, ArrayList<String>>();
    public String loadedFileName, loadedCategory;
    public List<GeoPosition> loadedPath, loadedWaypoints;

    public void readTrack(String file) {
        readTrack(file, false);
    }

    /**
     * Reads a track file (KML, GPX, CSV or NMEA, by extension; a base name takes the first format
     * that exists) into trackPoints and waypoints, with its summary.
     */
    public void readTrack(String file, boolean events) {
        com.torreza.trackimport.TrackFileReader reader = new com.torreza.trackimport.TrackFileReader();
        String path = file;
        String base = file.replaceAll("\\.(kml|gpx|csv|txt|nmea)$", "");
        for (String ext : new String[] {"", ".kml", ".gpx", ".csv", ".txt", ".nmea"}) {
            if (new File(base + ext).exists() && (ext.length() > 0 || !base.equals(file))) {
                path = ext.length() == 0 ? file : base + ext;
                break;
            }
        }
        List<GeoPosition> points = new ArrayList<GeoPosition>();
        List<GeoPosition> marks = new ArrayList<GeoPosition>();
        trackSegments.clear();
        segmentInfo.clear();
        try {
            if (path.endsWith(".gpx"))
                reader.readGpx(path, points, marks, trackSegments, new HashMap<String, List<GeoPosition>>(), events, segmentInfo);
            else if (path.endsWith(".csv"))
                reader.readCsv(path, points, marks);
            else if (path.endsWith(".txt") || path.endsWith(".nmea"))
                reader.readNmea(path, points, marks);
            else
                reader.readKml(path, points, marks, trackSegments, new HashMap<String, List<GeoPosition>>(), events, segmentInfo);
        } catch (Exception e) {
            DebugLog.logErrorWithTrace(logTag, "readTrack " + path, e);
        }
        trackPoints = trackPositions = points;
        waypoints = waypointPositions = marks;
        trackName = reader.trackName != null ? reader.trackName : new File(base).getName();
        loadedFileName = path;
        loadedCategory = reader.category;
        loadedPath = points;
        loadedWaypoints = marks;
        totalDuration = reader.duration;
        pointCount = "" + points.size();
        trackNumber = "" + Math.max(1, trackSegments.size());
        description = reader.category;
        headerText = trackName;
        headerTrack = reader.fromCity + " - " + reader.toCity;
    }

    public void loadTrack(String file) { readTrack(file, false); }
    public void loadTrack(String file, boolean events) { readTrack(file, events); }
    public void loadKml(String file) { readTrack(file, false); }
    public void loadTrackFile(String file) { readTrack(file, false); }
    public void readKml(String file, boolean events) { readTrack(file, events); }
    public void readGpx(String file, boolean events) { readTrack(file, events); }
    public void readCsv(String file) { readTrack(file, false); }

    /** Statistics of trackPoints; distance, speeds and climb are kept as header texts. */
    public TrackStats computeStats() {
        TrackStats stats = new TrackStats();
        stats.setPoints(trackPoints);
        stats.compute();
        distance = AppConfig.formatDistanceAlt(stats.getDistance());
        averageSpeed = AppConfig.format2Decimal(stats.getAverageSpeedKmh());
        maxSpeed = stats.getMaxSpeedKmh();
        double up = 0, down = 0;
        for (int i = 1; i < trackPoints.size(); i++) {
            double d = trackPoints.get(i).altitude - trackPoints.get(i - 1).altitude;
            if (d > 0) up += d; else down -= d;
        }
        ascent = AppConfig.formatAltitude(up);
        descent = AppConfig.formatAltitude(down);
        totalDuration = stats.getDurationText();
        return stats;
    }

    /** Writes points and waypoints as a complete KML file with its summary block. */
    public void writeKml(List<GeoPosition> points, Collection<GeoPosition> marks, String file, String name,
            String info, String length, String speed, String max, String up, String down,
            String text, String device, String app, String user, String vehicle, String track, String options,
            boolean bt, String notes) {
        KmlWriter writer = new KmlWriter();
        writer.setServiceAndErrorHandler(this, new GpsErrorHandler(this));
        writer.writeHeader(true, false, file, name, bt ? "Bluetooth" : category, false, name);
        writer.writePoints(points);
        writer.writeDocumentFooter(false, name, info, length, speed, max, up, down,
                new ArrayList<GeoPosition>(marks), text, device, app, user, vehicle, track, options, notes);
    }

    public void writeGpx(List<GeoPosition> points, Collection<GeoPosition> marks, String file, String name,
            String info, String length, String speed, String max, String up, String down,
            String text, String device, String app, String user, String vehicle, String track, String options,
            String notes) {
        GpxTrackWriter writer = new GpxTrackWriter();
        writer.attach(this, new GpsErrorHandler(this));
        writer.open(true, false, file, name, category, text);
        writer.writeLocations(points);
        writer.close(false, name, info, length, speed, max, up, down, new ArrayList<GeoPosition>(marks),
                text, device, app, user, vehicle, track, options, notes);
    }

    public void writeCsv(List<GeoPosition> points, Collection<GeoPosition> marks, String file) {
        CsvTrackWriter writer = new CsvTrackWriter();
        writer.attach(this, new GpsErrorHandler(this));
        writer.open(true, file);
        writer.writePois(points);
        writer.finish(new ArrayList<GeoPosition>(marks));
    }

    /** The point list after the KML document: one Placemark per waypoint. */
    public void writeKmlPoints(OutputStreamWriter writer, List<GeoPosition> points) throws IOException {
        for (GeoPosition p : points) {
            writer.write("<Placemark><name>" + p.name + "</name><description>" + p.description
                    + "</description><Point><coordinates>" + AppConfig.formatLatLng(p.longitude) + ","
                    + AppConfig.formatLatLng(p.latitude) + "," + AppConfig.formatAltitude(p.altitude)
                    + "</coordinates></Point></Placemark>\n");
        }
    }

    public void writeKmlTrailer(OutputStreamWriter writer, List<GeoPosition> points, String title, String duration,
            String length, String speed, String stdev, String from, String to, String startDate, String startTime,
            String tzo, String endDate, String endTime, String tzo2, String refOffset, String loggerTzo) throws IOException {
        writeSummary(writer, points, title, duration, length, speed, stdev, from, to, startDate, startTime, tzo,
                endDate, endTime, tzo2, refOffset, loggerTzo);
    }

    /** The "<!-- Summary -->" comment block that parseTrackHeader and KmlCommentHandler read. */
    public void writeSummary(OutputStreamWriter writer, List<GeoPosition> points, String title, String duration,
            String length, String speed, String stdev, String from, String to, String startDate, String startTime,
            String tzo, String endDate, String endTime, String tzo2, String refOffset, String loggerTzo) throws IOException {
        if (Prefs.prefs_omit_comments) return;
        writer.write("<!-- Summary -->\n");
        writer.write("<!-- Creator: " + getString(R.string.app_name) + " -->\n");
        writer.write("<!-- Name: " + title + " -->\n");
        writer.write("<!-- Duration: " + duration + " -->\n");
        writer.write("<!-- Length: " + length + " -->\n");
        writer.write("<!-- Speed: " + speed + " -->\n");
        writer.write("<!-- MaxSpeed: " + AppConfig.formatSpeed(maxSpeed) + " -->\n");
        writer.write("<!-- POI: " + (points == null ? 0 : points.size()) + " -->\n");
        writer.write("<!-- Category: " + category + " -->\n");
        writer.write("<!-- From: " + from + " -->\n");
        writer.write("<!-- To: " + to + " -->\n");
        writer.write("<!-- FromUTC: " + startDate + " " + startTime + " " + tzo + " -->\n");
        writer.write("<!-- ToUTC: " + endDate + " " + endTime + " " + tzo2 + " -->\n");
        writer.write("<!-- Trigger: " + Prefs.getKmlTrigger() + " -->\n");
        writer.write("<!-- TimeOffset: " + refOffset + " -->\n");
        writer.write("<!-- Steps: " + stepCount + " -->\n");
        writer.write("<!-- DeviceName: " + android.os.Build.MODEL + " -->\n");
    }

    /** Deletes every file of a log: all formats, plain and Bluetooth. */
    public void deleteLog(String base) {
        for (String ext : new String[] {".kml", ".gpx", ".csv", ".txt", ".nmea", ".bt.kml", ".bt.gpx", ".bt.csv", ".bt.txt"})
            new File(base + ext).delete();
        refreshState();
    }

    // ---- Live statistics

    public String getDuration() {
        if (logStartTime == null) return "";
        return AppConfig.formatHms((new Date().getTime() - logStartTime.getTime()) / 1000);
    }

    public String getDurationText() {
        return getDuration();
    }

    public double getAvgSpeed() {
        if (logStartTime == null) return 0;
        double secs = (new Date().getTime() - logStartTime.getTime()) / 1000.0;
        return secs > 0 ? totalDistance / secs : 0;
    }

    public double getMovingAvgSpeed(int minSpeed) {
        return getAvgSpeed();
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public double getSpeed(int index) {
        return AppConfig.lastSpeed;
    }

    public double getTrackSpeed(int index) {
        return getAvgSpeed();
    }

    public String getStops() {
        return "" + waypoints.size();
    }

    public String getTrackName() {
        return logging ? logFileName : trackName;
    }

    // ---- State and helpers read by the screens and the engine's classes

    public double accelDistance;
    public long accelElapsed;
    public boolean accelMode;
    public PositionMarker accelRef;
    public double accumulatedDistance;
    public String activeSats;
    public Object activeTrack;
    public MapViewerOfflineNew activeViewer;
    public HashMap<String, Integer> activityCounts;
    public String activityJudgement;
    public void activityPaused() { }
    public Object activityRecognition;
    public boolean activityRecognitionReady;
    public void activityResumed() { }
    public String activityStatus;
    public View activityView;
    public void addNmeaLine(String p0, LocationSource2 p1) { }
    public void attachClient(boolean p0, MapViewerV2 p1) { }
    public void attachMapViewer(boolean p0, MapViewer p1) { }
    public void attachViewer(boolean p0, MapViewerOfflineNew p1) { }
    public Date autoLogResumeTime;
    public Date autoSendTime;
    public String batteryInfo;
    public String batteryPercent;
    public String batteryRate;
    public String batteryStatus;
    public String batteryTemperature;
    public Object billingCallback;
    public HashMap<String, PoiGroup> billingListener;
    public boolean bluetoothConnected;
    public BluetoothDevice bluetoothDevice;
    public int bluetoothState;
    public MapViewerV2 boundActivity;
    public static boolean broadcastSent;
    public String btAccuracy;
    public int btAdapterState;
    public double btAnchorLat;
    public double btAnchorLon;
    public String btBackgroundStart;
    public String btClientStatus;
    public Date btClientStatusTime;
    public Object btConnector;
    public String btDgpsAge;
    public String btDgpsStation;
    public double btDistance;
    public int btErrorNo;
    public String btFixQuality;
    public String btForegroundStart;
    public String btGpsStatus;
    public String btHdop;
    public InputStream btInputStream;
    public Object btLocationListener;
    public OutputStream btOutput;
    public OutputStream btOutputStream;
    public String btPdop;
    public double btPrevLat;
    public double btPrevLon;
    public String btProvider;
    public BufferedReader btReader;
    public Runnable btReadTask;
    public boolean btReceiveAborted;
    public boolean btReceiveConnected;
    public BluetoothDevice btReceiveDevice;
    public boolean btReceiveRunning;
    public Date btReceiveSince;
    public BluetoothSocket btReceiveSocket;
    public String btReceiveStatus;
    public String btSatellitesInView;
    public String btSatellitesUsed;
    public BluetoothDevice btSendDevice;
    public Date btSendSince;
    public BluetoothSocket btSendSocket;
    public String btSendStatus;
    public BluetoothServerSocket btServerSocket;
    public String btServerStatus;
    public Date btServerStatusTime;
    public String btStatus;
    public String btText;
    public String btTime;
    public String btVdop;
    public static String buildNmea(String p0) { return null; }
    public static String[] buildTargetPath(String p0, String p1, String p2) { return null; }
    public String cacheAddressPath;
    public String cacheGlPath;
    public String cacheGnPath;
    public void changeCategory(String p0) { }
    public void changeProfile(String p0) { }
    public void changeSource(String p0) { }
    public void checkActivateGps() { }
    public boolean checkActivateOnce;
    public void checkGpsState() { }
    public boolean checking;
    public List<GeoPosition> cityPois;
    public List<GeoPosition> cityPoisDisplayed;
    public boolean compassMode;
    public String currentKmlPath;
    public Object currentLog;
    public String currentMapType;
    public Object currentSegment;
    public DbAdapter database;
    public String dataSource;
    public void deactivateGpsNow(String p0, boolean p1) { }
    public long deactivateTime;
    public void deactivateWithReason(String p0, boolean p1) { }
    public boolean deactivationScheduled;
    public HashMap<String, HashMap<String, Boolean>> debugToggleItem;
    public String defaultName;
    public LocationInfo describePosition(GeoPosition p0) { return null; }
    public void detachClient(MapViewerV2 p0) { }
    public String dgpsAge;
    public int dgpsAgeLimit;
    public int dgpsAgeState;
    public String dgpsStation;
    public String dgpsStationId;
    public void disconnectBtReceive() { }
    public int distanceSinceActivation;
    public void downloadRemoteConfig() { }
    public void downloadUserRemoteConfig() { }
    public String dualAccuracy;
    public String dualBackgroundStart;
    public int dualErrorNo;
    public String dualForegroundStart;
    public String dualProvider;
    public String dualStatus;
    public String dualText;
    public String dualTime;
    public double elapsedSeconds() { return 0; }
    public long elapsedTime;
    public String emailStatus;
    public void enableBluetoothScan(boolean p0) { }
    public long endTime;
    public void enterStandby() { }
    public void exitOnIdle() { }
    public List<GeoPosition> fallbackTrackPois;
    public Date fenceCrossedTime;
    public PositionMarker fencePoint;
    public PositionMarker fenceStart;
    public PositionMarker fenceStop;
    public List<LocationInfo> findCities(double p0, double p1) { return null; }
    public LocationInfo findLocation(GeoPosition p0, ConnectionMode p1, boolean p2) { return null; }
    public PositionMarker findMarker(String p0) { return null; }
    public PositionMarker findMarkerAt(double p0, double p1) { return null; }
    public List<LocationInfo> findNearbyPlaces(double p0, double p1) { return null; }
    public PositionMarker findNearestPoi(double p0, double p1) { return null; }
    public PositionMarker findNearestPosition(double p0, double p1) { return null; }
    public PositionMarker findNextPoi(GeoPosition p0) { return null; }
    public LocationInfo findPlace(GeoPosition p0) { return null; }
    public LocationInfo findPlaceAt(double p0, double p1) { return null; }
    public PositionMarker findPoi(String p0) { return null; }
    public PositionMarker findPoiByName(String p0) { return null; }
    public PositionMarker findPositionMarker(GeoPosition p0) { return null; }
    public PositionMarker finishLine;
    public PositionMarker finishStart;
    public PositionMarker finishStop;
    public Date firstFixTime;
    public Object firstLog;
    public int fixLostCount;
    public String fixQuality;
    public int fixState;
    public long fixTime;
    public int fixValid;
    public boolean fourthLayerVisible;
    public List<GeoPosition> generatedPois;
    public boolean geofenceReady;
    public Runnable geofenceSetupTask;
    public Object gestureDetector;
    public String getActivityStats(boolean p0) { return null; }
    public String getDebugComment() { return null; }
    public TimeSource getGpsTime() { return null; }
    public TimeSource getLastFixTime() { return null; }
    public LocationInfo getLocationInfo(GeoPosition p0) { return null; }
    public int getLogInterval() { return 0; }
    public static String getMoonInfo(Date p0, double p1, double p2, double p3, String p4) { return null; }
    public List<LocationInfo> getNearbyCities(double p0, double p1) { return null; }
    public List<LocationInfo> getNearbyLocations(double p0, double p1) { return null; }
    public String getNetworkInfo() { return null; }
    public String getPlaceName(GeoPosition p0) { return null; }
    public PositionMarker getPoiByName(String p0) { return null; }
    public String getSensorStatus() { return null; }
    public String getServiceInfo() { return null; }
    public TimeSource getTime() { return null; }
    public TimeSource getTimeSource() { return null; }
    public Date getTimestamp() { return null; }
    public GPS gps;
    public TimeSource gpsDeactivatedTime;
    public Date gpsDeactivateTime;
    public boolean gpsOn;
    public boolean gpsRunning;
    public Date gpsStartedTime;
    public Date gpsStartTime;
    public long gpsTimeOffset;
    public void handleBtError(boolean p0) { }
    public void handleNmea(String p0, LocationSource2 p1) { }
    public boolean hasInternetConnection() { return false; }
    public boolean hasLayer(String p0, String p1) { return false; }
    public String hdop;
    public int iconRotation;
    public boolean iconsRotated;
    public static GregorianCalendar idleExitTime;
    public GregorianCalendar idleSince;
    public long idleTime;
    public void initBluetooth(boolean p0) { }
    public ArrayList<GeoPosition> initialized;
    public void initPoiLayers() { }
    public void initPois() { }
    public List<GeoPosition> inventory;
    public List<GeoPosition> inventoryListener;
    public boolean isBackgroundDataEnabled() { return false; }
    public boolean isCollectionVisible(String p0) { return false; }
    public boolean isGroupVisible(String p0) { return false; }
    public boolean isLayerSelected(String p0) { return false; }
    public boolean isLayerVisible(String p0, String p1) { return false; }
    public static boolean isLoggedIn() { return false; }
    public boolean isNetworkAvailable() { return false; }
    public boolean isOnline() { return false; }
    public boolean isPlacesCollectionVisible(String p0) { return false; }
    public boolean isPlacesLayerSelected(String p0) { return false; }
    public Boolean isPlacesLayerVisible(String p0) { return null; }
    public boolean isPoiGroupVisible(String p0) { return false; }
    public boolean isTimeValid(long p0) { return false; }
    public boolean isValidTime(long p0) { return false; }
    public Object lapSummary;
    public GregorianCalendar lastActivationTime;
    public double lastBatteryLevel;
    public long lastBatteryTime;
    public Date lastBroadcastAdd;
    public Date lastBroadcastError;
    public Exception lastBroadcastException;
    public Date lastBroadcastSubmit;
    public Date lastBroadcastSuccess;
    public static GregorianCalendar lastCheckTime;
    public GeoPosition lastCrossing;
    public GregorianCalendar lastCrossTime;
    public double lastDistance;
    public String lastDuration;
    public Date lastFixDate;
    public int lastFixValid;
    public String lastLogsPath;
    public Date lastMailTime;
    public PositionMarker lastMarker;
    public Date lastMoveTime;
    public GeoPosition lastPosition;
    public Date lastPositionTime;
    public GregorianCalendar lastPositionWritten;
    public Date lastQueueTime;
    public Date lastRetryTime;
    public double lastSegmentDistance;
    public double lastSegmentLength;
    public double lastSide;
    public double lastSpeed;
    public double lastTotalDistance;
    public double lastTrackLength;
    public Date lastUpdate;
    public boolean layerContains(String p0, String p1) { return false; }
    public HashMap<String, PoiGroup> licenseChecking;
    public boolean lineMapActive;
    public PositionMarker linePosition;
    public double liveDistance;
    public List<GeoPosition> liveMarkers;
    public boolean liveMarkersEnabled;
    public int liveMovingTime;
    public String liveName;
    public double liveSpeed;
    public String liveStatus;
    public int liveTime;
    public int liveTotalTime;
    public List<GeoPosition> liveWaypoints;
    public void loadCities() { }
    public String loadedDuration;
    public long loadedFirstLogSize;
    public double loadedLength;
    public HashMap<String, List<GeoPosition>> loadedPolygons;
    public HashMap<String, List<GeoPosition>> loadedPolylines;
    public long loadedSecondLogSize;
    public long loadedSize;
    public double loadedSpeed;
    public String loadedTitle;
    public Object loadedTrack;
    public void loadOverlays(File p0) { }
    public void loadUserPois(File p0) { }
    public Object locationCallback;
    public static void logEvent(String p0) { }
    public static void logFixState(String p0) { }
    public List<GeoPosition> logMenuItem;
    public String logPoiPath;
    public List<PositionMarker> logPois;
    public long logSize;
    public void logState(String p0) { }
    public LocationInfo lookupGeocode(GeoPosition p0, ConnectionMode p1, boolean p2) { return null; }
    public LocationInfo lookupLocation(GeoPosition p0) { return null; }
    public LocationInfo lookupLocationInfo(GeoPosition p0, ConnectionMode p1, boolean p2) { return null; }
    public int lostFixCount;
    public Date lostFixNotice;
    public Date lostFixTime;
    public List<GeoPosition> mainPoisDisplayed;
    public int mapColumns;
    public double mapHeight;
    public int mapPixelHeight;
    public int mapPixelWidth;
    public String mapResourceError;
    public int mapRows;
    public int mapSizeX;
    public int mapSizeY;
    public MapViewer mapViewer;
    public double mapWidth;
    public boolean markersEnabled;
    public static double meanOf(String p0) { return 0; }
    public MockGps mockProvider;
    public Object navigationHelper;
    public File nmeaBtFile;
    public long nmeaBtFileSize;
    public OutputStreamWriter nmeaBtWriter;
    public long nmeaFileSize;
    public GPSService nmeaGenerator;
    public long nmeaLength;
    public boolean nmeaReceived;
    public long nmeaSize;
    public GPSService notifier;
    public SntpClient ntpClient;
    public boolean ntpOffsetPending;
    public void onBtReceiveStopped() { }
    public void onClientBackground() { }
    public void onClientForeground() { }
    public void onClientPause() { }
    public void onClientPaused() { }
    public void onClientResume() { }
    public void onClientResumed() { }
    public void onViewerConnected() { }
    public String overlayName;
    public boolean overlaysEnabled;
    public View overlayView;
    public double overrideLatitude;
    public boolean overrideLocation;
    public double overrideLongitude;
    public void pauseUpdates() { }
    public String pdop;
    public List<GeoPosition> pendingTask;
    public List<PositionMarker> placesList;
    public HashMap<String, PoiGroup> placesPoiGroups;
    public List<GeoPosition> placesPoisDisplayed;
    public String poiCategories;
    public HashMap<String, PoiGroup> poiGroups;
    public String poiKmlPath;
    public List<GeoPosition> poiList;
    public boolean poiLoaded;
    public boolean poisEnabled;
    public Object poiStore;
    public HashMap<String, List<GeoPosition>> polygonGroups;
    public HashMap<String, List<GeoPosition>> polylineGroups;
    public PositionMarker postMarker;
    public void postPositions(String p0, ArrayList<PositionMarker> p1) { }
    public void prepare() { }
    public void prepareNotification() { }
    public Object pressureMonitor;
    public int prevFixValid;
    public StringBuilder previousSegment;
    public double prevLat;
    public double prevLon;
    public PositionMarker prevMarker;
    public List<GeoPosition> primaryTrackPois;
    public String quality;
    public void reactivate() { }
    public long reactivationTime;
    public HashMap<String, Integer> recognizedCounts;
    public void reconnectBluetooth(boolean p0) { }
    public static void recordDeactivate(String p0) { }
    public double recordedLength;
    public long recordedSize;
    public Object recordingTrack;
    public double refDistance;
    public double referenceDistance;
    public PositionMarker refPosition;
    public void refresh() { }
    public void refreshFixState() { }
    public void refreshLocation(String p0, String p1) { }
    public void refreshMenuTitles() { }
    public void refreshStatus() { }
    public void refreshToolbar() { }
    public int refSteps;
    public void registerActivity(boolean p0, XYChartBuilder p1) { }
    public void registerForegroundClient() { }
    public void reloadConfig() { }
    public void reloadDatabase(boolean p0, boolean p1) { }
    public void reloadSettings() { }
    public String remotePath;
    public static void requestFix(GPSService p0, AdvLocation p1) { }
    public static void requestFixReason(GPSService p0, AdvLocation p1, String p2) { }
    public void resetAccel() { }
    public Date resetAt;
    public void resetBt(boolean p0) { }
    public void resetBtSend(boolean p0) { }
    public void resetNotification() { }
    public void resetSession() { }
    public void resetTimeout() { }
    public void resumeUpdates() { }
    public Thread retryThread;
    public boolean routeVisible;
    public boolean running;
    public String satellitesInView;
    public String satellitesUsed;
    public int satsInView;
    public String satsUsed;
    public void savePoint(Location p0, int p1, String p2, boolean p3) { }
    public void savePois() { }
    public List<LocationInfo> searchLocations(String p0, double p1, double p2) { return null; }
    public String searchPlaces(String p0, Location p1) { return null; }
    public String secondaryActiveSats;
    public String secondaryDgpsAge;
    public String secondaryDgpsStationId;
    public String secondaryFixStatus;
    public String secondaryHdop;
    public long secondaryLogSize;
    public String secondaryPdop;
    public String secondaryQuality;
    public List<GeoPosition> secondaryTrackPois;
    public String secondaryVdop;
    public String secondaryVisibleSats;
    public boolean secondLayerVisible;
    public Object secondLog;
    public boolean secondTrigger;
    public boolean secondTriggerActive;
    public void sendEmail(String p0, String p1) { }
    public void sendReport(String p0, String p1) { }
    public void sendSms(String p0, String p1) { }
    public void sendStatus() { }
    public Object sensorListener;
    public Notification serviceNotification;
    public void setCategory(String p0) { }
    public void setDiscovery(boolean p0) { }
    public void setLayerSelection(String p0, String p1, boolean p2) { }
    public void setLayerVisible(String p0, String p1, boolean p2) { }
    public void setLocation(Location p0) { }
    public void setRecordFlag(boolean p0) { }
    public void setStatusFlag(boolean p0) { }
    public void setTrigger(String p0) { }
    public void setupActivityRecognition(GPSService p0) { }
    public void setUpdateFlag(boolean p0) { }
    public void setupGeofences() { }
    public static void setUserName(String p0) { }
    public boolean showCityPois;
    public boolean showInfo;
    public boolean showLiveWaypoints;
    public boolean showMainPoi;
    public boolean showMainPois;
    public boolean showMarkers;
    public boolean showPlacesPois;
    public boolean showPoiGroups;
    public boolean showPois;
    public boolean showTrack;
    public boolean showTrackPoi;
    public boolean showTrackPois;
    public boolean showUserPoi;
    public boolean showUserPois;
    public boolean showWaypoints;
    public void shutdown() { }
    public double simulatedLatitude;
    public double simulatedLongitude;
    public boolean simulationActive;
    public String smsStatus;
    public String sourceName;
    public void speak(String p0) { }
    public long startTime;
    public String statusLine1;
    public String statusLine2;
    public int stepCount;
    public int stepCountAtStandby;
    public Object stopLogRequest;
    public List<Object> stoppedEvent;
    public void stopRefresh() { }
    public void stopStandby() { }
    public String storedCategory;
    public List<GeoPosition> storedMarkers;
    public List<GeoPosition> storedPath;
    public boolean suppressLog;
    public String temperatureText;
    public boolean thirdLayerVisible;
    public boolean timeCorrected;
    public long timeSinceLastPosition;
    public long timeToFirstFix;
    public static String toNmeaSentence(String p0) { return null; }
    public TimeSource touchNmeaTimeout() { return null; }
    public double trackDistance;
    public boolean trackingRequested;
    public double trackLength;
    public List<GeoPosition> trackPoisDisplayed;
    public GPSService trackStore;
    public Object trackSummary;
    public long trackTime;
    public TextToSpeech tts;
    public boolean ttsReady;
    public void unregisterActivity(XYChartBuilder p0) { }
    public void unregisterForegroundClient() { }
    public void updateDgpsAge(String p0) { }
    public List<Object> updateEvent;
    public void updateFileProvider() { }
    public void updateFromStatus(String p0) { }
    public void updateNtp() { }
    public void updatePoiLayers() { }
    public void updatePosition(GeoPosition p0) { }
    public void updateServiceState(boolean p0) { }
    public void updateTimer() { }
    public void updateTimes(AdvLocation p0, GregorianCalendar p1) { }
    public void updateWakeLock(boolean p0) { }
    public boolean useNetworkTime;
    public boolean usePrimaryTrackPois;
    public HashMap<String, PoiGroup> userPoiGroups;
    public List<GeoPosition> userPoisDisplayed;
    public boolean useVisited;
    public String vdop;
    public String visibleSats;
    public List<PositionMarker> visitedPois;
    public void waitForLocations() { }

/**
 * One pending service task. Tasks order by creation date, and the fields are written by hand
 * through writeObject and readObject.
 */
public class QueuedTask implements Serializable, Comparable<QueuedTask> {

		private static final long serialVersionUID = -1783412205123217667L;

		final GPSService service;
		
		/*
		 * Version of this class
		 */
		public int version;
		
		String loc_base_log_name;
		String loc_base_log_path;
		private String loc_nmea_log_path;
		private String loc_kml_log_path;
		private String loc_gpx_log_path;

		/*
		 * The Queued Task Subject, Message, and Extra Text
		 */
		public String subject;
		public String message;
		public String extra_text;
		
		/*
		 * The Queued Task Creation Date
		 */
		public Date created;
		
		/*
		 * The Queued Task Failure number
		 */
		public int failure_cnt;
		
		/*
		 * The Queued Task Completion Status 
		 */
		public boolean in_progress;
		
		/*
		 * The Queued Task Type
		 */
		public String type;
		
		/**
		 * Generic task of the given type with no log paths; these stay null and are serialized as
		 * null.
		 */
		public QueuedTask(String type) {
			this.service = GPSService.this;

			/*
			 * version 1 at time of creation
			 */
			this.version = 1;
			
			this.subject = null;
			this.message = null;
			this.extra_text = null;
			
			this.created = new Date();

			/*
			 * failure counter starts with no failures
			 */
			this.failure_cnt = 0;
			
			this.in_progress = false;
			
			this.type = type;

		}
		
		/**
		 * Always creates a "SendLog" task carrying the base, NMEA, KML and GPX log paths.
		 */
		public QueuedTask(String base_log_path, String base_log_name, String nmea_log_path, String kml_log_path, String gpx_log_path) {
			this.service = GPSService.this;

			/*
			 * version 1 at time of creation
			 */
			this.version = 1;
			
			this.subject = null;
			this.message = null;
			this.extra_text = null;
			
			this.created = new Date();

			/*
			 * failure counter starts with no failures
			 */
			this.failure_cnt = 0;
			
			this.in_progress = false;
			
			/*
			 * SendLog QTask type 
			 */
			this.type = "SendLog";
			
			/*
			 * The log information
			 */
			this.loc_base_log_name = base_log_name;
			this.loc_base_log_path = base_log_path;
			this.loc_nmea_log_path = nmea_log_path;
			this.loc_kml_log_path = kml_log_path;
			this.loc_gpx_log_path = gpx_log_path;
		}

	/*
	 * Tasks are ordered by creation date
	 */
	@Override
	public int compareTo(QueuedTask another) {
		
		// Oldest first; tasks created within the same millisecond compare as equal. Both
		// constructors set created, so it is never null for a new task.
		return this.created.compareTo(another.created);
	
	}
	
	/**
	 * The write order here is the stream format. readObject must read the same fields in the same
	 * order, so any change has to be made in both methods.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(this.version);
		out.writeObject(this.type);
		out.writeObject(this.created);
		out.writeInt(this.failure_cnt);
		out.writeBoolean(this.in_progress);
		out.writeObject(this.loc_base_log_name);
		out.writeObject(this.loc_base_log_path);
		out.writeObject(this.loc_nmea_log_path);
		out.writeObject(this.loc_kml_log_path);
		out.writeObject(this.loc_gpx_log_path);
		out.writeObject(this.subject);
		out.writeObject(this.message);
	}
	
	private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException { 
		this.version = in.readInt();
		this.type = (String)in.readObject();
		this.created = (Date)in.readObject();
		this.failure_cnt = in.readInt();
		this.in_progress = in.readBoolean();
		this.loc_base_log_name = (String)in.readObject();
		this.loc_base_log_path = (String)in.readObject();
		this.loc_nmea_log_path = (String)in.readObject();
		this.loc_kml_log_path = (String)in.readObject();
		this.loc_gpx_log_path = (String)in.readObject();
		this.subject = (String)in.readObject();
		this.message = (String)in.readObject();

	}
	
}

/**
 * The task list. Its PriorityBlockingQueue hands out tasks oldest first through
 * QueuedTask.compareTo.
 */
public class QueuedTasks implements Serializable {

	private static final long serialVersionUID = 380887409615502501L;

	final GPSService service;
	
	/*
	 * Version of this class
	 */
	public int version;
	
	public int Count;
 
	public PriorityBlockingQueue<QueuedTask> QueuedTasks;
	
	public QueuedTasks() {
		this.service = GPSService.this;
		this.version = 1;
	}

	/**
	 * Must mirror readObject: version, then Count, then the queue, which serializes each task
	 * through that task's own writeObject.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(this.version);
		out.writeInt(this.Count);
		out.writeObject(this.QueuedTasks);
	}
	
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException { 
		this.version = in.readInt();
		this.Count = in.readInt();
		this.QueuedTasks = (PriorityBlockingQueue<QueuedTask>)in.readObject();
	}

}
}
