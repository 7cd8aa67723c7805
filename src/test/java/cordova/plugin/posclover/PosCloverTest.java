/*
 * Tests the Clover Cordova plugin under Robolectric. Before each test, a Clover-type account is
 * added to the shadow AccountManager so the device counts as signed in. Requests then go either
 * through plugin.execute via RecordingCallback.call or straight into
 * PaymentConnectorActivity.cloverRequest on the test thread. request() builds the JSON envelope
 * that both paths take. Each result is read from a RecordingCallback by its status and parsed as
 * JSON where the plugin answers with an object. The scanner and listener tests drive broadcasts
 * and the main looper by hand.
 */
package cordova.plugin.posclover;

import static cordova.plugin.RecordingCallback.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.clover.connector.sdk.v3.PaymentConnector;
import com.clover.sdk.util.CloverAccount;
import com.clover.sdk.v3.remotepay.ManualRefundRequest;
import com.clover.sdk.v3.remotepay.SaleRequest;
import com.clover.sdk.v3.scanner.BarcodeResult;

import cordova.plugin.RecordingCallback;

import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PosClover against the payment connector stand-in and the Clover SDK, on a device with a merchant account. */
@RunWith(RobolectricTestRunner.class)
public class PosCloverTest {
    /**
     * The Robolectric application, shared by the helpers so that direct requests and receivers use
     * the same context whose accounts signIn set up.
     */
    private Application app;
    private PosClover plugin;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // CloverAccount.getAccount returns the first account of this type from AccountManager, so
        // this makes every test start signed in; withoutADeviceAccountNothingConnects removes it
        // again.
        shadowOf(AccountManager.get(app)).addAccount(new Account("merchant@example.com", CloverAccount.CLOVER_ACCOUNT_TYPE));
        plugin = RecordingCallback.start(new PosClover());
    }

    private static JSONObject request(boolean isPayment, boolean isRefund, String processType, JSONObject payload)
            throws Exception {
        // isRefundWithId is always false here, so a refund goes the manual-refund way unless a
        // test overrides the flag afterwards, as
        // refundsCloseoutTipAdjustAndVoidsAreRoutedByTheirFlags does.
        return new JSONObject().put("isPayment", isPayment).put("isRefund", isRefund)
                .put("isRefundWithId", false).put("processType", processType).put("payload", payload);
    }

    /** A request as the plugin's pool thread runs it, here on the test thread. */
    private RecordingCallback direct(JSONObject request) {
        RecordingCallback callback = new RecordingCallback();
        // A fresh activity per request, so no connector or state carries over from one direct call
        // to the next.
        new PaymentConnectorActivity().cloverRequest(request, callback, app);
        return callback;
    }

    @Test
    public void coolMethodEchoesItsText() throws Exception {
        assertEquals("hello", call(plugin, "coolMethod", "hello").nextText(Status.OK));
        // An empty string is refused with an error rather than echoed.
        assertEquals("Expected one non-empty string argument.", call(plugin, "coolMethod", "").nextText(Status.ERROR));
    }

    @Test
    public void cloverRequestTakesASaleOnTheDevice() throws Exception {
        RecordingCallback callback = call(plugin, "cloverRequest", request(true, false, "SALE",
                new JSONObject().put("amount", 1250).put("tipAmount", 200).put("externalId", "EXT-1")));

        // The card fields come from the connector's fixed card, which reports last4 1111; amount
        // 1250 and tipAmount 200 come back unchanged as paymentAmount and tipPayment, and
        // externalId as externalPaymentId.
        JSONObject result = new JSONObject(callback.nextText(Status.OK)).getJSONObject("result");
        assertEquals(1250, result.getLong("paymentAmount"));
        assertEquals(200, result.getLong("tipPayment"));
        assertEquals("EXT-1", result.getString("externalPaymentId"));
        assertEquals("1111", result.getString("maskedCardNumber"));
        assertEquals("Clover", result.getString("paymentType"));
    }

    @Test
    public void authorizeIsSentAsAnAuthAndRefusalsCarryTheirReason() throws Exception {
        JSONObject auth = new JSONObject(direct(request(true, false, "AUTHORIZE",
                new JSONObject().put("amount", 900).put("orderId", "ORD-4"))).nextText(Status.OK));
        assertTrue(auth.getString("saleResponse").startsWith("AuthResponse"));
        assertEquals("ORD-4", auth.getJSONObject("result").getString("orderId"));
        // The payload has no tipAmount, so the connector's payment carries a null tip, yet the
        // plugin is expected to report 0.
        assertEquals(0, auth.getJSONObject("result").getLong("tipPayment"));

        // With an empty payload, refusal finds no amount and returns "amount must be greater than
        // zero", and reason gives "FAIL"; the plugin's error text is "Sale was unsuccessful", then
        // the reason, a colon and the message.
        assertEquals("Sale was unsuccessfulFAIL:amount must be greater than zero",
                direct(request(true, false, "SALE", new JSONObject())).nextText(Status.ERROR));
        // PREAUTH is answered with a SaleResponse, so it is sent as a sale; an amount of 1 is the
        // smallest that refusal accepts, since it refuses any amount of 0 or less.
        JSONObject preauth = new JSONObject(direct(request(true, false, "PREAUTH", new JSONObject().put("amount", 1))).nextText(Status.OK));
        assertTrue(preauth.getString("saleResponse").startsWith("SaleResponse"));
    }

    @Test
    public void refundsCloseoutTipAdjustAndVoidsAreRoutedByTheirFlags() throws Exception {
        assertEquals("Refunded 500", new JSONObject(direct(request(false, true, "REFUND",
                new JSONObject().put("amount", 500))).nextText(Status.OK)).getString("message"));
        assertEquals("Batch closed", new JSONObject(direct(request(false, false, "CLOSEOUT",
                new JSONObject())).nextText(Status.OK)).getString("message"));
        JSONObject payment = new JSONObject().put("paymentId", "P-1").put("orderId", "O-1");
        // Copying payment through toString keeps tipAmount out of the object reused by the refund
        // and void requests below.
        assertEquals("Tip of 300 added", new JSONObject(direct(request(false, false, "TIP_ADJUST",
                new JSONObject(payment.toString()).put("tipAmount", 300))).nextText(Status.OK)).getString("message"));
        // Setting isRefundWithId switches the refund from a manual refund by amount to a refund of
        // payment P-1.
        assertEquals("Payment P-1 refunded", new JSONObject(direct(request(false, true, "REFUND", payment)
                .put("isRefundWithId", true)).nextText(Status.OK)).getString("message"));
        JSONObject voided = new JSONObject(direct(request(false, false, "VOID", payment)).nextText(Status.OK));
        assertEquals("Payment P-1 voided", voided.getString("message"));
        assertTrue(voided.getBoolean("isSucess"));

        // A refused manual refund reports the connector's message alone, without the sale prefix.
        assertEquals("amount must be greater than zero",
                direct(request(false, true, "REFUND", new JSONObject())).nextText(Status.ERROR));
        // This is org.json's text for a missing key, not the connector's "paymentId is required",
        // so the missing field is caught before any void request reaches the connector.
        assertEquals("No value for paymentId",
                direct(request(false, false, "VOID", new JSONObject().put("orderId", "O-1"))).nextText(Status.ERROR));
    }

    @Test
    public void withoutADeviceAccountNothingConnects() throws Exception {
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        // With no account, the callback gets no answer of any kind, neither success nor error.
        assertTrue(direct(request(true, false, "SALE", new JSONObject().put("amount", 1))).isEmpty());
    }

    @Test
    public void theScannerGivesTheNextBarcodeBroadcast() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        // execute returns before the receiver is registered, so the loop polls every 10 ms, for up
        // to 10 seconds, until one is; a broadcast sent earlier would reach nobody.
        plugin.execute("cloverBarcodeScannerInit", new JSONArray(), callback);
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(app).getRegisteredReceivers().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Sends the barcode as the "Barcode" extra of a BarcodeResult.INTENT_ACTION broadcast,
        // which the registered receiver passes to the callback.
        PaymentConnector.scanItem(app, "0123456789012");
        assertEquals("0123456789012", callback.nextText(Status.OK));

        callback = new RecordingCallback();
        LingaCloverBarcodeReceiver receiver = new LingaCloverBarcodeReceiver(callback);
        app.registerReceiver(receiver, new IntentFilter(BarcodeResult.INTENT_ACTION));
        // The receiver is called directly with an intent of another action, which it answers with
        // an error instead of a barcode.
        receiver.onReceive(app, new Intent("com.clover.OtherBroadcast"));
        assertEquals("Scan failed", callback.nextText(Status.ERROR));
    }

    @Test
    public void theListenerAnswersResponsesOfTheConnectorItOpens() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        PaymentConnector connector = new PaymentConnectorListener(app, callback).getPaymentConnector("register-1");
        // Connecting is posted to the main looper; idling it runs the connect, without which the
        // connector would drop the sale unanswered.
        shadowOf(Looper.getMainLooper()).idle();

        connector.sale(new SaleRequest(new JSONObject().put("amount", 700).put("externalId", "EXT-7")));
        assertEquals("EXT-7", new JSONObject(callback.nextText(Status.OK)).getJSONObject("result").getString("externalPaymentId"));

        callback = new RecordingCallback();
        // A new listener and callback for the refund, so the sale's answer cannot be mistaken for
        // the refund's.
        connector = new PaymentConnectorListener(app, callback).getPaymentConnector("register-1");
        shadowOf(Looper.getMainLooper()).idle();
        // An empty ManualRefundRequest has no amount, so the connector refuses it and the listener
        // forwards the refusal as an error.
        connector.manualRefund(new ManualRefundRequest(new JSONObject()));
        assertEquals("amount must be greater than zero", callback.nextText(Status.ERROR));
    }
}
