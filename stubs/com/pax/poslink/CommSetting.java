// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): how the app
// reaches the terminal.
package com.pax.poslink;

public class CommSetting {
    private String type;
    private String timeOut;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }
}
