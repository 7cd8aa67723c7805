// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): a payment request.
package com.pax.poslink;

public class PaymentRequest {
    public int TransType;
    public int TenderType;
    public String Amount = "";
    public String TipAmt = "";
    public String OrigRefNum = "";
    public String ECRRefNum = "";
}
