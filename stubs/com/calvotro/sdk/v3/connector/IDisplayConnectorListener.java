// Stand-in for the Calvotro payment connector SDK (a payment device and its service, not served by any registry): what the customer display connector reports.
package com.calvotro.sdk.v3.connector;

public interface IDisplayConnectorListener {
    void onDeviceConnected();

    void onDeviceDisconnected();
}
