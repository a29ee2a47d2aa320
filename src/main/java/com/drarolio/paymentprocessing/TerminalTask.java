/*
 * Base of the terminal payment tasks. The constructor reads the terminal's ip and port from
 * settings, and onPreExecute shows a progress dialog. A subclass's doInBackground calls exchange
 * to talk to the terminal over a TCP socket, and onPostExecute dismisses the dialog and hands the
 * result to the listener. resources supplies the dialog texts by index.
 */
package com.drarolio.paymentprocessing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.drarolio.mysharedpreferences.CSSharedPreferences;
import com.drarolio.mysharedpreferences.StoreDetail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One request to the payment terminal at the terminal ip/port setting, sent on a background thread
 * under a progress dialog; the result goes to the listener.
 */
abstract class TerminalTask extends AsyncTask<Object, Void, String[]> {

	ProgressDialog progressDialog;
	Context context;
	String dstAddress;
	int dstPort;
	/**
	 * The indexes used are 0 for the progress message, 1 for the progress title, 2 and 3 for the
	 * alert title and message, and 4 for the button label, so the array needs at least five
	 * entries.
	 */
	String[] resources;
	private PaymentListener listener;

	TerminalTask(Context context, PaymentListener listener, String[] resources) {
		// The address is read once, at construction, so a settings change applies to the next
		// task, not to one already built.
		StoreDetail sd = CSSharedPreferences.getIpandPort();
		this.dstAddress = sd.getIp();
		this.dstPort = sd.getPort();
		this.listener = listener;
		this.context = context;
		this.resources = resources;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(resources[0]);
		// Back and outside touches are ignored, so only the button below reacts.
		progressDialog.setCancelable(false);
		progressDialog.setTitle(resources[1]);
		// The handler only shows an alert and does not cancel the task, so the exchange keeps
		// running.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources[4], new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle(resources[2]);
				alertDialog.setMessage(resources[3]);
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				alertDialog.show();
			}
		});
		progressDialog.show();
	}

	/**
	 * Sends the request and reads the terminal's reply until it closes the connection. The terminal
	 * waits for the card, so the read waits up to two minutes.
	 */
	byte[] exchange(byte[] request) throws IOException {
		// try-with-resources closes the socket on every path, including timeouts and write
		// failures.
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(dstAddress, dstPort), 10000);
			// The timeout bounds each read, not the whole reply, so a reply that trickles in can
			// take longer than two minutes in total.
			socket.setSoTimeout(120000);
			OutputStream out = socket.getOutputStream();
			out.write(request);
			out.flush();
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// The loop ends only when the terminal closes its side; a terminal that stays silent
			// for 120 s ends it with a SocketTimeoutException instead.
			while ((n = in.read(buf)) != -1) {
				reply.write(buf, 0, n);
			}
			Log.d("CSPOS-terminal", reply.size() + " bytes from " + dstAddress + ":" + dstPort);
			return reply.toByteArray();
		}
	}

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		// The dialog is dismissed and the result delivered only when a listener was given.
		if (listener != null) {
			progressDialog.dismiss();
			listener.onResult(result);
		}
	}
}
