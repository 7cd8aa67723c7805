/*
 * One tax line: its name, rate, inclusive flag and total, with the rate and total also kept as
 * text.
 */
package cordova.plugin.hello_world;

public class OrderTax {
	public String name;
	public double taxRate;
	public String taxRateStr;
	public boolean inclusive;
	public double totalTaxAmount;
	public String totalTaxAmountStr;
}
