// Stand-in for the Clover order calculation library (not served by any registry): an exact
// decimal number, such as a quantity or a percent.
package com.clover.core.internal.calc;

import java.math.BigDecimal;

public final class Decimal implements Comparable<Decimal> {
    public static final Decimal ZERO = new Decimal(BigDecimal.ZERO);
    public static final Decimal ONE = new Decimal(BigDecimal.ONE);
    public static final Decimal HUNDRED = new Decimal(BigDecimal.valueOf(100));

    private final BigDecimal value;

    public Decimal(BigDecimal value) {
        this.value = value;
    }

    @Override
    public int compareTo(Decimal other) {
        return value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Decimal && compareTo((Decimal) other) == 0;
    }

    @Override
    public int hashCode() {
        return value.stripTrailingZeros().hashCode();
    }

    @Override
    public String toString() {
        return value.toPlainString();
    }
}
