// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): whether the
// terminal could be reached and answered.
package com.pax.poslink;

public class ProcessTransResult {
    public enum ProcessTransResultCode { OK, ERROR, TimeOut }

    public ProcessTransResultCode Code;
    public String Msg;

    public ProcessTransResult(ProcessTransResultCode code, String msg) {
        Code = code;
        Msg = msg;
    }
}
