/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.velocity.verify.response;

/**
 * One transaction's outcome: "AP", "PARTIAL AP" or the decline message, its id and the approved amount.
 */
public class BankcardTransactionResponse {
	private String statusMessage;
	private String transactionId;
	private String amount;

	public BankcardTransactionResponse(String statusMessage, String transactionId, String amount) {
		this.statusMessage = statusMessage;
		this.transactionId = transactionId;
		this.amount = amount;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getAmount() {
		return amount;
	}
}
