// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): the library's
// verbose log.
package com.pax.poslink.util;

public class LogStaticWrapper {
    private static final LogStaticWrapper log = new LogStaticWrapper();

    public static LogStaticWrapper getLog() {
        return log;
    }

    public void v(String message) {
        android.util.Log.v("POSLink", message);
    }
}
