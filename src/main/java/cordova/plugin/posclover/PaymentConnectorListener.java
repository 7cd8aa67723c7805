/*
 * Relays Clover payment connector results back to one Cordova callback. The callback and Android
 * context given to the constructor are the only state. getPaymentConnector builds a connector that
 * reports to this same listener and opens its connection, so sale, manual refund, void and refund
 * responses that arrive later all resolve that one callback. Each of these resolves it with a
 * JSONObject on success or with an error string on failure. Sale results are flattened from the
 * payment and its card transaction, while the other three send only the message and a success
 * flag.
 */
package cordova.plugin.posclover;

import android.accounts.Account;
import android.content.Context;

import com.clover.connector.sdk.v3.PaymentConnector;
import com.clover.sdk.util.CloverAccount;
import com.clover.sdk.v3.connector.IPaymentConnectorListener;
import com.clover.sdk.v3.payments.CardTransaction;
import com.clover.sdk.v3.payments.Payment;
import com.clover.sdk.v3.remotepay.AuthResponse;
import com.clover.sdk.v3.remotepay.CapturePreAuthResponse;
import com.clover.sdk.v3.remotepay.CloseoutResponse;
import com.clover.sdk.v3.remotepay.ConfirmPaymentRequest;
import com.clover.sdk.v3.remotepay.ManualRefundResponse;
import com.clover.sdk.v3.remotepay.PreAuthResponse;
import com.clover.sdk.v3.remotepay.ReadCardDataResponse;
import com.clover.sdk.v3.remotepay.RefundPaymentResponse;
import com.clover.sdk.v3.remotepay.RetrievePaymentResponse;
import com.clover.sdk.v3.remotepay.RetrievePendingPaymentsResponse;
import com.clover.sdk.v3.remotepay.SaleResponse;
import com.clover.sdk.v3.remotepay.TipAdded;
import com.clover.sdk.v3.remotepay.TipAdjustAuthResponse;
import com.clover.sdk.v3.remotepay.VaultCardResponse;
import com.clover.sdk.v3.remotepay.VerifySignatureRequest;
import com.clover.sdk.v3.remotepay.VoidPaymentRefundResponse;
import com.clover.sdk.v3.remotepay.VoidPaymentResponse;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConnectorListener implements IPaymentConnectorListener {
    /**
     * Receives the one result for whichever request this listener reports on; every handler that
     * answers calls success or error on it.
     */
    CallbackContext callbackContext;
    Context context;

    /**
     * The parameter named for sale requests is stored as the general callback, so manual refund,
     * void and refund responses go to it as well.
     */
    PaymentConnectorListener(Context context, CallbackContext callbackContextSaleRequest)

    {
        this.callbackContext = callbackContextSaleRequest;
        this.context = context;

    }

    @Override
    public void onSaleResponse(SaleResponse response) {

        if (response.getSuccess()) {

            Payment payment = response.getPayment();
            CardTransaction cardTransaction = payment.getCardTransaction();
            JSONObject rootJSonObject = new JSONObject();
            JSONObject paymentResultJsonObject = new JSONObject();

            try {
                // Values are put exactly as the Payment and CardTransaction getters return them,
                // with no conversion; "maskedCardNumber" gets whatever getLast4 returns, and
                // "transactionType" gets the entry type.
                paymentResultJsonObject.put("authCode", cardTransaction.getAuthCode());
                paymentResultJsonObject.put("paymentAmount", payment.getAmount());
                paymentResultJsonObject.put("transactionId", payment.getId());
                paymentResultJsonObject.put("cardType", cardTransaction.getCardType());
                paymentResultJsonObject.put("transactionType", cardTransaction.getEntryType());
                paymentResultJsonObject.put("maskedCardNumber", cardTransaction.getLast4());
                paymentResultJsonObject.put("cardHolderName", cardTransaction.getCardholderName());
                paymentResultJsonObject.put("tipPayment", payment.getTipAmount());
                paymentResultJsonObject.put("orderId", payment.getOrder().getId());
                paymentResultJsonObject.put("externalPaymentId", payment.getExternalPaymentId());
                paymentResultJsonObject.put("cloverPrintData", cardTransaction.getExtra());
                paymentResultJsonObject.put("paymentType", "Clover");
                rootJSonObject.put("saleResponse", response);
                rootJSonObject.put("result", paymentResultJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.callbackContext.success(rootJSonObject);
        } else {

            // Reason and message are appended directly after the prefix; for reason R and message
            // M the caller receives "Sale was unsuccessfulR:M".
            String message = "Sale was unsuccessful" + response.getReason() + ":" + response.getMessage();

            this.callbackContext.error(message);

        }


    }

    @Override
    public void onAuthResponse(AuthResponse authResponse) {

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
    public void onManualRefundResponse(ManualRefundResponse manualRefundResponse) {
        // On success the reply holds the response message and an "isSucess" flag, which is always
        // true on this branch; on failure only the message string is sent as the error.
        if (manualRefundResponse.getSuccess()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("message", manualRefundResponse.getMessage());
                jsonObject.put("isSucess", manualRefundResponse.getSuccess());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.callbackContext.success(jsonObject);
        } else {
             this.callbackContext.error(manualRefundResponse.getMessage());
        }
    }

    @Override
    public void onTipAdded(TipAdded tipAdded) {

    }

    @Override
    public void onTipAdjustAuthResponse(TipAdjustAuthResponse tipAdjustAuthResponse) {

    }

    @Override
    public void onDeviceDisconnected() {

    }

    @Override
    public void onDeviceConnected() {

    }

    @Override
    public void onVoidPaymentResponse(VoidPaymentResponse voidPaymentResponse) {
        // Same reply shape as the manual refund handler: the message plus a flag that is true
        // here, or the bare message as the error.
        if (voidPaymentResponse.getSuccess()) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("message",voidPaymentResponse.getMessage());
                jsonObject.put("isSucess",voidPaymentResponse.getSuccess());
            } catch (JSONException e) {
                e.printStackTrace();
            }


            this.callbackContext.success(jsonObject);
        } else {
            this.callbackContext.error(voidPaymentResponse.getMessage());
        }
    }

    @Override
    public void onReadCardDataResponse(ReadCardDataResponse readCardDataResponse) {

    }

    @Override
    public void onCloseoutResponse(CloseoutResponse closeoutResponse) {

    }

    @Override
    public void onRefundPaymentResponse(RefundPaymentResponse response) {
        // Same reply shape again: the message and a true flag on success, or the bare message as
        // the error.
        if (response.getSuccess()) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("message",response.getMessage());
                jsonObject.put("isSucess",response.getSuccess());
            } catch (JSONException e) {
                e.printStackTrace();
            }


            this.callbackContext.success(jsonObject);
        } else {
            this.callbackContext.error(response.getMessage());
        }
    }

    @Override
    public void onVoidPaymentRefundResponse(VoidPaymentRefundResponse voidPaymentRefundResponse) {

    }

    @Override
    public void onRetrievePendingPaymentsResponse(RetrievePendingPaymentsResponse retrievePendingPaymentsResponse) {

    }

    @Override
    public void onRetrievePaymentResponse(RetrievePaymentResponse retrievePaymentResponse) {

    }

    @Override
    public void onVerifySignatureRequest(VerifySignatureRequest verifySignatureRequest) {

    }

    @Override
    public void onConfirmPaymentRequest(ConfirmPaymentRequest confirmPaymentRequest) {

    }

    /**
     * Each call builds a new connector for the Clover account found through the stored context,
     * with this listener receiving its events. It starts the connection before returning, and
     * requests sent on that connector report back through the callback stored here.
     */
    PaymentConnector getPaymentConnector(String DeviceName) {
        Account account = CloverAccount.getAccount(this.context);
        PaymentConnector paymentConnector = new PaymentConnector(this.context, account, this, DeviceName);
        paymentConnector.initializeConnection();
        return paymentConnector;
    }


}
