/*
 * Adapts a list of PaymentType rows to a ListView, filling each row with the tender type, the
 * amount to two places, and an auth line built from the processor's fields. The adapter also keeps
 * the ListView so it can scroll to the newest tender.
 */
package com.drarolio.database;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolio.sirclepos.R;

import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Rows of the payment screen's tender list: type, amount, and auth code with last four.
 */
public class PaymentAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<PaymentType> data;
	private ListView listView;

	public PaymentAdapter(Context context, ArrayList<PaymentType> data, ListView listView) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.listView = listView;
	}

	public ArrayList<PaymentType> getData() {
		return data;
	}

	/**
	 * This only swaps the list; the caller must still call notifyDataSetChanged for the rows to
	 * refresh.
	 */
	public void setData(ArrayList<PaymentType> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.payment_listviewitem, parent, false);
		// Amounts use banker's rounding to two decimals: 1.005 shows as 1.00, and 1.015 as 1.02.
		PaymentType pt = data.get(pos);
		((TextView) v.findViewById(R.id.paymentType1)).setText(pt.type);
		((TextView) v.findViewById(R.id.payment_amount)).setText(pt.amount.setScale(2, RoundingMode.HALF_EVEN).toString());
		// A null auth code starts the text empty, and the final trim removes the leading space
		// left when only the card or ref part follows.
		String auth = pt.auth_code == null ? "" : pt.auth_code;
		// A last four of null, empty or "0" is left out; otherwise auth "A1" with last four "1234"
		// and ref "77" reads "A1 ****1234 ref 77".
		if (pt.last_four != null && !pt.last_four.equals("0") && !pt.last_four.isEmpty()) {
			auth += " ****" + pt.last_four;
		}
		if (pt.ref_no != null && !pt.ref_no.isEmpty()) {
			auth += " ref " + pt.ref_no;
		}
		((TextView) v.findViewById(R.id.auth)).setText(auth.trim());
		return v;
	}

	public void scrollListViewToBottom() {
		// The post queues the selection to run after the list has laid out its rows, and getCount
		// is read when the runnable runs, not when it is posted.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(getCount() - 1);
			}
		});
	}
}
