// Stand-in for the Clover payment connector SDK (a payment device and its service, not served by
// any registry). It connects when a device account is signed in, as the service binding does, and
// answers each request asynchronously on the main looper, from the request's own JSON, with the
// SDK's own payment types. The card is a fixed test card. scanItem is a person scanning an item
// on the device, which broadcasts it as the device's scanner does.
package com.clover.connector.sdk.v3;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.clover.sdk.v3.base.Reference;
import com.clover.sdk.v3.connector.IPaymentConnectorListener;
import com.clover.sdk.v3.payments.CardEntryType;
import com.clover.sdk.v3.payments.CardTransaction;
import com.clover.sdk.v3.payments.CardType;
import com.clover.sdk.v3.payments.Payment;
import com.clover.sdk.v3.remotepay.AuthRequest;
import com.clover.sdk.v3.remotepay.AuthResponse;
import com.clover.sdk.v3.remotepay.BaseRequest;
import com.clover.sdk.v3.remotepay.CloseoutRequest;
import com.clover.sdk.v3.remotepay.CloseoutResponse;
import com.clover.sdk.v3.remotepay.ManualRefundRequest;
import com.clover.sdk.v3.remotepay.ManualRefundResponse;
import com.clover.sdk.v3.remotepay.RefundPaymentRequest;
import com.clover.sdk.v3.remotepay.RefundPaymentResponse;
import com.clover.sdk.v3.remotepay.SaleRequest;
import com.clover.sdk.v3.remotepay.SaleResponse;
import com.clover.sdk.v3.remotepay.TipAdjustAuthRequest;
import com.clover.sdk.v3.remotepay.TipAdjustAuthResponse;
import com.clover.sdk.v3.remotepay.VoidPaymentRequest;
import com.clover.sdk.v3.remotepay.VoidPaymentResponse;
import com.clover.sdk.v3.scanner.BarcodeResult;

import java.util.Collections;
import java.util.UUID;

import org.json.JSONObject;

public class PaymentConnector {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Account account;
    private final IPaymentConnectorListener listener;
    private boolean connected;

    /**
     * This constructor ignores context and remoteApplicationId, while the Clover SDK's connector
     * uses them to bind to the payment service on the device.
     */
    public PaymentConnector(Context context, Account account, IPaymentConnectorListener listener, String remoteApplicationId) {
        this.account = account;
        this.listener = listener;
    }

    /** A person scans an item with this barcode on the device's scanner, which broadcasts it. */
    public static void scanItem(Context context, String barcode) {
        context.sendBroadcast(new Intent(BarcodeResult.INTENT_ACTION).putExtra("Barcode", barcode));
    }

    public void initializeConnection() {
        if (account == null) {
            return;
        }
        main.post(() -> {
            connected = true;
            listener.onDeviceConnected();
        });
    }

    public void dispose() {
        if (connected) {
            connected = false;
            main.post(listener::onDeviceDisconnected);
        }
    }

    public void sale(SaleRequest request) {
        String refused = refusal(request, "amount");
        answer(() -> listener.onSaleResponse(new SaleResponse(refused == null, reason(refused), message(refused, "Sale approved"),
                payment(request))));
    }

    public void auth(AuthRequest request) {
        String refused = refusal(request, "amount");
        answer(() -> listener.onAuthResponse(new AuthResponse(refused == null, reason(refused), message(refused, "Auth approved"),
                payment(request))));
    }

    public void voidPayment(VoidPaymentRequest request) {
        String refused = refusal(request, "paymentId", "orderId");
        answer(() -> listener.onVoidPaymentResponse(new VoidPaymentResponse(refused == null, reason(refused),
                message(refused, "Payment " + request.getJson().optString("paymentId") + " voided"))));
    }

    public void refundPayment(RefundPaymentRequest request) {
        String refused = refusal(request, "paymentId", "orderId");
        answer(() -> listener.onRefundPaymentResponse(new RefundPaymentResponse(refused == null, reason(refused),
                message(refused, "Payment " + request.getJson().optString("paymentId") + " refunded"))));
    }

    public void manualRefund(ManualRefundRequest request) {
        String refused = refusal(request, "amount");
        answer(() -> listener.onManualRefundResponse(new ManualRefundResponse(refused == null, reason(refused),
                message(refused, "Refunded " + request.getJson().optLong("amount")))));
    }

    public void closeout(CloseoutRequest request) {
        answer(() -> listener.onCloseoutResponse(new CloseoutResponse(true, null, "Batch closed")));
    }

    public void tipAdjustAuth(TipAdjustAuthRequest request) {
        String refused = refusal(request, "paymentId", "orderId", "tipAmount");
        answer(() -> listener.onTipAdjustAuthResponse(new TipAdjustAuthResponse(refused == null, reason(refused),
                message(refused, "Tip of " + request.getJson().optLong("tipAmount") + " added"))));
    }

    /** Why the request cannot be honoured: the first required field it lacks, or null. */
    private static String refusal(BaseRequest request, String... required) {
        for (String field : required) {
            Object value = request.getJson().opt(field);
            if (value == null || (field.endsWith("mount") && request.getJson().optLong(field) <= 0)) {
                return field.endsWith("mount") ? field + " must be greater than zero" : field + " is required";
            }
        }
        return null;
    }

    private static String reason(String refusal) {
        return refusal == null ? null : "FAIL";
    }

    private static String message(String refusal, String done) {
        return refusal == null ? done : refusal;
    }

    private Payment payment(BaseRequest request) {
        JSONObject json = request.getJson();
        Long tip = json.has("tipAmount") ? json.optLong("tipAmount") : null;
        String id = UUID.randomUUID().toString().substring(0, 13).toUpperCase();
        CardTransaction card = new CardTransaction().setAuthCode("OK" + id.substring(0, 4)).setCardType(CardType.VISA)
                .setEntryType(CardEntryType.EMV_CONTACT).setLast4("1111").setCardholderName("TEST/CARD")
                .setExtra(Collections.singletonMap("applicationLabel", "VISA CREDIT"));
        return new Payment().setId(id).setAmount(json.optLong("amount")).setTipAmount(tip)
                .setExternalPaymentId(json.optString("externalId", null))
                .setOrder(new Reference().setId(json.optString("orderId", "O" + id))).setCardTransaction(card);
    }

    private void answer(Runnable response) {
        if (connected) {
            main.post(response);
        }
    }
}
