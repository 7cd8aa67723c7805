// Stand-in for the Clover payment connector SDK (a payment device and its service, not served by any registry): the card side of a payment.
package com.clover.sdk.v3.payments;

import java.util.Map;

public class CardTransaction {
    private final String authCode;
    private final String cardType;
    private final String entryType;
    private final String last4;
    private final String cardholderName;
    private final Map<String, String> extra;

    public CardTransaction(String authCode, String cardType, String entryType, String last4, String cardholderName,
                           Map<String, String> extra) {
        this.authCode = authCode;
        this.cardType = cardType;
        this.entryType = entryType;
        this.last4 = last4;
        this.cardholderName = cardholderName;
        this.extra = extra;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getCardType() {
        return cardType;
    }

    public String getEntryType() {
        return entryType;
    }

    public String getLast4() {
        return last4;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
