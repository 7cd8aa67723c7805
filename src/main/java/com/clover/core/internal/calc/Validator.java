/*
 * Cleans order and line item inputs before a calculation. Each getter reads a raw value from the
 * stored order or from a given line item, puts in a default when it is null, and clamps values
 * that are out of range. It logs a warning each time it replaces a non-null value. Percent checks
 * go through validatePercent, amount checks go through validatePositiveAmount, and percent
 * collections run each element through validatePercent. All checks share the logger that is fixed
 * at construction.
 */
package com.clover.core.internal.calc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class Validator {
    private final Calc.Order order;
    private final Calc.Logger log;

    Validator(Calc.Order order) {
        this(order, null);
    }

    Validator(Calc.Order order, Calc.Logger logger) {
        if (order == null) {
            throw new NullPointerException("order cannot be null");
        }
        // Without a logger, an empty implementation is used so that later warn calls need no null
        // check.
        if (logger == null) {
            // noop logger
            logger = new Calc.Logger() {
                @Override
                public void warn(String message) {
                }
            };
        }
        this.order = order;
        this.log = logger;
    }

    /**
     * Get the LineItem price, enforcing not null, greater than or equal to zero unless the
     * input is marked as allowNegativePrice.
     * @param item line item
     * @return price amount
     */
    Price getPrice(Calc.LineItem item) {
        Price amt = item.getPrice();
        if (amt == null) {
            amt = Price.ZERO;
        } else {
            // A negative price passes through only if the item allows it; for example, -5 stays -5
            // when allowNegativePrice is true but becomes zero when it is false.
            if (!item.allowNegativePrice() && amt.isLessThan(Price.ZERO)) {
                log.warn("Negative line item price: " + amt + ".  Using 0 instead.");
                amt = Price.ZERO;
            }
        }
        return amt;
    }

    Decimal getSplitPercent(Calc.LineItem item) {
        Decimal p = item.getSplitPercent();
        if (p == null) {
            return Decimal.HUNDRED;
        } else if (p.compareTo(Decimal.ZERO) < 0 || p.compareTo(Decimal.HUNDRED) > 0) {
            log.warn("Split percent value out of range: "+p+".  Using 100%.");
            p = Decimal.HUNDRED;
        }
        return p;
    }

    Decimal getUnitQuantity(Calc.LineItem item) {
        Decimal qty = item.getUnitQuantity();

        if (qty == null) {
            // A missing quantity counts as one unit, while a negative quantity becomes zero.
            qty = Decimal.ONE;
        } else {
            if (qty.compareTo(Decimal.ZERO) < 0) {
                log.warn("Negative unit quantity: "+qty+".  Using 0.");
                qty = Decimal.ZERO;
            }
        }
        return qty;
    }

    Price getModification(Calc.LineItem item) {
        return validatePositiveAmount(item.getModification(), "line item modification");
    }

    Collection<Decimal> getOrderPercentDiscounts() {
        // Passing zero as the null replacement means a null element in the list becomes a 0%
        // discount.
        return validatePercents(order.getPercentDiscounts(), Decimal.ZERO, "order percent discount");
    }

    Collection<Decimal> getLinePercentDiscounts(Calc.LineItem item) {
        return validatePercents(item.getPercentDiscounts(), Decimal.ZERO, "line item percent discount");
    }

    Price getOrderAmountDiscount() {
        return validatePositiveAmount(order.getAmountDiscount(), "order amount discount");
    }

    Price getLineAmountDiscount(Calc.LineItem item) {
        return validatePositiveAmount(item.getAmountDiscount(), "line item amount discount");
    }

    Price getComboDiscount() {
        return validatePositiveAmount(order.getComboDiscount(), "order combo discount");
    }

    Decimal getPercentServiceCharge() {
        return validatePercent(order.getPercentServiceCharge(), Decimal.ZERO, "percent service charge");
    }

    /**
     * A null value returns nullDefault without any range check. Otherwise the value is clamped to
     * the range 0 to 100, so -3 becomes 0, 120 becomes 100 and 42 is unchanged.
     */
    Decimal validatePercent(Decimal percent, Decimal nullDefault, String fieldDescription) {
        if (percent == null) {
            // null gets replaced with a default
            percent = nullDefault;
        } else if (percent.compareTo(Decimal.ZERO) < 0) {
            // negative gets replaced with zero
            log.warn("Negative "+fieldDescription+": "+percent+".  Using 0.");
            percent = Decimal.ZERO;
        } else if (percent.compareTo(Decimal.HUNDRED) > 0) {
            // > 100 gets replaced with 100
            log.warn(fieldDescription+" is greater than 100: "+percent+".  Using 100.");
            percent = Decimal.HUNDRED;
        }
        return percent;
    }

    Collection<Decimal> validatePercents(Collection<Decimal> percents, Decimal nullPercentReplacement, String label) {
        // The collection must be non-null. An empty input is returned as the same instance, and
        // any other input is copied into a new list in iteration order.
        if (percents.isEmpty()) {
            return percents;
        }
        List<Decimal> result = new ArrayList<>(percents.size());
        for (Decimal percent : percents) {
            result.add(validatePercent(percent, nullPercentReplacement, label));
        }
        return result;
    }

    /**
     * Zero is accepted; only null and negative amounts are replaced with zero.
     */
    Price validatePositiveAmount(Price amount, String label) {
        if (amount == null) {
            amount = Price.ZERO;
        } else {
            if (amount.isLessThan(Price.ZERO)) {
                log.warn(label + " cannot be negative: " + amount + ".  Using 0.");
                amount = Price.ZERO;
            }
        }
        return amount;
    }
}
