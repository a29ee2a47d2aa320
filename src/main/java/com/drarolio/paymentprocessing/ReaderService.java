/*
 * Drives a MagTek Bluetooth card reader and hands the swiped card data to a ReaderListener. The
 * constructor reads the reader's address from the default shared preferences and binds a
 * MagTekSCRA to a Handler whose callback receives the reader's messages. connect() shows the swipe
 * prompt and opens the device. Later, message 3 reads the response data, track 2 and KSN, closes
 * the reader and calls the listener. The ProgressDialog is shared across all stages, so its text
 * reflects the latest step.
 */
package com.drarolio.paymentprocessing;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.drarolio.sirclepos.R;
import com.magtek.mobile.android.scra.MagTekSCRA;
import com.usaepay.sdk.classes.OnGatewayResultListener;

public class ReaderService {

	private Context context = null;
	/**
	 * Hardware address given to getRemoteDevice; it is the empty string when no reader has been
	 * saved.
	 */
	private String deviceAddress = null;
	private BluetoothAdapter bluetoothAdapter = null;
	private BluetoothDevice device = null;
	/**
	 * Set only after openDevice returns without throwing; closeDevice does not clear it, so a
	 * later connect() on the same instance skips opening.
	 */
	public boolean isConnected = false;
	private MagTekSCRA mMTSCRA;
	ProgressDialog progressDialog;
	SharedPreferences pref;
	OnGatewayResultListener mlistener;
	ReaderListener listener;
	private Handler mSCRADataHandler;

	public ReaderService(Context context,ProgressDialog pd,ReaderListener readerListener) {
		this.context = context;
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		this.mSCRADataHandler = new Handler(new SCRAHandlerCallback());
		this.progressDialog = pd;
		pref=PreferenceManager.getDefaultSharedPreferences(context);
		deviceAddress = pref.getString("list_bluetooth_card_reader", "");		
		Log.d("CSPOS-MAC",deviceAddress);

		// With no saved reader, only a toast is shown and mMTSCRA stays null, so a later connect()
		// throws inside its try block and returns false.
		if ("".equals(deviceAddress)){
			Toast.makeText(context, R.string.cantBTC, Toast.LENGTH_SHORT).show();
		}
		else{
			this.listener = readerListener;
			mMTSCRA = new MagTekSCRA(mSCRADataHandler);
			try {
				// A malformed address throws IllegalArgumentException, which leaves device null
				// while mMTSCRA is already created.
				device = bluetoothAdapter.getRemoteDevice(deviceAddress);
			} catch (IllegalArgumentException e) {
				Toast.makeText(context, R.string.manInvalid, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public boolean connect() {
		
		if (!isConnected) {

				try {
					progressDialog.setMessage(context.getResources().getString(R.string.swipe));
					progressDialog.setTitle(context.getResources().getString(R.string.swipe));
					progressDialog.show();
					mMTSCRA.setDeviceType(2);				
					mMTSCRA.setDeviceID(this.deviceAddress);	
					mMTSCRA.openDevice();
					isConnected = true;
					Log.d("CSPOS","Magtek connection successfull");
					// An active Bluetooth discovery scan is cancelled once the device is opened,
					// because discovery is heavy work for the adapter and slows existing
					// connections.
					if (bluetoothAdapter.isDiscovering()) {
					    System.out.println("Close Adapter!");
						bluetoothAdapter.cancelDiscovery();
					}
				} catch (Exception e) {
					Toast.makeText(context, R.string.connect_failed_please_reconnect, Toast.LENGTH_LONG).show();
					return false;
					
				}
				Toast.makeText(context, device.getName() + "Connect successed!", Toast.LENGTH_SHORT).show();
		}
		return true;
	}
	
	/**
	 * Runs on the Looper of the thread that built the Handler; returning false lets the Handler
	 * fall back to its own handleMessage.
	 */
	private class SCRAHandlerCallback implements Handler.Callback {
		
		// Returns true when the message was handled here
		@Override
		public boolean handleMessage(Message msg) {
			Log.d("CSPOS", "I am here at Magtek call handler");
			try {
				Log.d("CSPOS", String.valueOf(msg.what));
				switch (msg.what) {
					case 1: {
						break;
					}
					// Code 2 only updates the dialog text; the card data itself is read on code 3.
					case 2: {				
						if (msg.obj != null) {
							progressDialog.setMessage("Card Swiped...");	
							return true;
						}
						break;
					}
					case 3: {
						if (msg.obj != null) {
							Log.d("CSPOS-Status", "DEVICE_MESSAGE_DATA_CHANGE");
							
							// The array order is fixed: index 0 holds the full response data, 1
							// holds track 2 and 2 holds the KSN; usaepay reads index 0.
							String[] cardArray = { "full response data","track2", "KSN" };
							cardArray[0] = mMTSCRA.getResponseData();
							cardArray[1] = mMTSCRA.getTrack2();
							cardArray[2] = mMTSCRA.getKSN();
							
							if (listener != null) {
								progressDialog.setMessage(context.getResources().getString(R.string.transProcess));
								// The reader is closed before the listener runs, so the listener's
								// gateway work starts with the device already released.
								closeDevice();
								listener.onResult(cardArray);
							}
							// When there is no listener, the data is dropped, but the message
							// still counts as handled.
							msg.obj = null;
							return true;
						}
						break;
					}
					// Code 4 changes the dialog text but leaves the dialog open.
					case 4: {
						progressDialog.setMessage(context.getResources().getString(R.string.swipeError));
						return true;
					}
					default: {
						if (msg.obj != null) {
							return true;
						}
						break;
					}
				}
			} catch (Exception ex) {
				// A failure while handling any code dismisses the dialog and then falls through to
				// return false.
				progressDialog.dismiss();
				Toast.makeText(context, R.string.swipeError, Toast.LENGTH_LONG).show();
			}
			return false;
		}
	}
	
	private void closeDevice() {
		// The guard skips closeDevice when the library reports the reader as already disconnected.
		if (mMTSCRA.isDeviceConnected()) {
			mMTSCRA.closeDevice();
		}
	}
}
