package com.drarolio.WCFAccess;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts params as JSON to url + path and hands the reply's JSON object to the listener, or null
 * when the server can't be reached or answers something else.
 */
public class JSONParser extends AsyncTask<Object, Void, JSONObject> {
	private MyListener listener;

	public JSONParser(MyListener listener) {
		this.listener = listener;
	}

	@Override
	protected JSONObject doInBackground(Object... params) {
		try {
			String reply = post((String) params[0] + params[1], new JSONObject((Map<?, ?>) params[2]).toString());
			return new JSONObject(reply);
		} catch (Exception e) {
			Log.d("JSONParser", "request failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		listener.onResult(json);
	}

	/**
	 * Posts body as JSON and returns the reply text; throws on a connection failure or an error
	 * status.
	 */
	public static String post(String url, String body) throws java.io.IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		return read(conn.getInputStream());
	}

	public static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
