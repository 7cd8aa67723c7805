/*
 * Seat-level totals for tax, gross, sale, tip, paid and balance amounts, several held both as
 * double and as preformatted string, plus its list of Order objects. No code keeps each number and
 * its text form in step.
 */
package cordova.plugin.hello_world;

import java.util.List;

public class Seat {
	public String seatId;
	public String ticketNo;
	public boolean taxExempt;
	public double paidAmount;
	public double totalTaxAmount;
	public String totalTaxAmountStr;
	public double taxExemptAmount;
	public double totalGrossAmount;
	public String totalGrossAmountStr;
	public double totalSaleAmount;
	public String totalSaleAmountStr;
	public double tipTotalAmount;
	public String tipTotalAmountStr;
	public String paidAmountStr;
	public String subTotalStr;
	public String balanceAmountStr;
	public String saleUniqueId;
	public List<Order> orders;
}
