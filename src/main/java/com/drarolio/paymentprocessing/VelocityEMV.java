package com.drarolio.paymentprocessing;

import android.content.Context;
import android.os.AsyncTask;

public class VelocityEMV extends AsyncTask<Object, Void, String[]> {
	public VelocityEMV(Context context, PaymentListener listener, String[] resources) {
	}

	@Override
	protected String[] doInBackground(Object... params) {
		return null; // TODO
	}
}
