package com.drarolio.sirclepos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import java.util.ArrayList;

/**
 * Edits the preferences the app reads (store server, payment, register and printer) and opens the
 * CSV sample import and the bundle offers. The store connection is reloaded when it pauses.
 */
public class Settings extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_general);
		// the printer and the card reader are chosen from the paired Bluetooth devices
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> macs = new ArrayList<String>();
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		if (bt != null) {
			try {
				for (BluetoothDevice d : bt.getBondedDevices()) {
					names.add(d.getName() + " (" + d.getAddress() + ")");
					macs.add(d.getAddress());
				}
			} catch (SecurityException e) {
				// no Bluetooth permission: the lists stay empty
			}
		}
		for (String key : new String[] {"list_bluetooth_printer", "list_bluetooth_card_reader"}) {
			ListPreference list = (ListPreference) findPreference(key);
			list.setEntries(names.toArray(new String[0]));
			list.setEntryValues(macs.toArray(new String[0]));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		((CornerStorePOS) getApplication()).loadSettings();
	}
}
