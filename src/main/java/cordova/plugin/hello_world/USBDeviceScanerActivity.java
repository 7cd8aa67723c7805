/*
 * Builds a list of attached USB devices whose vendor ID is 0x0801, each described as a JSONObject.
 * getUsbDeviceAddress asks the system UsbManager for its device list. For each match it calls
 * getDeviceNameBasedOnPID and uses the USB product name when that lookup returns null. The result
 * is an empty list on API levels below Lollipop, when no USB service is returned, or when no
 * device matches.
 */
package cordova.plugin.hello_world;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class USBDeviceScanerActivity {

    public ArrayList<JSONObject> getUsbDeviceAddress(Context context) throws JSONException {
        ArrayList<JSONObject> list = new ArrayList<>();
        // UsbDevice.getProductName exists only from API 21, so older systems skip the scan and
        // return the empty list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (usbManager != null) {
                Collection<UsbDevice> usbDeviceList = usbManager.getDeviceList().values();
                UsbDevice[] devices = usbDeviceList.toArray(new UsbDevice[0]);

                for (UsbDevice device :
                        devices) {
                    // MagTek USB vendor ID
                    if (device.getVendorId() == 0x0801) {
                        JSONObject data = new JSONObject();
                        String productName = device.getProductName();
                        String deviceName=device.getDeviceName();
                        int pid=device.getProductId();
                        String nameBasedOnPID = getDeviceNameBasedOnPID(pid);
                        data.put("productName", productName);
                        data.put("address", deviceName);
                        data.put("vendorName", "MAGTEK");
                        // For example, product ID 0x0019 gives "eDynamo"; an ID not in the table
                        // falls back to productName.
                        data.put("deviceName", nameBasedOnPID != null ? nameBasedOnPID : productName);
                        data.put("vendorID", device.getVendorId());
                        data.put("productId", pid);
                        list.add(data);

                    }
                }
            }
        }
        return list;
    }
    /**
     * Rebuilds the lookup table on every call and returns null for any product ID not listed in
     * it.
     */
    private String getDeviceNameBasedOnPID(int pid) {
        Map<Integer, String> pidToNameMap = new HashMap<>();

        // Known product IDs mapped to device names

        pidToNameMap.put(0x0019, "eDynamo");
        pidToNameMap.put(0x001C, "tDynamo");
        pidToNameMap.put(0x001D, "kDYNAMO");
        pidToNameMap.put(0x001E, "DYNAWAVE");
        pidToNameMap.put(0x001F, "iDYNAMO6");


        return pidToNameMap.get(pid);
    }
}
