package cordova.plugin.hello_world;

/**
 * ESC/POS byte sequences that the printer helpers write.
 */
public class PrinterCommands {
    /** ESC * 33: 24-dot double-density bit image; the two width bytes follow. */
    public static final byte[] SELECT_BIT_IMAGE_MODE = {0x1B, 0x2A, 33};
    /** GS V 0: full paper cut. */
    public static final byte[] PAPER_FULL_CUT_IMAGE = {0x1D, 0x56, 0x00};
}
