// Stand-in for the Clover payment connector SDK (a payment device and its service, not served by
// any registry): the customer display connector, which connects as the service binds.
package com.clover.connector.sdk.v3;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clover.sdk.v3.connector.IDisplayConnector;
import com.clover.sdk.v3.connector.IDisplayConnectorListener;

public class DisplayConnector implements IDisplayConnector {

    public DisplayConnector(Context context, Account account, IDisplayConnectorListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onDeviceConnected);
    }
}
