// Stand-in for the Clover order calculation library (not served by any registry): the order,
// line item and logger types that Validator reads.
package com.clover.core.internal.calc;

import java.util.Collection;

public class Calc {

    public interface Order {
        Collection<Decimal> getPercentDiscounts();

        Price getAmountDiscount();

        Price getComboDiscount();

        Decimal getPercentServiceCharge();
    }

    public interface LineItem {
        Price getPrice();

        boolean allowNegativePrice();

        Decimal getSplitPercent();

        Decimal getUnitQuantity();

        Price getModification();

        Collection<Decimal> getPercentDiscounts();

        Price getAmountDiscount();
    }

    public interface Logger {
        void warn(String message);
    }
}
