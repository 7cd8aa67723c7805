/*
 * A Cordova plugin whose two commands both pass the first argument object to one sender, which
 * picks a destination for it. The payload goes to this device's own IPv4 address when a second
 * display is attached, the named display app is installed, and the payload is not marked manually
 * disconnected. If there is no local address or no second display, it goes to the payload's
 * ipAddress, provided that is set and differs from this device. Each refusal, and any exception,
 * ends in an error callback with a fixed message.
 */
package cordova.plugin.lingacds;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.view.Display;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LingaCDS extends CordovaPlugin {

    @Override
    public boolean execute(String cmd, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Any other command returns false, which Cordova reports as an invalid action.
        switch (cmd) {
            case "updateCDSAds":
                // args.getJSONObject(0) throws out of execute when the first argument is missing
                // or not an object.
                sendCommonDataToCDS(args.getJSONObject(0), cordova.getActivity().getApplicationContext(), callbackContext);
                return true;
            case "sendDataToCustomerDisplay":
                sendCommonDataToCDS(args.getJSONObject(0), cordova.getActivity().getApplicationContext(), callbackContext);
                return true;
        }
        return false;
    }

    private void sendCommonDataToCDS(JSONObject data, Context context, CallbackContext callbackContext) {
        try {
            boolean cdsDisplay = canShowCDS(context);
            String currentDevice = getIPAddress(true);
            String hostDevice = data.has("ipAddress") ? data.getString("ipAddress") : "";
            String cdsPackage = data.has("cdsPackageName") ? data.getString("cdsPackageName") : "";

            // Writes the host back, so the field is present as an empty string even when the
            // caller omitted it.
            data.put("ipAddress", hostDevice);

            boolean isManualyDisconnected = data.has("isManualyDisconnected") && data.getBoolean("isManualyDisconnected");

            // Without a package name, nothing else is checked.
            if (cdsPackage.length() > 0) {
                if (currentDevice.length() > 0 && cdsDisplay) {
                    // On this branch, a missing app or the manual flag ends in an error; the
                    // remote host is not tried.
                    if (appInstalledOrNot(context, cdsPackage) && !isManualyDisconnected) {
                        CDSClientSocket.sendDataToCDSServer(data.toString(), currentDevice, callbackContext);
                    } else {
                        callbackContext.error("CDS NOT INSTALLED / DISONNECTED MANUALLY");
                    }
                } else {
                    // Reached when this device has no IPv4 address or only one display; an empty
                    // host, or this device's own address, is refused.
                    if (hostDevice.length() > 0 && !currentDevice.equals(hostDevice)) {
                        CDSClientSocket.sendDataToCDSServer(data.toString(), hostDevice, callbackContext);
                    } else {
                        callbackContext.error("DISPLAY NOT DETECTED");
                    }
                }
            } else {
                callbackContext.error("CDS NOT INSTALLED");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("ERROR");
        }
    }

    Boolean appInstalledOrNot(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only whether the lookup succeeds matters; NameNotFoundException means the package is
            // absent.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    boolean canShowCDS(Context activity) {
        DisplayManager displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays(null);

        return displays.length > 1;
    }

    /**
     * Returns the first non-loopback address of the requested family in interface enumeration
     * order, or an empty string when none exists or enumeration throws.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String addrString = addr.getHostAddress();
                        // A colon marks IPv6, since IPv4 text never contains one.
                        boolean isIPv4 = addrString.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return addrString;
                        } else {
                            if (!isIPv4) {
                                int delim = addrString.indexOf('%'); // drop IPv6 zone suffix
                                // For example, fe80::1%wlan0 becomes FE80::1.
                                return delim < 0 ? addrString.toUpperCase() : addrString.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }
}
