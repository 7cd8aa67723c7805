// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): the handler of
// the receive command, which keeps what the host sent until the exchange ends.
package com.pax.poslink.proxy.commandHandler;

public abstract class CommandP04Handler extends CommandHandler {

    public abstract void clear();
}
