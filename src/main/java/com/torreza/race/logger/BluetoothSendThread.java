/*
 * Sets up the Bluetooth send link for one client address. While the preferences and the service
 * state allow it and no output stream exists, the thread either dials the bonded device or listens
 * for an incoming RFCOMM connection, then stores the socket, output stream and remote device in
 * the service. A failed attempt closes and clears the sockets and is retried after a one-second
 * pause. A successful attempt ends the loop with the link left open. When the loop ended because
 * the client address was cleared or changed, the sockets are closed and the service resets its
 * send state.
 */
package com.torreza.race.logger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.torreza.DebugLog;
import com.torreza.race.logger.position.LocationSource2;
import java.util.Date;
import java.util.UUID;

final class BluetoothSendThread  extends Thread {
    final GPSService service;
    final String address;

    BluetoothSendThread(GPSService service, String address) {
        this.service = service;
        this.address = address;
    }

    @Override
    public void run() {
        // Unlike the receive side there is no abort flag, so failed attempts are retried every
        // second for as long as these conditions hold.
        while (Prefs.prefs_bt_support && service.btAdapterState == BluetoothAdapter.STATE_ON && service.btSendDevice!=null
                && service.btSendDevice.getBondState() == BluetoothDevice.BOND_BONDED
                && service.btOutputStream==null && !Prefs.prefs_bt_address_client.equalsIgnoreCase("")
                && address.equalsIgnoreCase(Prefs.prefs_bt_address_client)) {
            service.btSendStatus = "Search";
            if (Prefs.prefs_ugl_nmea_dbg)
                service.addNmeaLine(GPSService.buildNmea("UGL,BT,Send,Search"), LocationSource2.Bluetooth);
            try {
                DebugLog.logDebug("BTs", "Try new connection... send: " + service.btSendDevice.getName() + " [" + service.btSendDevice.getAddress() + "] " + service.btSendDevice.getBondState());
                // With outgoing connections on, this side connects to the device. Otherwise it
                // opens a server socket and blocks in accept until a peer connects.
                if (Prefs.prefs_use_outgoing_conn) {
                    service.btSendSocket=BluetoothSocketFactory.createRfcommSocket(service.btSendDevice, UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    DebugLog.logDebug("BTs", "Try new connection... prior connect");

                    service.btSendSocket.connect();
                } else {
                    service.btServerSocket=service.btAdapter.listenUsingRfcommWithServiceRecord("BluetoothService", UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    DebugLog.logDebug("BTs", "Try new connection... prior accept");
                    service.btSendSocket=service.btServerSocket.accept();
                }
                DebugLog.logDebug("BTs", "Try new connection... after accept(connect");
                service.btOutputStream = service.btSendSocket.getOutputStream();
                // A null stream is turned into an exception so that the catch block runs the same
                // cleanup as for any other failure.
                if (service.btOutputStream==null) {
                    throw new Exception("No output stream");
                }
                DebugLog.logDebug("BTs", "Try new connection... after output stream");
                // The stored device becomes whichever device is at the far end of the socket,
                // which in accept mode is the one that connected.
                service.btSendDevice = service.btSendSocket.getRemoteDevice();
                service.btSendStatus = service.btSendDevice.getName();
                service.btSendSince = new Date();

                if (Prefs.prefs_ugl_nmea_dbg)
                    service.addNmeaLine(GPSService.buildNmea("UGL,BT,Send,Connected," + service.btSendStatus), LocationSource2.Bluetooth);
                DebugLog.logDebug("BTs", "Successfully connected with BT device");
                service.notifyUser("Successfully connected with BT device");
            } catch (Exception e) {
                DebugLog.logErrorWithTrace("BTs", "run() send", e);
                service.btSendStatus = "Error";
                if (Prefs.prefs_ugl_nmea_dbg)
                    service.addNmeaLine(GPSService.buildNmea("UGL,BT,Send,Error," + e.getMessage()), LocationSource2.Bluetooth);
                service.btSendSince = new Date(0);
                // The stream and both sockets are cleared so the next pass starts fresh. Close
                // errors are ignored because either socket may be null or already closed.
                service.btOutputStream=null;
                try {
                    service.btSendSocket.close();
                } catch (Exception e2) {}
                try {
                    service.btServerSocket.close();
                } catch (Exception e2) {}
                service.btSendSocket=null;
                service.btServerSocket=null;
            }
            try {
                // The pause also runs after a success. With an output stream now set, the loop
                // test then fails and the thread leaves the link open.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // close connections only if stopped BT or this servce isn't needed due to new BT_Address
        if (Prefs.prefs_bt_address_client.equalsIgnoreCase("") || !address.equalsIgnoreCase(Prefs.prefs_bt_address_client)) {
            // Sockets are closed and the send state is reset only when the client address was
            // cleared or changed. A loop that ended for another reason, such as a connection or
            // the adapter turning off, leaves them as they are.
            try {
                service.btSendSocket.close();
            } catch (Exception e) {}
            try {
                service.btServerSocket.close();
            } catch (Exception e) {}

            service.resetBtSend(true);
        }
    }
}
