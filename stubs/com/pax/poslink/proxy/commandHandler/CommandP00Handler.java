// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): the handler of
// the connect command, which also serves the first message the proxy is given.
package com.pax.poslink.proxy.commandHandler;

import com.pax.poslink.proxy.Proxy;
import com.pax.poslink.proxy.ProxyHostConnection;
import com.pax.poslink.proxy.ProxyPosConnection;

public abstract class CommandP00Handler extends CommandHandler {

    public abstract HandleResult handleFirstP00(String xml, Proxy.RespondsMsg msg, ProxyPosConnection pos, ProxyHostConnection host);
}
