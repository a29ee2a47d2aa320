/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.usaepay.sdk.classes;

import com.usaepay.sdk.enums.Command;

public class TransactionRequest {
	public void setCommand(Command command) {
	}

	public void setTotal(CurrencyAmount total) {
	}

	public void setCreditCardData(CreditCardData data) {
	}
}
