/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.usaepay.sdk.classes;

import com.usaepay.sdk.enums.Command;

/**
 * One request to the gateway: command, total and card data.
 */
public class TransactionRequest {
	private Command command;
	private CurrencyAmount total;
	private CreditCardData creditCardData;

	public void setCommand(Command command) {
		this.command = command;
	}

	public Command getCommand() {
		return command;
	}

	public void setTotal(CurrencyAmount total) {
		this.total = total;
	}

	public CurrencyAmount getTotal() {
		return total;
	}

	public void setCreditCardData(CreditCardData data) {
		this.creditCardData = data;
	}

	public CreditCardData getCreditCardData() {
		return creditCardData;
	}
}
