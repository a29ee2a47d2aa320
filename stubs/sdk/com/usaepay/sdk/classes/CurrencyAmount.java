/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.usaepay.sdk.classes;

/**
 * An amount of money as the gateway takes it, e.g. "12.50".
 */
public class CurrencyAmount {
	private String amount;

	public CurrencyAmount(String amount) {
		this.amount = amount;
	}

	@Override
	public String toString() {
		return amount;
	}
}
