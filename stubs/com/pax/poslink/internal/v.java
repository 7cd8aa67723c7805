// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): numbers in message
// fields.
package com.pax.poslink.internal;

public class v {

    /** The whole number in the text; 0 when it holds none. */
    public static int b(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
