/* Stand-in for the vendor SDK class of this name (not served by any registry); see README. */
package com.usaepay.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.usaepay.sdk.classes.OnGatewayResultListener;
import com.usaepay.sdk.classes.TransactionRequest;
import com.usaepay.sdk.classes.TransactionResponse;
import com.usaepay.sdk.enums.Command;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import standin.CardTable;

/**
 * The USAePay gateway: decides a sale or a refund from the card number in the request's swipe data
 * ("enc://" and the Base64 of the reader's data) and its total by standin.CardTable's rule, and
 * answers on the main thread through onGatewayResult(0, RESULT_OK, bundle) with a TransactionResponse
 * under "result": "Approved" with auth code and reference number, "Partially approved" for the
 * available amount, the decline message, or "Error: " and what is wrong with the request.
 */
public class Gateway {
	private static int refNum = 3100000;
	private OnGatewayResultListener listener;

	public Gateway(String sourceKey, String pin, OnGatewayResultListener listener) {
		this.listener = listener;
	}

	public void setSandboxMode(boolean sandbox) {
	}

	public void runTransaction(TransactionRequest request) {
		TransactionResponse response;
		try {
			if (request.getCommand() == null) {
				throw new IllegalArgumentException("no command");
			}
			if (request.getCommand() == Command.CC_VOID) {
				// a void names the earlier transaction by its reference number, and the app sends none
				throw new IllegalArgumentException("no reference number to void");
			}
			String swipe = request.getCreditCardData().getSwipeData();
			if (swipe.startsWith("enc://")) {
				swipe = new String(Base64.decode(swipe.substring(6), Base64.DEFAULT), StandardCharsets.UTF_8);
			}
			CardTable.Decision d = CardTable.decide(CardTable.cardNumber(swipe),
					new BigDecimal(request.getTotal().toString()));
			if (d.result == CardTable.DECLINED) {
				response = new TransactionResponse(d.message, "", "");
			} else {
				response = new TransactionResponse(d.result == CardTable.APPROVED ? "Approved"
						: "Partially approved " + d.amount.toPlainString(), d.authCode, String.valueOf(nextRefNum()));
			}
		} catch (IOException | RuntimeException e) {
			response = new TransactionResponse("Error: " + e.getMessage(), "", "");
		}
		final Bundle data = new Bundle();
		data.putParcelable("result", response);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGatewayResult(0, Activity.RESULT_OK, data);
			}
		});
	}

	private static synchronized int nextRefNum() {
		return ++refNum;
	}
}
