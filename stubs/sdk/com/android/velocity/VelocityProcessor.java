/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.android.velocity;

import com.velocity.verify.response.VelocityResponse;

public class VelocityProcessor {
	public VelocityProcessor(String identityToken, String appProfileId, String merchantProfileId, String workflowId,
			boolean isTestAccount, String sessionToken) {
	}

	public VelocityResponse returnUnLinked(VelocityPaymentTransaction t) {
		return null;
	}

	public VelocityResponse authorizeAndCapture(VelocityPaymentTransaction t) {
		return null;
	}

	public VelocityResponse undo(VelocityPaymentTransaction t) {
		return null;
	}
}
