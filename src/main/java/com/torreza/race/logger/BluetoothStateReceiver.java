/*
 * Listens for Bluetooth broadcasts on behalf of GPSService. Discovery and connection events are
 * only logged, and losing the link to the device the service holds triggers a reconnect. Adapter
 * state changes are stored in service.bluetoothState and drive Bluetooth setup or shutdown. The
 * action checks are independent ifs, and the device extra is read for every intent, so btDev may
 * be null.
 */
package com.torreza.race.logger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torreza.DebugLog;

final class BluetoothStateReceiver extends BroadcastReceiver {

    final GPSService service;

    BluetoothStateReceiver(GPSService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // btDev is null for intents without a device extra, which is why each branch checks it
        // before use.
        BluetoothDevice btDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            if (btDev != null) {
                DebugLog.logDebug("BT", "Device found" + btDev.getName());
            } else {
                DebugLog.logDebug("BT", "Device found NULL");
            }
        }
        if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            DebugLog.logDebug("BT", "ACTION_DISCOVERY_FINISHED");
        }
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equalsIgnoreCase(action)) {
            if (btDev != null) {
                DebugLog.logDebug("BT", "We are now connected to " + btDev.getName());
            } else {
                DebugLog.logDebug("BT", "We are now connected to NULL");
            }
        }

        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equalsIgnoreCase(action)) {
            if (btDev != null) {
                DebugLog.logDebug("BT", "We have just disconnected from " + btDev.getName());
                // Only a disconnect of the service's own device reconnects, matched by address
                // with case ignored; other devices dropping out are just logged.
                if (service.bluetoothDevice != null && btDev.getAddress() != null) {
                    if (service.bluetoothDevice.getAddress().equalsIgnoreCase(btDev.getAddress())) {
                        service.reconnectBluetooth(true);
                    }
                }
            } else {
                DebugLog.logDebug("BT", "We have just disconnected from NULL");
            }
        }
        if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // ERROR is the fallback when the extra is missing; it matches no case below but is
            // still stored in service.bluetoothState.
            final int state2 = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            service.bluetoothState = state2;
            switch(state2){
                case BluetoothAdapter.STATE_OFF:
                    DebugLog.showToast(service, "BT", "Bluetooth off");
                    // When the adapter goes off, the connector is told first and then GPS
                    // activation is re-evaluated by checkActivateGps.
                    service.btConnector.onBluetoothOff(service);
                    service.checkActivateGps();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    DebugLog.showToast(service, "BT", "Turning Bluetooth off...");
                    break;
                case BluetoothAdapter.STATE_ON:
                    DebugLog.showToast(service, "BT", "Bluetooth on");
                    // On power-up Bluetooth is reinitialised before reconnecting; the transitional
                    // states only show a toast.
                    service.initBluetooth(true);
                    service.reconnectBluetooth(true);
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    DebugLog.showToast(service, "BT", "Turning Bluetooth on...");
                    break;
            }
        }
    }
}
