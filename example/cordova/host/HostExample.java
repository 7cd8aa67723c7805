package cordova.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host example: plays the Cordova app that loads the five plugins, and calls actions as the
 * JavaScript bridge does. Started by ./run-plugin SERVICE ACTION 'JSON-ARGS' [...], one step a
 * triple; a step "act CLASS.METHOD '["text", ...]'" is a person acting at a device through a
 * stand-in's static act method (given the device's Context first when it takes one).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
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

        for (int step = 0; System.getProperty("step" + step + ".service") != null; step++) {
            String service = System.getProperty("step" + step + ".service");
            String action = System.getProperty("step" + step + ".action");
            String args = System.getProperty("step" + step + ".args", "[]");
            System.out.println("EXEC " + service + "." + action + " " + args);
            if (service.equals("act")) {
                act(action, activity.getApplicationContext(), new JSONArray(args));
            } else {
                webView.getPluginManager().exec(service, action, service + step, args);
            }
            // Results come on the main looper, Cordova's pool threads and the plugins' own threads.
            long end = System.currentTimeMillis() + waitMillis;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
    }

    /** Calls a static act method with the given texts, after the device's Context if it takes one. */
    private static void act(String method, Context context, JSONArray args) throws Exception {
        int dot = method.lastIndexOf('.');
        for (Method candidate : Class.forName(method.substring(0, dot)).getMethods()) {
            Class<?>[] types = candidate.getParameterTypes();
            int first = types.length > 0 && types[0] == Context.class ? 1 : 0;
            if (candidate.getName().equals(method.substring(dot + 1)) && types.length == args.length() + first) {
                Object[] values = new Object[types.length];
                if (first == 1) {
                    values[0] = context;
                }
                for (int i = 0; i < args.length(); i++) {
                    values[first + i] = args.getString(i);
                }
                candidate.invoke(null, values);
            }
        }
    }
}
