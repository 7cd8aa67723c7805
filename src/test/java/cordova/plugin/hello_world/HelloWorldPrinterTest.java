package cordova.plugin.hello_world;

import static cordova.plugin.RecordingCallback.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cordova.plugin.RecordingCallback;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.cordova.PluginResult.Status;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The printer actions of HelloWorld, with the network printer played on 127.0.0.1:9100. */
@RunWith(RobolectricTestRunner.class)
public class HelloWorldPrinterTest {
    /** ESC a 0 (left), then the GS v 0 raster of the 16 x 2 all-black test image: 2 bytes a row. */
    static final byte[] RASTER = {0x1B, 0x61, 0x30, 0x1D, 0x76, 0x30, 0x00, 0x02, 0x00, 0x02, 0x00, -1, -1, -1, -1};

    private ServerSocket printer;
    private HelloWorld plugin;

    @Before
    public void startPrinter() throws Exception {
        printer = new ServerSocket();
        printer.setReuseAddress(true);
        printer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 9100));
        printer.setSoTimeout(10000);
        plugin = RecordingCallback.start(new HelloWorld());
    }

    @After
    public void stopPrinter() throws Exception {
        printer.close();
    }

    /** What the printer receives on its next connection, up to the end of the stream. */
    private CompletableFuture<byte[]> nextJob() {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket client = printer.accept()) {
                return client.getInputStream().readAllBytes();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private byte[] print(JSONObject job) throws Exception {
        CompletableFuture<byte[]> received = nextJob();
        call(plugin, "printerTheCommands", job.put("ip", "127.0.0.1"));
        return received.get(10, TimeUnit.SECONDS);
    }

    private static String blackPng() throws Exception {
        BufferedImage image = new BufferedImage(16, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    @Test
    public void checkPrinterStatusTriesPort9100() throws Exception {
        CompletableFuture<byte[]> probe = nextJob();
        RecordingCallback online = call(plugin, "checkPrinterStatus", new JSONObject().put("ipAddress", "127.0.0.1"));
        assertEquals("Online", online.nextText(Status.OK));
        probe.get(10, TimeUnit.SECONDS);

        printer.close();
        RecordingCallback offline = call(plugin, "checkPrinterStatus", new JSONObject().put("ipAddress", "127.0.0.1"));
        assertEquals("Offline", offline.nextText(Status.ERROR));
    }

    @Test
    public void plainCommandsGoOutOneByteAChar() throws Exception {
        String cmds = "\u001B@Total \u00A31.50\n\u001DV\u0000";
        byte[] received = print(new JSONObject().put("cmds", cmds).put("isImagePrint", false).put("isLogoPrint", false));
        assertArrayEquals(cmds.getBytes("ISO-8859-1"), received);

        RecordingCallback empty = call(plugin, "printerTheCommands", new JSONObject());
        assertEquals("Expected one non-empty string argument.", empty.nextText(Status.ERROR));
    }

    @Test
    public void aLogoIsPrintedBeforeTheCommands() throws Exception {
        byte[] received = print(new JSONObject().put("cmds", "Thanks\n").put("isImagePrint", false)
                .put("isLogoPrint", true).put("logo", "data:image/png;base64," + blackPng()));
        assertArrayEquals(concat(RASTER, "Thanks\n".getBytes()), received);
    }

    @Test
    public void aReceiptImageIsCutOnlyWhenAsked() throws Exception {
        JSONObject job = new JSONObject().put("cmds", "ignored").put("isImagePrint", true).put("isLogoPrint", false)
                .put("imageData", blackPng());
        assertArrayEquals(concat(RASTER, PrinterCommands.PAPER_FULL_CUT_IMAGE), print(job.put("paperCut", true)));
        assertArrayEquals(RASTER, print(job.put("paperCut", false)));
    }

    @Test
    public void printImagePacksEachColumnOfA24RowBandIntoThreeBytes() throws Exception {
        int[][] pixels = new int[24][2];
        pixels[0][0] = 0xFF000000;
        pixels[9][0] = 0xFF000000;
        pixels[23][1] = 0xFFFF0000;
        pixels[1][1] = 0x80000000;
        CompletableFuture<byte[]> received = nextJob();
        LingaPrinter.printImage(pixels, "127.0.0.1");
        assertArrayEquals(new byte[] {0x1B, 0x2A, 33, 2, 0, (byte) 0x80, 0x40, 0x00, 0x00, 0x00, 0x01},
                received.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void imagePrinterSendsTheGivenColumnsAfterTheirCount() throws Exception {
        CompletableFuture<byte[]> first = nextJob();
        LingaPrinter.imagePrinter("127.0.0.1", new byte[] {1, 2, 3, 4, 5});
        assertArrayEquals(new byte[] {0x1B, 0x2A, 0, 5, 0, 1, 2, 3, 4, 5}, first.get(10, TimeUnit.SECONDS));
        CompletableFuture<byte[]> second = nextJob();
        LingaPrinter.imagePrinter("127.0.0.1", new byte[] {(byte) 0xAA, 0x55});
        assertArrayEquals(new byte[] {0x1B, 0x2A, 0, 2, 0, (byte) 0xAA, 0x55}, second.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void withoutALinePrinterDeviceTheTextIsRefused() throws Exception {
        // No printer is attached here; a folder in the node's place keeps a root user's write from
        // creating a plain file there.
        File node = new File("/dev/usblp0");
        boolean made = node.mkdir();
        try {
            RecordingCallback callback = call(plugin, "sendToUSBLinePrinter", new JSONObject().put("printData", "hello"));
            assertEquals("File not found", callback.nextText(Status.ERROR));
        } finally {
            if (made) {
                node.delete();
            }
        }
    }
}
