/*
 * Drives the card reader actions of the HelloWorld plugin through RecordingCallback, then acts on
 * the reader with MTSCRA.swipeCard, MTSCRA.insertCard or a direct OnARQCReceived call, and checks
 * each result that the callbacks receive. Status callbacks from getDeviceStatus and
 * getEMVProcessStatus are registered before the action that raises events, so the events have a
 * listener, and nextText takes them one at a time, checking the status of each. The static
 * PaymentActivity instance is cleared before every test, so reader state does not carry from one
 * test to the next.
 */
package cordova.plugin.hello_world;

import static cordova.plugin.RecordingCallback.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.magtek.mobile.android.mtlib.MTSCRA;

import cordova.plugin.RecordingCallback;

import org.apache.cordova.PluginResult.Status;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The card reader actions of HelloWorld, with the reader stand-in acted on as a person would. */
@RunWith(RobolectricTestRunner.class)
public class HelloWorldReaderTest {
    /**
     * In TRACK2 the four digits after "=" are followed by 101, and the sale request is expected to
     * carry 101 as its CVV.
     */
    static final String TRACK1 = "%B4111111111111111^DOE/JANE^2512101000000?";
    static final String TRACK2 = ";4111111111111111=25121010000000000000?";

    private HelloWorld plugin;

    @Before
    public void freshReader() {
        // paymentActivity is static, so clearing it keeps one test's connection or pending sale
        // from reaching the next test.
        ReflectionHelpers.setStaticField(PaymentActivity.class, "paymentActivity", null);
        plugin = RecordingCallback.start(new HelloWorld());
    }

    /**
     * The check given to initializeMagtek and processEMV. The tests expect totalSaleAmountStr 1250
     * and deviceId to come back inside the sale request XML.
     */
    static JSONObject check() throws Exception {
        return new JSONObject().put("deviceId", "AA:BB:CC:01").put("isTdynamo", true)
                .put("connectionType", "BLUETOOTH").put("customerCode", "C1").put("userName", "user")
                .put("passWord", "secret").put("totalSaleAmountStr", "1250").put("processorName", "TSYS - Pilot")
                .put("paymentGateWay", "TSYS").put("mcc", "5812").put("processType", "SALE")
                .put("customerTransactionId", "T-1");
    }

    @Test
    public void openDeviceReportsTheConnectionToTheStatusCallback() throws Exception {
        // Registered before openDevice so the connection event reaches this callback.
        RecordingCallback status = call(plugin, "getDeviceStatus", new JSONObject());
        call(plugin, "openDevice", new JSONObject().put("deviceId", "AA:BB:CC:01").put("isForUSB", false).put("isTdynamo", true));
        assertEquals("Connected", status.nextText(Status.OK));

        // Resets the reader and the plugin in the middle of the test, so the second openDevice
        // starts without a connection. With an empty deviceId and isForUSB true, the status
        // callback gets "Error" as an OK result, while an empty argument object is refused
        // outright.
        freshReader();
        status = call(plugin, "getDeviceStatus", new JSONObject());
        call(plugin, "openDevice", new JSONObject().put("deviceId", "").put("isForUSB", true).put("isTdynamo", false));
        assertEquals("Error", status.nextText(Status.OK));
        assertEquals("Expected one non-empty string argument.",
                call(plugin, "openDevice", new JSONObject()).nextText(Status.ERROR));
    }

    @Test
    public void initializeMagtekAnswersOneSwipeWithTheSaleRequest() throws Exception {
        RecordingCallback sale = call(plugin, "initializeMagtek", new JSONObject().put("check", check()));
        // The swipe comes after initializeMagtek, so the pending sale callback is the one that
        // answers it.
        MTSCRA.swipeCard(TRACK1, TRACK2);

        // The OK result is a JSON string, and cardData inside it is a second JSON string, so it is
        // parsed again.
        JSONObject answer = new JSONObject(sale.nextText(Status.OK));
        assertEquals("SWIPE", answer.getString("processType"));
        String request = answer.getString("saleRequest");
        assertTrue(request.contains("<mpp:ProcessCardSwipe>"));
        assertTrue(request.contains("<mpp1:Track2>" + TRACK2 + "</mpp1:Track2>"));
        assertTrue(request.contains("<mpp1:CVV>101</mpp1:CVV>"));
        assertTrue(request.contains("<mpp1:Amount>1250</mpp1:Amount>"));
        assertTrue(request.contains("<sys:value>AA:BB:CC:01</sys:value>"));
        JSONObject card = new JSONObject(answer.getString("cardData"));
        assertEquals("4111111111111111", card.getString("CardPAN"));
        assertEquals("DOE/JANE", card.getString("CardName"));

        assertEquals("Expected one non-empty string argument.",
                call(plugin, "initializeMagtek", new JSONObject()).nextText(Status.ERROR));
    }

    @Test
    public void getCardNumberReadsTheMaskedTrackAndRefusesAnUnreadableSwipe() throws Exception {
        JSONObject reader = new JSONObject().put("deviceId", "AA:BB:CC:01").put("isTdynamo", true);
        RecordingCallback lookup = call(plugin, "getCardNumverUsingEDynamo", reader);
        // An empty track 1 with track 2 ";6012345678=?" still gives the PAN 6012345678, the digits
        // between ";" and "=". The success field holds a nested JSON string.
        MTSCRA.swipeCard("", ";6012345678=?");
        JSONObject answer = new JSONObject(lookup.nextText(Status.OK));
        assertEquals("SWIPE", answer.getString("processType"));
        assertEquals("6012345678", new JSONObject(answer.getString("success")).getString("CardPAN"));

        lookup = call(plugin, "getCardNumverUsingEDynamo", reader);
        // When both tracks are empty, no card can be read and the lookup ends with the access card
        // error.
        MTSCRA.swipeCard("", "");
        assertEquals("Card Swipe Error (or) Unable to read Access Card", lookup.nextText(Status.ERROR));
    }

    @Test
    public void aSaleSwipeWithoutServiceCodeIsRefused() throws Exception {
        RecordingCallback sale = call(plugin, "initializeMagtek", new JSONObject().put("check", check()));
        // Track 2 has nothing after "=", so the sale is refused with the credit card error instead
        // of building a request.
        MTSCRA.swipeCard(TRACK1, ";4111111111111111=?");
        assertEquals("Card Swipe Error (or) Unable to read Credit Card", sale.nextText(Status.ERROR));
    }

    @Test
    public void processEmvStartsOnceConnectedAndAnswersTheArqc() throws Exception {
        RecordingCallback status = call(plugin, "getEMVProcessStatus", new JSONObject());
        // processEMV is called without openDevice, yet the first status message is still INSERT
        // CARD with a cancel button, so the reader is connected before the transaction starts.
        RecordingCallback sale = call(plugin, "processEMV", new JSONObject().put("check", check()));
        JSONObject message = new JSONObject(status.nextText(Status.OK));
        assertEquals("INSERT CARD", message.getString("transactionStatus"));
        assertTrue(message.getBoolean("hasCancelButton"));

        // The inserted card leads to the ARQC, and the sale callback answers with the card fields
        // in the nested emvCardDataToString JSON.
        MTSCRA.insertCard("4111111111111111", "DOE/JANE", "251231");

        JSONObject answer = new JSONObject(sale.nextText(Status.OK));
        assertEquals("EMV", answer.getString("processType"));
        assertTrue(answer.getString("emvSaleRequest").contains("<mpp1:PaymentMode>EMV</mpp1:PaymentMode>"));
        JSONObject card = new JSONObject(answer.getString("emvCardDataToString"));
        assertEquals("4111111111111111", card.getString("cardNumber"));
        assertEquals("DOE/JANE", card.getString("cardholderName"));
        assertEquals("251231", card.getString("expDate"));
        // After the answer, the status callback receives PLEASE WAIT, then an empty ERROR result,
        // then APPROVED, in exactly that order.
        assertEquals("PLEASE WAIT", new JSONObject(status.nextText(Status.OK)).getString("transactionStatus"));
        // The approved acquirer response went back to the reader, which ends the transaction.
        assertEquals("", status.nextText(Status.ERROR));
        assertEquals("APPROVED", new JSONObject(status.nextText(Status.OK)).getString("transactionStatus"));
    }

    @Test
    public void anArqcWithoutTheModeTagIsAnsweredAsEmv() throws Exception {
        RecordingCallback status = call(plugin, "getEMVProcessStatus", new JSONObject());
        RecordingCallback sale = call(plugin, "processEMV", new JSONObject().put("check", check()));
        // Takes the INSERT CARD message; this status callback is not checked after that.
        status.next();
        // The ARQC that insertCard sends, without its DFDF53 tag and with the lengths shortened to match.
        PaymentActivity.getInstance().OnARQCReceived(TLVParser.getByteArrayFromHexString("0051F94FDFDF560A3B2639B0000000000001"
                + "DFDF570180DFDF25083033423236333942FA2E702CDFDF4D173B343131313131313131313131313131313D323531323F"
                + "5F2008444F452F4A414E455F2403251231"));
        // OnARQCReceived was called directly with no insertCard, and the card data still reports
        // paymentMode EMV.
        JSONObject card = new JSONObject(new JSONObject(sale.nextText(Status.OK)).getString("emvCardDataToString"));
        assertEquals("EMV", card.getString("paymentMode"));
        assertEquals("4111111111111111", card.getString("cardNumber"));
    }

    @Test
    public void processEmvOnAConnectedReaderStartsAtOnce() throws Exception {
        // The reader is opened first with isTdynamo false, so processEMV can begin at once.
        call(plugin, "openDevice", new JSONObject().put("deviceId", "AA:BB:CC:01").put("isForUSB", false).put("isTdynamo", false));
        RecordingCallback status = call(plugin, "getEMVProcessStatus", new JSONObject());
        RecordingCallback sale = call(plugin, "processEMV", new JSONObject().put("check", check()));
        assertEquals("INSERT CARD", new JSONObject(status.nextText(Status.OK)).getString("transactionStatus"));
        MTSCRA.insertCard("5454545454545454", "ROE/RICHARD", "270630");
        // A different PAN from the other tests shows that the card data comes from the inserted
        // card.
        assertTrue(new JSONObject(sale.nextText(Status.OK)).getString("emvCardDataToString").contains("5454545454545454"));
    }

    @Test
    public void cancelTransactionEndsTheSaleBeforeTheArqc() throws Exception {
        RecordingCallback sale = call(plugin, "processEMV", new JSONObject().put("check", check()));
        // Taking the first status message makes sure the sale has started before it is cancelled.
        call(plugin, "getEMVProcessStatus", new JSONObject()).next();

        assertEquals("Transaction cancelled", call(plugin, "cancelTransaction", new JSONObject().put("x", 1)).nextText(Status.OK));
        // The cancel call gets "Transaction cancelled" as OK, and the pending sale ends with
        // "Cancelled by Host" as ERROR.
        assertEquals("Cancelled by Host", sale.nextText(Status.ERROR));
    }

    @Test
    public void withoutAReaderCancelAndCloseAnswerErrorsAndTheSpinnerCloses() throws Exception {
        RecordingCallback status = call(plugin, "getEMVProcessStatus", new JSONObject());
        // With no sale running, cancel answers ERROR with a capital C, and it also sends an empty
        // ERROR to the status callback.
        assertEquals("Transaction Cancelled", call(plugin, "cancelTransaction", new JSONObject().put("x", 1)).nextText(Status.ERROR));
        assertEquals("", status.nextText(Status.ERROR));
        assertEquals("CLOSED DEVICE", call(plugin, "closeDevice", new JSONObject()).nextText(Status.ERROR));
        // closeMPPGSpinner sends one more empty ERROR to the status callback.
        call(plugin, "closeMPPGSpinner", new JSONObject());
        assertEquals("", status.nextText(Status.ERROR));
    }

    @Test
    public void closeDeviceClosesTheReaderWhenManual() throws Exception {
        RecordingCallback status = call(plugin, "getDeviceStatus", new JSONObject());
        RecordingCallback open = call(plugin, "openDevice", new JSONObject().put("deviceId", "AA:BB:CC:01").put("isForUSB", false).put("isTdynamo", true));
        assertEquals("Connected", status.nextText(Status.OK));
        // isManualClose true ends the pending openDevice callback with "Device disconnected" and
        // reports "Disconnected" on the status callback.
        call(plugin, "closeDevice", new JSONObject().put("isManualClose", true));
        assertEquals("Device disconnected", open.nextText(Status.ERROR));
        assertEquals("Disconnected", status.nextText(Status.OK));
    }

    @Test
    public void theAcquirerResponseIsPaddedToEightBytesAndCarriesTheApproval() {
        byte[] ksn = new byte[10];
        byte[] response = PaymentActivity.getInstance().buildAcquirerResponseFormat1(ksn, new byte[] {(byte) 0x80}, null, true);
        // 44 bytes in total: the first two bytes give the big-endian length 42, which is 44 minus
        // those two bytes, then F9 with length 35.
        assertEquals(44, response.length);
        assertEquals(42, ((response[0] & 0xFF) << 8) | (response[1] & 0xFF));
        assertEquals((byte) 0xF9, response[2]);
        assertEquals(35, response[3]);
        // When approved, tag 8A with the two-byte value 3030 sits at offsets 31 to 34.
        assertEquals("8A023030", TLVParser.getHexString(java.util.Arrays.copyOfRange(response, 31, 35)));
        // With null in place of the one-byte array and no approval, 8A carries 3035 and is found
        // one byte earlier, at offset 30.
        byte[] declined = PaymentActivity.getInstance().buildAcquirerResponseFormat1(ksn, null, null, false);
        assertEquals("8A023035", TLVParser.getHexString(java.util.Arrays.copyOfRange(declined, 30, 34)));
    }
}
