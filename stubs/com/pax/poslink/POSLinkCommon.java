// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): framing helpers.
package com.pax.poslink;

public class POSLinkCommon {

    /** Longitudinal redundancy check: the XOR of every char of the frame after STX, ETX included. */
    public static char lrc(String frame) {
        char check = 0;
        for (int i = 0; i < frame.length(); i++) {
            check ^= frame.charAt(i);
        }
        return check;
    }
}
