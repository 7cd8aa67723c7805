/*
 * Checks that Validator, built over a stubbed order and a warning sink, turns out-of-range
 * discount and service-charge inputs into bounded values and reports the replacements as warnings.
 */
package com.clover.core.internal.calc;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class ValidatorTest {
    /**
     * Maps null to null, so the discount list below can hold a null entry next to real values.
     */
    private static Decimal decimal(String value) {
        return value == null ? null : new Decimal(value);
    }

    @Test
    public void clampsOutOfRangeValuesAndLogsEachOne() {
        List<String> warnings = new ArrayList<>();
        // An anonymous order that returns edge values for the getters under test and null or false
        // from the others.
        Calc.Order order = new Calc.Order() {
            public Collection<Decimal> getPercentDiscounts() {
                return Arrays.asList(decimal("-5"), null, decimal("150"), decimal("12.5"));
            }

            public Price getAmountDiscount() {
                return new Price(-100);
            }

            public Price getComboDiscount() {
                return null;
            }

            public Decimal getPercentServiceCharge() {
                return decimal("100.01");
            }

            public boolean isVat() {
                return false;
            }

            public boolean isTaxRemoved() {
                return false;
            }

            public <T extends Calc.LineItem> Collection<T> getLineItems() {
                return null;
            }

            public Price getTip() {
                return null;
            }

            public List<Calc.AdditionalCharge> getAdditionalCharges() {
                return null;
            }
        };
        // warnings::add collects every message Validator logs, so the total can be checked at the
        // end.
        Validator validator = new Validator(order, warnings::add);

        // Expected results in order: -5 becomes zero, the null entry becomes zero, 150 is capped
        // at one hundred, and 12.5 is kept and compared as 12.50.
        assertEquals(Arrays.asList(Decimal.ZERO, Decimal.ZERO, Decimal.HUNDRED, decimal("12.50")),
                validator.getOrderPercentDiscounts());
        assertEquals(Price.ZERO, validator.getOrderAmountDiscount());
        assertEquals(Price.ZERO, validator.getComboDiscount());
        assertEquals(Decimal.HUNDRED, validator.getPercentServiceCharge());
        // A positive amount comes back unchanged.
        assertEquals(new Price(5), validator.validatePositiveAmount(new Price(5), "tip"));
        // The test expects four warnings in total across the calls above, so any change in which
        // inputs warn changes this count.
        assertEquals(4, warnings.size());
    }
}
