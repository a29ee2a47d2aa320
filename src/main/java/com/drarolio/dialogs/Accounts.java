/*
 * Shows the store's customers in a dialog, filters them as the user types, and passes the tapped
 * customer to the host activity before closing. The host activity must implement addCustomer,
 * because both the adapter and the row tap cast getActivity() to it. The selected customer id
 * travels in the fragment's arguments so it survives re-creation, and every list change builds a
 * new AccountsAdapter.
 */
package com.drarolio.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.drarolio.database.AccountsAdapter;
import com.drarolio.sirclepos.CornerStorePOS;
import com.drarolio.sirclepos.R;
import com.john.beans.Customer;

import java.util.ArrayList;

/**
 * The customer list over the register: app.CustomerList through AccountsAdapter, a search box,
 * and a tap on a row hands the customer to the host's addCustomer.
 */
public class Accounts extends DialogFragment {
	/**
	 * The host activity implements this; it receives the chosen customer's id and then the name as
	 * "first last".
	 */
	public interface addCustomer {
		public void setCustomerID(int id);

		public void setName(String name);
	}

	private AccountsAdapter adapter;
	private ListView list;
	private CornerStorePOS app;
	private int selectedCustId;

	/**
	 * selectedCustId is the register's current customer; deleting it falls back to customer 1.
	 */
	public static Accounts newInstance(int selectedCustId) {
		Accounts accounts = new Accounts();
		Bundle args = new Bundle();
		args.putInt("custId", selectedCustId);
		accounts.setArguments(args);
		return accounts;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle("Customers");
		View v = inflater.inflate(R.layout.accounts, container, false);
		// The id falls back to customer 1 when the arguments hold none.
		selectedCustId = getArguments().getInt("custId", 1);
		app = (CornerStorePOS) getActivity().getApplication();
		list = (ListView) v.findViewById(R.id.accountsListView);
		EditText search = (EditText) v.findViewById(R.id.searchForCustomer);
		showList(app.CustomerList, false, "");
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString().toLowerCase();
				// An empty box shows the full list again in non-search mode.
				if (text.isEmpty()) {
					showList(app.CustomerList, false, "");
					return;
				}
				ArrayList<Customer> found = new ArrayList<Customer>();
				for (Customer c : app.CustomerList) {
					// Matching is a case-insensitive substring of "first last": "n s" matches "Ann
					// Smith", but "smith ann" does not.
					if ((c.getFirst_name() + " " + c.getLast_name()).toLowerCase().contains(text)) {
						found.add(c);
					}
				}
				showList(found, true, text);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// adapter is always the one currently shown, so while a search is active, position
				// indexes the filtered list.
				Customer c = adapter.getItem(position);
				addCustomer host = (addCustomer) getActivity();
				host.setCustomerID(c.getCustomer_id());
				host.setName(c.getFirst_name() + " " + c.getLast_name());
				dismiss();
			}
		});
		return v;
	}

	/**
	 * The adapter is rebuilt rather than updated, and each new one gets the search flag, the
	 * search text and the current customer id.
	 */
	private void showList(ArrayList<Customer> customers, boolean search, String searchString) {
		adapter = new AccountsAdapter(getActivity(), R.layout.accountlist, customers, selectedCustId, search,
				(Accounts.addCustomer) getActivity(), searchString);
		adapter.setAdapter(adapter);
		list.setAdapter(adapter);
	}
}
