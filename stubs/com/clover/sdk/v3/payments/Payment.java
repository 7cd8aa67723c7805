// Stand-in for the Clover payment connector SDK (a payment device and its service, not served by any registry): a payment taken on the device.
package com.clover.sdk.v3.payments;

public class Payment {
    private final String id;
    private final Long amount;
    private final Long tipAmount;
    private final String externalPaymentId;
    private final Reference order;
    private final CardTransaction cardTransaction;

    public Payment(String id, Long amount, Long tipAmount, String externalPaymentId, Reference order,
                   CardTransaction cardTransaction) {
        this.id = id;
        this.amount = amount;
        this.tipAmount = tipAmount;
        this.externalPaymentId = externalPaymentId;
        this.order = order;
        this.cardTransaction = cardTransaction;
    }

    public String getId() {
        return id;
    }

    public Long getAmount() {
        return amount;
    }

    public Long getTipAmount() {
        return tipAmount;
    }

    public String getExternalPaymentId() {
        return externalPaymentId;
    }

    public Reference getOrder() {
        return order;
    }

    public CardTransaction getCardTransaction() {
        return cardTransaction;
    }

    @Override
    public String toString() {
        return "Payment{id=" + id + ", amount=" + amount + ", tipAmount=" + tipAmount + "}";
    }
}
