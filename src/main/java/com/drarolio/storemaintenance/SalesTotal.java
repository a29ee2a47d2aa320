package com.drarolio.storemaintenance;

/**
 * One row of a report: its name and its total.
 */
public class SalesTotal {
	private String sales;
	private String total;

	public SalesTotal(String sales, String total) {
		this.sales = sales;
		this.total = total;
	}

	public String getSales() {
		return sales;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
