/*
 * Sends one line of JSON to a display server at the given address on TCP port 9002 from a new
 * thread, waits for one reply line, and reports the outcome to the Cordova callback. The reply
 * counts as success only when it parses as JSON with success set to true. The answering address is
 * added to the reply before it is returned. Reply handling is posted through a Handler, so it runs
 * on the thread that called sendDataToCDSServer.
 */
package cordova.plugin.lingacds;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class CDSClientSocket extends Socket {

    public static void sendDataToCDSServer(String jsonOrderString, String ipAddress,
                                           CallbackContext callbackContext) {
        // Created on the calling thread, which must have a Looper; the parameterless constructor
        // throws otherwise.
        final Handler handler = new Handler();
        Thread thread = new Thread(() -> {
            try (Socket clientSocket = new Socket(ipAddress, 9002)) {

                OutputStream out = clientSocket.getOutputStream();
                PrintWriter output = new PrintWriter(out);

                // A null payload still sends an empty line, so the server gets a line terminator.
                if (jsonOrderString != null) {
                    output.println(jsonOrderString);
                } else {
                    output.println("");
                }

                // PrintWriter buffers, so without the flush the line may never leave and readLine
                // would wait.
                output.flush();

                BufferedReader input = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));

                // This blocks until a line arrives or the stream ends. At end of stream it returns
                // null, which is reported as an error.
                String responseStr = input.readLine();

                handler.post(() -> {
                    if (responseStr != null) {
                        try {
                            JSONObject response = new JSONObject(responseStr);
                            // Records which server answered, so the caller can tell displays
                            // apart.
                            response.put("ip", ipAddress);
                            // A reply without a success key, or with it false, is reported as an
                            // error.
                            boolean success = response.has("success") &&
                                    response.getBoolean("success");
                            if (success && callbackContext != null) {
                                callbackContext.success(response);
                            } else if (callbackContext != null) {
                                callbackContext.error("error");
                            }
                            output.close();
                            out.close();
                            clientSocket.close();
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            if (callbackContext != null) {
                                callbackContext.error("error");
                            }
                        }
                    } else if (callbackContext != null) {
                        callbackContext.error("error");
                    }
                });
            } catch (IOException e) {
                // Connect and I/O failures are reported straight from the worker thread, not
                // through the handler.
                e.printStackTrace();
                if(callbackContext != null) {
                    callbackContext.error("error");
                }
            }
        });
        thread.start();
    }
}
