/*
 * Checks under Robolectric that the Settings screen offers every key in KEYS and lists the payment
 * gateway values in a fixed order. It also checks that the sample_import and bundle_offers entries
 * start SampleImport and BundleOffers, and that a Url edited on the screen reaches
 * CornerStorePOS.Url once the activity pauses.
 */
package com.drarolio.sirclepos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Each key must resolve through findPreference on the shown screen, so renaming or dropping
	 * any of them fails the test with that key as the message.
	 */
	static final String[] KEYS = {"Url", "BackupUrl", "email_id", "password", "StoreId", "StationId", "store_name",
			"payment_gateway", "payment_id", "payment_password", "terminal_ip", "terminal_port", "express_checkout",
			"nickel", "ui", "switch_pictures", "switch_printer", "printerType", "list_bluetooth_printer",
			"list_bluetooth_card_reader"};

	@SuppressWarnings("deprecation")
	@Test
	public void showsPreferencesOpensImportAndBundlesAndReloadsOnPause() {
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		Settings settings = controller.get();
		for (String key : KEYS) {
			assertNotNull(key, settings.findPreference(key));
		}
		assertArrayEquals(new CharSequence[] {"none", "dejavooemv", "velocityemv", "chasepaymentech", "velocity", "usaepay"},
				((ListPreference) settings.findPreference("payment_gateway")).getEntryValues());

		ListView list = settings.getListView();
		for (String entry : new String[] {"sample_import", "bundle_offers"}) {
			Preference p = settings.findPreference(entry);
			// Finds the entry's row by identity in the list adapter and clicks that position, the
			// way a tap on the row reaches the preference.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) == p) {
					list.performItemClick(null, i, i);
				}
			}
		}
		// The started activities come back newest first.
		assertEquals(BundleOffers.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// SampleImport was started first, so it comes out second.
		assertEquals(SampleImport.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		((EditTextPreference) settings.findPreference("Url")).setText("http://127.0.0.1:8080/");
		// Pausing is what carries the edited Url into the static CornerStorePOS.Url field the
		// assertion reads.
		controller.pause();
		assertEquals("http://127.0.0.1:8080/", CornerStorePOS.Url);
	}
}
