/*
 * Shows the recorded tracks and folders of the app's storage in a list and offers actions on them,
 * such as viewing, sending, merging, moving, renaming, deleting, importing and exporting.
 * populateList scans the current folder into static row lists and a trackFiles array kept in the
 * same order, and the tap, key and menu handlers reach rows and files through that shared index.
 * GPSService is bound either for the whole activity or only while resumed, as serviceBound
 * decides. Long jobs are UniversalTask objects run through a TaskRetainer whose state crosses
 * configuration changes, and picker results return through onActivityResult by request code.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.UriPermission;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.torreza.DebugLog;
import com.torreza.FileProvider;
import com.torreza.ToastMode;
import com.torreza.easytracking.TrackedListActivity;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.j.TrackStats;
import com.torreza.storage.SafFile;
import com.torreza.trackimport.TrackFileReader;
import com.tasks.async.core.TaskCallback;
import com.tasks.async.core.TaskResult;
import com.tasks.async.core.TaskRetainer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Activity behind the track list. It also receives task completion callbacks and clicks from its
 * own popup grid menu, and routes those clicks into the same handler as the action bar.
 */
public class FileSelect extends TrackedListActivity implements TaskCallback, MenuListener {
  /**
   * Session object read in onResume only when useDropboxV2 is off, and only when it is non-null
   * and reports a successful authentication.
   */
  com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> dropboxSession;
  com.dropbox.client2.session.AccessTokenPair dropboxToken;
  Button startButton;
  GPSService gpsService;
  /**
   * Used both to start GPSService and to bind to it; a new one is built each time a bind is made.
   */
  private Intent serviceIntent;
  /**
   * Chooses the binding lifetime. When false, the service is started and bound in onCreate and
   * released in onDestroy. When true, it is bound in onResume and released in onPause. Both pairs
   * test this flag, so changing it between those calls leaves a bind without its release.
   */
  private boolean serviceBound = false;
  private TrackFileReader prefsHelper = new TrackFileReader();
  SimpleAdapter trackAdapter, dirAdapter, liveAdapter;
  TrackAdapter listAdapter = new HeaderListAdapter(this);
  /**
   * Folder currently listed, held as a file path or as a tree URI string, which is recognised by
   * containing a colon. It is static, so it survives the activity being recreated. An empty value
   * makes populateList pick the default folder.
   */
  static String selectedDir = "";
  /**
   * Rebuilt by populateList. trackFiles holds one representative file per track in the same order
   * as trackRows, so index i in both describes the same track. subDirectories holds the sorted
   * folders that follow the storage root in the directory rows.
   */
  static File[] trackFiles, subDirectories;
  /**
   * Set as soon as bindService is called, not when the connection arrives. unbindGpsService checks
   * it so that unbindService is never called for a connection that was not registered, which the
   * platform rejects with an exception.
   */
  boolean serviceConnected = false;
  private ServiceConnection serviceConnection = new GpsServiceConnection(this);
  Handler handler = new Handler();
  UniversalTask publishTask;
  private Handler uiHandler = new Handler();
  boolean refreshing = false;
  /**
   * Removed from handler in onPause, and refreshing is cleared alongside it.
   */
  Runnable refreshRunnable = new InfoUpdateRunnable(this); 
  /**
   * Static, so a new runner built in each onCreate can take over the state retained from the
   * previous instance.
   */
  static TaskRetainer taskRunner;
  static String LOG_TAG = "UGL_FileSelect";
  private PopupMenu actionMenu;
  MenuItem multiSelectMenuItem, actionMenuItem;
  /**
   * Gate for onKeyDown. When false, the menu and back keys go straight to the default activity
   * handling.
   */
  boolean menuKeyEnabled = true;
  /**
   * True while taps on track rows toggle their "check" value instead of opening the per-track
   * action dialog.
   */
  boolean multiSelect = false;
  MenuItem2 multiSelectItem;
  HashMap<String, String> liveRow;
  /**
   * Index into trackRows and trackFiles of the last tapped track, derived from the list position
   * in onListItemClick. It can be negative after a tap on a row that is not a track.
   */
  int selectedIndex = 0;
  /**
   * Track rows as column-name to text maps, keyed like the from-arrays given to the adapters in
   * onCreate. Column "check" is "1" for a selected row and "0" otherwise; handleMenuAction and
   * sendTrack count and iterate it.
   */
  static ArrayList<HashMap<String, String>> trackRows = new ArrayList<HashMap<String, String>>();
  /**
   * Directory rows in order: the storage root, then each entry of subDirectories, then the
   * permitted storage-access folder if there is one. "check" marks the folder being shown and
   * "check2" marks the default folder.
   */
  static ArrayList<HashMap<String, String>> dirRows = new ArrayList<HashMap<String, String>>();
  ArrayList<HashMap<String, String>> liveRows = new ArrayList<HashMap<String, String>>();
  /**
   * Maps a track's full path without extension to the single file chosen to represent that track
   * in the list.
   */
  HashMap<String, File> fileByBaseName; 
  /**
   * Source copied out when the export picker, request code 113, returns. It must be set before
   * that picker is launched.
   */
  File exportFile = null;
  
  /**
   * Builds the three row adapters, the live-map row and the popup grid. When serviceBound is false
   * it also starts and binds the service, and it restores retained task state. Track and directory
   * rows are not filled here; populateList fills them.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppConfig.applyTheme(this);
    Prefs.applyLocale();
    
    liveAdapter = new CheckedRowAdapter(this, liveRows, R.layout.fileselect_itm_live,
        new String[] { "icon", "text_name", "text_path", "text_size", "text_size2", "text_size3", "text_size4", "text_start", 
               "text_steps", "text_types", "text_types2", "text_types3", "text_types4", "text_duration",
               "text_length", "text_speed", "text_length2", "text_speed2", "text_pois", "text_cat" }, 
        new int[] { R.id.icon, R.id.text_name, R.id.text_path, R.id.text_size, R.id.text_size2, R.id.text_size3, R.id.text_size4, R.id.text_start, 
                R.id.text_steps, R.id.text_types, R.id.text_types2, R.id.text_types3, R.id.text_types4, R.id.text_duration,
                R.id.text_length, R.id.text_speed, R.id.text_length2, R.id.text_speed2, R.id.text_pois, R.id.text_cat });
    
    // The live row's "check" column holds the text "no change" rather than "0" or "1".
    liveRow = addRow(liveAdapter, liveRows, "2130837745", "Live Map", "", "", "", "", "", "", "", "NMEA", "KML", "GPX", "CSV", "", "", "", "", "", "", "", "no change", "");
    
    // Track rows bind "check" to a dummy checkbox view and "text_from_to" to the route text.
    // Directory rows below bind both "check" and "check2", so the current folder and the default
    // folder can be marked separately.
    trackAdapter = new CheckedRowAdapter(this, trackRows, R.layout.fileselect_itm,
      new String[] { "text_name", "text_path", "text_size", "text_size2", "text_size3", "text_size4", "text_start", "text_steps", "text_types", "text_types2", "text_types3", "text_types4", "text_duration", "text_length", "text_speed", "text_length2", "text_speed2", "text_pois", "text_cat", "check", "text_from_to" }, 
      new int[] { R.id.text_name, R.id.text_path, R.id.text_size, R.id.text_size2, R.id.text_size3, R.id.text_size4, R.id.text_start, R.id.text_steps, R.id.text_types, R.id.text_types2, R.id.text_types3, R.id.text_types4, R.id.text_duration, R.id.text_length, R.id.text_speed, R.id.text_length2, R.id.text_speed2, R.id.text_pois, R.id.text_cat, R.id.text_dummy_checkbox, R.id.text_from_to } );
    
    dirAdapter = new CheckedRowAdapter(this, dirRows, R.layout.dirselect_itm,
        new String[] { "text_name", "text_path", "text_size", "text_size2", "text_size3", "text_start", "text_steps", "text_types", "text_types2", "text_types3", "text_duration", "text_length", "text_speed", "text_length2", "text_speed2", "text_pois", "text_cat", "check", "check2" }, 
        new int[] { R.id.text_name, R.id.text_path, R.id.text_size, R.id.text_size2, R.id.text_size3, R.id.text_start, R.id.text_steps, R.id.text_types, R.id.text_types2, R.id.text_types3, R.id.text_duration, R.id.text_length, R.id.text_speed, R.id.text_length2, R.id.text_speed2, R.id.text_pois, R.id.text_cat, R.id.text_dummy_checkbox_directory, R.id.text_dummy_checkbox_directory2 } );

    // Starts and binds only in the mode whose binding lasts until onDestroy; the other mode binds
    // in onResume.
    if (!serviceBound) {
      serviceIntent = new Intent(this, GPSService.class);
      AppConfig.startServiceSafely(this, serviceIntent);
      bindGpsService();
    }    
    
    // The runner reports back to this activity. restoreState receives whatever
    // onRetainCustomNonConfigurationInstance returned before a rotation, so a running task is
    // reattached rather than lost.
    taskRunner = new TaskRetainer(this, this);
    taskRunner.restoreState(getLastCustomNonConfigurationInstance());    
        
    // The grid is 4 columns wide in portrait and 5 in landscape. With 8 portrait entries and 10
    // landscape entries, both layouts fill exactly two rows; the captionless MenuItem2 entries
    // only occupy cells.
    actionMenu = new PopupMenu(this, this, getLayoutInflater());
    actionMenu.enableDismissOnSelect();
    actionMenu.setPortraitColumns(4);
    actionMenu.setLandscapeColumns(5);
    
    ArrayList<MenuItem2> menuPortrait = new ArrayList<MenuItem2>();
    ArrayList<MenuItem2> menuLandscape = new ArrayList<MenuItem2>();

    multiSelectItem = new MenuItem2();
    multiSelectItem.setCaption(getString(R.string.MultiSelect));
    multiSelectItem.setIcon(android.R.drawable.ic_menu_agenda);
    // Each entry's extra is its own string resource id. onItemClick passes that id to
    // handleMenuAction, so a popup entry and an action-bar item with the same id run the same
    // code.
    multiSelectItem.setExtra(R.string.MultiSelect);

    MenuItem2 selectAllItem = new MenuItem2();
    selectAllItem.setCaption(getString(R.string.SelectAll));
    selectAllItem.setIcon(android.R.drawable.ic_menu_add);
    selectAllItem.setExtra(R.string.SelectAll);

    MenuItem2 mergeItem = new MenuItem2();
    mergeItem.setCaption(getString(R.string.Merge));
    mergeItem.setIcon(android.R.drawable.ic_menu_add);
    mergeItem.setExtra(R.string.Merge);
    
    MenuItem2 sendItem = new MenuItem2();
    sendItem.setCaption(getString(R.string.SendUniv));
    sendItem.setIcon(android.R.drawable.ic_menu_share);
    sendItem.setExtra(R.string.SendUniv);

    MenuItem2 deleteItem = new MenuItem2();
    deleteItem.setCaption(getString(R.string.Delete));
    deleteItem.setIcon(android.R.drawable.ic_menu_delete);
    deleteItem.setExtra(R.string.Delete);

    MenuItem2 moveToItem = new MenuItem2();
    moveToItem.setCaption(getString(R.string.MoveTo));
    moveToItem.setIcon(android.R.drawable.ic_menu_revert);
    moveToItem.setExtra(R.string.MoveTo);

    MenuItem2 folderItem = new MenuItem2();
    folderItem.setCaption(getString(R.string.Folder));
    folderItem.setIcon(android.R.drawable.ic_menu_more);
    folderItem.setExtra(R.string.Folder);
    
    menuPortrait.add(multiSelectItem);
    menuPortrait.add(selectAllItem);
    menuPortrait.add(mergeItem);
    menuPortrait.add(sendItem);
    menuPortrait.add(deleteItem);
    menuPortrait.add(moveToItem);
    menuPortrait.add(new MenuItem2());
    menuPortrait.add(folderItem);

    menuLandscape.add(multiSelectItem);
    menuLandscape.add(selectAllItem);
    menuLandscape.add(new MenuItem2());
    menuLandscape.add(mergeItem);
    menuLandscape.add(sendItem);
    menuLandscape.add(deleteItem);
    menuLandscape.add(moveToItem);
    menuLandscape.add(new MenuItem2());
    menuLandscape.add(new MenuItem2());
    menuLandscape.add(folderItem);
    
    // If setItems throws, its message is shown in a dialog and the exception does not escape
    // onCreate.
    if (!actionMenu.isShowing()) {
      try {
        actionMenu.setItems(menuPortrait, menuLandscape);
      } catch (Exception ex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error!");
        builder.setMessage(ex.getMessage());
        builder.show();
      }
    }
  }

  /**
   * Hands the task runner's state to the platform across a configuration change; onCreate reads it
   * back through getLastCustomNonConfigurationInstance.
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    return taskRunner.retainState();
  }

  /**
   * Shows a verbose toast with the task's String result. If get() throws, the trace is printed and
   * val stays null, so the toast reads "Completed: null" or "Cancelled: null".
   */
  @Override
  public final void onTaskCompleted(TaskResult result) {
    if (result != null) {
      String val = null;
      try { 
        val = (String)result.get(); 
      } catch (Exception e) 
      { 
        e.printStackTrace(); 
      }
      
      if (result.isCancelled()) {
        DebugLog.showToast(this, LOG_TAG, "Cancelled: " + val, ToastMode.verbose);
      } else {
        DebugLog.showToast(this, LOG_TAG, "Completed: " + val, ToastMode.verbose);
      }
    } else {
      DebugLog.showToast(this, LOG_TAG, "Task is null!!!", ToastMode.verbose);      
    }
  }

  /**
   * BIND_AUTO_CREATE creates the service if it is not running. GpsServiceConnection receives the
   * service object once the connection is delivered.
   */
  private void bindGpsService() {
    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    serviceConnected = true;
  }

  /**
   * Does nothing unless a bind was made. It clears gpsService only when serviceBound is set,
   * notifies GPSService through its static onUnbind, then unbinds. serviceConnected is cleared
   * afterwards, so a second call does nothing.
   */
  private void unbindGpsService() {
    if (serviceConnected) {
      if (serviceBound) {
        gpsService = null;
      }
            
      GPSService.onUnbind(LOG_TAG);

      unbindService(serviceConnection);
      serviceConnected = false;
    }
  }
  
  @Override
  public void onStart() {
    super.onStart();
    DebugLog.logDebug(LOG_TAG, "onStart");
  }
  
  /**
   * Releases the binding that onCreate made in whole-life mode; in the other mode onPause has
   * already released it.
   */
  @Override
  protected void onDestroy() { 
    super.onDestroy();
    DebugLog.logDebug(LOG_TAG, "onDestroy");
        
    if (!serviceBound) {
      refreshing = false;
      unbindGpsService();
    } 
  }
  
  /**
   * In resume-scoped mode this binds the service. It then completes a pending Dropbox sign-in,
   * refreshes the service and raises the foreground counter. onPause lowers that counter again, so
   * the two calls must stay paired.
   */
  @Override
  public void onResume() {
    super.onResume();
    DebugLog.logDebug(LOG_TAG, "onResume");
    
    if (serviceBound) { 
      serviceIntent = new Intent(this, GPSService.class);
      AppConfig.startServiceSafely(this, serviceIntent);
      bindGpsService();
    }

    // The v2 path only runs while no key is stored. A token from the Dropbox auth helper is saved
    // with the app key as secret, then tested by opening a session. A failed test is logged and,
    // in debug builds, also shown through the service.
    if (AppConfig.useDropboxV2) {
      if (Prefs.prefs_db_key.equalsIgnoreCase("")) {
        // Fetch the token from the Dropbox authentication and store it
        try {
          Prefs.prefs_db_key = com.dropbox.core.android.Auth.getOAuth2Token();
        } catch (Exception ex) {
          // A throwing call is handled like a missing token. The key is reset to "" below, so the
          // next resume tries again.
          Prefs.prefs_db_key = null;
        }
        Prefs.prefs_db_sec = AppConfig.getAppKey();

        if (Prefs.prefs_db_key != null) {
          DebugLog.logDebug(LOG_TAG, "Saving token");
          Prefs.prefs_db_v2 = true;
          Prefs.savePreferences();

          try {
            ReportSender.getDropboxSession();
            DebugLog.logDebug(LOG_TAG, "Testing token suceeded...");
          } catch (com.dropbox.core.DbxException e) {
            DebugLog.logError(LOG_TAG, "Testing token failed: " + e.getMessage());
            if (DebugLog.isDebugEnabled() && gpsService != null) {
              gpsService.showMessage("Testing token failed: " + e.getMessage());
            }
          }
        } else {
          DebugLog.logDebug(LOG_TAG, "No new token available");
          Prefs.prefs_db_key = "";
        }
      }
    } else {
      // The v1 path needs the session object to exist and report success. finishAuthentication can
      // throw IllegalStateException; that is only logged, and the stored key is left untouched.
      if (dropboxSession != null && dropboxSession.getSession().authenticationSuccessful()) {
        try {
          dropboxSession.getSession().finishAuthentication();
          dropboxToken = dropboxSession.getSession().getAccessTokenPair();
    
          Prefs.prefs_db_key = dropboxToken.key;
          Prefs.prefs_db_sec = dropboxToken.secret;
          Prefs.prefs_db_v2 = false;
          Prefs.savePreferences();            
        } catch (IllegalStateException ex) {
            Log.i("DbAuthLog", "Error authenticating", ex);
        }
      }
    }
    
    // Both service calls are skipped while gpsService is null, which can happen right after
    // binding because bindService delivers the service asynchronously.
    if (gpsService != null) {
      gpsService.refreshState();
    }
    
    AppConfig.increaseForegroundCounter();
    
    if (gpsService != null) {
      gpsService.onClientResume();
    }
  }
  
  /**
   * Mirror of onResume. It lowers the foreground counter and tells the service the client paused.
   * In resume-scoped mode it also stops refresh callbacks and releases the binding.
   */
  @Override
  public void onPause() {
    super.onPause();
    DebugLog.logDebug(LOG_TAG, "onPause");
    
    AppConfig.decreaseForegroundCounter();
    
    if (gpsService != null) {
      gpsService.onClientPause();
    }
    
    if (serviceBound) {
      if (handler != null) {
        handler.removeCallbacks(refreshRunnable);
      }
      refreshing = false;

      unbindGpsService();      
    }      
  }
  
  @Override
  public void onStop() {
    super.onStop();
    DebugLog.logDebug(LOG_TAG, "onStop");
  }
  
  /**
   * Rebuilds dirRows, trackRows, subDirectories, trackFiles and fileByBaseName from disk for
   * selectedDir. The steps are: choose a folder, add directory rows, list the folder's track
   * files, keep one file per base name, sort, then add one row per track. Callers that change
   * selectedDir or the files on disk call this and then notify listAdapter.
   */
  public final void populateList() {
    long startTicks = System.nanoTime();
    
    trackRows.clear();
    dirRows.clear();
    
    HashMap<String, String> row;

    // The storage root row always comes first, so directory row i corresponds to
    // subDirectories[i-1] for every i of at least 1 below the storage-access row.
    row = addRow(dirAdapter, dirRows, "", Prefs.getStorageDir().getName(), Prefs.getStorageDir().getPath(), "", "", "", "", "", "", "NMEA", "KML", "GPX", "CSV", "", "", "", "", "", "", "", "", "");
          
    // Default folder choice: a preference value containing a colon is taken as a tree URI as it
    // is. Otherwise it names a subfolder of storage, and the storage root is used if that folder
    // is missing.
    if (selectedDir.equalsIgnoreCase("")) {
      if (AppConfig.containsColon(Prefs.prefs_def_folder)) {
        selectedDir = Prefs.prefs_def_folder;
        DebugLog.logDebug("SAF", "populateList - prefs_def_folder is URI so selected_dir = " + selectedDir);
      } else {
        File newFile = new File(Prefs.getStorageDir(), Prefs.prefs_def_folder);
        if (newFile.exists()) {
          selectedDir = newFile.getPath();
        } else {
          selectedDir = Prefs.getStorageDir().getPath();
        }
      }
    }
    
    // Highlight selected_dir
    if (selectedDir.equalsIgnoreCase(Prefs.getStorageDir().getPath())) {
      row.put("check", "1");
    }

    // The root counts as the default when the preference equals the root's own folder name.
    if (Prefs.getStorageDir().getName().equalsIgnoreCase(Prefs.prefs_def_folder)) {
      row.put("check2", "1");
    }
    
    File dir = Prefs.getStorageDir();
    File[] allSubFiles = dir.listFiles();
    ArrayList<File> items = new ArrayList<File>();
    
    // Only folders are listed, and folders named userpois, maps or backups are skipped in any
    // letter case.
    for (File f : allSubFiles) {
      if (f.isDirectory() && !f.getName().equalsIgnoreCase("userpois") && !f.getName().equalsIgnoreCase("maps") && !f.getName().equalsIgnoreCase("backups"))
        items.add(f);
    }
    
    subDirectories = items.toArray(new File[items.size()]);
    // Sorting happens before the directory rows are added, so dirRows order and subDirectories
    // order agree.
    Arrays.sort(subDirectories, new FileNameComparator(this)); 

    if (!selectedDir.equalsIgnoreCase("")) {
      dir = new File(selectedDir); 
    }

    // A URI string is not a real path, so File.exists would report false for it. The fallback to
    // the storage root is therefore skipped for URIs on Lollipop and newer.
    boolean selectedDirContainsUri = AppConfig.isLollipopOrNewer() && AppConfig.containsColon(selectedDir);
    if (!dir.exists() && !selectedDirContainsUri) {
      dir = Prefs.getStorageDir();
      selectedDir = dir.getPath();

      // Highlight the storage dir when the selected one does not exist
      if (selectedDir.equalsIgnoreCase(Prefs.getStorageDir().getPath())) {
        row.put("check", "1");
      }
    }

    // A tree URI is turned into a real file path for listing. If that fails or yields null, dir
    // stays the File built from the URI string; it lists as nothing and the track list is left
    // empty, as the null check below ensures.
    if (AppConfig.isLollipopOrNewer() && AppConfig.containsColon(selectedDir)) {
      DebugLog.logDebug("SAF", "populateList - Support.IsLollipop() && Support.IsURI(selected_dir)");
      try {
        DocumentFile docFile = DocumentFile.fromTreeUri(this, Uri.parse(selectedDir));
        String path = Prefs.getRealPathFromDocumentFile(docFile);

        if (path != null) {
          dir = new File(path);
        }
      } catch (Exception ex) {
        DebugLog.logErrorWithTrace("SAF", "populateList - DocumentFile", ex);
      }
    }

    for (File subDir : subDirectories) {
      HashMap<String, String> map = addRow(dirAdapter, dirRows, "", subDir.getName(), subDir.getPath(), "", "", "", "", "", "", "NMEA", 
              "KML", "GPX", "CSV", "", "", "", "", "", "", "", "", "");
      
      if (selectedDir.equalsIgnoreCase(subDir.getPath())) {
        map.put("check", "1");
      }
      
      if (subDir.getName().equalsIgnoreCase(Prefs.prefs_def_folder) && !AppConfig.containsColon(Prefs.prefs_def_folder)) {
        map.put("check2", "1");
      }
    }

    // The permitted storage-access folder is added after the subfolders. It is not part of
    // subDirectories, so it is not offered in the Move-to list.
    if (AppConfig.isLollipopOrNewer()) {
      Uri uri = Prefs.getPermittedUri(this);
      if (uri != null) {
        DocumentFile docFile = DocumentFile.fromTreeUri(this, uri);
        String docName = docFile.getName() + " [SAF]";
        HashMap<String, String> map = addRow(dirAdapter, dirRows, "", docName, docFile.getUri().toString(), "", "", "", "", "", "", "NMEA", 
                "KML", "GPX", "CSV", "", "", "", "", "", "", "", "", "");
        
        if (selectedDir.equalsIgnoreCase(docFile.getUri().toString())) {
          map.put("check", "1");
        }
        
        if (docFile.getUri().toString().endsWith(Prefs.prefs_def_folder) && AppConfig.containsColon(Prefs.prefs_def_folder)) {
          map.put("check2", "1");
        }
      }
    }
            
    // listFiles returns null when dir is not a readable directory; the empty array keeps the loops
    // below valid.
    trackFiles = dir.listFiles(new SavedFilesFilter(this));
    if (trackFiles == null) {
      trackFiles = new File[0];
    }
    fileByBaseName = new HashMap<String, File>();
    
    // Collapses the formats of one recording into one entry keyed by base path. A .kml replaces
    // any other format, and a .gpx replaces .csv, .txt or .nmea. A .csv, .txt or .nmea never
    // replaces anything, so among those three the first one listed wins. Example: trip.csv,
    // trip.gpx and trip.kml give one entry, trip.kml.
    for (File trackFile : trackFiles) {
      if (!trackFile.isDirectory()) {
        // Each extension text is removed wherever it occurs in the path, not only at the end.
        String baseName = trackFile.getPath().replace(".kml", "").replace(".txt", "").replace(".nmea", "").replace(".gpx", "").replace(".csv", "");

        if (fileByBaseName.containsKey(baseName)) {
          // File does already exist in HashMap...check which of them is more relevant
          File file = fileByBaseName.get(baseName);
          if (trackFile.getName().endsWith(".kml")) {
            if (file.getName().endsWith(".csv")) {
              fileByBaseName.put(baseName, trackFile);
            }
            if (file.getName().endsWith(".txt") || file.getName().endsWith(".nmea")) {
              fileByBaseName.put(baseName, trackFile);
            }
            if (file.getName().endsWith(".gpx")) {
              fileByBaseName.put(baseName, trackFile);
            }
          }
          if (trackFile.getName().endsWith(".gpx")) {
            if (file.getName().endsWith(".csv")) {
              fileByBaseName.put(baseName, trackFile);
            }
            if (file.getName().endsWith(".txt") || file.getName().endsWith(".nmea")) {
              fileByBaseName.put(baseName, trackFile);
            }
          }
        } else {
          // File does not yet exist in HashMap
          fileByBaseName.put(baseName, trackFile);
        }
      }
    }

    // HashMap values have no defined order, so they are sorted next. Rows are then added in that
    // sorted order, which keeps trackFiles[i] and trackRows.get(i) aligned.
    trackFiles = fileByBaseName.values().toArray(new File[fileByBaseName.size()]);
    
    // The pattern matches a digit stamp shaped as 4, 2 and 2 digits joined by hyphens, an
    // underscore, then 6 digits. It is handed to the comparator that orders the tracks.
    Pattern pattern = Pattern.compile("[0-9][0-9][0-9][0-9]-[0-9][0-9]-[0-9][0-9]_[0-9][0-9][0-9][0-9][0-9][0-9]");
    Arrays.sort(trackFiles, new PatternFileComparator(this, pattern));

    for (File trackFile : trackFiles) {
      File txtFile;
      File nmeaFile, kmlFile, gpxFile, csvFile;

      File myFile = trackFile;

      String baseName = myFile.getName().replace(".kml", "").replace(".txt", "").replace(".nmea", "").replace(".gpx", "").replace(".csv", "");
      // The base name is recomputed from the full path so that sibling formats in the same folder
      // can be found; the name-only value above is overwritten.
      baseName = trackFile.getPath().replace(".kml", "").replace(".txt", "").replace(".nmea", "").replace(".gpx", "").replace(".csv", "");

      txtFile  = new File(baseName + ".txt");
      nmeaFile = new File(baseName + ".nmea");
      // Plain-text logs may end in .nmea or .txt, and .nmea is preferred when both exist. The
      // sizes below are 0 for any missing file.
      nmeaFile = nmeaFile.exists() ? nmeaFile : txtFile;
      kmlFile  = new File(baseName + ".kml");
      gpxFile  = new File(baseName + ".gpx");
      csvFile  = new File(baseName + ".csv");

      // Check file sizes
      long szNmea = nmeaFile.exists() ?  nmeaFile.length() : 0;
      long szKml  =  kmlFile.exists() ?  kmlFile.length()  : 0;
      long szGpx  =  gpxFile.exists() ?  gpxFile.length()  : 0;
      long szCsv  =  csvFile.exists() ?  csvFile.length()  : 0;

      if (nmeaFile.exists() && kmlFile.exists()) { }
      if (nmeaFile.exists() && gpxFile.exists())  { }
      if (nmeaFile.exists() && csvFile.exists())  { }
      if (kmlFile.exists()  && gpxFile.exists())  { }
      if (kmlFile.exists()  && csvFile.exists())  { }
      if (gpxFile.exists()  && csvFile.exists())  { }

      if (nmeaFile.exists() && kmlFile.exists() && gpxFile.exists()) { }
      if (nmeaFile.exists() && kmlFile.exists() && csvFile.exists()) { }
      if (nmeaFile.exists() && gpxFile.exists()  && csvFile.exists()) { }
      if (kmlFile.exists()  && gpxFile.exists()  && csvFile.exists()) { }

      if (nmeaFile.exists() && kmlFile.exists() && gpxFile.exists() && csvFile.exists()) { }

      String trackDuration = "", sTrackLength = "", sTrackSpeed = "", 
              sTrackPOIs = "", trackCategory = "", 
              trackName = "", fromCity = "", toCity = "", from = "", 
              to = "", steps = "";
      HashMap<String, String> map2 = null;

      // .txt and .nmea representatives are not parsed for a summary header, so their rows use the
      // defaults in the else branch, including the POI count "0".
      boolean parseHeader = true;
      if (trackFile.getName().endsWith(".txt") || trackFile.getName().endsWith(".nmea")) {
        parseHeader = false;
      }
      
      boolean foundSummary = false;
      if (parseHeader) {
        map2 = AppConfig.parseTrackHeader(trackFile);
        foundSummary = Boolean.parseBoolean(map2.get("FoundSummary"));
      }

      // Summary values are copied as text. Steps gets a " steps" suffix, and only when the value
      // is present and non-empty.
      if (foundSummary) {
        trackName = (String)map2.get("Name");
        trackDuration = (String)map2.get("Duration");
        sTrackLength = (String)map2.get("Length");
        sTrackSpeed = (String)map2.get("Speed");
        sTrackPOIs = (String)map2.get("POI");
        trackCategory = (String)map2.get("Category");
        from =  (String)map2.get("From");
        to =  (String)map2.get("To");
        fromCity = (String)map2.get("FromCity");
        toCity = (String)map2.get("ToCity");
        if (map2.containsKey("Steps")) {
          if (!((String)map2.get("Steps")).equalsIgnoreCase("")) {
            steps = (String)map2.get("Steps") + " steps";
          }
        }
      } else {
        trackName = "";
        trackDuration = "";
        sTrackLength = "";
        sTrackSpeed = "";
        trackCategory = "";
        sTrackPOIs = "0";
      }

      // Without a stored name, the display name is the second part that splitLogName returns for
      // the file name without extension.
      if (trackName == null || trackName.equals("")) {
        trackName = (String) AppConfig.splitLogName(myFile.getName().replace(".kml", "").replace(".txt", "").replace(".nmea", "").replace(".gpx", "").replace(".csv", ""), "").getSecond();
      }
      
      SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
      
      double trackLength = 0d;
      double trackSpeed  = 0d;
      // Both numbers share one try block, so a bad length also leaves speed at 0. Example: length
      // "x" with speed "12.5" gives 0 for both.
      try {
        if (!sTrackLength.equals("")) {
          trackLength = Double.parseDouble(sTrackLength);
        }

        if (!sTrackSpeed.equals("")) {
          trackSpeed = Double.parseDouble(sTrackSpeed);
        }
      } catch (Exception ignored) {
        
      }
      // A missing duration is shown as "00:00:00".
      if (trackDuration == null || trackDuration.equals("")) {
        trackDuration = "00:00:00";
      }

      String sCategory = "";
      if (!trackCategory.equalsIgnoreCase("")) {
        sCategory = getString(R.string.category_, AppConfig.delocalizeCategory(trackCategory));
      }
      
      // Route text appears only when both cities are known: "A" and "B" give "A - B", and if
      // either is missing the text is "".
      String fromTo = "";
      if (!fromCity.equals("") && !toCity.equals(""))
      {
        fromTo = fromCity + " - " + toCity;
      }

      // Every freshly built row starts with "check" at "0", so any selection is lost whenever the
      // list is rebuilt.
      row = addRow(trackAdapter, trackRows, 
              "", //ICON 
              trackName, //NAME 
              trackFile.getPath(), //PATH 
              AppConfig.formatBytesOrDefault(szNmea, "-"), 
              AppConfig.formatBytesOrDefault(szKml, "-"), 
              AppConfig.formatBytesOrDefault(szGpx, "-"), 
              AppConfig.formatBytesOrDefault(szCsv, "-"), 
              dateFormat.format(new Date(trackFile.lastModified())), 
              steps, //STEPS 
              "NMEA", //TYPES 
              "KML", 
              "GPX", 
              "CSV", 
              trackDuration, //DURATION 
              AppConfig.formatDistanceMetric(trackLength), //LENGTH 
              AppConfig.formatSpeedKmh(trackSpeed), //SPEED 
              AppConfig.formatDistanceImperial(trackLength), //LENGTH2 
              AppConfig.formatSpeedMph(trackSpeed), //SPEED2 
              getString(R.string.pois_, sTrackPOIs), 
              sCategory, //CATEGORY 
              "0", //CHECK 
              fromTo //FROM_TO
      );
    }
        
    // The nanoTime difference is shown in seconds, so 250,000,000 ns appears as 0.25.
    long delta = System.nanoTime() - startTicks;
    DebugLog.showToast(this, LOG_TAG, "Populatelist took: " + (double)(delta / 1000000000.0), ToastMode.debug);
  }

  /**
   * The menu key opens or closes the popup grid, first setting the multi-select caption to the
   * current mode. Back closes an open popup and is consumed. Exceptions are logged, and the key
   * then falls through to the default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent msg) {
    if (menuKeyEnabled) {
      try {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
          if (multiSelect) {
            multiSelectItem.setCaption(getString(R.string.MultiSelectOn));
          } else {
            multiSelectItem.setCaption(getString(R.string.MultiSelect));
          }
          
          if (actionMenu.isShowing()) {
            actionMenu.dismiss();
          } else {
            actionMenu.show(findViewById(R.id.icon));
          }
          return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
          if (actionMenu.isShowing()) {
            actionMenu.dismiss();
            return true;
          }
        }
      } catch (Exception ex) {
        DebugLog.logDebug(LOG_TAG, "Exception in onKeyDown: " + ex.toString());
      }
    }
    
    return super.onKeyDown(keyCode, msg);
  }

  /**
   * Items are added and true is returned only on devices with an action bar; otherwise false is
   * returned and no options menu is shown. Item ids are the same string resource ids the popup
   * grid uses.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    boolean result = false;
    
    // Menu support on ActionBar devices
    if (AppConfig.isActionBarSupported()) {
      multiSelectMenuItem = menu.add(10, R.string.MultiSelect, 0, R.string.MultiSelect).setIcon(android.R.drawable.ic_menu_agenda);
      // 5 is SHOW_AS_ACTION_IF_ROOM combined with SHOW_AS_ACTION_WITH_TEXT, and "More" uses 2,
      // SHOW_AS_ACTION_ALWAYS. The last three items get no flag and stay in the overflow.
      multiSelectMenuItem.setShowAsAction(5);

      actionMenuItem = menu.add(15, R.string.SelectAll, 0, R.string.SelectAll).setIcon(android.R.drawable.ic_menu_add);
      actionMenuItem.setShowAsAction(5);
      
      actionMenuItem = menu.add(15, R.string.SendUniv, 0, R.string.SendUniv).setIcon(android.R.drawable.ic_menu_share);
      actionMenuItem.setShowAsAction(5);      
      
      actionMenuItem = menu.add(20, R.string.More, 0, R.string.More).setIcon(android.R.drawable.ic_menu_more);
      actionMenuItem.setShowAsAction(2); 

      actionMenuItem = menu.add(0, R.string.Delete, 0, R.string.Delete).setIcon(android.R.drawable.ic_menu_delete);
      actionMenuItem = menu.add(0, R.string.MoveTo, 0, R.string.MoveTo).setIcon(android.R.drawable.ic_menu_revert);
      actionMenuItem = menu.add(0, R.string.Folder, 0, R.string.Folder).setIcon(android.R.drawable.ic_menu_more);

      result = true;
    }

    return result;
  }

  /**
   * A null item maps to -1, which matches no case. With no checked rows, it still brings up the
   * "Nothing selected" dialog.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item == null) {
      return handleMenuAction(-1);
    } else {
      return handleMenuAction(item.getItemId());
    }    
  }
  
  /**
   * Counts checked track rows, then dispatches by id. The Up button returns to the GPS activity
   * and clears the activities above it. Every other id reloads preferences first. All ids except
   * MultiSelect, SelectAll, Folder and More need at least one checked row. Rows only become
   * checked through multi-select taps or Select All, so Merge, Send, Delete and Move to need one
   * of those first.
   */
  private boolean handleMenuAction(int itemID) {
    int selectedCount = 0;
    
    for (int i = 0; i < trackRows.size(); i++) {
      if (trackRows.get(i).get("check").equalsIgnoreCase("1")) {
        selectedCount++;
      }
    }

    if (itemID == android.R.id.home) {
      Intent intent = new Intent(this, GPS.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    } else {
      Prefs.loadPreferences();
            
      if (itemID != R.string.MultiSelect && itemID != R.string.SelectAll 
              && itemID != R.string.Folder && itemID != R.string.More && selectedCount == 0) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Nothing selected");
        builder.setMessage("You need to select at least 1 track while multi select is active.");
        builder.setPositiveButton(R.string.ok, new NoOpMoveClickListener(this));
        builder.show();
      } else {
        AlertDialog.Builder builder;
        String baseName;
        ArrayList<String> selectedFiles;
        UniversalTask task;
        
        switch (itemID) {
        case R.string.More:
          if (actionMenu.isShowing()) {
            actionMenu.dismiss();
          } else {
            actionMenu.show(findViewById(R.id.icon));
          }          
          break;        
        // Toggling clears every check in both directions, so entering or leaving multi-select
        // starts with nothing selected.
        case R.string.MultiSelect:          
          multiSelect = !multiSelect;
          
          for (int i = 0; i < trackRows.size(); i++) {
            trackRows.get(i).put("check", "0");
          }
          
          listAdapter.notifyDataSetChanged();
          break;
        case R.string.SelectAll:
          // Select All also switches multi-select on, so the following actions use the checked
          // rows.
          multiSelect = true;

          for (int i = 0; i < trackRows.size(); i++) {
            trackRows.get(i).put("check", "1");
          }
          
          listAdapter.notifyDataSetChanged();
          break;
        case R.string.Merge:
          // baseName, taken from the track at selectedIndex, serves as the task key. In
          // multi-select mode the file list comes from the checked rows, relying on trackFiles[i]
          // matching trackRows.get(i).
          baseName = trackFiles[selectedIndex].toString().replace(".kml", "").replace(".txt", "").replace(".nmea", "").replace(".gpx", "").replace(".csv", "");
          selectedFiles = new ArrayList<String>();
          
          if (multiSelect) {
            for (int i = 0; i < trackRows.size(); i++) {
              if (trackRows.get(i).get("check").equalsIgnoreCase("1")) {
                String name = trackFiles[i].toString().replace(".kml", "").replace(".txt", "").replace(".nmea", "").replace(".gpx", "").replace(".csv", "");
                selectedFiles.add(name);
              }
            }
          } else {
            selectedFiles.add(baseName);
          }
          
          // Merge keeps the originals, sets attach, share and showResult, and turns all publishing
          // channels off. publishTask is kept so that onActivityResult can forward unknown request
          // codes to its worker. The task is started and then handed to the runner with baseName.
          task = new UniversalTask(this, getResources(), selectedFiles);
          this.publishTask = task;
          
          // Pauses the service's refresh before the task begins.
          gpsService.stopRefresh();
          
          task.options.includeTrack = true;
          task.options.autoDelete = false;
          task.options.merge = true;
          task.options.attach = true;
          task.options.share = true;
          task.options.keepOriginals = true;
          task.options.simplify = Prefs.prefs_simplify;
          task.options.compressKml = Prefs.prefs_compr_kml;
          task.options.compressNmea = Prefs.prefs_compr_nmea;
          task.options.publishFtp = false;
          task.options.sendMail = false;
          task.options.publishUos = false;
          task.options.dropbox = false;
          task.options.skyDrive = false;
          task.options.showResult = true;
          task.progressEnabled = true;
          task.start();

          taskRunner.execute(task, baseName);
          break;
        case R.string.SendUniv:
          baseName = trackFiles[selectedIndex].toString().replace(".kml", "").replace(".txt", "").replace(".nmea", "").replace(".gpx", "").replace(".csv", "");          
          // The dialog collects channels and formats; sending then continues through
          // SendClickListener.
          showSendDialog(this, gpsService, baseName);
          break;          
        case R.string.Delete:
          builder = new AlertDialog.Builder(this);
          builder.setTitle("Delete Tracks?");
          // The count shown is the number of checked rows; the deletion itself runs in
          // DeleteConfirmListener.
          builder.setMessage("Do you really want to delete " + selectedCount + " tracks?");
          builder.setPositiveButton(R.string.yes, new DeleteConfirmListener(this));
          builder.setNegativeButton(R.string.no, new CancelListener(this));
          builder.show();
          
          break;
        case R.string.MoveTo:
          // The choices are the storage root's name, then subDirectories in sorted order, the same
          // order as the directory rows. The storage-access folder is not offered.
          final ArrayList<String> items = new ArrayList<String>();
          items.add(Prefs.getStorageDir().getName());
          for (File file : subDirectories) {
            items.add(file.getName());
          }
          
          CharSequence[] xitems = items.toArray(new CharSequence[items.size()]);
          builder = new AlertDialog.Builder(this);
          builder.setTitle(R.string.move_to);
          builder.setItems(xitems, new MoveTracksClickListener(this));
          builder.create().show();
          break;
        case R.string.Folder:      
          ArrayList<String> folderItems = new ArrayList<String>();
          folderItems.add(getString(R.string.set_as_default));
          folderItems.add(getString(R.string.new_folder));
          folderItems.add(getString(R.string.rename));
          folderItems.add(getString(R.string.delete));

          // The extra entry, added fifth, appears only for expert users on Lollipop or newer.
          if (AppConfig.isLollipopOrNewer() && Prefs.prefs_user_lvl >= UserLevel.expert.getLevel()) {
            folderItems.add("Add extSdCard [SAF]");
          }

          CharSequence[] itemsToAdd2 = folderItems.toArray(new CharSequence[folderItems.size()]);

          builder = new AlertDialog.Builder(this);
          builder.setTitle(R.string.folder_options);
          builder.setItems(itemsToAdd2, new FolderMenuListener(this));

          builder.create().show();
          break;
        }
        
        // Keeps the action-bar title in step with the mode after every action, including actions
        // that did not change it.
        if (multiSelect) {
          if (multiSelectMenuItem != null)
            multiSelectMenuItem.setTitle(R.string.MultiSelectOn);
        } else {
          if (multiSelectMenuItem != null)
            multiSelectMenuItem.setTitle(R.string.MultiSelect);
        }        
      }
    }
    
    return true;    
  }
  
  /**
   * Converts the list position into indices. Positions below 3 are not directory rows, and
   * position 3 + d is directory row d. One position after the directory rows is skipped, then the
   * tracks follow. Example with 4 directory rows: position 3 is directory 0, position 7 gives
   * selectedIndex -1 and is ignored, and position 8 is track 0.
   */
  @Override
  protected final void onListItemClick(ListView lv, View v, int position, long id) {
    selectedIndex = position - 3;
    int dirIndex = selectedIndex;
    selectedIndex = selectedIndex - dirRows.size() - 1;
    
    if (dirIndex >= 0 && dirIndex < dirRows.size()) {
      // View was a directory, thus switch dir
      String dirPath = dirRows.get(dirIndex).get("text_path");
      gpsService.showMessage(getString(R.string.directory_change_) + dirPath);
      
      // Switching folders sets selectedDir, rebuilds the list and marks the tapped row. Rows are
      // rebuilt in the same order, so dirIndex still points at the same folder.
      selectedDir = dirPath;
      populateList();
      listAdapter.notifyDataSetChanged();

      dirRows.get(dirIndex).put("check", "1");
      selectedIndex = 0;
    } else if (multiSelect) {
      // A tap flips "check": "1" becomes "0", and anything else, including a missing value,
      // becomes "1". Taps on the live row or other non-track rows do nothing in this mode.
      if (selectedIndex >= 0) {
        String OLDcheck = (String)trackRows.get(selectedIndex).get("check");
        String NEWcheck = OLDcheck != null && OLDcheck.equalsIgnoreCase("1") ? "0" : "1";
        listAdapter.notifyDataSetChanged();
        trackRows.get(selectedIndex).put("check", NEWcheck);    
      } 
    } else {
      // We selected from list and we are not in multiselect mode

      if (position == 1) {
        // We selected the live map, so show it
        Intent resultIntent = new Intent(this, FileSelect.class);
        // Returns "live" under KMLPath to the caller with result code 1, the tapped position, and
        // closes this screen.
        Bundle bl = new Bundle();
        bl.putString("KMLPath", "live");
        resultIntent.putExtras(bl);
        setResult(position, resultIntent);
        finish();
      } else {
        if (selectedIndex < 0) {
          return;
        }
        
        // Builds the action list from preferences and installed apps. The order of the adds fixes
        // each entry's index.
        Prefs.loadPreferences();
        
        List<String> items = new ArrayList<String>();

        items.add(getString(R.string.view));

        if (Prefs.prefs_user_lvl >= UserLevel.expert.getLevel() || Prefs.prefs_gpx_ms || Prefs.prefs_gpx_speed) {
          items.add("Chart");
        }

        if (Prefs.prefs_segment_summary && (Prefs.prefs_existingfile == 1 || Prefs.prefs_existingfile == 2)) {
          items.add("Segment summary");
        }

        if (AppConfig.isEarthInstalled(this) && DebugLog.isDebugEnabled()) {
          items.add("Playback");
        }

        if (DebugLog.isAppInstalled(this, "com.torreza.gpstrackviewer")) {
          items.add("GPS Track Viewer");
        }
        
        items.add(getString(R.string.open_with));
        items.add(getString(R.string.send_publish));
        items.add(getString(R.string.quick_share));
        items.add(getString(R.string.edit));
        items.add(getString(R.string.delete));
        items.add(getString(R.string.move_to));
        
        boolean enableImport = Prefs.prefs_user_lvl >= UserLevel.expert.getLevel() && AppConfig.isKitKatOrNewer();
        if (enableImport)
          items.add("Import");

        boolean enableExport = Prefs.prefs_user_lvl >= UserLevel.expert.getLevel() && AppConfig.isKitKatOrNewer();
        if (enableExport)
          items.add("Export");
        
        if (Prefs.prefs_user_lvl >= UserLevel.expert.getLevel())
          items.add("Convert");

        if (Prefs.prefs_user_lvl >= UserLevel.pro.getLevel()) {
          if (!Prefs.prefs_use_maps_activtiy)
            if (Prefs.prefs_gen_poi) {
              items.add("Generate POI & view");
            }
          
          if (!Prefs.prefs_use_maps_activtiy && Prefs.prefs_as_overlay) {
            try {
              // Chooses the overlay label. The track's .kml, or else its .gpx, is looked up by
              // name in the UserPOIs folder under storage, which is created if missing. If neither
              // file exists, logFile is null and getName throws, so the catch adds "As Overlay
              // [NA]". All three labels take the same slot.
              String baseName = trackFiles[selectedIndex].toString().replace(".kml", "").replace(".txt", "").replace(".nmea", "").replace(".gpx", "").replace(".csv", "");
              String path = baseName + ".kml";
              String pathGpx = baseName + ".gpx";
              String pathCsv = baseName + ".csv";
              File logFile = new File(path);
              File logFileGpx = new File(pathGpx);
              File logFileCsv = new File(pathCsv);
              if (!logFile.exists()) {
                if (logFileGpx.exists()) {
                  logFile = logFileGpx;
                } else {
                  logFile = null;
                }
              }
              File externalBasePath = Prefs.getStorageDir();
              File directory_UserPOI = new File(externalBasePath.getPath(), "UserPOIs");
              if (!directory_UserPOI.exists()) {
                directory_UserPOI.mkdirs();
                DebugLog.logDebug(LOG_TAG, "directory_UserPOI created");
              } else {
                DebugLog.logDebug(LOG_TAG, "directory_UserPOI exists");
              }
              if (new File(directory_UserPOI, logFile.getName()).exists()) {
                items.add("Remove Overlay");
              } else {
                items.add("As Overlay");
              }
            } catch (Exception ex) {
              items.add("As Overlay [NA]");
              DebugLog.logErrorWithTrace(LOG_TAG, "Error prparing overlay", ex);
            }
          }
        }        
         
        if (Prefs.prefs_user_lvl >= UserLevel.expert.getLevel())
          items.add("Append");

        CharSequence[] xItems = items.toArray(new CharSequence[items.size()]);

        // Index 0 is always the "view" entry
        int firstItem = 1;
        // Recomputes each entry's index using the same conditions in the same order as the list
        // above. 9999 marks an absent entry and lies far above the highest possible index, 16.
        // Example for a user below expert and pro with no optional entries: view 0, open with 1,
        // send 2, quick share 3, edit 4, delete 5, move to 6. An entry added above without its
        // index here shifts every later action.
        int chartItem = 9999;
        if (Prefs.prefs_user_lvl >= UserLevel.expert.getLevel() || Prefs.prefs_gpx_ms || Prefs.prefs_gpx_speed) {
          chartItem = 1;
          firstItem = 2;
        }
    
        int segmentItem = 9999;
        if (Prefs.prefs_segment_summary && (Prefs.prefs_existingfile == 1 || Prefs.prefs_existingfile == 2)) {
          segmentItem = firstItem;
          firstItem++;
        }

        int playbackItem = 9999;
        if (AppConfig.isEarthInstalled(this) && DebugLog.isDebugEnabled()) {
          playbackItem = firstItem;
          firstItem++;
        }
        
        int gpsTrackViewerItem = 9999;
        if (DebugLog.isAppInstalled(this, "com.torreza.gpstrackviewer")) {
          gpsTrackViewerItem = firstItem;
          firstItem++;
        }

        int openWithItem = firstItem;
        firstItem++;

        int sendItem = firstItem;
        firstItem++;          
        
        int shareItem = firstItem;
        firstItem++;          
        
        int editItem = firstItem;
        firstItem++;
        int deleteItem = firstItem;
        firstItem++;
        int moveToItem = firstItem;
        firstItem++;

        int importItem = 9999;
        if (enableImport) {
          importItem = firstItem;
          firstItem++;
        }        
        int exportItem = 9999;
        if (enableExport) {
          exportItem = firstItem;
          firstItem++;
        }
        
        int convertItem = 9999;
        if (Prefs.prefs_user_lvl >= UserLevel.expert.getLevel()) {
          convertItem = firstItem;
          firstItem++;
        }

        int genAndPoiItem = 9999;
        int asOverlayItem = 9999;
        if (Prefs.prefs_user_lvl >= UserLevel.pro.getLevel()) {
          if (!Prefs.prefs_use_maps_activtiy)
            if (Prefs.prefs_gen_poi) {
              genAndPoiItem = firstItem;
              firstItem++;
            }

          if (!Prefs.prefs_use_maps_activtiy && Prefs.prefs_as_overlay) {
            asOverlayItem = firstItem;
            firstItem++;
          }
        }
        
        int appendItem = 9999;
        if (Prefs.prefs_user_lvl >= UserLevel.expert.getLevel()) {
          // Append is the last entry, so firstItem is not advanced after it.
          appendItem = firstItem;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.track_action);
          
        builder.setItems(xItems, new FileActionListener(this, importItem, exportItem, convertItem, genAndPoiItem, asOverlayItem, playbackItem, chartItem, 
                   segmentItem, gpsTrackViewerItem, openWithItem, sendItem, shareItem, moveToItem, editItem, appendItem, deleteItem));
        builder.create().show();
      }
      // The platform handler runs only in this branch. Directory taps, multi-select taps and the
      // early return above skip it.
      super.onListItemClick(lv, v, position, id);
    }    
  }
  
  /**
   * Renames every file of one track and rewrites the new name into its KML and GPX summaries.
   * basePath is the track path without extension. Each occurrence of date, separator and old name
   * in a path is replaced by date, separator and new name. Statistics are recomputed from the
   * track data where possible. The result is the renamed base path, or null when neither pass
   * finds a file.
   */
  static File renameLogs(GPSService gPSService, Context context, String basePath, String oldArtefactName, String newArtefactName,
          String date, String fromCity, String toCity, String category) throws FileNotFoundException {
    SafFile renamedFile = null;
    DebugLog.logDebug(LOG_TAG, "RenameLogs");

    SafFile kmlFile = null; 
    String sep = "";
    String sep2 = "";     

    SafFile dpKmlFile = null;
    SafFile dpKmzFile = null;
    SafFile kmzFile = null;
    SafFile gpxFile = null;
    SafFile dpGpxFile = null;
    SafFile txtFile = null;
    SafFile zipFile = null;  
    SafFile nmeaFile = null;
    SafFile csvFile = null;
    long kmlMTs = 0;
    long txtMTs = 0;
    long gpxMTs = 0;
    long csvMTs = 0;
    
    String baseName = "";
        
    // Pass 0 handles basePath.*, and pass 1 handles basePath.bt.*; the .bt files are renamed by
    // the same substitution.
    for (int q = 0; q < 2; q++) {
      baseName = "";
      if (q == 1) {
        baseName += ".bt";
      }

      dpKmlFile = new SafFile(basePath + baseName + ".dp.kml");
      dpKmzFile = new SafFile(basePath + baseName + ".dp.kmz");
      kmlFile = new SafFile(basePath + baseName + ".kml");
      kmzFile = new SafFile(basePath + baseName + ".kmz");
      dpGpxFile = new SafFile(basePath + baseName + ".dp.gpx");
      gpxFile = new SafFile(basePath + baseName + ".gpx");
      txtFile = new SafFile(basePath + baseName + ".txt");
      nmeaFile = new SafFile(basePath + baseName + ".nmea");
      // .nmea is preferred over .txt when both exist, as in populateList.
      txtFile = nmeaFile.exists() ? nmeaFile : txtFile;
      zipFile = new SafFile(basePath + baseName + ".zip");
      csvFile = new SafFile(basePath + baseName + ".csv");

      // Remove temporarily created files
      if (dpKmlFile.exists())
        dpKmlFile.deleteWithFallback(context);
      // Derived files (.dp.kml, .dp.kmz, .kmz, .dp.gpx and .zip) are deleted, so none of them
      // carries over to the new name.
      if (dpKmzFile.exists())
        dpKmzFile.deleteWithFallback(context);
      if (kmzFile.exists()) 
        kmzFile.deleteWithFallback(context);     
      if (dpGpxFile.exists()) 
        dpGpxFile.deleteWithFallback(context);        
      if (zipFile.exists()) 
        zipFile.deleteWithFallback(context);
      
      // Remove characters that are invalid in file names
      newArtefactName = newArtefactName.replaceAll("[\\\\/:*?\"<>|]", "");
      // Example: "Lake Loop: day 2?" loses ':' and '?' and becomes "Lake_Loop_day_2". Running the
      // same steps again on the second pass changes nothing.
      newArtefactName = newArtefactName.replace(' ', '_');

      // Modification times are read before the summaries are rewritten, because the writes below
      // change them. After renaming, each file gets its old time back.
      kmlMTs = 0;
      txtMTs = 0;
      gpxMTs = 0;
      csvMTs = 0;
      if (kmlFile.exists()) {
        kmlMTs = kmlFile.lastModified();
      }
      if (txtFile.exists()) {
        txtMTs = txtFile.lastModified();
      }
      if (gpxFile.exists()) {
        gpxMTs = gpxFile.lastModified();
      }
      if (csvFile.exists()) {
        csvMTs = csvFile.lastModified();
      }
      
      // Statistics come from GPX first, then CSV, then KML, then the NMEA/TXT log.
      File thisFile = null;
      
      // Pick the file used to compute the track statistics
      if (gpxFile.exists()) {
        thisFile = gpxFile;
      } else if (csvFile.exists()) {
        thisFile = csvFile;
      } else if (kmlFile.exists()) {
        thisFile = kmlFile;
      } else if (txtFile.exists()) {
        thisFile = txtFile;
      } else {
        continue; // no file in this pass (a track without ".bt" files)
      }
      
      TrackStats trackStats = null;
      try {
        // readTrack fills the service's trackSegments or trackPoints. When segments exist, each is
        // fed in turn to the same TrackStats, with compute after each one; otherwise the flat
        // point list is used. Any exception sets trackStats to null, and the parsed header values
        // are then written unchanged.
        gPSService.readTrack(thisFile.getPath());

        trackStats = new TrackStats();

        if (gPSService.trackSegments != null && gPSService.trackSegments.size() > 0) {
          for (List<GeoPosition> segmentPoints : gPSService.trackSegments.values()) {
            trackStats.setPoints(segmentPoints);
            trackStats.compute();
          }
        } else {
          trackStats.setPoints(gPSService.trackPoints);
          trackStats.compute();
        }  
      } catch (Exception ex) {
        ex.printStackTrace();
        trackStats = null;
      }
              
      // The parsed KML header gets fresh statistics plus any non-null city and category arguments;
      // a null argument keeps the stored value.
      if (kmlFile.exists()) {
        HashMap<String, String> results = AppConfig.parseTrackHeader(kmlFile);
        fillSummaryValues(trackStats, results);
        
        if (toCity != null) {
          results.put("ToCity", toCity);
        }
      
        if (fromCity != null) {
          results.put("FromCity", fromCity);
        }
        
        if (category != null) {
          results.put("Category", category);
        }
        
        long bookmarkPos = Long.parseLong(results.get("Position"));
        boolean foundSummary = Boolean.parseBoolean(results.get("FoundSummary"));
        
        DebugLog.logDebug(LOG_TAG, "KML Pos after GetValues: " + bookmarkPos);        
        // With an existing summary, the file is overwritten from one byte after the stored
        // Position offset and then truncated, which replaces the summary block in place. Optional
        // lines are written only when their value is non-empty; Options, DeviceName and DeviceId
        // are also checked for presence.
        if (foundSummary && bookmarkPos > 0) {
          try {
            RandomAccessFile fic = new RandomAccessFile(kmlFile.getPath(), "rw");
            fic.seek(bookmarkPos + 1);
            fic.writeBytes("<!-- Summary -->\n");
            fic.write(("<!-- Creator: " + results.get("Creator") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Name: " + newArtefactName + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Duration: " + results.get("Duration") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Length: " + results.get("Length") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Speed: " + results.get("Speed") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- POI: " + results.get("POI") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Category: " + results.get("Category") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- From: " + results.get("From") + " To: " + results.get("To") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- FromCity: " + results.get("FromCity") + " ToCity: " + results.get("ToCity") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- FromUTC: " + results.get("FromUTC") + " ToUTC: " + results.get("ToUTC") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Trigger: " + results.get("Trigger") + " TimeTrigger: " + results.get("TimeTrigger") + " DistTrigger: " + results.get("DistTrigger") + " -->\n").getBytes(StandardCharsets.UTF_8));
            
            if (!results.get("TimeOffset").equalsIgnoreCase(""))
              fic.write(("<!-- TimeOffset: " + results.get("TimeOffset") + " -->\n").getBytes(StandardCharsets.UTF_8));
            if (!results.get("AltitudeOffset").equalsIgnoreCase(""))
              fic.write(("<!-- AltitudeOffset: " + results.get("AltitudeOffset") + " -->\n").getBytes(StandardCharsets.UTF_8));
            if (!results.get("PressureReference").equalsIgnoreCase(""))
              fic.write(("<!-- PressureReference: " + results.get("PressureReference") + " -->\n").getBytes(StandardCharsets.UTF_8));
            if (!results.get("Steps").equalsIgnoreCase(""))
              fic.write(("<!-- Steps: " + results.get("Steps") + " -->\n").getBytes(StandardCharsets.UTF_8));
            if (!results.get("MaxSpeed").equalsIgnoreCase(""))
              fic.write(("<!-- MaxSpeed: " + results.get("MaxSpeed") + " -->\n").getBytes(StandardCharsets.UTF_8));
            if (!results.get("Stopped").equalsIgnoreCase(""))
              fic.write(("<!-- Stopped: " + results.get("Stopped") + " -->\n").getBytes(StandardCharsets.UTF_8));
            if (!results.get("AvgMovSpeed").equalsIgnoreCase(""))
              fic.write(("<!-- AvgMovSpeed: " + results.get("AvgMovSpeed") + " -->\n").getBytes(StandardCharsets.UTF_8));
            if (results.containsKey("Options") && !results.get("Options").equalsIgnoreCase(""))
              fic.write(("<!-- Options: " + results.get("Options") + " -->\n").getBytes(StandardCharsets.UTF_8));
            
            if (results.containsKey("DeviceName") && !results.get("DeviceName").equalsIgnoreCase(""))
              fic.write(("<!-- DeviceName: " + results.get("DeviceName") + " -->\n").getBytes(StandardCharsets.UTF_8));
            if (results.containsKey("DeviceId") && !results.get("DeviceId").equalsIgnoreCase(""))
              fic.write(("<!-- DeviceId: " + results.get("DeviceId") + " -->\n").getBytes(StandardCharsets.UTF_8));
            
            // Truncating at the write position removes leftover bytes when the new block is
            // shorter: replacing a 400-byte old summary with 380 bytes drops the last 20.
            fic.setLength(fic.getFilePointer());
            fic.close();
          } catch (Exception ex2) {
            DebugLog.logErrorWithTrace(LOG_TAG, "Error Re-Writing KML", ex2);
          }
        } else // no summary found: repair the file end and append a summary
        {
          try {
            RandomAccessFile fic = new RandomAccessFile(kmlFile.getPath(), "rw");

            boolean writeClosing = true;
            try
            {
              // The last 6 bytes are read as a line. A file ending in "</kml>\n" yields "/kml>",
              // so the closing tags are not added a second time. With fewer than 6 bytes the seek
              // throws, and writeClosing stays true.
              fic.seek(fic.length() - 6);
              String closeTag = fic.readLine();
              if (closeTag.toLowerCase().contains("kml"))
              {
                writeClosing = false;
              }
            } catch (Exception ignored) {}

            fic.seek(fic.length());
            if (writeClosing)
            {
              // Closes the open coordinate list, line, placemark, document and root element, so
              // the file is complete before the summary comments are appended.
              fic.writeBytes("</coordinates>\n");
              fic.writeBytes("</LineString>\n");
              fic.writeBytes("<description>Duration: 0 Length: 0 Avg Speed: 0</description>\n");
              fic.writeBytes("</Placemark>\n");
              fic.writeBytes("</Document>\n");
              fic.writeBytes("</kml>\n");
            }
            fic.writeBytes("<!-- Summary -->\n");
            // The repaired summary names this app as creator, uses zero POIs and leaves the UTC
            // times empty.
            fic.write(("<!-- Creator: " + AppConfig.appTitle + " " + AppConfig.creatorVersion + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Name: " + newArtefactName + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Duration: " + results.get("Duration") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Length: " + results.get("Length") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Speed: " + results.get("Speed") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.writeBytes("<!-- POI: 0 -->\n");
            fic.write(("<!-- Category: " + results.get("Category") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- From: " + results.get("From") + " To: " + results.get("To") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- FromCity: " + results.get("FromCity") + " ToCity: " + results.get("ToCity") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.writeBytes("<!-- FromUTC: ToUTC: -->\n");
            fic.setLength(fic.getFilePointer());
            fic.close();
          } catch (Exception ex) {
            DebugLog.logErrorWithTrace(LOG_TAG, "Error REPAIR-Writing KML", ex);
          }            
        }
      }
      
      // GPX goes through the same steps as KML. The statistics from trackStats replace the parsed
      // length, duration, speed and max speed in both files alike.
      if (gpxFile.exists()) {
        HashMap<String, String> results = AppConfig.parseTrackHeader(gpxFile);
        fillSummaryValues(trackStats, results);
        
        if (toCity != null) {
          results.put("ToCity", toCity);
        }
      
        if (fromCity != null) {
          results.put("FromCity", fromCity);
        }
      
        if (category != null) {
          results.put("Category", category);
        }
        
        long bookmarkPos = Long.parseLong(results.get("Position"));
        boolean foundSummary = Boolean.parseBoolean(results.get("FoundSummary"));
        
        DebugLog.logDebug(LOG_TAG, "GPX Pos after GetValues: " + bookmarkPos);        
        if (foundSummary && bookmarkPos > 0) {
          try {
            RandomAccessFile fic = new RandomAccessFile(gpxFile.getPath(), "rw");
            fic.seek(bookmarkPos + 1);
            fic.writeBytes("<!-- Summary -->\n");
            fic.write(("<!-- Creator: " + results.get("Creator") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Name: " + newArtefactName + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Duration: " + results.get("Duration") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Length: " + results.get("Length") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Speed: " + results.get("Speed") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- POI: " + results.get("POI") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Category: " + results.get("Category") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- From: " + results.get("From") + " To: " + results.get("To") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- FromCity: " + results.get("FromCity") + " ToCity: " + results.get("ToCity") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- FromUTC: " + results.get("FromUTC") + " ToUTC: " + results.get("ToUTC") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Trigger: " + results.get("Trigger") + " TimeTrigger: " + results.get("TimeTrigger") + " DistTrigger: " + results.get("DistTrigger") + " -->\n").getBytes(StandardCharsets.UTF_8));
            
            if (!results.get("TimeOffset").equalsIgnoreCase(""))
              fic.write(("<!-- TimeOffset: " + results.get("TimeOffset") + " -->\n").getBytes(StandardCharsets.UTF_8));
            if (!results.get("AltitudeOffset").equalsIgnoreCase(""))
              fic.write(("<!-- AltitudeOffset: " + results.get("AltitudeOffset") + " -->\n").getBytes(StandardCharsets.UTF_8));
            if (!results.get("PressureReference").equalsIgnoreCase(""))
              fic.write(("<!-- PressureReference: " + results.get("PressureReference") + " -->\n").getBytes(StandardCharsets.UTF_8));
            if (!results.get("Steps").equalsIgnoreCase(""))
              fic.write(("<!-- Steps: " + results.get("Steps") + " -->\n").getBytes(StandardCharsets.UTF_8));
            if (!results.get("MaxSpeed").equalsIgnoreCase(""))
              fic.write(("<!-- MaxSpeed: " + results.get("MaxSpeed") + " -->\n").getBytes(StandardCharsets.UTF_8));
            if (!results.get("Stopped").equalsIgnoreCase(""))
              fic.write(("<!-- Stopped: " + results.get("Stopped") + " -->\n").getBytes(StandardCharsets.UTF_8));
            if (!results.get("AvgMovSpeed").equalsIgnoreCase(""))
              fic.write(("<!-- AvgMovSpeed: " + results.get("AvgMovSpeed") + " -->\n").getBytes(StandardCharsets.UTF_8));
            if (results.containsKey("Options") && !results.get("Options").equalsIgnoreCase(""))
            fic.write(("<!-- Options: " + results.get("Options") + " -->\n").getBytes(StandardCharsets.UTF_8));
            
            if (results.containsKey("DeviceName") && !results.get("DeviceName").equalsIgnoreCase(""))
              fic.write(("<!-- DeviceName: " + results.get("DeviceName") + " -->\n").getBytes(StandardCharsets.UTF_8));
            if (results.containsKey("DeviceId") && !results.get("DeviceId").equalsIgnoreCase(""))
              fic.write(("<!-- DeviceId: " + results.get("DeviceId") + " -->\n").getBytes(StandardCharsets.UTF_8));
            
            fic.setLength(fic.getFilePointer());
            fic.close();
          } catch (Exception ex2) {
            DebugLog.logErrorWithTrace(LOG_TAG, "Error Re-Writing GPX", ex2);
          }
        } else // no summary found: repair the file end and append a summary
        {
          try {
            RandomAccessFile fic = new RandomAccessFile(gpxFile.getPath(), "rw");

            fic.seek(fic.length());
            boolean writeClosing = true;
            try
            {
              // A file ending in "</gpx>\n" yields "/gpx>". When that is missing, the track
              // segment, track and root element are closed before the summary.
              fic.seek(fic.length() - 6);
              String closeTag = fic.readLine();
              if (closeTag.toLowerCase().contains("gpx"))
              {
                writeClosing = false;
              }
            } catch (Exception ignored) {}

            fic.seek(fic.length());
            if (writeClosing)
            {
              fic.writeBytes("</trkseg>\n");
              fic.writeBytes("</trk>\n");
              fic.writeBytes("</gpx>\n");
            }
            fic.writeBytes("<!-- Summary -->\n");
            fic.write(("<!-- Creator: " + AppConfig.appTitle + " " + AppConfig.creatorVersion + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Name: " + newArtefactName + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Duration: " + results.get("Duration") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Length: " + results.get("Length") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- Speed: " + results.get("Speed") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.writeBytes("<!-- POI: 0 -->\n");
            fic.write(("<!-- Category: " + results.get("Category") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- From: " + results.get("From") + " To: " + results.get("To") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.write(("<!-- FromCity: " + results.get("FromCity") + " ToCity: " + results.get("ToCity") + " -->\n").getBytes(StandardCharsets.UTF_8));
            fic.writeBytes("<!-- FromUTC: ToUTC: -->\n");
            fic.setLength(fic.getFilePointer());
            fic.close();
          } catch (Exception ex) {
            DebugLog.logErrorWithTrace(LOG_TAG, "Error REPAIR-Writing GPX", ex);
          }            
        }
      }

      sep = "_";
      sep2 = "_";

      // Separators are dropped when a side is empty. With date D, old name "Old" and new name
      // "New", "D_Old" becomes "D_New". An empty old name turns "D" into "D_New", and an empty new
      // name turns "D_Old" into "D". With an empty date both separators are empty, so only the
      // names are swapped.
      if (date.equals("") || oldArtefactName.equals("")) {
        sep = "";
      }

      if (date.equals("") || newArtefactName.equals("")) {
        sep2 = "";
      }

      // Base path of the renamed track, returned to the caller
      renamedFile = new SafFile(kmlFile.getPath().replace(date + sep + oldArtefactName, date + sep2 + newArtefactName).replace(".bt.kml", "").replace(".kml", ""));
      
      // Now rename KML
      if (kmlFile.exists()) {
        // Each renamed file gets its pre-rewrite modification time back, so the start time the
        // list shows from lastModified is unchanged.
        SafFile tmpFile = new SafFile(kmlFile.getPath().replace(date + sep + oldArtefactName, date + sep2 + newArtefactName));
        kmlFile.renameWithFallback(context, tmpFile);
        tmpFile.setLastModified(kmlMTs);
        
        // Logs the requested and the resulting time so the restore can be checked.
        long originalTs = tmpFile.lastModified();
        Date dck = new Date(kmlMTs);
        Date dck2 = new Date(originalTs);
        String sdck = String.valueOf(dck);
        String sdck2 = String.valueOf(dck2);
        DebugLog.logDebug(LOG_TAG, sdck + " " + sdck2);
      }
      
      // Now rename TXT
      if (txtFile.exists()) {
        SafFile tmpFile = new SafFile(txtFile.getPath().replace(date + sep + oldArtefactName, date + sep2 + newArtefactName));
        txtFile.renameWithFallback(context, tmpFile);
        tmpFile.setLastModified(txtMTs);
      }
      
      // Now rename GPX
      if (gpxFile.exists()) {
        SafFile tmpFile = new SafFile(gpxFile.getPath().replace(date + sep + oldArtefactName, date + sep2 + newArtefactName));
        gpxFile.renameWithFallback(context, tmpFile);
        tmpFile.setLastModified(gpxMTs);
      }
      
      // Now rename CSV
      if (csvFile.exists()) {
        SafFile tmpFile = new SafFile(csvFile.getPath().replace(date + sep + oldArtefactName, date + sep2 + newArtefactName));
        csvFile.renameWithFallback(context, tmpFile);
        tmpFile.setLastModified(csvMTs);
      }

      // Called for both the old base path and the new base path of this pass.
      AppConfig.scanLogFiles(kmlFile.getPath().replace(".kml", ""), gPSService);
      AppConfig.scanLogFiles(kmlFile.getPath().replace(date + sep + oldArtefactName, date + sep2 + newArtefactName).replace(".kml", ""), gPSService);
    }

    // The result is built from the KML path of the last pass that found a file, with ".bt.kml" or
    // ".kml" removed. It is therefore the new base path even when no KML file exists.
    return renamedFile;
  }
  
  /**
   * Runs only when statistics were computed; otherwise the parsed header values stay as they are.
   */
  private static void fillSummaryValues(TrackStats trackStats, HashMap<String, String> results) {
    if (trackStats != null) {
      results.put("Length", trackStats.getDistanceText());
      results.put("Duration", trackStats.getDurationText());
      results.put("Speed", trackStats.getAverageSpeedText());
      results.put("MaxSpeed", trackStats.getMaxSpeedText());
    }
  }
  
  /**
   * Moves each known file of one track into toDir under the same name. For a missing source file,
   * renameTo returns false. moveFile does not overwrite, so if a file of that name already exists
   * in toDir, both files stay where they are.
   */
  static void moveTrackFiles(String baseName, String toDir) {
    File dpKmlFile = new File(baseName + ".dp.kml");
    File dpKmzFile = new File(baseName + ".dp.kmz");
    File kmlFile = new File(baseName + ".kml");
    File kmzFile = new File(baseName + ".kmz");
    File dpGpxFile = new File(baseName + ".dp.gpx");
    File gpxFile = new File(baseName + ".gpx");
    File txtFile = new File(baseName + ".txt");
    File nmeaFile = new File(baseName + ".nmea");
    nmeaFile = nmeaFile.exists() ? nmeaFile : txtFile;
    File zipFile = new File(baseName + ".zip");
    File csvFile = new File(baseName + ".csv");
    
    File newDir = new File(toDir);
    
    moveFile(dpKmlFile, new File(newDir.getPath() + "/" + dpKmlFile.getName()));
    moveFile(dpKmzFile, new File(newDir.getPath() + "/" + dpKmzFile.getName()));
    
    moveFile(kmlFile, new File(newDir.getPath() + "/" + kmlFile.getName()));
    moveFile(kmzFile, new File(newDir.getPath() + "/" + kmzFile.getName()));
    
    moveFile(dpGpxFile, new File(newDir.getPath() + "/" + dpGpxFile.getName()));
    moveFile(gpxFile, new File(newDir.getPath() + "/" + gpxFile.getName()));
    
    moveFile(nmeaFile, new File(newDir.getPath() + "/" + nmeaFile.getName()));
    moveFile(zipFile, new File(newDir.getPath() + "/" + zipFile.getName()));
    
    moveFile(csvFile, new File(newDir.getPath() + "/" + csvFile.getName()));
  }
  
  /**
   * If the target exists, returns false without touching either file; otherwise returns the result
   * of File.renameTo.
   */
  private static boolean moveFile(File oldFile, File newFile) {
    if (!newFile.exists()) {
      return oldFile.renameTo(newFile);
    } else {
      return false;
    }
  }
    
  /**
   * Builds one row map with the fixed column keys and appends it. "icon" is set only when
   * non-empty. "check2" always starts at "0", and callers mark the default folder afterwards. The
   * adapter is notified once per row, so rebuilding n rows sends n notifications.
   */
  private static HashMap<String, String> addRow(SimpleAdapter adapter, ArrayList<HashMap<String, String>> rows,
      String icon, 
      String name, 
      String path, 
      String size, 
      String size2, 
      String size3, 
      String size4, 
      String start, 
      String steps, 
      String types, 
      String types2, 
      String types3, 
      String types4, 
      String duration, 
      String length, 
      String speed, 
      String length2, 
      String speed2, 
      String pois, 
      String category, 
      String check, 
      String fromTo)
  {
    HashMap<String, String> map = new HashMap<String, String>();    

    if (!icon.equals("")) map.put("icon", icon);
    
    map.put("text_name", name);
    map.put("text_path", path);
    map.put("text_size", size);
    map.put("text_size2", size2);
    map.put("text_size3", size3);
    map.put("text_size4", size4);
    map.put("text_start", start);
    map.put("text_steps", steps);
    map.put("text_types", types);
    map.put("text_types2", types2);
    map.put("text_types3", types3);
    map.put("text_types4", types4);
    map.put("text_duration", duration);
    map.put("text_length", length);
    map.put("text_speed", speed);
    map.put("text_length2", length2);
    map.put("text_speed2", speed2);
    map.put("text_pois", pois);
    map.put("text_cat", category);
    map.put("check", check);
    map.put("check2", "0");
    map.put("text_from_to", fromTo);

    rows.add(map);
    adapter.notifyDataSetChanged();    
    return map;    
  }  
  
  /**
   * Opens the send/publish dialog with its checkboxes preset from preferences; limited access
   * disables four channels. Start hands the boxes, baseName and service to SendClickListener, and
   * Cancel dismisses the dialog.
   */
  public final void showSendDialog(Context context, GPSService gpsService, final String baseName) {
    ReportSender.authStatus = "unknown";
    Prefs.loadPreferences();
    final Dialog videoDialog = new Dialog(context);
    
    videoDialog.setContentView(R.layout.sendpublish_dlg);
    videoDialog.setTitle(R.string.send_publish_log_s_);
    videoDialog.setCancelable(true);
    
    final CheckBox CheckBox_Attach = (CheckBox) videoDialog.findViewById(R.id.CheckBox_Attach);
    final CheckBox CheckBox_PublishUOS = (CheckBox) videoDialog.findViewById(R.id.CheckBox_PublishUOS);
    final CheckBox CheckBox_PublishFTP = (CheckBox) videoDialog.findViewById(R.id.CheckBox_PublishFTP);
    final CheckBox CheckBox_Dropbox = (CheckBox) videoDialog.findViewById(R.id.CheckBox_Dropbox);
    final CheckBox CheckBox_SkyDrive = (CheckBox) videoDialog.findViewById(R.id.CheckBox_SkyDrive);
    final CheckBox CheckBox_GoogleDrive = (CheckBox) videoDialog.findViewById(R.id.CheckBox_GoogleDrive);
    final CheckBox CheckBox_Merge = (CheckBox) videoDialog.findViewById(R.id.CheckBox_Merge);
    final CheckBox CheckBox_AutoSend = (CheckBox) videoDialog.findViewById(R.id.CheckBox_AutoSend);
    final CheckBox CheckBox_SendEMail = (CheckBox) videoDialog.findViewById(R.id.CheckBox_SendEMail);
    final CheckBox CheckBox_NMEA = (CheckBox) videoDialog.findViewById(R.id.CheckBox_NMEA);
    final CheckBox CheckBox_GPX = (CheckBox) videoDialog.findViewById(R.id.CheckBox_GPX);
    final CheckBox CheckBox_KML = (CheckBox) videoDialog.findViewById(R.id.CheckBox_KML);
    final CheckBox CheckBox_CSV = (CheckBox) videoDialog.findViewById(R.id.CheckBox_CSV);
    CheckBox_Attach.setChecked(Prefs.prefs_op_attach);
    CheckBox_PublishUOS.setChecked(Prefs.prefs_op_publishUOS);
    CheckBox_PublishFTP.setChecked(Prefs.prefs_op_publishFTP);
    CheckBox_Dropbox.setChecked(Prefs.prefs_op_dropbox);
    CheckBox_SkyDrive.setChecked(Prefs.prefs_op_skydrive);
    CheckBox_GoogleDrive.setChecked(Prefs.prefs_op_googledrive);
    CheckBox_Merge.setChecked(Prefs.prefs_op_merge);
    CheckBox_AutoSend.setChecked(Prefs.prefs_op_auto_send);
    CheckBox_SendEMail.setChecked(Prefs.prefs_autosend_email);
    CheckBox_NMEA.setChecked(Prefs.prefs_snd_nmea);
    CheckBox_KML.setChecked(Prefs.prefs_snd_kml);
    CheckBox_GPX.setChecked(Prefs.prefs_snd_gpx);
    CheckBox_CSV.setChecked(Prefs.prefs_snd_csv);
    
    if (AppConfig.limitedAccess) {
      CheckBox_Attach.setEnabled(false);
      CheckBox_PublishUOS.setEnabled(false);
      CheckBox_Dropbox.setEnabled(false);
      CheckBox_SkyDrive.setEnabled(false);
    }
    
    startButton = (Button) videoDialog.findViewById(R.id.ButtonStart);

    startButton.setOnClickListener(new SendClickListener(this, CheckBox_Attach, CheckBox_PublishUOS, CheckBox_PublishFTP, CheckBox_Dropbox, CheckBox_SkyDrive, CheckBox_GoogleDrive, 
                                             CheckBox_Merge, CheckBox_AutoSend, CheckBox_SendEMail, CheckBox_NMEA, CheckBox_GPX, CheckBox_KML, CheckBox_CSV, baseName, gpsService, videoDialog, context));
    
    Button cancelButton = (Button) videoDialog.findViewById(R.id.ButtonCancel);
    cancelButton.setOnClickListener(new DismissDialogClickListener(this, videoDialog));
    
    // One listener serves all thirteen checkboxes and also receives the Start button, so format
    // and channel choices can affect it together.
    CompoundButton.OnCheckedChangeListener lst = new FormatCheckChangeListener(this, CheckBox_Attach, CheckBox_PublishUOS, CheckBox_PublishFTP, 
                                                                CheckBox_Dropbox, CheckBox_SkyDrive, CheckBox_GoogleDrive, CheckBox_Merge, CheckBox_AutoSend, CheckBox_SendEMail, CheckBox_NMEA, 
                                                                CheckBox_GPX, CheckBox_KML, CheckBox_CSV, startButton, gpsService);
    CheckBox_Attach.setOnCheckedChangeListener(lst);
    CheckBox_PublishUOS.setOnCheckedChangeListener(lst);
    CheckBox_PublishFTP.setOnCheckedChangeListener(lst);
    CheckBox_Dropbox.setOnCheckedChangeListener(lst);
    CheckBox_SkyDrive.setOnCheckedChangeListener(lst);
    CheckBox_GoogleDrive.setOnCheckedChangeListener(lst);
    CheckBox_Merge.setOnCheckedChangeListener(lst);
    CheckBox_AutoSend.setOnCheckedChangeListener(lst);
    CheckBox_SendEMail.setOnCheckedChangeListener(lst);
    CheckBox_NMEA.setOnCheckedChangeListener(lst);
    CheckBox_KML.setOnCheckedChangeListener(lst);
    CheckBox_GPX.setOnCheckedChangeListener(lst);
    CheckBox_CSV.setOnCheckedChangeListener(lst);
    
    videoDialog.show();        
    // Called once by hand after show, so the listener processes the initial states before any
    // change. It receives a null button here, so it must not depend on which box changed.
    lst.onCheckedChanged(null, false);
  }
  
  /**
   * Opens the file in an app the user picks. GPX is tested first; the ".km" test then matches .kml
   * and .kmz, and other files are sent without a type. In provider mode the content URI uses the
   * authority creatorName + ".Files" and grants read and write access. The URI is also set as
   * ClipData so the grant reaches the app chosen in the chooser. Otherwise a plain file URI is
   * used.
   */
  public final void openFile(File pathFile) {   
    if (AppConfig.useFileProvider) {
      if (AppConfig.containsIgnoreCase(pathFile.getName(), ".gpx")) {
        Intent share = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.buildUri(AppConfig.creatorName + ".Files", pathFile);
        share.setDataAndType(uri, "application/gpx+xml");
        share.setClipData(ClipData.newRawUri("", uri));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.choose_an_application_to_open_with_)));
      } else if (AppConfig.containsIgnoreCase(pathFile.getName(), ".km")) {
        Intent share = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.buildUri(AppConfig.creatorName + ".Files", pathFile);
        share.setDataAndType(uri,"application/vnd.google-earth.kml+xml");
        share.setClipData(ClipData.newRawUri("", uri));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.choose_an_application_to_open_with_)));
      } else {
        Intent share = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.buildUri(AppConfig.creatorName + ".Files", pathFile);
        share.setData(uri);
        share.setClipData(ClipData.newRawUri("", uri));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.choose_an_application_to_open_with_)));
      }
    } else {
      if (AppConfig.containsIgnoreCase(pathFile.getName(), ".gpx")) {
        Intent share = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(pathFile);
        share.setDataAndType(uri, "application/gpx+xml");
        startActivity(Intent.createChooser(share, getString(R.string.choose_an_application_to_open_with_)));
      } else if (AppConfig.containsIgnoreCase(pathFile.getName(), ".km")) {
        Intent share = new Intent(android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(pathFile);
        share.setDataAndType(uri, "application/vnd.google-earth.kml+xml");
        startActivity(Intent.createChooser(share, getString(R.string.choose_an_application_to_open_with_)));
      } else {
        Intent share = new Intent(Intent.ACTION_VIEW);
        share.setData(Uri.fromFile(pathFile));
        startActivity(Intent.createChooser(share, getString(R.string.choose_an_application_to_open_with_)));
      }
    }
  }
  
  /**
   * Sends the checked tracks in multi-select mode, or baseName otherwise, by mail. attach and
   * share come from the caller, and all cloud channels are off. start() returns a status. Only
   * "success" runs the task: through the runner with progress when async sending is set, or inline
   * otherwise. Any other status, with null read as "", goes to handleResult.
   */
  public final void sendTrack(boolean attach, boolean share, GPSService gpsService, String baseName) {
    ReportSender.authStatus = "unknown";
    Prefs.loadPreferences();
    
    ArrayList<String> selectedFiles = new ArrayList<String>();
              
    if (multiSelect) {
      for (int i = 0; i < trackRows.size(); i++) {
        if (trackRows.get(i).get("check").equalsIgnoreCase("1")) {
          String name = trackFiles[i].toString().replace(".kml", "").replace(".txt", "").replace(".nmea", "").replace(".gpx", "").replace(".csv", "");
          selectedFiles.add(name);
        }
      }
    } else {
      selectedFiles.add(baseName);
    }
    
    UniversalTask task = new UniversalTask(this, getResources(), selectedFiles);
    this.publishTask = task;
    
    gpsService.stopRefresh();

    task.options.includeTrack = true;
    task.options.autoDelete = false;
    task.options.attach = attach;
    task.options.share = share;
    task.options.keepOriginals = false;
    task.options.autoSend = false;
    task.options.simplify = Prefs.prefs_simplify;
    task.options.compressKml = Prefs.prefs_compr_kml;
    task.options.compressNmea = Prefs.prefs_compr_nmea;
    task.options.publishFtp = false;
    task.options.sendMail = true;
    task.options.publishUos = false;
    task.options.dropbox = false;
    task.options.skyDrive = false;
    task.options.googleDrive = false;
    task.options.showResult = false;

    // Only "success" continues. Any other status goes to handleResult.
    String result = task.start();
    if (result == null) result = "";

    if (result.equalsIgnoreCase("success")) {
      if (task.options.dropbox || task.options.skyDrive || task.options.googleDrive) {

      } else {
        if (Prefs.prefs_async_send) {
          task.progressEnabled = true;
          taskRunner.execute(task, baseName);
        } else {
          task.progressEnabled = false;
          String taskResult = task.runTask(baseName);
          // Results are fields joined by ":+:", and the regex escapes '+', so "ok:+:3" splits into
          // "ok" and "3".
          String[] taskResultArray = taskResult.split(":\\+:");
          task.handleResult(taskResultArray);
        }
      }
    } else {
      task.handleResult(result.split(":\\+:"));
      
      if (result.equalsIgnoreCase("pending")) {
      }
    }
  }
  
  /**
   * Popup grid entries carry, as their extra, the id stored in onCreate.
   */
  @Override
  public final void onItemClick(MenuItem2 menuItem) {
    handleMenuAction(menuItem.getExtra());
  }
  
  /**
   * On an orientation change, an open popup grid is dismissed and shown again, so it is laid out
   * afresh for the new orientation's column count.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      if (actionMenu != null && actionMenu.isShowing()) {
        actionMenu.dismiss();
        actionMenu.show(findViewById(R.id.icon));
      }      
    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      if (actionMenu != null && actionMenu.isShowing()) {
        actionMenu.dismiss();
        actionMenu.show(findViewById(R.id.icon));
      }      
    }
  }

  /**
   * Handles returning activities by request code: 112 imports a file, 113 exports one, and 111
   * adopts a picked folder. 10003 passes the result to this activity's caller and closes the
   * screen. Any other code is forwarded to the current publish task's worker.
   */
  @Override
  protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
    if (requestCode == 112) {
      // Import a file chosen by the user into the storage dir
      final Uri filePath = data != null ? data.getData() : null;
      String id = "";
      if (filePath != null)
      {
        if (DocumentsContract.isDocumentUri(this, filePath)) {
          id += "; DOC_ID";
        }

        ContentResolver cr = getContentResolver();
        InputStream stream;

        try {
          stream = cr.openInputStream(filePath);
          DocumentFile df = DocumentFile.fromSingleUri(this, filePath);

          // The copy lands in the storage root under the document's display name with any path
          // part removed, and an existing file of that name is overwritten. The list is rebuilt
          // afterwards, but it only shows the new file if the storage root is the current folder.
          File file = new File(Prefs.getStorageDir().getPath(), new File(df.getName()).getName());

          OutputStream out = new FileOutputStream(file);
          AppConfig.copyStream(stream, out);
          out.flush();
          out.close();
          stream.close();

          DebugLog.showToast(this, LOG_TAG, "File imported", ToastMode.always);
          
          populateList();
          listAdapter.notifyDataSetChanged();
        } catch (Exception e) {
          id += "; ERROR";
          DebugLog.logErrorWithTrace(LOG_TAG, "Failed to read " + filePath, e);
          DebugLog.showToast(this, LOG_TAG, "Error importing file", ToastMode.always);
        }
      } else {
        id += "; no uri?";
      }
    } else if (requestCode == 113) {
      // Export the selected file to the location chosen by the user
      Uri filePath = data != null ? data.getData() : null;
      String id = "";
      if (filePath != null)
      {            
        if (DocumentsContract.isDocumentUri(this, filePath)) {
          id += "; DOC_ID";
        }

        OutputStream stream;

        try {
          stream = getContentResolver().openOutputStream(filePath);
          // exportFile is copied in full to the picked URI; if the copy fails, the list is
          // rebuilt.
          InputStream inputStream = new BufferedInputStream(new FileInputStream(exportFile));
          AppConfig.copyStream(inputStream, stream);
          stream.flush();
          stream.close();
          inputStream.close();
          
          DebugLog.showToast(this, LOG_TAG, "File exported", ToastMode.always);
        } catch (Exception e) {
          id += "; ERROR";
          DebugLog.logErrorWithTrace(LOG_TAG, "Failed to write " + filePath, e);
          DebugLog.showToast(this, LOG_TAG, "Error exporting file", ToastMode.always);
          populateList();
          listAdapter.notifyDataSetChanged();
        }
      } else {
        id += "; no uri?";
      }
    } else if (requestCode == 111) {
      DebugLog.logDebug("SAF", "PICK_FOLDER");
      if (resultCode == RESULT_OK) {
        try {
          DebugLog.logDebug("SAF", "Success picking folder: RESULT_OK");
          // The picked tree is turned into a real path only to validate it. The URI string itself
          // becomes selectedDir, which populateList handles through its storage-access branch.
          // Cached URIs are reset before the permissions change.
          Uri treeUri = data.getData();
          DocumentFile docFile = DocumentFile.fromTreeUri(this, treeUri);
          String path = Prefs.getRealPathFromDocumentFile(docFile);

          if (path != null) {
            Prefs.resetCachedUris();

            // Release permission on all persisted URIs, otherwise this list
            // would grow for each adding of a folder
            for (UriPermission permission : getContentResolver().getPersistedUriPermissions()) {
              getContentResolver().releasePersistableUriPermission(permission.getUri(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // After the release loop, this persistable grant is the only one the app holds, and it
            // keeps access to the folder across restarts.
            getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            selectedDir = treeUri.toString();
            DebugLog.logDebug("SAF", "selected_dir = " + selectedDir);
            
            populateList();
            listAdapter.notifyDataSetChanged();
            
            DebugLog.logDebug("SAF", "adding done");
          } else {
            DebugLog.logDebug("SAF", "adding failed, path == null");              
          }
        } catch (Exception ex) {
          DebugLog.logErrorWithTrace("SAF", "error while adding", ex);
        }
      } else {
        DebugLog.logError("SAF", "Error picking folder: " + resultCode);
      }
    } else if (requestCode == 10003) {
      setResult(resultCode, data);
      finish();
    } else
    {
      DebugLog.logDebug(LOG_TAG, "Unknown resultCode: " + requestCode + " - forwarding to UnivUploaderTask");
      // publishTask is the last task created by Merge or sendTrack. Its worker's onActivityResult
      // returns whether it handled the result.
      ReportSender forward = publishTask.worker;
      if (forward.onActivityResult(this, requestCode, resultCode, data)) {
      }
    }
  }

  @Override
  public final void onItemLongClick(MenuItem2 menuItem) {
  }
}
