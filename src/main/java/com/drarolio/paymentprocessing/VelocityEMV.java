package com.drarolio.paymentprocessing;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/**
 * A sale or return on the VelocityEMV terminal: execute(code, "debit"|"credit", amount) with code DB00
 * debit sale, DB01 debit return, CCR1 credit sale, CCR9 credit return. The result is {status
 * ("Approved", "Partially approved" or the terminal's message), auth code, approved amount, last four};
 * the status stays "failed" when the terminal can't be reached.
 */
public class VelocityEMV extends TerminalTask {

	public VelocityEMV(Context context, PaymentListener listener, String[] resources) {
		super(context, listener, resources);
	}

	@Override
	protected String[] doInBackground(Object... params) {
		String[] result = {"failed", "failed", "0", "0"};
		String code = (String) params[0];
		String tender = (String) params[1];
		String amount = (String) params[2];
		try {
			byte[] reply = exchange((code + "|" + tender + "|" + amount + "\n").getBytes(StandardCharsets.US_ASCII));
			String[] fields = new String(reply, StandardCharsets.US_ASCII).trim().split("\\|");
			if (fields[0].equals("APPROVED") || fields[0].equals("PARTIAL")) {
				result[1] = fields[1];
				result[2] = fields[2];
				result[3] = fields[3];
				result[0] = new BigDecimal(fields[2]).compareTo(new BigDecimal(amount)) == 0 ? "Approved"
						: "Partially approved";
			} else if (fields.length > 1) {
				result[0] = fields[1];
			}
		} catch (IOException | RuntimeException e) {
			Log.d("velocityemv-error", String.valueOf(e));
		}
		return result;
	}
}
