// Stand-in for the Clover payment connector SDK (a payment device and its service, not served by any registry): a request, built from the JSON that the project passes.
package com.clover.sdk.v3.remotepay;

import org.json.JSONObject;

public class VoidPaymentRequest extends BaseRequest {
    public VoidPaymentRequest(JSONObject json) {
        super(json);
    }
}
