/*
 * Builds the map selection menu and the render theme menu, and launches the map viewer that
 * matches a map id. showMapMenu fills an IconMenuAdapter whose clicks go to MapTypeClickListener.
 * openMapViewer picks the viewer activity from the id's group of ten and starts it for a result
 * with request code 10003. showThemeMenu lists two built-in themes plus the XML files in the
 * themes directory, and ThemeSelectListener stores the user's pick. Both menus' listeners call the
 * listener given to setItemClickListener after handling a choice.
 */
package com.torreza.race.logger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.security.MessageDigestTester;

import com.torreza.DebugLog;
import com.torreza.race.errhandler.CrashReporter;

import java.io.File;
import java.util.HashMap;

public final class ThemeDialog {

    /**
     * Optional callback, null until set; MapTypeClickListener and ThemeSelectListener read it
     * directly and pass it the chosen id with a null dialog.
     */
    DialogInterface.OnClickListener itemClickListener;
    String TAG = "ICM";

    ThemeDialog() {
        DebugLog.logDebug(TAG, "MessageDigestTester.isLibraryAvailable() =" + MessageDigestTester.isLibraryAvailable());
        DebugLog.logDebug(TAG, "MessageDigestTester.messageDigestInternal =" + MessageDigestTester.messageDigestInternal);
    }

    public final void setItemClickListener(DialogInterface.OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * The ids added here are what MapTypeClickListener receives, compares by group of ten with
     * selectedMap, and saves as the map preference.
     */
    public final void showMapMenu(int selectedMap, String KmlPath, Activity activity,
                                  Class<?> classToLaunch, boolean calledFromGPSActivity) {
        IconMenuAdapter menu = new IconMenuAdapter(activity);

        menu.setItemClickListener(new MapTypeClickListener(this, selectedMap, activity, classToLaunch, KmlPath, calledFromGPSActivity));

        // Ids 0-4 appear only when AppConfig.flagO is set, which matches openMapViewer raising ids
        // below 10 to 10 when it is not.
        if (AppConfig.flagO) {
            menu.addItemWithLabel(0, R.drawable.track_dlg, "Google Map");
            menu.addItemWithLabel(1, R.drawable.track_dlg, "Google Sat");
            menu.addItemWithLabel(2, R.drawable.track_dlg, "OSM Mapnik");
            menu.addItemWithLabel(3, R.drawable.track_dlg, "Bing Map");
            menu.addItemWithLabel(4, R.drawable.track_dlg, "Bing Sat");
        }

        menu.addItemWithLabel(10, R.drawable.track_dlg, "Google v2 Map");
        menu.addItemWithLabel(11, R.drawable.track_dlg, "Google v2 Sat");
        menu.addItemWithLabel(12, R.drawable.track_dlg, "Google v2 Hyb");
        menu.addItemWithLabel(13, R.drawable.track_dlg, "Google v2 Ter");
        menu.addItemWithLabel(14, R.drawable.track_dlg, "OSM v2 Mapnik");
        menu.addItemWithLabel(15, R.drawable.track_dlg, "OSM v2 Cycle");
        menu.addItemWithLabel(16, R.drawable.track_dlg, "OSM v2 Outdoors");

        // The offline entry needs both the offline maps and the maps activity preferences; id 20
        // is in the third group, so picking it from another group goes through the intent path.
        if (Prefs.prefs_use_offline_maps) {
            if (Prefs.prefs_use_maps_activtiy) {
                menu.addItemWithLabel(20, R.drawable.track_dlg, "Mapsforge");
            }
        }

        // Id 19 is in the 10-19 group even though it is added after 20; the rows keep insertion
        // order because this menu is never sorted.
        if (Prefs.prefs_use_offline_jgw) {
            menu.addItemWithLabel(19, R.drawable.track_dlg, "JGW file");
        }


        Integer.valueOf(R.id.icon);
        menu.showDialogWithTitleRes(R.string.SatView);
    }


    /**
     * Opens the viewer with no position: a lat and lon of 0D fail the non-zero check, so no Lat or
     * Lon extras are sent.
     */
    public final boolean openMap(int selectedMap, String KmlPath, Activity activity) {
        return openMapViewer(selectedMap, 0D, 0D, KmlPath, activity);
    }


    public final boolean openMapViewer(int use_map, double lat, double lon,
                                       String KmlPath, Activity activity) {
        try {
            HashMap<Integer, String> mapTypesArray = new HashMap<Integer, String>();
            // Without AppConfig.flagO, any id below 10, including negative ids, is raised to 10;
            // for example, 3 opens the v2 viewer in mode 10.
            int NbMapType = use_map;

            if (AppConfig.flagO) {
                mapTypesArray.put(0, "Google Map");
                mapTypesArray.put(1, "Google Sat");
                mapTypesArray.put(2, "OSM Mapnik");
                mapTypesArray.put(3, "Bing Map");
                mapTypesArray.put(4, "Bing Sat");
            } else if (NbMapType < 10) {
                NbMapType = 10;
            }

            mapTypesArray.put(10, "Google Vector Map");
            mapTypesArray.put(11, "Google Vector Sat");
            mapTypesArray.put(12, "Google Vector Hyb");
            mapTypesArray.put(13, "Google Vector Ter");
            mapTypesArray.put(14, "OSM v2 Mapnik");
            mapTypesArray.put(15, "OSM v2 Cycle");
            mapTypesArray.put(16, "OSM v2 Outdoors");

            mapTypesArray.put(19, "Google v2 JGW");
            mapTypesArray.put(20, "Mapsforge");

            String MapType = mapTypesArray.get(NbMapType);

            // Ids below 10 use the legacy viewer, 10-19 the v2 viewer, 20-29 the offline viewer
            if (NbMapType < 10) {
                final Intent cMap = new Intent(activity, MapViewer.class);
                cMap.putExtra("KMLPath", KmlPath);
                cMap.putExtra("newMapMode", NbMapType);
                // Position extras are sent only when both lat and lon are non-zero, so a point
                // exactly on the equator or the prime meridian is sent without them.
                if (!(lat == 0D) && !(lon == 0D)) {
                    cMap.putExtra("Lat", lat);
                    cMap.putExtra("Lon", lon);
                }
                activity.startActivityForResult(cMap, 10003);
            } else if (NbMapType < 20) {

                final Intent cMap = new Intent(activity, MapViewerV2.class);
                cMap.putExtra("KMLPath", KmlPath);
                cMap.putExtra("newMapMode", NbMapType);
                if (!(lat == 0D) && !(lon == 0D)) {
                    cMap.putExtra("Lat", lat);
                    cMap.putExtra("Lon", lon);
                }
                activity.startActivityForResult(cMap, 10003);
            } else if (NbMapType < 30) {
                final File mapFile = new File(Prefs.getMapsDir(), Prefs.prefs_offline_map);

                // The offline viewer starts only if the chosen map file exists as a regular file;
                // otherwise a notice is shown, and its OK button reopens the map with id 0.
                if (mapFile.exists() && mapFile.isFile()) {
                    final Intent cMap = new Intent(activity, MapViewerOfflineNew.class);
                    cMap.putExtra("KMLPath", KmlPath);
                    cMap.putExtra("newMapMode", NbMapType);
                    if (!((lat == 0D)) && !((lon == 0D))) {
                        cMap.putExtra("Lat", lat);
                        cMap.putExtra("Lon", lon);
                    }
                    activity.startActivityForResult(cMap, 10003);
                } else {
                    final AlertDialog.Builder b = new AlertDialog.Builder(activity);

                    b.setTitle(R.string.mapsforge_offline_map);
                    b.setMessage(R.string.the_currently_selected_offline_map_is_not_available_please_fix_your_setup_showing_default_map_);
                    b.setPositiveButton("OK", new OfflineMapFallbackListener(this, lat, lon, KmlPath, activity));
                    b.show();
                }
            }

            return true;
        } catch (final Exception ex) {
            DebugLog.logDebug(TAG, "Error Exec IconMenu: " + ex.toString());
            DebugLog.logDebug(TAG, "Avl: " + AppConfig.getFreeMegabytes(Prefs.getStorageDir()));

            CrashReporter rep = new CrashReporter(activity);
            rep.tag = "IconMenu_SelectMap.java" + " - Special logging " + "NEm";
            rep.version = AppConfig.creatorVersion + " - " + AppConfig.versionCode;
            rep.filesDir = activity.getFilesDir().getPath();
            rep.buildReport(Thread.currentThread(), ex, true);
        } catch (final NoClassDefFoundError nde) {
            DebugLog.logDebug(TAG, "Error Exec IconMenu: " + nde.toString());
            DebugLog.logDebug(TAG, "Avl: " + AppConfig.getFreeMegabytes(Prefs.getStorageDir()));

            CrashReporter rep = new CrashReporter(activity);
            rep.tag = "IconMenu_SelectMap.java" + " - Special logging " + "NCm";
            rep.version = AppConfig.creatorVersion + " - " + AppConfig.versionCode;
            rep.filesDir = activity.getFilesDir().getPath();
            rep.buildReport(Thread.currentThread(), nde, true);
        }

        return false;
    }

    public final void showThemeMenu(Activity activity, String mapName) {
        // Lowercased so that the preference key ThemeSelectListener builds is the same whatever
        // case the caller uses.
        mapName = mapName.toLowerCase();

        // list returns null if the directory can't be read; in that case only the two built-in
        // themes are shown.
        final String[] f = Prefs.getThemesDir().list(new XmlFileFilter(this));

        IconMenuAdapter menu = new IconMenuAdapter(activity);


        menu.setItemClickListener(new ThemeSelectListener(this, activity, mapName, f));

        menu.addItemWithLabel(0, R.drawable.track_dlg, "Default");
        menu.addItemWithLabel(1, R.drawable.track_dlg, "Osmarender");

        // Theme files take ids from 2 upward in the order list returned them, so
        // ThemeSelectListener maps id n back to f[n - 2].
        int id = 2;

        if (f != null) {
            for (final String fName : f) {
                menu.addItemWithLabel(id, R.drawable.track_dlg, fName);

                id++;
            }
        }

        Integer.valueOf(R.id.icon);
        menu.showDialog("Render theme");
    }
}
