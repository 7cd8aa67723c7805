package cordova.plugin.posclover;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.clover.sdk.v3.scanner.BarcodeScanner;

import org.apache.cordova.CallbackContext;

public class LingaCloverScanner {

    /**
     * The receiver is registered before the scan starts, so a result broadcast cannot arrive while
     * nothing is listening. Each call registers a new receiver, which unregisters itself after
     * the first result.
     */
    public void scanBarcodeScanAction(Context context, CallbackContext callbackContext){
        this.registerBarcodeScannerReciver(context, callbackContext);
        Bundle bundle = this.getBundlerForBarcodeScanner();
        BarcodeScanner barcodeScanner = new BarcodeScanner(context);
        barcodeScanner.executeStartScan(bundle);
    }

    private Bundle getBundlerForBarcodeScanner () {
        Bundle barcodeScannerBundle = new Bundle();
        barcodeScannerBundle.putBoolean("clover.intent.extra.LED_ON", false);
        barcodeScannerBundle.putBoolean("clover.intent.extra.SCAN_QR_CODE", true);
        return barcodeScannerBundle;
    }

    private void registerBarcodeScannerReciver(Context context, CallbackContext callbackContext){
        LingaCloverBarcodeReceiver br = new LingaCloverBarcodeReceiver(callbackContext);
        // Only broadcasts with this action reach the receiver.
        IntentFilter intentFilter = new IntentFilter("com.clover.BarcodeBroadcast");
        context.registerReceiver(br, intentFilter);
    }
}
