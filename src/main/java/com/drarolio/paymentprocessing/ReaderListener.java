package com.drarolio.paymentprocessing;

/**
 * Receives a swiped card: full response data, track 2 and KSN.
 */
public interface ReaderListener {
	public void onResult(String[] result);
}
