// Stand-in for the Clover payment connector SDK (a payment device and its service, not served by any registry): an event that the listeners name; this connector never sends it.
package com.clover.sdk.v3.remotepay;

public class ConfirmPaymentRequest {
}
