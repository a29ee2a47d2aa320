/*
 * Fetches a CSV file on a background thread and splits it into rows of cells, skipping blank
 * lines.
 */
package com.drarolio.WCFAccess;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Downloads the CSV at url and gives its rows as lists of cells, empty cells kept.
 */
public class GetSampleCSV extends AsyncTask<Void, Void, ArrayList<ArrayList<String>>> {
	private String url;
	private Activity activity;

	public GetSampleCSV(String url, Activity activity) {
		this.url = url;
		this.activity = activity;
	}

	@Override
	protected ArrayList<ArrayList<String>> doInBackground(Void... params) {
		ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		try {
			// The whole reply is read into one string before splitting, and the pattern \r?\n
			// accepts both Windows and Unix line ends, so no last cell keeps a stray carriage
			// return.
			for (String line : JSONParser.read(new URL(url).openStream()).split("\r?\n")) {
				if (!line.isEmpty()) {
					// The limit -1 keeps trailing empty cells: "a,,b," gives four cells, a, empty,
					// b, empty.
					rows.add(new ArrayList<String>(Arrays.asList(line.split(",", -1))));
				}
			}
		} catch (Exception e) {
			// Failures are only logged, so the caller receives the list as it stood: empty when
			// the download failed, and never null.
			Log.d("GetSampleCSV", "download failed: " + e);
		}
		return rows;
	}
}
