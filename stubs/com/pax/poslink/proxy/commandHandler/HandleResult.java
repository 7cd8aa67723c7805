// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): what a command
// handler decided: action 1 ends the exchange with msg, action 2 sends msg to the terminal.
package com.pax.poslink.proxy.commandHandler;

public class HandleResult {
    public int action;
    public String msg;

    public HandleResult(int action, String msg) {
        this.action = action;
        this.msg = msg;
    }
}
