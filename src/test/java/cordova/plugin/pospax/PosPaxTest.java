/*
 * Tests the PAX Cordova plugin under Robolectric, calling it through execute via
 * RecordingCallback.call or through processTransaction directly on the test thread. Each
 * transaction's result is the callback text parsed as JSON, with resultCode, approved amounts or
 * errorMessage. The thread's context class loader is saved before each test and put back after it.
 * The tests cover transaction types and their required fields, cancelling a card read, printing
 * depending on the device model, and the scanner.
 */
package cordova.plugin.pospax;

import static cordova.plugin.RecordingCallback.call;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import com.pax.poslink.fullIntegration.InputAccount;
import com.pax.poslink.peripheries.POSLinkScanner;

import cordova.plugin.RecordingCallback;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.apache.cordova.PluginResult.Status;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** PosPax against the POSLink terminal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PosPaxTest {
    private PosPax plugin;
    private Application app;
    private ClassLoader loader;

    @Before
    public void start() {
        // Saved so restoreClassLoader can put it back, keeping a loader set on this thread during
        // one test out of the next.
        loader = Thread.currentThread().getContextClassLoader();
        app = RuntimeEnvironment.getApplication();
        plugin = RecordingCallback.start(new PosPax());
    }

    @After
    public void restoreClassLoader() {
        Thread.currentThread().setContextClassLoader(loader);
    }

    /** A transaction as the plugin's pool thread runs it, here on the test thread. */
    private JSONObject transaction(String type, String amount, String tip, String reference, Status expected) throws Exception {
        RecordingCallback callback = new RecordingCallback();
        // Passes the arguments in the plugin's order: amount, type, then 1, the callback, the
        // application, the tip and the original reference.
        plugin.processTransaction(amount, type, 1, callback, app, tip, reference);
        return new JSONObject(callback.nextText(expected));
    }

    @Test
    public void coolMethodAndInitPaxAnswerAtOnce() throws Exception {
        assertEquals("hello", call(plugin, "coolMethod", "hello").nextText(Status.OK));
        assertEquals("Expected one non-empty string argument.", call(plugin, "coolMethod", "").nextText(Status.ERROR));
        assertEquals("Init Pax Libs", call(plugin, "initPax", "x").nextText(Status.OK));
    }

    @Test
    public void processTransactionRunsASaleWithItsTip() throws Exception {
        // amountStr 1250 plus tip 200 gives an approvedAmount of 1450, and the tip is echoed as
        // OrigTip.
        JSONObject sale = new JSONObject(call(plugin, "processTransaction", new JSONObject().put("amountStr", "1250")
                .put("processType", "SALE").put("tip", "200")).nextText(Status.OK));
        assertEquals("000000", sale.getString("resultCode"));
        assertEquals("1450", sale.getString("approvedAmount"));
        assertEquals("200", sale.getString("OrigTip"));
    }

    @Test
    public void eachTypeSendsItsOwnFields() throws Exception {
        // Unlike a sale, an authorization with a tip of 100 approves only the 900 amount.
        assertEquals("900", transaction("AUTHORIZE", "900", "100", "", Status.OK).getString("approvedAmount"));
        // A void carries the original reference and returns it as refNum.
        assertEquals("REF-7", transaction("VOID", "900", "", "REF-7", Status.OK).getString("refNum"));
        assertEquals("300", transaction("POSTAUTH", "300", "", "REF-7", Status.OK).getString("approvedAmount"));
        assertEquals("500", transaction("REFUND", "500", "", "", Status.OK).getString("approvedAmount"));
        assertEquals("ORIGINAL REFERENCE REQUIRED", transaction("ADJUST", "100", "", "", Status.ERROR).getString("errorMessage"));
        assertEquals("AMOUNT REQUIRED", transaction("SALE", "", "0", "", Status.ERROR).getString("errorMessage"));
        // PREAUTH is refused here, whereas the Clover plugin sends it as a sale.
        assertEquals("TRANS TYPE NOT SUPPORTED", transaction("PREAUTH", "100", "", "", Status.ERROR).getString("errorMessage"));
        // A batch needs no amount or reference and reports no failed transactions.
        JSONObject batch = transaction("BATCH", "", "", "", Status.OK);
        assertEquals("000000", batch.getString("resultCode"));
        assertEquals("0", batch.getString("failedCount"));
    }

    @Test
    public void cancelAbortsTheCardReadInProgress() throws Exception {
        RecordingCallback sale = call(plugin, "processTransaction", new JSONObject().put("amountStr", "100").put("processType", "SALE"));
        // Keep cancelling, as a cashier would, until the terminal answers.
        while (sale.isEmpty()) {
            call(plugin, "cancelPaxPaymentProcess", "x");
            Thread.sleep(20);
        }
        assertEquals("ABORTED", new JSONObject(sale.nextText(Status.ERROR)).getString("errorMessage"));
        // The read from InputAccount.getInstance() is aborted again so that no read is left
        // running into the next test.
        InputAccount.getInstance().abort();
    }

    @Test
    public void printToPaxPrintsOnASupportedModelOnly() throws Exception {
        // An 808 by 20 image; getBitMap is expected to return it at 404 by 10, half its size in
        // each direction.
        BufferedImage image = new BufferedImage(808, 20, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        JSONObject job = new JSONObject().put("cmds", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));

        // Robolectric's default model is not a supported printer, so the same job fails until the
        // model is set to A920.
        assertEquals("Print Device not supported", call(plugin, "printToPax", job).nextText(Status.ERROR));
        ShadowBuild.setModel("A920");
        assertEquals("print successfully", call(plugin, "printToPax", job).nextText(Status.OK));
        Bitmap printed = new LingaPaxPrinter().getBitMap(job.getString("cmds"));
        assertEquals(404, printed.getWidth());
        assertEquals(10, printed.getHeight());
        // "A" is not valid base-64, so decoding the job fails before anything is printed.
        assertEquals("bad base-64", call(plugin, "printToPax", new JSONObject().put("cmds", "A")).nextText(Status.ERROR));
    }

    @Test
    public void startScanOnPaxGivesTheNextScanAndRefusesABusyScanner() throws Exception {
        RecordingCallback scan = call(plugin, "startScanOnPax", new JSONObject());
        // Scans are repeated until the plugin answers, since a scan made before the plugin opens
        // its scanner is not seen.
        while (scan.isEmpty()) {
            POSLinkScanner.scanItem("0123456789012", "EAN13");
            Thread.sleep(20);
        }
        JSONObject read = new JSONObject(scan.nextText(Status.OK));
        assertEquals("0123456789012", read.getString("content"));
        assertEquals("EAN13", read.getString("format"));

        POSLinkScanner other = POSLinkScanner.getPOSLinkScanner(app, "REAR");
        // Holding the REAR scanner open makes the plugin's own open fail as busy; the finally
        // closes it even if the assertion fails.
        other.open();
        try {
            assertEquals("SCANNER BUSY", call(plugin, "startScanOnPax", new JSONObject()).nextText(Status.ERROR));
        } finally {
            other.close();
        }
    }
}
