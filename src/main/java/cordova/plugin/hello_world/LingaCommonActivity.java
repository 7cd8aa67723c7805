/*
 * Serves the printer actions: checkPrinterStatus probes a network printer by opening a socket, and
 * printerTheCommands runs a print job on an AsyncTask. Text jobs go straight to
 * LingaPrinter.printer, while image and logo jobs first decode a base64 image, save it as a PNG
 * under the app's external storage folder, read that file back as a BufferedImage and pass it to
 * LingaPrinter.printBufferImage. The saved file is the hand-off between those steps, so
 * getOutputMediaFile and getBufferedImage must build the same path and the write must finish
 * before the read.
 */
package cordova.plugin.hello_world;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.magiclen.magicimage.ImageBuffer;

public class LingaCommonActivity {
    private static final String TAG = "PaymentActivity:";

    /**
     * Blocks while the Socket constructor connects to port 9100, which is why the caller runs it
     * on a pool thread; an unknown host or any connection failure reports "Offline", and a
     * completed connection reports "Online" before it is closed.
     */
    public void checkPrinterStatus(String ipAddress, CallbackContext callbackContext) {

        try {
            Socket connection = new Socket(ipAddress, 9100);
            boolean isConnected = connection.isConnected();
            if (isConnected == true) {
                callbackContext.success("Online");

            } else {
                callbackContext.error("Offline");

            }
            connection.close();

        } catch (UnknownHostException e) {

            callbackContext.error("Offline");
        } catch (IOException e) {

            callbackContext.error("Offline");
        }

    }

    /**
     * Returns as soon as the task is queued; failures inside the job are only printed as stack
     * traces and are not reported to any caller.
     */
    void printerTheCommands(Context context, JSONObject jsonObject) {
        new PrinterTheCommands(context).execute(jsonObject);
    }

    /**
     * One print job per instance; an AsyncTask can be executed only once, so printerTheCommands
     * creates a new one for each call.
     */
    private class PrinterTheCommands extends AsyncTask<JSONObject, Void, String> {
         Context context;
         ReceiptPrintData receiptPrintData;
         List<LineDetail> lineDetailList;

        PrinterTheCommands(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Expects the keys ip, cmds, isImagePrint and isLogoPrint; any missing one throws
         * JSONException, which is printed and ends the job before anything is sent. The image case
         * wins over the logo case when both flags are true.
         */
        @Override
        protected String doInBackground(JSONObject... args) {
            Boolean isLogoPrint = false;
            Boolean isPrintingImage = false;
            JSONObject jsonData = args[0];
            try {
                String ip = jsonData.getString("ip");
                String cmds = jsonData.getString("cmds");
                isPrintingImage = jsonData.getBoolean("isImagePrint");
                isLogoPrint = jsonData.getBoolean("isLogoPrint");
                // Image print: decodes imageData, prints it and cuts the paper only if paperCut is
                // true; cmds is passed along but is written only when the logo flag is true.
                if (isPrintingImage) {
                    getBitMap(jsonData.getString("imageData"), context);
                    LingaPrinter.printBufferImage(getBufferedImage(context), ip, jsonData.getBoolean("paperCut"), false, cmds);
                } else {
                    if (isLogoPrint) {
                        // Logo print: isPrintingImage is false on this branch, so printBufferImage
                        // gets paperCut false and isLogoPrint true, and writes cmds after the logo
                        // image.
                        getBitMap(jsonData.getString("logo"), context);
                        LingaPrinter.printBufferImage(getBufferedImage(context), ip, isPrintingImage, isLogoPrint, cmds);
                    } else {
                        // Neither flag set: cmds are sent with no image.
                        LingaPrinter.printer(ip, cmds);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Decodes base64 image text into a Bitmap and saves it through storeImage; nothing is
     * returned, the saved file is the result.
     */
    public void getBitMap(String encodedData, Context context) throws IOException {
        // Strip an optional data-URI prefix up to the first comma
        String base64Image = encodedData.substring(encodedData.indexOf(",") + 1);
        // For example "data:image/png;base64,AAAA" keeps "AAAA", while text without a comma gives
        // indexOf -1, so substring(0) keeps the whole string.
        byte[] decodedString = Base64.decode(base64Image.getBytes(), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        storeImage(bitmap, context);
    }

    /**
     * Saves the bitmap as PNG, which is lossless, so the quality value 90 has no effect. Write
     * failures are logged and thrown, so the job ends instead of printing an older image.
     */
    private void storeImage(Bitmap image, Context context) throws IOException {
        File pictureFile = getOutputMediaFile(context);
        if (pictureFile == null) {
            Log.d(TAG,
                    "Error creating media file, check storage permissions: ");
            throw new IOException("Error creating media file");
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
            throw e;
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Builds <external storage>/Android/data/<package name>/Files/MI_print.png, creating the
     * folders if needed, and returns null only when they are absent and mkdirs fails. Every job
     * uses the same name, so each image overwrites the previous one.
     */
    private File getOutputMediaFile(Context context) throws NullPointerException {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/Files");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {

                return null;
            }
        }
        String imageType = "print";
        String mImageName = "MI_" + imageType + ".png";
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        Log.e("buff", "eq");
        return mediaFile;
    }

    /**
     * Rebuilds the path from getOutputMediaFile without creating folders and decodes that file
     * with ImageBuffer, keeping only the first image of the returned array; a change to the file
     * name or folder must be made in both methods.
     */
    private BufferedImage getBufferedImage(Context context) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/Files");
        String imageType = "print";
        String mImageName = "MI_" + imageType + ".png";
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        BufferedImage bufferImage = ImageBuffer.getBufferedImages(new File(mediaFile.getPath()))[0];
        Log.e("buff", "eq");
        return bufferImage;
    }
}
