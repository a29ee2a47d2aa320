/*
 * Checks that the adapter's filter and its status update act on the same invoice objects: three
 * invoices are filtered by id text, a status is changed while the filter is on, and the unfiltered
 * list must then show that change in the invoice and in its row view.
 */
package com.drarolio.database;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.drarolio.sirclepos.R;
import com.drarolio.sirclepos.RegisterHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InvoicesListViewAdapterTest {
	@Test
	public void updateStatusCodeCountsTheFilteredRowsAndChangesTheInvoiceEverywhere() {
		ArrayList<InvoiceParcelable> invoices = new ArrayList<InvoiceParcelable>();
		for (int id : new int[] {10231, 10240, 10232}) {
			invoices.add(new InvoiceParcelable(new Invoice(id, new BigDecimal("1.00"), 2, "2026-01-01 10:00:00", "Complete"),
					new ArrayList<Order>()));
		}
		final InvoicesListViewAdapter adapter = new InvoicesListViewAdapter(RuntimeEnvironment.getApplication(), invoices);
		// Filtering publishes its result later, so each count is awaited rather than read at once;
		// "23" keeps 10231 and 10232 but not 10240.
		adapter.getFilter().filter("23");
		RegisterHarness.waitFor(() -> adapter.getCount() == 2);
		adapter.updateStatusCode(2, "Void");
		adapter.getFilter().filter("");
		RegisterHarness.waitFor(() -> adapter.getCount() == 3);
		TextView status = (TextView) adapter.getView(2, null, null).findViewById(R.id.status);
		assertEquals("10232 Void", invoices.get(2).getInvoice().getKey().getInvoice_id() + " " + status.getText());
		// Only invoice 10232 may change; 10231 keeps its Complete status.
		assertEquals("Complete", invoices.get(0).getInvoice().getKey().getStatus());
	}
}
