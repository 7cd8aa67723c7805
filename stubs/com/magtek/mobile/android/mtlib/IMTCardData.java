// Stand-in for the MagTek reader SDK (a device, not served by any registry): the data of one
// swiped card.
package com.magtek.mobile.android.mtlib;

public interface IMTCardData {
    String getTrack2();

    String getTrack2Masked();

    String getCardServiceCode();

    String getTrackDecodeStatus();
}
