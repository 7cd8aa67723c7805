/*
 * Bridges one Cordova JavaScript call to a single outgoing TCP message. execute routes the action
 * to sendToKDSSocketServer, which checks the argument object and starts a ClientSocket background
 * task. That task reads ip, cmds and port, opens a socket, and writes one frame built around the
 * UTF-8 bytes of cmds. It reports success or the exception message through the CallbackContext it
 * was given, and never reads a reply from the server.
 */
package cordova.plugin.socketTransmiter;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends framed commands from JavaScript to a KDS socket server.
 */
public class socketTransmiter extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Only this action is handled and only the first argument is read; getJSONObject throws
        // JSONException if that argument is missing or is not an object.
        if (action.equals("sendToKDSSocketServer")) {
            JSONObject cmds = args.getJSONObject(0);
            this.sendToKDSSocketServer(cmds, callbackContext);
            return true;
        }
        return false;
    }

    private void sendToKDSSocketServer(JSONObject cmds, CallbackContext callbackContext) {
        // Only an empty object is rejected here; a non-empty object that lacks ip, cmds or port
        // still starts the task and fails there with a JSONException message.
        if (cmds != null && cmds.length() > 0) {
            new ClientSocket(callbackContext).execute(cmds);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    // Creating AsnycTask Class to do the task in background
    private class ClientSocket extends AsyncTask<JSONObject, Void, String> {
        private final CallbackContext callbackContext;

        ClientSocket(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(JSONObject... params) {
            JSONObject parameter = params[0];
            try {
                String ip = parameter.getString("ip");
                String cmds = parameter.getString("cmds");
                // A missing key throws JSONException before any socket is opened, so an error is
                // reported without a connection attempt.
                int port =  parameter.getInt("port");
                txToKDSSocketServer(ip, port, cmds);
                // Success fires once the frame is sent, and echoes the input object back.
                callbackContext.success(parameter);
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            } catch (UnknownHostException e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            }
            // Always null; the callback carries the outcome.
            return null;
        }

        private void txToKDSSocketServer(String ip, int port, String cmds) throws IOException {
            // try-with-resources closes the socket even when a write throws, and the IOException
            // still reaches doInBackground as an error callback.
            try (Socket socket = new Socket(ip, port)) {
                DataOutputStream output = new DataOutputStream(socket.getOutputStream());

                // Build the framed message: header, length, UTF-8 payload, end marker
                ByteArrayOutputStream tx = new ByteArrayOutputStream();
                byte[] data = cmds.getBytes(Charset.forName("UTF-8"));
                // Seven framing bytes surround the payload: four header bytes, two length bytes
                // and one end byte, so a 5-byte payload gives a 12-byte frame.
                byte[] b = new byte[7+data.length];
                b[0] = 0x02; // START
                b[1] = 0x16; // SI
                b[2] = 0x00; // RES
                b[3] = 0x00; // Status

                // The length is big-endian in two bytes and keeps only its low 16 bits; a 300-byte
                // payload gives MSB 0x01 and LSB 0x2C.
                b[4] = (byte) ((data.length & (0xFF << 8)) >> 8); // MSB
                b[5] = (byte) ( data.length & 0xFF); // LSB

                for (int i = 0; i < data.length; i++) {
                    b[6+i] = data[i];
                }

                b[6+data.length] = 0x03; // END
                // The whole frame is buffered first and then goes out in one write to the socket
                // stream.
                tx.write(b);
                tx.writeTo(output);
                output.close();
                socket.close();

            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
}
