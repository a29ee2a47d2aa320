package com.drarolio.sirclepos;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drarolio.WCFAccess.JSONParser;
import com.drarolio.WCFAccess.MyListener;
import com.drarolio.database.ReceiptDetail;
import com.drarolio.mysharedpreferences.CSSharedPreferences;
import com.john.beans.Customer;
import com.john.beans.Employee;
import com.john.beans.StoreDetail;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Holds the store's connection settings, read from the default SharedPreferences that Settings
 * edits, and the data the register shares: products, customers and the logged-in employee.
 */
public class CornerStorePOS extends Application {
	public static String Url;
	public static String BackupUrl;
	public static String email_id;
	public static String password;
	public static String StoreId;
	public static String StationId;

	public ArrayList<HashMap<String, Object>> PList = new ArrayList<HashMap<String, Object>>();
	public ArrayList<Customer> CustomerList = new ArrayList<Customer>();
	public Employee employee;
	public StoreDetail storedetail;

	@Override
	public void onCreate() {
		super.onCreate();
		CSSharedPreferences.init(this);
		loadSettings();
	}

	/**
	 * Reads the store connection again, after Settings changed it.
	 */
	public void loadSettings() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		Url = settings.getString("Url", "");
		BackupUrl = settings.getString("BackupUrl", "");
		email_id = settings.getString("email_id", "");
		password = settings.getString("password", "");
		StoreId = settings.getString("StoreId", "");
		StationId = settings.getString("StationId", "");
		ReceiptDetail.store_name = settings.getString("store_name", "");
		storedetail = new StoreDetail(email_id, password, StoreId, StationId);
	}

	/**
	 * A store server request's parameters, starting with the store's credentials.
	 */
	public static LinkedHashMap<String, Object> storeRequest() {
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		LinkedHashMap<String, Object> storedetail = new LinkedHashMap<String, Object>();
		storedetail.put("email_id", email_id);
		storedetail.put("password", password);
		storedetail.put("store_id", StoreId);
		storedetail.put("station_id", StationId);
		params.put("storedetail", storedetail);
		return params;
	}

	/**
	 * Posts a store server request to Url, and the same request to BackupUrl when Url gives no
	 * reply.
	 */
	public static void post(final String path, final LinkedHashMap<String, Object> params, final MyListener answer) {
		new JSONParser(new MyListener() {
			@Override
			public void onResult(JSONObject json) {
				if (json == null) {
					new JSONParser(answer).execute(BackupUrl, path, params);
				} else {
					answer.onResult(json);
				}
			}
		}).execute(Url, path, params);
	}
}
