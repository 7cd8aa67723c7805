// Stand-in for the Clover payment connector SDK (a payment device and its service, not served by any registry): the customer display connector.
package com.clover.sdk.v3.connector;

public interface IDisplayConnector {
}
