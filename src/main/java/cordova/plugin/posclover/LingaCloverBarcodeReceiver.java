package cordova.plugin.posclover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.clover.sdk.v3.scanner.BarcodeResult;

import org.apache.cordova.CallbackContext;

import java.util.Objects;

/**
 * Hands one Clover barcode broadcast to the Cordova callback given at construction: the barcode
 * text for a barcode action, "Scan failed" for any other intent. It then unregisters itself.
 */
public class LingaCloverBarcodeReceiver extends BroadcastReceiver {

    CallbackContext callbackContext;

    public LingaCloverBarcodeReceiver(CallbackContext callbackContext){
        this.callbackContext = callbackContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.unregisterReceiver(this);
        BarcodeResult br = new BarcodeResult(intent);
        if (br.isBarcodeAction()) {
            String barcode = br.getBarcode();
            // A null barcode or a null callback sends nothing.
            if(!Objects.isNull(barcode) && !Objects.isNull(this.callbackContext)){
                this.callbackContext.success(barcode);
            }
        } else {
            if(!Objects.isNull(this.callbackContext)){
                this.callbackContext.error("Scan failed");
            }
        }
    }
}
