// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): makes a link to the
// terminal.
package com.pax.poslink.poslink;

import android.content.Context;

import com.pax.poslink.PosLink;

public class POSLinkCreator {

    public static PosLink createPoslink(Context context) {
        return new PosLink();
    }
}
