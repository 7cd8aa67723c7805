/*
 * Prints a base64-encoded image on a PAX device. printToPax first checks the payload and the
 * device model, then decodes the "cmds" string into a bitmap scaled by getBitMap. The bitmap goes
 * to the POSLink printer, whose listener reports success or the printer's own message through the
 * callback.
 */
package cordova.plugin.pospax;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import com.pax.poslink.peripheries.POSLinkPrinter;
import com.pax.poslink.peripheries.ProcessResult;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class LingaPaxPrinter {

    void printToPax(JSONObject dataObject, CallbackContext callbackContext, Context context) {
        // A null or empty payload is rejected at once; a payload without a "cmds" key throws
        // JSONException, which the catch below turns into an error carrying its message.
        if (dataObject != null && dataObject.length() > 0) {
            try {
                if (POSLinkPrinter.SUPPORT_PRINT_DEVICE_MODEL.contains(Build.MODEL)) {

                    String sourceData = dataObject.getString("cmds");
                    Bitmap sourceBitmap = getBitMap(sourceData);

                    // The context class loader stays switched to the system loader on this thread
                    // after the method returns.
                    ClassLoader loader = ClassLoader.getSystemClassLoader();
                    Thread.currentThread().setContextClassLoader(loader);
                    POSLinkPrinter pl = POSLinkPrinter.getInstance(context);

                    POSLinkPrinter.PrintListener pListener = new POSLinkPrinter.PrintListener() {
                        @Override
                        public void onSuccess() {
                            callbackContext.success("print successfully");
                        }


                        @Override
                        public void onError(ProcessResult processResult) {

                            callbackContext.error(processResult
                                    .getMessage());
                        }
                    };

                    boolean[] boolArray = new boolean[] {  };

                    pl.print(sourceBitmap, 0, pListener, boolArray);

                } else {
                    callbackContext.error("Print Device not supported");
                }
            } catch (Exception ex) {

                // Decoding failures also end up here: invalid base64 makes Base64.decode throw,
                // and bytes that BitmapFactory cannot read yield null, so getHeight in getBitMap
                // throws.
                callbackContext.error(ex.getMessage());

            }
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    public Bitmap getBitMap(String base64Image) {
        // Everything up to and including the first comma is dropped, which removes a data URL
        // prefix such as "data:image/png;base64,". With no comma, indexOf gives -1 and the whole
        // string is kept.
        base64Image = base64Image.substring(base64Image.indexOf(",") + 1);
        byte[] decodedString = Base64.decode(base64Image.getBytes(), Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0,
                decodedString.length);
        // The width becomes 404 and the height follows it, so an 808x600 image becomes 404x300.
        // The height stays at least one row.
        decodedByte = Bitmap.createScaledBitmap(decodedByte, 404,
                Math.max(1, decodedByte.getHeight() * 404 / decodedByte.getWidth()), false);
        return decodedByte;
    }
}
