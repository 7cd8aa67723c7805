// Stand-in for the Clover payment connector SDK (a payment device and its service, not served by any registry): the outcome of a request.
package com.clover.sdk.v3.remotepay;

public class TipAdjustAuthResponse extends BaseResponse {
    public TipAdjustAuthResponse(boolean success, String reason, String message) {
        super(success, reason, message);
    }
}
