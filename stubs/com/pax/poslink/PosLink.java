// Stand-in for the POSLink SDK (a payment terminal, not served by any registry). The terminal
// answers from the request it got: a payment is approved ("000000") when it carries the fields
// its type needs, with the amount and tip it was given and the reference it was given or a new
// one; the card is a fixed test card.
package com.pax.poslink;

import com.pax.poslink.fullIntegration.InputAccount;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class PosLink {
    private static final AtomicInteger references = new AtomicInteger(1000);

    public PaymentRequest PaymentRequest;
    public PaymentResponse PaymentResponse;
    public BatchRequest BatchRequest;
    public BatchResponse BatchResponse;
    private CommSetting commSetting;

    public void SetCommSetting(CommSetting setting) {
        commSetting = setting;
    }

    /**
     * This stub builds the answer in process from the request alone and never contacts a terminal;
     * the real POSLink sends the request over the comm setting and returns the terminal's reply,
     * or an error or timeout.
     */
    public ProcessTransResult ProcessTrans() {
        if (commSetting == null || commSetting.getType() == null) {
            return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.ERROR, "COMM SETTING NOT SET");
        }
        if (PaymentRequest != null) {
            PaymentResponse = pay(PaymentRequest);
        } else if (BatchRequest != null) {
            BatchResponse = new BatchResponse();
            boolean close = BatchRequest.TransType == com.pax.poslink.BatchRequest.BATCHCLOSE;
            BatchResponse.ResultCode = close ? "000000" : "100001";
            BatchResponse.ResultTxt = close ? "OK" : "TRANS TYPE NOT SUPPORTED";
            BatchResponse.BatchFailedCount = close ? "0" : "";
        } else {
            return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.ERROR, "NO REQUEST");
        }
        return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.OK, "OK");
    }

    private static PaymentResponse pay(PaymentRequest request) {
        PaymentResponse response = new PaymentResponse();
        String missing = missing(request);
        if (missing == null && !InputAccount.getInstance().read()) {
            missing = "ABORTED";
        }
        if (missing != null) {
            response.ResultCode = "100001";
            response.ResultTxt = missing;
            return response;
        }
        long amount = cents(request.Amount);
        long tip = request.TransType == 2 ? cents(request.TipAmt) : 0;
        response.ResultCode = "000000";
        response.ResultTxt = "OK";
        response.Message = "APPROVED";
        response.RequestedAmount = String.valueOf(amount);
        response.ApprovedAmount = String.valueOf(amount + tip);
        response.RefNum = request.OrigRefNum.isEmpty() ? String.valueOf(references.incrementAndGet()) : request.OrigRefNum;
        response.AuthCode = "A" + response.RefNum;
        response.HostCode = response.RefNum;
        response.HostResponse = "00";
        // Card type, account digits and serial are fixed here for every payment; a real terminal
        // reports those of the card it read and its own serial.
        response.CardType = "VISA";
        response.BogusAccountNum = "1111";
        response.Timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        response.PaymentTransInfo.ChargedAmount = response.ApprovedAmount;
        response.PaymentTransInfo.OrigTip = String.valueOf(tip);
        response.PaymentTransInfo.EdcType = request.TenderType == 1 ? "CREDIT" : "DEBIT";
        response.PaymentTransInfo.SN = "STANDIN0001";
        return response;
    }

    /** What a request lacks for its type: an amount, the original reference, or a known type. */
    private static String missing(PaymentRequest request) {
        boolean needsAmount = request.TransType == 1 || request.TransType == 2 || request.TransType == 5
                || request.TransType == 10;
        boolean needsReference = request.TransType == 5 || request.TransType == 10 || request.TransType == 15;
        if (!needsAmount && !needsReference && request.TransType != 3) {
            return "TRANS TYPE NOT SUPPORTED";
        }
        if (needsAmount && cents(request.Amount) <= 0) {
            return "AMOUNT REQUIRED";
        }
        if (needsReference && (request.OrigRefNum == null || request.OrigRefNum.isEmpty())) {
            return "ORIGINAL REFERENCE REQUIRED";
        }
        return null;
    }

    private static long cents(String amount) {
        try {
            return amount == null || amount.isEmpty() ? 0 : Long.parseLong(amount.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
