/*
 * Shows CSV rows in a list: the adapter wraps a list of rows, each a list of cell strings, and for
 * each position builds a horizontal row with one padded text cell per string.
 */
package com.john.file;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List rows for CSV data: one text cell per column of each row.
 */
public class FileAdapter extends ArrayAdapter<ArrayList<String>> {
	private Context context;

	public FileAdapter(Context context, ArrayList<ArrayList<String>> rows) {
		// The layout id is 0 because getView below builds every row in code and never inflates
		// one.
		super(context, 0, rows);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (String cell : getItem(position)) {
			TextView tv = new TextView(context);
			tv.setText(cell);
			tv.setPadding(4, 4, 4, 4);
			// Width 0 with weight 1 splits the row evenly among its cells: a row of 11 strings
			// gives each cell one eleventh of the width.
			row.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return row;
	}
}
