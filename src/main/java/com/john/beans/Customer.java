package com.john.beans;

/**
 * A store customer as the store server lists it. Customer 1 is the default "Guest Customer".
 */
public class Customer {
	private int customer_id;
	private String first_name;
	private String last_name;
	private double account_balance;

	public Customer(int customer_id, String first_name, String last_name, double account_balance) {
		this.customer_id = customer_id;
		this.first_name = first_name;
		this.last_name = last_name;
		this.account_balance = account_balance;
	}

	public int getCustomer_id() {
		return customer_id;
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public double getAccount_balance() {
		return account_balance;
	}
}
