// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): the terminal's
// answer to a batch request.
package com.pax.poslink;

public class BatchResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String BatchFailedCount = "";
}
