/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.starmicronics.starioextension.starioextmanager;

import android.content.Context;

import com.starmicronics.stario.StarIOPort;

public class StarIoExtManager {
	public enum Type {
		WithBarcodeReader
	}

	public StarIoExtManager(Type type, String portName, String portSettings, int timeout, Context context) {
	}

	public void setListener(StarIoExtManagerListener listener) {
	}

	public boolean connect() {
		return false;
	}

	public void disconnect() {
	}

	public StarIOPort getPort() {
		return null;
	}
}
