/*
 * Carries one invoice's id, total, payment type, date and status, and is Serializable so
 * InvoiceParcelable can write it to a Parcel.
 */
package com.drarolio.database;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An invoice as the store server lists it. payment_type is 1 to 8, as InvoicesListViewAdapter
 * labels it.
 */
public class Invoice implements Serializable {
	private int invoice_id;
	/**
	 * BigDecimal keeps the total exact to the cent; InvoiceList builds it from the server's
	 * string, so "19.99" stays 19.99 with no binary rounding.
	 */
	private BigDecimal grand_total;
	private int payment_type;
	private String invoice_date;
	private String status;

	public Invoice(int invoice_id, BigDecimal grand_total, int payment_type, String invoice_date, String status) {
		this.invoice_id = invoice_id;
		this.grand_total = grand_total;
		this.payment_type = payment_type;
		this.invoice_date = invoice_date;
		this.status = status;
	}

	public int getInvoice_id() {
		return invoice_id;
	}

	public BigDecimal getGrand_total() {
		return grand_total;
	}

	public int getPayment_type() {
		return payment_type;
	}

	public String getInvoice_date() {
		return invoice_date;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * status is the only field that can change after construction.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
}
