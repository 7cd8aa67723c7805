// Stand-in for the MagTek reader SDK (a device, not served by any registry): the command strings
// that the project sends to the reader.
package com.magtek.mobile.android.mtlib;

public class MTDeviceConstants {
    public static final String SCRA_DEVICE_COMMAND_STRING_SET_LED_ON = "4D0101";
    public static final String SCRA_DEVICE_COMMAND_STRING_SET_LED_OFF = "4D0100";
}
