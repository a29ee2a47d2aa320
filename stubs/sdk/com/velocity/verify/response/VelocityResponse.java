/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.velocity.verify.response;

/**
 * The gateway's answer: an HTTP-like status code and the bankcard transaction response.
 */
public class VelocityResponse {
	private String statusCode;
	private BankcardTransactionResponse bankcardTransactionResponse;

	public VelocityResponse(String statusCode, BankcardTransactionResponse bankcardTransactionResponse) {
		this.statusCode = statusCode;
		this.bankcardTransactionResponse = bankcardTransactionResponse;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public BankcardTransactionResponse getBankcardTransactionResponse() {
		return bankcardTransactionResponse;
	}
}
