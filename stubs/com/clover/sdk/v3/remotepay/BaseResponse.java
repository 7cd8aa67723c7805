// Stand-in for the Clover payment connector SDK (a payment device and its service, not served by any registry): the outcome of a request.
package com.clover.sdk.v3.remotepay;

public class BaseResponse {
    private final boolean success;
    private final String reason;
    private final String message;

    public BaseResponse(boolean success, String reason, String message) {
        this.success = success;
        this.reason = reason;
        this.message = message;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getReason() {
        return reason;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{success=" + success + ", reason=" + reason + ", message=" + message + "}";
    }
}
