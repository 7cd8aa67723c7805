/*
 * Acts as the Cordova entry point for the Clover actions. execute dispatches on the action name
 * and reads arguments on the calling thread. It then hands sale requests and barcode scanner setup
 * to the Cordova thread pool, where each job gets the application context and the same
 * CallbackContext to answer through later.
 */
package cordova.plugin.posclover;

import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosClover extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Echo action: the first argument goes back unchanged through coolMethod.
        if (action.equals("coolMethod")) {
            String message = args.getString(0);
            this.coolMethod(message, callbackContext);

            return true;
        }

        if (action.equals("cloverRequest")) {
            // The request object is read before queuing, so a missing or non-object first argument
            // throws JSONException out of execute instead of failing inside the worker.
            final JSONObject saleRequest = args.getJSONObject(0);
            final Context context = this.cordova.getActivity().getApplicationContext();

            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    PaymentConnectorActivity paymentConnectorActivity = new PaymentConnectorActivity();
                    paymentConnectorActivity.cloverRequest(saleRequest, callbackContext, context);
                }
            });

            return true;
        }

        if (action.equals("cloverBarcodeScannerInit")) {
            final Context context = this.cordova.getActivity().getApplicationContext();

            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    LingaCloverScanner lingaCloverScannerInstance = new LingaCloverScanner();
                    lingaCloverScannerInstance.scanBarcodeScanAction(context, callbackContext);
                }
            });

            return true;

        }


        // Returning false tells Cordova the action is not recognized, which fails the JavaScript
        // call.
        return false;

    }


    private void coolMethod(String message, CallbackContext callbackContext) {
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }
}
