package com.drarolio.dialogs;

import static com.drarolio.sirclepos.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolio.WCFAccess.JSONParser;
import com.drarolio.sirclepos.CornerStorePOS;
import com.drarolio.sirclepos.R;
import com.drarolio.sirclepos.StoreTestSupport;
import com.google.gson.JsonElement;
import com.john.beans.Customer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.LinkedHashMap;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/** Stands in for the register, which opens Accounts from its Customer button. */
	public static class Host extends FragmentActivity implements Accounts.addCustomer {
		int id = 3;
		String name = "Mary Johnson";

		public void setCustomerID(int id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	private StoreServer server;
	private CornerStorePOS app;
	private Host host;
	private Accounts dialog;
	private ListView list;

	@Before
	public void openAccounts() throws Exception {
		server = StoreTestSupport.startServer(new File("stubs/data"));
		host = Robolectric.buildActivity(Host.class).setup().get();
		app = (CornerStorePOS) host.getApplication();
		loadCustomers();
		dialog = Accounts.newInstance(host.id);
		dialog.show(host.getSupportFragmentManager(), "accounts");
		host.getSupportFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper();
		list = (ListView) dialog.getDialog().findViewById(R.id.accountsListView);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** As the register loads them. */
	private void loadCustomers() throws Exception {
		LinkedHashMap<String, Object> storedetail = new LinkedHashMap<String, Object>();
		storedetail.put("email_id", CornerStorePOS.email_id);
		storedetail.put("password", CornerStorePOS.password);
		storedetail.put("store_id", CornerStorePOS.StoreId);
		storedetail.put("station_id", CornerStorePOS.StationId);
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("storedetail", storedetail);
		new JSONParser(json -> {
			JSONArray a = json.optJSONArray("customers");
			for (int i = 0; i < a.length(); i++) {
				JSONObject c = a.optJSONObject(i);
				app.CustomerList.add(new Customer(c.optInt("customer_id"), c.optString("first_name"),
						c.optString("last_name"), c.optDouble("account_balance")));
			}
		}).execute(CornerStorePOS.Url, "CustomerMaintenence/CustomerService.svc/getcustomers", params);
		waitFor(() -> !app.CustomerList.isEmpty());
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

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
		assertEquals(5, name.getSpanStart(span));
		assertEquals(8, name.getSpanEnd(span));

		list.performItemClick(row(1), 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals(4, host.id);
		assertEquals("Lisa Smithers", host.name);
		assertNull(host.getSupportFragmentManager().findFragmentByTag("accounts"));
	}

	@Test
	public void deletingSelectedCustomerFallsBackToGuest() throws Exception {
		row(2).findViewById(R.id.deleteAccount).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertFalse(serverHas(3));
		assertEquals(1, host.id);
		assertEquals("Guest Customer", host.name);
	}

	@Test
	public void deleteGoesToBackupWhenMainServerIsDown() throws Exception {
		StoreTestSupport.pointAt(StoreTestSupport.closedUrl(), server.url());
		row(1).findViewById(R.id.deleteAccount).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertFalse(serverHas(2));
		assertTrue(serverHas(3));
		assertEquals(3, host.id);
	}
}
