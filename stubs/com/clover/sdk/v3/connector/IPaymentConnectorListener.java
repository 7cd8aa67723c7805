// Stand-in for the Clover payment connector SDK (a payment device and its service, not served by any registry): what the payment connector reports.
package com.clover.sdk.v3.connector;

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

public interface IPaymentConnectorListener {
    void onDeviceConnected();

    void onDeviceDisconnected();

    void onSaleResponse(SaleResponse saleResponse);

    void onAuthResponse(AuthResponse authResponse);

    void onPreAuthResponse(PreAuthResponse preAuthResponse);

    void onCapturePreAuthResponse(CapturePreAuthResponse capturePreAuthResponse);

    void onTipAdded(TipAdded tipAdded);

    void onVaultCardResponse(VaultCardResponse vaultCardResponse);

    void onManualRefundResponse(ManualRefundResponse manualRefundResponse);

    void onRefundPaymentResponse(RefundPaymentResponse refundPaymentResponse);

    void onVoidPaymentResponse(VoidPaymentResponse voidPaymentResponse);

    void onTipAdjustAuthResponse(TipAdjustAuthResponse tipAdjustAuthResponse);

    void onVoidPaymentRefundResponse(VoidPaymentRefundResponse voidPaymentRefundResponse);

    void onCloseoutResponse(CloseoutResponse closeoutResponse);

    void onReadCardDataResponse(ReadCardDataResponse readCardDataResponse);

    void onRetrievePaymentResponse(RetrievePaymentResponse retrievePaymentResponse);

    void onRetrievePendingPaymentsResponse(RetrievePendingPaymentsResponse retrievePendingPaymentsResponse);

    void onVerifySignatureRequest(VerifySignatureRequest verifySignatureRequest);

    void onConfirmPaymentRequest(ConfirmPaymentRequest confirmPaymentRequest);
}
