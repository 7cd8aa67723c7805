/*
 * Sends print data to network printers over raw sockets on port 9100. printer forwards command
 * text through PrinterConfig, and printBufferImage sends a BufferedImage as an ESC/POS raster
 * image, thresholded to black and white, followed by the command text or a paper cut. imagePrinter
 * and printImage write bit-image bytes directly, and each method opens a new connection per call.
 */
package cordova.plugin.hello_world;

import com.github.anastaciocintra.escpos.EscPos;
import com.github.anastaciocintra.escpos.image.BitonalThreshold;
import com.github.anastaciocintra.escpos.image.CoffeeImageImpl;
import com.github.anastaciocintra.escpos.image.EscPosImage;
import com.github.anastaciocintra.escpos.image.RasterBitImageWrapper;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class LingaPrinter {

    /**
     * The finally block closes the socket even if building or sending the commands throws.
     */
    public static void printer(String ipAddress, String cmds) throws IOException {
        Socket connection = new Socket(ipAddress, 9100);
        try {
            PrinterConfig generator = new PrinterConfig(connection.getOutputStream());
            generator.addCommandsForPrint(cmds);
            generator.writerClose();
        } finally {
            connection.close();
        }
    }

    /**
     * Sends a five-byte header, then the image bytes unchanged; the last two header bytes hold the
     * image length with the low byte first, so 300 bytes gives 0x2C then 0x01, and only lengths up
     * to 65535 fit.
     */
    public static void imagePrinter(String ip, byte[] image) throws IOException {
        Socket connection = new Socket(ip, 9100);
        PrinterConfig generator = new PrinterConfig(connection.getOutputStream());
        OutputStream output = connection.getOutputStream();
        byte[] commands = new byte[]{
                0x1b, 0x2A, 0,
                (byte) (image.length & 0xFF), (byte) ((image.length & 0xFF00) >> 8)
        };
        output.write(commands);
        output.write(image);
        output.flush();
        output.close();
        connection.close();
    }

    /**
     * Prints pixels in bands of 24 rows: each band sends SELECT_BIT_IMAGE_MODE, the width of the
     * band's first row as two bytes (low byte first), then three bytes per column from
     * recollectSlice. For example, a 50-row image gives bands starting at rows 0, 24 and 48, and
     * the last band is padded with blank rows.
     */
    public static void printImage(int[][] pixels, String ip) throws IOException {
        Socket connection = null;
        OutputStream outputStream;
        connection = new Socket(ip, 9100);
        outputStream = connection.getOutputStream();
        for (int line = 0; line < pixels.length; line += 24) {
            outputStream.write(PrinterCommands.SELECT_BIT_IMAGE_MODE);
            outputStream.write(new byte[]{(byte) (pixels[line].length & 0xFF), (byte) ((pixels[line].length & 0xFF00) >> 8)});
            for (int i = 0; i < pixels[line].length; i++) {
                // Please note that this method + recollectSlice are able to print only a black/white image.
                byte[] slice = recollectSlice(line, i, pixels);
                outputStream.write(slice);
            }
        }
        outputStream.close();
        connection.close();
    }

    private static byte[] recollectSlice(int line, int i, int[][] pixels) {
        byte[] slices = new byte[]{0, 0, 0};
        int yBand = 0;
        for (int bandStart = line; bandStart < line + 24 && yBand < 3; bandStart += 8, yBand++) {
            byte slice = 0;
            for (int b = 0; b < 8; b++) {
                int y = bandStart + b;
                // Skip rows past the bottom of the image
                if (y < pixels.length) {
                    boolean v = shouldPrintColor(pixels[y][i]);
                    slice |= (byte) ((v ? 1 : 0) << (7 - b));
                }
            }
            slices[yBand] = slice;
        }
        return slices;
    }

    /**
     * Thresholds the image to black and white with BitonalThreshold and writes it as a raster bit
     * image, then writes cmds through PrinterConfig when isLogoPrint is true, else the full-cut
     * command when paperCut is true, else nothing more. Both flags must be non-null because they
     * are unboxed.
     */
    public static void printBufferImage(BufferedImage bufferedImage, String ip, Boolean paperCut, Boolean isLogoPrint, String cmds) throws IOException {

        Socket connection = new Socket(ip, 9100);
        try {
            OutputStream outputStream = connection.getOutputStream();

            RasterBitImageWrapper imageWrapper = new RasterBitImageWrapper();
            EscPos escpos = new EscPos(outputStream);
            BitonalThreshold bitonalThreshold = new BitonalThreshold();
            EscPosImage escposImage = new EscPosImage(new CoffeeImageImpl(bufferedImage), bitonalThreshold);
            escpos.write(imageWrapper, escposImage);

            if (isLogoPrint) {
                PrinterConfig generator = new PrinterConfig(outputStream);
                generator.addCommandsForPrint(cmds);
                generator.writerClose();
            } else if (paperCut) {
                outputStream.write(PrinterCommands.PAPER_FULL_CUT_IMAGE);
            }

            outputStream.close();
            escpos.close();
        } finally {
            connection.close();
        }
    }

    /**
     * Marks a dot only for fully opaque pixels whose weighted luminance 0.299 r + 0.587 g + 0.114
     * b is below 127: opaque pure red gives 76 and prints, opaque grey 200 gives about 200 and
     * does not, and any pixel with alpha below 255 is left blank.
     */
    private static boolean shouldPrintColor(int col) {
        // The color param is in the form ARGB. Check if alpha is fully opaque.
        int threshold = 127;
        int a;

        int r;
        a = (col >> 24) & 0xff;
        if (a != 0xff) {
            return false;
        }
        r = (col >> 16) & 0xff;
        int g = (col >> 8) & 0xff;
        int b = col & 0xff;
        int luminance = (int) (0.299 * r + 0.587 * g + 0.114 * b);
        return luminance < threshold;
    }
}
