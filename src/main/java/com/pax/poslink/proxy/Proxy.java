package com.pax.poslink.proxy;

import com.pax.poslink.Log;
import com.pax.poslink.POSLinkCommon;
import com.pax.poslink.internal.b_2;
import com.pax.poslink.internal.v;
import com.pax.poslink.proxy.commandHandler.CommandHandler;
import com.pax.poslink.proxy.commandHandler.CommandP00Handler;
import com.pax.poslink.proxy.commandHandler.CommandP04Handler;
import com.pax.poslink.proxy.commandHandler.HandleResult;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.List;

public class Proxy {

    public static final String HOST_CONNECT_ERROR = "HOST_CONNECT_ERROR";
    public static final String POS_CONNECT_ERROR = "POS_CONNECT_ERROR";
    public static final String CMD_P00_REQUEST_CONNECT = "P00";
    public static final String CMD_P01_RESPONSE_CONNECT = "P01";
    public static final String CMD_P02_REQUEST_SEND = "P02";
    public static final String CMD_P03_RESPONSE_SEND = "P03";
    public static final String CMD_P04_REQUEST_RECV = "P04";
    public static final String CMD_P05_RESPONSE_RECV = "P05";
    public static final String CMD_P06_REQUEST_DISCONECT = "P06";
    public static final String CMD_P07_RESPONSE_DISCONECT = "P07";
    public static final String PROCESS_POS_MESSAGE_SUCCESS = "Process POS Message success";

    private ProxyPosConnection posConnection;
    private ProxyHostConnection hostConnection;
    private List<CommandHandler> handlers;

    public Proxy(ProxyPosConnection posConnection, ProxyHostConnection hostConnection, List<CommandHandler> handlers) {
        this.posConnection = posConnection;
        this.hostConnection = hostConnection;
        this.handlers = handlers;
    }


    public String proxyProcess(String xml) {
        try {
            RespondsMsg msg = null;
            try {
                String cmdMsg = b_2.a(xml, "\u0003", 0, 1);
                String cmd = b_2.a(cmdMsg, "\u001c", 0, 1);
                String host = b_2.a(cmdMsg, "\u001c", 2, 1);
                String port = b_2.a(cmdMsg, "\u001c", 3, 1);
                String timeoutS = b_2.a(cmdMsg, "\u001c", 4, 1);
                int p = v.b(port);
                int timeout = v.b(timeoutS);
                msg = new RespondsMsg(cmd, "", 0, timeout, host, p);
            } catch (Exception e) {
                e.printStackTrace();
                Log.exceptionLog(e);
                return POS_CONNECT_ERROR;
            }

            if (isError(posConnection.open())) {
                LogStaticWrapper.getLog().v("OPEN USB CONNECTION ERROR");
                return POS_CONNECT_ERROR;
            }
            String msgToPos = "";
            for (CommandHandler handler : handlers) {
                if (handler.shouldHandleTheCommand(msg.cmd)) {
                    if (handler instanceof CommandP00Handler) {
                        HandleResult result = ((CommandP00Handler) handler).handleFirstP00(xml, msg, this.posConnection, this.hostConnection);
                        if (result.action == 1)
                            return result.msg;
                        else if (result.action == 2)
                            msgToPos = result.msg;
                    }
                }
            }
            do {
                StringBuffer recv = new StringBuffer();
                int ret = posConnection.exchange(msgToPos, recv);
                if (isError(ret)) {
                    return POS_CONNECT_ERROR;
                }
                msg = unpack(recv.toString());
                xml = recv.toString();
                // only the first handler accepting the command processes it
                for (CommandHandler handler : handlers) {
                    if (handler.shouldHandleTheCommand(msg.cmd)) {
                        HandleResult result = handler.handle(xml, msg, this.posConnection, this.hostConnection);
                        if (result.action == 1)
                            return result.msg;
                        else if (result.action == 2)
                            msgToPos = result.msg;
                        break;
                    }
                }
            } while (true);
        } finally {
            for (CommandHandler handler : handlers) {
                if (handler instanceof CommandP04Handler)
                    ((CommandP04Handler) handler).clear();
            }
            posConnection.close();
            hostConnection.disconnect();
        }
    }

    public ProxyPosConnection getPosConnection() {
        return this.posConnection;
    }

    public static boolean isError(int ret) {
        return ret < 0;
    }

    public static RespondsMsg unpack(String requestMsg) {
        String cmdMsg = b_2.a(requestMsg, "\u0003", 0, 1);
        String cmd = b_2.a(cmdMsg, "\u001c", 1, 1);
        String url = "";
        String hostMessage = "";
        int urlPort = 0;
        int expectLen = 0;
        int timeout = 5000;
        if (cmd.equals(CMD_P00_REQUEST_CONNECT)) {
            url = b_2.a(cmdMsg, "\u001c", 3, 1);
            String port = b_2.a(cmdMsg, "\u001c", 4, 1);
            urlPort = v.b(port);
        } else if (cmd.equals(CMD_P02_REQUEST_SEND)) {
            hostMessage = b_2.a(cmdMsg, "\u001c", 3, 1);
        } else if (cmd.equals(CMD_P04_REQUEST_RECV)) {
            String expectLenS = b_2.a(cmdMsg, "\u001c", 3, 1);
            String timeoutS = b_2.a(cmdMsg, "\u001c", 4, 1);
            expectLen = v.b(expectLenS);
            timeout = v.b(timeoutS);
        }
        return new RespondsMsg(cmd, hostMessage, expectLen, timeout, url, urlPort);
    }

    public static class RespondsMsg {
        public String cmd;
        public String hostMessage;
        public int expectLen;
        public int timeout;
        public String url;
        public int urlPort;


        public RespondsMsg(String cmd, String hostMessage, int expectLen, int timeout, String url, int urlPort) {
            this.cmd = cmd;
            this.hostMessage = hostMessage;
            this.expectLen = expectLen;
            this.timeout = timeout;
            this.url = url;
            this.urlPort = urlPort;

        }

        public String toString() {
            return String.format("%n cmd:%s %n hostMessage:%s %n expectLen:%d %n timeout:%d %n url:%s %n urlPort:%d", cmd, hostMessage, expectLen, timeout, url, urlPort);
        }

    }

    public static String packRequest(String cmd, String messageId, String serialNum, String merchantnum) {
        StringBuilder sb = new StringBuilder(cmd);
        sb.append("\u001c");
        sb.append("1.52");//proxy version
        sb.append("\u001c");
        sb.append(messageId);
        sb.append("\u001c");
        sb.append(serialNum);
        if (serialNum.length() < 32) {
            for (int i = 0; i < 32 - serialNum.length(); i++)
                sb.append(" ");
        }
        if (cmd.equals(CMD_P01_RESPONSE_CONNECT) || cmd.equals(CMD_P03_RESPONSE_SEND) || cmd.equals(CMD_P07_RESPONSE_DISCONECT)) {

            sb.append("\u0003");
        } else if (cmd.equals(CMD_P05_RESPONSE_RECV)) {

            sb.append("\u001c");
            sb.append(merchantnum);
            sb.append("\u0003");
        }
        sb.append(POSLinkCommon.lrc(sb.toString()));

        return "\u0002" + sb.toString();
    }
}
