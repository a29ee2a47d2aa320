package com.john.bluetoothprinter.helper;

import android.app.Activity;

import com.drarolio.database.ReceiptDetail;
import com.drarolio.storemaintenance.SalesTotal;

import java.util.ArrayList;

/**
 * The lines of a printed X-Out or Z-Out report, each {text, index into
 * PrintDataService.byteCommands}: title, store name, time range, sales rows, the seven payment
 * totals, and the department rows when breakdown is set.
 */
public class ZoutReport {
	/** Characters on a line of a 58 mm receipt. */
	private static final int WIDTH = 32;
	private static final String[] PAYMENT_NAMES = {"Cash", "Credit", "Debit", "Gift Card", "EBT", "To Account", "Check"};

	public ArrayList<ArrayList<String>> printout = new ArrayList<ArrayList<String>>();

	/**
	 * payTypes holds the totals in PAYMENT_NAMES order; header adds the store name under the
	 * title.
	 */
	public ZoutReport(Activity activity, ArrayList<SalesTotal> sales, ArrayList<SalesTotal> departments, String[] payTypes,
			boolean breakdown, boolean header, String title, String start, String end) {
		add(title + "\n", 14);
		if (header) {
			add(ReceiptDetail.store_name + "\n", 16);
		}
		add("From: " + start + "\n", 0);
		add("To:   " + end + "\n", 0);
		add("SALES\n", 1);
		for (SalesTotal s : sales) {
			add(line(s.getSales(), s.getTotal()), 0);
		}
		add("PAYMENTS\n", 1);
		for (int i = 0; i < PAYMENT_NAMES.length; i++) {
			add(line(PAYMENT_NAMES[i], payTypes[i]), 0);
		}
		if (breakdown) {
			add("DEPARTMENTS\n", 1);
			for (SalesTotal d : departments) {
				add(line(d.getSales(), d.getTotal()), 0);
			}
		}
	}

	private void add(String text, int command) {
		ArrayList<String> row = new ArrayList<String>();
		row.add(text);
		row.add(String.valueOf(command));
		printout.add(row);
	}

	/**
	 * The name on the left and the value on the right of one line.
	 */
	private static String line(String name, String value) {
		StringBuilder b = new StringBuilder(name);
		do {
			b.append(' ');
		} while (b.length() + value.length() < WIDTH);
		return b.append(value).append('\n').toString();
	}
}
