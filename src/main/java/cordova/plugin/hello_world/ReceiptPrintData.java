package cordova.plugin.hello_world;

/**
 * Named by the receipt and printer holders; none of its members is read.
 */
public class ReceiptPrintData {
}
