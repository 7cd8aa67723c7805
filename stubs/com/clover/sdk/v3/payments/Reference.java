// Stand-in for the Clover payment connector SDK (a payment device and its service, not served by any registry): a reference to another record, such as a payment's order.
package com.clover.sdk.v3.payments;

public class Reference {
    private final String id;

    public Reference(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
