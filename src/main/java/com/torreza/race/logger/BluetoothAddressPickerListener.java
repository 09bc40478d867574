/*
 * Handles a pick in the Bluetooth device list for either the server or the client address setting.
 * The list holds two fixed entries before the paired devices: entry 0 opens the system Bluetooth
 * settings, entry 1 clears the address, and every later entry stores that device's address. Each
 * change updates the preference summary and the static Prefs field, then saves with
 * savePreferencesBasic.
 */
package com.torreza.race.logger;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;

final class BluetoothAddressPickerListener implements DialogInterface.OnClickListener {

	final Prefs activity;
	final boolean isServer;
	final BluetoothDevice[] devices;

	BluetoothAddressPickerListener(Prefs activity, boolean isServer, BluetoothDevice[] devices) {
		this.activity = activity;
		this.isServer = isServer;
		this.devices = devices;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			Intent i = new Intent();
			i.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
			if (isServer) {
				// Separate request codes, 10006 for server and 10005 for client, let the
				// activity's result handler tell which setting the return belongs to.
				activity.startActivityForResult(i, 10006);
			} else {
				activity.startActivityForResult(i, 10005);
			}
			return;
		}
		if (which == 1) {
			if (isServer) {
				Preference p = activity.findPreference("prefs_bt_address_server");
				// Clearing stores an empty string and shows the summary with an empty address.
				p.setSummary(activity.getString(R.string.bt_address_server, ""));
				Prefs.prefs_bt_address_server = "";
			} else {
				Preference p = activity.findPreference("prefs_bt_address_client");
				p.setSummary(activity.getString(R.string.bt_address_client, ""));
				Prefs.prefs_bt_address_client = "";
			}
			Prefs.savePreferencesBasic();
			return;
		}
		// the first two entries are "settings" and "clear", devices follow
		BluetoothDevice device = devices[which - 2];

		// For example, which = 3 picks devices[1]; the summary shows the name with the address in
		// brackets, but only the address is stored.
		if (isServer) {
			Preference p = activity.findPreference("prefs_bt_address_server");
			p.setSummary(activity.getString(R.string.bt_address_server, device.getName() + " [" + device.getAddress() + "]"));
			Prefs.prefs_bt_address_server = device.getAddress();
		} else {
			Preference p = activity.findPreference("prefs_bt_address_client");
			p.setSummary(activity.getString(R.string.bt_address_client, device.getName() + " [" + device.getAddress() + "]"));
			Prefs.prefs_bt_address_client = device.getAddress();
		}
		Prefs.savePreferencesBasic();
	}
}
