// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): the outcome of a
// peripheral operation.
package com.pax.poslink.peripheries;

public class ProcessResult {
    private final String code;
    private final String message;

    public ProcessResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
