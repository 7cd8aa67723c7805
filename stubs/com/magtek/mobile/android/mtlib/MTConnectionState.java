// Stand-in for the MagTek reader SDK (a device, not served by any registry): the state of the connection to the reader.
package com.magtek.mobile.android.mtlib;

public enum MTConnectionState {
    Disconnected, Connecting, Error, Connected, Disconnecting
}
