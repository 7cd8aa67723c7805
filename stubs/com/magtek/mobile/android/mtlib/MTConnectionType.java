// Stand-in for the MagTek reader SDK (a device, not served by any registry): how the reader is connected.
package com.magtek.mobile.android.mtlib;

public enum MTConnectionType {
    Audio, BLE, BLEEMV, BLEEMVT, Bluetooth, USB, Serial, Net
}
