/*
 * Stand-in for the vendor SDK class of this name (not served by any registry); see README.
 * Connects when a port name such as "BT:00:11:22:33:44:55" names a device after its interface
 * prefix; the port it gives writes to the stand-in StarIOPort's file.
 */
package com.starmicronics.starioextension.starioextmanager;

import android.content.Context;

import com.starmicronics.stario.StarIOPort;

public class StarIoExtManager {
	public enum Type {
		WithBarcodeReader
	}

	private String portName;
	private StarIOPort port;

	public StarIoExtManager(Type type, String portName, String portSettings, int timeout, Context context) {
		this.portName = portName;
	}

	public void setListener(StarIoExtManagerListener listener) {
	}

	public boolean connect() {
		if (portName == null || portName.substring(portName.indexOf(':') + 1).isEmpty()) {
			return false;
		}
		port = new StarIOPort();
		return true;
	}

	public void disconnect() {
		port = null;
	}

	public StarIOPort getPort() {
		return port;
	}
}
