package com.drarolio.database;

import java.math.BigDecimal;

/**
 * One tender row of a sale: its type, amount, and what the processor returned.
 */
public class PaymentType {
	public String type;
	public BigDecimal amount;
	public String auth_code;
	public String last_four;
	public String ref_no;

	public PaymentType(String type, BigDecimal amount, String auth_code, String last_four, String ref_no) {
		this.type = type;
		this.amount = amount;
		this.auth_code = auth_code;
		this.last_four = last_four;
		this.ref_no = ref_no;
	}
}
