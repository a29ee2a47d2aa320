/*
 * Pairs an invoice with its order lines in one map entry and moves the pair through a Parcel as
 * two serialized values.
 */
package com.drarolio.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

/**
 * An invoice with its order lines, as one map entry, so it can travel in a Bundle.
 */
public class InvoiceParcelable implements Parcelable {
	private Map.Entry<Invoice, ArrayList<Order>> invoice;

	public InvoiceParcelable(Invoice invoice, ArrayList<Order> orders) {
		this.invoice = new AbstractMap.SimpleEntry<Invoice, ArrayList<Order>>(invoice, orders);
	}

	public Map.Entry<Invoice, ArrayList<Order>> getInvoice() {
		return invoice;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The key is written first and then the value, and createFromParcel reads them back in
		// that same order; swapping either side breaks unparceling.
		dest.writeSerializable(invoice.getKey());
		dest.writeSerializable(invoice.getValue());
	}

	public static final Parcelable.Creator<InvoiceParcelable> CREATOR = new Parcelable.Creator<InvoiceParcelable>() {
		@SuppressWarnings("unchecked")
		public InvoiceParcelable createFromParcel(Parcel in) {
			// Both values are rebuilt by deserialization, so the unparceled invoice and orders are
			// new objects, not the sender's.
			return new InvoiceParcelable((Invoice) in.readSerializable(), (ArrayList<Order>) in.readSerializable());
		}

		public InvoiceParcelable[] newArray(int size) {
			return new InvoiceParcelable[size];
		}
	};
}
