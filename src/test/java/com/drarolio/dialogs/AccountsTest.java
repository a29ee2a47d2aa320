/*
 * Drives the Accounts dialog from the register against a local store server loaded from
 * stubs/data: searching customers with highlighted matches, picking one, and deleting accounts.
 * Each test starts with customer 3, Mary Johnson, selected and the dialog open, then checks the
 * list, the server's customers array and the register's selected id and name. Deletes are answered
 * later, so the tests wait on the list count before checking.
 */
package com.drarolio.dialogs;

import static com.drarolio.sirclepos.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolio.sirclepos.CornerStorePOS;
import com.drarolio.sirclepos.R;
import com.drarolio.sirclepos.RegisterTablet;
import com.drarolio.sirclepos.StoreTestSupport;
import com.google.gson.JsonElement;
import com.john.beans.Customer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private StoreServer server;
	private CornerStorePOS app;
	private RegisterTablet host;
	private Accounts dialog;
	private ListView list;

	@Before
	public void openAccounts() throws Exception {
		server = StoreTestSupport.startServer(new File("stubs/data"));
		host = Robolectric.buildActivity(RegisterTablet.class).setup().get();
		app = (CornerStorePOS) host.getApplication();
		// The dialog is opened only once the app's customer list is filled.
		waitFor(() -> !app.CustomerList.isEmpty());
		// Selecting customer 3 lets the delete tests see whether the selection falls back to
		// customer 1.
		host.setCustomerID(3);
		host.setName("Mary Johnson");
		host.findViewById(R.id.addCustomer).performClick();
		// Runs the pending transaction now so the dialog can be found by its tag on the next line.
		host.getSupportFragmentManager().executePendingTransactions();
		dialog = (Accounts) host.getSupportFragmentManager().findFragmentByTag("accounts");
		ShadowLooper.idleMainLooper();
		list = (ListView) dialog.getDialog().findViewById(R.id.accountsListView);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Builds a row view straight from the adapter, so rows can be read and clicked without the
	 * list being laid out.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Reads the server's current customers array, so a delete is checked on the server and not
	 * only in the list.
	 */
	private boolean serverHas(int customerId) {
		for (JsonElement c : server.data().getAsJsonArray("customers")) {
			if (c.getAsJsonObject().get("customer_id").getAsInt() == customerId) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void searchListsMatchesHighlightedAndTapPicksCustomer() {
		assertEquals(4, list.getAdapter().getCount());
		((EditText) dialog.getDialog().findViewById(R.id.searchForCustomer)).setText("SMI");
		assertEquals(2, list.getAdapter().getCount());
		Spanned name = (Spanned) ((TextView) row(1).findViewById(R.id.custnamelist)).getText();
		assertEquals("Lisa Smithers", name.toString());
		BackgroundColorSpan span = name.getSpans(0, name.length(), BackgroundColorSpan.class)[0];
		// "SMI" matches regardless of case: "Lisa " is five characters, so the highlight spans
		// characters 5 to 8, "Smi".
		assertEquals(5, name.getSpanStart(span));
		assertEquals(8, name.getSpanEnd(span));

		// Tapping row 1 selects customer 4, sets the register's id and name, and closes the
		// dialog.
		list.performItemClick(row(1), 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals(4, host.custId);
		assertEquals("Lisa Smithers", host.custName);
		assertNull(host.getSupportFragmentManager().findFragmentByTag("accounts"));
	}

	@Test
	public void deletingSelectedCustomerFallsBackToGuest() throws Exception {
		row(2).findViewById(R.id.deleteAccount).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertFalse(serverHas(3));
		assertEquals(1, host.custId);
		assertEquals("Guest Customer", host.custName);
	}

	@Test
	public void twoDeletesBeforeTheFirstReplyEachRemoveTheirOwnCustomer() throws Exception {
		// Both clicks go out before either reply; each delete must still remove its own customer,
		// 2 and 3, leaving 1 and 4, and the selection falls back to 1 because 3 was selected.
		row(1).findViewById(R.id.deleteAccount).performClick();
		row(2).findViewById(R.id.deleteAccount).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertFalse(serverHas(2) || serverHas(3));
		assertEquals(4, ((Customer) list.getAdapter().getItem(1)).getCustomer_id());
		assertEquals(1, host.custId);
	}

	@Test
	public void deleteGoesToBackupWhenMainServerIsDown() throws Exception {
		// The first server address refuses connections and the second is the running server; the
		// delete still removes customer 2 and the selected customer 3 stays.
		StoreTestSupport.pointAt(StoreTestSupport.closedUrl(), server.url());
		row(1).findViewById(R.id.deleteAccount).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertFalse(serverHas(2));
		assertTrue(serverHas(3));
		assertEquals(3, host.custId);
	}
}
