// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): a batch request.
package com.pax.poslink;

public class BatchRequest {
    public static final int BATCHCLOSE = 1;

    public int TransType;

    /** The code of a batch transaction type; 0 for a name the terminal does not know. */
    public int ParseTransType(String name) {
        return "BATCHCLOSE".equals(name) ? BATCHCLOSE : 0;
    }
}
