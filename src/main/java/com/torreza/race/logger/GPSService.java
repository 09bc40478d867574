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
import com.torreza.race.events.EventListener;
import com.torreza.race.events.LogSink;
import com.torreza.i.DbAdapter;
import com.torreza.j.TrackStats;
import com.torreza.mockgps.MockGps;
import com.torreza.race.location.GoogleApiLocationManager;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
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
import java.util.TimeZone;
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
            syncFixValues();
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
            // the offline viewer's panel while logging
            recordedSize = kmlWriter.bytesWritten + gpxWriter.bytesWritten + csvWriter.bytesWritten;
            recordedLength = totalDistance;
        }

        /** NMEA sentences for a fix; they are also appended to the NMEA log when one is open. */
        public String format(Location loc) {
            String text = (nmea == null ? new NmeaLogger() : nmea).buildLocationSentences(loc);
            textBuffer.setLength(0);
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
    public List<GeoPosition> geofences = pois;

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

    public Object activeTrack, recordingTrack, currentLog;
    public boolean logging, isLogging, tracking, loggingPaused, paused, nmeaPaused;
    public boolean kmlEnabled, gpxEnabled, csvEnabled, logEnabled;
    public String category, currentCategory, liveCategory, logFileName, logFilePath, logPath, logName, logBaseName;
    public String lastLogName, lastLogType;
    public boolean lastLogGpx, lastLogKml, lastLogCsv, lastLogNmea, useDailyFilename;
    public Date logStartTime, trackStart;
    public GregorianCalendar startedAt = new GregorianCalendar();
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
    android.hardware.SensorEventListener accelListener, sensorListener;

    // ---- Lifecycle

    @Override
    public void onCreate() {
        super.onCreate();
        statusPath = getFilesDir().getPath() + "/status.txt";
        Prefs.loadPreferences();
        timeFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        timeFormatWithMs.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        bluetoothAdapter = btAdapter = BluetoothAdapter.getDefaultAdapter();
        locationListener = new LocationHandler(this, (byte) 0);
        btLocationListener = locationCallback = new LocationCallback() {
            public void onLocationUpdate(Location location) {
                locationListener.handleLocation((AdvLocation) location);
            }
        };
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
        startPlayServices();
        if (Prefs.prefs_use_gps_standby || Prefs.prefs_use_gps_standby_with_steps || Prefs.prefs_gpx_accelerometer_log > 0) {
            android.hardware.SensorManager sensors = (android.hardware.SensorManager) getSystemService(Context.SENSOR_SERVICE);
            sensors.registerListener(accelListener = new AccelerometerListener(this, (byte) 0),
                    sensors.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER), android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
        }
        registerSensors((android.hardware.SensorManager) getSystemService(Context.SENSOR_SERVICE));
        new StartupLoader(this).start();
        activateGps("start");
        handler.postDelayed(checkRunnable, 1000);
        refreshToolbar();
        serviceStarted = true;
    }

    /** The barometer (its pressure, AppConfig.lastSpeed, and the altitude from it) and the step counter. */
    void registerSensors(android.hardware.SensorManager sensors) {
        android.hardware.SensorEventListener listener = sensorListener = new android.hardware.SensorEventListener() {
            public void onSensorChanged(android.hardware.SensorEvent event) {
                if (event.sensor.getType() == android.hardware.Sensor.TYPE_STEP_COUNTER) {
                    stepCount = (int) event.values[0];
                } else {
                    AppConfig.lastSpeed = event.values[0];
                    AppConfig.flagS = true;
                    altitudeFromPressure(Prefs.prefs_pressure, AppConfig.lastSpeed);
                }
            }

            public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
            }
        };
        for (int type : new int[] {android.hardware.Sensor.TYPE_PRESSURE, android.hardware.Sensor.TYPE_STEP_COUNTER})
            if (sensors.getDefaultSensor(type) != null)
                sensors.registerListener(listener, sensors.getDefaultSensor(type), android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
    }

    /** The Play services client, once a setting needs it; activity recognition is set up when it connects (GeofenceSetupTask). */
    void startPlayServices() {
        if (playServices == null && (Prefs.prefs_fusion_provider > 0 || Prefs.prefs_geofences > 0 || Prefs.prefs_activity_recognition > 0)) {
            playServices = new GoogleApiLocationManager(this, getMainLooper(), geofenceSetupTask);
            activityRecognitionReady = true;
        }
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
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (accelListener != null) sensors.unregisterListener(accelListener);
        if (sensorListener != null) sensors.unregisterListener(sensorListener);
        if (tts != null) {
            tts.shutdown();
            tts = null;
            ttsReady = false;
        }
        if (logging) stopLogging(null, null);
        deactivateGps("destroy");
        btReceiveDevice = btSendDevice = null; // the Bluetooth links end with the service
        handleBtError(false);
        if (playServices != null) playServices.removeGeofences();
        saveQueue();
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(bluetoothStateReceiver);
        unregisterReceiver(downloadCompleteReceiver);
        if (activityRecognition != null) unregisterReceiver((android.content.BroadcastReceiver) activityRecognition);
        StatusNotifier.clearNotification("onDestroy", this, notificationManager);
        if (overlayView != null) ((android.view.WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlayView);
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
        String cat = Prefs.prefs_last_cat;
        if (cat == null || cat.length() == 0) cat = Prefs.prefs_default_cat;
        startLogging(name == null ? Prefs.prefs_default_name : name, folder == null ? Prefs.prefs_def_folder : folder, cat,
                lastLogName == null || lastLogKml, lastLogName == null || lastLogGpx, lastLogNmea, lastLogCsv, null);
    }

    /** The remote "StartLog" action; the start dialog names ask for the default name. */
    public void startLog(String name) {
        if (name == null || name.equals("StartLogDlg") || name.equals(getString(R.string.StartLogDlg))) name = Prefs.prefs_default_name;
        startLogging(name);
    }

    /** The remote start/stop toggle while a log runs: it stops the log. */
    public void startLog(boolean stopDialog) {
        stopLogging(stopDialog);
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
        lastLogName = defaultName = name; lastLogType = cat;
        lastLogKml = kml; lastLogGpx = gpx; lastLogCsv = csv; lastLogNmea = nmea;
        boolean append = AppConfig.containsIgnoreCase(name, "#FN#") || AppConfig.containsIgnoreCase(name, "#FixedName#");
        String base = name.replace("#FixedName#", "").replace("#FN#", "");
        if (!append || useDailyFilename)
            base = new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new Date()) + "_" + base;
        if (useDailyFilename) append = false;
        File dir = Prefs.getStorageDir();
        if (dir == null) {
            showMessage(getString(R.string.storage_not_available), 1);
            return;
        }
        // the storage folder's own name stands for the storage folder (as the track list reads it)
        if (folder != null && folder.length() > 0 && !folder.equalsIgnoreCase(dir.getName())) dir = new File(dir, folder);
        if (resumePath != null) {
            // a log that was running when the service ended continues in its files
            dir = new File(resumePath).getParentFile();
            base = new File(resumePath).getName();
            append = true;
            resumePath = null;
        }
        dir.mkdirs();
        logBaseName = base;
        logName = base;
        logPath = dir.getPath();
        logFilePath = new File(dir, base).getPath();
        currentKmlPath = logFilePath + ".kml";
        logFileName = base;
        category = currentCategory = liveCategory = cat;
        description = desc;
        Prefs.prefs_last_cat = cat;
        Prefs.loadCategoryTriggers(cat);
        kmlEnabled = kml; gpxEnabled = gpx; csvEnabled = csv; logEnabled = nmea;
        logStartTime = new Date();
        trackStart = new TimeSource("track");
        totalDistance = 0; maxSpeed = 0; anchorLat = 0; anchorLon = 0;
        currentSegment = new Segment(); previousSegment = new Segment();
        startPosition = null;
        trackStartLocation = null;
        livePath.clear();
        trackPoints = trackPositions = livePath;
        storedWaypoints.clear();
        waypoints = waypointPositions = storedWaypoints;
        logging = isLogging = tracking = true;
        loggingPaused = paused = nmeaPaused = false;
        activeTrack = recordingTrack = currentLog = logFilePath;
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
        firstLog = kmlWriter.kml;
        if (Prefs.prefs_bt_support && Prefs.prefs_bt_dual && !Prefs.prefs_bt_mock)
            openTrack(secondaryKmlWriter, secondaryGpxWriter, secondaryCsvWriter, path + ".bt", fresh, sink);
        nmeaLog = null;
        nmeaFormatter.nmea = null;
        if (logEnabled) {
            try {
                nmeaFile = new File(path + ".txt");
                nmeaWriter = new com.torreza.storage.StorageWriter(nmeaFile, !fresh, this);
                if (Prefs.prefs_bt_support && Prefs.prefs_bt_dual)
                    nmeaBtWriter = new com.torreza.storage.StorageWriter(nmeaBtFile = new File(path + ".bt.txt"), !fresh, this);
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

    /** With dialog, the stop dialog names and files the log (over the screen in front, else the main screen). */
    public void stopLogging(boolean dialog) {
        if (dialog && logging) AppConfig.showStopDialog(boundActivity != null ? boundActivity : activityView != null ? activityView : this, this);
        else stopLogging(null, null);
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
        // the viewer's panel shows the finished log's figures
        lastTotalDistance = lastTrackLength = totalDistance;
        lastDuration = getDuration();
        lastSpeed = getAvgSpeed();
        lastSegmentDistance = currentSegment.distance;
        lastSegmentLength = previousSegment.length;
        closeTrack(kmlWriter, gpxWriter, csvWriter);
        closeTrack(secondaryKmlWriter, secondaryGpxWriter, secondaryCsvWriter);
        if (nmeaWriter != null) {
            try {
                nmeaWriter.close();
                if (nmeaBtWriter != null) nmeaBtWriter.close();
            } catch (IOException e) {
                DebugLog.logErrorWithTrace(logTag, "NMEA close", e);
            }
        }
        nmeaWriter = nmeaBtWriter = null;
        nmeaLog = null;
        nmeaFormatter.nmea = null;
        logging = isLogging = tracking = loggingPaused = paused = false;
        activeTrack = recordingTrack = currentLog = null;
        logStartTime = null;
        writeStatus(false);
        AppConfig.logFiles.add(file);
        saveLastLogs();
        // A dialog that saves the log (keepState) queues it itself; otherwise auto-send queues it.
        if (!keepState && Prefs.prefs_autosend > 0) {
            taskQueue.offer(new QueuedTask(file.getParent(), file.getName(), file.getPath() + ".txt", file.getPath() + ".kml", file.getPath() + ".gpx"));
            lastQueueTime = new Date();
        }
        if (!keepGps && !Prefs.prefs_backgroundgps) deactivateGps("stop");
        updateNotification(false);
        refreshState();
        return file;
    }

    void closeTrack(TrackWriter k, TrackWriter g, TrackWriter c) {
        String duration = getDuration();
        String length = AppConfig.format2Decimal(totalDistance);
        String speed = AppConfig.format2Decimal(getAvgSpeed());
        String from = startPosition == null ? "" : startPosition.formatCoords();
        String to = lastPosition == null ? "" : lastPosition.formatCoords();
        fromCity = nearestCity(startPosition);
        toCity = nearestCity(lastPosition);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), time = new SimpleDateFormat("HH:mm:ss"), zone = new SimpleDateFormat("Z");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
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
            previousSegment.length = currentSegment.distance;
            updateNotification(true);
        }
    }

    public void resumeLog() {
        if (logging && loggingPaused) {
            loggingPaused = paused = nmeaPaused = false;
            tracking = true;
            currentSegment = new Segment();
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
        livePath.clear();
        totalDistance = 0; maxSpeed = 0; anchorLat = 0; anchorLon = 0;
        currentSegment = new Segment();
        startPosition = null;
        trackStart = new TimeSource("reset");
        resetAt = new Date();
        refreshState();
    }

    /** A fix that passed the trigger: remembered as the track's newest point and anchor. */
    public void addLogEntry(List<GeoPosition> sink, AdvLocation loc) {
        synchronized (sink) {
            sink.add(new GeoPosition(loc));
            liveMovingTime = (int) (loc.getTime() - sink.get(0).time.getTime()); // the legacy viewer's: the timed segments between the points
        }
        anchorLat = loc.getLatitude();
        anchorLon = loc.getLongitude();
        GeoPosition point = new GeoPosition(loc);
        if (currentSegment.last != null) currentSegment.distance += AppConfig.distanceBetweenPoints(currentSegment.last, point);
        currentSegment.last = point;
        lastStopTime = new GregorianCalendar();
        lastPosition = new GeoPosition(loc);
        if (trackStartLocation == null) trackStartLocation = loc;
        // the legacy viewer's live panel
        liveName = logFileName;
        liveDistance = totalDistance;
        liveSpeed = getAvgSpeed();
        liveTime = liveTotalTime = (int) trackTime;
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
        fire(updateEvent, loc);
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
                    + lastLogKml + "\n" + lastLogGpx + "\n" + lastLogCsv + "\n" + lastLogNmea + "\n" + logFilePath + "\n");
            w.close();
        } catch (IOException e) {
            DebugLog.logErrorWithTrace(logTag, "status", e);
        }
    }

    String resumePath;

    /** Continues the log that status.txt names, appending to its files. */
    public void restoreStatus() {
        try {
            BufferedReader r = new BufferedReader(new java.io.FileReader(statusPath));
            String name = r.readLine(), cat = r.readLine(), folder = r.readLine();
            boolean kml = Boolean.parseBoolean(r.readLine()), gpx = Boolean.parseBoolean(r.readLine());
            boolean csv = Boolean.parseBoolean(r.readLine()), nmea = Boolean.parseBoolean(r.readLine());
            resumePath = r.readLine();
            r.close();
            startTrack(name, folder, cat, gpx, kml, csv, nmea);
        } catch (Exception e) {
            DebugLog.logErrorWithTrace(logTag, "restoreStatus", e);
        }
    }

    /** Writes the logs written so far (Append offers them) in the form StartupLoader reads back. */
    void saveLastLogs() {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(lastLogsPath));
            out.writeObject(AppConfig.logFiles);
            out.close();
        } catch (IOException e) {
            DebugLog.logErrorWithTrace(logTag, "saveLastLogs", e);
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
                try {
                    locationManager.addGpsStatusListener(gpsStatusListener);
                    locationManager.addNmeaListener(fo);
                } catch (UnsupportedOperationException e) {
                    // Android 12 and later refuse the GpsStatus listeners to apps that target above 30: fixes still arrive.
                    DebugLog.logErrorWithTrace(logTag, "activateGps status", e);
                }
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
        try {
            locationManager.removeGpsStatusListener(gpsStatusListener);
            locationManager.removeNmeaListener(fo);
        } catch (UnsupportedOperationException e) {
            // as in activateGps: never added on Android 12 and later to an app that targets above 30
        }
        if (playServices != null) playServices.removeLocationUpdates(fusionLocationListener);
        gpsActive = gpsOn = gpsRunning = false;
        gpsDeactivatedTime = getCurrentTime();
    }

    /** The device clock; the user's time offset is added by the track writers alone. */
    public TimeSource currentDate() {
        return new TimeSource(System.currentTimeMillis(), "device");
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
        if (Prefs.getMinAccuracy() > 0 && loc.getAccuracy() > Prefs.getMinAccuracy()) return AcceptState.reject;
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
        if (activityView != null) activityView.uiHandler.post(new GpsRefreshRunnable(activityView)); // the main screen's log titles follow
    }

    public void showMessage(ToastMode mode, String text) {
        eventLog.log(mode, text);
    }

    /** The status line: the live log's line. */
    public void showStatus(String text) {
        showMessage(ToastMode.always, text);
    }

    /** The status line and a short toast. */
    public void showMessage(String text) {
        showMessage(text, 0);
    }

    /** The status line and a toast of the given length, both on the service's handler. */
    public void showMessage(final String text, final int length) {
        handler.post(new ToastTask(this, text, length));
    }

    public void notifyUser(String text) { showMessage(text, 1); }

    public void refreshState() {
        if (queuedTasks != taskQueue) {
            taskQueue.addAll(queuedTasks);
            queuedTasks = taskQueue;
        }
        saveQueue();
    }

    public void updateStatus() {
        syncFixValues();
        refreshState();
    }

    // ---- Track files: reading, converting and summaries

    public String trackName, headerText, headerDevice, headerApp, headerUser, headerVehicle, headerTrack, headerOptions, headerNotes;
    public String trackInfo, ascent, descent, trackNumber, pointCount;
    public double distance, averageSpeed;
    public String activity, location, device, creator, notes, comment, unitSystem;
    public HashMap<String, List<GeoPosition>> trackSegments = new HashMap<String, List<GeoPosition>>();
    public HashMap<String, List<GeoPosition>> segmentPoints = trackSegments;
    public java.util.LinkedHashMap<String, ArrayList<String>> segmentInfo = new java.util.LinkedHashMap<String, ArrayList<String>>();
    public String loadedFileName, loadedCategory;
    public List<GeoPosition> loadedPath = new ArrayList<GeoPosition>(), loadedWaypoints = new ArrayList<GeoPosition>(), storedPath = loadedPath, storedMarkers = loadedWaypoints;
    public String storedCategory;

    public void readTrack(String file) throws Exception {
        readTrack(file, false);
    }

    /**
     * Reads a track file (KML, GPX, CSV or NMEA, by extension; a base name or a missing file takes
     * the first format that exists) into trackPoints and waypoints, with its summary. A KML's
     * points carry no times, so a KML whose track was also logged as GPX or CSV is read from that.
     * A file that can't be read as a track throws after that, for the callers' own messages.
     */
    public void readTrack(String file, boolean events) throws Exception {
        com.torreza.trackimport.TrackFileReader reader = new com.torreza.trackimport.TrackFileReader();
        String path = file;
        String base = file.replaceAll("\\.(kml|gpx|csv|txt|nmea)$", "");
        for (String ext : new String[] {".gpx", ".csv", ".kml", ".txt", ".nmea"}) {
            if ((!new File(file).isFile() || file.endsWith(".kml")) && new File(base + ext).exists()) {
                path = base + ext;
                break;
            }
        }
        List<GeoPosition> points = new ArrayList<GeoPosition>();
        List<GeoPosition> marks = new ArrayList<GeoPosition>();
        trackSegments.clear();
        segmentInfo.clear();
        Exception failure = null;
        try {
            if (path.endsWith(".gpx"))
                reader.readGpx(path, points, marks, new HashMap<String, List<GeoPosition>>(), trackSegments, events, segmentInfo);
            else if (path.endsWith(".csv"))
                reader.readCsv(path, points, marks);
            else if (path.endsWith(".txt") || path.endsWith(".nmea"))
                reader.readNmea(path, points, marks);
            else
                reader.readKml(path, points, marks, new HashMap<String, List<GeoPosition>>(), trackSegments, events, segmentInfo);
        } catch (Exception e) {
            DebugLog.logErrorWithTrace(logTag, "readTrack " + path, e);
            failure = e;
        }
        trackPoints = trackPositions = points;
        waypoints = waypointPositions = marks;
        trackName = reader.trackName != null ? reader.trackName : AppConfig.splitLogName(new File(base).getName(), "").getSecond();
        loadedFileName = path;
        loadedCategory = reader.category;
        loadedPath = storedPath = points;
        loadedWaypoints = storedMarkers = marks;
        storedCategory = reader.category;
        trackInfo = reader.duration;
        pointCount = "" + points.size();
        trackNumber = "" + Math.max(1, trackSegments.size());
        description = reader.category;
        headerText = trackName;
        headerTrack = reader.fromCity + " - " + reader.toCity;
        TrackStats stats = new TrackStats();
        stats.setPoints(points);
        stats.compute();
        trackSummary.movingTime = lapSummary.movingTime = stats.getMovingMillis();
        trackSummary.totalTime = lapSummary.totalTime = stats.getDurationMillis();
        // The offline viewer's track panel shows the loaded file (its connection clears these first).
        loadedLength = stats.getDistance();
        loadedDuration = stats.getDurationText();
        loadedSpeed = stats.getAverageSpeedKmh();
        loadedSize = new File(path).length();
        loadedFirstLogSize = new File(base + ".kml").length();
        loadedSecondLogSize = new File(base + ".gpx").length();
        if (failure != null) throw failure;
    }

    /** Moving and total time of the loaded track, in ms. */
    public static class TimeSummary {
        public long movingTime, totalTime;
    }

    /** For the viewers: what could be read stays loaded, a failure is only logged. */
    public void loadTrackFile(String file) {
        try {
            readTrack(file, false);
        } catch (Exception e) {
            DebugLog.logError(logTag, "loadTrackFile " + file + ": " + e);
        }
    }

    /** Statistics of trackPoints; distance, speeds and climb are kept as header texts. */
    public TrackStats computeStats() {
        TrackStats stats = new TrackStats();
        stats.setPoints(trackPoints);
        stats.compute();
        distance = stats.getDistance();
        averageSpeed = stats.getAverageSpeedKmh();
        maxSpeed = stats.getMaxSpeedKmh() / 3.6;
        double up = 0, down = 0;
        for (int i = 1; i < trackPoints.size(); i++) {
            double d = trackPoints.get(i).altitude - trackPoints.get(i - 1).altitude;
            if (d > 0) up += d; else down -= d;
        }
        ascent = AppConfig.formatAltitude(up);
        descent = AppConfig.formatAltitude(down);
        trackInfo = stats.getDurationText();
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
        String[] s = summaryOf(points);
        writer.writeDocumentFooter(false, name, s[0], s[1], s[2], s[3], s[4], s[5],
                new ArrayList<GeoPosition>(marks), s[6], s[7], s[8], s[9], s[10], s[8], "", s[8]);
    }

    /**
     * The summary values of a converted track, from its points (the callers hand over their own
     * values in differing orders): duration, length (m), speed and max speed (km/h), first and
     * last position, start day and time (UTC), zone, end day and time.
     */
    private String[] summaryOf(List<GeoPosition> points) {
        TrackStats stats = new TrackStats();
        stats.setPoints(points);
        stats.compute();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), time = new SimpleDateFormat("HH:mm:ss");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        GeoPosition first = points.isEmpty() ? null : points.get(0), last = points.isEmpty() ? null : points.get(points.size() - 1);
        fromCity = nearestCity(first);
        toCity = nearestCity(last);
        Date start = first == null || first.time == null ? new Date() : first.time, end = last == null || last.time == null ? start : last.time;
        return new String[] {stats.getDurationText(), stats.getDistanceText(), stats.getAverageSpeedText(), stats.getMaxSpeedText(),
                first == null ? "" : first.formatCoords(), last == null ? "" : last.formatCoords(),
                day.format(start), time.format(start), new SimpleDateFormat("Z").format(start), day.format(end), time.format(end)};
    }

    public void writeGpx(List<GeoPosition> points, Collection<GeoPosition> marks, String file, String name,
            String info, String length, String speed, String max, String up, String down,
            String text, String device, String app, String user, String vehicle, String track, String options,
            String notes) {
        GpxTrackWriter writer = new GpxTrackWriter();
        writer.attach(this, new GpsErrorHandler(this));
        writer.open(true, false, file, name, category, text);
        writer.writeLocations(points);
        String[] s = summaryOf(points);
        writer.close(false, name, s[0], s[1], s[2], s[3], s[4], s[5], new ArrayList<GeoPosition>(marks),
                s[6], s[7], s[8], s[9], s[10], s[8], "", s[8]);
    }

    public void writeCsv(List<GeoPosition> points, Collection<GeoPosition> marks, String file) {
        CsvTrackWriter writer = new CsvTrackWriter();
        writer.attach(this, new GpsErrorHandler(this));
        writer.open(true, file);
        writer.elapsedMode = true;
        writer.writePois(points);
        writer.finish(new ArrayList<GeoPosition>(marks));
    }

    /** The point list after the KML document: one Placemark per waypoint. */
    public void writeKmlPoints(OutputStreamWriter writer, List<GeoPosition> points) throws IOException {
        for (GeoPosition p : points) {
            writer.write("<Placemark><name>" + xmlText(p.name) + "</name><description>" + xmlText(p.description)
                    + "</description><Point><coordinates>" + AppConfig.formatLatLng(p.longitude) + ","
                    + AppConfig.formatLatLng(p.latitude) + "," + AppConfig.formatAltitude(p.altitude)
                    + "</coordinates></Point>");
            // A geofence (radius, enter and exit action with their texts), as KmlHandler reads it back.
            if (p instanceof PositionMarker && ((PositionMarker) p).heading > 0) {
                PositionMarker m = (PositionMarker) p;
                writer.write("<radius>" + m.heading + "</radius><action_enter>" + m.category + "</action_enter><pars_enter>"
                        + m.provider2 + "</pars_enter><action_exit>" + m.comment + "</action_exit><pars_exit>" + m.label + "</pars_exit>");
            }
            writer.write("</Placemark>\n");
        }
    }

    private static String xmlText(String s) {
        return s == null ? null : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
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
        writer.write("<!-- POI: " + (points == null ? 0 : points.size()) + " -->\n");
        writer.write("<!-- Category: " + (category == null ? "" : category) + " -->\n");
        // The lines and pairs that TrackFileReader, parseTrackHeader and SegmentSummary read.
        writer.write("<!-- From: " + from + " To: " + to + " -->\n");
        writer.write("<!-- FromCity: " + fromCity + " ToCity: " + toCity + " -->\n");
        writer.write("<!-- FromUTC: " + startDate + "T" + startTime + "Z[" + tzo + "] ToUTC: " + endDate + "T" + endTime + "Z[" + tzo2 + "] -->\n");
        int trigger = Prefs.getKmlTrigger();
        writer.write("<!-- Trigger: " + trigger + " TimeTrigger: " + (trigger > 1000 ? trigger - 1000 : trigger > 100 ? trigger - 100 : 0)
                + " DistTrigger: " + (trigger < 100 ? trigger : 0) + " -->\n");
        writer.write("<!-- TimeOffset: " + refOffset + " -->\n");
        writer.write("<!-- Steps: " + stepCount + " -->\n");
        writer.write("<!-- MaxSpeed: " + (stdev == null || stdev.isEmpty() ? AppConfig.format2Decimal(maxSpeed) : stdev) + " -->\n");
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

    /** The log's distance over its duration, in km/h, as the status list and the panels show it. */
    public double getAvgSpeed() {
        if (logStartTime == null) return 0;
        double secs = (new Date().getTime() - logStartTime.getTime()) / 1000.0;
        return secs > 0 ? totalDistance / secs * 3.6 : 0;
    }

    public double getMovingAvgSpeed(int minSpeed) {
        return getAvgSpeed();
    }

    /** The highest speed of the log's fixes (kept in m/s, as they carry it), in km/h. */
    public double getMaxSpeed() {
        return maxSpeed * 3.6;
    }

    public double getSpeed(int index) {
        return getAvgSpeed();
    }

    /** The loaded track's average speed in km/h. */
    public double getTrackSpeed(int index) {
        return loadedSpeed;
    }

    public String getStops() {
        return "" + waypoints.size();
    }

    public String getTrackName() {
        return logging ? logFileName : trackName;
    }

    /** [display name, full path] of a new "<date>_<name><ext>" file in the storage folder. */
    public static String[] buildTargetPath(String name, String ext, String folder) {
        String base = new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new Date()) + "_" + name;
        File dir = folder == null || folder.length() == 0 ? Prefs.getStorageDir() : new File(Prefs.getStorageDir(), folder);
        dir.mkdirs();
        return new String[] {base, new File(dir, base + ext).getPath()};
    }

    // ---- GPS standby, reactivation and fix state

    public boolean deactivationScheduled, checkActivateOnce, accelMode, running = true;
    public GregorianCalendar lastPositionTime = new GregorianCalendar();
    public GregorianCalendar lastMoveTime = new GregorianCalendar();
    public GregorianCalendar lastActivationTime = new GregorianCalendar();
    public GregorianCalendar lastPositionWritten;
    public PositionMarker refPosition, accelRef;
    public int stepCount, refSteps, stepCountAtStandby;
    public long accelElapsed, deactivateTime, idleTime, timeSinceLastPosition;
    public TimeSource gpsDeactivatedTime;
    public Date gpsStartTime, gpsStartedTime;
    public boolean gpsOn, gpsRunning, standby;

    /** Seconds since GPS was last switched on. */
    public double elapsedSeconds() {
        return (new GregorianCalendar().getTimeInMillis() - lastActivationTime.getTimeInMillis()) / 1000.0;
    }

    /** The category trigger of the running log (see LocationHandler for its encoding). */
    public int getLogInterval() {
        return (int) activeTrigger();
    }

    /** A fix that shows movement: it becomes the new reference for stops and standby. */
    public static void requestFix(GPSService service, AdvLocation loc) {
        service.refPosition = new PositionMarker(loc);
        service.refSteps = service.stepCount;
        service.lastMoveTime = new GregorianCalendar();
    }

    public static void requestFixReason(GPSService service, AdvLocation loc, String reason) {
        service.accelRef = new PositionMarker(loc);
        service.lastMoveTime = new GregorianCalendar();
        service.accelMode = false;
        logEvent("fix " + reason);
    }

    public static void recordDeactivate(String reason) {
        logEvent("deactivate " + reason);
    }

    public static void logEvent(String text) {
        DebugLog.logDebug(logTag, text);
    }

    public static void logFixState(String text) {
        DebugLog.logDebug(logTag, "fix state: " + text);
    }

    public void logState(String text) {
        eventLog.log(ToastMode.debug, "<b>State: </b>" + text + " gps: " + gpsActive + " log: " + logging);
    }

    /** No movement for one stop time: GPS goes off until the accelerometer or a step wakes it. */
    public void enterStandby() {
        if (standby) return;
        standby = true;
        stepCountAtStandby = stepCount;
        accelMode = true;
        deactivateGps("standby");
    }

    public void stopStandby() {
        if (!standby) return;
        standby = false;
        accelMode = false;
        lastMoveTime = new GregorianCalendar();
        if (!gpsActive) activateGps("move");
    }

    public void resetAccel() {
        accelMode = false;
        accelRef = null;
        lastMoveTime = new GregorianCalendar();
    }

    public void deactivateGpsNow(String reason, boolean real) {
        deactivationScheduled = false;
        deactivateGps(reason);
        gpsDeactivatedTime = getCurrentTime();
    }

    public void deactivateWithReason(String reason, boolean real) {
        logState("deactivate " + reason);
        deactivateGpsNow(reason, real);
    }

    /** Switches GPS back on after standby or a timed deactivation. */
    public void reactivate() {
        standby = false;
        gpsDeactivatedTime = null;
        activateGps("reactivate");
    }

    /** GPS is wanted while logging, tracking is requested or background GPS is set. */
    public void checkActivateGps() {
        if (!gpsActive && (logging || trackingRequested || Prefs.prefs_backgroundgps || activeClients > 0))
            reactivate();
    }

    public void checkGpsState() {
        gpsRunning = gpsActive;
        logState("check");
    }

    public void updateTimes(AdvLocation loc, GregorianCalendar now) {
        lastPositionTime = now;
        lastFixTime = loc.getTime();
        lastFixDate = new Date(loc.getTime());
        if (logStartTime != null) trackTime = now.getTimeInMillis() - logStartTime.getTime();
    }

    public void resetSession() {
        refPosition = null;
        accelRef = null;
        stepCountAtStandby = 0;
        lastStopTime = new GregorianCalendar();
    }

    public void setStatusFlag(boolean flag) { statusChanged = flag; }
    public void setRecordFlag(boolean flag) { recordChanged = flag; }
    public void setUpdateFlag(boolean flag) { updateChanged = flag; }
    public boolean statusChanged, recordChanged, updateChanged;

    public TimeSource getGpsTime() {
        return new TimeSource(android.os.SystemClock.elapsedRealtime() + gpsTimeOffset, "gps");
    }

    public Date getTimestamp() { return currentDate(); }
    public TimeSource getLastFixTime() { return new TimeSource(lastFixTime, "fix"); }
    public TimeSource touchNmeaTimeout() { lastNmeaTime = currentDate(); return lastNmeaTime; }
    public TimeSource lastNmeaTime;
    public long lastFixTime;

    /** A fix time is believed when it lies within a day of the device clock. */
    public boolean isValidTime(long time) {
        return Math.abs(time - System.currentTimeMillis()) < 24L * 3600 * 1000;
    }

    // ---- NMEA

    /** A proprietary sentence "$<body>*<checksum>" for the app's own events. */
    public static String buildNmea(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) sum ^= body.charAt(i);
        return "$" + body + "*" + String.format("%02X", sum);
    }

    public static String toNmeaSentence(String body) {
        return buildNmea(body);
    }

    public String buildNmea(android.location.GpsStatus status, int fix) {
        return (nmeaLog == null ? new NmeaLogger() : nmeaLog).buildSatelliteSentences(status, fix);
    }

    /** One NMEA line into the log of its source (".bt" file for Bluetooth in dual mode). */
    public void handleNmea(String line, LocationSource2 source) {
        OutputStreamWriter w = source == LocationSource2.Bluetooth && nmeaBtWriter != null ? nmeaBtWriter : nmeaWriter;
        if (w == null || loggingPaused) return;
        try {
            w.write(line + "\n");
            w.flush();
        } catch (IOException e) {
            DebugLog.logErrorWithTrace(logTag, "NMEA", e);
        }
    }

    public void addNmeaLine(String line, LocationSource2 source) {
        handleNmea(line, source);
    }

    // ---- Sending: SMS, e-mail and the queue

    public void sendSms(String number, String text) {
        try {
            android.telephony.SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
            smsStatus = "sent " + new Date();
        } catch (Exception e) {
            smsStatus = e.toString();
            DebugLog.logErrorWithTrace(logTag, "sendSms", e);
        }
    }

    /** Queues an e-mail; the send queue thread delivers it. */
    public void sendEmail(String subject, String text) {
        QueuedTask task = new QueuedTask("SendEMail");
        task.subject = subject;
        task.message = text;
        taskQueue.offer(task);
        lastMailTime = new Date();
        refreshState();
    }

    /** Stops the log and queues it for sending with the report as its mail text. */
    public void sendReport(String subject, String text) {
        File file = finishLog(null, null, false, true);
        if (file != null) {
            QueuedTask task = new QueuedTask(file.getParent(), file.getName(), file.getPath() + ".txt", file.getPath() + ".kml", file.getPath() + ".gpx");
            task.subject = subject;
            task.message = text;
            taskQueue.offer(task);
        } else {
            sendEmail(subject, text);
        }
    }

    public void sendStatus() {
        sendEmail("Status " + android.os.Build.MODEL, getServiceInfo());
    }

    public String getServiceInfo() {
        return (logging ? "Logging: " + logFileName + (loggingPaused ? " (paused)" : "") : "Not logging")
                + "\nGPS: " + (gpsActive ? "on" : "off") + "\nDistance: " + AppConfig.formatDistance(totalDistance)
                + "\nQueue: " + taskQueue.size() + "\nClients: " + activeClients;
    }

    // ---- Category, trigger, settings

    public void setCategory(String cat) {
        category = currentCategory = liveCategory = cat;
        Prefs.prefs_last_cat = cat;
        Prefs.loadCategoryTriggers(cat);
        refreshState();
    }

    public void changeCategory(String cat) {
        setCategory(cat);
    }

    /** Overrides the running category's trigger with the one chosen under the given key. */
    public void setTrigger(String key) {
        reloadSettings();
    }

    public void reloadSettings() {
        Prefs.loadPreferences();
        startPlayServices();
        if (playServices != null) handler.post(geofenceSetupTask);
        if (category != null) Prefs.loadCategoryTriggers(category);
        if (Prefs.prefs_backgroundgps || logging) checkActivateGps();
        updateNotification(logging);
    }

    public void reloadConfig() throws IOException {
        downloadRemoteConfig();
        reloadSettings();
    }

    public void changeProfile(String profile) {
        getSharedPreferences(PrefsProvider.getProfilesInfoPrefsName(this), 0).edit().putString("active_profile", profile).commit();
        reloadSettings();
    }

    public void speak(String text) {
        if (ttsReady) tts.speak(text, TextToSpeech.QUEUE_ADD, null);
        else {
            speechQueue.offer(text);
            if (tts == null) tts = new TextToSpeech(this, new TtsInitListener(this));
        }
    }

    /** Ends the service: the log is closed and the service stops itself. */
    public void shutdown() {
        running = false;
        if (logging) stopLogging(null, null);
        stopSelf();
    }

    public void exitOnIdle() {
        shutdown();
    }

    public void updateServiceState(boolean idle) {
        idleState = idleSince != null;
    }
    public boolean idleState;

    public void updateWakeLock(boolean force) {
        android.os.PowerManager pm = (android.os.PowerManager) getSystemService(Context.POWER_SERVICE);
        if (logging && wakeLock == null) {
            wakeLock = pm.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, "ugl:log");
            wakeLock.acquire();
        } else if (!logging && wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
    android.os.PowerManager.WakeLock wakeLock;

    public final GPSService pressureMonitor = this;

    /** Barometric altitude (AppConfig.lastBearing) of the pressure against the reference pressure (both hPa). */
    public void altitudeFromPressure(float reference, double pressure) {
        AppConfig.lastBearing = 44330 * (1 - Math.pow(pressure / reference, 1 / 5.255));
    }

    // ---- POIs, places and geocoding

    public final GPSService poiStore = this;
    public String poiKmlPath, logPoiPath, poiCategories;
    public boolean poiLoaded, useVisited = true; // savePoint keeps places in visitedPois
    public List<GeoPosition> inventory = pois;
    public List<GeoPosition> visitedPois = trackPois;
    public List<GeoPosition> placesList = new ArrayList<GeoPosition>();
    public List<GeoPosition> logPois = trackPois;
    public HashMap<String, PoiGroup> userPoiGroups = new HashMap<String, PoiGroup>();
    public HashMap<String, PoiGroup> poiGroups = userPoiGroups;
    public HashMap<String, PoiGroup> billingListener = userPoiGroups;
    public HashMap<String, PoiGroup> placesPoiGroups = new HashMap<String, PoiGroup>();
    public HashMap<String, PoiGroup> licenseChecking = placesPoiGroups;
    public DbAdapter database;

    /** Reads a POI file (KML, GPX or CSV) into the main POIs. */
    public void loadPois(String file, List<GeoPosition> into, String categories, List<GeoPosition> lines,
            HashMap<String, List<GeoPosition>> styles, HashMap<String, List<GeoPosition>> styleMap) {
        if (!new File(file).exists()) return;
        List<GeoPosition> target = into == null ? pois : into;
        List<GeoPosition> points = new ArrayList<GeoPosition>();
        List<GeoPosition> marks = new ArrayList<GeoPosition>();
        com.torreza.trackimport.TrackFileReader reader = new com.torreza.trackimport.TrackFileReader();
        try {
            if (file.endsWith(".gpx"))
                reader.readGpx(file, points, marks, new HashMap<String, List<GeoPosition>>(), new HashMap<String, List<GeoPosition>>(), false, new java.util.LinkedHashMap<String, ArrayList<String>>());
            else if (file.endsWith(".csv"))
                reader.readCsv(file, points, marks);
            else
                reader.readKml(file, points, marks, new HashMap<String, List<GeoPosition>>(), new HashMap<String, List<GeoPosition>>(), true, new java.util.LinkedHashMap<String, ArrayList<String>>());
        } catch (Exception e) {
            DebugLog.logErrorWithTrace(logTag, "loadPois " + file, e);
        }
        synchronized (target) {
            for (GeoPosition p : marks) target.add(PositionMarker.fromPosition(p));
        }
        if (lines != null) lines.addAll(points);
    }

    /** Every file in UserPOIs becomes a POI group of its own, named after the file. */
    public void loadUserPois(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isFile() && f.getName().matches(".*\\.(kml|gpx|csv)$")) loadOverlays(f);
        }
    }

    public void loadOverlays(File file) {
        if (file.isDirectory()) { // the overlay folder: its files, without the overlay (overlayName) just switched off
            if (overlayName != null && !new File(file, overlayName).exists()) {
                synchronized (userPoiGroups) {
                    userPoiGroups.remove(overlayName);
                }
                layers("UserPOI").remove(overlayName);
            }
            loadUserPois(file);
            return;
        }
        PoiGroup group = new PoiGroup();
        loadPois(file.getPath(), group.positions, null, group.positions, null, null);
        synchronized (userPoiGroups) {
            userPoiGroups.put(file.getName(), group);
        }
        setLayerVisible("UserPOI", file.getName(), true);
    }

    /** Saves a point as main POI (target 0 or 1) and as track POI (0 or 2), then stores the POIs. */
    public void savePoint(Location loc, int target, String name, boolean atFix) {
        PositionMarker marker = PositionMarker.fromLocation(loc);
        marker.name = name;
        marker.time = new Date();
        if (target == 0 || target == 1) {
            synchronized (pois) {
                pois.add(marker);
            }
        }
        if (target == 0 || target == 2) {
            // Each list has a marker of its own: the POI manager keeps a marker's row in it (extras).
            if (target == 0) marker = new PositionMarker(marker);
            synchronized (trackPois) {
                trackPois.add(marker);
            }
            if (logging) addLogEntry(loc, 2, name, false, 0, true, false);
        }
        try {
            savePois();
        } catch (IOException e) {
            DebugLog.logErrorWithTrace(logTag, "savePois", e);
        }
    }

    /** Main POIs go to poi.kml, the track's POIs to files/log_poi.kml. */
    public void savePois() throws IOException {
        writePoiFile(poiKmlPath, pois);
        writePoiFile(logPoiPath, trackPois);
    }

    void writePoiFile(String path, List<GeoPosition> points) throws IOException {
        if (path == null) return;
        OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(path));
        w.write("<?xml version=\"1.0\" ?>\n<kml xmlns=\"http://earth.google.com/kml/2.0\">\n<Document>\n");
        synchronized (points) {
            writeKmlPoints(w, points);
        }
        w.write("</Document>\n</kml>\n");
        w.close();
    }

    public void initPois() {
        if (logPoiPath != null) loadPois(logPoiPath, trackPois, null, null, null, null);
        initPoiLayers();
        geofenceReady = true;
    }

    public void initPoiLayers() {
        for (String name : new String[] {"Main POIs", "User POIs", "Track POIs", "City POIs"})
            if (!layerContains("UserPOI", name)) setLayerVisible("UserPOI", name, true);
        if (!layerContains("PlacesPOI", "Places POIs")) setLayerVisible("PlacesPOI", "Places POIs", true);
        synchronized (placesPoiGroups) {
            if (!placesPoiGroups.containsKey("Places POIs")) {
                PoiGroup search = new PoiGroup();
                search.positions.add(placesSearch);
                placesPoiGroups.put("Places POIs", search);
            }
        }
    }

    /** The places list's "Search Places Online" entry; it stands at the last position set. */
    public final GeoPosition placesSearch = new GeoPosition("Search Places Online", 0, 0);

    public void updatePoiLayers() {
        showMainPois = isLayerVisible("UserPOI", "Main POIs");
        showUserPois = isLayerVisible("UserPOI", "User POIs");
        showTrackPois = isLayerVisible("UserPOI", "Track POIs");
        showCityPois = isLayerVisible("UserPOI", "City POIs");
        showPlacesPois = isLayerVisible("PlacesPOI", "Places POIs");
    }

    public boolean showMainPois = true, showUserPois = true, showTrackPois = true, showCityPois = true, showPlacesPois = true;

    // Layer visibility, kept per group ("UserPOI", "PlacesPOI") and layer name.
    public HashMap<String, HashMap<String, Boolean>> debugToggleItem = new HashMap<String, HashMap<String, Boolean>>();

    HashMap<String, Boolean> layers(String group) {
        HashMap<String, Boolean> map = debugToggleItem.get(group);
        if (map == null) {
            map = new HashMap<String, Boolean>();
            debugToggleItem.put(group, map);
        }
        return map;
    }

    public void setLayerVisible(String group, String name, boolean visible) {
        layers(group).put(name, visible);
    }

    public void setLayerSelection(String group, String name, boolean visible) {
        setLayerVisible(group, name, visible);
    }

    public boolean isLayerVisible(String group, String name) {
        Boolean b = layers(group).get(name);
        return b == null || b;
    }

    /** Null when the layer is unknown. */
    public Boolean isLayerVisible(String name, Boolean userLayer) {
        return layers(userLayer ? "UserPOI" : "PlacesPOI").get(name);
    }

    public Boolean isPlacesLayerVisible(String name) {
        return layers("PlacesPOI").get(name);
    }

    public boolean layerContains(String group, String name) {
        return layers(group).containsKey(name);
    }

    public boolean isLayerSelected(String name) { return isLayerVisible("UserPOI", name); }
    public boolean isCollectionVisible(String name) { return isLayerVisible("UserPOI", name); }
    public boolean isGroupVisible(String name) { return isLayerVisible("UserPOI", name); }
    public boolean isPoiGroupVisible(String name) { return isLayerVisible("UserPOI", name); }
    public boolean isPlacesLayerSelected(String name) { return isLayerVisible("PlacesPOI", name); }
    public boolean isPlacesCollectionVisible(String name) { return isLayerVisible("PlacesPOI", name); }

    /** All POIs the service knows: main, track, places and every user group. */
    List<GeoPosition> allPois() {
        List<GeoPosition> all = new ArrayList<GeoPosition>();
        synchronized (pois) { all.addAll(pois); }
        synchronized (trackPois) { all.addAll(trackPois); }
        synchronized (placesList) { all.addAll(placesList); }
        synchronized (userPoiGroups) {
            for (PoiGroup g : userPoiGroups.values()) all.addAll(g.positions);
        }
        return all;
    }

    public PositionMarker findPoi(String name) {
        for (GeoPosition p : allPois())
            if (p.name != null && p.name.equalsIgnoreCase(name)) return PositionMarker.fromPosition(p);
        return null;
    }

    public PositionMarker findPoi(GeoPosition pos) { return findNearestPoi(pos.latitude, pos.longitude); }

    public PositionMarker findNearestPoi(double lat, double lon) {
        GeoPosition best = null;
        double bestDist = Double.MAX_VALUE;
        for (GeoPosition p : allPois()) {
            double d = AppConfig.haversineDistance(lat, lon, p.latitude, p.longitude, "meter");
            if (d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best == null ? null : PositionMarker.fromPosition(best);
    }

    public PositionMarker findPositionMarker(GeoPosition pos) { return findNearestPoi(pos.latitude, pos.longitude); }

    /** A POI within 50 m of the point, else null. */
    public PositionMarker findMarkerAt(double lat, double lon) {
        PositionMarker p = findNearestPoi(lat, lon);
        return p != null && AppConfig.haversineDistance(lat, lon, p.latitude, p.longitude, "meter") < 50 ? p : null;
    }

    /** The nearest POI that has not been passed yet (more than 50 m away). */
    public PositionMarker findNextPoi(GeoPosition pos) {
        GeoPosition best = null;
        double bestDist = Double.MAX_VALUE;
        for (GeoPosition p : allPois()) {
            double d = AppConfig.haversineDistance(pos.latitude, pos.longitude, p.latitude, p.longitude, "meter");
            if (d > 50 && d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best == null ? null : PositionMarker.fromPosition(best);
    }

    /** Cities of the database within half a degree, nearest first. */
    public List<LocationInfo> getNearbyCities(double lat, double lon) {
        return cities(database == null ? null : database.getCitiesBetween(lat - 0.5, lat + 0.5, lon - 0.5, lon + 0.5), lat, lon);
    }

    /** The cities of the cursor, nearest to the point first. */
    List<LocationInfo> cities(android.database.Cursor c, double lat, double lon) {
        List<LocationInfo> result = new ArrayList<LocationInfo>();
        if (c == null) return result;
        while (c.moveToNext()) {
            LocationInfo info = new LocationInfo();
            info.title = info.description = c.getString(1);
            info.latitude = c.getDouble(2);
            info.longitude = c.getDouble(3);
            info.address = c.getString(5);
            result.add(info);
        }
        c.close();
        final double la = lat, lo = lon;
        java.util.Collections.sort(result, new java.util.Comparator<LocationInfo>() {
            public int compare(LocationInfo a, LocationInfo b) {
                return Double.compare(AppConfig.haversineDistance(la, lo, a.latitude, a.longitude, "meter"),
                        AppConfig.haversineDistance(la, lo, b.latitude, b.longitude, "meter"));
            }
        });
        return result;
    }

    /** Cities of the database whose name contains the text (DbAdapter.getCitiesByName), nearest first. */
    public List<LocationInfo> searchLocations(String text, double lat, double lon) {
        return cities(database == null ? null : database.getCitiesByName(text), lat, lon);
    }

    /** The nearest city of the point, or the bare coordinates in the phone's time zone when none is near. */
    public LocationInfo getLocationInfo(double lat, double lon) {
        List<LocationInfo> cities = getNearbyCities(lat, lon);
        if (!cities.isEmpty()) return cities.get(0);
        LocationInfo info = new LocationInfo();
        info.latitude = lat;
        info.longitude = lon;
        info.title = info.description = AppConfig.formatLatLng(lat) + ", " + AppConfig.formatLatLng(lon);
        info.address = java.util.TimeZone.getDefault().getID();
        return info;
    }

    public LocationInfo getLocationInfo(GeoPosition pos) { return getLocationInfo(pos.latitude, pos.longitude); }
    /** The position's nearest city, and its closest POI (scale) among the service's POIs. */
    public LocationInfo lookupLocationInfo(GeoPosition pos, ConnectionMode mode, boolean force) {
        synchronized (pois) {
            pos.scale = (PositionMarker) AppConfig.findNearestPoint(this, pois, true, pos.latitude, pos.longitude);
        }
        return getLocationInfo(pos);
    }
    public LocationInfo lookupGeocode(GeoPosition pos, ConnectionMode mode, boolean force) { return getLocationInfo(pos); }
    public LocationInfo findLocation(GeoPosition pos, ConnectionMode mode, boolean force) { return getLocationInfo(pos); }
    public String getPlaceName(GeoPosition pos) { return getLocationInfo(pos).title; }

    /** The summary's FromCity and ToCity: the nearest cities of the first and last point. */
    public String fromCity = "", toCity = "";

    public String nearestCity(GeoPosition p) {
        List<LocationInfo> cities = p == null ? null : getNearbyCities(p.latitude, p.longitude);
        return cities == null || cities.isEmpty() ? "" : cities.get(0).title;
    }

    /** Opens the city database and fills an empty one from the raw city lists (name, lat, lon, type, time zone a line). */
    public void loadCities() {
        if (database == null) database = new DbAdapter(this).open();
        dataSource = database.countCities() > 0 ? "database" : "raw city lists";
        if (database.countCities() > 0) return;
        for (int res : new int[] {R.raw.cities_1, R.raw.cities_2, R.raw.cities_3, R.raw.cities_4, R.raw.cities_5}) {
            try (BufferedReader in = new BufferedReader(new java.io.InputStreamReader(getResources().openRawResource(res), "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = line.split("\t");
                    if (f.length >= 5) database.insertCity(f[0], Double.parseDouble(f[1]), Double.parseDouble(f[2]), Integer.parseInt(f[3]), f[4]);
                }
            } catch (IOException e) {
                DebugLog.logErrorWithTrace(logTag, "loadCities", e);
            }
        }
    }

    public void reloadDatabase(boolean recreate, boolean info) {
        if (database != null && recreate) database.recreate();
        loadCities();
    }

    // ---- Bluetooth GPS (receive), NMEA forwarding (send) and the NMEA file provider

    public BluetoothDevice btReceiveDevice, btSendDevice, bluetoothDevice;
    public BluetoothSocket btReceiveSocket, btSendSocket;
    public BluetoothServerSocket btServerSocket;
    public BufferedReader btReader;
    public InputStream btInputStream;
    public OutputStream btOutputStream;
    public boolean btReceiveRunning, btReceiveConnected, btReceiveAborted, bluetoothConnected;
    public int btAdapterState, bluetoothState;
    public final GPSService btConnector = this;
    public MockGps mockProvider;
    NmeaParser nmeaParser;
    BufferedReader fileProvider;

    /** Reads the Bluetooth GPS on the receive thread until the link ends; the service handler parses each line. */
    public final Runnable btReadTask = new Runnable() {
        public void run() {
            BufferedReader reader = btReader;
            try {
                String line;
                while (reader != null && (line = reader.readLine()) != null) {
                    final String sentence = line;
                    handler.post(new Runnable() {
                        public void run() {
                            nmeaParser.parseSentence(sentence, LocationSource2.Bluetooth);
                        }
                    });
                }
            } catch (IOException e) {
                DebugLog.logErrorWithTrace("BTr", "read", e);
            }
        }
    };

    /** Looks up the paired devices named in the settings; starts the links when asked. */
    public void initBluetooth(boolean connect) {
        if (bluetoothAdapter == null || !Prefs.prefs_bt_support) return;
        btAdapterState = bluetoothAdapter.getState();
        try {
            if (!Prefs.prefs_bt_address_server.equalsIgnoreCase(""))
                btReceiveDevice = bluetoothDevice = bluetoothAdapter.getRemoteDevice(Prefs.prefs_bt_address_server.toUpperCase());
            if (!Prefs.prefs_bt_address_client.equalsIgnoreCase(""))
                btSendDevice = bluetoothAdapter.getRemoteDevice(Prefs.prefs_bt_address_client.toUpperCase());
        } catch (IllegalArgumentException e) {
            DebugLog.logErrorWithTrace("BT", "address", e);
        }
        if (Prefs.prefs_bt_mock && mockProvider == null) {
            mockProvider = new MockGps();
            mockProvider.listener = new GpsErrorHandler(this);
        }
        if (nmeaParser == null) {
            nmeaParser = new NmeaParser();
            nmeaParser.gpsService = this;
            nmeaParser.positionListener = new GpsEventListener(this);
        }
        if (connect) reconnectBluetooth(true);
    }

    /** Starts the receive and send threads that are not running yet. */
    public void reconnectBluetooth(boolean force) {
        if (bluetoothAdapter == null || !Prefs.prefs_bt_support) return;
        if (btReceiveDevice == null && btSendDevice == null) {
            initBluetooth(false);
        }
        btAdapterState = bluetoothAdapter.getState();
        if (btReceiveDevice != null && !btReceiveRunning && (force || !btReceiveAborted)) {
            btReceiveRunning = true;
            new BluetoothReceiveThread(this, Prefs.prefs_bt_address_server).start();
        }
        if (btSendDevice != null && btOutputStream == null && !btSendRunning) {
            btSendRunning = true;
            new BluetoothSendThread(this, Prefs.prefs_bt_address_client).start();
        }
        bluetoothConnected = btReceiveConnected;
    }
    boolean btSendRunning;

    public void enableBluetoothScan(boolean on) {
        if (on) initBluetooth(false);
    }

    public void setDiscovery(boolean on) {
        if (bluetoothAdapter == null || !Prefs.prefs_bt_support) return;
        try {
            if (on) bluetoothAdapter.startDiscovery();
            else bluetoothAdapter.cancelDiscovery();
        } catch (SecurityException e) {
            DebugLog.logErrorWithTrace("BT", "discovery", e);
        }
    }

    public void disconnectBtReceive() {
        handler.removeCallbacks(btReadTask);
        try {
            if (btReceiveSocket != null) btReceiveSocket.close(); // ends a read that waits on the link
            if (btReader != null) btReader.close();
        } catch (IOException e) {
            DebugLog.logErrorWithTrace("BTr", "close", e);
        }
        btReader = null;
        btInputStream = null;
        btReceiveSocket = null;
        btReceiveConnected = bluetoothConnected = false;
    }

    /** Bluetooth was switched off: both links are dropped. */
    public void onBluetoothOff(GPSService service) {
        handleBtError(false);
    }

    public void onBtReceiveStopped() {
        bluetoothConnected = false;
        handler.post(new Runnable() { // from the receive thread: the GPS is switched on on the service's thread
            public void run() {
                checkActivateGps();
            }
        });
    }

    public void resetBtSend(boolean retry) {
        btOutputStream = null;
        btSendSocket = null;
        btSendRunning = false;
        if (retry) handler.postDelayed(new Runnable() {
            public void run() {
                reconnectBluetooth(false);
            }
        }, 5000);
    }

    public void resetBt(boolean retry) {
        resetBtSend(retry);
    }

    public void handleBtError(boolean retry) {
        disconnectBtReceive();
        resetBtSend(retry);
    }

    /** Replays the NMEA file of the file provider, one sentence per check. */
    public void updateFileProvider() {
        try {
            if (fileProvider == null) fileProvider = new BufferedReader(new java.io.FileReader(PrefsProvider.getActiveSharedPreferences(this).getString("prefs_file_provider_path", "")));
            String line = fileProvider.readLine();
            if (line == null) {
                fileProvider.close();
                fileProvider = null;
            } else if (fo != null) {
                fo.processNmea(line + "\r\n", false);
            }
        } catch (IOException e) {
            DebugLog.logErrorWithTrace(logTag, "file provider", e);
            fileProvider = null;
        }
    }

    /** A track file shown instead of the live track. */
    public void changeSource(String source) {
        loadTrackFile(source);
        fire(stoppedEvent, source);
    }

    // ---- Screens: clients in the foreground and their refreshes

    public int foregroundClients;
    public boolean uiActive;

    public void onClientBound() { serviceStarted = true; }
    /** A screen came to the front: GPS stays on, or comes back on after the screens had left. */
    public void onClientResume() {
        foregroundClients++;
        deactivationScheduled = false;
        if (!gpsActive) handler.post(new ReactivateTask(this));
    }

    /** The last screen left: without a log or background GPS, GPS goes off after 10 s (unless a screen returns). */
    public void onClientPause() {
        if (foregroundClients > 0) foregroundClients--;
        if (foregroundClients == 0 && !logging && !Prefs.prefs_backgroundgps) {
            deactivationScheduled = true;
            handler.postDelayed(new DeactivateGpsTask(this), 10000);
        }
    }
    public void resumeUpdates() { uiActive = true; onClientResume(); }
    public void pauseUpdates() { uiActive = false; onClientPause(); }
    public void stopRefresh() { uiActive = false; }
    public void prepare() { uiActive = true; }
    public void updateTimer() { updateNotification(logging); }
    public void resetTimeout() { idleSince = null; }

    public void registerActivity(boolean bind, XYChartBuilder chart) { onClientResume(); }
    public void unregisterActivity(XYChartBuilder chart) { onClientPause(); }
    public void attachClient(boolean bind, MapViewerV2 viewer) { boundActivity = viewer; onClientResume(); }
    public void detachClient(MapViewerV2 viewer) { if (boundActivity == viewer) boundActivity = null; onClientPause(); }
    public void attachMapViewer(boolean bind, MapViewer viewer) { mapViewer = viewer; onClientResume(); }
    public void attachViewer(boolean bind, MapViewerOfflineNew viewer) { activeViewer = viewer; onClientResume(); }

    /**
     * The toolbar over other windows while the service runs, where the system lets the app draw
     * over them: start/stop (with dialogs), pause/resume, mark, the main screen's More menu and
     * Rotate, which stands the bar upright; a long press on Rotate turns the icons by 45 degrees.
     * Its edge drags it.
     */
    public void refreshToolbar() {
        android.view.WindowManager wm = (android.view.WindowManager) getSystemService(WINDOW_SERVICE);
        if (overlayView != null) wm.removeView(overlayView);
        android.widget.LinearLayout bar = new android.widget.LinearLayout(this);
        bar.setOrientation(iconsRotated ? android.widget.LinearLayout.VERTICAL : android.widget.LinearLayout.HORIZONTAL);
        bar.setPadding(16, 16, 16, 16);
        bar.setBackgroundColor(0x80000000);
        int[][] buttons = {{R.string.StartLog, R.id.toolbar_start, android.R.drawable.ic_media_play},
                {R.string.PauseLog, R.id.toolbar_pause, android.R.drawable.ic_media_pause},
                {R.string.Mark, R.id.toolbar_mark, android.R.drawable.ic_menu_myplaces},
                {R.string.MoreMenu, R.id.toolbar_more, android.R.drawable.ic_menu_more},
                {R.string.Rotate, R.id.toolbar_rotate, android.R.drawable.ic_menu_rotate}};
        for (int[] b : buttons) {
            android.widget.ImageButton button = new android.widget.ImageButton(this);
            button.setId(b[1]);
            button.setImageResource(b[2]);
            button.setContentDescription(getString(b[0]));
            button.setRotation(iconRotation * 45);
            button.setOnClickListener(new ToolbarClickListener(this, b[0]));
            button.setOnLongClickListener(new ToolbarLongClickListener(this, b[0]));
            bar.addView(button);
        }
        bar.setOnTouchListener(new DragTouchListener(this));
        android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams(-2, -2,
                android.os.Build.VERSION.SDK_INT >= 26 ? android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : android.view.WindowManager.LayoutParams.TYPE_PHONE,
                android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, android.graphics.PixelFormat.TRANSLUCENT);
        params.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
        overlayView = bar;
        try {
            wm.addView(bar, params);
        } catch (RuntimeException e) {
            overlayView = null; // drawing over other apps is not allowed
        }
    }

    /** After the POIs changed: they are stored and the notification shows the new state. */
    public void refreshMenuTitles() throws IOException {
        savePois();
        updateNotification(logging);
    }

    // ---- Notification

    public Notification serviceNotification;

    /** The foreground notification of the service, built once. */
    public void prepareNotification() {
        if (serviceNotification != null) return;
        android.app.PendingIntent open = android.app.PendingIntent.getActivity(this, 0, new Intent(this, GPS.class),
                android.app.PendingIntent.FLAG_IMMUTABLE);
        serviceNotification = new Notification.Builder(this).setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.app_name)).setContentIntent(open).setOngoing(true).build();
    }

    public void resetNotification() {
        if (serviceNotification != null) serviceNotification.flags = Notification.FLAG_ONGOING_EVENT;
    }

    // ---- Network and system

    android.net.NetworkInfo activeNetwork() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isOnline() {
        android.net.NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean isBackgroundDataEnabled() {
        android.net.NetworkInfo info = activeNetwork();
        return info != null && info.isAvailable();
    }

    public String getNetworkInfo() {
        android.net.NetworkInfo info = activeNetwork();
        return info == null ? "offline" : info.getTypeName() + " " + (info.isConnected() ? "connected" : info.getState());
    }

    public String getSensorStatus() {
        return "GPS: " + (gpsActive ? "on" : "off") + (standby ? " (standby)" : "") + "   BT: "
                + (bluetoothConnected ? btReceiveStatus : "-") + "   Steps: " + stepCount;
    }

    public String getDebugComment() {
        return DebugLog.isDebugEnabled() ? " fix:" + fixValid + " sats:" + satsUsed : "";
    }

    public String getActivityStats(boolean recognized) {
        return "" + (recognized ? recognizedCounts : activityCounts);
    }

    public static String getMoonInfo(Date date, double lat, double lon, double alt, java.util.TimeZone zone) {
        // Days since the new moon of 2000-01-06 18:14 UTC, over the synodic month.
        double days = (date.getTime() - 947182440000L) / 86400000.0;
        double phase = ((days % 29.530588853) + 29.530588853) % 29.530588853;
        return "Moon: " + Math.round(phase) + " d (" + Math.round(50 * (1 - Math.cos(2 * Math.PI * phase / 29.530588853))) + "%)";
    }

    /** The UI's current position, used for the nearest city and POI rows. */
    public void updatePosition(GeoPosition pos) {
        lastPosition = pos;
    }

    public void setLocation(Location loc) {
        lastPosition = new GeoPosition(loc);
        placesSearch.setPosition(loc.getLatitude(), loc.getLongitude(), 0, null);
    }

    /** Called by FusionLocationListener after each fused fix; the next status refresh shows it. */
    public void refreshLocation(String provider, String reason) {
        lastUpdate = new Date();
    }

    public void refreshFixState() {
        lastUpdate = new Date();
    }

    /** A Bluetooth GPS's status (GpsEventListener's bt values) becomes the fix values that the rows read. */
    public void updateFromStatus(String foregroundStart) {
        satsUsed = btStatus;
        satsInView = btErrorNo;
        fixQuality = btProvider;
        pdop = btAccuracy;
        hdop = btTime;
        vdop = btText;
        dgpsAge = foregroundStart;
        dgpsStationId = btBackgroundStart;
        lastUpdate = new Date();
    }

    public void updateDgpsAge(String age) {
        dgpsAge = age;
    }

    public void updateNtp() {
        ntpClient = new SntpClient();
        if (ntpClient.requestTime("pool.ntp.org")) {
            ntpOffsetPending = true;
            timeCorrected = true;
        }
    }

    // ---- Broadcast, places search, geofences

    /** Posts the positions as a form: one "lat,lon,alt,time" entry per position. */
    public void postPositions(String url, ArrayList<PositionMarker> positions) throws IOException {
        StringBuilder body = new StringBuilder("user=" + java.net.URLEncoder.encode(Prefs.prefs_user, "UTF-8") + "&pos=");
        for (PositionMarker p : positions)
            body.append(p.latitude).append(',').append(p.longitude).append(',').append(p.altitude).append(',')
                    .append(p.time == null ? 0 : p.time.getTime()).append(';');
        java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.getOutputStream().write(body.toString().getBytes("UTF-8"));
        int code = con.getResponseCode();
        con.disconnect();
        if (code == 401 || code == 403) throw new SecurityException("broadcast refused: " + code);
        if (code >= 300) throw new IOException("broadcast failed: " + code);
        lastBroadcastSubmit = new GregorianCalendar();
    }

    /** Base address of the places server. */
    public static String placesUrl = "https://maps.googleapis.com/maps/api/place/";

    /** Google Places around the location into the "Places POIs" group of the category. */
    public String searchPlaces(String category, Location loc) {
        if (!isOnline()) return "";
        try {
            java.net.URL url = new java.net.URL(placesUrl + "nearbysearch/json?location="
                    + loc.getLatitude() + "," + loc.getLongitude() + "&radius=5000&type=" + category + "&key=YOUR_PLACES_API_KEY");
            java.util.Scanner in = new java.util.Scanner(url.openStream(), "UTF-8").useDelimiter("\\A");
            org.json.JSONObject json = new org.json.JSONObject(in.hasNext() ? in.next() : "{}");
            in.close();
            org.json.JSONArray results = json.optJSONArray("results");
            if (results == null || results.length() == 0) return json.optString("error_message", "");
            PoiGroup group = new PoiGroup();
            for (int i = 0; i < results.length(); i++) {
                org.json.JSONObject r = results.getJSONObject(i);
                org.json.JSONObject at = r.getJSONObject("geometry").getJSONObject("location");
                GeoPosition p = new GeoPosition(r.optString("name"), at.getDouble("lat"), at.getDouble("lng"));
                p.description = r.optString("vicinity");
                group.positions.add(p);
                placesList.add(p);
            }
            synchronized (placesPoiGroups) {
                placesPoiGroups.put(category, group);
            }
            setLayerVisible("PlacesPOI", category, true);
            return "" + results.length();
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** Every main POI with a radius (its heading) becomes a geofence. */
    public void setupGeofences() {
        playServices.removeGeofences();
        List<com.google.android.gms.location.Geofence> fences = new ArrayList<com.google.android.gms.location.Geofence>();
        synchronized (geofences) {
            for (GeoPosition p : geofences)
                if (p instanceof PositionMarker && ((PositionMarker) p).heading > 0)
                    fences.add(new com.google.android.gms.location.Geofence.Builder().setRequestId(p.name)
                            .setCircularRegion(p.latitude, p.longitude, ((PositionMarker) p).heading)
                            .setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER
                                    | com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT).build());
        }
        if (!fences.isEmpty()) playServices.addGeofences(fences);
    }

    static final String[] ACTIVITY_NAMES = {"in_vehicle", "on_bicycle", "on_foot", "still", "unknown", "tilting", "unknown", "walking", "running"};

    /** Play services report the activities to this receiver, which hands them to ActivityListener. */
    public void setupActivityRecognition(GPSService service) {
        final ActivityListener listener = new ActivityListener(this);
        activityRecognition = new android.content.BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (!ActivityRecognitionResult.hasResult(intent)) return;
                ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                DetectedActivity a = result.getMostProbableActivity();
                listener.onPositionData(ACTIVITY_NAMES[a.getType()], a.getConfidence(), result.getProbableActivities().size());
            }
        };
        String action = getPackageName() + ".ACTIVITY";
        registerReceiver((android.content.BroadcastReceiver) activityRecognition, new IntentFilter(action));
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(playServices.apiClient, 10000,
                android.app.PendingIntent.getBroadcast(this, 0, new Intent(action).setPackage(getPackageName()), android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
    }

    // ---- Accounts and remote configuration

    public static String userName = "";

    public static void setUserName(String name) {
        userName = name;
        Prefs.prefs_user = name;
        Prefs.savePreferences();
    }

    public static boolean isLoggedIn() {
        return Prefs.prefs_user != null && Prefs.prefs_user.length() > 0;
    }

    /**
     * Fetches the configuration of the remote configuration user (prefs_rcfg_user and _pw) from
     * the app's web service (GetRemoteCfg) and applies it (see StringRes.importConfig, which keeps
     * it in files/remote.txt on KeepRemoteCfg), the service too. A refusal or a network failure throws.
     */
    public void downloadRemoteConfig() throws IOException {
        okhttp3.MultipartBody form = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("email", Prefs.prefs_user).addFormDataPart("user", Prefs.prefs_rcfg_user)
                .addFormDataPart("pw", Prefs.prefs_rcfg_pw).build();
        okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(UrlShortener.serverUrl + "/GetRemoteCfg").post(form).build()).execute();
        String text = response.body().string();
        if (!response.isSuccessful()) throw new IOException("GetRemoteCfg: " + text);
        android.content.SharedPreferences.Editor editor = PrefsProvider.getActiveSharedPreferences(this).edit();
        StringRes.service = this;
        StringRes.logFile = remotePath;
        StringRes.importConfig(text, editor);
        editor.commit();
        reloadSettings();
    }

    public void downloadUserRemoteConfig() throws IOException {
        downloadRemoteConfig();
    }

    public static double meanOf(List<Double> values) {
        double sum = 0;
        synchronized (values) {
            for (Double d : values) sum += d;
            return values.isEmpty() ? 0 : sum / values.size();
        }
    }

    // ---- What the maps and the POI screen show

    public List<GeoPosition> fallbackTrackPois = trackPois;
    public List<GeoPosition> inventoryListener = trackPois;
    public List<GeoPosition> primaryTrackPois = trackPois;
    public List<GeoPosition> liveMarkers = trackPois;
    public List<GeoPosition> liveWaypoints = trackPois;
    public boolean usePrimaryTrackPois = true;
    public boolean showTrack = true, showWaypoints = true, showMarkers = true, showInfo = true;
    public boolean showLiveWaypoints = true;
    public boolean markersEnabled = true, liveMarkersEnabled = true, overlaysEnabled = true, poisEnabled = true;

    // ---- Events for the maps, and the fix values under the names the readers use

    public final List<EventListener> updateEvent = new java.util.concurrent.CopyOnWriteArrayList<EventListener>();
    public final List<EventListener> stoppedEvent = new java.util.concurrent.CopyOnWriteArrayList<EventListener>();
    public List<GeoPosition> poiList = pois;

    void fire(List<EventListener> listeners, Object event) {
        for (EventListener l : listeners) l.onEvent(event);
    }

    /** The listeners write satsUsed, satsInView, fixValid, fixQuality and dgpsStationId; the rows and CSV read these. */
    void syncFixValues() {
        fixState = fixValid;
        activeSats = satellitesUsed = satsUsed;
        visibleSats = satellitesInView = "" + satsInView;
        quality = fixQuality;
        dgpsStation = dgpsStationId;
        accumulatedDistance = totalDistance;
    }

    // ---- State and helpers read by the screens and the engine's classes

    public double accelDistance;
    public double accumulatedDistance;
    public String activeSats = "";
    public MapViewerOfflineNew activeViewer;
    public HashMap<String, Integer> activityCounts = new HashMap<String, Integer>();
    public String activityJudgement = "";
    public Object activityRecognition;
    public boolean activityRecognitionReady;
    public String activityStatus = "";
    public GPS activityView;
    public Date autoLogResumeTime;
    public Date autoSendTime;
    public String batteryInfo = "";
    public String batteryPercent = "";
    public String batteryRate = "";
    public MapViewerV2 boundActivity;
    public static boolean broadcastSent;
    public String btAccuracy = "";
    public double btAnchorLat;
    public double btAnchorLon;
    public String btBackgroundStart = "";
    public double btDistance;
    public int btErrorNo;
    public String btForegroundStart = "";
    public String btGpsStatus = "";
    public LocationCallback btLocationListener;
    public double btPrevLat;
    public double btPrevLon;
    public String btProvider = "";
    public Date btReceiveSince;
    public String btReceiveStatus = "";
    public Date btSendSince;
    public String btSendStatus = "";
    public String btStatus = "";
    public String btText = "";
    public String btTime = "";
    public String cacheAddressPath = "";
    public String cacheGlPath = "";
    public String cacheGnPath = "";
    public boolean checking;
    public List<GeoPosition> cityPoisDisplayed = new ArrayList<GeoPosition>();
    public boolean compassMode;
    public String currentKmlPath = "";
    /** A part of the log between pauses: the running one's distance so far, the length of the one before the last pause. */
    public static final class Segment {
        public double distance, length;
        GeoPosition last;
    }
    public Segment currentSegment = new Segment(), previousSegment = new Segment();
    public String dataSource = "";
    public String defaultName = "";
    public String dgpsAge = "";
    public int dgpsAgeState;
    public String dgpsStation = "";
    public String dgpsStationId = "";
    public int distanceSinceActivation;
    public String dualForegroundStart = "";
    public Long elapsedTime;
    public String emailStatus = "";
    public Long endTime;
    public GregorianCalendar fenceCrossedTime = new GregorianCalendar();
    public PositionMarker fencePoint;
    public PositionMarker fenceStart;
    public PositionMarker fenceStop;
    public GeoPosition finishLine;
    public PositionMarker finishStart;
    public PositionMarker finishStop;
    public Date firstFixTime;
    public KmlWriter firstLog;
    public String fixQuality = "";
    public int fixState;
    public long fixTime;
    public int fixValid;
    public boolean fourthLayerVisible;
    public boolean geofenceReady;
    public Runnable geofenceSetupTask;
    public Date gpsDeactivateTime;
    public long gpsTimeOffset = System.currentTimeMillis() - android.os.SystemClock.elapsedRealtime(); // the phone's clock until a GPS fix sets it
    public String hdop = "";
    public int iconRotation;
    public boolean iconsRotated;
    public static GregorianCalendar idleExitTime;
    public GregorianCalendar idleSince;
    public ArrayList<GeoPosition> initialized;
    public TimeSummary lapSummary = new TimeSummary();
    public double lastBatteryLevel;
    public long lastBatteryTime;
    public GregorianCalendar lastBroadcastError = new GregorianCalendar();
    public Exception lastBroadcastException;
    public GregorianCalendar lastBroadcastSubmit = new GregorianCalendar();
    public Date lastBroadcastSuccess;
    public static GregorianCalendar lastCheckTime;
    public GregorianCalendar lastCrossTime;
    public double lastDistance;
    public String lastDuration = "";
    public Date lastFixDate;
    public int lastFixValid;
    public String lastLogsPath = "";
    public Date lastMailTime;
    public PositionMarker lastMarker = new PositionMarker(0, 0, new Date(0)); // the last finish-line crossing: none yet
    public GeoPosition lastPosition;
    public Date lastQueueTime;
    public Date lastRetryTime;
    public double lastSegmentDistance;
    public double lastSegmentLength;
    public double lastSide;
    public double lastSpeed;
    public double lastTotalDistance;
    public double lastTrackLength;
    public Date lastUpdate = new Date();
    public boolean lineMapActive;
    public PositionMarker linePosition;
    public double liveDistance;
    public int liveMovingTime;
    public String liveName = "";
    public double liveSpeed;
    public String liveStatus = "";
    public int liveTime;
    public int liveTotalTime;
    public String loadedDuration = "";
    public long loadedFirstLogSize;
    public double loadedLength;
    public HashMap<String, List<GeoPosition>> loadedPolygons = new HashMap<String, List<GeoPosition>>();
    public HashMap<String, List<GeoPosition>> loadedPolylines = new HashMap<String, List<GeoPosition>>();
    public long loadedSecondLogSize;
    public long loadedSize;
    public double loadedSpeed;
    public String loadedTitle = "";
    public LocationCallback locationCallback;
    public long logSize;
    public int lostFixCount;
    public Date lostFixNotice;
    public Date lostFixTime;
    public List<GeoPosition> mainPoisDisplayed = new ArrayList<GeoPosition>();
    public String mapResourceError = "";
    public MapViewer mapViewer;
    public Object navigationHelper;
    public File nmeaBtFile;
    public OutputStreamWriter nmeaBtWriter;
    public GPSService nmeaGenerator;
    public long nmeaLength;
    public boolean nmeaReceived;
    public GPSService notifier;
    public SntpClient ntpClient;
    public boolean ntpOffsetPending;
    public String overlayName = "";
    public View overlayView;
    public double overrideLatitude;
    public boolean overrideLocation;
    public double overrideLongitude;
    public String pdop = "";
    public List<GeoPosition> placesPoisDisplayed = new ArrayList<GeoPosition>();
    public HashMap<String, List<GeoPosition>> polygonGroups = new HashMap<String, List<GeoPosition>>();
    public HashMap<String, List<GeoPosition>> polylineGroups = new HashMap<String, List<GeoPosition>>();
    public PositionMarker postMarker;
    public double prevLat;
    public double prevLon;
    public PositionMarker prevMarker;
    public String quality = "";
    public long reactivationTime;
    public HashMap<String, Integer> recognizedCounts = new HashMap<String, Integer>();
    public double recordedLength;
    public long recordedSize;
    public double referenceDistance;
    public String remotePath = "";
    public Date resetAt;
    public boolean routeVisible = true;
    public String satellitesInView = "";
    public String satellitesUsed = "";
    public int satsInView;
    public String satsUsed = "";
    public String secondaryActiveSats = "";
    public String secondaryDgpsStationId = "";
    public String secondaryHdop = "";
    public long secondaryLogSize;
    public String secondaryPdop = "";
    public String secondaryQuality = "";
    public List<GeoPosition> secondaryTrackPois = new ArrayList<GeoPosition>();
    public String secondaryVdop = "";
    public int secondaryVisibleSats;
    public boolean secondLayerVisible;
    public Object secondLog;
    public boolean secondTrigger;
    public double simulatedLatitude;
    public double simulatedLongitude;
    public boolean simulationActive;
    public String smsStatus = "";
    public Long startTime;
    public String statusLine1 = "";
    public String statusLine2 = "";
    public Object stopLogRequest;
    public boolean suppressLog;
    public String temperatureText = "";
    public boolean thirdLayerVisible;
    public boolean timeCorrected;
    public long timeToFirstFix;
    public boolean trackingRequested;
    public List<GeoPosition> trackPoisDisplayed = new ArrayList<GeoPosition>();
    public GPSService trackStore;
    public TimeSummary trackSummary = new TimeSummary();
    public long trackTime;
    public TextToSpeech tts;
    public boolean ttsReady;
    public boolean useNetworkTime;
    public List<GeoPosition> userPoisDisplayed = new ArrayList<GeoPosition>();
    public String vdop = "";
    public String visibleSats = "";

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

    // Size of the legacy map's view, in metres and pixels, set by its route overlays on each draw
    public double viewWidthMeters, viewHeightMeters;
    public int viewWidthPixels, viewHeightPixels;
}
