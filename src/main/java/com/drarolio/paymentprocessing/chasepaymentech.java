package com.drarolio.paymentprocessing;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

/**
 * A purchase or return on the Chase Paymentech terminal: execute("purchase"|"return",
 * "credit"|"debit", BigDecimal amount). The result is {status ("Approved", "Partially approved" or the
 * terminal's message), the terminal's reply in lowercase hex}; the reply's FS-separated fields hold
 * 109 the amount in cents, 300 the card type, 400 the auth code and 500 the masked card. The status
 * stays "failed" when the terminal can't be reached.
 */
public class chasepaymentech extends TerminalTask {
	static final char FS = 0x1c;

	public chasepaymentech(Context context, PaymentListener listener, String[] resources) {
		super(context, listener, resources);
	}

	@Override
	protected String[] doInBackground(Object... params) {
		String[] result = {"failed", "failed"};
		String tran = "return".equals(params[0]) ? "02" : "01";
		String tender = "debit".equals(params[1]) ? "00" : "01";
		String cents = ((BigDecimal) params[2]).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
		try {
			byte[] reply = exchange(("001" + tran + FS + "002" + tender + FS + "109" + cents + "\n")
					.getBytes(StandardCharsets.US_ASCII));
			StringBuilder hex = new StringBuilder();
			for (byte b : reply) {
				hex.append(String.format("%02x", b));
			}
			result[1] = hex.toString();
			String code = "", message = "";
			for (String field : new String(reply, StandardCharsets.US_ASCII).split(String.valueOf(FS))) {
				if (field.startsWith("100")) {
					code = field.substring(3);
				} else if (field.startsWith("101")) {
					message = field.substring(3);
				}
			}
			if (!code.isEmpty()) {
				result[0] = code.equals("00") ? "Approved" : code.equals("10") ? "Partially approved" : message;
			}
		} catch (IOException | RuntimeException e) {
			Log.d("chase-error", String.valueOf(e));
		}
		return result;
	}
}
