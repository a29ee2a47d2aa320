/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.usaepay.sdk.classes;

/**
 * The card part of a request: the reader's swipe data the gateway decides from.
 */
public class CreditCardData {
	private String swipeData;

	public void setMagSupport(String mag) {
	}

	public void setSwipeData(String swipe) {
		swipeData = swipe;
	}

	public String getSwipeData() {
		return swipeData;
	}
}
