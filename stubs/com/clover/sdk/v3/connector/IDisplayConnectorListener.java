// Stand-in for the Clover payment connector SDK (a payment device and its service, not served by any registry): what the customer display connector reports.
package com.clover.sdk.v3.connector;

public interface IDisplayConnectorListener {
    void onDeviceConnected();

    void onDeviceDisconnected();
}
