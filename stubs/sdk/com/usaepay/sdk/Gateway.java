/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.usaepay.sdk;

import com.usaepay.sdk.classes.OnGatewayResultListener;
import com.usaepay.sdk.classes.TransactionRequest;

public class Gateway {
	public Gateway(String sourceKey, String pin, OnGatewayResultListener listener) {
	}

	public void setSandboxMode(boolean sandbox) {
	}

	public void runTransaction(TransactionRequest request) {
	}
}
