// Stand-in for the Calvotro payment connector SDK (a payment device and its service, not served by any registry): the customer display connector.
package com.calvotro.sdk.v3.connector;

public interface IDisplayConnector {
}
