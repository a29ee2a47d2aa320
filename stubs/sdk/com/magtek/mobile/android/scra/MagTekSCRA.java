/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.magtek.mobile.android.scra;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

/**
 * The MagTek Bluetooth card reader. The card "swiped" is the system property "standin.swipe" (track
 * data such as ";4111111111111111=2512101?"): after openDevice it is sent to the handler as message 3
 * and getResponseData, getTrack2 and getKSN answer from it. With the property unset, or a device id
 * that is no Bluetooth address, no card is swiped.
 */
public class MagTekSCRA {
	public static final String SWIPE_PROPERTY = "standin.swipe";
	private static int swipes;
	private Handler handler;
	private String deviceId = "";
	private String responseData;
	private boolean connected;

	public MagTekSCRA(Handler handler) {
		this.handler = handler;
	}

	public void setDeviceType(int type) {
	}

	public void setDeviceID(String id) {
		deviceId = id;
	}

	public void openDevice() {
		connected = BluetoothAdapter.checkBluetoothAddress(deviceId);
		String swipe = System.getProperty(SWIPE_PROPERTY);
		if (connected && swipe != null && !swipe.isEmpty()) {
			responseData = swipe;
			synchronized (MagTekSCRA.class) {
				swipes++;
			}
			handler.obtainMessage(3, swipe).sendToTarget();
		}
	}

	/** All the data the reader read. */
	public String getResponseData() {
		return responseData;
	}

	/** The track 2 part, ";" to "?". */
	public String getTrack2() {
		if (responseData == null) {
			return null;
		}
		int start = responseData.indexOf(';');
		int end = responseData.indexOf('?', start);
		return start < 0 ? null : responseData.substring(start, end < 0 ? responseData.length() : end + 1);
	}

	/** Key serial number: the reader's id and its swipe counter. */
	public String getKSN() {
		return responseData == null ? null
				: "FFFF" + deviceId.replace(":", "") + String.format("%04X", swipes);
	}

	public boolean isDeviceConnected() {
		return connected;
	}

	public void closeDevice() {
		connected = false;
	}
}
