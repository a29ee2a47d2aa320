/*
 * Shows one report page for a start and end time. The view is made with the range captions, then a
 * request with the store fields plus start and end goes to the report service. The reply fills
 * three tables through rows(), and the three lists are passed to the parent, so this fragment must
 * be a child of a ReportFragment. logout and zout are stored in the arguments, but only start and
 * end are read here.
 */
package com.drarolio.storemaintenance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolio.WCFAccess.JSONParser;
import com.drarolio.WCFAccess.MyListener;
import com.drarolio.sirclepos.CornerStorePOS;
import com.drarolio.sirclepos.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One page of an X-Out or Z-Out report: asks the store server for the totals of its time range,
 * shows the sales, department and payment rows, and hands them once to the ReportFragment that
 * hosts it.
 */
public class Zout extends Fragment {
	private String start, end;
	/**
	 * Ensures the parent gets the lists at most once per instance, even when the view and its
	 * request are made again.
	 */
	private boolean reported = false;

	public static Zout newInstance(boolean logout, boolean zout, String start, String end) {
		Zout f = new Zout();

		Bundle args = new Bundle();
		args.putBoolean("logout", logout);
		args.putBoolean("zout", zout);
		args.putString("start", start);
		args.putString("end", end);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		start = getArguments().getString("start");
		end = getArguments().getString("end");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.zoutreport, container, false);
		((TextView) view.findViewById(R.id.startTimeZ)).setText("From: " + start);
		((TextView) view.findViewById(R.id.endTimeZ)).setText("To: " + end);

		// Keeps the store fields first, then start and end, in insertion order.
		LinkedHashMap<String, Object> params = CornerStorePOS.storeRequest();
		params.put("start", start);
		params.put("end", end);

		new JSONParser(new MyListener() {
			@Override
			public void onResult(JSONObject json) {
				// The report may have been closed before the reply came.
				if (!isAdded()) {
					return;
				}
				// A missing reply and a false result both end here, showing either "no connection"
				// or the server's message.
				if (json == null || !json.optBoolean("result")) {
					Toast.makeText(getActivity(), "Cannot load the report: "
							+ (json == null ? "no connection" : json.optString("resultString")), Toast.LENGTH_LONG).show();
					return;
				}
				try {
					// Each table fills as its array is read; if a later array is missing, the
					// earlier tables already have rows but the parent gets nothing.
					ArrayList<SalesTotal> sales = rows(json.getJSONArray("sales"), (LinearLayout) view.findViewById(R.id.salesTotal));
					ArrayList<SalesTotal> departments = rows(json.getJSONArray("departments"), (LinearLayout) view.findViewById(R.id.departSales));
					ArrayList<SalesTotal> payments = rows(json.getJSONArray("payments"), (LinearLayout) view.findViewById(R.id.paymentTotals));
					if (!reported) {
						reported = true;
						((ReportFragment) getParentFragment()).recvData(sales, departments, payments);
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), "Cannot load the report: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}).execute(CornerStorePOS.Url, "ReportService.svc/getreport", params);

		return view;
	}

	/**
	 * Reads {name, total} rows and adds one salestotal row per entry to the table.
	 */
	private ArrayList<SalesTotal> rows(JSONArray array, LinearLayout table) throws Exception {
		ArrayList<SalesTotal> list = new ArrayList<SalesTotal>();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Rows follow the array's order; an empty array adds no rows and returns an empty list.
		for (int i = 0; i < array.length(); i++) {
			JSONObject row = array.getJSONObject(i);
			SalesTotal total = new SalesTotal(row.getString("name"), row.getString("total"));
			list.add(total);
			// Inflating against the table without attaching gives the row the table's layout
			// params; addView then attaches it.
			View v = inflater.inflate(R.layout.salestotal, table, false);
			((TextView) v.findViewById(R.id.salesKey)).setText(total.getSales());
			((TextView) v.findViewById(R.id.salesValue)).setText(total.getTotal());
			table.addView(v);
		}
		return list;
	}
}
