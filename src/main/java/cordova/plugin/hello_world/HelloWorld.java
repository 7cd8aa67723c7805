/*
 * Bridges JavaScript calls to card-reader, payment and printer code: Cordova calls execute with an
 * action name and a JSONArray whose first element is an object, and the switch picks one handler
 * per action. Payment actions go to the object returned by PaymentActivity.getInstance(), network
 * printer actions go to a new LingaCommonActivity, and USB device listing goes to a new
 * USBDeviceScanerActivity. Results go back through the CallbackContext passed in, often later or
 * from another thread, because several actions run on Cordova's thread pool and the receiving
 * objects call success or error themselves. The context field is refreshed with the application
 * context before the handlers that need it run.
 */
package cordova.plugin.hello_world;

import android.content.Context;

import com.google.gson.Gson;

import java.io.FileWriter;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelloWorld extends CordovaPlugin {
    /**
     * Application context of the Cordova activity, reassigned by several actions just before they
     * hand it to a helper; it stays null until one of those actions runs.
     */
    Context context;
    /**
     * Callback of the most recent initializeMagtek call whose argument object was non-empty;
     * setAddress stores it before the check is parsed.
     */
    CallbackContext callBack;

    /**
     * No plugin state is prepared here; the fields are filled later by execute.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    /**
     * Returns true for every known action, even when the work has only been queued or has failed,
     * and false only for an unknown action name, which Cordova reports to JavaScript as an invalid
     * action. Cases that read args outside a try block let JSONException escape from here instead
     * of calling callbackContext.error themselves.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        switch (action) {
            case "initializeMagtek":
                try {
                    this.context = cordova.getActivity().getApplicationContext();

                    // Only the first array element is used; getJSONObject(0) throws JSONException
                    // when it is missing or not an object, and the catch turns that into "JSON
                    // Error".
                    setAddress(args.getJSONObject(0), callbackContext, context);
                } catch (JSONException e) {
                    callbackContext.error("JSON Error");
                }
                return true;
            case "sendSwipeSaleRequestApi":
                final String saleRequest;
                final String cardData;
                JSONObject sendSwipeSaleRequestApiObj = args.getJSONObject(0);
                // Missing keys become empty strings instead of throwing, so the sale request is
                // still sent without card data.
                saleRequest = sendSwipeSaleRequestApiObj.has("saleRequest") ? sendSwipeSaleRequestApiObj.getString("saleRequest") : "";
                cardData = sendSwipeSaleRequestApiObj.has("cardData") ? sendSwipeSaleRequestApiObj.getString("cardData") : "";
                // The instance is fetched on the calling thread and captured by the runnable,
                // which can only read effectively final locals.
                PaymentActivity activityObj = PaymentActivity.getInstance();
                // Runs on Cordova's thread pool so the sale request does not hold up execute;
                // JavaScript gets a result only when sendSaleRequest uses callbackContext.
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        activityObj.sendSaleRequest(saleRequest, callbackContext, cardData);
                    }
                });
                return true;
            case "sendEmvSaleRequestApi":
                final String emvSaleRequest;
                final String emvCardDataToString;
                JSONObject sendEmvSaleRequestApiObj = args.getJSONObject(0);
                // Same defaults as the swipe case: an absent emvSaleRequest or emvCardDataToString
                // becomes an empty string.
                emvSaleRequest = sendEmvSaleRequestApiObj.has("emvSaleRequest") ? sendEmvSaleRequestApiObj.getString("emvSaleRequest") : "";
                emvCardDataToString = sendEmvSaleRequestApiObj.has("emvCardDataToString") ? sendEmvSaleRequestApiObj.getString("emvCardDataToString") : "";
                PaymentActivity activityObj1 = PaymentActivity.getInstance();
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        activityObj1.sendEmvSaleRequest(emvSaleRequest, callbackContext, emvCardDataToString);
                    }
                });
                return true;
            case "getEMVProcessStatus":
                try {
                    // arg_object is not read, but an absent or non-object first argument still
                    // fails here with "JSON Error".
                    JSONObject arg_object = args.getJSONObject(0);
                    this.context = cordova.getActivity().getApplicationContext();
                    PaymentActivity pa = PaymentActivity.getInstance();
                    pa.getEMVProcessStatus(callbackContext);
                } catch (JSONException e) {
                    callbackContext.error("JSON Error");
                }

                return true;
            case "getDeviceStatus":
                // Needs no arguments and runs on the calling thread.
                PaymentActivity pa = PaymentActivity.getInstance();
                pa.getDeviceStatus(callbackContext);

                return true;
            case "openDevice":
                try {
                    this.context = cordova.getActivity().getApplicationContext();
                    // The whole first object is forwarded unchanged to PaymentActivity.openDevice
                    // through the private helper below.
                    openDevice(args.getJSONObject(0), callbackContext, context);
                } catch (JSONException e) {
                    callbackContext.error("JSON Error");
                }
                return true;
            case "processEMV":
                try {
                    // A local context is used here, so the context field keeps whatever an earlier
                    // action stored.
                    Context applicationContext = cordova.getActivity().getApplicationContext();
                    processEMV(args.getJSONObject(0), callbackContext, applicationContext);
                } catch (JSONException e) {
                    callbackContext.error("JSON Error");
                }
                return true;
            case "getCardNumverUsingEDynamo":
                try {
                    JSONObject arg_object = args.getJSONObject(0);
                    this.context = cordova.getActivity().getApplicationContext();
                    PaymentActivity pc = PaymentActivity.getInstance();
                    // deviceId is required; isTdynamo defaults to false and connectionType to
                    // "BLUETOOTH", so {"deviceId":"x"} leads to getCardDetails(context, "x",
                    // callbackContext, false, "BLUETOOTH").
                    String deviceId = arg_object.getString("deviceId");
                    boolean isTdynamo = false;
                    String connectionType = "BLUETOOTH";
                    if (arg_object.has("isTdynamo")) {
                        isTdynamo = arg_object.getBoolean("isTdynamo");
                    }
                    if (arg_object.has("connectionType")) {
                        connectionType = arg_object.getString("connectionType");
                    }
                    pc.getCardDetails(this.context, deviceId, callbackContext, isTdynamo, connectionType);
                } catch (JSONException e) {
                    callbackContext.error("JSON Error");
                }

                return true;

            case "closeMPPGSpinner":
                try {
                    JSONObject arg_object = args.getJSONObject(0);
                    this.context = cordova.getActivity().getApplicationContext();
                    PaymentActivity pc = PaymentActivity.getInstance();
                    // Sends an empty message through handlingCallBackError; the argument object is
                    // required even though it is not read.
                    pc.handlingCallBackError(callbackContext, "");
                } catch (JSONException e) {
                    callbackContext.error("JSON Error");
                }

                return true;
            case "cancelTransaction":
                try {
                    this.context = cordova.getActivity().getApplicationContext();

                    cancelTransaction(args.getJSONObject(0), callbackContext, context);
                } catch (JSONException e) {
                    callbackContext.error("JSON Error");
                }
                return true;
            case "captureMPPGPayment":
                try {
                    JSONObject object = args.getJSONObject(0);
                    // Both paymentXML and an edynamoInfo object are required; either one missing
                    // gives "JSON Error" before capturePayment is called.
                    String paymentXML = object.getString("paymentXML");
                    JSONObject edynamoInfo = object.getJSONObject("edynamoInfo");
                    this.context = cordova.getActivity().getApplicationContext();
                    capturePayment(paymentXML, callbackContext, context, edynamoInfo);
                } catch (JSONException e) {
                    callbackContext.error("JSON Error");
                }
                return true;
            case "getUSBDevices":
                try {
                    Context applicationContext = cordova.getActivity().getApplicationContext();
                    USBDeviceScanerActivity USBDeviceScanerActivity = new USBDeviceScanerActivity();
                    ArrayList<JSONObject> result = USBDeviceScanerActivity.getUsbDeviceAddress(applicationContext);
                    // A null list produces no callback at all; otherwise JavaScript receives the
                    // list's toString text, such as "[{...}, {...}]", rather than a JSON array.
                    if(result != null && callbackContext != null) {
                        callbackContext.success(result.toString());
                    }
                } catch (JSONException e) {
                    callbackContext.error("JSON Error");
                }
                return true;
            case "voidOrRefundPayment":
                // Parsed outside any try, so a missing voidData or transactionType throws
                // JSONException out of execute.
                JSONObject voidOrRefundObj = args.getJSONObject(0);
                String voidData = voidOrRefundObj.getString("voidData");
                String transactionType = voidOrRefundObj.getString("transactionType");
                PaymentActivity pc = PaymentActivity.getInstance();
                // Runs on the calling thread, unlike the sale requests.
                pc.voidPayment(voidData, transactionType, callbackContext);
                return true;
            case "sendToUSBLinePrinter":
                try {
                    // Only reading the first element can throw here; the helper catches its own
                    // JSON and I/O errors.
                    this.printOnUSBLinePrinter(args.getJSONObject(0), callbackContext);

                } catch (JSONException e) {
                    callbackContext.error("Error");
                }
                return true;
            case "checkPrinterStatus":
                JSONObject sendCheckPrinterObject = args.getJSONObject(0);
                // ipAddress is required; the status check runs on the thread pool because opening
                // the socket blocks until it connects or fails.
                final String ipAddress = sendCheckPrinterObject.getString("ipAddress");
                LingaCommonActivity lingaCommonActivity = new LingaCommonActivity();
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        lingaCommonActivity.checkPrinterStatus(ipAddress, callbackContext);
                    }
                });
                return true;
            case "closeDevice":
                try {

                    JSONObject closeMPPGDevice = args.getJSONObject(0);
                    boolean isManualClose = false;
                    if (closeMPPGDevice.has("isManualClose")) {
                        isManualClose = closeMPPGDevice.getBoolean("isManualClose");
                    }
                    PaymentActivity activity= PaymentActivity.getInstance();
                    // An effectively final copy is needed because isManualClose is reassigned
                    // above and the runnable captures it.
                    boolean finalIsManualClose = isManualClose;
                    cordova.getThreadPool().execute(new Runnable() {
                        public void run() {
                            activity.closeDevice(callbackContext, finalIsManualClose);
                        }
                    });
                } catch (Exception e) {
                    // Catches only failures while reading arguments or queueing the task;
                    // exceptions inside closeDevice happen later on the pool thread and are not
                    // seen here.
                    callbackContext.error("ERROR DEVICE");
                }
                return true;
            case "printerTheCommands":
                try {
                    this.context = cordova.getActivity().getApplicationContext();
                    printerTheCommands(args.getJSONObject(0), callbackContext);
                } catch (JSONException e) {
                    callbackContext.error("JSON Error");
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Rejects a null or empty paymentXML with an error callback; otherwise the XML and edynamoInfo
     * go to PaymentActivity, which answers the callback.
     */
    private void capturePayment(String paymentXML, CallbackContext callbackContext, Context context, JSONObject edynamoInfo) throws JSONException {
        if (paymentXML != null && paymentXML.length() > 0) {
            PaymentActivity pc = PaymentActivity.getInstance();
            pc.capturePayment(paymentXML, callbackContext, edynamoInfo);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    /**
     * The work is started asynchronously, so the catch covers only creating and launching the
     * task; failures while printing do not reach callbackContext, and no success is sent from
     * here.
     */
    private void printerTheCommands(JSONObject jsonObject, CallbackContext callbackContext) throws JSONException {
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                this.context = cordova.getActivity().getApplicationContext();
                LingaCommonActivity lingaCommonActivity = new LingaCommonActivity();
                lingaCommonActivity.printerTheCommands(context, jsonObject);
            } catch (Exception e) {
                callbackContext.error(e.getMessage());
            }
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    // setAddress
    private void setAddress(JSONObject jsonObject, CallbackContext callbackContext, Context context) throws JSONException {
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                this.callBack = callbackContext;
                // The "check" object is turned back into text and parsed by Gson into MagtekCheck;
                // keys absent from it keep the constructor's defaults of "" and false, and a
                // missing "check" key lands in the catch with the JSONException message.
                JSONObject parentOrderReq = jsonObject.getJSONObject("check");
                Gson gson = new Gson();
                MagtekCheck ticket = gson.fromJson(parentOrderReq.toString(), MagtekCheck.class);
                PaymentActivity activity = PaymentActivity.getInstance();
                activity.initializePayment(context, ticket, callbackContext);
            } catch (Exception e) {
                callbackContext.error(e.getMessage());
            }
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    // openDevice
    private void openDevice(JSONObject jsonObject, CallbackContext callbackContext, Context context) throws JSONException {
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                PaymentActivity activity = PaymentActivity.getInstance();
                // Any exception thrown synchronously by openDevice is reported with its message.
                activity.openDevice(jsonObject, context, callbackContext);
            } catch (Exception e) {
                callbackContext.error(e.getMessage());
            }
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    /**
     * Same check parsing as setAddress, but the ticket goes to processEMV and callBack is left
     * unchanged.
     */
    private void processEMV(JSONObject jsonObject, CallbackContext callbackContext, Context context) {

        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                JSONObject parentOrderReq = jsonObject.getJSONObject("check");
                Gson gson = new Gson();
                MagtekCheck ticket = gson.fromJson(parentOrderReq.toString(), MagtekCheck.class);
                PaymentActivity activity = PaymentActivity.getInstance();
                activity.processEMV(context, ticket, callbackContext);
            } catch (Exception e) {
                callbackContext.error(e.getMessage());
            }
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    /**
     * The object only has to be non-null and non-empty; its keys are not read.
     */
    private void cancelTransaction(JSONObject jsonObject, CallbackContext callbackContext, Context context) {

        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                PaymentActivity activity = PaymentActivity.getInstance();
                activity.cancelTransaction(callbackContext);
            } catch (Exception e) {
                if (callbackContext != null)
                    callbackContext.error(e.getMessage());
            }
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    /**
     * Writes printData as text to the character device /dev/usblp0 through FileWriter, which
     * encodes with the platform default charset; success is sent only after the writer has closed.
     */
    private void printOnUSBLinePrinter(JSONObject jsonData, CallbackContext callbackContext) {
        if (jsonData != null && jsonData.length() > 0) {
            try {
                String printData = jsonData.getString("printData");
                FileWriter fw = new FileWriter("/dev/usblp0");
                try {
                    fw.write(printData);
                } finally {
                    fw.close();
                }
                callbackContext.success("Succesfully printed on POSIFLEX");
            } catch (UnknownHostException ex) {
                callbackContext.error("file not found");
            } catch (IOException ex) {
                callbackContext.error("File not found");
            } catch (JSONException ex) {
                // A missing printData key reports the same text as an I/O failure.
                callbackContext.error("File not found");
            }
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }


}
