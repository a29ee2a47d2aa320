/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.usaepay.sdk.classes;

public class CreditCardData {
	public void setMagSupport(String mag) {
	}

	public void setSwipeData(String swipe) {
	}
}
