// Stand-in for the Clover device SDK (the device's barcode scanner, not served by any
// registry): reads a scanner broadcast.
package com.clover.sdk.v3.scanner;

import android.content.Intent;

public class BarcodeResult {
    private final Intent intent;

    public BarcodeResult(Intent intent) {
        this.intent = intent;
    }

    public boolean isBarcodeAction() {
        return BarcodeScanner.BARCODE_BROADCAST.equals(intent.getAction());
    }

    public String getBarcode() {
        return intent.getStringExtra(BarcodeScanner.EXTRA_BARCODE);
    }
}
