package com.john.beans;

/**
 * The store's credentials, sent as "storedetail" with every request to the store server.
 */
public class StoreDetail {
	String email_id;
	String password;
	String store_id;
	String station_id;

	public StoreDetail(String email_id, String password, String store_id, String station_id) {
		this.email_id = email_id;
		this.password = password;
		this.store_id = store_id;
		this.station_id = station_id;
	}
}
