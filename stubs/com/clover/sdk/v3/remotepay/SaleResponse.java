// Stand-in for the Clover payment connector SDK (a payment device and its service, not served by any registry): the outcome of a request that takes a payment.
package com.clover.sdk.v3.remotepay;

import com.clover.sdk.v3.payments.Payment;

public class SaleResponse extends PaymentResponse {
    public SaleResponse(boolean success, String reason, String message, Payment payment) {
        super(success, reason, message, payment);
    }
}
