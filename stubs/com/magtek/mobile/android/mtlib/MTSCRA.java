// Stand-in for the MagTek reader SDK (a device, not served by any registry). The reader reports
// to the Handler it was given, asynchronously and with the message codes of the real SDK:
// 0 connection state, 1 card data state, 2 card data, 3 command response, 200 transaction status,
// 201 display message, 203 ARQC, 204 transaction result, 205 EMV command result, 206 extended
// response. swipeCard and insertCard are what a person does at the reader that was opened last.
package com.magtek.mobile.android.mtlib;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MTSCRA {
    private static MTSCRA inReach;

    private final Handler handler;
    private String address = "";
    private boolean connected;
    private boolean transactionRunning;
    private boolean waitingForAcquirer;
    private int transactions;
    private String track1 = "";
    private String track2 = "";

    public MTSCRA(Context context, Handler handler) {
        this.handler = handler;
    }

    /**
     * The connection type is ignored in this stub, so every reader opens the same way; in the real
     * MagTek SDK it chooses the transport, such as audio jack, Bluetooth or USB, that openDevice
     * uses.
     */
    public void setConnectionType(MTConnectionType type) {
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }

    public void setConnectionRetry(boolean retry) {
    }

    /** Connects to the reader at the address; an empty address cannot be reached. */
    public void openDevice() {
        // In this stub any non-empty address opens at once and reports Connected without reaching
        // a device, whereas the real SDK tries the connection and reports the state the device
        // actually reaches.
        if (address.isEmpty()) {
            post(0, MTConnectionState.Error);
            return;
        }
        connected = true;
        inReach = this;
        post(0, MTConnectionState.Connecting);
        post(0, MTConnectionState.Connected);
    }

    public void closeDevice() {
        connected = false;
        transactionRunning = false;
        if (inReach == this) {
            inReach = null;
        }
        post(0, MTConnectionState.Disconnecting);
        post(0, MTConnectionState.Disconnected);
    }

    public boolean isDeviceConnected() {
        return connected;
    }

    public void clearBuffers() {
        track1 = "";
        track2 = "";
    }

    public int sendCommandToDevice(String command) {
        if (!connected) {
            return 9;
        }
        post(3, "0000");
        return 0;
    }

    public int sendExtendedCommand(String command) {
        if (!connected) {
            return 9;
        }
        post(206, "0000");
        return 0;
    }

    /** Starts an EMV transaction; the reader then waits for a chip card. */
    public int startTransaction(byte timeLimit, byte cardType, byte option, byte[] amount, byte transactionType,
                                byte[] cashBack, byte[] currencyCode, byte reportingOption) {
        if (!connected) {
            return 9;
        }
        if (transactionRunning) {
            post(205, new byte[] {0x03, (byte) 0x8F});
            return 0;
        }
        transactionRunning = true;
        waitingForAcquirer = false;
        post(205, new byte[] {0x00, 0x00});
        post(200, new byte[] {0x00, 0x00, 0x01});
        post(201, "INSERT CARD".getBytes(StandardCharsets.US_ASCII));
        return 0;
    }

    public int cancelTransaction() {
        if (!transactionRunning) {
            post(205, new byte[] {0x03, (byte) 0x8D});
            return 0;
        }
        transactionRunning = false;
        post(201, "TRANSACTION TERMINATED".getBytes(StandardCharsets.US_ASCII));
        post(204, result(0x10));
        return 0;
    }

    /** The host's answer to the ARQC: tag 8A "00" approves, anything else declines. */
    public int setAcquirerResponse(byte[] response) {
        if (!waitingForAcquirer) {
            return 9;
        }
        boolean approved = false;
        for (int i = 0; i + 3 < response.length; i++) {
            if (response[i] == (byte) 0x8A && response[i + 1] == 0x02) {
                approved = response[i + 2] == 0x30 && response[i + 3] == 0x30;
                break;
            }
        }
        waitingForAcquirer = false;
        transactionRunning = false;
        post(201, (approved ? "APPROVED" : "DECLINED").getBytes(StandardCharsets.US_ASCII));
        post(204, result(approved ? 0x00 : 0x01));
        return 0;
    }

    /** A person swipes a card with these tracks through the reader in reach. */
    public static void swipeCard(String track1, String track2) {
        MTSCRA reader = inReach;
        if (reader == null) {
            return;
        }
        reader.track1 = track1;
        reader.track2 = track2;
        reader.post(1, reader.getCardPAN().isEmpty() ? MTCardDataState.DataError : MTCardDataState.DataReady);
        reader.post(2, reader.new SwipedCard());
    }

    /** A person inserts a chip card (PAN, holder name, expiry YYMMDD) into the reader in reach. */
    public static void insertCard(String pan, String name, String expiry) {
        MTSCRA reader = inReach;
        if (reader == null || !reader.transactionRunning || reader.waitingForAcquirer) {
            return;
        }
        reader.transactions++;
        reader.waitingForAcquirer = true;
        reader.post(200, new byte[] {0x00, 0x00, 0x02});
        reader.post(201, "PLEASE WAIT".getBytes(StandardCharsets.US_ASCII));
        byte[] cardData = (";" + pan + "=" + expiry.substring(0, 4) + "?").getBytes(StandardCharsets.US_ASCII);
        byte[] template = tlv("70", concat(tlv("DFDF4D", cardData), tlv("DFDF53", new byte[] {0x00}),
                tlv("5F20", name.getBytes(StandardCharsets.US_ASCII)), tlv("5F24", hex(expiry))));
        byte[] container = tlv("F9", concat(tlv("DFDF56", hex(reader.getKSN())), tlv("DFDF57", new byte[] {(byte) 0x80}),
                tlv("DFDF25", reader.getDeviceSerial().getBytes(StandardCharsets.US_ASCII)), tlv("FA", template)));
        reader.post(203, concat(new byte[] {(byte) (container.length >> 8), (byte) container.length}, container));
    }

    public String getCardPAN() {
        int start = track2.indexOf(';');
        int end = track2.indexOf('=');
        return start >= 0 && end > start ? track2.substring(start + 1, end) : "";
    }

    public String getCardName() {
        String[] parts = track1.split("\\^");
        return parts.length > 1 ? parts[1].trim() : "";
    }

    public String getCardServiceCode() {
        int separator = track2.indexOf('=');
        return separator >= 0 && track2.length() >= separator + 8 ? track2.substring(separator + 5, separator + 8) : "";
    }

    public String getCardStatus() {
        return getCardPAN().isEmpty() ? "01" : "00";
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return "";
    }

    /** The PAN with all but its first six and last four digits replaced by 0. */
    public String getTrack1Masked() {
        return mask(track1);
    }

    public String getTrackDecodeStatus() {
        return (track1.isEmpty() ? "01" : "00") + (track2.isEmpty() ? "01" : "00") + "01";
    }

    /** Key serial number: this reader's key, counting up with each transaction. */
    public String getKSN() {
        // Built here from the address hash and a count of chip transactions; the real reader
        // reports the key serial number of its own encryption key.
        return String.format("%-14s", Integer.toHexString(address.hashCode()).toUpperCase()).replace(' ', '0')
                + String.format("%06X", transactions);
    }

    /** The stripe's magnetic fingerprint: a digest of what was read from it. */
    public String getMagnePrint() {
        try {
            // A SHA-256 digest of the track text in this stub, so two cards with equal tracks give
            // equal values; the real reader measures the magnetic noise of the stripe itself.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((track1 + track2).getBytes(StandardCharsets.US_ASCII));
            return hexString(digest);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public String getMagnePrintStatus() {
        return getCardPAN().isEmpty() ? "00000001" : "00000000";
    }

    public String getDeviceSerial() {
        // Derived from the address hash here; the real SDK returns the serial number stored in the
        // device.
        return String.format("%08X", address.hashCode());
    }

    public String getSDKVersion() {
        // Fixed values in this stub, here and in getBatteryLevel; the real SDK returns its own
        // version and the device's measured battery level.
        return "stand-in";
    }

    public long getBatteryLevel() {
        return 100;
    }

    private String mask(String track) {
        String pan = getCardPAN();
        if (pan.length() <= 10) {
            return track;
        }
        return track.replace(pan, pan.substring(0, 6) + pan.substring(6, pan.length() - 4).replaceAll("[0-9]", "0")
                + pan.substring(pan.length() - 4));
    }

    private void post(int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    private static byte[] result(int status) {
        return concat(new byte[] {0x00, 0x04, 0x00}, tlv("DFDF1A", new byte[] {(byte) status}));
    }

    private static byte[] tlv(String tag, byte[] value) {
        byte[] length = value.length < 0x80 ? new byte[] {(byte) value.length} : new byte[] {(byte) 0x81, (byte) value.length};
        return concat(hex(tag), length, value);
    }

    private static byte[] hex(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    private static String hexString(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private class SwipedCard implements IMTCardData {
        private final String track2 = MTSCRA.this.track2;

        public String getTrack2() {
            return track2;
        }

        public String getTrack2Masked() {
            return mask(track2);
        }

        public String getCardServiceCode() {
            return MTSCRA.this.getCardServiceCode();
        }

        public String getTrackDecodeStatus() {
            return MTSCRA.this.getTrackDecodeStatus();
        }
    }
}
