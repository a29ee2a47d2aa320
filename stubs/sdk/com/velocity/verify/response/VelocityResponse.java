/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.velocity.verify.response;

public class VelocityResponse {
	public String getStatusCode() {
		return null;
	}

	public BankcardTransactionResponse getBankcardTransactionResponse() {
		return null;
	}
}
