package cordova.plugin.hello_world;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * BER-TLV helpers for the data that the card reader reports: ARQC and transaction result TLVs,
 * transaction status and display message bytes.
 */
public class TLVParser {

    /**
     * Upper-case hex without separators, for example {0x03, 0x8D} gives "038D". Null gives "".
     */
    public static String getHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * The bytes from offset on as text. Null gives "".
     */
    public static String getTextString(byte[] data, int offset) {
        if (data == null || offset >= data.length) {
            return "";
        }
        return new String(data, offset, data.length - offset, StandardCharsets.ISO_8859_1);
    }

    /**
     * Two hex digits a byte; null stays null.
     */
    public static byte[] getByteArrayFromHexString(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /**
     * Parses BER-TLV data into one map per tag ("tag", "len", "value": upper-case hex), descending
     * into constructed tags so that their inner tags are listed after them. With hasLengthHeader
     * the data starts with a 2-byte length, as an ARQC does. The prefix is put before each tag
     * name; "" lists the tags as they are.
     */
    public static List<HashMap<String, String>> parseEMVData(byte[] data, boolean hasLengthHeader, String prefix) {
        List<HashMap<String, String>> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        int start = hasLengthHeader ? 2 : 0;
        int end = data.length;
        if (hasLengthHeader && data.length >= 2) {
            end = Math.min(data.length, 2 + (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)));
        }
        parse(data, start, end, prefix, list);
        return list;
    }

    private static void parse(byte[] data, int position, int end, String prefix, List<HashMap<String, String>> list) {
        while (position < end) {
            int tagStart = position;
            // 00 and FF fill the space between and after objects.
            if (data[position] == 0x00 || data[position] == (byte) 0xFF) {
                position++;
                continue;
            }
            boolean constructed = (data[position] & 0x20) != 0;
            if ((data[position++] & 0x1F) == 0x1F) {
                while (position < end && (data[position] & 0x80) != 0) {
                    position++;
                }
                position++;
            }
            if (position >= end) {
                return;
            }
            String tag = getHexString(java.util.Arrays.copyOfRange(data, tagStart, position));
            int length = data[position++] & 0xFF;
            if ((length & 0x80) != 0) {
                int count = length & 0x7F;
                length = 0;
                for (int i = 0; i < count && position < end; i++) {
                    length = (length << 8) | (data[position++] & 0xFF);
                }
            }
            if (position + length > end) {
                return;
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("tag", prefix + tag);
            map.put("len", String.valueOf(length));
            map.put("value", getHexString(java.util.Arrays.copyOfRange(data, position, position + length)));
            list.add(map);
            if (constructed) {
                parse(data, position, position + length, prefix, list);
            }
            position += length;
        }
    }

    /**
     * The hex value of the first entry with the tag, or null.
     */
    public static String getTagValue(List<HashMap<String, String>> list, String tag) {
        for (HashMap<String, String> map : list) {
            if (tag.equalsIgnoreCase(map.get("tag"))) {
                return map.get("value");
            }
        }
        return null;
    }
}
