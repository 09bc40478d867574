/*
 * Shows a summary of a recorded track as one header row, followed by one row per segment. It reads
 * its data from the bound GPSService and from a header file at summaryPath. When not embedded,
 * onCreate starts and binds the service, restores retained async tasks and builds a popup grid
 * menu that the menu key toggles. populateList scans the storage folder and keeps one file per
 * track name. It then parses the header into menuItems through adapter, and parses each segment's
 * info lines into menuItems2 through adapterx. It reads gps_service directly, so the service
 * connection must have supplied it first.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.torreza.j.TrackStats;
import com.torreza.race.logger.position.GeoPosition;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SegmentSummary extends TrackedListActivity implements TaskCallback, MenuListener {
	/**
	 * First filled with the filtered listing of the chosen folder, then replaced by the
	 * deduplicated files, one per track name. Static, so it is shared by every instance.
	 */
	static File[] segmentFiles;
	/**
	 * Subfolders of the storage directory, minus userpois, maps and backups, sorted with
	 * FileNameComparator4 on each populateList call.
	 */
	static File[] directories;
	/**
	 * An empty value means the storage directory. Otherwise it is a path, or on Lollipop and newer
	 * possibly a tree URI string recognised by a colon.
	 */
	static String selected_dir = "";
	/**
	 * menuItems backs adapter and holds the summary row. menuItems2 backs adapterx and holds one
	 * row per segment. menuItems3 is only cleared here. All three are static and outlive a single
	 * activity instance.
	 */
	static ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
	static ArrayList<HashMap<String, String>> menuItems2 = new ArrayList<HashMap<String, String>>();
	static ArrayList<HashMap<String, String>> menuItems3 = new ArrayList<HashMap<String, String>>();
	static String logTag = "UGL_FileSelect";
	/**
	 * Grid popup built in onCreate and shown or hidden by the menu key.
	 */
	private PopupMenu actionMode;
	private com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> dropboxSession;
	/**
	 * Keyed by the file path with the known extensions stripped, so the variants of one track
	 * share a key.
	 */
	HashMap<String, File> files_hash;
	GPSService gps_service;
	/**
	 * Kept as a field so onKeyDown can swap its caption between the multi-select on and off
	 * strings.
	 */
	MenuItem2 multi_select_item;
	SimpleAdapter adapter;
	SimpleAdapter adapterx;
	private Intent service_intent;
	/**
	 * Chooses when the service is bound: create/destroy while false, resume/pause while true.
	 */
	private boolean embedded = false;
	ArrayList<HashMap<String, String>> lastNtracks = new ArrayList<HashMap<String, String>>();
	TrackAdapter trackListener = new SegmentHeaderAdapter(this);
	/**
	 * Set as soon as bindService is requested, so doUnbindService unbinds at most once per bind.
	 */
	boolean mServiceBound = false;
	private static TaskRetainer retainer;
	/**
	 * Header file that populateList parses for the summary row.
	 */
	String summaryPath = "";
	Bundle local_bundle = null;
	private ServiceConnection mServiceConnection = new SegmentServiceConnection(this);

	/**
	 * Handler from which onPause removes the polling runnable when embedded.
	 */
	Handler h = new Handler();
	private Handler offHandler = new Handler();
	boolean currentPollingEnabled = false;
	Runnable polling = new RefreshTask(this);
	boolean handle_keys = true;
	boolean multi_select_on = false;
	com.dropbox.client2.session.AccessTokenPair dropbox_access_token;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		local_bundle = savedInstanceState;
		AppConfig.applyTheme(this);
		Prefs.applyLocale();

		// The key array and the view-id array are parallel: each key that addRow writes is bound
		// to the view id at the same index. A new column needs both arrays and addRow changed
		// together.
		adapter = new CheckedRowAdapter(this, menuItems, R.layout.segments_itm,
				new String[] { "icon", "text_name", "text_cat", "text_start", "text_stop",
						"text_from_utc", "text_to_utc", "text_from", "text_to", "text_mspeed_h", "text_len_h", "text_dur_h", "text_speed_h",
						"text_mspd", "text_dur", "text_len", "text_spd", "text_mspd2",
						"text_dur2", "text_len2", "text_spd2"
				}, new int[] { R.id.icon,
						R.id.text_name, R.id.text_cat, R.id.text_start, R.id.text_stop,
						R.id.text_from_utc, R.id.text_to_utc, R.id.text_from, R.id.text_to, R.id.text_mspeed_h, R.id.text_len_h, R.id.text_dur_h, R.id.text_speed_h,
						R.id.text_mspd, R.id.text_dur, R.id.text_len, R.id.text_spd,
						R.id.text_mspd2, R.id.text_dur2, R.id.text_len2, R.id.text_spd2
				});

		// Same column mapping as adapter, but over menuItems2 for the segment rows.
		adapterx = new CheckedRowAdapter(this, menuItems2, R.layout.segments_itm,
				new String[] { "icon", "text_name", "text_cat", "text_start", "text_stop",
						"text_from_utc", "text_to_utc", "text_from", "text_to", "text_mspeed_h", "text_len_h", "text_dur_h", "text_speed_h",
						"text_mspd", "text_dur", "text_len", "text_spd", "text_mspd2",
						"text_dur2", "text_len2", "text_spd2"
				}, new int[] { R.id.icon,
						R.id.text_name, R.id.text_cat, R.id.text_start, R.id.text_stop,
						R.id.text_from_utc, R.id.text_to_utc, R.id.text_from, R.id.text_to, R.id.text_mspeed_h, R.id.text_len_h, R.id.text_dur_h, R.id.text_speed_h,
						R.id.text_mspd, R.id.text_dur, R.id.text_len, R.id.text_spd,
						R.id.text_mspd2, R.id.text_dur2, R.id.text_len2, R.id.text_spd2
				});

		// In the non-embedded case the service runs and stays bound for the whole activity
		// lifetime; onDestroy unbinds it.
		if (!embedded) {
			service_intent = new Intent(this, GPSService.class);

			AppConfig.startServiceSafely(this, service_intent);

			doBindService();
		}

		// Recreated on every create. restoreState receives whatever
		// onRetainCustomNonConfigurationInstance returned before a configuration change, so
		// running tasks can reattach to the new activity.
		retainer = new TaskRetainer(this, this);

		Object retained = this.getLastCustomNonConfigurationInstance();
		retainer.restoreState(retained);

		actionMode = new PopupMenu(this, this, this.getLayoutInflater());
		actionMode.enableDismissOnSelect();

		// singleList has 8 entries and multiList has 10. At 4 and 5 columns these fill two full
		// rows each, and empty MenuItem2 entries take up grid cells.
		actionMode.setPortraitColumns(4);
		actionMode.setLandscapeColumns(5);

		ArrayList<MenuItem2> singleList = new ArrayList<MenuItem2>();
		ArrayList<MenuItem2> multiList = new ArrayList<MenuItem2>();

		// Each item stores its own caption resource id as its extra, which serves as the item's
		// identifier.
		multi_select_item = new MenuItem2();
		multi_select_item.setCaption(getString(R.string.MultiSelect));
		multi_select_item.setIcon(android.R.drawable.ic_menu_agenda);
		multi_select_item.setExtra(R.string.MultiSelect);

		MenuItem2 select_all_item = new MenuItem2();
		select_all_item.setCaption(getString(R.string.SelectAll));
		select_all_item.setIcon(android.R.drawable.ic_menu_add);
		select_all_item.setExtra(R.string.SelectAll);

		MenuItem2 merge_item = new MenuItem2();
		merge_item.setCaption(getString(R.string.Merge));
		merge_item.setIcon(android.R.drawable.ic_menu_add);
		merge_item.setExtra(R.string.Merge);

		MenuItem2 send_item = new MenuItem2();
		send_item.setCaption(getString(R.string.SendUniv));
		send_item.setIcon(android.R.drawable.ic_menu_share);
		send_item.setExtra(R.string.SendUniv);

		MenuItem2 delete_item = new MenuItem2();
		delete_item.setCaption(getString(R.string.Delete));
		delete_item.setIcon(android.R.drawable.ic_menu_delete);
		delete_item.setExtra(R.string.Delete);

		MenuItem2 moveto_item = new MenuItem2();
		moveto_item.setCaption(getString(R.string.MoveTo));
		moveto_item.setIcon(android.R.drawable.ic_menu_revert);
		moveto_item.setExtra(R.string.MoveTo);

		MenuItem2 folder_item = new MenuItem2();
		folder_item.setCaption(getString(R.string.Folder));
		folder_item.setIcon(android.R.drawable.ic_menu_more);
		folder_item.setExtra(R.string.Folder);

		singleList.add(multi_select_item);
		singleList.add(select_all_item);
		singleList.add(merge_item);
		singleList.add(send_item);
		singleList.add(delete_item);
		singleList.add(moveto_item);
		singleList.add(new MenuItem2());
		singleList.add(folder_item);

		multiList.add(multi_select_item);
		multiList.add(select_all_item);
		multiList.add(new MenuItem2());
		multiList.add(merge_item);
		multiList.add(send_item);
		multiList.add(delete_item);
		multiList.add(moveto_item);
		multiList.add(new MenuItem2());
		multiList.add(new MenuItem2());
		multiList.add(folder_item);

		// If setItems throws, the message is shown in a dialog instead of ending onCreate.
		if (!actionMode.isShowing()) {

			try {
				actionMode.setItems(singleList, multiList);
			} catch (Exception e) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("Error!");
				dialog.setMessage(e.getMessage());
				dialog.show();
			}
		}
	}

	/**
	 * Builds one row map under the same keys as the adapters' key arrays, appends it to the list
	 * and notifies the adapter. An empty id leaves out the "icon" key. The map itself is returned
	 * so the caller can change the row later; populateList does this to copy the first segment's
	 * start into the summary row.
	 */
	private static HashMap<String, String> addRow(SimpleAdapter adapter, ArrayList<HashMap<String, String>> list,
			String id, String name, String cat, String start, String stop,
			String start_utc, String stop_utc, String from, String to,
			String maxh, String durh, String lenh, String avgh,
			String mspd, String dur, String len, String spd,
			String mspd2, String dur2, String len2, String spd2
			) {

		HashMap<String, String> map = new HashMap<String, String>();

		if (!id.equals(""))
			map.put("icon", id);

		map.put("text_name", name);
		map.put("text_cat", cat);

		map.put("text_start", start);
		map.put("text_stop", stop);

		map.put("text_from_utc", start_utc);
		map.put("text_to_utc", stop_utc);
		map.put("text_from", from);
		map.put("text_to", to);

		map.put("text_mspeed_h", maxh);
		map.put("text_len_h", lenh);
		map.put("text_dur_h", durh);
		map.put("text_speed_h", avgh);

		map.put("text_mspd", mspd);
		map.put("text_dur", dur);
		map.put("text_len", len);
		map.put("text_spd", spd);

		map.put("text_mspd2", mspd2);
		map.put("text_dur2", dur2);
		map.put("text_len2", len2);
		map.put("text_spd2", spd2);

		list.add(map);
		adapter.notifyDataSetChanged();

		return map;
	}

	/**
	 * The state returned here comes back through getLastCustomNonConfigurationInstance in the next
	 * onCreate.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return retainer.retainState();
	}

	/**
	 * The result value is cast to String. If get() or the cast throws, the trace is printed and
	 * the toast shows "null" as the message. Toasts use verbose mode.
	 */
	@Override
	public final void onTaskCompleted(TaskResult result) {
		if ((result != null)) {
			String resultMessage = null;
			try {
				resultMessage = (String) result.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result.isCancelled()) {

				DebugLog.showToast(this, logTag, "Cancelled: " + resultMessage, ToastMode.verbose);
			} else {
				DebugLog.showToast(this, logTag, "Completed: " + resultMessage, ToastMode.verbose);
			}

		} else {
			DebugLog.showToast(this, logTag, "Task is null!!!", ToastMode.verbose);
		}
	}

	/**
	 * BIND_AUTO_CREATE creates the service if needed. gps_service is filled in later by
	 * SegmentServiceConnection, not here.
	 */
	private void doBindService() {
		bindService(service_intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		mServiceBound = true;
	}

	/**
	 * In embedded mode the service reference is dropped, because the next onResume binds again.
	 * GPSService.onUnbind is told the tag before the connection is detached.
	 */
	private void doUnbindService() {
		if (mServiceBound) {
			if (embedded) {
				gps_service = null;
			}

			GPSService.onUnbind(logTag);
			// Detach our existing connection.
			unbindService(mServiceConnection);
			mServiceBound = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugLog.logDebug(logTag, "onStart");
	};


	/**
	 * In the non-embedded case this undoes the bind made in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.logDebug(logTag, "onDestroy");

		if (!embedded) {
			currentPollingEnabled = false;
			doUnbindService();
		}

	}

	/**
	 * In embedded mode the service is started and bound on every resume, paired with the unbind in
	 * onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		DebugLog.logDebug(logTag, "onResume");

		if (embedded) {
			service_intent = new Intent(this, GPSService.class);

			AppConfig.startServiceSafely(this, service_intent);

			doBindService();
		}

		// With Dropbox API v2 and no stored key, the OAuth2 token from the finished auth flow is
		// read, and a thrown error counts as no token. A token is saved, marked as v2 and then
		// tested by opening a session. A failed test is logged, and also shown through the service
		// only in debug mode. With no token the key is reset to an empty string so the next resume
		// tries again.
		if (AppConfig.useDropboxV2) {
			if (Prefs.prefs_db_key.equalsIgnoreCase("")) {
				try {
					Prefs.prefs_db_key = com.dropbox.core.android.Auth.getOAuth2Token();
				} catch (Exception e) {
					Prefs.prefs_db_key = null;
				}
				Prefs.prefs_db_sec = AppConfig.getAppKey();
				if (Prefs.prefs_db_key != null) {
					DebugLog.logDebug(logTag, "Saving token");
					Prefs.prefs_db_v2 = true;
					Prefs.savePreferences();

					try {
						ReportSender.getDropboxSession();
						DebugLog.logDebug(logTag, "Testing token suceeded...");
					} catch (com.dropbox.core.DbxException e) {
						DebugLog.logError(logTag, "Testing token failed: " + e.getMessage());
						if (DebugLog.isDebugEnabled()) {
							if (gps_service != null)
								gps_service.showMessage("Testing token failed: " + e.getMessage());
						}
					}
				} else {
					DebugLog.logDebug(logTag, "No new token available");
					Prefs.prefs_db_key = "";
				}
			}
		} else if ((dropboxSession != null) && dropboxSession.getSession().authenticationSuccessful()) {
			try {
				dropboxSession.getSession().finishAuthentication();
				dropbox_access_token = dropboxSession.getSession().getAccessTokenPair();
				Prefs.prefs_db_key = dropbox_access_token.key;
				Prefs.prefs_db_sec = dropbox_access_token.secret;
				Prefs.prefs_db_v2 = false;
				Prefs.savePreferences();
			} catch (IllegalStateException ex) {
				Log.i("DbAuthLog", "Error authenticating", ex);
			}
		}

		if (gps_service != null)
			gps_service.onClientResume();

		// Paired with decreaseForegroundCounter in onPause, so the counter counts resumed clients.
		AppConfig.increaseForegroundCounter();

		if (gps_service != null)
			gps_service.onClientResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		DebugLog.logDebug(logTag, "onPause");

		AppConfig.decreaseForegroundCounter();

		if (gps_service != null)
			gps_service.onClientPause();

		// In embedded mode polling stops and the service is unbound, mirroring the bind in
		// onResume.
		if (embedded) {
			if (h != null)
				h.removeCallbacks(polling);

			currentPollingEnabled = false;
			doUnbindService();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugLog.logDebug(logTag, "onStop");
	}

	public final void populateList() {

		long currentTime;
		// Start time for the duration toast at the end.
		currentTime = System.nanoTime();

		// All rows are rebuilt from scratch; addRow notifies the adapters as rows are added back.
		menuItems.clear();
		menuItems2.clear();
		menuItems3.clear();

		File file = Prefs.getStorageDir();
		File list[] = file.listFiles();

		// collect the sub-directories, skipping the reserved ones
		ArrayList<File> dirArray = new ArrayList<File>();
		// Names are compared case-insensitively, so "Maps" is skipped as well.
		for (File item : list) {
			if (item.isDirectory()) {
				if (!item.getName().equalsIgnoreCase("userpois") && !item.getName().equalsIgnoreCase("maps")
						&& !item.getName().equalsIgnoreCase("backups"))
					dirArray.add(item);
			}
		}

		directories = dirArray.toArray(new File[dirArray.size()]);

		Arrays.sort(directories, new FileNameComparator4());

		// A selected folder that does not exist on disk falls back to the storage directory.
		if (!selected_dir.equalsIgnoreCase(""))
			file = new File(selected_dir);

		if (!file.exists()) {

			file = Prefs.getStorageDir();
		}

		// A tree URI is turned into a real path through DocumentFile. If that gives null or
		// throws, file keeps the folder chosen above.
		if ((AppConfig.isLollipopOrNewer()) && AppConfig.containsColon(selected_dir)) {
			DebugLog.logDebug("SAF", "populateList - Support.IsLollipop() && Support.IsURI(selected_dir)");
			try {
				final android.support.v4.provider.DocumentFile pickedDir = android.support.v4.provider.DocumentFile.fromTreeUri(this, Uri.parse(selected_dir));
				String p = Prefs.getRealPathFromDocumentFile(pickedDir);
				if (p != null) {
					file = new File(p);
				}
			} catch (Exception e) {
				DebugLog.logErrorWithTrace("SAF", "populateList - DocumentFile", e);
			}
		}

		segmentFiles = file.listFiles(new LogFileFilter2(this));

		// keep one file per track name, preferring .kml, then .gpx
		files_hash = new HashMap<String, File>();
		// replace strips each extension string wherever it appears in the path, not only at the
		// end. For example, track1.csv and then track1.gpx share one key and the .gpx replaces the
		// .csv; a later track1.kml replaces the .gpx. A .csv, .txt or .nmea never replaces an
		// existing entry.
		for (File candidate : segmentFiles) {
			String abspath = candidate.getPath();
			if (!candidate.isDirectory()) {
				String key;
				key = abspath.replace(".kml", "");
				key = key.replace(".txt", "");
				key = key.replace(".nmea", "");
				key = key.replace(".gpx", "");
				key = key.replace(".csv", "");

				if (!files_hash.containsKey(key)) {
					files_hash.put(key, candidate);
				} else {
					File added_candidate = files_hash.get(key);
					if (candidate.getName().endsWith(".kml")) {
						if (added_candidate.getName().endsWith(".csv"))
							files_hash.put(key, candidate);

						if (added_candidate.getName().endsWith(".txt") || added_candidate.getName().endsWith(".nmea"))
							files_hash.put(key, candidate);

						if (added_candidate.getName().endsWith(".gpx"))
							files_hash.put(key, candidate);
					}

					if (candidate.getName().endsWith(".gpx")) {
						if (added_candidate.getName().endsWith(".csv"))
							files_hash.put(key, candidate);

						if (added_candidate.getName().endsWith(".txt") || added_candidate.getName().endsWith(".nmea"))
							files_hash.put(key, candidate);
					}
				}
			}
		}

		// HashMap order is arbitrary, so the array is sorted again right after.
		segmentFiles = files_hash.values().toArray(new File[files_hash.size()]);

		// Matches four digits, dash, two, dash, two, underscore, six digits; it is handed to the
		// comparator for sorting.
		final Pattern timePattern = Pattern.compile("[0-9][0-9][0-9][0-9]-[0-9][0-9]-[0-9][0-9]_[0-9][0-9][0-9][0-9][0-9][0-9]");

		Arrays.sort(segmentFiles, new FileNameComparator3(this, timePattern));

		// road and ext get FromCity and ToCity; utc and lcl get FromUTC and ToUTC. Each stays
		// empty when the key is missing.
		HashMap<String, String> hash = AppConfig.parseTrackHeader(new File(summaryPath));

		String road = "";
		String ext = "";
		String fromLocal = "";
		String utc = "";
		String lcl = "";
		String toLocal = "";

		SimpleDateFormat sdf;

		if (hash.containsKey("FromCity")) {
			road = hash.get("FromCity");
		}

		if (hash.containsKey("ToCity")) {
			ext = hash.get("ToCity");
		}

		if (hash.containsKey("FromUTC")) {
			utc = hash.get("FromUTC");
		}
		if (hash.containsKey("ToUTC")) {
			lcl = hash.get("ToUTC");
		}

		// sdf reads UTC stamps with a literal T and Z. parse(String) ignores trailing text, so a
		// bracketed suffix after the Z does not stop the parse. sdf2 formats with a zone
		// abbreviation.
		sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

		// Local times are produced only when a "[...]" part follows position 0. Its content must
		// parse as a Double, for example "[2.0]", or the catch is reached. The zone comes from the
		// address of the first or last track point. Empty trackPoints or any parse failure skips
		// to the catch, which clears toLocal.
		try {
			GeoPosition ptFirst = gps_service.trackPoints.get(0);
			GeoPosition ptLast = gps_service.trackPoints.get(gps_service.trackPoints.size() - 1);

			LocationInfo lcl1 = gps_service.getLocationInfo(ptFirst);
			LocationInfo lcl2 = gps_service.getLocationInfo(ptLast);

			Date a = sdf.parse(utc);
			int idx = utc.indexOf("[");
			if (idx > 0) {
				String s_time_offset = utc.substring(idx + 1, utc.indexOf("]"));
				Double.valueOf(s_time_offset);
				sdf2.setTimeZone(TimeZone.getTimeZone(lcl1.address));
				fromLocal = sdf2.format(a);
			}

			Date b = sdf.parse(lcl);
			if (lcl.indexOf("[") > 0) {
				String s_time_offset = lcl.substring(lcl.indexOf("[") + 1, lcl.indexOf("]"));
				Double.valueOf(s_time_offset);
				sdf2.setTimeZone(TimeZone.getTimeZone(lcl2.address));
				toLocal = sdf2.format(b);
			} else
				toLocal = "";
		} catch (Exception e) {
			DebugLog.logError(logTag, "Exception while parsing UTC time.");
			toLocal = "";
		}

		// These "NA" texts stay for any statistic the header lacks.
		String mxh = "NA";
		String durh = "NA";
		String lenh = "NA";
		String avgh = "NA";
		String mxm = "NA";
		String durm = "NA";
		String lenm = "NA";
		String avgm = "NA";

		// The header's MaxSpeed only decides whether a maximum is shown. The value shown is
		// recomputed from the service's trackPoints and is skipped when it is 0.
		Double mspd = (hash.get("MaxSpeed") != null) ? Double.valueOf(hash.get("MaxSpeed")) : null;
		TrackStats stats = new TrackStats();
		stats.setPoints(gps_service.trackPoints);
		stats.compute();
		double computedMaxSpeed = stats.getMaxSpeedKmh();

		if (hash.containsKey("MaxSpeed") && computedMaxSpeed != 0) {
			mxh = AppConfig.formatSpeedKmh(computedMaxSpeed);
		}

		// Columns ending in h use km/h and metric units; those ending in m use mph and imperial.
		// Duration is copied as-is into both.
		if (hash.containsKey("Duration")) {
			durh = hash.get("Duration");
		}

		if (hash.containsKey("Length")) {
			Double len = Double.valueOf(hash.get("Length"));
			lenh = AppConfig.formatDistanceMetric(len);
		}

		if (hash.containsKey("Speed")) {
			Double avg = Double.valueOf(hash.get("Speed"));
			avgh = AppConfig.formatSpeedKmh(avg);
		}

		if (hash.containsKey("MaxSpeed") && computedMaxSpeed != 0) {
			mxm = AppConfig.formatSpeedMph(computedMaxSpeed);
		}

		if (hash.containsKey("Duration")) {
			durm = hash.get("Duration");
		}

		if (hash.containsKey("Length")) {
			Double len = Double.valueOf(hash.get("Length"));
			lenm = AppConfig.formatDistanceImperial(len);
		}

		if (hash.containsKey("Speed")) {
			Double avg = Double.valueOf(hash.get("Speed"));
			avgm = AppConfig.formatSpeedMph(avg);
		}
		// Summary row; its start fields may be overwritten below by the first segment's values.
		HashMap<String, String> mapRoute = addRow(adapter, menuItems, "2130837745", hash.get("Name"), "Category: " + hash.get("Category"),
				 	 		 road, ext,
				 	 		 utc, lcl, fromLocal, toLocal,
				 	 		 "Max", "Duration", "Length", "Speed",
				 	 		 mxh, durh, lenh, avgh,
				 	 		 mxm, durm, lenm, avgm);

		// lenkm and durs carry the running totals from the previous segment, while lenkm_ and
		// durs_ hold the current segment's share. Segment info holds cumulative values, so Length
		// 3.5 followed by 8.0 gives the second segment 4.5. The result depends on the iteration
		// order of segmentPoints.
		boolean first_section = true;
		String category = "Unknown";
		double lenkm = 0;
		double lenkm_ = 0;
		double durs = 0;
		double durs_ = 0;

		for (String key : gps_service.segmentPoints.keySet()) {
			category = "Unknown";
			mxm = "NA";
			mxh = "NA";
			lenkm_ = 0;
			durs_ = 0;

			HashMap<String, String> hash1 = new HashMap<String, String>();

			// These patterns find the next label starting with To, Dist or Time followed by word
			// characters and a colon.
			String regex1 = "To\\w*:";
			Pattern pattern_to = Pattern.compile(regex1);

			String regex2 = "Dist\\w*:";
			Pattern pattern_dist = Pattern.compile(regex2);

			String regex3 = "Time\\w*:";
			Pattern pattern_time = Pattern.compile(regex3);

			// A segment with no info lines keeps category "Unknown" and zero length and duration
			// deltas.
			if (gps_service.segmentInfo.containsKey(key)) {

				for (String line : gps_service.segmentInfo.get(key)) {

					String line2 = line.trim();
					int idx = line2.indexOf(":");

					// At least two characters must come before the first colon for the line to be
					// read as label and value.
					if (idx > 1) {
						String label = line2.substring(0, idx).trim();
						if (line.startsWith("Category:"))
							category = line;

						// "H:M:S" becomes seconds: "1:02:30" gives 3600 + 120 + 30 = 3750. The
						// value needs three numeric fields separated by colons.
						if (line.startsWith("Duration:")) {
							int idx2 = line.indexOf("Duration:");
							String value = line.substring(idx2 + 9).trim();
							String _values[] = value.split(":");
							Double v1 = Double.valueOf(_values[0]);
							Double v2 = Double.valueOf(_values[1]);
							Double v3 = Double.valueOf(_values[2]);
							double sum_dur = (3600 * v1) + (60 * v2) + (v3);
							durs_ = sum_dur - durs;
							durs = sum_dur;
						}

						// The offset 7 is the length of "Length:", so the value starts right after
						// the label.
						if (line.startsWith("Length:")) {
							int idx2 = line.indexOf("Length:");
							String value = line.substring(idx2 + 7).trim();
							Double _lenkm = Double.valueOf(value);
							lenkm_ = _lenkm - lenkm;
							lenkm = _lenkm;
						}

						if (line.startsWith("Speed:")) {
							int idx2 = line.indexOf("Speed:");
							String value = line.substring(idx2 + 6).trim();
							Double avg = Double.valueOf(value);
						}

						if (line.startsWith("MaxSpeed:")) {
							int idx2 = line.indexOf("MaxSpeed:");
							String value = line.substring(idx2 + 9).trim();
							Double mxs = Double.valueOf(value);
						}

						// Some lines hold several label/value pairs. "FromCity: A ToCity: B"
						// stores FromCity=A, and the label moves to ToCity. "Trigger: x Time: 5
						// Dist: 10" stores Trigger=x and Time=5, leaving Dist as the pending
						// label. A Time line, but not TimeOffset, stores Time and leaves the Dist
						// label pending.
						label = line2.substring(0, idx).trim();
						int a = line2.indexOf(":");
						String value;
						if (label.contains("From")) {
							int b = 0;
							Matcher matcher = pattern_to.matcher(line2);

							if (matcher.find()) {
								b = matcher.start();
							}

							value = line2.substring(a + 1, b).trim();
							hash1.put(label, value);
							a = line2.indexOf(":", b);
							label = line2.substring(b, a).trim();
						} else if (label.equalsIgnoreCase("Trigger")) {
							int b = 0;
							Matcher matcher = pattern_time.matcher(line2);

							if (matcher.find()) {
								b = matcher.start();
							}

							value = line2.substring(a + 1, b).trim();
							hash1.put(label, value);
							a = line2.indexOf(":", b);
							label = line2.substring(b, a).trim();
							b = line2.indexOf("Dist");
							value = line2.substring(a + 1, b).trim();
							hash1.put(label, value);
							a = line2.indexOf(":", b);
							label = line2.substring(b, a).trim();
						} else if (label.contains("Time") && !label.contains("TimeOffset")) {
							int b = 0;
							Matcher matcher = pattern_dist.matcher(line2);

							if (matcher.find()) {
								b = matcher.start();
							}

							value = line2.substring(a + 1, b).trim();
							hash1.put(label, value);
							a = line2.indexOf(":", b);
							label = line2.substring(b, a).trim();
						}

						// Text after the last colon found becomes the value of the pending label;
						// for a plain "Key: value" line this is the only store.
						int c = line2.length();
						value = line2.substring(a + 1, c).trim();

						hash1.put(label, value);
					}

				}

			}

			// These are reset so one segment's cities and times never carry into the next.
			road = "";
			ext = "";
			utc = "";
			lcl = "";
			fromLocal = "";
			toLocal = "";

			TrackStats lstats = new TrackStats();
			List<GeoPosition> datapoints = gps_service.segmentPoints.get(key);
			lstats.setPoints(datapoints);
			lstats.compute();
			lstats.getDurationText();
			double mxs2 = lstats.getMaxSpeedKmh();

			// For example, 1000 over 100 gives 10 × 3.6 = 36. Double division does not throw: a
			// zero durs_ yields Infinity or NaN, and a NaN makes the comparison below false.
			Double avg = ((lenkm_) / (durs_)) * 3.6;

			if (hash1.containsKey("FromCity")) {
				road = hash1.get("FromCity");
			}

			if (hash1.containsKey("ToCity")) {
				ext = hash1.get("ToCity");
			}

			if (hash1.containsKey("FromUTC")) {
				utc = hash1.get("FromUTC");
			}
			if (hash1.containsKey("ToUTC")) {
				lcl = hash1.get("ToUTC");
			}

			// A nonzero maximum lower than the average is raised to the average; a zero maximum
			// keeps "NA".
			if ((mxs2 < avg) && (mxs2 != 0))
				mxs2 = avg;

			if (mxs2 > 0) {
				mxh = AppConfig.formatSpeedKmh(mxs2);
			}

			if (mxs2 > 0) {
				mxm = AppConfig.formatSpeedMph(mxs2);
			}

			// Same local-time derivation as the summary row, using the segment's first and last
			// points. On failure the local fields stay as already set.
			try {
				GeoPosition ptFirst = gps_service.segmentPoints.get(key).get(0);
				GeoPosition ptLast = gps_service.segmentPoints.get(key).get(gps_service.segmentPoints.get(key).size() - 1);

				LocationInfo lcl1 = gps_service.getLocationInfo(ptFirst);
				LocationInfo lcl2 = gps_service.getLocationInfo(ptLast);

				Date a = sdf.parse(utc);
				int idx = utc.indexOf("[");
				if (idx > 0) {
					String s_time_offset = utc.substring(idx + 1, utc.indexOf("]"));
					Double.valueOf(s_time_offset);
					sdf2.setTimeZone(TimeZone.getTimeZone(lcl1.address));
					fromLocal = sdf2.format(a);
				}

				Date b = sdf.parse(lcl);
				if (lcl.indexOf("[") > 0) {
					String s_time_offset = lcl.substring(lcl.indexOf("[") + 1, lcl.indexOf("]"));
					Double.valueOf(s_time_offset);
					sdf2.setTimeZone(TimeZone.getTimeZone(lcl2.address));
					toLocal = sdf2.format(b);
				}

			} catch (Exception e) {
				DebugLog.logError(logTag, "Exception while parsing UTC time (section).");
			}

			// Only the first segment copies its start city and times into the summary row map,
			// which the list holds by reference.
			if (first_section) {
				mapRoute.put("text_start", road);
				mapRoute.put("text_from_utc", utc);
				mapRoute.put("text_from", fromLocal);
			}

			first_section = false;

			// The name column shows the segment key, and the category shows the whole "Category:"
			// line. Duration is the delta in seconds, truncated to long before formatting.
			addRow(adapterx, menuItems2, "2130837745", key, category, road, ext, utc, lcl, fromLocal, toLocal,
					"Max", "Duration", "Length", "Speed",
					mxh, AppConfig.formatHms((long) durs_), AppConfig.formatDistanceMetric(lenkm_), AppConfig.formatSpeedKmh(avg),
					mxm, AppConfig.formatHms((long) durs_), AppConfig.formatDistanceImperial(lenkm_), AppConfig.formatSpeedMph(avg)
					);
		}

		long endTime = System.nanoTime();
		// Elapsed nanoseconds divided by 1e9 give seconds; the toast appears only in debug mode.
		DebugLog.showToast(this, logTag, "Populatelist took: " + (endTime - currentTime) / 1000000000.0, ToastMode.debug);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean back = false;

		try {

			// The menu key toggles the popup after refreshing the multi-select caption. Back only
			// closes an open popup. Everything else, including any exception caught here, falls
			// through to the default handling.
			if (handle_keys) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {

					if (multi_select_on) {
						multi_select_item.setCaption(getString(R.string.MultiSelectOn));
					} else {
						multi_select_item.setCaption(getString(R.string.MultiSelect));
					}

					if (actionMode.isShowing())
						actionMode.dismiss();
					else
						actionMode.show(findViewById(R.id.icon));
					return true;
				}

				if (keyCode == KeyEvent.KEYCODE_BACK && actionMode.isShowing()) {
					actionMode.dismiss();
					return true;
				}

			}
		} catch (Exception e) {
			DebugLog.logDebug(logTag, "Exception in onKeyDown: " + e.toString());
		}

		if (!back) {
			back = super.onKeyDown(keyCode, event);
		}

		return back;
	}


	/**
	 * Returning false keeps the system options menu from showing; the menu key opens the popup
	 * instead.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item != null) {
			item.getItemId();
		}

		return false;
	}

	/**
	 * List position minus 3, saved by each list click.
	 */
	int selected_position = 0;

	@Override
	protected final void onListItemClick(ListView l, View v, final int position, long id) {

		int count = 1;
		selected_position = position - 3;

		// Preferences are reloaded first so the checks below use current values.
		Prefs.loadPreferences();

		final List<CharSequence> itemList = new ArrayList<CharSequence>();

		itemList.add(getString(R.string.view));

		// The dialog has "view" and, for expert users or with either GPX option on, "Chart". map
		// is the Chart index (1) or keeps 9999 when Chart is absent.
		if ((Prefs.prefs_user_lvl >= UserLevel.expert.getLevel()) || Prefs.prefs_gpx_ms || Prefs.prefs_gpx_speed) {
			itemList.add("Chart");
		}

		final CharSequence[] items = itemList.toArray(new CharSequence[itemList.size()]);

		int map = 9999;

		if ((Prefs.prefs_user_lvl >= UserLevel.expert.getLevel()) || Prefs.prefs_gpx_ms || Prefs.prefs_gpx_speed) {
			count = 2;
			map = 1;
		}

		// count adds up the optional actions, and upload = count + 3. For example, Chart shown,
		// segment summary on, Earth absent and viewer absent give 2, then 3, then 4 after the
		// unconditional increment, so upload is 7.
		if (Prefs.prefs_segment_summary) {
			count++;
		}

		if (AppConfig.isEarthInstalled(this) && DebugLog.isDebugEnabled()) {
			count++;
		}

		if (DebugLog.isAppInstalled(this, "com.torreza.gpstrackviewer")) {
			count++;
		}

		count++;

		int upload = count + 1 + 1 + 1;

		if (Prefs.prefs_user_lvl >= UserLevel.expert.getLevel()) {
			AppConfig.isKitKatOrNewer();
		}

		if (Prefs.prefs_user_lvl >= UserLevel.expert.getLevel()) {
			AppConfig.isKitKatOrNewer();
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Action");

		// The chosen index is interpreted by SegmentChoiceListener together with map and upload.
		dialog.setItems(items, new SegmentChoiceListener(this, map, upload));

		AlertDialog alert = dialog.create();

		alert.show();

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public final void onItemClick(MenuItem2 item) {

	}

	@Override
	public final void onItemLongClick(MenuItem2 item) {

	}

	/**
	 * On either orientation an open popup is closed and shown again at the icon, so it is laid out
	 * afresh for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int orientation = newConfig.orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if ((actionMode != null) && actionMode.isShowing()) {
				actionMode.dismiss();
				actionMode.show(findViewById(R.id.icon));
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if ((actionMode != null) && actionMode.isShowing()) {
				actionMode.dismiss();
				actionMode.show(findViewById(R.id.icon));
			}
		}
	}
}
