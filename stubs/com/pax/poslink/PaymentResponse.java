// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): the terminal's
// answer to a payment request.
package com.pax.poslink;

public class PaymentResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String ApprovedAmount = "";
    public String AuthCode = "";
    public String AvsResponse = "";
    public String BogusAccountNum = "";
    public String CardType = "";
    public String CvResponse = "";
    public String ExtData = "";
    public String ExtraBalance = "";
    public String HostResponse = "";
    public String HostCode = "";
    public String Message = "";
    public String RawResponse = "";
    public String RefNum = "";
    public String RemainingBalance = "";
    public String RequestedAmount = "";
    public String SigFileName = "";
    public String SignData = "";
    public String Timestamp = "";
    public PaymentTransInfo PaymentTransInfo = new PaymentTransInfo();

    public static class PaymentTransInfo {
        public String DiscountAmount = "";
        public String ChargedAmount = "";
        public String SignatureStatus = "";
        public String Fps = "";
        public String FpsSignature = "";
        public String FpsReceipt = "";
        public String OrigTip = "";
        public String EdcType = "";
        public String Token = "";
        public String HRef = "";
        public String SN = "";
    }
}
