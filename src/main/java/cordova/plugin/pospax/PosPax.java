/*
 * Routes JavaScript actions to the PAX POSLink library: AIDL initialization, payment and
 * batch-close transactions, printing through the printer class in this package, rear barcode
 * scanning, and aborting account input. execute parses arguments on the calling thread; except for
 * the echo and cancel actions, it runs the device work on the Cordova thread pool, where each job
 * answers through the CallbackContext it was given. processTransaction builds a BatchRequest or
 * PaymentRequest from a process-type string and runs it synchronously. It then passes the result
 * to formatPaymentResponse or formBatchResponse, which report success only for an OK process
 * result with result code "000000". The shared mutable state that gets used is posLinkScanner, the
 * most recently opened scanner.
 */
package cordova.plugin.pospax;

import android.content.Context;

import com.pax.poslink.BatchRequest;
import com.pax.poslink.BatchResponse;
import com.pax.poslink.CommSetting;
import com.pax.poslink.POSLinkAndroid;
import com.pax.poslink.PaymentRequest;
import com.pax.poslink.PaymentResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.entity.ScanResult;
import com.pax.poslink.fullIntegration.InputAccount;
import com.pax.poslink.peripheries.POSLinkScanner;
import com.pax.poslink.peripheries.ProcessResult;
import com.pax.poslink.poslink.POSLinkCreator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  PosPax extends CordovaPlugin {
    String expiryDate = "";
    String cvv = "";
    String zipCode = "";

    CallbackContext inputAccountStartCallBack,inputAccountProccessingCallBack,cardNumberCallBack,expiryDateCallBack;

    /**
     * Overwritten by each startScanOnPax job; the scan callbacks use their own local reference
     * rather than this field.
     */
    POSLinkScanner posLinkScanner;

    /**
     * Each recognized action returns true at once, and results for queued work arrive later
     * through callbackContext; an unknown action returns false.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("coolMethod")) {
            String message = args.getString(0);
            this.coolMethod(message, callbackContext);
            return true;
        }

        if (action.equals("cancelPaxPaymentProcess")) {
            // The value is discarded, but a missing first argument throws JSONException out of
            // execute here, so the abort below is skipped.
            args.getString(0);
            // The abort runs on the calling thread, and nothing is sent to callbackContext for
            // this action.
            this.cancelPaxTransaction();
            return true;
        }


        if (action.equals("initPax")) {

            final Context contextRB = this.cordova.getActivity().getApplicationContext();
            // A missing argument throws here, before init is queued.
            args.getString(0);

            // Initialization runs off the calling thread and is given the application context, not
            // the activity.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {

                    // The fixed, non-empty message always passes initPaxPayment's check and is
                    // echoed back on success.
                    initPaxPayment("Init Pax Libs", callbackContext, contextRB);

                }
            });
            return true;
        }




        if (action.equals("processTransaction")) {

            // Every key is optional, and a missing one keeps the default set below. For example,
            // {"amountStr":"1.00","processType":"SALE"} runs a sale with tip "0" and tenderType 1.
            // getInt throws JSONException when tenderType cannot be read as a number, which fails
            // execute before anything is queued.
            JSONObject paxPayload = args.getJSONObject(0);
            String amountStr = "";
            String processTypeStr = "";
            int tenderTypeValue = 1;
            String tip= "0";
            String transactionIdStr = "";

            if(paxPayload.has("amountStr")){
                amountStr =  paxPayload.getString("amountStr");
            }
            if(paxPayload.has("processType")){
                processTypeStr = paxPayload.getString("processType");
            }
            if(paxPayload.has("tenderType")){
                tenderTypeValue = paxPayload.getInt("tenderType");
            }
            if(paxPayload.has("tip")){
              tip =  paxPayload.getString("tip");
            }
            if(paxPayload.has("transactionId")){
                transactionIdStr = paxPayload.getString("transactionId");
            }

            // The parsed values are copied into final locals because the anonymous Runnable can
            // only capture effectively final variables, and the locals above are reassigned.
            final String amount = amountStr;
            final String processType = processTypeStr;
            final int tenderType = tenderTypeValue;
            final String tipAmount = tip;
            final String transactionRefNumber = transactionIdStr;
            final Context context = this.cordova.getActivity().getApplicationContext();


            cordova.getThreadPool().execute(new Runnable() {
                public void run() {

                    processTransaction(amount, processType, tenderType, callbackContext, context,tipAmount,transactionRefNumber);

                }
            });
            return true;
        }


        if (action.equals("printToPax")) {

            final Context contextRB = this.cordova.getActivity().getApplicationContext();

            // The payload is read and the printer object created on the calling thread; only the
            // print itself runs in the pool.
            JSONObject paxPayload = args.getJSONObject(0);
            LingaPaxPrinter lPrinterActivity = new LingaPaxPrinter();

            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    lPrinterActivity.printToPax(paxPayload, callbackContext, contextRB);
                }
            });
            return true;
        }

        if (action.equals("startScanOnPax")) {
            final Context contextRB = this.cordova.getActivity().getApplicationContext();

            // This switches the loader for the thread running execute only; the pool thread that
            // opens the scanner keeps whatever loader it already had.
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            Thread.currentThread().setContextClassLoader(loader);

            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    // Each start opens a new scanner on "REAR". The local reference is kept so
                    // onFinish closes this start's scanner even after a later start.
                    final POSLinkScanner scanner = posLinkScanner = POSLinkScanner.getPOSLinkScanner(contextRB,"REAR");
                    ProcessResult result = scanner.open();
                    // Any code other than "000000" counts as a failed open: the scanner is closed,
                    // the error carries the library's message, and no scan is started.
                    if (!result.getCode().equals("000000")) {
                        scanner.close();
                        callbackContext.error(result.getMessage());
                    } else {
                        POSLinkScanner.IScanListener scanListener = new POSLinkScanner.IScanListener() {
                            @Override
                            public void onRead(ScanResult scanResult) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("content",scanResult.getContent());
                                    jsonObject.put("format",scanResult.getFormat());
                                    callbackContext.success(jsonObject);
                                } catch (JSONException e) {
                                    callbackContext.error("JSON ERROR");

                                }

                            }

                            @Override
                            public void onFinish() {
                                scanner.close();
                            }

                        };

                        scanner.start(scanListener); //this will start the barcode scan
                    }
                }
            });

            return true;

        }


        return false;

    }

    /**
     * Runs on a pool thread and blocks until the terminal answers. Each call creates its own
     * PosLink over AIDL rather than reusing one. "BATCH" closes the batch, and each other
     * recognized string picks a payment TransType and decides which of amount, tip and original
     * reference number are copied. Any exception from setup, processing or formatting is caught at
     * the end and sent as an error with its message.
     */
    public void processTransaction(String amountStr, String processTypeStr,int tenderTypeValue, CallbackContext callbackContext, Context context, String tip, String transactionRefNumber) {
        try {

            CommSetting commSetting = new CommSetting();
            commSetting.setType("AIDL");
            commSetting.setTimeOut("6000");

            PosLink posLink = POSLinkCreator.createPoslink(context);
            posLink.SetCommSetting(commSetting);

            if (processTypeStr.equals("BATCH")) {
                BatchRequest batchRequest = new BatchRequest();
                batchRequest.TransType = batchRequest.ParseTransType("BATCHCLOSE");

                posLink.BatchRequest = batchRequest;
                 try {
                     // A one-second pause comes before ProcessTrans. An interrupt during the pause
                     // skips the transaction, restores the thread's interrupt flag and reports
                     // "BATCH FAILED".
                     Thread.sleep(1000);
                     ProcessTransResult ptr = posLink.ProcessTrans();
                     BatchResponse br = posLink.BatchResponse;
                     formBatchResponse(ptr, br, callbackContext);
                 } catch (InterruptedException ex) {
                     Thread.currentThread().interrupt();
                     callbackContext.error("BATCH FAILED");
                 }
            } else {
                PaymentRequest paymentRequest = new PaymentRequest();
                // Only SALE sends a tip, and VOID sends just the original reference number; a
                // missing or unrecognized type matches no branch, so TransType and Amount keep
                // whatever values a new PaymentRequest starts with.
                if (processTypeStr.equals("AUTHORIZE")) {
                    paymentRequest.Amount = amountStr;//Amount value
                    paymentRequest.TransType = 1 ;//[AUTHORIZE]
                } else if (processTypeStr.equals("SALE")) {
                    paymentRequest.TransType = 2 ; //[SALE]
                    paymentRequest.Amount = amountStr; //Amount value
                    paymentRequest.TipAmt = tip;
                } else if (processTypeStr.equals("REFUND")) {
                    paymentRequest.TransType = 3;
                    paymentRequest.Amount = amountStr; //Amount value
                } else if(processTypeStr.equals("VOID")) {
                    paymentRequest.TransType = 15;
                    paymentRequest.OrigRefNum = transactionRefNumber;
                } else if(processTypeStr.equals("POSTAUTH")) {
                    paymentRequest.TransType = 5;
                    paymentRequest.Amount = amountStr; //Amount value
                    paymentRequest.OrigRefNum = transactionRefNumber;
                } else if(processTypeStr.equals("ADJUST")) {
                    paymentRequest.TransType = 10;
                    paymentRequest.OrigRefNum = transactionRefNumber;
                    paymentRequest.Amount = amountStr;
                }

                // Tender type and ECR reference are set for every payment type, including an
                // unrecognized one.
                paymentRequest.TenderType =  tenderTypeValue; //[CREDIT CARD] (DEFAULT VALUE)
                paymentRequest.ECRRefNum = "1"; //example value
                posLink.PaymentRequest = paymentRequest;
                try {
                    // Same pause and interrupt handling as the batch path, but the error reported
                    // is "PAYMENT FAILED".
                    Thread.sleep(1000);
                    ProcessTransResult ptr = posLink.ProcessTrans();
                    PaymentResponse response = posLink.PaymentResponse;
                    formatPaymentResponse(ptr, response, callbackContext);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                        callbackContext.error("PAYMENT FAILED");
                }
            }
        } catch (Exception ex) {
            // Also receives runtime exceptions from the formatters, such as one thrown by a null
            // PaymentTransInfo in formatPaymentResponse.
            callbackContext.error(ex.getMessage());
        }
    }

    /**
     * Success needs both an OK process result and result code "000000". Because && short-circuits,
     * ResultCode is read only after the process step reports OK. On success the response fields
     * and its PaymentTransInfo fields are copied one by one under the keys below.
     */
    private void formatPaymentResponse(ProcessTransResult ptr, PaymentResponse response, CallbackContext callbackContext) {
        JSONObject jsonObject = new JSONObject();
        // A JSONException from any put is swallowed by the empty catch, and then neither success
        // nor error is sent.
        try {
            if (ptr.Code == ProcessTransResult.ProcessTransResultCode.OK &&
                    response.ResultCode.equals("000000") ) {
                jsonObject.put("resultCode", response.ResultCode);
                jsonObject.put("resultTxt", response.ResultTxt);
                jsonObject.put("approvedAmount", response.ApprovedAmount);
                jsonObject.put("authCode", response.AuthCode);
                jsonObject.put("avsResponse", response.AvsResponse);
                jsonObject.put("bogusAccountNum", response.BogusAccountNum);
                jsonObject.put("cardType", response.CardType);
                jsonObject.put("cvResponse", response.CvResponse);
                jsonObject.put("extData", response.ExtData);
                jsonObject.put("extraBalance", response.ExtraBalance);
                jsonObject.put("hostResponse", response.HostResponse);
                jsonObject.put("hostCode", response.HostCode);
                jsonObject.put("message", response.Message);
                jsonObject.put("rawResponse", response.RawResponse);
                jsonObject.put("refNum", response.RefNum);
                jsonObject.put("remainingBalance", response.RemainingBalance);
                jsonObject.put("requestedAmount", response.RequestedAmount);
                jsonObject.put("sigFileName", response.SigFileName);
                jsonObject.put("signData", response.SignData);
                jsonObject.put("timestamp", response.Timestamp);
                jsonObject.put("DiscountAmount", response.PaymentTransInfo.DiscountAmount);
                jsonObject.put("ChargedAmount", response.PaymentTransInfo.ChargedAmount);
                jsonObject.put("SignatureStatus", response.PaymentTransInfo.SignatureStatus);
                jsonObject.put("Fps", response.PaymentTransInfo.Fps);
                jsonObject.put("FpsSignature", response.PaymentTransInfo.FpsSignature);
                jsonObject.put("FpsReceipt", response.PaymentTransInfo.FpsReceipt);
                jsonObject.put("OrigTip", response.PaymentTransInfo.OrigTip);
                jsonObject.put("edcType", response.PaymentTransInfo.EdcType);
                jsonObject.put("token", response.PaymentTransInfo.Token);
                jsonObject.put("HRef", response.PaymentTransInfo.HRef);
                jsonObject.put("SN", response.PaymentTransInfo.SN);
                callbackContext.success(jsonObject);
            } else {
                // A failure uses the terminal's ResultTxt and falls back to the process message
                // only when there is no response object. Either way the error is a JSONObject with
                // the single key "errorMessage".
                String errorMsg = ptr.Msg;
                if (response != null) {
                    errorMsg = response.ResultTxt;
                }
                jsonObject.put("errorMessage", errorMsg);
                callbackContext.error(jsonObject);
            }
        } catch (JSONException ex) {
        }
    }



    /**
     * Uses the same success test, error shape and swallowed JSONException as
     * formatPaymentResponse. A successful batch close reports only the result code, the result
     * text and BatchFailedCount as "failedCount".
     */
    private void formBatchResponse(ProcessTransResult ptr, BatchResponse response, CallbackContext callbackContext) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (ptr.Code == ProcessTransResult.ProcessTransResultCode.OK &&
                    response.ResultCode.equals("000000") ) {
                jsonObject.put("resultCode", response.ResultCode);
                jsonObject.put("resultTxt", response.ResultTxt);
                jsonObject.put("failedCount", response.BatchFailedCount);
                callbackContext.success(jsonObject);
            } else {
                String errorMsg = ptr.Msg;
                if (response != null) {
                    errorMsg = response.ResultTxt;
                }
                jsonObject.put("errorMessage", errorMsg);
                callbackContext.error(jsonObject);
            }
        } catch (JSONException ex) {
        }
    }




    private void coolMethod(String message, CallbackContext callbackContext) {
        // A null or empty message gets the fixed error; anything else is echoed.
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    /**
     * Sets up the POSLink library for AIDL communication and echoes message on success; any
     * exception from init is sent as an error carrying its message.
     */
    public void initPaxPayment(String message, CallbackContext callbackContext, Context context) {
        if (message != null && message.length() > 0) {
            try {

                CommSetting commSetting = new CommSetting();
                commSetting.setType("AIDL");
                // The system loader becomes this thread's context loader before init, the same
                // step printToPax and startScanOnPax take before they use the library.
                ClassLoader loader = ClassLoader.getSystemClassLoader();
                Thread.currentThread().setContextClassLoader(loader);

                POSLinkAndroid.init(context, commSetting);


                callbackContext.success(message);
            } catch (Exception ex) {

                callbackContext.error(ex.getMessage());

            }
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    public void cancelPaxTransaction() {

            // The abort goes through the InputAccount singleton; the method takes no callback and
            // reports no result.
            InputAccount.getInstance().abort();

    }


}
