/*
 * Pairs a list of KitchenPrintData entries with one Check; both start null.
 */
package cordova.plugin.hello_world;

import java.util.List;

public class KitchenPrinter {
    public List<KitchenPrintData> Kitchens = null;
    public Check check = null;
}
