package com.drarolio.mysharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads and writes the app's settings in the default SharedPreferences that Settings edits.
 * CornerStorePOS hands in the application context when the app starts.
 */
public class CSSharedPreferences {
	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
	private static Context context;

	public static void init(Context appContext) {
		context = appContext;
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void setWifi(boolean on) {
		prefs().edit().putBoolean("wifi", on).commit();
	}

	public static PaymentProcessing getPayment() {
		SharedPreferences p = prefs();
		return new PaymentProcessing(p.getString("payment_gateway", "none"),
				p.getString("payment_id", ""), p.getString("payment_password", ""));
	}

	public static StoreDetail getIpandPort() {
		SharedPreferences p = prefs();
		int port;
		try {
			port = Integer.parseInt(p.getString("terminal_port", "0"));
		} catch (NumberFormatException e) {
			port = 0;
		}
		return new StoreDetail(p.getString("terminal_ip", ""), port);
	}

	public static ExpressCheckout getExpressCheckout() {
		return new ExpressCheckout(prefs().getBoolean("express_checkout", false));
	}

	/**
	 * The report start time; with none stored yet, now is stored and returned.
	 */
	public static StartTime loadStartTime() {
		if (!prefs().contains("start_time")) {
			saveStartTime();
		}
		return new StartTime(prefs().getString("start_time", ""));
	}

	public static StartTime loadEndTime() {
		return new StartTime(prefs().getString("end_time", prefs().getString("start_time", "")));
	}

	public static StartTime loadPrevTime() {
		return new StartTime(prefs().getString("prev_time", prefs().getString("start_time", "")));
	}

	/**
	 * Starts a new report period now: the old start becomes the previous time, and the end of the
	 * closed period is now.
	 */
	public static void saveStartTime() {
		SharedPreferences p = prefs();
		String now = new SimpleDateFormat(TIME_FORMAT).format(new Date());
		p.edit().putString("prev_time", p.getString("start_time", now))
				.putString("end_time", now).putString("start_time", now).commit();
	}
}
