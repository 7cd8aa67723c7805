// Stand-in for the POSLink SDK (a payment terminal, not served by any registry): fields of a
// delimited message.
package com.pax.poslink.internal;

public class b_2 {

    /**
     * The count fields of text from index on, split at the delimiter and joined by it again; ""
     * when the text has no field at that index.
     */
    public static String a(String text, String delimiter, int index, int count) {
        String[] fields = text.split(java.util.regex.Pattern.quote(delimiter), -1);
        if (index < 0 || index >= fields.length) {
            return "";
        }
        return String.join(delimiter, java.util.Arrays.copyOfRange(fields, index, Math.min(fields.length, index + count)));
    }
}
