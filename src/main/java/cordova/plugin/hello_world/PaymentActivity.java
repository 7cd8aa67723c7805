/*
 * Connects to a card reader through the MTSCRA SDK and reports card data, reader events and
 * payment-gateway replies to Cordova JavaScript callbacks. A swipe or EMV call stores its callback
 * and mode, then initializeTransaction either starts work on a reader that is already connected or
 * opens a new one. Reader events arrive as Handler messages, which SCRAHandlerCallback routes to
 * the On* methods. Those methods build sale-request XML and return it to JavaScript, which passes
 * it back to sendSaleRequest or sendEmvSaleRequest for an asynchronous OkHttp post; void and
 * capture post the same way. callbackContext receives each operation's final result,
 * emvStatusCallback carries kept-alive display messages and spinner-close signals, and
 * deviceStatus receives connection states. The pending, ARQC and cancel flags decide which reader
 * event finishes the current operation.
 */
package cordova.plugin.hello_world;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.magtek.mobile.android.mtlib.IMTCardData;
import com.magtek.mobile.android.mtlib.MTCardDataState;
import com.magtek.mobile.android.mtlib.MTConnectionState;
import com.magtek.mobile.android.mtlib.MTConnectionType;
import com.magtek.mobile.android.mtlib.MTDeviceConstants;
import com.magtek.mobile.android.mtlib.MTSCRA;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity  {

    private static final String TAG = "PaymentActivity:";
    public  CardInfo cardInfo;
    /**
     * Request data from the latest swipe or EMV call. It is read when the sale XML is built and
     * when gateway replies are parsed, and the reply parsing substitutes empty strings while it is
     * null.
     */
    private MagtekCheck initializeData;
    /**
     * Last state passed to sendStatusToPOS, stored even when no status callback is registered.
     */
    private  MTConnectionState m_connectionState = MTConnectionState.Disconnected;
    /**
     * Created together with m_scra and set to null together with it on Disconnected or Error.
     */
    private Handler m_scraHandler;
    private  MTSCRA    m_scra;
    /**
     * Card-type byte passed to startTransaction, set by setConnectionType: 0x07 for USB or
     * BLEEMVT, 0x02 for BLEEMV.
     */
    private  byte      cardType;
    /**
     * Callback of the current swipe, EMV or open request, which receives that request's final
     * success or error. Some paths set it to null after answering, so later reader events only
     * close the spinner instead of answering again.
     */
    private CallbackContext callbackContext;
    /**
     * Set by getEMVProcessStatus. Display messages go to it as kept OK results and spinner-close
     * signals as kept ERROR results.
     */
    private CallbackContext emvStatusCallback;
    /**
     * Set by getDeviceStatus, and receives the Connected, Disconnected and Error states as kept
     * results.
     */
    private CallbackContext deviceStatus;
    /**
     * Stays BLEEMVT until setConnectionType runs. It must be set before a new MTSCRA is built,
     * because it is copied into the reader at creation.
     */
    private  MTConnectionType m_connectionType = MTConnectionType.BLEEMVT;
    /**
     * Single instance handed out by getInstance, so callbacks registered through one plugin call
     * are seen by the others.
     */
    private static PaymentActivity paymentActivity = null;
    /**
     * "SWIPE", "EMV" or "" (set by openDevice). It decides what initializeTransaction and the
     * Connected event start.
     */
    private String processType ;
    /**
     * Set by processEMV. On a new connection the EMV transaction waits for the first device
     * response, and this flag also skips the MSR and date setup in the Connected handler.
     */
    private boolean emvTransactionPending = false;
    /**
     * True after sendEmvSaleRequest and false after sendSaleRequest.
     */
    boolean isEMV = false;
    /**
     * Whole-number amount parsed from totalSaleAmountStr, then sent to the reader as 12 decimal
     * digits packed two per byte.
     */
    private int totalSaleAmount = 0;
    /**
     * True only for getCardDetails. In that mode a swipe returns the masked track-2 digits and
     * builds no sale request.
     */
    boolean isForGetCardNumber = false;
    /**
     * Cleared by processEMV and set by OnARQCReceived. OnTransactionResult uses it to separate a
     * transaction that ended before authorization from one that ended after it.
     */
    private  boolean isARQCReceived;
    /**
     * Set by cancelTransaction. The next ARQC, the 038D command result, or a transaction result
     * after the ARQC reports "Transaction cancelled" and clears the flag.
     */
    private boolean emvCancelClicked;
    /**
     * Card data is handled only while this is true, and it is cleared on first use, so further
     * swipes are ignored until a new swipe request.
     */
    private boolean swipeTransactionPending = false;

    /**
     * The MPPG gateway address: the published one unless the mppg.url system property points
     * elsewhere.
     */
    static String getGatewayUrl() {
        return System.getProperty("mppg.url", "https://mppg.magensa.net/v3/MPPGv3Service.svc");
    }

    /**
     * Lazily creates the shared instance on first call and returns the same object afterwards.
     */
    public static PaymentActivity getInstance(){
        if(paymentActivity == null){
            paymentActivity = new PaymentActivity();
        }
        return paymentActivity;
    }

    /**
     * Must be registered before a transaction for display messages and spinner closing to reach
     * JavaScript. sendMessageToDisplay and closeSpinner do nothing while it is null.
     */
    void getEMVProcessStatus(CallbackContext callbackContext){
        emvStatusCallback = callbackContext;
    }

     /**
      * Starts a swipe sale. The connection type is set first because initializeTransaction may
      * build a new MTSCRA from it, and the pending flag is raised before the reader can deliver
      * card data.
      */
     void initializePayment(Context context, MagtekCheck data, final CallbackContext swipeCallBack) {
         Log.i(TAG, "Plugin initialized... " );
         this.initializeData = data;
         setConnectionType(data.isTdynamo,  data.connectionType.equals("USB"));
         callbackContext = swipeCallBack;
         this.isForGetCardNumber = false;
         this.swipeTransactionPending = true;
         processType = "SWIPE";
         emvCancelClicked = false;
        initializeTransaction(context,data.deviceId);
    }

    /**
     * Starts an EMV sale. totalSaleAmountStr must be a decimal integer; otherwise parseInt throws
     * after the callback and request data are stored but before any pending flag or connection
     * changes.
     */
    public void processEMV(Context context, MagtekCheck data, final CallbackContext emvCallBack) {
        this.isARQCReceived = false;
        emvCancelClicked = false;
        this.initializeData = data;
        Log.i(TAG, "processEMV: Emv first callback ...." );
        setConnectionType(data.isTdynamo,  data.connectionType.equals("USB"));
        callbackContext = emvCallBack;
        totalSaleAmount = Integer.parseInt(data.totalSaleAmountStr);
        this.swipeTransactionPending = false;
        // On a new connection this defers startTransaction to OnDeviceResponse. On an existing
        // connection initializeTransaction clears it again and starts at once.
        this.emvTransactionPending = true;
        processType = "EMV";
        initializeTransaction(context,data.deviceId);
    }

    /**
     * With a connected reader, the requested process starts immediately and Connected is reported
     * by hand, because no state-change event will follow. Otherwise a new MTSCRA is opened, and
     * the work continues in OnDeviceStateChanged and OnDeviceResponse once the reader answers.
     */
    void initializeTransaction(Context context, String deviceAddress){
        if(m_scra != null){
            m_scra.clearBuffers();
        }
        // Reader already connected: start the requested process right away
        if(m_scra!= null && m_scra.isDeviceConnected() ){
            m_scra.clearBuffers();
           if(processType.equals("SWIPE")){
               setLED(true);
               setMSRForTdynamo();
           }else{
               // Cleared before starting, so a later OnDeviceResponse does not start a second
               // transaction.
               emvTransactionPending = false;
               processEMVTransaction();
           }

            sendStatusToPOS(MTConnectionState.Connected);
            return;
        }

        // Otherwise open a new connection to the reader
        if(m_scra == null || m_scra.isDeviceConnected() == false){
            // The Handler is built with only a Callback, so it binds to the calling thread's
            // Looper, and every reader event is handled on that thread.
            m_scraHandler = new Handler(new SCRAHandlerCallback());
            m_scra = new MTSCRA(context, m_scraHandler);
            m_scra.clearBuffers();
            m_scra.setConnectionType(m_connectionType);
            m_scra.setAddress(deviceAddress);
            // Connection retry is enabled; failures still surface as Disconnected or Error states.
            m_scra.setConnectionRetry(true);
            m_scra.openDevice();
        }
    }

    /**
     * Sends startTransaction with the amount and the card type from setConnectionType. The reader
     * answers through Handler messages: 205 for the command result, 200 and 201 for status and
     * display text, 203 for the ARQC and 204 for the final result.
     */
    void processEMVTransaction(){
        if(m_scra.isDeviceConnected() == false){
            return;
        }
        if(m_scra!= null && m_scra.isDeviceConnected() ){

            // Example: 1234 formats to "000000001234" and packs to 00 00 00 00 12 34. An int has
            // at most 10 digits, so the 12-digit field always fits.
            byte amount[] = hexStringToByteArray(String.format(Locale.US,"%012d",  totalSaleAmount));
            // The six-byte other amount matches the width of the amount field and is all zeros.
            byte amountOther[] = new byte[6]; // amount other
            amountOther[0] = (byte) 0x00;
            amountOther[1] = (byte) 0x00;
            amountOther[2] = (byte) 0x00;
            amountOther[3] = (byte) 0x00;
            amountOther[4] = (byte) 0x00;
            amountOther[5] = (byte) 0x00;
            byte transactionType = (byte) 0x00;
            byte optns[] = new byte[2];
            optns[0] = (byte) 0x08;
            optns[1] = (byte) 0x40;

            Log.i(TAG, "EMV startTransaction called");
            m_scra.startTransaction((byte) 0x78, cardType, (byte) 0x80, amount, transactionType, amountOther, optns, (byte) 0x00);
        }
    }

   /**
    * Swipe that only reads the card number. Unlike the sale calls, it leaves initializeData and
    * emvCancelClicked unchanged.
    */
   void getCardDetails(Context context,String deviceAddress, CallbackContext swipeCallBack,boolean isTdynamo, String connectionType){
       Log.i(TAG, "Plugin initialized for GET CARD DETAILS... " );
       setConnectionType(isTdynamo,  connectionType.equals("USB"));
       callbackContext = swipeCallBack;
       this.isForGetCardNumber = true;
       this.swipeTransactionPending = true;
       processType = "SWIPE";
       initializeTransaction(context,deviceAddress);
    }

    /**
     * Does nothing when no reader object exists.
     */
    private void setLED(boolean isOn) {
        if (m_scra != null) {
            if (isOn) {
                m_scra.sendCommandToDevice(MTDeviceConstants.SCRA_DEVICE_COMMAND_STRING_SET_LED_ON);
            } else {
                m_scra.sendCommandToDevice(MTDeviceConstants.SCRA_DEVICE_COMMAND_STRING_SET_LED_OFF);
            }
        }
    }

    /**
     * Returns the SDK's result, or 9 when no reader object exists.
     */
    private int sendCommand(String cmd)
    {
        int returnValue = 9;
        if (m_scra != null) {
            returnValue = m_scra.sendCommandToDevice(cmd);
        }
        return returnValue;
    }

    /**
     * Same as sendCommand, but uses the SDK's extended-command path.
     */
    private int sendExtendedCommand(String cmd)
    {
        int returnValue = 9;
        if (m_scra != null) {
            returnValue = m_scra.sendExtendedCommand(cmd);
        }
        return returnValue;
    }

    /**
     * Called when a response received from device
     */
    protected void OnDeviceResponse (String response) {
        // Only the first device response after processEMV starts the EMV transaction. The flag is
        // cleared first so that later responses cannot start it again.
        if(emvTransactionPending == true){
            emvTransactionPending = false;
            processEMVTransaction();
        }
    }

    void OnDeviceExtendedResponse(String deviceResponse){
        Log.i(TAG, "OnDeviceExtendedResponse" + deviceResponse);
    }


    /**
     * Only logs the state; card data itself arrives separately through OnCardDataReceived.
     */
    private void OnCardDataStateChanged (MTCardDataState state) {

        switch(state) {
            case DataNotReady: {
                Log.d(TAG,"Data is not ready");
                break;
            }
            case DataReady: {
                Log.d(TAG,"Data is ready");
                break;
            }
            case DataError: {
                Log.d(TAG,"There was was an error reading the card data");
                break;
            }
        }
    }

    /**
     * Called when the card reader device state changed
     */
    private void OnDeviceStateChanged(MTConnectionState state) {
        // Every state is stored, and the terminal ones are forwarded, before any handling below.
        sendStatusToPOS(state);
        switch(state){
            case Connected: {
                setLED(true);
                // The MSR commands and the date/time command are sent only on BLEEMVT with no EMV
                // transaction waiting. On USB or BLEEMV the Connected event only turns the LED on.
                if(m_connectionType == MTConnectionType.BLEEMVT &&
                        emvTransactionPending == false){
                    if(processType.equals("SWIPE")){
                        setMSRForTdynamo();
                    }
                    sendSetDateTimeCommand();
                }
                break;
            }
            case Connecting : {

                if (m_scra.isDeviceConnected()) {
                    Log.i(TAG, "OnDeviceStateChanged: device is connecting .....");
                }
                break;
            }
            case Disconnected : {
                Log.i(TAG, "OnDeviceStateChanged: device disconnected");
                // Dropping the reader and handler makes the next request open a new connection.
                // The current operation's callback receives "Device disconnected".
                if(m_scra != null){
                    m_scra = null;
                    m_scraHandler = null;
                }
                handlingCallBackError(callbackContext,"Device disconnected");
                break;
            }
            case Disconnecting: {
                Log.i(TAG, "OnDeviceStateChanged: device is disconnect.. ");
                break;
            }
            // The error is reported before the reader is closed and dropped, so the current
            // operation is answered even if closing fails.
            case Error : {
                Log.i(TAG, "OnDeviceStateChanged: device error");
                handlingCallBackError(callbackContext,"Device Error");
                if(m_scra != null) {
                    m_scra.clearBuffers();
                    m_scra.closeDevice();
                    m_scra = null;
                    m_scraHandler = null;
                }
                break;
            }
        }

    }

    /**
     * Only Connected, Disconnected and Error reach JavaScript; Connecting and Disconnecting are
     * only stored. The result is kept so the same callback can receive later states.
     */
    private void sendStatusToPOS(MTConnectionState status) {
        m_connectionState = status;
        if(status == null || deviceStatus == null){
            return;
        }
        if(status == MTConnectionState.Connected || status == MTConnectionState.Disconnected || status == MTConnectionState.Error) {
            PluginResult result = new PluginResult(PluginResult.Status.OK, String.valueOf(status));
            result.setKeepCallback(true);
            deviceStatus.sendPluginResult(result);
        }
    }



    /**
     * Handles a swipe only while one is pending. It validates the card number and, for a sale, the
     * track 2 and service code, then copies the reader's values into MscraObj. It returns either a
     * sale request or just the card JSON.
     */
    private void OnCardDataReceived(IMTCardData cardData){
        if(swipeTransactionPending == false){
            return;
        }
        swipeTransactionPending = false;
        String cardNumber = "";
        if(isForGetCardNumber){
             // Keeps only the digits of the masked track 2, including those after the separator.
             // For example, ";123456=789?" becomes "123456789".
             cardNumber = cardData.getTrack2Masked().replaceAll("[^0-9]", "");
        }
        else {
            cardNumber = m_scra.getCardPAN();
        }
        // An empty number fails the request, naming an access card or a credit card according to
        // the mode.
        if(cardNumber.isEmpty()){
            String displayMessage = isForGetCardNumber ? "Access Card" : "Credit Card";
            handlingCallBackError(callbackContext,"Card Swipe Error (or) Unable to read " + displayMessage);
            return;
        }
        // Sale swipes also need track 2 and a service code; card-number lookups do not.
        if((cardData.getTrack2().isEmpty() || cardData.getCardServiceCode().isEmpty())
                && isForGetCardNumber == false){
            handlingCallBackError(callbackContext,"Card Swipe Error (or) Unable to read Credit Card");
            return;
        }
        cardData.getTrackDecodeStatus().substring(2,4);

        // Every field comes from the reader except the PAN and its length, which come from the
        // number checked above.
        MscraObj scraObj = new MscraObj();
        scraObj.setKSN(m_scra.getKSN());
        scraObj.setMagnePrint(m_scra.getMagnePrint());
        scraObj.setMagnePrintStatus(m_scra.getMagnePrintStatus());
        scraObj.setCardName(m_scra.getCardName());
        scraObj.setCardPAN(cardNumber);
        scraObj.setCardPANLength(cardNumber.length());
        scraObj.setCardServiceCode(m_scra.getCardServiceCode());
        scraObj.setCardStatus(m_scra.getCardStatus());
        scraObj.setTrack1(m_scra.getTrack1());
        scraObj.setTrack2(m_scra.getTrack2());
        scraObj.setTrack3(m_scra.getTrack3());
        scraObj.setDeviceSerial(m_scra.getDeviceSerial());
        scraObj.setTrackDecodeStatus(m_scra.getTrackDecodeStatus());
        scraObj.setSDKVersion(m_scra.getSDKVersion());
        scraObj.setBatteryLevel(m_scra.getBatteryLevel());
        scraObj.setMaskedCardTrack1(m_scra.getTrack1Masked());

        Gson gson = new Gson();
        String cardData1 = gson.toJson(scraObj);
        final JSONObject dataObject = new JSONObject();
        try {
          // The sale path shows "Connecting Processor..." without a cancel button, then returns
          // the sale XML with the serialized card. sendSaleRequest accepts both of these values.
          if (isForGetCardNumber == false) {

              sendMessageToDisplay("Connecting Processor...",false);
              CardInfo cardInfo = getCardInfo(scraObj);
                String saleRequestXml = new MagtekXMlRequestBuilder().formSaleRequest(cardInfo,initializeData);
                dataObject.put("saleRequest", saleRequestXml);
                dataObject.put("processType", "SWIPE");
                dataObject.put("cardData", cardData1);
                if(callbackContext != null){
                    callbackContext.success(dataObject);
                }
            } else {
              // In card-number mode the card JSON is returned under the key "success".
              dataObject.put("success",cardData1);
              dataObject.put("processType", "SWIPE");
              if(callbackContext != null){
                  callbackContext.success(dataObject);
              }
          }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the reader's transaction-status code to text for the log. Data shorter than three bytes
     * makes substring throw, which SCRAHandlerCallback catches.
     */
    protected void OnTransactionStatus(byte data[])
    {
        String status = TLVParser.getHexString(data);
        String statusText = null;
        // the status code is the byte at hex positions 4-5 of the data
        status = status.substring(4, 6);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("00", "No transaction in progress");
        map.put("01", "Waiting for user to insert card");
        map.put("02", "Powering up the card");
        map.put("03", "Selecting the application");
        map.put("04", "Waiting user language selection");
        map.put("05", "Waiting user application selection");
        map.put("06", "Initiating application");
        map.put("07", "Reading application data");
        map.put("08", "Offline data authentication");
        map.put("09", "Process restrictions");
        map.put("0A", "Card holder verification");
        map.put("0B", "Terminal risk management");
        map.put("0C", "Terminal action analysiss");
        map.put("0D", "Generating first application cryptogram");
        map.put("0E", "Card action analysis");
        map.put("0F", "Online processing");
        map.put("10", "Waiting online processing response");
        map.put("11", "Waiting online processing response");
        map.put("12", "Transaction error");
        map.put("13", "Card Data Processed");
        map.put("14", "Transaction declined");
        map.put("15", "Transaction canceled by MSR Swipe");
        // Codes missing from the map give null text, which is only logged.
        statusText = map.get(status);
         Log.i(TAG, " OnTransactionStatus:" + statusText);
        // Code "00" (no transaction in progress) also cancels the transaction on the reader.
        if(status.equals("00")){
            if(m_scra != null)
            m_scra.cancelTransaction();
        }
    }

    /**
     * Called when a display message is received from the reader
     */
    protected void OnDisplayMessageRequest(byte [] data){
        String message = TLVParser.getTextString(data, 0);
        // The cancel button is offered for every message except "TRANSACTION TERMINATED". Empty
        // text is dropped by sendMessageToDisplay.
        sendMessageToDisplay(message, !message.equals("TRANSACTION TERMINATED"));
        Log.i(TAG, "Display message" + message);
    }

    /**
     * Called when an ARQC received from the card reader
     */
    protected void OnARQCReceived (byte[] tlv) {
        // Set first, even on the cancel path, so OnTransactionResult treats the transaction as
        // past authorization.
        isARQCReceived = true;
        // A pending cancel takes priority: the callback gets an error and no acquirer response is
        // sent to the reader.
        if(emvCancelClicked){
            emvCancelClicked = false;
            closeSpinner();
            if(callbackContext != null){
                callbackContext.error("Transaction cancelled");
            }
            return;
        }
        // A null TLV only closes the spinner, and the callback receives no result.
        if(tlv == null){
            closeSpinner();
            return;
        }
        List<HashMap<String, String>> tlvList = TLVParser.parseEMVData(tlv, true, "");
        String hexResponse = TLVParser.getHexString(tlv);

        // The card data tag DFDF4D is required. Without it the callback gets an error and is
        // cleared so the later transaction result cannot answer again, and the reader transaction
        // is cancelled.
        String cardNumberTagValue = TLVParser.getTagValue(tlvList,"DFDF4D");
        if(cardNumberTagValue == null){
            handlingCallBackError(callbackContext,"Invalid Card Number.");
            callbackContext = null;
            if(m_scra != null){
                m_scra.cancelTransaction();
            }
            return;
        }

       String ksnTagValue = TLVParser.getTagValue( tlvList,"DFDF56");
       byte[] ksn = null;
       ksn = TLVParser.getByteArrayFromHexString(ksnTagValue);

        String encryptionTypeTagValue = TLVParser.getTagValue( tlvList,"DFDF57");
        byte[] encrytionType = null;
        encrytionType = TLVParser.getByteArrayFromHexString(encryptionTypeTagValue);

        String authCode = TLVParser.getTagValue(tlvList,"DFDF25");
        byte[] authorizationCode = null;
        authorizationCode = TLVParser.getByteArrayFromHexString(authCode);

        // The reader always receives an approved response here, before the gateway has seen the
        // sale.
        byte []response =  buildAcquirerResponseFormat1(ksn,encrytionType, authorizationCode,true);
        setAcquirerResponse(response);

       MagtekEMVCardData emvCardData = new MagtekEMVCardData();
       // The tag value is decoded as text. If it contains '=', the part before it with digits only
       // is the PAN; for example "12345678=9012" gives "12345678".
       String cardData = TLVParser.getTextString(TLVParser.getByteArrayFromHexString(cardNumberTagValue), 0);
       String panNumber = cardData;
       if (cardData.contains("=")) {
            panNumber = cardData.split("=")[0];
            panNumber = panNumber.replaceAll("[^0-9]", "");
        }
        emvCardData.setCardNumber(panNumber);
        // The whole ARQC TLV, as hex, is sent as the encrypted data.
        emvCardData.encryptedREDData = hexResponse;
        emvCardData.encryptionType = encryptionTypeTagValue;
        emvCardData.ksn = ksnTagValue;
        emvCardData.numberOfPaddedBytes = "0";

        String emvMode = TLVParser.getTagValue( tlvList,"DFDF53");
        // MagStripe is chosen only on BLEEMVT when DFDF53 is present and not "00". Every other
        // connection type is always reported as EMV.
        if(m_connectionType == MTConnectionType.BLEEMVT && emvMode != null && emvMode.equals("00") == false){
            emvCardData.paymentMode = "MagStripe";
        }else {
            emvCardData.paymentMode = "EMV";
        }
        // The cardholder name is tag 5F20 decoded as text; the expiry is the raw hex of tag 5F24.
        String holderNameTag = TLVParser.getTagValue( tlvList,"5F20");
        String cardHolderName = TLVParser.getTextString(TLVParser.getByteArrayFromHexString(holderNameTag), 0);
        emvCardData.cardholderName = cardHolderName;

        String expTag = TLVParser.getTagValue( tlvList,"5F24");
        emvCardData.expDate = expTag;
        Gson gson = new Gson();
        String cardStringData = gson.toJson(emvCardData);

        // Builds the EMV sale XML; sendEmvSaleRequest accepts this XML and the card JSON.
        String emvSaleReques = new MagtekXMlRequestBuilder().formEMVSaleRequest(emvCardData, initializeData);
        JSONObject data = new JSONObject();

        try {
           data.put("emvSaleRequest", emvSaleReques);
            data.put("emvCardDataToString", cardStringData);
            data.put("processType", "EMV");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The spinner closes before the result is delivered.
        closeSpinner();
        if(callbackContext != null){
            callbackContext.success(data);
        }

        Log.i(TAG, "OnARQCReceived" );
    }

    private void OnEMVCommandResult(byte[] result){
        String resultHexCode = TLVParser.getHexString(result);
        // Results longer than 7 hex characters keep only their first two bytes. For example,
        // "03960000" becomes "0396", while a 3-byte "039600" stays whole and matches no entry.
        if(resultHexCode.length() > 7){
            resultHexCode = resultHexCode.substring(0,4);
        }
        String resultString = null;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("0000", "Success, the transaction process has been started");
        map.put("0381", "Failure, DUKPT scheme is not loaded");
        map.put("0382", "Failure, DUKPT scheme is loaded but all of its keys have been used");
        map.put("0383", "Failure, DUKPT scheme is not loaded (Security Level not 3 or 4)");
        map.put("0384", "Invalid Total Transaction Time field");
        map.put("0385", "Invalid Card Type field");
        map.put("0386", "Invalid Options field");
        map.put("0387", "Invalid Amount Authorized field");
        map.put("0388", "Invalid Transaction Type field");
        map.put("0389", "Invalid Cash Back field");
        map.put("038A", "Invalid Transaction Currency Code field");
        map.put("038B", "Invalid Selection Status");
        map.put("038C", "Invalid Selection Result");
        map.put("038D", "Failure, no transaction currently in progress");
        map.put("038E", "Invalid Reporting Option");
        map.put("038F", "Failure, transaction in progress, card already inserted");
        map.put("0390", "Device Has No Keys");
        map.put("0391", "Invalid Device Serial Number");
        map.put("0392", "Invalid Type of MAC field");
        map.put("0393", "Invalid Slot Number field");
        map.put("0394", "Invalid Operation field");
        map.put("0395", "Invalid Database Selector field");
        map.put("0396", "Invalid Date / Time data (Date / Time has not been set yet)");
        map.put("0397", "Invalid MAC");
        map.put("0398", "No Slots Available");
        map.put("0399", "Object Write Protected");
        map.put("039B", "Invalid CAPK Checksum");
        map.put("039C", "Invalid Configuration Identifier");
        resultString = map.get(resultHexCode);
        Log.i(TAG,"OnEMVCommandResult: "+resultString + "-----"+resultHexCode);
        // 0396 sends the date and time, waits one second on the thread that handles reader
        // messages, then fails the request with "Please Try again" so that it is retried.
        if(resultHexCode.equals("0396")){
            if(m_scra!= null) {
                int success = sendSetDateTimeCommand();
                try {
                    Thread.sleep(1000);
                    closeSpinner();
                    if(callbackContext != null){
                        callbackContext.error("Please Try again");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Log.i(TAG,"Date And Time set: "+success);
            }
        }else if(resultHexCode.equals("038D")){
            if(emvCancelClicked){
                emvCancelClicked = false;
                closeSpinner();
                if(callbackContext != null){
                    callbackContext.error("Transaction cancelled");
                }
                return;
            }
        }
    }

    /**
     * Copies the sale fields from MscraObj. The decode status, SDK version, battery level and
     * masked track 1 are not carried over.
     */
    private CardInfo getCardInfo(MscraObj scraObj) {
        CardInfo cardInfo = new CardInfo();
        cardInfo.setCardKSN(scraObj.getKSN());
        cardInfo.setCardMagnePrint(scraObj.getMagnePrint());
        cardInfo.setCardMagnePrintStatus(scraObj.getMagnePrintStatus());
        cardInfo.setCardName(scraObj.getCardName());
        cardInfo.setCardNo(scraObj.getCardPAN());
        cardInfo.setCardNoLength(scraObj.getCardPANLength());
        cardInfo.setCardServiceCode(scraObj.getCardServiceCode());
        cardInfo.setCardStatus(scraObj.getCardStatus());
        cardInfo.setCardTrack1(scraObj.getTrack1());
        cardInfo.setCardTrack2(scraObj.getTrack2());
        cardInfo.setCardTrack3(scraObj.getTrack3());
        cardInfo.setDeviceSerial(scraObj.getDeviceSerial());
        return cardInfo;
    }

    /**
     * Posts the swipe sale XML with a new default client. The callbacks run on an OkHttp worker
     * thread, and every failure path answers the callback and closes the spinner.
     */
    public void sendSaleRequest(String dataXml, final CallbackContext swipeCallBack, String cardObj) {
        Log.i(TAG, "sendSaleRequest: Swipe Third request called.." );
        isEMV = false;
        OkHttpClient client = new OkHttpClient();
        RequestBody bodyRequest = RequestBody.create(MediaType.parse("text/xml"), dataXml);

        Request request = new Request.Builder()
                .url(getGatewayUrl())
                .post(bodyRequest)
                .addHeader("content-type", "text/xml")
               .addHeader("soapaction", "http://www.magensa.net/MPPGv3/IMPPGv3Service/ProcessCardSwipe")
                .addHeader("cache-control", "no-cache")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                Log.i(TAG, "onFailure: Swipe Failure.." );
                handlingCallBackError(swipeCallBack,e.getMessage());
                closeSpinner();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    Log.i(TAG, "onResponse: successful SWIPE response");
                    // The body is read whole and handed to sendSwipeResponseToPOS together with
                    // the card JSON from OnCardDataReceived.
                    String responseFromAPI = getResponseFromAPI(response);
                    try {
                        sendSwipeResponseToPOS(responseFromAPI,swipeCallBack,cardObj,"SWIPE");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        swipeCallBack.error("Server error");
                        closeSpinner();
                    }
                }else{
                    Log.i(TAG, "onResponse: Magtech server error");
                    handlingCallBackError(swipeCallBack,"Server error");
                    closeSpinner();
                }
            }
        });
    }

    /**
     * Reads the body line by line and appends '\n' after each line, the last included, so line
     * endings are normalized. Bytes are decoded with the platform default charset.
     */
    private String getResponseFromAPI(Response response) throws IOException {
        InputStream in_s = response.body().byteStream();
        BufferedReader r = new BufferedReader(new InputStreamReader(in_s));
        StringBuilder total = new StringBuilder();
        for (String line; (line = r.readLine()) != null; ) {
            total.append(line).append('\n');
        }
        return total.toString();
    }

    /**
     * Parses the gateway XML into JSON using the gateway and process type from initializeData. It
     * answers with the raw reply, the card JSON, the process type and the parsed data. A
     * JSONException from parsing propagates to the caller, and a null callback gets nothing and
     * leaves the spinner open.
     */
    private void sendSwipeResponseToPOS(String responseFromAPI, CallbackContext swipeCallBack, String cardObj, String processType) throws JSONException {
        if(swipeCallBack != null){
            JSONObject dat = new JSONObject();
            MagtekXMLParser magtekXMLParser = new MagtekXMLParser();
            String processObject = initializeData != null ? initializeData.paymentGateWay : "";
            JSONObject jsonObj =  magtekXMLParser.parseXMLResponseForMagtek(responseFromAPI,processType,processObject,cardObj,initializeData != null ? initializeData.processType : "");
            String transactionMessage ="";
            // The transaction message is used only as the error text if building the result object
            // fails.
            if(jsonObj.has("transactionMessage")){
                transactionMessage = jsonObj.getString("transactionMessage");
            }
             try {
                dat.put("response", responseFromAPI);
                dat.put("cardData",cardObj);
                dat.put("processType",processType);
                dat.put("data", jsonObj);
                swipeCallBack.success(dat);
                 closeSpinner();

            } catch (JSONException e) {
                swipeCallBack.error(transactionMessage);
                closeSpinner();
            }
        }
    }

    /**
     * Used by void and capture: the raw body is returned as a success string, or nothing happens
     * when the callback is null.
     */
    private void parseResponse(Response response, CallbackContext swipeCallBack) throws IOException {
        Log.i(TAG, "parseResponse: Success callback");
        InputStream in_s = response.body().byteStream();
        BufferedReader r = new BufferedReader(new InputStreamReader(in_s));
        StringBuilder total = new StringBuilder();
        for (String line; (line = r.readLine()) != null; ) {
            total.append(line).append('\n');
        }
        String dataFromAPI = total.toString();
        if(swipeCallBack != null){
            sendResponseBackToPOS(dataFromAPI, swipeCallBack);
        }
    }

    /**
     * Builds the reader's acquirer response: a two-byte length, F9 with an inner length, three
     * tag-length-value fields, then a fixed block and the approval or decline code, with the rest
     * zero-filled. Example: a 10-byte KSN, a 1-byte type and no auth code give 39, padded by 1 and
     * plus 4, which is 44 bytes. Bytes 0 to 1 hold 42 and byte 3 holds 35, while the fields fill
     * bytes 4 to 34.
     */
    protected byte[] buildAcquirerResponseFormat1(byte[] ksn, byte[] encryptionType, byte[] authorizationCode, boolean approved) {
        int L1 = ksn != null ? ksn.length : 0;
        int L2 = encryptionType != null ? encryptionType.length : 0;
        int L3 = authorizationCode != null ? authorizationCode.length : 0;

        // Each length is stored in a single byte, so values above 255 wrap.
        byte[] L1Bytes = new byte[] {(byte) 0xDF, (byte) 0xDF, (byte) 0x54, (byte) L1};
        byte[] L2Bytes = new byte[] {(byte) 0xDF, (byte) 0xDF, (byte) 0x55, (byte) L2};
        byte[] L3Bytes = new byte[] {(byte) 0xDF, (byte) 0xDF, (byte) 0x25, (byte) L3};

        byte[] V4Bytes = new byte[] {(byte) 0xFA, (byte) 0x06, (byte) 0x70, (byte) 0x04};

        byte[] V5Bytes = new byte[] {(byte) 0x8A, (byte) 0x02, (byte) 0x30, (byte) 0x30}; // Approved if "00"
        byte[] V5aBytes = new byte[] {(byte) 0x8A, (byte) 0x02, (byte) 0x30, (byte) 0x35}; // Declined if "05"

        int totalTLVLength = L1 + 8 + 4;
        totalTLVLength += (L2 + 4);
        totalTLVLength += (L3 + 4);
        totalTLVLength += 4;
        totalTLVLength += 4;

        int V3Byte = totalTLVLength - 4;

        // Pads the length counted so far up to a multiple of 8 before the final 4 bytes are added.
        int paddingNecessary = totalTLVLength % 8;
        int paddingByteLength = 0;
        if (paddingNecessary > 0) {
            paddingByteLength = 8 - paddingNecessary;
        }

        totalTLVLength += paddingByteLength + 4;

        int V2Byte = totalTLVLength - 2;

        byte[] responseBytes = new byte[totalTLVLength];

        responseBytes[0] = (byte) ((V2Byte >> 8) & 0xFF);
        responseBytes[1] = (byte) ((V2Byte >> 0) & 0xFF);

        responseBytes[2] = (byte) 0xF9;
        responseBytes[3] =(byte) V3Byte;

        int position = 4;
        System.arraycopy(L1Bytes, 0, responseBytes, position, 4);
        position += 4;
        if (ksn != null) {
            System.arraycopy(ksn, 0, responseBytes, position,ksn.length);
            position += ksn.length;
        }

        System.arraycopy(L2Bytes, 0, responseBytes, position, 4);
        position += 4;
        if (encryptionType!= null) {
            System.arraycopy(encryptionType, 0, responseBytes, position,encryptionType.length);
            position += encryptionType.length;
        }

        System.arraycopy(L3Bytes, 0, responseBytes, position, 4);
        position += 4;
        if (authorizationCode != null) {
            System.arraycopy(authorizationCode, 0, responseBytes, position,authorizationCode.length);
            position += authorizationCode.length;
        }

        System.arraycopy(V4Bytes, 0, responseBytes, position, 4);
        position += 4;
        if (approved == true) {
            System.arraycopy(V5Bytes, 0, responseBytes, position, 4);
        } else {
            System.arraycopy(V5aBytes, 0, responseBytes, position, 4);
        }
        return responseBytes;
    }

    /**
     * Ignored when there is no reader or no response. The SDK's return value is only logged.
     */
    public void setAcquirerResponse(byte[] response) {
        if (m_scra != null) {
            if (response != null) {
                Log.i(TAG, "setAcquirerResponse" + String.valueOf(m_scra.setAcquirerResponse(response)));
            }
        }
    }

    private void OnTransactionResult(byte[] result){

        // the TLV data starts after the first 3 bytes
        int offset = 3;
        // Results of 3 bytes or fewer are ignored completely, and the LED stays as it was.
        int length = result.length - offset;
        if (length > 0)
        {
            byte[] tlv = new byte[length];
            System.arraycopy(result, offset, tlv, 0, length);

            List<HashMap<String, String>> tlvList = TLVParser.parseEMVData(tlv, false, "");
            // DFDF1A carries the result code. Codes not in the map give null text.
            String status = TLVParser.getTagValue( tlvList,"DFDF1A");

            String statusMessage = null;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("00", "Approved");
            map.put("01", "Declined");
            map.put("02", "Error");
            map.put("10", "Cancelled by Host");
            map.put("1E", "Manual Selection Cancelled by Host");
            map.put("1F", "Manual Selection Timeout");
            map.put("21", "Waiting for Card Cancelled by Host");
            map.put("22", "Waiting for Card Timeout");
            map.put("23", "Cancelled by Card Swipe (MSR Only)");
            map.put("FF", "Chip Error");
            statusMessage = map.get(status);
            Log.i(TAG, "OnTransactionResult"+statusMessage + status);
            // Without an ARQC, the transaction ended before authorization, so the callback gets
            // the mapped text or "Unknown Error" and is cleared. A cancel made before the ARQC is
            // therefore reported with the reader's text, not "Transaction cancelled".
            if(isARQCReceived == false){
                emvCancelClicked = false;
                if(statusMessage == null || statusMessage.length() <= 0){
                    statusMessage = "Unknown Error";
                }
                closeSpinner();
                if(callbackContext != null){
                    handlingCallBackError(callbackContext,statusMessage);
                    callbackContext = null;
                }

            }else{
                // After an ARQC the sale was already answered, so only a pending cancel is
                // reported.
                if(emvCancelClicked){
                    emvCancelClicked = false;
                    if(callbackContext != null){
                        handlingCallBackError(callbackContext,"Transaction cancelled");
                        callbackContext = null;
                    }

                }
            }

            setLED(false);
        }

    }

    /**
     * Same flow as sendSaleRequest but uses the EMV SOAP action and different error texts. The LED
     * is switched off right after queuing, without waiting for the reply.
     */
    public void sendEmvSaleRequest(String dataXml, final CallbackContext swipeCallBack, String emvCardDataToString) {
        Log.i(TAG, "sendEvmSaleRequest: API called ..." );
        isEMV = true;
        OkHttpClient client = new OkHttpClient();
        RequestBody bodyRequest = RequestBody.create(MediaType.parse("text/xml"), dataXml);

        Request request = new Request.Builder()
                .url(getGatewayUrl())
                .post(bodyRequest)
                .addHeader("content-type", "text/xml")
                .addHeader("soapaction", "http://www.magensa.net/MPPGv3/IMPPGv3Service/ProcessEMVSRED")
                .addHeader("cache-control", "no-cache")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                Log.i(TAG, "onFailure: Evm " + e.getMessage() );
                handlingCallBackError(swipeCallBack,e.getMessage());
                closeSpinner();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    Log.i(TAG, "onResponse: EMV Successful response");
                    String responseFromAPI = getResponseFromAPI(response);
                    try {
                        sendSwipeResponseToPOS(responseFromAPI,swipeCallBack,emvCardDataToString,"EMV");
                    } catch (JSONException e) {
                        swipeCallBack.error("Server Error");
                        closeSpinner();
                        e.printStackTrace();
                    }
                }else{
                    Log.i(TAG, "onResponse: Evm Server Error");
                    handlingCallBackError(swipeCallBack,"Emv Server Error");
                    closeSpinner();
                }
            }
        });

        if(m_scra != null) {
            setLED(false);
        }
    }


    /**
     * Builds the extended command from local time, with each value as two lowercase hex digits.
     * For example, month 3, day 5, 14:07:09 becomes "03050e0709" followed by "00" and the year
     * offset. Returns 0 when there is no reader.
     */
    private int sendSetDateTimeCommand()
    {
        int returnValue = 0;
        Calendar currentDate = Calendar.getInstance();
        int month = currentDate.get(Calendar.MONTH) + 1;
        int day = currentDate.get(Calendar.DAY_OF_MONTH);
        int hour = currentDate.get(Calendar.HOUR_OF_DAY);
        int minute = currentDate.get(Calendar.MINUTE);
        int second = currentDate.get(Calendar.SECOND);
        // The year is sent as its offset from the base year in the code.
        int year = currentDate.get(Calendar.YEAR) - 2008;
        String commandText = "030C00180000000000000000000000000000000000" + String.format("%1$02x%2$02x%3$02x%4$02x%5$02x00%6$02x", month,day,hour,minute,second,year);

        if(m_scra != null) {
            returnValue=sendExtendedCommand(commandText);
        }
        return returnValue;
    }

    /**
     * Parses the void JSON into VoidObj, builds XML with the proxy key and posts it with 30-second
     * timeouts. Any exception while setting up, such as bad JSON, reaches the callback as an
     * error.
     */
    public void voidPayment(String voidRequest, String proxyKey, final CallbackContext voidCallBack) {
        try {
            Gson gson = new Gson();
            VoidObj voidObj = gson.fromJson(voidRequest,VoidObj.class);
            String dataXml = new MagtekXMlRequestBuilder().voidPaymentRequest(voidObj,proxyKey);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();
            RequestBody bodyRequest = RequestBody.create(MediaType.parse("text/xml"), dataXml);
            // One gateway name selects the ReferenceID action; any other name selects Token.
            String soapActionValue = voidObj.getPaymentGateWay().equals("TSYS") ? "ReferenceID" : "Token";
            soapActionValue = "http://www.magensa.net/MPPGv3/IMPPGv3Service/Process"+soapActionValue;
            Request request = new Request.Builder()
                    .url(getGatewayUrl())
                    .post(bodyRequest)
                    .addHeader("content-type", "text/xml; charset=utf-8")
                    .addHeader("SOAPAction", soapActionValue)
                    .addHeader("cache-control", "no-cache")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    call.cancel();
                    Log.i(TAG, "onFailure: void Failure.." );
                    handlingCallBackError(voidCallBack,e.getMessage());

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response.isSuccessful()){
                        Log.i(TAG, "onResponse: successful void response");
                        parseResponse(response,voidCallBack);
                    }else{
                        Log.i(TAG, "onResponse: Magtech server error");
                        handlingCallBackError(voidCallBack,"SERVER ERROR");
                    }
                }
            });

        } catch (Exception e) {
            handlingCallBackError(voidCallBack,e.getMessage());
        }
    }

    /**
     * Posts prepared XML with 30-second timeouts. A non-success reply reports the HTTP reason
     * phrase rather than a fixed text.
     */
    public void capturePayment(String dataXml, final CallbackContext captureCallBack, JSONObject jsonObject) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();
            RequestBody bodyRequest = RequestBody.create(MediaType.parse("text/xml"), dataXml);
            // A missing paymentGateWay key throws JSONException, and the catch below answers it.
            String soapActionValue = jsonObject.getString("paymentGateWay").equals("TSYS") ? "ReferenceID" : "Token";
            soapActionValue = "http://www.magensa.net/MPPGv3/IMPPGv3Service/Process"+soapActionValue;
            Request request = new Request.Builder()
                    .url(getGatewayUrl())
                    .post(bodyRequest)
                    .addHeader("content-type", "text/xml")
                    .addHeader("soapaction", soapActionValue)
                    .addHeader("cache-control", "no-cache")
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    call.cancel();
                    Log.i(TAG, "onFailure: void Failure.." );
                    handlingCallBackError(captureCallBack,e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response.isSuccessful()){
                        Log.i(TAG, "onResponse: successful void response");
                        parseResponse(response,captureCallBack);
                    }else{
                        Log.i(TAG, "onResponse: Magtech server error");
                        handlingCallBackError(captureCallBack,response.message());
                    }
                }
            });

        } catch (Exception e) {
            handlingCallBackError(captureCallBack,e.getMessage());
        }
    }

    /**
     * Clears both pending flags so that late card data or device responses start nothing. With a
     * reader, closeCallback receives no result; it is used only for the "CLOSED DEVICE" error when
     * there is no reader.
     */
    public void closeDevice(CallbackContext closeCallback,boolean shouldClose) {
        swipeTransactionPending = false;
        emvTransactionPending = false;
        if(m_scra != null){
            m_scra.cancelTransaction();
            m_scra.clearBuffers();
            setLED(false);
            if(shouldClose){
                m_scra.closeDevice();
            }
        } else{
            handlingCallBackError(closeCallback,"CLOSED DEVICE");
        }
    }

    /**
     * Opens or confirms the reader without starting a transaction. Because processType is empty,
     * the Connected handler on BLEEMVT sends only the date and time. The open callback becomes
     * callbackContext, so disconnect and error events reach it.
     */
    public void openDevice(JSONObject jsonObject, Context context, CallbackContext deviceIdCallback) throws JSONException {
        processType = "";
        callbackContext = deviceIdCallback;
        // A missing key throws JSONException to the caller after processType and callbackContext
        // have already changed.
        String deviceId = jsonObject.getString("deviceId");
        boolean connectionType = jsonObject.getBoolean("isForUSB");
        boolean isTdynamo = jsonObject.getBoolean("isTdynamo");
        setConnectionType(isTdynamo,connectionType);

        // An already connected reader gets the date and time and a Connected status;
        // deviceIdCallback itself receives nothing here.
        if(m_scra!= null && m_scra.isDeviceConnected() ){
            sendSetDateTimeCommand();
            sendStatusToPOS(MTConnectionState.Connected);
            return;
        } else {
            m_scraHandler = new Handler(new SCRAHandlerCallback());
            m_scra = new MTSCRA(context, m_scraHandler);
            m_scra.setConnectionType(m_connectionType);
            m_scra.setAddress(deviceId);
            m_scra.setConnectionRetry(true);
            m_scra.openDevice();
        }
    }

    /**
     * Routes reader messages by msg.what and casts msg.obj to each handler's type. Any exception
     * in a handler is printed and swallowed, codes not listed are ignored, and returning true
     * marks every message as handled.
     */
    private class SCRAHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    /*
                     * State of connection to reader has changed
                     */
                    case 0:
                        OnDeviceStateChanged((MTConnectionState) msg.obj);
                        break;
                        /*
                         * State of the card data has changed
                         */
                    case 1:
                        OnCardDataStateChanged((MTCardDataState) msg.obj);
                        break;
                        /*
                         * Received card data
                         */
                    case 2:
                        OnCardDataReceived((IMTCardData) msg.obj);
                        break;
                    /*
                    Received transaction status
                     */
                    case 200: OnTransactionStatus((byte[])msg.obj); break;
	           /*Received Display message
		        */
                    case 201: OnDisplayMessageRequest((byte[]) msg.obj); break;
		        /*Receive Response of command
		        */
                    case 3: OnDeviceResponse((String) msg.obj); break;
		         /*Received ARQC
		         */
                    case 203: OnARQCReceived((byte[]) msg.obj); break;
		        /*Received Extended Response
		        */
                    case 206: OnDeviceExtendedResponse((String) msg.obj); break;
		        /*EMV command result
		        */
                    case 205: OnEMVCommandResult((byte[]) msg.obj); break;
                    /*
                    EMV transaction result
                     */
                    case 204: OnTransactionResult((byte[]) msg.obj); break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }
    }

    /**
     * The callback must not be null; parseResponse checks this before calling.
     */
    void sendResponseBackToPOS(String response, CallbackContext swipeCallBack){
        swipeCallBack.success(response);
        closeSpinner();
    }

   /**
    * Converts pairs of hex digits to bytes, for example "001234" to 00 12 34. An odd-length string
    * makes charAt throw on the last pair.
    */
   private byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Marks the cancel so that the operation's own callback later receives "Transaction cancelled"
     * from OnARQCReceived, OnEMVCommandResult or OnTransactionResult. cancelPayment is answered at
     * once.
     */
    public void cancelTransaction(CallbackContext cancelPayment) throws InterruptedException {
        swipeTransactionPending = false;
        emvTransactionPending = false;
        emvCancelClicked = true;
        if(m_scra != null) {
            int status = m_scra.cancelTransaction();
            m_scra.clearBuffers();
            setLED(false);
            Log.i(TAG, "cancelTransaction()" + String.valueOf(status));
            if(cancelPayment != null){
                cancelPayment.success("Transaction cancelled");
            }
        }else{
            if(cancelPayment != null){
                cancelPayment.error("Transaction Cancelled");
            }
            closeSpinner();
        }
    }

    /**
     * Accepts a null callback. The spinner is closed in every case.
     */
    void handlingCallBackError(CallbackContext callbackContext, String errorMessage){
        if(callbackContext != null){
            callbackContext.error(errorMessage);
        }
        closeSpinner();
    }

    /**
     * USB takes precedence over the isTdynamo flag.
     */
    private void setConnectionType(boolean isTdynamo, boolean isUSB){
        if(isUSB){
            m_connectionType = MTConnectionType.USB;
            cardType = 0x07;
            return;
        }
        if(isTdynamo){
            m_connectionType = MTConnectionType.BLEEMVT;
            cardType = 0x07;
        } else {
            m_connectionType = MTConnectionType.BLEEMV;
            cardType = 0x02;
        }
    }

    /**
     * Sends two reader commands on BLEEMVT and on USB, differing only in the last byte of the
     * second command; BLEEMV gets none.
     */
    void setMSRForTdynamo(){
        if(m_connectionType == MTConnectionType.BLEEMVT){
            sendCommand("580101");
            sendCommand("480101");
        } else if(m_connectionType == MTConnectionType.USB){
            sendCommand("580101");
            sendCommand("480100");
        }
    }

    /**
     * Null or empty text is dropped. The result is kept so the same callback can carry later
     * messages.
     */
    void sendMessageToDisplay(String message, boolean isDisplayCancelButton){
        if(message == null || message.length() <= 0){
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("transactionStatus",message);
            data.put("hasCancelButton",isDisplayCancelButton);
            if(emvStatusCallback != null){
                PluginResult result = new PluginResult(PluginResult.Status.OK, data);
                result.setKeepCallback(true);
                emvStatusCallback.sendPluginResult(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Status messages use success on this callback, so closing the spinner is signalled through
     * error. Both keep the callback for the messages that follow.
     */
    void closeSpinner(){
        if(emvStatusCallback != null){
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, "");
            result.setKeepCallback(true);
            emvStatusCallback.sendPluginResult(result);
        }
    }

    /**
     * Until a callback is registered, states are only stored in m_connectionState.
     */
    void getDeviceStatus(CallbackContext callbackContext){
        deviceStatus = callbackContext;
    }
}
