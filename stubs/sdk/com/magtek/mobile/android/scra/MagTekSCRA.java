/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.magtek.mobile.android.scra;

import android.os.Handler;

public class MagTekSCRA {
	public MagTekSCRA(Handler handler) {
	}

	public void setDeviceType(int type) {
	}

	public void setDeviceID(String id) {
	}

	public void openDevice() {
	}

	public String getResponseData() {
		return null;
	}

	public String getTrack2() {
		return null;
	}

	public String getKSN() {
		return null;
	}

	public boolean isDeviceConnected() {
		return false;
	}

	public void closeDevice() {
	}
}
