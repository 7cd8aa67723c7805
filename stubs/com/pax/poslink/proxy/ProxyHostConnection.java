// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): the link to the
// host that the terminal reaches through the proxy; its caller hands it in.
package com.pax.poslink.proxy;

public interface ProxyHostConnection {
    void disconnect();
}
