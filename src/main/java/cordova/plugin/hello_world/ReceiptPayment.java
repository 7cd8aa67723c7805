/*
 * One receipt payment: its type and authorized amount, both as a number and as text.
 */
package cordova.plugin.hello_world;

public class ReceiptPayment {
	public String paymentType;
	public double authorizedAmount;
	public String authorizedAmountStr;
}
