package com.pax.poslink.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pax.poslink.proxy.commandHandler.CommandHandler;
import com.pax.poslink.proxy.commandHandler.CommandP00Handler;
import com.pax.poslink.proxy.commandHandler.CommandP04Handler;
import com.pax.poslink.proxy.commandHandler.HandleResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest {

    private static String terminalFrame(String... fields) {
        String body = "0\u001c" + String.join("\u001c", fields) + "\u0003";
        char lrc = 0;
        for (char c : body.toCharArray()) {
            lrc ^= c;
        }
        return "\u0002" + body + lrc;
    }

    @Test
    public void packRequestFramesAResponseWithItsLrc() {
        String frame = Proxy.packRequest(Proxy.CMD_P05_RESPONSE_RECV, "12", "SN1", "M-9");
        String body = "P05\u001c1.52\u001c12\u001cSN1" + " ".repeat(29) + "\u001cM-9\u0003";
        char lrc = 0;
        for (char c : body.toCharArray()) {
            lrc ^= c;
        }
        assertEquals("\u0002" + body + lrc, frame);
    }

    @Test
    public void unpackReadsEachRequestOfTheTerminal() {
        Proxy.RespondsMsg connect = Proxy.unpack(terminalFrame("P00", "1", "127.0.0.1", "9300"));
        assertEquals("127.0.0.1", connect.url);
        assertEquals(9300, connect.urlPort);
        assertEquals("AUTH-REQ", Proxy.unpack(terminalFrame("P02", "2", "AUTH-REQ")).hostMessage);
        Proxy.RespondsMsg receive = Proxy.unpack(terminalFrame("P04", "3", "512", "3000"));
        assertEquals(512, receive.expectLen);
        assertEquals(3000, receive.timeout);
        assertEquals(5000, Proxy.unpack(terminalFrame("P06", "4")).timeout);
    }

    @Test
    public void proxyProcessServesOneExchange() {
        List<String> sentToTerminal = new ArrayList<>();
        List<String> events = new ArrayList<>();
        ProxyPosConnection terminal = new ProxyPosConnection() {
            public int open() {
                return 0;
            }

            public int exchange(String message, StringBuffer recv) {
                sentToTerminal.add(message);
                recv.append(terminalFrame("P06", "4"));
                return 0;
            }

            public void close() {
                events.add("terminal closed");
            }
        };
        CommandP00Handler connect = new CommandP00Handler() {
            public boolean shouldHandleTheCommand(String cmd) {
                return cmd.equals(Proxy.CMD_P00_REQUEST_CONNECT);
            }

            public HandleResult handleFirstP00(String xml, Proxy.RespondsMsg msg, ProxyPosConnection pos, ProxyHostConnection host) {
                return new HandleResult(2, "connected " + msg.url + ":" + msg.urlPort + " in " + msg.timeout);
            }

            public HandleResult handle(String xml, Proxy.RespondsMsg msg, ProxyPosConnection pos, ProxyHostConnection host) {
                return handleFirstP00(xml, msg, pos, host);
            }
        };
        CommandHandler disconnect = new CommandP04Handler() {
            public boolean shouldHandleTheCommand(String cmd) {
                return cmd.equals(Proxy.CMD_P06_REQUEST_DISCONECT);
            }

            public HandleResult handle(String xml, Proxy.RespondsMsg msg, ProxyPosConnection pos, ProxyHostConnection host) {
                return new HandleResult(1, Proxy.PROCESS_POS_MESSAGE_SUCCESS);
            }

            public void clear() {
                events.add("cleared");
            }
        };
        Proxy proxy = new Proxy(terminal, () -> events.add("host disconnected"), Arrays.asList(connect, disconnect));

        String result = proxy.proxyProcess("P00\u001c1\u001c127.0.0.1\u001c9300\u001c7000\u0003");

        assertEquals(Proxy.PROCESS_POS_MESSAGE_SUCCESS, result);
        assertEquals(Arrays.asList("connected 127.0.0.1:9300 in 7000"), sentToTerminal);
        assertEquals(Arrays.asList("cleared", "terminal closed", "host disconnected"), events);
        assertEquals(Proxy.POS_CONNECT_ERROR, proxy.proxyProcess(null));

        ProxyPosConnection unreachable = new ProxyPosConnection() {
            public int open() {
                return -1;
            }

            public int exchange(String message, StringBuffer recv) {
                return -1;
            }

            public void close() {
            }
        };
        assertTrue(new Proxy(unreachable, () -> { }, Arrays.asList(connect)).proxyProcess("P00").equals(Proxy.POS_CONNECT_ERROR));
    }
}
