// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): the card read on
// the terminal, which abort ends while it is in progress.
package com.pax.poslink.fullIntegration;

public class InputAccount {
    private static final InputAccount instance = new InputAccount();
    private static final long READ_MILLIS = 300;

    private boolean reading;
    private boolean aborted;

    public static InputAccount getInstance() {
        return instance;
    }

    /** Reads the card; false when aborted meanwhile. */
    public synchronized boolean read() {
        reading = true;
        aborted = false;
        try {
            wait(READ_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            aborted = true;
        }
        reading = false;
        return !aborted;
    }

    public synchronized void abort() {
        if (reading) {
            aborted = true;
            notifyAll();
        }
    }
}
