package cordova.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host example: plays the Cordova app that loads the five plugins, and calls one action as the
 * JavaScript bridge does. Started by ./run-plugin SERVICE ACTION 'JSON-ARGS' [SECONDS].
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        String service = System.getProperty("service");
        String action = System.getProperty("action");
        String args = System.getProperty("args", "[]");
        long waitMillis = (long) (Double.parseDouble(System.getProperty("wait", "3")) * 1000);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        CordovaPreferences preferences = new CordovaPreferences();
        CordovaWebViewImpl webView = new CordovaWebViewImpl(new SystemWebViewEngine(activity, preferences)) {
            @Override
            public void sendPluginResult(PluginResult result, String callbackId) {
                System.out.println("RESULT " + callbackId + " "
                        + PluginResult.Status.values()[result.getStatus()] + ": " + result.getMessage());
            }
        };
        webView.init(new CordovaInterfaceImpl(activity), Arrays.asList(
                new PluginEntry("HelloWorld", "cordova.plugin.hello_world.HelloWorld", false),
                new PluginEntry("PosClover", "cordova.plugin.posclover.PosClover", false),
                new PluginEntry("PosPax", "cordova.plugin.pospax.PosPax", false),
                new PluginEntry("LingaCDS", "cordova.plugin.lingacds.LingaCDS", false),
                new PluginEntry("socketTransmiter", "cordova.plugin.socketTransmiter.socketTransmiter", false)),
                preferences);

        System.out.println("EXEC " + service + "." + action + " " + args);
        webView.getPluginManager().exec(service, action, service + "1", args);

        // Results come on the main looper, Cordova's pool threads and the plugins' own threads.
        long end = System.currentTimeMillis() + waitMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
