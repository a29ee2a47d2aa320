/*
 * Opens a dialog with an empty invoice list, then asks the store server for the invoices. The JSON
 * reply fills the list, each invoice paired with its order lines as an InvoiceParcelable. Typing
 * in the search box hands the text to the adapter's filter. The reply arrives on the main thread,
 * and if the dialog has lost its activity by then, the reply is dropped.
 */
package com.drarolio.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.drarolio.WCFAccess.JSONParser;
import com.drarolio.WCFAccess.MyListener;
import com.drarolio.database.Invoice;
import com.drarolio.database.InvoiceParcelable;
import com.drarolio.database.InvoicesListViewAdapter;
import com.drarolio.database.Order;
import com.drarolio.sirclepos.CornerStorePOS;
import com.drarolio.sirclepos.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The store server's invoices in a list, with a search box that filters them by invoice id.
 */
public class InvoiceList extends DialogFragment {
	private InvoicesListViewAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.invoicelist_dialogfragment, container, false);
		// The list starts empty so the view and its filter exist before the reply arrives.
		adapter = new InvoicesListViewAdapter(getActivity(), new ArrayList<InvoiceParcelable>());
		((ListView) view.findViewById(R.id.invoice_listview)).setAdapter(adapter);
		((EditText) view.findViewById(R.id.edittextsearch)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The filter runs on every keystroke, and the matching itself is the adapter's.
				adapter.getFilter().filter(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		loadInvoices();
		return view;
	}

	private void loadInvoices() {
		// Only the store's credentials go in the request.
		LinkedHashMap<String, Object> params = CornerStorePOS.storeRequest();
		// This posts straight to Url; unlike CornerStorePOS.post, it does not retry against
		// BackupUrl.
		new JSONParser(new MyListener() {
			@Override
			public void onResult(JSONObject json) {
				// The fragment may have been detached while the request ran, and without this
				// check the toast below would get a null context.
				if (getActivity() == null) {
					return;
				}
				try {
					// A null json (no connection) throws here and lands in the catch with the "no
					// connection" text. A reply without "invoices" shows the server's resultString
					// instead.
					JSONArray invoices = json.getJSONArray("invoices");
					ArrayList<InvoiceParcelable> list = new ArrayList<InvoiceParcelable>();
					for (int i = 0; i < invoices.length(); i++) {
						JSONObject inv = invoices.getJSONObject(i);
						ArrayList<Order> orders = new ArrayList<Order>();
						JSONArray lines = inv.getJSONArray("orders");
						for (int j = 0; j < lines.length(); j++) {
							JSONObject o = lines.getJSONObject(j);
							// Quantities and prices are read as strings into BigDecimal, so "2.50"
							// keeps its cents exactly, and the line's "price" becomes the price
							// after whole-invoice discount.
							orders.add(new Order(o.getString("product_id"), new BigDecimal(o.getString("qty_ordered")),
									o.getString("item_desc"), o.getInt("row_id"), new BigDecimal(o.getString("price"))));
						}
						list.add(new InvoiceParcelable(new Invoice(inv.getInt("invoice_id"),
								new BigDecimal(inv.getString("grand_total")), inv.getInt("payment_type"),
								inv.getString("invoice_date"), inv.getString("status")), orders));
					}
					// The list is replaced only after every invoice has parsed; one bad field
					// fails the whole load and leaves the old list in place.
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					Toast.makeText(getActivity(), "Cannot load invoices: " + (json == null ? "no connection" : json.optString("resultString")),
							Toast.LENGTH_LONG).show();
				}
			}
		}).execute(CornerStorePOS.Url, "InvoiceService.svc/getinvoices", params);
	}
}
