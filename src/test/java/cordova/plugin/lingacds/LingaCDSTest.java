/*
 * Tests the LingaCDS plugin's customer-display actions. When ipAddress is given, the argument
 * object goes as one line over TCP to port 9002 and the reply line decides between OK and ERROR.
 * When it is missing, the plugin checks instead for the package name, a second display and whether
 * the app is installed and connected. Each send uses a new plugin through RecordingCallback.
 */
package cordova.plugin.lingacds;

import static cordova.plugin.RecordingCallback.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import cordova.plugin.RecordingCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.apache.cordova.PluginResult.Status;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class LingaCDSTest {

    /** Plays the display server on 127.0.0.1:9002: reads one line, answers one line. */
    private static CompletableFuture<String> displayServer(ServerSocket server, String reply) {
        // Runs on another thread because the plugin call waits on the socket while this side
        // accepts, reads and replies.
        return CompletableFuture.supplyAsync(() -> {
            try (Socket client = server.accept()) {
                String line = new BufferedReader(new InputStreamReader(
                        client.getInputStream(), StandardCharsets.UTF_8)).readLine();
                PrintWriter out = new PrintWriter(client.getOutputStream(), true);
                out.println(reply);
                // Blocks until the plugin sends more or closes its end, which holds the connection
                // open while the reply is read.
                client.getInputStream().read();
                return line;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static String send(String action, JSONObject data, Status expected) throws Exception {
        return call(RecordingCallback.start(new LingaCDS()), action, data).nextText(expected);
    }

    @Test
    public void sendsTheOrderToTheDisplayServerAndReturnsItsReply() throws Exception {
        // Bound to loopback with a backlog of 1 and closed by try-with-resources, so the next test
        // can bind port 9002 again.
        try (ServerSocket server = new ServerSocket(9002, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<String> received = displayServer(server, "{\"success\":true,\"shown\":2}");
            JSONObject data = new JSONObject().put("ipAddress", "127.0.0.1")
                    .put("cdsPackageName", "com.example.cds").put("orders", 2);

            JSONObject reply = new JSONObject(send("sendDataToCustomerDisplay", data, Status.OK));

            // The result holds the server's fields plus ip set to the address that was used.
            assertEquals("127.0.0.1", reply.getString("ip"));
            assertEquals(2, reply.getInt("shown"));
            // The received line equals data.toString(), so the whole argument object is sent,
            // ipAddress and cdsPackageName included.
            assertEquals(data.toString(), received.get());
        }
    }

    @Test
    public void aReplyWithoutSuccessIsAnError() throws Exception {
        try (ServerSocket server = new ServerSocket(9002, 1, InetAddress.getLoopbackAddress())) {
            // A reply with success false gives ERROR "error"; the future is not awaited.
            displayServer(server, "{\"success\":false}");
            JSONObject data = new JSONObject().put("ipAddress", "127.0.0.1").put("cdsPackageName", "com.example.cds");
            assertEquals("error", send("updateCDSAds", data, Status.ERROR));
        }
    }

    @Test
    public void refusesWithoutPackageOrDisplay() throws Exception {
        // Without cdsPackageName the answer is CDS NOT INSTALLED even when an ip is given; with a
        // package name but no ip and no second display, it is DISPLAY NOT DETECTED.
        assertEquals("CDS NOT INSTALLED", send("updateCDSAds",
                new JSONObject().put("ipAddress", "127.0.0.1"), Status.ERROR));
        assertEquals("DISPLAY NOT DETECTED", send("updateCDSAds",
                new JSONObject().put("cdsPackageName", "com.example.cds"), Status.ERROR));
    }

    @Test
    public void aSecondDisplayNeedsTheInstalledAndConnectedApp() throws Exception {
        // Under Robolectric, getIPAddress(true) is expected to return something non-empty.
        assertFalse(LingaCDS.getIPAddress(true).isEmpty());
        // Adding a second display moves the check on to the package, which is not yet installed.
        ShadowDisplayManager.addDisplay("w480dp-h320dp");
        JSONObject data = new JSONObject().put("cdsPackageName", "com.example.cds");
        assertEquals("CDS NOT INSTALLED / DISONNECTED MANUALLY", send("updateCDSAds", data, Status.ERROR));

        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.cds";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        data.put("isManualyDisconnected", true);
        // The package is installed now, but isManualyDisconnected true still gives the same
        // refusal.
        assertEquals("CDS NOT INSTALLED / DISONNECTED MANUALLY", send("updateCDSAds", data, Status.ERROR));
    }
}
