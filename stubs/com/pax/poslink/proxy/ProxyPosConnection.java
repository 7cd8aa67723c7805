// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): the link to the
// terminal that the proxy serves; its caller hands it in. Negative results are errors.
package com.pax.poslink.proxy;

public interface ProxyPosConnection {
    int open();

    /** Sends the message (none when empty) and puts the terminal's next message in recv. */
    int exchange(String message, StringBuffer recv);

    void close();
}
