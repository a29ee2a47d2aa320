/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.android.velocity;

import com.velocity.verify.response.BankcardTransactionResponse;
import com.velocity.verify.response.VelocityResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.CardTable;

/**
 * The Velocity gateway: decides each transaction from the card number in its secure account data and
 * its amount by standin.CardTable's rule. Answers "AP" with the amount, "PARTIAL AP" with the available
 * amount, or the decline message; undo reverses an earlier transaction by its id.
 */
public class VelocityProcessor {
	/** Transactions this gateway approved, by id, for undo. */
	private static final Map<String, BankcardTransactionResponse> done = new HashMap<String, BankcardTransactionResponse>();

	public VelocityProcessor(String identityToken, String appProfileId, String merchantProfileId, String workflowId,
			boolean isTestAccount, String sessionToken) {
	}

	public VelocityResponse returnUnLinked(VelocityPaymentTransaction t) {
		return decide(t);
	}

	public VelocityResponse authorizeAndCapture(VelocityPaymentTransaction t) {
		return decide(t);
	}

	public VelocityResponse undo(VelocityPaymentTransaction t) {
		BankcardTransactionResponse earlier;
		synchronized (done) {
			earlier = done.remove(t.transactionId);
		}
		if (earlier == null) {
			return new VelocityResponse("404", new BankcardTransactionResponse("Transaction not found", t.transactionId, "0"));
		}
		return new VelocityResponse("200", new BankcardTransactionResponse("AP", t.transactionId, earlier.getAmount()));
	}

	private VelocityResponse decide(VelocityPaymentTransaction t) {
		CardTable.Decision d;
		try {
			d = CardTable.decide(CardTable.cardNumber(t.securePaymentAccountData), new BigDecimal(t.amount));
		} catch (IOException e) {
			return new VelocityResponse("500", new BankcardTransactionResponse(String.valueOf(e.getMessage()), null, "0"));
		}
		if (d.result == CardTable.DECLINED) {
			return new VelocityResponse("200", new BankcardTransactionResponse(d.message, null, "0"));
		}
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		BankcardTransactionResponse r = new BankcardTransactionResponse(d.result == CardTable.APPROVED ? "AP"
				: "PARTIAL AP", id, d.amount.toPlainString());
		synchronized (done) {
			done.put(id, r);
		}
		return new VelocityResponse("200", r);
	}
}
