/*
 * Turns JSON commands from the Cordova side into Clover remote-pay requests, and turns their
 * responses back into JSON. cloverRequest reads the flags and the process type and routes to one
 * of five request builders. Given valid input, each builder records the request type, the callback
 * and an SDK request built from the payload, then calls getPaymentConnector. The connector's
 * listener sends the recorded request once the device connects, and one of seven response handlers
 * turns the result into a JSON object or an error string. A display connector with a logging-only
 * listener can also be created, apart from the payment path.
 */
package cordova.plugin.posclover;

import android.accounts.Account;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.clover.connector.sdk.v3.DisplayConnector;
import com.clover.connector.sdk.v3.PaymentConnector;
import com.clover.sdk.util.CloverAccount;
import com.clover.sdk.v3.connector.IDisplayConnector;
import com.clover.sdk.v3.connector.IDisplayConnectorListener;
import com.clover.sdk.v3.connector.IPaymentConnectorListener;
import com.clover.sdk.v3.payments.CardTransaction;
import com.clover.sdk.v3.payments.Payment;
import com.clover.sdk.v3.remotepay.AuthRequest;
import com.clover.sdk.v3.remotepay.AuthResponse;
import com.clover.sdk.v3.remotepay.CapturePreAuthResponse;
import com.clover.sdk.v3.remotepay.CloseoutRequest;
import com.clover.sdk.v3.remotepay.CloseoutResponse;
import com.clover.sdk.v3.remotepay.ConfirmPaymentRequest;
import com.clover.sdk.v3.remotepay.ManualRefundRequest;
import com.clover.sdk.v3.remotepay.ManualRefundResponse;
import com.clover.sdk.v3.remotepay.PreAuthResponse;
import com.clover.sdk.v3.remotepay.ReadCardDataResponse;
import com.clover.sdk.v3.remotepay.RefundPaymentRequest;
import com.clover.sdk.v3.remotepay.RefundPaymentResponse;
import com.clover.sdk.v3.remotepay.RetrievePaymentResponse;
import com.clover.sdk.v3.remotepay.RetrievePendingPaymentsResponse;
import com.clover.sdk.v3.remotepay.SaleRequest;
import com.clover.sdk.v3.remotepay.SaleResponse;
import com.clover.sdk.v3.remotepay.TipAdded;
import com.clover.sdk.v3.remotepay.TipAdjustAuthRequest;
import com.clover.sdk.v3.remotepay.TipAdjustAuthResponse;
import com.clover.sdk.v3.remotepay.VaultCardResponse;
import com.clover.sdk.v3.remotepay.VerifySignatureRequest;
import com.clover.sdk.v3.remotepay.VoidPaymentRefundResponse;
import com.clover.sdk.v3.remotepay.VoidPaymentRequest;
import com.clover.sdk.v3.remotepay.VoidPaymentResponse;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that runs one Clover payment operation per connection. A request method stores
 * the request and its type in fields and opens a connector. onDeviceConnected then sends the
 * stored request, and the matching response handler answers the stored callback and disposes the
 * connector. These are shared fields, so a second call before the first response replaces the
 * type and the callback, and disposes of and replaces the connector.
 */
public class PaymentConnectorActivity extends CordovaPlugin {

    private static final String TAG = "ACME DISPLAY CONNECTOR";
    /**
     * Passed as the remote application id to every PaymentConnector built by getPaymentConnector.
     */
    String REMOTE_APPLICATION_ID = "YOUR_REMOTE_APPLICATION_ID";
    /**
     * The one payment connector this object holds. getPaymentConnector replaces it, and each
     * response handler disposes of it after answering.
     */
    PaymentConnector paymentConnector;
    /**
     * Each request field keeps the last request of its kind and is not cleared after sending, so
     * it holds that value until a later call of the same kind overwrites it.
     */
    SaleRequest saleRequest;
    AuthRequest authRequest;
    VoidPaymentRequest voidPaymentRequest;
    RefundPaymentRequest refundPaymentRequest;
    ManualRefundRequest manualRefundRequest;
    CloseoutRequest closeoutRequest;
    TipAdjustAuthRequest tipAdjustRequest;
    /**
     * Whichever response handler fires answers this shared callback, so it must hold the callback
     * of the request in flight.
     */
    CallbackContext callbackContext;

    IDisplayConnector displayConnector;
    /**
     * Holds one of "SALE", "AUTHORIZE", "VOID", "REFUND_WITH_ID", "REFUND_WITHOUT_ID", "CLOSEOUT"
     * or "TIP_ADJUST", as set by the request methods, and onDeviceConnected reads it.
     */
    String requestType;



    public void initializePaymentConnector(final SaleRequest saleRequest, final String requestType, final Context context, final CallbackContext callbackContext, Boolean getVersionFromStringFile) {

        CloverAccount.getAccount(context);
    }


    IDisplayConnectorListener iDisplayConnectorListener;

    /**
     * One listener instance is shared by every connector this object builds. The seven response
     * handlers for sale, auth, refund, manual refund, void, closeout and tip adjust answer the
     * callback, and the other callbacks take no action.
     */
    final IPaymentConnectorListener paymentServiceListener = new IPaymentConnectorListener() {
        @Override
        public void onDeviceConnected() {

            // requestType picks which stored request is sent, so a request left from an earlier
            // call of another type is ignored. Each request method stores its request before it
            // opens the connector.
            if (paymentConnector != null) {
                // If the type matches but its request field is null, no branch runs and nothing is
                // sent.
                if (requestType.equals("SALE") && saleRequest != null) {
                    paymentConnector.sale(saleRequest);
                } else if (requestType.equals("AUTHORIZE") && authRequest != null) {
                    paymentConnector.auth(authRequest);
                } else if (requestType.equals("VOID") && voidPaymentRequest != null) {
                    paymentConnector.voidPayment(voidPaymentRequest);
                } else if (requestType.equals("REFUND_WITH_ID") && refundPaymentRequest != null) {
                    paymentConnector.refundPayment(refundPaymentRequest);
                } else if (requestType.equals("REFUND_WITHOUT_ID") && manualRefundRequest != null) {
                    paymentConnector.manualRefund(manualRefundRequest);
                } else if (requestType.equals("CLOSEOUT") && closeoutRequest != null) {
                paymentConnector.closeout(closeoutRequest);
                } else if (requestType.equals("TIP_ADJUST") && tipAdjustRequest != null) {
                    paymentConnector.tipAdjustAuth(tipAdjustRequest);
                }
            }
        }

        // Takes no action, so a pending callback is answered only by a response handler.
        @Override
        public void onDeviceDisconnected() {

        }

        @Override
        public void onSaleResponse(final SaleResponse response) {
            sendSaleResponse(response);
        }

        @Override
        public void onTipAdded(final TipAdded tipAdded) {

        }

        @Override
        public void onAuthResponse(final AuthResponse authResponse) {
            sendAuthResponse(authResponse);
        }


        // A success answers a JSON object such as {"message":"OK","isSucess":true} for message
        // "OK"; a failure answers the bare message string.
        @Override
        public void onRefundPaymentResponse(RefundPaymentResponse response) {
            if (response.getSuccess()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("message", response.getMessage());
                    jsonObject.put("isSucess", response.getSuccess());
                } catch (JSONException e) {
                    // A JSONException is only logged, and success is still called with whatever
                    // keys were put.
                    e.printStackTrace();
                }
                callbackContext.success(jsonObject);
            } else {
                callbackContext.error(response.getMessage());
            }
            // The connector is disposed of whether the refund succeeded or failed, so each request
            // uses a connection only once.
            if (paymentConnector != null) {
                paymentConnector.dispose();
            }
        }

        @Override
        public void onVoidPaymentResponse(VoidPaymentResponse response) {
            // Same success and failure shape and the same dispose step as the refund handler.
            if (response.getSuccess()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("message", response.getMessage());
                    jsonObject.put("isSucess", response.getSuccess());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callbackContext.success(jsonObject);
            } else {
                callbackContext.error((response.getMessage()));
            }
            if (paymentConnector != null) {
                paymentConnector.dispose();
            }
        }

        @Override
        public void onCloseoutResponse(CloseoutResponse response) {
            // Closeout answers the same message and isSucess object, or the message as an error.
            if (response.getSuccess()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("message", response.getMessage());
                    jsonObject.put("isSucess", response.getSuccess());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callbackContext.success(jsonObject);
            } else {
                callbackContext.error(response.getMessage());
            }
            if (paymentConnector != null) {
                paymentConnector.dispose();
            }
        }

        @Override
        public void onVerifySignatureRequest(VerifySignatureRequest request) {

        }

        @Override
        public void onConfirmPaymentRequest(ConfirmPaymentRequest request) {

        }

        @Override
        public void onPreAuthResponse(PreAuthResponse preAuthResponse) {

        }

        @Override
        public void onCapturePreAuthResponse(CapturePreAuthResponse capturePreAuthResponse) {

        }

        @Override
        public void onVaultCardResponse(VaultCardResponse vaultCardResponse) {

        }

        @Override
        public void onManualRefundResponse(ManualRefundResponse response) {
            // Manual refunds share the refund handler's shape; only the request that produced them
            // differs.
            if (response.getSuccess()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("message", response.getMessage());
                    jsonObject.put("isSucess", response.getSuccess());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callbackContext.success(jsonObject);
            } else {
                callbackContext.error(response.getMessage());
            }
            if (paymentConnector != null) {
                paymentConnector.dispose();
            }
        }

        @Override
        public void onTipAdjustAuthResponse(TipAdjustAuthResponse response) {
            // Tip adjust follows the same pattern, then releases the connector.
            if (response.getSuccess()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("message", response.getMessage());
                    jsonObject.put("isSucess", response.getSuccess());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callbackContext.success(jsonObject);
            } else {
                callbackContext.error(response.getMessage());
            }
            if (paymentConnector != null) {
                paymentConnector.dispose();
            }
        }

        @Override
        public void onVoidPaymentRefundResponse(VoidPaymentRefundResponse voidPaymentRefundResponse) {

        }

        @Override
        public void onReadCardDataResponse(ReadCardDataResponse readCardDataResponse) {

        }

        @Override
        public void onRetrievePaymentResponse(RetrievePaymentResponse retrievePaymentResponse) {

        }

        @Override
        public void onRetrievePendingPaymentsResponse(RetrievePendingPaymentsResponse retrievePendingPaymentsResponse) {

        }

    };

    /**
     * Only logs connect and disconnect, so the display connector's state never reaches any
     * callback.
     */
    final IDisplayConnectorListener dcListener = new IDisplayConnectorListener() {

        @Override
        public void onDeviceDisconnected() {
            Log.d(TAG, "onDeviceDisconnected");
        }

        @Override
        public void onDeviceConnected() {
            Log.d(TAG, "onDeviceConnected");
        }

    };


    /**
     * Creates a display connector only when the device has a Clover account; with no account it
     * returns and leaves displayConnector unchanged.
     */
    private void initDisplayConnector(Context context) {
        Account account = CloverAccount.getAccount(context);
        if (account == null) {

            return;
        }
        displayConnector = new DisplayConnector(context, account, dcListener);
        if (displayConnector != null) {
            // Blocks the calling thread for 1000 ms after the connector is created.
            SystemClock.sleep(1000);

        }
    }

    /**
     * Requires boolean "isPayment" and "isRefund", string "processType" and object "payload". A
     * missing or mistyped key is answered with the JSONException's message. isPayment is checked
     * before isRefund.
     */
    public void cloverRequest(JSONObject requestBody, CallbackContext callBackContext, Context context) {

        if (requestBody != null) {
            // Stored before parsing, but parse errors below are answered through the parameter,
            // not this field.
            this.callbackContext = callBackContext;

            try {
                Boolean isPayment = requestBody.getBoolean("isPayment");
                Boolean isRefund = requestBody.getBoolean("isRefund");
                String processType = requestBody.getString("processType");
                JSONObject payload = requestBody.getJSONObject("payload");
                if (isPayment) {
                    saleOrAuthRequest(payload, callBackContext, context, processType);
                } else if (isRefund) {
                    // isRefundWithId is read only on the refund path; if it is missing, the
                    // JSONException goes to the catch below.
                    refundRequest(payload, callBackContext,context, requestBody.getBoolean("isRefundWithId"));
                } else {
                    // With both flags false, only "CLOSEOUT" and "TIP_ADJUST" are matched; any
                    // other processType, for example "VOID" or "FOO", goes to voidRequest.
                    if (processType.equals("CLOSEOUT")) {
                        closeOutRequest(payload, callBackContext, context);
                    } else {
                        if (processType.equals("TIP_ADJUST")) {
                            tipAdjustRequest(payload, callBackContext, context);
                        } else {
                            voidRequest(payload, callBackContext, context);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Answers with the parser's message, for example when "payload" is absent or is
                // not an object.
                callBackContext.error(e.getMessage());
            }
        } else {
            // A null body is answered at once, and no field is changed.
            callBackContext.error("Expected one non-empty string argument.");
        }
    }

    /**
     * processType "AUTHORIZE" builds an AuthRequest and anything else builds a SaleRequest, sent
     * as a "SALE". For example, processType "PREAUTH" is sent as a sale.
     */
    public void saleOrAuthRequest(JSONObject requestBody, CallbackContext callBackContext, Context context,  String requestProcessType) {
        if (requestBody != null) {
            this.requestType = requestProcessType.equals("AUTHORIZE") ? "AUTHORIZE" : "SALE";
            this.callbackContext = callBackContext;
            // The request field is assigned before the connector is opened, so it is set by the
            // time the device connects and onDeviceConnected sends it.
            if (requestProcessType.equals("AUTHORIZE")) {
                authRequest = new AuthRequest(requestBody);
            } else {
                saleRequest = new SaleRequest(requestBody);
            }
            paymentConnector = getPaymentConnector(REMOTE_APPLICATION_ID, context, paymentServiceListener);
        }else {
            callBackContext.error("Expected one non-empty string argument.");
        }
    }

    /**
     * "paymentId" and "orderId" are read only to require them. If either is missing, the
     * JSONException's message is answered before a connector is opened.
     */
    public void voidRequest(JSONObject requestBody, CallbackContext callBackContext, Context context) {
        if (requestBody != null) {
            this.requestType = "VOID";
            try {
                String paymentId = requestBody.getString("paymentId");
                String orderId = requestBody.getString("orderId");
                // The callback is stored only after both ids are read, so a missing id leaves the
                // field holding the previous callback while the error goes straight to the
                // parameter.
                this.callbackContext = callBackContext;
                // The SDK request is built from the whole payload, not only from the two ids read
                // above.
                voidPaymentRequest = new VoidPaymentRequest(requestBody);
                paymentConnector = getPaymentConnector(REMOTE_APPLICATION_ID, context, paymentServiceListener);
            } catch (JSONException e ) {
                callBackContext.error(e.getMessage());
            }
        }else {
            callBackContext.error("Expected one non-empty string argument.");
        }
    }

    public void closeOutRequest(JSONObject requestBody, CallbackContext callBackContext,Context context) {
        if (requestBody != null) {
            this.requestType = "CLOSEOUT";
            this.callbackContext = callBackContext;
            // The CloseoutRequest is built from the payload, and onCloseoutResponse answers it.
            closeoutRequest = new CloseoutRequest(requestBody);
            paymentConnector = getPaymentConnector(REMOTE_APPLICATION_ID, context, paymentServiceListener);
        } else {
            callBackContext.error("Expected one non-empty string argument.");
        }
    }

    public void tipAdjustRequest(JSONObject requestBody, CallbackContext callBackContext,Context context) {
        if (requestBody != null) {
            this.requestType = "TIP_ADJUST";
            this.callbackContext = callBackContext;
            // The tip adjust is answered by onTipAdjustAuthResponse once the device connects and
            // the request is sent.
            tipAdjustRequest = new TipAdjustAuthRequest(requestBody);
            paymentConnector = getPaymentConnector(REMOTE_APPLICATION_ID, context, paymentServiceListener);
        } else {
            callBackContext.error("Expected one non-empty string argument.");
        }
    }

    /**
     * isRefundWithId chooses a RefundPaymentRequest ("REFUND_WITH_ID") or a ManualRefundRequest
     * ("REFUND_WITHOUT_ID").
     */
    public void refundRequest(JSONObject requestBody, CallbackContext callBackContext,Context context, Boolean isRefundWithId) {
       if (requestBody != null) {
           this.callbackContext = callBackContext;
           PaymentConnectorListener listener = new PaymentConnectorListener(context, callbackContext);
           // The value comes from getBoolean in cloverRequest and is non-null there; a direct call
           // with null would throw on unboxing.
           if (isRefundWithId) {
               this.requestType = "REFUND_WITH_ID";
               refundPaymentRequest = new RefundPaymentRequest(requestBody);
           } else {
               this.requestType = "REFUND_WITHOUT_ID";
               manualRefundRequest = new ManualRefundRequest(requestBody);
           }
           paymentConnector = getPaymentConnector(REMOTE_APPLICATION_ID, context, paymentServiceListener);
       }else {
           callBackContext.error("Expected one non-empty string argument.");
       }

    }

    /**
     * Builds a new connector on every call, after disposing of the one before, and stores it in
     * the field as well as returning it, so callers that assign the result to the field change
     * nothing.
     */
    PaymentConnector getPaymentConnector(String remoteAppId, Context context, IPaymentConnectorListener listener) {
        if (paymentConnector != null) {
            // Disposing first means this object never holds two open payment connectors at once.
            paymentConnector.dispose();
        }
        Account account = CloverAccount.getAccount(context);
        paymentConnector = new PaymentConnector(context, account, listener, remoteAppId);
        // Only starts the connection; the stored request is sent later from the listener's
        // onDeviceConnected, not here.
        paymentConnector.initializeConnection();

        return paymentConnector;
    }

    private void sendSaleResponse(final SaleResponse response) {
        if (response.getSuccess()) {
            JSONObject callbackData = new JSONObject();
            JSONObject resultJson = new JSONObject();
            try {
                // A response without a payment, card transaction or order throws
                // NullPointerException, which the JSONException catch does not handle, so neither
                // the callback nor dispose runs.
                Payment payment = response.getPayment();
                CardTransaction cardTransaction = payment.getCardTransaction();
                Long tip = payment.getTipAmount();
                resultJson.put("authCode", cardTransaction.getAuthCode());
                resultJson.put("paymentAmount", payment.getAmount());
                resultJson.put("transactionId", payment.getId());
                resultJson.put("cardType", cardTransaction.getCardType());
                resultJson.put("transactionType", cardTransaction.getEntryType());
                resultJson.put("maskedCardNumber", cardTransaction.getLast4());
                resultJson.put("cardHolderName", cardTransaction.getCardholderName());
                // A missing tip is sent as 0; for example a null tip gives "tipPayment": 0, while
                // a tip of 150 gives 150.
                resultJson.put("tipPayment", tip != null ? tip : 0L);
                resultJson.put("orderId", payment.getOrder().getId());
                resultJson.put("externalPaymentId", payment.getExternalPaymentId());
                resultJson.put("cloverPrintData", cardTransaction.getExtra());
                resultJson.put("paymentType", "Clover");
                // The SDK response object itself goes under "saleResponse", beside the flattened
                // "result" object.
                callbackData.put("saleResponse", response);
                callbackData.put("result", resultJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.success(callbackData);
        } else {
            String message = "Sale was unsuccessful";
            // The reason and message are appended straight after the prefix, so reason "DECLINED"
            // with message "Card declined" gives "Sale was unsuccessfulDECLINED:Card declined".
            message += response.getReason() + ":" + response.getMessage();
            callbackContext.error(message);
        }
        // Runs after either branch, so the connector is released whether the sale succeeded or
        // not.
        if (paymentConnector != null) {
            paymentConnector.dispose();
        }
    }

    /**
     * Builds the same result keys as sendSaleResponse, including the "saleResponse" key and the
     * "Sale was unsuccessful" prefix, so a caller reads auth and sale answers alike.
     */
    private void sendAuthResponse(final AuthResponse response) {
        if (response.getSuccess()) {
            JSONObject callbackData = new JSONObject();
            JSONObject resultJson = new JSONObject();
            try {
                Payment payment = response.getPayment();
                CardTransaction cardTransaction = payment.getCardTransaction();
                Long tip = payment.getTipAmount();

                resultJson.put("authCode", cardTransaction.getAuthCode());
                resultJson.put("paymentAmount", payment.getAmount());
                resultJson.put("transactionId", payment.getId());
                resultJson.put("cardType", cardTransaction.getCardType());
                resultJson.put("transactionType", cardTransaction.getEntryType());
                resultJson.put("maskedCardNumber", cardTransaction.getLast4());
                resultJson.put("cardHolderName", cardTransaction.getCardholderName());
                resultJson.put("tipPayment", tip != null ? tip : 0L);
                resultJson.put("orderId", payment.getOrder().getId());
                resultJson.put("externalPaymentId", payment.getExternalPaymentId());
                resultJson.put("cloverPrintData", cardTransaction.getExtra());
                resultJson.put("paymentType", "Clover");
                callbackData.put("saleResponse", response);
                callbackData.put("result", resultJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.success(callbackData);
        } else {
            String message = "Sale was unsuccessful";
            message += response.getReason() + ":" + response.getMessage();
            callbackContext.error(message);
        }
        // The auth connector is released after answering, as in the sale path.
        if (paymentConnector != null) {
            paymentConnector.dispose();
        }
    }
}
