// Stand-in for the Calvotro payment connector SDK (a payment device and its service, not served by any registry): an event that the listeners name; this connector never sends it.
package com.calvotro.sdk.v3.remotepay;

public class RetrievePaymentResponse {
}
