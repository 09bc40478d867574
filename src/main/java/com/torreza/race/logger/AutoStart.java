package com.torreza.race.logger;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.torreza.DebugLog;
import com.torreza.race.passive.PassiveReceiverManager;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * This class listens to boot completed, docking, downloads etc
 * check for BOOT_COMPLETED and start service if autostart wanted or tracking enabled
 * check for DOCK_EVENT and trigger according actions
 * check for DOWNLOAD_COMPLETE and trigger map reload if our map downloaded
 */
public class AutoStart extends BroadcastReceiver {

	public static String ACTION_DOCK_EVENT = "android.intent.action.DOCK_EVENT";
	public static String ACTION_EXIT_CAR_MODE = "android.app.action.EXIT_CAR_MODE";
	public static String ACTION_ENTER_CAR_MODE = "android.app.action.ENTER_CAR_MODE";
	public static String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	public static String ACTION_QUICKBOOT_POWERON = "android.intent.action.QUICKBOOT_POWERON";
	public static String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";

	// maps queued for download, by download id.
	public static LinkedHashMap<Long, String> pendingDownloads = new LinkedHashMap<Long, String>();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (DebugLog.isDebugEnabled()) {
			Toast.makeText(context, "Intent Action: " + action, Toast.LENGTH_LONG).show();
		}

		// file stays null if the files directory cannot be read; the restart checks below then do
		// nothing.
		File file = null;
		// get access to the status file
		try {
			String sdcardPath = context.getFilesDir().getPath();
			String filePath = sdcardPath + "/status.txt";
			file = new File(filePath);
		} catch (Exception e) {
		}

		// on download complete, check if one of our downloads has finished and ask user if interested in switching to the new map language
		if (action.equals("android.intent.action.DOWNLOAD_COMPLETE")) {
			// -1 when the broadcast carries no download id.
			long key = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// if we have a download id in our list we can remove it from the
			// list and ask user if switch
			if (pendingDownloads.containsKey(key)) {
				DebugLog.showToast(context, "AutoStart", "Download finished: " + pendingDownloads.get(key));
				Intent newintent = new Intent(context, GPS.class);
				newintent.setAction(Intent.ACTION_MAIN);
				newintent.addCategory(Intent.CATEGORY_LAUNCHER);
				newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				newintent.putExtra("Action", "DownloadComplete");
				newintent.putExtra("MapFile", pendingDownloads.get(key));
				// Removed before the activity starts, so a repeated broadcast for the same id is
				// ignored.
				pendingDownloads.remove(key);
				context.startActivity(newintent);
				
			}
		}
		
		if (action.equals("android.intent.action.PACKAGE_REPLACED")) {
			// this would mean we have been upgraded, we should check
			try {
				Bundle extras = intent.getExtras();
				// Data has the scheme:ssp => scheme:scheme specific part
				String packageName = intent.getData().getSchemeSpecificPart();
				// Restarts only after this app's own update, and only if a status file was left
				// behind.
				if (packageName.equals(context.getPackageName())) {
					if (file != null) {
						if (file.exists()) {
							AppConfig.startServiceSafely(context, new Intent(context, GPSService.class));
						}
					}
				}
			} catch (Exception e) {
				// Failures such as missing intent data are swallowed, and the upgrade restart is
				// skipped.
				file = null;
			}
		}
		
		// Dock state is turned into the car-mode actions, so docking gets the same handling as
		// entering or leaving car mode below; other dock states keep the original action and
		// trigger nothing.
		if (action.equals("android.intent.action.DOCK_EVENT")) {
			Bundle extras = intent.getExtras();
			if (extras != null && extras.containsKey("android.intent.extra.DOCK_STATE")) {
				int state = extras.getInt("android.intent.extra.DOCK_STATE", -1);
				switch (state) {
				case Intent.EXTRA_DOCK_STATE_UNDOCKED:
					action = ACTION_EXIT_CAR_MODE;
					break;
				case android.content.Intent.EXTRA_DOCK_STATE_CAR:
					action = ACTION_ENTER_CAR_MODE;
					break;
				default:
					break;
				}
			}
		}

		// get prefs - we do this for sleep and for autostart
		SharedPreferences prefs = PrefsProvider.getActiveSharedPreferences(context);

		boolean ast = false;
		String dock = "Nothing";
		String undock = "Nothing";
		// A ClassCastException means the stored value has another type; the default is kept.
		try {
			ast = prefs.getBoolean(context.getString(R.string.prefs_autostart), false);
		} catch (ClassCastException e) {
			
		}
		try {
			dock = prefs.getString(context.getString(R.string.prefs_car_mode_enter), "Nothing");
		} catch (ClassCastException e) {
			
		}
		try {
			undock = prefs.getString(context.getString(R.string.prefs_car_mode_exit), "Nothing");
		} catch (ClassCastException e) {
			
		}

		// QUICKBOOT_POWERON is handled exactly like BOOT_COMPLETED.
		if ((action.equalsIgnoreCase(ACTION_BOOT_COMPLETED)) || (action.equalsIgnoreCase(ACTION_QUICKBOOT_POWERON))) {
			PassiveReceiverManager.syncPassiveProvider(context);

			if (ast) {
				// autostart wanted
				Intent service = new Intent(context, GPSService.class);
				AppConfig.startServiceSafely(context, service);
			} else {
				// else start if a status file is left over
				if (file != null) {
					if (file.exists()) {
						Intent service = new Intent(context, GPSService.class);
						AppConfig.startServiceSafely(context, service);
					}
				}
			}
		} else if (action.equalsIgnoreCase(ACTION_ENTER_CAR_MODE)) {
			// "Nothing" disables the dock action; any other value is sent to RemoteService as its
			// action, unchecked against the valid action list.
			if (dock.equalsIgnoreCase("Nothing")) {
				// user does not want to have an action for docking
			} else {
				// dock action
				Intent service = new Intent();
				service.setClassName("com.torreza.race.logger", "com.torreza.race.logger.RemoteService");
				service.setAction(dock);
				AppConfig.startServiceSafely(context, service);
			}
		} else if (action.equalsIgnoreCase(ACTION_EXIT_CAR_MODE)) {
			if (undock.equalsIgnoreCase("Nothing")) {
				// user does not want to have an action for undocking
			} else {
				// undock action
				Intent service = new Intent();
				service.setClassName("com.torreza.race.logger", "com.torreza.race.logger.RemoteService");
				service.setAction(undock);
				AppConfig.startServiceSafely(context, service);
			}
		}
	}
}
