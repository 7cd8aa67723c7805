// Stand-in for the Clover order calculation library (not served by any registry): an amount of
// money in cents.
package com.clover.core.internal.calc;

public final class Price {
    public static final Price ZERO = new Price(0);

    private final long cents;

    public Price(long cents) {
        this.cents = cents;
    }

    public boolean isLessThan(Price other) {
        return cents < other.cents;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Price && ((Price) other).cents == cents;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(cents);
    }

    @Override
    public String toString() {
        return String.valueOf(cents);
    }
}
