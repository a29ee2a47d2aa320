package com.drarolio.mysharedpreferences;

/**
 * Address of the payment terminal on the store's network.
 */
public class StoreDetail {
	private String ip;
	private int port;

	public StoreDetail(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}
