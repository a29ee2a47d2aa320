/*
 * Runs a card transaction through the USAePay SDK using a swipe from ReaderService. runTransaction
 * creates a reader whose listener waits for the card data. It then builds a TransactionRequest for
 * the chosen command and amount and submits it through a Gateway built from the stored source key
 * and PIN. Results go to the OnGatewayResultListener passed to the constructor.
 */
package com.drarolio.paymentprocessing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.drarolio.mysharedpreferences.CSSharedPreferences;
import com.drarolio.mysharedpreferences.PaymentProcessing;
import com.drarolio.sirclepos.R;
import com.usaepay.sdk.Gateway;
import com.usaepay.sdk.classes.CreditCardData;
import com.usaepay.sdk.classes.CurrencyAmount;
import com.usaepay.sdk.classes.OnGatewayResultListener;
import com.usaepay.sdk.classes.TransactionRequest;
import com.usaepay.sdk.enums.Command;

import java.math.BigDecimal;

public class usaepay {
	boolean SANDBOX_MODE = false;
	OnGatewayResultListener listener;
	private CurrencyAmount bal;
	String gateway, PIN, source_key;
	Context context;
	ProgressDialog progressDialog;

	public usaepay(Context context, ProgressDialog pd,OnGatewayResultListener listener) {
		this.listener =listener;
		this.context = context;
		progressDialog = pd;
		// Credentials are copied once at construction, so changed preferences need a new instance.
		PaymentProcessing payment = CSSharedPreferences.getPayment();
		gateway = payment.getGateway();
		PIN = payment.getPassword();
		source_key = payment.getId();
	}
	
	public String[] runTransaction(String TransactionType,BigDecimal Amt){
		final String[] result ={"failed","failed","0","0"};
		// bal is a field read when the swipe arrives, so a second call before that replaces the
		// amount the earlier listener sends.
		bal = new CurrencyAmount(Amt.toString());
		try{
			ReaderService readerservice = new ReaderService(context,progressDialog, new ReaderListener() {
				@Override
				public void onResult(String[] result) {
					String card_data = result[0];
					TransactionRequest mRequest = new TransactionRequest();
					// Matching is exact and case-sensitive; any other string leaves the command
					// unset.
					switch (TransactionType) {
				        case ("sale"):
				    		mRequest.setCommand(Command.CC_SALE);
				            break;
				        default:
				            break;
				        case ("void"):
				            mRequest.setCommand(Command.CC_VOID);
				            break;
				        case ("return"):
				            mRequest.setCommand(Command.CC_REFUND);
				            break;
					}
					mRequest.setTotal(bal);
					CreditCardData ccd = new CreditCardData();
					ccd.setMagSupport("yes");
					String converted = Base64.encodeToString(card_data.getBytes(), Base64.DEFAULT);
					ccd.setSwipeData("enc://"+converted);
					mRequest.setCreditCardData(ccd);
					Gateway gateway = new Gateway(source_key,PIN, listener);
					gateway.setSandboxMode(SANDBOX_MODE);
					gateway.runTransaction(mRequest);
					progressDialog.setMessage(context.getResources().getString(R.string.transProcess));
				}			
			});
			// connect() only opens the reader; the gateway call happens later from the reader's
			// handler callback.
			readerservice.connect();	
		}
		catch(Exception e){
			// Only failures while creating or connecting the reader land here. An exception inside
			// onResult is caught by the reader's handler callback instead.
			listener.onGatewayResult(0, Activity.RESULT_CANCELED, new Bundle());
		}	
		return result;
	}
}
