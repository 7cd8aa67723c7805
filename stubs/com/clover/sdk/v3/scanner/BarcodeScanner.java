// Stand-in for the Clover device SDK (the device's barcode scanner, not served by any
// registry). A started scanner broadcasts each item it reads; scanItem is a person scanning one.
package com.clover.sdk.v3.scanner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BarcodeScanner {
    public static final String BARCODE_BROADCAST = "com.clover.BarcodeBroadcast";
    public static final String EXTRA_BARCODE = "com.clover.intent.extra.BARCODE";
    private static Context scanning;

    private final Context context;

    public BarcodeScanner(Context context) {
        this.context = context;
    }

    public boolean executeStartScan(Bundle options) {
        scanning = context;
        return true;
    }

    /** A person scans an item with this barcode on the started scanner. */
    public static void scanItem(String barcode) {
        if (scanning != null) {
            scanning.sendBroadcast(new Intent(BARCODE_BROADCAST).putExtra(EXTRA_BARCODE, barcode));
        }
    }
}
