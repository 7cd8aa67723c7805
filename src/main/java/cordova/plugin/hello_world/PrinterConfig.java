package cordova.plugin.hello_world;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes ESC/POS command text to a printer's stream. ESC/POS codes are single bytes, so each char
 * of the text goes out as one byte.
 */
public class PrinterConfig {
    private final OutputStream outputStream;

    public PrinterConfig(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public void addCommandsForPrint(String cmds) throws IOException {
        byte[] bytes = new byte[cmds.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) cmds.charAt(i);
        }
        outputStream.write(bytes);
    }

    public void writerClose() throws IOException {
        outputStream.flush();
        outputStream.close();
    }
}
