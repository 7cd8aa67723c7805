// Stand-in for the MagTek reader SDK (a device, not served by any registry): the state of the card data.
package com.magtek.mobile.android.mtlib;

public enum MTCardDataState {
    DataNotReady, DataReady, DataError
}
