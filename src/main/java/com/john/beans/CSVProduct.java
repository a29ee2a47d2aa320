package com.john.beans;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * One inventory row of a CSV import, in the column order of PreviewFragment.HEADERS with the
 * import date last. Gson writes the fields as the import's inventory list.
 */
public class CSVProduct {
	String item_no;
	String item_name;
	BigDecimal cost;
	BigDecimal price;
	BigDecimal item_stock;
	boolean tax_rate1;
	boolean tax_rate2;
	boolean tax_rate3;
	String department_name;
	int re_order_level;
	String date_created;

	/**
	 * Throws IllegalArgumentException for a row without item number or name, or with a value that
	 * is not a number or a boolean where one is needed.
	 */
	public CSVProduct(ArrayList<String> row) {
		if (row.size() < 11 || row.get(0).isEmpty() || row.get(1).isEmpty()) {
			throw new IllegalArgumentException("incomplete row " + row);
		}
		item_no = row.get(0);
		item_name = row.get(1);
		cost = new BigDecimal(row.get(2));
		price = new BigDecimal(row.get(3));
		item_stock = new BigDecimal(row.get(4));
		tax_rate1 = parseBoolean(row.get(5));
		tax_rate2 = parseBoolean(row.get(6));
		tax_rate3 = parseBoolean(row.get(7));
		department_name = row.get(8);
		re_order_level = Integer.parseInt(row.get(9));
		date_created = row.get(10);
	}

	private static boolean parseBoolean(String s) {
		if (!s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false")) {
			throw new IllegalArgumentException("not a boolean: " + s);
		}
		return Boolean.parseBoolean(s);
	}

	public String getItem_name() {
		return item_name;
	}
}
