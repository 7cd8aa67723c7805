/*
 * Tests that sendToKDSSocketServer writes one framed message to a loopback server socket and
 * answers OK with the input JSON text, and that empty input and a refused connection are errors.
 */
package cordova.plugin.socketTransmiter;

import static cordova.plugin.RecordingCallback.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cordova.plugin.RecordingCallback;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.cordova.PluginResult.Status;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class socketTransmiterTest {

    @Test
    public void sendsOneFrameToTheKdsServerAndEchoesTheInput() throws Exception {
        // Port 0 takes any free port and the backlog is 1; the 10-second accept timeout makes the
        // test fail instead of hanging if nothing connects.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            JSONObject input = new JSONObject().put("ip", "127.0.0.1")
                    .put("port", server.getLocalPort()).put("cmds", "héllo");
            RecordingCallback callback = call(RecordingCallback.start(new socketTransmiter()), "sendToKDSSocketServer", input);

            assertEquals(input.toString(), callback.nextText(Status.OK));
            try (Socket client = server.accept()) {
                // The frame is 0x02, 0x16, a four-byte length, the UTF-8 bytes and 0x03; "héllo"
                // has 5 characters but 6 bytes, since é is C3 A9, so the length is 6. readAllBytes
                // ends only when the plugin closes the connection.
                assertArrayEquals(new byte[] {0x02, 0x16, 0x00, 0x00, 0x00, 0x06,
                        'h', (byte) 0xC3, (byte) 0xA9, 'l', 'l', 'o', 0x03},
                        client.getInputStream().readAllBytes());
            }
        }
    }

    @Test
    public void anEmptyObjectOrAnUnreachableServerIsAnError() throws Exception {
        RecordingCallback callback = call(RecordingCallback.start(new socketTransmiter()), "sendToKDSSocketServer", new JSONObject());
        assertEquals("Expected one non-empty string argument.", callback.nextText(Status.ERROR));

        int closedPort;
        // The port is taken and then released, so nothing listens on it and the connection is
        // refused.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = server.getLocalPort();
        }
        callback = call(RecordingCallback.start(new socketTransmiter()), "sendToKDSSocketServer",
                new JSONObject().put("ip", "127.0.0.1").put("port", closedPort).put("cmds", "hello"));
        assertEquals("Connection refused", callback.nextText(Status.ERROR));
    }
}
