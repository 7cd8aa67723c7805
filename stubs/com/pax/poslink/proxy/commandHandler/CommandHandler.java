// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): handles one
// proxy command of the terminal; the proxy's caller hands the handlers in.
package com.pax.poslink.proxy.commandHandler;

import com.pax.poslink.proxy.Proxy;
import com.pax.poslink.proxy.ProxyHostConnection;
import com.pax.poslink.proxy.ProxyPosConnection;

public abstract class CommandHandler {

    public abstract boolean shouldHandleTheCommand(String cmd);

    public abstract HandleResult handle(String xml, Proxy.RespondsMsg msg, ProxyPosConnection pos, ProxyHostConnection host);
}
