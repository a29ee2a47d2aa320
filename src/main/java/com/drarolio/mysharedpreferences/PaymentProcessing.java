package com.drarolio.mysharedpreferences;

/**
 * The payment gateway setting with its merchant id and password.
 */
public class PaymentProcessing {
	private String gateway;
	private String id;
	private String password;

	public PaymentProcessing(String gateway, String id, String password) {
		this.gateway = gateway;
		this.id = id;
		this.password = password;
	}

	public String getGateway() {
		return gateway;
	}

	public String getId() {
		return id;
	}

	public String getPassword() {
		return password;
	}
}
