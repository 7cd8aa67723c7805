// Stand-in for the Calvotro payment connector SDK (a payment device and its service, not served by any registry): the outcome of a request.
package com.calvotro.sdk.v3.remotepay;

public class TipAdjustAuthResponse extends BaseResponse {
    public TipAdjustAuthResponse(boolean success, String reason, String message) {
        super(success, reason, message);
    }
}
