package com.drarolio.WCFAccess;

import org.json.JSONObject;

/**
 * Receives the store server's reply, or null when the request failed.
 */
public interface MyListener {
	public void onResult(JSONObject json);
}
