/*
 * Runs the service's startup work on a background thread in a fixed order. It loads city data,
 * updates NTP and writes the bundled world map, then sets up files and caches under the storage
 * directory and initializes POIs. It restores status, starts the UI tick and Bluetooth discovery,
 * and sets tracking requests. Each stage is timed and logged, and shown as a toast in debug mode.
 * Most steps catch their own exceptions, so a missing or unreadable file skips only that step. The
 * file paths, caches and flags written here are what the service reads afterwards.
 */
package com.torreza.race.logger;

import android.widget.Toast;

import com.torreza.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

final class StartupLoader extends Thread {
    final GPSService service;

    StartupLoader(GPSService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // Durations are nanoseconds divided by 1e9, so 1500000000 ns is logged as 1.5 seconds.
        long loadCitiesStart = System.nanoTime();
        DebugLog.logDebug("TIME", "Starting city loading");
        service.loadCities();
        long loadCitiesDuration = System.nanoTime() - loadCitiesStart;
        DebugLog.logDebug("TIME", "Cities loaded: " + (loadCitiesDuration / 1e9));

        // Timing toasts appear only when debug logging is enabled.
        if (DebugLog.isDebugEnabled()) {
            service.showMessage("Cities loaded: " + (loadCitiesDuration / 1e9), Toast.LENGTH_LONG);
        }

        long updateNtpStart = System.nanoTime();
        service.updateNtp();
        long updateNtpDuration = System.nanoTime() - updateNtpStart;
        DebugLog.logDebug("TIME", "NTP updated: " + (updateNtpDuration / 1e9));

        if (DebugLog.isDebugEnabled()) {
            service.showMessage("NTP updated: " + (updateNtpDuration / 1e9), Toast.LENGTH_LONG);
        }

        // The map is written only when WorldOverview.map is missing from the maps directory; an
        // existing file is kept whatever its size.
        long mapStart = System.nanoTime();
        FileOutputStream mapOut = null;
        File partialMap = null;
        try {
            DebugLog.logDebug(GPSService.logTag, "M Open Output");
            File mapFile = new File(Prefs.getMapsDir(), "WorldOverview.map");
            if (!mapFile.exists()) {
                FileOutputStream save = new FileOutputStream(mapFile);
                mapOut = save;
                // The file is marked as partial before any byte is written, so the catch block can
                // delete it.
                partialMap = mapFile;
                // The preference is saved to point at the new map before copying starts.
                Prefs.prefs_offline_map = "WorldOverview.map";
                Prefs.savePreferences();
                // the bundled overview map is stored in two raw resources that are joined here
                InputStream part1 = service.getResources().openRawResource(R.raw.world_overview_1);
                // Each part is sized with available() and read in a single call into one buffer,
                // part 1 before part 2, so the output is the two joined in that order.
                int size1 = part1.available();
                DebugLog.logDebug(GPSService.logTag, "Part 1: " + size1);
                byte[] buffer1 = new byte[size1];
                DebugLog.logDebug(GPSService.logTag, "Part 1: read");
                part1.read(buffer1);
                part1.close();
                DebugLog.logDebug(GPSService.logTag, "Part 1: write");
                save.write(buffer1);
                InputStream part2 = service.getResources().openRawResource(R.raw.world_overview_2);
                int size2 = part2.available();
                DebugLog.logDebug(GPSService.logTag, "Part 2: " + size2);
                byte[] buffer2 = new byte[size2];
                DebugLog.logDebug(GPSService.logTag, "Part 2: read");
                part2.read(buffer2);
                part2.close();
                DebugLog.logDebug(GPSService.logTag, "Part 2: write");
                save.write(buffer2);
                DebugLog.logDebug(GPSService.logTag, "Close Output");
                save.close();
            }
        } catch (Exception e) {
            // On failure the half-written file is closed and deleted, because the exists() check
            // above would otherwise skip rewriting it on the next start. The error text is kept in
            // mapResourceError.
            e.printStackTrace();
            if (mapOut != null) {
                try {
                    mapOut.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                partialMap.delete();
            }
            service.mapResourceError = "map-resource-err:" + e.toString();
            DebugLog.logErrorWithTrace(GPSService.logTag, "map-esource-err", e);
        }
        long mapDuration = System.nanoTime() - mapStart;
        DebugLog.logDebug("TIME", "Map written: " + (mapDuration / 1e9));

        if (DebugLog.isDebugEnabled()) {
            service.showMessage("Map written: " + (mapDuration / 1e9), Toast.LENGTH_LONG);
        }

        long extractFilesStart = System.nanoTime();
        File storageDir = Prefs.getStorageDir();
        // Without a storage directory only a note is recorded and no step of the extraction block
        // runs; initPois below still does.
        if (storageDir == null) {
            AppConfig.appendNote("ExtractFiles");
        } else {
            // Service data files go in the app's internal files directory, not in the storage
            // directory checked above.
            service.logPoiPath = service.getFilesDir().getPath() + "/log_poi.kml";
            service.statusPath = service.getFilesDir().getPath() + "/status.txt";
            service.queuePath = service.getFilesDir().getPath() + "/queue.dat";
            service.cacheGnPath = service.getFilesDir().getPath() + "/cache_gn.dat";
            service.cacheGlPath = service.getFilesDir().getPath() + "/cache_gl.dat";
            service.cacheAddressPath = service.getFilesDir().getPath() + "/cache_address.dat";
            service.lastLogsPath = service.getFilesDir().getPath() + "/last_logs.dat";
            service.remotePath = service.getFilesDir().getPath() + "/remote.txt";
            service.new QueuedTasks();

            // Restores the queued tasks serialized at queuePath. If the file is missing or
            // unreadable, the exception is printed and queuedTasks keeps its current value.
            try {
                FileInputStream fis = new FileInputStream(service.queuePath);
                ObjectInputStream in = new ObjectInputStream(fis);
                GPSService.QueuedTasks loadTasks = (GPSService.QueuedTasks) in.readObject();
                in.close();

                service.queuedTasks = loadTasks.Count == loadTasks.QueuedTasks.size() ? loadTasks.QueuedTasks : loadTasks.QueuedTasks;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The elevation, SRTM and address caches are each restored from their own file. An
            // IOException, including a missing file, or an unknown class leaves the existing
            // AppConfig map in place.
            try {
                FileInputStream fis = new FileInputStream(service.cacheGlPath);
                ObjectInputStream in = new ObjectInputStream(fis);
                AppConfig.elevationCache = (ConcurrentHashMap<String, Double[]>) in.readObject();
                in.close();
            } catch (IOException i) {
                i.printStackTrace();
            } catch (ClassNotFoundException c) {
                c.printStackTrace();
            }

            try {
                FileInputStream fis = new FileInputStream(service.cacheGnPath);
                ObjectInputStream in = new ObjectInputStream(fis);
                AppConfig.srtmCache = (ConcurrentHashMap<String, Double[]>) in.readObject();
                in.close();
            } catch (IOException i) {
                i.printStackTrace();
            } catch (ClassNotFoundException c) {
                c.printStackTrace();
            }

            try {
                FileInputStream fis = new FileInputStream(service.cacheAddressPath);
                ObjectInputStream in = new ObjectInputStream(fis);
                AppConfig.addressCache = (ConcurrentHashMap<String, Double[]>) in.readObject();
                in.close();
            } catch (IOException i) {
                i.printStackTrace();
            } catch (ClassNotFoundException c) {
                c.printStackTrace();
            }

            // The list of recent log files is restored the same way, except that every exception
            // is caught.
            try {
                FileInputStream fis = new FileInputStream(service.lastLogsPath);
                ObjectInputStream in = new ObjectInputStream(fis);
                AppConfig.logFiles = (ArrayList<File>) in.readObject();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // UserPOIs sits under the storage directory and holds the example files and any user
            // POI files loaded below.
            File directoryUserPois = new File(storageDir.getPath(), "UserPOIs");

            if (!directoryUserPois.exists()) {
                directoryUserPois.mkdirs();
                DebugLog.logDebug(GPSService.logTag, "directory_UserPOI created");
            } else {
                DebugLog.logDebug(GPSService.logTag, "directory_UserPOI exists");
            }

            File fcsv = new File(directoryUserPois.getPath(), "example.csv");
            File fkml = new File(directoryUserPois.getPath(), "example.kml");
            File fgpx = new File(directoryUserPois.getPath(), "example.gpx");
            File fsnd = new File(storageDir.getPath(), "sound.mp3");
            File fno = new File(storageDir.getPath(), ".nomedia");
            new File(storageDir.getPath(), "cats.txt");

            /* ---------- CSV ------------------- */
            if (!fcsv.exists() && Prefs.prefs_example_pois) {
                // The example CSV is copied from its raw resource only when it is absent and
                // example POIs are enabled; an existing file is never overwritten.
                try {
                    //open the file for reading
                    InputStream in = service.getResources().openRawResource(R.raw.example_csv);
                    //get the size (in bytes) of the file
                    int size = in.available();
                    //create a buffer that has the same size as the InputStream
                    byte[] buffer = new byte[size];
                    //read the text and store it in the buffer
                    in.read(buffer);
                    //close the stream
                    in.close();
                    //create the file
                    FileOutputStream save = new FileOutputStream(fcsv.getPath());
                    //write the buffer to the stream
                    save.write(buffer);
                    //close the file
                    save.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    DebugLog.logErrorWithTrace(GPSService.logTag, "fcsv error", e);
                }
            }
            /* ---------- KML ------------------- */

            if (fkml.exists() && Prefs.prefs_example_pois) {
                // An existing example KML whose length differs from the bundled resource's
                // available() size is deleted here, so the next block writes a fresh copy; a file
                // of equal size is kept.
                try {
                    //open the file for reading
                    InputStream in;
                    in = service.getResources().openRawResource(R.raw.example_kml);
                    //get the size (in bytes) of the file
                    int size;
                    size = in.available();
                    in.close();
                    if (fkml.length() != size) {
                        fkml.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    DebugLog.logErrorWithTrace(GPSService.logTag, "fkml size check error", e);

                }
            }

            // Besides writing the KML, a successful copy adds one entry to AppConfig.addressCache,
            // keyed by a place name and holding a two-number coordinate array.
            if (!fkml.exists() && Prefs.prefs_example_pois) {
                try {
                    //open the file for reading
                    InputStream in;
                    in = service.getResources().openRawResource(R.raw.example_kml);
                    //get the size (in bytes) of the file
                    int size;
                    size = in.available();
                    //create a buffer that has the same size as the InputStream
                    byte[] buffer = new byte[size];
                    //read the text and store it in the buffer
                    in.read(buffer);
                    //close the stream
                    in.close();
                    //create the file
                    FileOutputStream save = new FileOutputStream(fkml.getPath());
                    //write the buffer to the stream
                    save.write(buffer);
                    //close the file
                    save.close();
                    AppConfig.addressCache.put("Bennelong Point, Sydney, NSW, Australia", new Double[]{151.2149798, -33.857123});
                } catch (IOException e) {
                    e.printStackTrace();
                    DebugLog.logErrorWithTrace(GPSService.logTag, "fkml error", e);
                }
            }
            /* ---------- GPX ------------------- */
            if (!fgpx.exists() && Prefs.prefs_example_pois) {
                // The example GPX follows the same copy-if-absent rule as the CSV.
                try {
                    //open the file for reading
                    InputStream in = service.getResources().openRawResource(R.raw.example_gpx);
                    //get the size (in bytes) of the file
                    int size = in.available();
                    //create a buffer that has the same size as the InputStream
                    byte[] buffer = new byte[size];
                    //read the text and store it in the buffer
                    in.read(buffer);
                    //close the stream
                    in.close();
                    //create the file
                    FileOutputStream save = new FileOutputStream(fgpx.getPath());
                    //write the buffer to the stream
                    save.write(buffer);
                    //close the file
                    save.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    DebugLog.logErrorWithTrace(GPSService.logTag, "fgpx error", e);
                }
            }
            // Turning example POIs off removes all three example files on the next start.
            if (!Prefs.prefs_example_pois) {
                if (fcsv.exists()) fcsv.delete();
                if (fgpx.exists()) fgpx.delete();
                if (fkml.exists()) fkml.delete();
            }

            /* ---------- SND ------------------- */

            if (!fsnd.exists()) {
                // The sound file is copied once if absent, whatever the example POI preference
                // says.
                try {
                    //open the file for reading
                    InputStream in = service.getResources().openRawResource(R.raw.sound);
                    //get the size (in bytes) of the file
                    int size = in.available();
                    //create a buffer that has the same size as the InputStream
                    byte[] buffer = new byte[size];
                    //read the text and store it in the buffer
                    in.read(buffer);
                    //close the stream
                    in.close();
                    //create the file
                    FileOutputStream save = new FileOutputStream(fsnd.getPath());
                    //write the buffer to the stream
                    save.write(buffer);
                    //close the file
                    save.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    DebugLog.logErrorWithTrace(GPSService.logTag, "fsnd error", e);
                }
            }

            // The empty .nomedia file tells Android's media scanner to skip the storage directory,
            // so files there stay out of media libraries.
            if (!fno.exists()) {
                try {
                    fno.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // User POIs are loaded from UserPOIs first, then poi.kml from the storage directory. A
            // failure in the second load is printed, and poiLoaded is still set.
            service.loadUserPois(directoryUserPois);
            service.poiKmlPath = storageDir.getPath() + "/poi.kml";
            try {
                service.poiStore.loadPois(service.poiKmlPath, null, service.poiCategories, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            service.poiLoaded = true;
        }

        // initPois runs whether or not the storage block ran.
        service.initPois();

        long extractFilesDuration = System.nanoTime() - extractFilesStart;
        DebugLog.logDebug("TIME", "ExtractFiles: " + (extractFilesDuration / 1e9));

        if (DebugLog.isDebugEnabled()) {
            service.showMessage("ExtractFiles: " + (extractFilesDuration / 1e9), Toast.LENGTH_LONG);
        }

        // An existing status file is restored, and tracking is requested again.
        if (new File(service.statusPath).exists()) {
            service.restoreStatus();
            service.trackingRequested = true;
        }

        // started is set before the first UI tick, which is posted 1000 ms later on uiHandler.
        service.started = true;
        service.uiHandler.postDelayed(service.uiRunnable, 1000);

        // Bluetooth state is recorded and scanning and discovery are enabled only when an adapter
        // exists. A missing adapter or any exception is logged and startup continues.
        try {
            if (service.bluetoothAdapter != null) {
                service.bluetoothState = service.bluetoothAdapter.getState();
                DebugLog.logDebug("BT", "startDiscovery");
                service.enableBluetoothScan(true);
                service.setDiscovery(true);
            } else {
                DebugLog.logErrorWithTrace("BT", "mBluetoothAdapter==null => no mBluetoothAdapter.getState() possible", null);
            }
        } catch (Exception e) {
            DebugLog.logErrorWithTrace("BT", "mBluetoothAdapter.getState()", e);
        }
        // Each of these four preferences can only set trackingRequested to true; none clears it,
        // so a true value from the status restore above is kept.
        if (Prefs.prefs_broadcast) {
            service.trackingRequested = true;
        }
        if (Prefs.prefs_AutoLogInPassive) {
            service.trackingRequested = true;
        }
        if (Prefs.prefs_passive_provider > 0) {
            service.trackingRequested = true;
        }
        if (Prefs.prefs_backgroundgps) {
            service.trackingRequested = true;
        }
    }
}
