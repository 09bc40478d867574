/*
 * Runs the Bluetooth receive loop for one server address. While the preferences and the service
 * state allow it, the thread opens an RFCOMM socket to the bonded device, wraps its input stream
 * in a line reader and marks the link connected. It then runs the service's read task on this same
 * thread. Socket, stream, reader, status text, since time and the aborted and running flags all
 * live in the service, and this thread writes them as it goes. When the loop ends, it calls
 * onBtReceiveStopped and clears the running flag.
 */
package com.torreza.race.logger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.torreza.DebugLog;
import com.torreza.race.logger.position.LocationSource2;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.UUID;

final class BluetoothReceiveThread extends Thread {
    final GPSService service;
    final String address;

    BluetoothReceiveThread(GPSService service, String address) {
        this.service = service;
        this.address = address;
    }

    @Override
    public void run() {
        // Cleared at start so that an earlier failure does not block this run. A connection error
        // in this run sets it again and ends the loop after the current pass.
        service.btReceiveAborted = false;
        // Each pass needs BT support on, the adapter on, a bonded device, no open reader, and a
        // non-empty server address equal to this thread's address. Changing that preference
        // therefore stops the thread at the next check.
        while (Prefs.prefs_bt_support && service.btAdapterState == BluetoothAdapter.STATE_ON && service.btReceiveDevice != null
                && service.btReceiveDevice.getBondState() == BluetoothDevice.BOND_BONDED
                && service.btReader == null && !Prefs.prefs_bt_address_server.equalsIgnoreCase("")
                && address.equalsIgnoreCase(Prefs.prefs_bt_address_server)
                && !service.btReceiveAborted) {
            service.btReceiveStatus = "Search";
            if (Prefs.prefs_ugl_nmea_dbg)
                service.addNmeaLine(GPSService.buildNmea("UGL,BT,Receive,Search"), LocationSource2.Bluetooth);
            try {
                DebugLog.logDebug("BTr", "Try new connection... receive: " + service.btReceiveDevice.getName() + " [" + service.btReceiveDevice.getAddress() + "] " + service.btReceiveDevice.getBondState());
                service.btReceiveSocket = BluetoothSocketFactory.createRfcommSocket(service.btReceiveDevice, UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                DebugLog.logDebug("BTr", "Try new connection... prior connect");
                service.btReceiveSocket.connect();
                DebugLog.logDebug("BTr", "Try new connection... after connect");
                service.btInputStream = service.btReceiveSocket.getInputStream();
                DebugLog.logDebug("BTr", "Try new connection... after getIactiv nputStream");
                InputStreamReader ir = new InputStreamReader(service.btInputStream);
                DebugLog.logDebug("BTr", "Try new connection... after InputStreamReader");
                service.btReader = new BufferedReader(ir);
                DebugLog.logDebug("BTr", "Try new connection... after BufferedReader");
                // The first line is read and dropped. The connected status below is set only after
                // this call has returned a line.
                service.btReader.readLine();
                DebugLog.logDebug("BTr", "Try new connection... after readLine");
                service.btReceiveStatus = service.btReceiveDevice.getName();
                service.btReceiveSince = new Date();
                service.btReceiveConnected = true;
                service.btGpsStatus = "Invalid (BT)";
                if (Prefs.prefs_ugl_nmea_dbg)
                    service.addNmeaLine(GPSService.buildNmea("UGL,BT,Receive,Connected," + service.btReceiveStatus), LocationSource2.Bluetooth);
                service.notifyUser("Successfully connected to BT device");
                // Reads on this thread until the link ends.
                service.btReadTask.run();
            } catch (Exception e) {
                DebugLog.logErrorWithTrace("BTr", "run() read", e);
                if (Prefs.prefs_ugl_nmea_dbg)
                    service.addNmeaLine(GPSService.buildNmea("UGL,BT,Receive,Error," + e.getMessage()), LocationSource2.Bluetooth);
                service.btReceiveStatus = "Error";
                // An epoch-zero time is written on error and on termination, in place of a
                // connection start time.
                service.btReceiveSince = new Date(0);
                service.btReceiveAborted = true; // It will not retry
            }
            // Teardown runs when a reader is still set after the read task returns or fails. The
            // mock provider is stopped if mocking is on, there is a half-second pause, and then
            // the service disconnects. The loop only goes on to another attempt if the reader is
            // null at its next test.
            if (service.btReader != null) {
                if (Prefs.prefs_bt_mock) {
                    service.mockProvider.stopMock(service);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // disconnect reading
                service.disconnectBtReceive();

                service.btReceiveStatus = "Terminated";
                service.btReceiveSince = new Date(0);
            }
        }
        // Reached whenever the loop test fails, including right after an error has set
        // btReceiveAborted.
        service.onBtReceiveStopped();
        service.btReceiveRunning = false;
    }
}
