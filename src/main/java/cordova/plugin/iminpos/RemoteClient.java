/*
 * Forwards a JSON payload to a bound service in another package through a Messenger, with the
 * message code chosen from the action string. bindService stores the payload and action in fields.
 * When no messenger is held it starts a bind, and the payload is sent later from
 * onServiceConnected; otherwise it sends at once. The messenger field links these calls: it is set
 * on connect, cleared on disconnect, and checked by sendMessage before sending.
 */
package cordova.plugin.iminpos;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.json.JSONObject;

public class RemoteClient extends Activity {
    String UPDATE_CDS = "com.benseron.lingacds.UPDATE_CDS";
    String SEND_ORDERS_TO_CUSTOMER_DISPLAY = "com.benseron.lingacds.SEND_DATA_TO_CUSTOMER_DISPLAY";
    private Messenger messenger = null;
    private int UPDATE_CDS_COMMAND = 2;
    private int SEND_ORDERS_TO_DISPLAY_COMMAND = 1;
    private JSONObject data;
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new Messenger(new IncomingHandler());
    }

    void sendMessage() {
        try {
            if (messenger != null) {
                Bundle bundle = new Bundle();
                // Stays 0, with an empty bundle, when the action matches neither constant; that
                // message is still sent.
                int RUN_COMMAND = 0;
                if (action.equals(UPDATE_CDS)) {
                    RUN_COMMAND = UPDATE_CDS_COMMAND;
                    bundle.putString("data", data.toString());
                } else if (action.equals(SEND_ORDERS_TO_CUSTOMER_DISPLAY)) {
                    bundle.putString("data", data.toString());
                    RUN_COMMAND = SEND_ORDERS_TO_DISPLAY_COMMAND;
                }
                // The bundle travels as the message's obj, not through setData, so the receiver
                // must read msg.obj.
                Message message = Message.obtain(null, RUN_COMMAND, bundle);
                messenger.send(message);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    void bindService(Context activity, JSONObject data, String action) {
        // Both fields are stored first because a bind completes asynchronously and sendMessage
        // reads them later.
        this.data = data;
        this.action = action;

        if (messenger == null) {
            Intent intent = new Intent();
            intent.setClassName("com.benseron.lingacds", "com.benseron.lingacds.RemoteService");
            activity.bindService(intent, new RemoteServiceConnection(), Context.BIND_AUTO_CREATE);
        } else {
            sendMessage();
        }
    }

    private class RemoteServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the service's binder so sends reach the remote handler, then delivers the
            // payload stored by bindService.
            messenger = new Messenger(service);
            sendMessage();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing it makes the next bindService call bind again instead of sending into a
            // dead connection.
            messenger = null;

        }
    }

    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }
}
