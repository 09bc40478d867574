package com.torreza.race.logger;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Opens the RFCOMM socket to a paired device for the given service record (the serial port
 * profile for GPS receivers).
 */
final class BluetoothSocketFactory {
	private BluetoothSocketFactory() {
	}

	static BluetoothSocket createRfcommSocket(BluetoothDevice device, UUID uuid) throws IOException {
		return device.createRfcommSocketToServiceRecord(uuid);
	}
}
