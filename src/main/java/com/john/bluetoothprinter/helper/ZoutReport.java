package com.john.bluetoothprinter.helper;

import android.app.Activity;

import com.drarolio.storemaintenance.SalesTotal;

import java.util.ArrayList;

public class ZoutReport {
	public ArrayList<ArrayList<String>> printout = new ArrayList<ArrayList<String>>();

	public ZoutReport(Activity activity, ArrayList<SalesTotal> sales, ArrayList<SalesTotal> departments, String[] payTypes,
			boolean breakdown, boolean header, String title, String start, String end) {
	}
}
