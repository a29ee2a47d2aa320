/*
 * Sends card payments and undo requests through a Velocity gateway processor and reports each
 * outcome as a five-slot string array. The constructor reads the saved payment settings, picks
 * credentials and a workflow by gateway name, and builds one processor and one reusable
 * transaction object. For sales and returns, runTransaction starts a card reader and, once the
 * reader delivers encrypted card data, fills in the transaction and calls the processor. An undo
 * goes to the processor directly with a stored transaction id. Both paths end in checkresponse,
 * which copies the gateway reply into the shared response array and hands it to the listener.
 */
package com.drarolio.paymentprocessing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.velocity.VelocityPaymentTransaction;
import com.android.velocity.VelocityProcessor;
import com.drarolio.database.ReceiptDetail;
import com.drarolio.mysharedpreferences.CSSharedPreferences;
import com.drarolio.mysharedpreferences.PaymentProcessing;
import com.drarolio.sirclepos.CornerStorePOS;
import com.velocity.verify.response.VelocityResponse;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class velocity {

    private VelocityProcessor velocityProcessor = null;
    /**
     * Built once per instance and reused by every call, so values set by an earlier call, such as
     * the transaction id set for an undo, stay on it.
     */
    private VelocityPaymentTransaction velocityPaymentTransaction = null;
    /**
     * Never assigned in this class, so the processor is always created with a null session token.
     */
    private String sessionToken = null;
    private VelocityResponse velocityResponse;
    private PaymentListener listener;
    private Context context;
    ProgressDialog progressDialog;
    String merchantProfileId;
    CornerStorePOS app;
    /**
     * Holds the payment settings' password value, which is later sent as the transaction's state
     * or province.
     */
    private String state;
    String TransactionType, Amt;
    String  TenderType;
    /**
     * The same response array is filled, returned and passed to the listener on every call, so
     * later calls overwrite what earlier ones reported.
     */
    String[] resources,response;

    public velocity(Context context, ProgressDialog progressDialog, PaymentListener listener) {
        this.listener=listener;
        this.context=context;
        this.progressDialog=progressDialog;
        velocityPaymentTransaction = new VelocityPaymentTransaction();
        PaymentProcessing payment= CSSharedPreferences.getPayment();
        merchantProfileId=payment.getId();
        // The context must be an Activity whose application is CornerStorePOS, or this cast throws
        // ClassCastException.
        app=(CornerStorePOS)((Activity)context).getApplication();
        String gateway=payment.getGateway();
        state=payment.getPassword();
        // Only the gateway names velocity and velocityemv build a processor; any other value
        // leaves velocityProcessor null.
        if(gateway.equals("velocity")) {
            String identityToken = "YOUR_VELOCITY_IDENTITY_TOKEN";
            String appProfileId = "YOUR_VELOCITY_APP_PROFILE_ID";
            String workflowId = "BBBAAA0001";
            boolean isTestAccount = false;
            velocityProcessor = new VelocityProcessor(identityToken, appProfileId, merchantProfileId, workflowId,
                    isTestAccount, sessionToken);

        }else if(gateway.equals("velocityemv")){
            String identityToken = "YOUR_VELOCITY_EMV_IDENTITY_TOKEN";
            String appProfileId = "YOUR_VELOCITY_EMV_APP_PROFILE_ID";
            String workflowId = "39CBE00001";
            boolean isTestAccount = false;
            velocityProcessor = new VelocityProcessor(identityToken, appProfileId, merchantProfileId, workflowId,
                    isTestAccount, sessionToken);

        }

        Log.d("velocity constract","IN");
        // status message, transaction id, amount, and two spare slots
        response=new String[]{"failed", "failed", "0", "0", "0"};

    }

    /**
     * Returns the response array at once. On the reader path it is filled later inside the reader
     * callback, so the final result reaches the caller through the listener.
     */
    public String[] runTransaction(final String TransactionType, final BigDecimal Amt, final String TransactionId) {
        try {
            // Any type other than Undo goes through the card reader, but only the two type names
            // in the switch below send a request.
            if(!TransactionType.equals("Undo")) {
                Log.d("velocity-transactiontype", "" + TransactionType);
                // card data comes from the reader; the transaction is sent once it has been read
                final ReaderService readerservice = new ReaderService(context, progressDialog, new ReaderListener() {
                    @Override
                    public void onResult(String[] result) {
                        velocityPaymentTransaction.setTransactionName(TransactionType);
                        velocityPaymentTransaction.setAmount(Amt.toString());
                        velocityPaymentTransaction.setAmountfordjust(Amt.toString());
                        velocityPaymentTransaction.setCountryCode("USA");
                        velocityPaymentTransaction.setStateProvince(state);
                        velocityPaymentTransaction.setEmployeeId(app.employee.employees_id);
                        velocityPaymentTransaction.setCurrencyCode("USD");
                        velocityPaymentTransaction.setTipAmount("0.00");
                        velocityPaymentTransaction.setEntryMode("TrackDataFromMSR");
                        // Reads slots 1 and 2 of the reader result, so the reader must deliver at
                        // least three entries; slot 0 is not used here.
                        velocityPaymentTransaction.setSecurePaymentAccountData(result[1]);
                        velocityPaymentTransaction.setEncryptionKeyId(result[2]);
                        final SimpleDateFormat tf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Calendar calobj = Calendar.getInstance();
                        // Formats local time with no time zone and replaces the space with T,
                        // giving the pattern yyyy-MM-ddTHH:mm:ss.
                        String TransactionDate=tf.format(calobj.getTime()).replace(' ', 'T');
                        velocityPaymentTransaction.setTransactionDateTime(TransactionDate);
                        velocityPaymentTransaction.setCustomerPresent("Present");
                        velocityPaymentTransaction.setCvDataProvided("Provided");
                        velocityPaymentTransaction.setBusinnessName(ReceiptDetail.store_name);
                        velocityPaymentTransaction.setIndustryType("Retail");
                        velocityPaymentTransaction.setCashBackAmount("0.0");
                        velocityPaymentTransaction.setGoodsType("NotSet");
                        velocityPaymentTransaction.setFeeAmount("0.0");
                        velocityPaymentTransaction.setPartialApprovalCapable("NotSet");
                        velocityPaymentTransaction.setQuasiCash(false);
                        velocityPaymentTransaction.setPartialShipment(false);
                        velocityPaymentTransaction.setSignatureCaptured(false);
                        velocityPaymentTransaction.setAccountType("NotSet");
                        // Under the default case velocityResponse keeps its previous value, so
                        // checkresponse reports an earlier reply, or nothing if none exists yet.
                        switch (TransactionType) {
                            case "P2PE ReturnUnlinked":
                                velocityResponse = velocityProcessor.returnUnLinked(velocityPaymentTransaction);
                                break;
                            case "P2PE AuthorizeAndCapture":
                                velocityResponse = velocityProcessor.authorizeAndCapture(velocityPaymentTransaction);
                                break;
                            default:
                                break;
                        }
                        checkresponse();
                    }
                });
                readerservice.connect();
            }else{
                // The transaction id here is the gateway id that an earlier checkresponse stored
                // in slot 1.
                velocityPaymentTransaction.setTransactionId(TransactionId);
                velocityResponse =velocityProcessor.undo(velocityPaymentTransaction);
                checkresponse();
            }
        }catch (Exception e){
            // The listener hears why the transaction could not be sent.
            response[0] = e.toString();
            if (listener != null) {
                listener.onResult(response);
            }
        }

        return response;
    }

    /**
     * Copies status message, transaction id and amount into slots 0 to 2 and notifies the
     * listener; slots 3 and 4 are never changed.
     */
    private void checkresponse() {
        // With no gateway response the listener is not called, and the caller sees only the
        // returned array.
        if (velocityResponse != null) {
            Log.d("velocity result IN","status code-"+velocityResponse.getStatusCode());
            // When the bankcard reply has no status message, the slots keep their earlier values,
            // but the listener is still notified.
            if (velocityResponse.getBankcardTransactionResponse().getStatusMessage() != null) {

                response[0] = velocityResponse.getBankcardTransactionResponse().getStatusMessage();
                response[1] = velocityResponse.getBankcardTransactionResponse().getTransactionId();
                response[2] = velocityResponse.getBankcardTransactionResponse().getAmount();

            }
            Log.d("velocity result IN"," status message-"+response[0]+" transaction id-"+response[1]+" Amount-"+response[2]);
            if (listener != null) {
                listener.onResult(response);
            }

        }
    }
}
