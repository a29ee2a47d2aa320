/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.velocity.verify.response;

public class BankcardTransactionResponse {
	public String getStatusMessage() {
		return null;
	}

	public String getTransactionId() {
		return null;
	}

	public String getAmount() {
		return null;
	}
}
