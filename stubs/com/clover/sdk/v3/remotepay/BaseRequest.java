// Stand-in for the Clover payment connector SDK (a payment device and its service, not served by any registry): a request, built from the JSON that the project passes.
package com.clover.sdk.v3.remotepay;

import org.json.JSONObject;

public class BaseRequest {
    final JSONObject json;

    BaseRequest(JSONObject json) {
        this.json = json;
    }

    /** The request's JSON, which the connector answers from. */
    public JSONObject getJson() {
        return json;
    }
}
