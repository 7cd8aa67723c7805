/*
 * Receipt lookup result; isValid starts false and message defaults to "Check not found".
 */
package cordova.plugin.hello_world;

public class GetReceipt {
    public boolean isValid;
    public String message = "Check not found";
    public Check check;
    public ReceiptPrintData receiptPrintData;
}
