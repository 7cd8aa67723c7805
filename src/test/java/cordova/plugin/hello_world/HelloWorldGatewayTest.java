/*
 * Drives HelloWorld's payment-gateway actions end to end against a local MockWebServer. Each test
 * queues a canned reply, calls an action through RecordingCallback as the bridge would, then
 * checks both the callback's result and the request the server recorded. The server hands out
 * queued replies in order, one per request. The before-hook resets a static field, starts the
 * server and publishes its URL in the mppg.url property; the after-hook clears that property and
 * stops the server.
 */
package cordova.plugin.hello_world;

import static cordova.plugin.RecordingCallback.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import cordova.plugin.RecordingCallback;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The MPPG gateway calls of HelloWorld against a gateway played by MockWebServer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HelloWorldGatewayTest {
    /**
     * A SOAP success reply whose output details carry an XML-escaped CreditResponse document. The
     * swipe test expects the account number and network name to be read out of that escaped inner
     * document.
     */
    static final String APPROVED = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<s:Body><ProcessCardSwipeResponse xmlns=\"http://www.magensa.net/MPPGv3/\">"
            + "<ProcessCardSwipeResult xmlns:a=\"http://schemas.datacontract.org/2004/07/MPPGv3WS.Core\""
            + " xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">"
            + "<a:ProcessCardSwipeResponse><a:AuthCode>A1B2C3</a:AuthCode><a:AuthorizedAmount>12.50</a:AuthorizedAmount>"
            + "<a:IsTransactionApproved>true</a:IsTransactionApproved><a:Token>TOK-9</a:Token>"
            + "<a:TransactionID>TX-77</a:TransactionID><a:TransactionMessage>APPROVAL</a:TransactionMessage>"
            + "<a:TransactionOutputDetails><b:KeyValuePairOfstringstring><b:key>PayloadResponse</b:key>"
            + "<b:value>&lt;CreditResponse&gt;&lt;AthNtwkNm&gt;VISA&lt;/AthNtwkNm&gt;&lt;AcctNum&gt;411111******1111"
            + "&lt;/AcctNum&gt;&lt;PymtType&gt;Credit&lt;/PymtType&gt;&lt;/CreditResponse&gt;.</b:value>"
            + "</b:KeyValuePairOfstringstring></a:TransactionOutputDetails></a:ProcessCardSwipeResponse>"
            + "</ProcessCardSwipeResult></ProcessCardSwipeResponse></s:Body></s:Envelope>";
    /**
     * A reply that has a FaultReason but no approval flag. The EMV test expects it to be read as
     * not approved, with the reason passed through.
     */
    static final String FAULT = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
            + "<a:Response xmlns:a=\"urn:a\"><a:TransactionMessage>DECLINED</a:TransactionMessage>"
            + "<a:FaultReason>Card expired</a:FaultReason></a:Response></s:Body></s:Envelope>";

    private MockWebServer gateway;
    private HelloWorld plugin;

    @Before
    public void startGateway() throws Exception {
        // Sets the static paymentActivity field to null, so a value left by another test cannot
        // carry over into this one.
        ReflectionHelpers.setStaticField(PaymentActivity.class, "paymentActivity", null);
        gateway = new MockWebServer();
        // Port 0 lets the system pick a free port, so the test cannot collide with a fixed port.
        gateway.start(InetAddress.getByName("127.0.0.1"), 0);
        // The URL includes the chosen port, so it can only be built after start. stopGateway
        // clears the property so it does not reach other tests.
        System.setProperty("mppg.url", gateway.url("/v3/MPPGv3Service.svc").toString());
        plugin = RecordingCallback.start(new HelloWorld());
    }

    @After
    public void stopGateway() throws Exception {
        System.clearProperty("mppg.url");
        gateway.shutdown();
    }

    @Test
    public void aSwipeSaleIsPostedAndTheParsedReplyComesBack() throws Exception {
        gateway.enqueue(new MockResponse().setBody(APPROVED));
        // The card data is a JSON string inside the argument, and its CardName value is expected
        // back as cardHolderName.
        RecordingCallback sale = call(plugin, "sendSwipeSaleRequestApi", new JSONObject()
                .put("saleRequest", "<sale/>").put("cardData", "{\"CardName\":\"DOE/JANE\"}"));

        JSONObject answer = new JSONObject(sale.nextText(Status.OK));
        // takeRequest returns the request the server received, so the exact body and SOAP action
        // header the plugin sent can be checked.
        RecordedRequest request = gateway.takeRequest();
        assertEquals("<sale/>", request.getBody().readUtf8());
        assertEquals("http://www.magensa.net/MPPGv3/IMPPGv3Service/ProcessCardSwipe", request.getHeader("soapaction"));
        assertEquals("SWIPE", answer.getString("processType"));
        assertTrue(answer.getString("response").contains("TX-77"));
        JSONObject data = answer.getJSONObject("data");
        // The reply key is spelled isTrasactionApproved, so it must be read with that spelling.
        assertTrue(data.getBoolean("isTrasactionApproved"));
        assertEquals("TX-77", data.getString("transactionID"));
        assertEquals("A1B2C3", data.getString("authCode"));
        assertEquals("411111******1111", data.getString("AcctNum"));
        assertEquals("Credit", data.getString("AthNtwkNm"));
        assertEquals("DOE/JANE", data.getString("cardHolderName"));

        gateway.enqueue(new MockResponse().setResponseCode(500));
        // A 500 reply with no body must produce an ERROR result whose text is Server error.
        assertEquals("Server error", call(plugin, "sendSwipeSaleRequestApi", new JSONObject()).nextText(Status.ERROR));
    }

    @Test
    public void anEmvSaleIsPostedWithItsActionAndAFaultIsParsed() throws Exception {
        gateway.enqueue(new MockResponse().setBody(FAULT));
        // Here the card data key is cardholderName in lower case, unlike the swipe test's
        // CardName.
        RecordingCallback sale = call(plugin, "sendEmvSaleRequestApi", new JSONObject()
                .put("emvSaleRequest", "<emv/>").put("emvCardDataToString", "{\"cardholderName\":\"ROE/R\"}"));

        JSONObject data = new JSONObject(sale.nextText(Status.OK)).getJSONObject("data");
        assertEquals("http://www.magensa.net/MPPGv3/IMPPGv3Service/ProcessEMVSRED", gateway.takeRequest().getHeader("soapaction"));
        assertFalse(data.getBoolean("isTrasactionApproved"));
        assertEquals("Card expired", data.getString("faultReason"));
        assertEquals("ROE/R", data.getString("cardHolderName"));

        gateway.enqueue(new MockResponse().setResponseCode(502));
        // Each action has its own error text: a failed EMV sale reports Emv Server Error, while a
        // failed swipe sale reports Server error.
        assertEquals("Emv Server Error", call(plugin, "sendEmvSaleRequestApi", new JSONObject()).nextText(Status.ERROR));
    }

    @Test
    public void captureUsesReferenceIdForTsysAndReturnsTheRawReply() throws Exception {
        gateway.enqueue(new MockResponse().setBody("<captured/>"));
        RecordingCallback capture = call(plugin, "captureMPPGPayment", new JSONObject().put("paymentXML", "<capture/>")
                .put("edynamoInfo", new JSONObject().put("paymentGateWay", "TSYS")));
        // The raw reply body comes back with a newline appended, so <captured/> is expected as
        // <captured/>\n.
        assertEquals("<captured/>\n", capture.nextText(Status.OK));
        // The paymentGateWay value inside edynamoInfo chooses the SOAP action: ProcessReferenceID
        // for this value, ProcessToken for the value in the next call.
        assertEquals("http://www.magensa.net/MPPGv3/IMPPGv3Service/ProcessReferenceID", gateway.takeRequest().getHeader("soapaction"));

        // The status line sets the reason phrase to Busy, and the ERROR text is expected to be
        // that phrase rather than a fixed message.
        gateway.enqueue(new MockResponse().setResponseCode(503).setStatus("HTTP/1.1 503 Busy"));
        assertEquals("Busy", call(plugin, "captureMPPGPayment", new JSONObject().put("paymentXML", "<capture/>")
                .put("edynamoInfo", new JSONObject().put("paymentGateWay", "FDMS"))).nextText(Status.ERROR));
        // A request whose reply failed is still recorded, so the action chosen for the second
        // gateway value can be checked afterwards.
        assertEquals("http://www.magensa.net/MPPGv3/IMPPGv3Service/ProcessToken", gateway.takeRequest().getHeader("soapaction"));
    }

    @Test
    public void voidPostsTheRequestBuiltFromVoidData() throws Exception {
        gateway.enqueue(new MockResponse().setBody("<voided/>"));
        // voidData is sent as JSON text rather than as a nested object; VoidObj's fields are read
        // from that text.
        JSONObject voidData = new JSONObject().put("paymentGateWay", "FDMS").put("customerCode", "C1")
                .put("token", "TOK-9").put("authorizedAmount", "12.50").put("payLoadString", "a<b");
        RecordingCallback result = call(plugin, "voidOrRefundPayment", new JSONObject()
                .put("voidData", voidData.toString()).put("transactionType", "VOID"));

        assertEquals("<voided/>\n", result.nextText(Status.OK));
        RecordedRequest request = gateway.takeRequest();
        // Header names match regardless of case, so SOAPAction here and soapaction in the other
        // tests read the same header.
        assertEquals("http://www.magensa.net/MPPGv3/IMPPGv3Service/ProcessToken", request.getHeader("SOAPAction"));
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("<mpp1:Token>TOK-9</mpp1:Token>"));
        assertTrue(body.contains("<mpp1:TransactionType>VOID</mpp1:TransactionType>"));
        // The payload is wrapped in a CDATA section that is itself XML-escaped, so a<b appears in
        // the body as &lt;![CDATA[a&lt;b]]&gt;.
        assertTrue(body.contains("&lt;![CDATA[a&lt;b]]&gt;"));

        gateway.enqueue(new MockResponse().setResponseCode(500));
        // put changes voidData in place, so this second call reuses the same fields with the
        // gateway switched and the type set to REFUND. A 500 reply must then produce the text
        // SERVER ERROR.
        assertEquals("SERVER ERROR", call(plugin, "voidOrRefundPayment", new JSONObject()
                .put("voidData", voidData.put("paymentGateWay", "TSYS").toString()).put("transactionType", "REFUND"))
                .nextText(Status.ERROR));
        // The switched gateway value selects ProcessReferenceID for the void as well, the same
        // mapping the capture test checks.
        assertEquals("http://www.magensa.net/MPPGv3/IMPPGv3Service/ProcessReferenceID", gateway.takeRequest().getHeader("SOAPAction"));
    }

    @Test
    public void getUsbDevicesListsTheMagtekReaders() throws Exception {
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The boolean argument grants permission for the device in the shadow USB manager.
        shadowOf(usb).addOrUpdateUsbDevice(device(0x0801, 0x0019, "/dev/bus/usb/001/002"), true);
        // A device with different vendor and product ids, which the plugin is expected to leave
        // out of the list.
        shadowOf(usb).addOrUpdateUsbDevice(device(0x04B8, 0x0202, "/dev/bus/usb/001/003"), true);

        JSONArray devices = new JSONArray(call(plugin, "getUSBDevices", new JSONObject()).nextText(Status.OK));

        // Only the first device is listed, with the expected reader name and its device path as
        // the address.
        assertEquals(1, devices.length());
        assertEquals("eDynamo", devices.getJSONObject(0).getString("deviceName"));
        assertEquals("/dev/bus/usb/001/002", devices.getJSONObject(0).getString("address"));
    }

    private static UsbDevice device(int vendor, int product, String name) {
        // Only the four getters the plugin reads are stubbed; any other getter returns Mockito's
        // default value.
        UsbDevice device = mock(UsbDevice.class);
        when(device.getVendorId()).thenReturn(vendor);
        when(device.getProductId()).thenReturn(product);
        when(device.getDeviceName()).thenReturn(name);
        // The product name differs from the listed deviceName, which shows the name in the result
        // is not copied from getProductName.
        when(device.getProductName()).thenReturn("USB device");
        return device;
    }
}
