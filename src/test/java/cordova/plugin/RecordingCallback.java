package cordova.plugin;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;

/**
 * A callback that records what a plugin sends, as the Cordova bridge would receive it: Cordova's
 * own CallbackContext drops the results after one without keep-callback, and the web view records
 * the rest.
 */
public class RecordingCallback extends CallbackContext {
    private final BlockingQueue<PluginResult> results;

    public RecordingCallback() {
        this(new LinkedBlockingQueue<>());
    }

    private RecordingCallback(BlockingQueue<PluginResult> results) {
        super("test", webViewRecordingInto(results));
        this.results = results;
    }

    private static CordovaWebView webViewRecordingInto(BlockingQueue<PluginResult> results) {
        CordovaWebView webView = mock(CordovaWebView.class);
        doAnswer(invocation -> results.add(invocation.getArgument(0))).when(webView).sendPluginResult(any(), any());
        return webView;
    }

    /** Idles the main looper until the next result arrives (10 s at most). */
    public PluginResult next() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            PluginResult result = results.poll(20, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no plugin result");
    }

    /** True when, with the main looper idle, nothing has been sent. */
    public boolean isEmpty() {
        shadowOf(Looper.getMainLooper()).idle();
        return results.isEmpty();
    }

    /** The next result's text: the plain string for a string message, else the JSON. */
    public String nextText(PluginResult.Status expected) throws InterruptedException {
        PluginResult result = next();
        String text = result.getStrMessage() != null ? result.getStrMessage() : result.getMessage();
        if (result.getStatus() != expected.ordinal()) {
            throw new AssertionError("expected " + expected + " but got "
                    + PluginResult.Status.values()[result.getStatus()] + ": " + text);
        }
        return text;
    }

    /** Runs one action with its single argument, as the bridge does, and returns its callback. */
    public static RecordingCallback call(CordovaPlugin plugin, String action, Object arg) throws JSONException {
        RecordingCallback callback = new RecordingCallback();
        plugin.execute(action, new JSONArray().put(arg), callback);
        return callback;
    }

    /** Starts a plugin as the host does, in a fresh activity. */
    public static <T extends CordovaPlugin> T start(T plugin) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        plugin.privateInitialize(plugin.getClass().getSimpleName(), new CordovaInterfaceImpl(activity),
                null, new CordovaPreferences());
        return plugin;
    }
}
