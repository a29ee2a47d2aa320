package com.drarolio.initsetup;

import android.app.Activity;
import android.os.AsyncTask;

import com.drarolio.WCFAccess.JSONParser;

/**
 * Posts a JSON body to a URL and hands the reply text, or the error, to the listener.
 */
public class PostSaveSample extends AsyncTask<String, Void, String> {
	private TaskFinished listener;
	private Activity activity;

	public PostSaveSample(TaskFinished listener, Activity activity) {
		this.listener = listener;
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			return JSONParser.post(params[0], params[1]).trim();
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		listener.onTaskEnded(result);
	}
}
