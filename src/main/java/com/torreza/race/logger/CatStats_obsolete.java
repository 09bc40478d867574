/*
 * Shows one list row per track category, each with a name, column headers and trip and total
 * figures, and lets the user act on those rows through a popup menu, the options menu and list
 * clicks. A GPS service is started and bound either once for the activity's lifetime or on every
 * resume, depending on Prefs.prefs_alt_service_bind. Popup items and options-menu items both carry
 * a string resource id, so both end up in handleMenuAction. That method and onListItemClick share
 * the static rows list, where a "check" value of "1" marks a row as selected while multi-select is
 * on.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.tasks.async.core.TaskCallback;
import com.tasks.async.core.TaskResult;
import com.tasks.async.core.TaskRetainer;
import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.easytracking.TrackedListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * List activity for category statistics that also acts as the task callback for its TaskRetainer
 * and as the item listener for its own PopupMenu.
 */
@SuppressWarnings("deprecation")
public class CatStats_obsolete extends TrackedListActivity implements TaskCallback, MenuListener {

  static File[] trackFiles;

  /**
   * Static, but replaced in every onCreate and then given whatever state the previous instance
   * returned from onRetainCustomNonConfigurationInstance.
   */
  private static TaskRetainer taskRetainer;

  // for track categories
  static ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

  /**
   * Binds each row map to catstats_itm: the n-th key in the string array fills the n-th view id in
   * the int array, so both arrays must stay the same length and order.
   */
  SimpleAdapter adapter;

  String logTag = "UGL_CatStats";

  /**
   * This is the adapter notified when check flags change, separate from the SimpleAdapter that
   * addStatRow notifies.
   */
  TrackAdapter trackAdapter = new StatsHeaderFactory(this);

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    // Theme and locale are applied before any getString call or adapter setup, so the labels built
    // later use the chosen locale.
    AppConfig.applyTheme(this);
    Prefs.applyLocale();

    adapter =
        new SimpleAdapter(this, rows, R.layout.catstats_itm, new String[] { "icon", "text_name",
            "text_type_h", "text_odo_h", "text_dur_h", "text_speed_h", "text_type_tr",
            "text_odo_tr", "text_dur_tr", "text_speed_tr", "text_type_to", "text_odo_to",
            "text_dur_to", "text_speed_to", }, new int[] { R.id.icon, R.id.text_name,
            R.id.text_type_h, R.id.text_odo_h, R.id.text_dur_h, R.id.text_speed_h, R.id.text_type_tr,
            R.id.text_odo_tr, R.id.text_dur_tr, R.id.text_speed_tr, R.id.text_type_to,
            R.id.text_odo_to, R.id.text_dur_to, R.id.text_speed_to, });

    // In the default bind mode the service is started and bound once here and unbound only in
    // onDestroy; the alternative mode does this in onResume and onPause instead.
    if (!Prefs.prefs_alt_service_bind) {
      serviceIntent = new Intent(this, GPSService.class);
      AppConfig.startServiceSafely(this, serviceIntent);
      bindGpsService();
    }

    // restoreState gets null on a fresh start and the retained state after a configuration change.
    taskRetainer = new TaskRetainer(this, this);
    taskRetainer.restoreState(this.getLastCustomNonConfigurationInstance());

    // The dismiss-on-select popup shows 4 columns in portrait and 5 in landscape. Each item's
    // extra holds its string resource id, which onItemClick passes to handleMenuAction.
    contextMenu = new PopupMenu(this, this, this.getLayoutInflater());
    contextMenu.enableDismissOnSelect();
    contextMenu.setPortraitColumns(4);
    contextMenu.setLandscapeColumns(5);
    ArrayList<MenuItem2> portraitItems = new ArrayList<MenuItem2>();
    ArrayList<MenuItem2> landscapeItems = new ArrayList<MenuItem2>();
    // Kept as a field so onKeyDown can switch its caption between the MultiSelect and
    // MultiSelectOn texts.
    multiSelectItem = new MenuItem2();
    multiSelectItem.setCaption(this.getString(R.string.MultiSelect));
    multiSelectItem.setIcon(android.R.drawable.ic_menu_agenda);
    multiSelectItem.setExtra(R.string.MultiSelect);
    MenuItem2 tmp = new MenuItem2();
    tmp.setCaption(this.getString(R.string.SelectAll));
    tmp.setIcon(android.R.drawable.ic_menu_add);
    tmp.setExtra(R.string.SelectAll);
    MenuItem2 mergeItem = new MenuItem2();
    mergeItem.setCaption(this.getString(R.string.Merge));
    mergeItem.setIcon(android.R.drawable.ic_menu_add);
    mergeItem.setExtra(R.string.Merge);
    MenuItem2 sendUnivItem = new MenuItem2();
    sendUnivItem.setCaption(this.getString(R.string.SendUniv));
    sendUnivItem.setIcon(android.R.drawable.ic_menu_share);
    sendUnivItem.setExtra(R.string.SendUniv);
    MenuItem2 deleteItem = new MenuItem2();
    deleteItem.setCaption(this.getString(R.string.Delete));
    deleteItem.setIcon(android.R.drawable.ic_menu_delete);
    deleteItem.setExtra(R.string.Delete);
    MenuItem2 moveItem = new MenuItem2();
    moveItem.setCaption(this.getString(R.string.MoveTo));
    moveItem.setIcon(android.R.drawable.ic_menu_revert);
    moveItem.setExtra(R.string.MoveTo);
    MenuItem2 moreItem = new MenuItem2();
    moreItem.setCaption(this.getString(R.string.Folder));
    moreItem.setIcon(android.R.drawable.ic_menu_more);
    moreItem.setExtra(R.string.Folder);

    portraitItems.add(multiSelectItem);
    portraitItems.add(tmp);
    portraitItems.add(mergeItem);
    portraitItems.add(sendUnivItem);
    portraitItems.add(deleteItem);
    portraitItems.add(moveItem);
    portraitItems.add(new MenuItem2()); // Technical break
    portraitItems.add(moreItem);

    // The same MenuItem2 objects are shared by both orientation lists; only the position of the
    // empty break items differs.
    landscapeItems.add(multiSelectItem);
    landscapeItems.add(tmp);
    landscapeItems.add(new MenuItem2()); // Technical break
    landscapeItems.add(mergeItem);
    landscapeItems.add(sendUnivItem);
    landscapeItems.add(deleteItem);
    landscapeItems.add(moveItem);
    landscapeItems.add(new MenuItem2()); // Technical break
    landscapeItems.add(new MenuItem2()); // Technical break
    landscapeItems.add(moreItem);

    // If setItems throws, the exception message is shown in an alert instead of ending onCreate.
    if (!contextMenu.isShowing()) {
      try {
        contextMenu.setItems(portraitItems, landscapeItems);
      } catch (Exception ex) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Error!");
        dialog.setMessage(ex.getMessage());
        dialog.show();
      }
    }
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // Hands the retainer's state to the framework so the next instance can pass it to restoreState
    // in onCreate.
    return taskRetainer.retainState();
  }

  @Override
  public final void onTaskCompleted(TaskResult taskResult) {
    String tmp = null;

    try {
      tmp = (String) taskResult.get();
    } catch (Exception e) {
      tmp = null;
      e.printStackTrace();
    }
    if (taskResult.isCancelled()) {
      DebugLog.showToast(this, logTag, "Cancelled: " + tmp, ToastMode.verbose);
    } else {
      DebugLog.showToast(this, logTag, "Completed: " + tmp, ToastMode.verbose);
    }
  }

  private Intent serviceIntent;
  private ServiceConnection serviceConnection = new StatsServiceConnection(this);

  GPSService gpsService;
  /**
   * Set to true as soon as bindService is called, without checking its return value;
   * unbindGpsService uses it to unbind at most once per bind.
   */
  boolean bound = false;
  boolean sendPending = false;

  private void bindGpsService() {
    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    bound = true;
  }

  /**
   * In the alternative mode the service reference is cleared as well, so onResume does not use it
   * until the connection supplies it again.
   */
  private void unbindGpsService() {
    if (bound) {
      if (Prefs.prefs_alt_service_bind) {
        gpsService = null;
      }
      GPSService.removeClient(logTag);
      unbindService(serviceConnection);
      bound = false;
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    DebugLog.logDebug(logTag, "onStart");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    DebugLog.logDebug(logTag, "onDestroy");

    // In the default mode the unbind matches the bind made in onCreate.
    if (!Prefs.prefs_alt_service_bind) {
      sendPending = false;
      unbindGpsService();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    DebugLog.logDebug(logTag, "onResume");
    // Bind on resume in alternative bind mode
    if (Prefs.prefs_alt_service_bind) {
      serviceIntent = new Intent(this, GPSService.class);
      AppConfig.startServiceSafely(this, serviceIntent);
      bindGpsService();
    }

    // gpsService stays null until the service connection supplies it, so on the first resume after
    // a bind both calls may be skipped.
    if (gpsService != null) {
      gpsService.refreshState();
    }

    // Paired with decreaseForegroundCounter in onPause, so each visible period adds one and then
    // removes one.
    AppConfig.increaseForegroundCounter();
    if (gpsService != null) {
      gpsService.onClientResume();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    DebugLog.logDebug(logTag, "onPause");

    AppConfig.decreaseForegroundCounter();
    if (gpsService != null) {
      gpsService.onClientPause();
    }

    if (Prefs.prefs_alt_service_bind) {
      // Remove update task
      if (handler != null) {
        // Any pending refreshTask is removed from the handler before the unbind, so it cannot run
        // while the activity is paused.
        handler.removeCallbacks(refreshTask);
      }
      sendPending = false;
      unbindGpsService();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    DebugLog.logDebug(logTag, "onStop");
  }

  Handler handler = new Handler();
  private Handler mainHandler = new Handler();
  Runnable refreshTask = new StatsUpdateRunnable(this);

  /**
   * Rebuilds rows from scratch with one row per category whose name does not end in "_BT". The
   * name is passed through delocalizeCategory, and the trip and total columns get the fixed texts
   * "123km", "456hrs" and "789secs". For example, categories Run and Bike_BT yield a single row
   * for Run.
   */
  public final void reloadTracks() {
    rows.clear();

    for (String n : AppConfig.loadCategories()) {
      if (!n.endsWith("_BT")) {
        addStatRow(AppConfig.delocalizeCategory(n), "", getString(R.string.length),
            getString(R.string.duration), getString(R.string.speed), getString(R.string.trip),
            "123km", "456hrs", "789secs", getString(R.string.total), "123km", "456hrs", "789secs");
      }
    }
  }

  /**
   * Builds one row map keyed like the adapter's from-array and appends it. The map has no "check"
   * key, so a new row counts as unselected. The adapter is notified after every row, so
   * reloadTracks refreshes once per category.
   */
  private void addStatRow(String track, String tag1, String head_odo_text, String head_dur_text,
      String head_speed_text, String hdr_trip, String trip_odo_text, String trip_dur_text,
      String trip_speed_text, String hdr_total, String total_odo_text, String total_dur_text,
      String total_speed_text) {
    HashMap<String, String> track_m = new HashMap<String, String>();
    String head_icon = "2130837745";
    if (!(head_icon.equals(""))) {
      track_m.put("icon", head_icon);
    }
    track_m.put("text_name", track);
    track_m.put("text_type_h", tag1);
    track_m.put("text_odo_h", head_odo_text);
    track_m.put("text_dur_h", head_dur_text);
    track_m.put("text_speed_h", head_speed_text);
    track_m.put("text_type_tr", hdr_trip);
    track_m.put("text_odo_tr", trip_odo_text);
    track_m.put("text_dur_tr", trip_dur_text);
    track_m.put("text_speed_tr", trip_speed_text);
    track_m.put("text_type_to", hdr_total);
    track_m.put("text_odo_to", total_odo_text);
    track_m.put("text_dur_to", total_dur_text);
    track_m.put("text_speed_to", total_speed_text);
    rows.add(track_m);
    adapter.notifyDataSetChanged();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent msg) {
    // While actions are enabled, the menu key toggles the popup anchored at the icon view after
    // setting the multi-select caption. Back closes an open popup and consumes the key. Every
    // other case, including an exception, goes to the superclass.
    if (actionsEnabled) {
      try {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
          if (multiSelect) {
            multiSelectItem.setCaption(getString(R.string.MultiSelectOn));
          } else {
            multiSelectItem.setCaption(getString(R.string.MultiSelect));
          }
          if (contextMenu.isShowing()) {
            contextMenu.dismiss();
          } else {
            contextMenu.show(this.findViewById(R.id.icon));
          }
          return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
          if (contextMenu.isShowing()) {
            contextMenu.dismiss();
            return true;
          }

        }
      } catch (Exception ex) {
        DebugLog.logDebug(logTag, "Exception in onKeyDown: " + ex.toString());
      }
    }
    return super.onKeyDown(keyCode, msg);
  }

  PopupMenu contextMenu;
  MenuItem2 multiSelectItem;

  boolean actionsEnabled = true;
  boolean multiSelect = false;
  int selectedPosition = 0;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    // Create the menu buttons
    multiSelectMenuItem =
        menu.add(Menu.FIRST + 9, R.string.MultiSelect, 0, R.string.MultiSelect).setIcon(
            android.R.drawable.ic_menu_agenda);
    // Menu item ids are the same string resource ids used as popup extras, so
    // onOptionsItemSelected and onItemClick share one switch.
    multiSelectMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    actionMenuItem =
        menu.add(Menu.FIRST + 14, R.string.SelectAll, 0, R.string.SelectAll).setIcon(
            android.R.drawable.ic_menu_add);
    actionMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

    // actionMenuItem is reassigned on each add and ends up holding the Folder item; only
    // multiSelectMenuItem keeps a specific item.
    actionMenuItem =
        menu.add(Menu.FIRST + 14, R.string.SendUniv, 0, R.string.SendUniv).setIcon(
            android.R.drawable.ic_menu_share);
    actionMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

    actionMenuItem =
        menu.add(Menu.FIRST + 19, R.string.More, 0, R.string.More).setIcon(
            android.R.drawable.ic_menu_more);
    // More is always in the action bar, so the popup stays reachable when the other items go to
    // the overflow.
    actionMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    actionMenuItem =
        menu.add(Menu.NONE, R.string.Delete, 0, R.string.Delete).setIcon(
            android.R.drawable.ic_menu_delete);

    actionMenuItem =
        menu.add(Menu.NONE, R.string.MoveTo, 0, R.string.MoveTo).setIcon(
            android.R.drawable.ic_menu_revert);

    actionMenuItem =
        menu.add(Menu.NONE, R.string.Folder, 0, R.string.Folder).setIcon(
            android.R.drawable.ic_menu_more);

    return true;
  }

  MenuItem actionMenuItem;

  MenuItem multiSelectMenuItem;

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // A null item becomes -1. That id is neither home nor a switch case, so with no row checked it
    // shows the "Nothing selected" dialog.
    return item == null ? handleMenuAction(-1) : handleMenuAction(item.getItemId());
  }

  /**
   * Counts the rows whose check is "1" (case-insensitive). MultiSelect, SelectAll, Folder and More
   * run at any count; every other id needs at least one checked row. For example, Delete with 0
   * checked rows shows the dialog, and with 2 checked rows it passes the check.
   */
  private boolean handleMenuAction(int itemId) {
    int counter = 0;
    for (int i = 0; i < rows.size(); i++) {
      if ("1".equalsIgnoreCase(rows.get(i).get("check"))) {
        counter++;
      }
    }
    // The home button returns to GPS, and CLEAR_TOP removes the activities above it.
    if (itemId == android.R.id.home) {
      Intent main = new Intent(CatStats_obsolete.this, GPS.class);
      main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(main);
    } else {

      Prefs.loadPreferences();

      if (itemId == R.string.MultiSelect ||

          itemId == R.string.SelectAll || itemId == R.string.Folder || itemId == R.string.More ||

          counter != 0) {

        ArrayList<String> alItems = new ArrayList<String>();

        switch (itemId) {

        case R.string.MultiSelect:
          // Toggling the mode either way clears every check, so a new multi-select session starts
          // with nothing selected.
          multiSelect = !multiSelect;
          for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("check", "0");
          }
          trackAdapter.notifyDataSetChanged();
          break;
        case R.string.SelectAll:
          // Select all also turns multi-select on, so onListItemClick then toggles checks instead
          // of opening a single track.
          multiSelect = true;
          for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("check", "1");
          }
          trackAdapter.notifyDataSetChanged();
          break;

        case R.string.More:

          if (contextMenu.isShowing()) {
            contextMenu.dismiss();
          } else {
            contextMenu.show(this.findViewById(R.id.icon));
          }

          break;

        default:
          break;

        }

        /*
         * just toggle the multi-select title
         */
        if (multiSelect) {
          // The options menu may not have been created yet when a popup item calls this, so the
          // title is updated only if the item exists.
          if (multiSelectMenuItem != null) {
            multiSelectMenuItem.setTitle(R.string.MultiSelectOn);
          }
        } else {
          if (multiSelectMenuItem != null) {
            multiSelectMenuItem.setTitle(R.string.MultiSelect);
          }
        }

      } else {
        AlertDialog.Builder select = new AlertDialog.Builder(this);
        select.setTitle("Nothing selected");
        select.setMessage("You need to select at least 1 track while multi select is active.");
        select.setPositiveButton("OK", new NoopClickListener(this));

        select.show();
      }
    }
    return true;
  }

  @Override
  protected final void onListItemClick(ListView l, View v, int position, long id) {
    selectedPosition = position;
    if (multiSelect) {
      if (selectedPosition >= 0) {
        String xmlChecked = rows.get(selectedPosition).get("check");
        // A missing check or any value other than "1" becomes "1"; "1" becomes "0".
        String newValue =
            (xmlChecked != null && xmlChecked.equalsIgnoreCase("1") ? "0"
                : "1");

        trackAdapter.notifyDataSetChanged();
        rows.get(selectedPosition).put("check", newValue);
      }
      return;
    } else if (position == 1) {
      Intent intent = new Intent(CatStats_obsolete.this, CatStats_obsolete.class);
      Bundle map_data = new Bundle();
      map_data.putString("KMLPath", "live");
      intent.putExtras(map_data);
      // The result code is the position, which is always 1 on this path, and the extra carries
      // KMLPath "live".
      setResult(position, intent);
      finish();
    } else if (selectedPosition < 0) {
      return;
    } else {
      Prefs.loadPreferences();
      // The six action labels are handled by TrackActionListener through their index in this
      // array.
      CharSequence[] actions =
          { "View", "Open with", "Send/Publish", "Rename", "Delete", "Move to", };

      AlertDialog.Builder dialog = new AlertDialog.Builder(this);
      dialog.setTitle("Track action");
      dialog.setItems(actions, new TrackActionListener(this));
      AlertDialog trackActionListener = dialog.create();

      trackActionListener.show();
    }

    super.onListItemClick(l, v, position, id);
  }

  @Override
  public final void onItemClick(MenuItem2 item) {
    // The extra is the string resource id set in onCreate, so popup items reach the same handler
    // as the options menu.
    handleMenuAction(item.getExtra());
  }

  @Override
  public final void onItemLongClick(MenuItem2 item) {
    return;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      if (contextMenu != null) {
        if (contextMenu.isShowing()) {
          contextMenu.dismiss();
          contextMenu.show(this.findViewById(R.id.icon));
        }
      }
    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      if (contextMenu != null) {
        if (contextMenu.isShowing()) {
          contextMenu.dismiss();
          contextMenu.show(this.findViewById(R.id.icon));
        }
      }
    }
  }

}
