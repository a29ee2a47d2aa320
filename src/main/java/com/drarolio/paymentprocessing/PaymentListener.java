package com.drarolio.paymentprocessing;

/**
 * Receives a card processor's result: status first, then what that processor returns.
 */
public interface PaymentListener {
	public void onResult(String[] result);
}
