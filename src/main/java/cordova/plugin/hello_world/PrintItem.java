/*
 * One printable order line: names, quantity as text, price and amount as doubles with text forms,
 * plus boolean flags such as isModifier and isVoidError. Only quantity has accessors; every other
 * field is read and written directly.
 */
package cordova.plugin.hello_world;

public class PrintItem {
	public String name;
	public String courseName;
	public String localName;
	public String quantity;
	public double price;
	public String priceStr;
	public double amount;
	public String amountStr;
	public boolean isModifier;
	public boolean isFreeItem;
	public boolean isAttachRequest;
	public boolean subModifier;
	public boolean isVoidError;
	public boolean isItemToGo;
	public boolean seat;
	public String getQuantity() {
		return quantity;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
}
