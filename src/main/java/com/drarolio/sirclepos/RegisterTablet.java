package com.drarolio.sirclepos;

import android.support.v4.app.FragmentActivity;

import com.drarolio.mysharedpreferences.CSSharedPreferences;

public class RegisterTablet extends FragmentActivity {
	/**
	 * Starts a new report period now.
	 */
	public static void setPreferenceStartTime() {
		CSSharedPreferences.saveStartTime();
	}
}
