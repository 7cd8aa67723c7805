/*
 * Mutable holder for one order-item modifier, with public fields for names, identifiers, placement
 * order, quantity, and amounts kept both as floats and as strings.
 */
package cordova.plugin.hello_world;

public class Modifier {

    public String modifierName;
    public String modifierId;
    public int placeOrderNo;
    public float totalAmount;
    public float totalGrossAmount;
    public String type;
    public String modifierNo;
    public String modifierGroupId;
    public String prefixId;
    public String prefixName;
    public String servingSizeId;
    public String servingSizeName;
    public short quantity;
    public String totalAmountStr;
    public String totalGrossAmountStr;

    /**
     * Sets every String field to "" so none starts as null; the int, float and short fields keep
     * Java's default of 0.
     */
    public Modifier(){
        this.modifierName = "";
        this.modifierId = "";
        this.type = "";
        this.modifierGroupId = "";
        this.prefixId = "";
        this.prefixName = "";
        this.servingSizeId = "";
        this.servingSizeName = "";
        this.totalAmountStr = "";
        this.totalGrossAmountStr = "";
        this.modifierNo = "";
    }

}
