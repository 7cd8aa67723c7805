// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): the library's log.
package com.pax.poslink;

public class Log {

    public static void exceptionLog(Exception e) {
        android.util.Log.w("POSLink", e);
    }
}
