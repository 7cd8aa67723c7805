package cordova.plugin.iminpos;

import org.json.JSONObject;

/**
 * One order row of the customer display: its label, quantity and price text, and the order it
 * came from.
 */
public class OrderView {
    private final String name;
    private final String quantity;
    private final String price;
    private final JSONObject order;

    public OrderView(String name, String quantity, String price, JSONObject order) {
        this.name = name;
        this.quantity = quantity;
        this.price = price;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public JSONObject getOrder() {
        return order;
    }
}
