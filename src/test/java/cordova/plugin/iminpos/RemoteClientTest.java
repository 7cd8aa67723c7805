/*
 * Checks RemoteClient against a Messenger whose handler copies every message it receives. A
 * Robolectric shadow returns that Messenger's binder when RemoteService is bound. Two bindService
 * calls with different actions should share one connection and deliver two messages.
 */
package cordova.plugin.iminpos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RemoteClient against the display app's RemoteService, played by a recording Messenger. */
@RunWith(RobolectricTestRunner.class)
public class RemoteClientTest {

    @Test
    public void bindsOnceAndSendsEachActionWithItsCommand() throws Exception {
        List<Message> received = new ArrayList<>();
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the framework recycles the original message after handleMessage
                // returns.
                received.add(Message.obtain(msg));
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName("com.benseron.lingacds", "com.benseron.lingacds.RemoteService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(name), name, service.getBinder());
        RemoteClient client = new RemoteClient();

        client.bindService(app, new JSONObject().put("ads", 3), "com.benseron.lingacds.UPDATE_CDS");
        // Idling the main looper runs the connection callback and the message delivery before the
        // second call.
        shadowOf(Looper.getMainLooper()).idle();
        client.bindService(app, new JSONObject().put("orders", 2), "com.benseron.lingacds.SEND_DATA_TO_CUSTOMER_DISPLAY");
        shadowOf(Looper.getMainLooper()).idle();

        // Two calls leave a single bound connection, so the second call reuses the first binding.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(2, received.size());
        // UPDATE_CDS arrives as what 2 and SEND_DATA_TO_CUSTOMER_DISPLAY as what 1; each carries
        // its JSON string under "data" in a Bundle set as obj.
        assertEquals(2, received.get(0).what);
        assertEquals("{\"ads\":3}", ((Bundle) received.get(0).obj).getString("data"));
        assertEquals(1, received.get(1).what);
        assertEquals("{\"orders\":2}", ((Bundle) received.get(1).obj).getString("data"));
    }
}
