/*
 * Wraps one product map so it can go in a Bundle, writing and reading the map back whole as a
 * single serializable value.
 */
package com.drarolio.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * One product map (product_id, department_id, item_name, price) that can travel in a Bundle.
 */
public class InventoryParcelable implements Parcelable {
	public HashMap<String, Object> map;

	public InventoryParcelable() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write and the read in createFromParcel must stay symmetric: one serializable out,
		// one in. Any new field has to be added to both, in the same order.
		dest.writeSerializable(map);
	}

	public static final Parcelable.Creator<InventoryParcelable> CREATOR = new Parcelable.Creator<InventoryParcelable>() {
		@SuppressWarnings("unchecked")
		public InventoryParcelable createFromParcel(Parcel in) {
			InventoryParcelable ip = new InventoryParcelable();
			ip.map = (HashMap<String, Object>) in.readSerializable();
			return ip;
		}

		public InventoryParcelable[] newArray(int size) {
			return new InventoryParcelable[size];
		}
	};
}
