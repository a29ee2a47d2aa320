/*
 * Opens the register's invoice list through a RegisterHarness and checks the rows loaded from the
 * store server, the search by invoice id with its highlight, and the message shown for a refused
 * request. Each test opens the invoice dialog itself, and the harness's server is stopped after
 * each test.
 */
package com.drarolio.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolio.sirclepos.CornerStorePOS;
import com.drarolio.sirclepos.R;
import com.drarolio.sirclepos.RegisterHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The register's Invoices button: the store server's invoices and the search by invoice id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class InvoiceListTest {
	private RegisterHarness h;

	@Before
	public void setUp() throws Exception {
		h = new RegisterHarness();
		h.open();
	}

	@After
	public void tearDown() {
		h.server.stop();
	}

	/**
	 * Clicks the Invoices button and waits until a fragment tagged "invoices" exists, then returns
	 * its root view.
	 */
	private View openInvoices() {
		h.register.findViewById(R.id.invoicelist).performClick();
		RegisterHarness.waitFor(() -> h.register.getSupportFragmentManager().findFragmentByTag("invoices") != null);
		return h.register.getSupportFragmentManager().findFragmentByTag("invoices").getView();
	}

	/**
	 * Joins five cells of one row, each followed by "|", so a whole row is checked against one
	 * pattern.
	 */
	private String row(ListView list, int pos) {
		View v = list.getAdapter().getView(pos, null, list);
		String s = "";
		for (int id : new int[] {R.id.invoice_id, R.id.grand_total, R.id.payment_type, R.id.whole_invoice_discount, R.id.status}) {
			s += ((TextView) v.findViewById(id)).getText() + "|";
		}
		return s;
	}

	private CharSequence idText(ListView list, int pos) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.invoice_id)).getText();
	}

	@Test
	public void listsInvoicesAndSearchesThemById() {
		View dialog = openInvoices();
		final ListView list = (ListView) dialog.findViewById(R.id.invoice_listview);
		final ListAdapter adapter = list.getAdapter();
		RegisterHarness.waitFor(() -> adapter.getCount() == 9);
		// 2 x 2.49 + 2.29 + 7% tax on the taxable 2.29
		assertTrue(row(list, 0), row(list, 0).matches("10231\\|7\\.43\\|Cash\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|Complete\\|"));
		assertTrue(row(list, 7), row(list, 7).matches("10923\\|.*\\|EBT\\|.*\\|Void\\|"));

		EditText search = (EditText) dialog.findViewById(R.id.edittextsearch);
		search.setText("23");
		// Of the nine ids, only 10231, 10232, 10523 and 10923 contain "23"; the loop reads the
		// highlighted part of each id and expects "23" in all four.
		RegisterHarness.waitFor(() -> adapter.getCount() == 4);
		String ids = "";
		for (int i = 0; i < 4; i++) {
			Spanned id = (Spanned) idText(list, i);
			BackgroundColorSpan span = id.getSpans(0, id.length(), BackgroundColorSpan.class)[0];
			ids += id.toString().substring(id.getSpanStart(span), id.getSpanEnd(span)) + "@" + id + " ";
		}
		assertEquals("23@10231 23@10232 23@10523 23@10923 ", ids);

		search.setText("");
		RegisterHarness.waitFor(() -> adapter.getCount() == 9);
		// An empty search shows plain text again with no highlight span, and the full order
		// returns with 10240 third.
		assertTrue(!(idText(list, 0) instanceof Spanned));
		assertEquals("10240", idText(list, 2).toString());
	}

	@Test
	public void aRefusedRequestSaysWhy() {
		// With a wrong static password the server refuses; the toast must carry a reason after its
		// fixed prefix.
		CornerStorePOS.password = "wrong";
		openInvoices();
		RegisterHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("Cannot load invoices: "));
		assertTrue(ShadowToast.getTextOfLatestToast().length() > "Cannot load invoices: ".length());
	}
}
