// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): sets the library
// up for an app.
package com.pax.poslink;

import android.content.Context;

public class POSLinkAndroid {

    public static void init(Context context, CommSetting setting) {
        if (context == null || setting == null || setting.getType() == null) {
            throw new IllegalArgumentException("context and comm setting are required");
        }
    }
}
