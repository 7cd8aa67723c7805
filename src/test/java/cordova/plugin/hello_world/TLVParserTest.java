/*
 * Checks TLVParser: EMV TLV parsing with and without a two-byte length header, looking up values
 * by tag, and converting between hex, bytes and text.
 */
package cordova.plugin.hello_world;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class TLVParserTest {

    @Test
    public void parsesMultiByteTagsAndDescendsIntoConstructedTags() {
        // 2-byte length header, then F9 { DFDF25 "AB", FA { 70 { 5F20 "JO" } } }
        byte[] data = TLVParser.getByteArrayFromHexString("0014F912DFDF25024142FA0A7008" + "5F20024A4F" + "9F0200");
        // true means the first two bytes are a length header. The constructed tags F9, FA and 70
        // are opened, so the nested 5F20 is found, and 70 also keeps its whole value as hex.
        List<HashMap<String, String>> tags = TLVParser.parseEMVData(data, true, "");

        assertEquals("4142", TLVParser.getTagValue(tags, "DFDF25"));
        assertEquals("4A4F", TLVParser.getTagValue(tags, "5F20"));
        assertEquals("5F20024A4F9F0200", TLVParser.getTagValue(tags, "70"));
        // A tag that is present with length 0 gives "", while a tag that is absent gives null.
        assertEquals("", TLVParser.getTagValue(tags, "9F02"));
        assertNull(TLVParser.getTagValue(tags, "DFDF4D"));
    }

    @Test
    public void readsLongFormLengthsWithoutAHeader() {
        // Length 81 81 is long form: 0x81 means one length byte follows, here 0x81 = 129 value
        // bytes, so the value is 258 hex characters, and 8A is read right after it.
        StringBuilder hex = new StringBuilder("DFDF4D8181");
        for (int i = 0; i < 0x81; i++) {
            hex.append("31");
        }
        hex.append("8A023030");
        List<HashMap<String, String>> tags = TLVParser.parseEMVData(TLVParser.getByteArrayFromHexString(hex.toString()), false, "");

        assertEquals(0x81 * 2, TLVParser.getTagValue(tags, "DFDF4D").length());
        assertEquals("3030", TLVParser.getTagValue(tags, "8A"));
    }

    @Test
    public void convertsHexAndText() {
        assertEquals("038D", TLVParser.getHexString(new byte[] {0x03, (byte) 0x8D}));
        assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, TLVParser.getByteArrayFromHexString("0aFF"));
        assertNull(TLVParser.getByteArrayFromHexString(null));
        // Offset 1 skips the first byte, so "XCARD" reads as "CARD".
        assertEquals("CARD", TLVParser.getTextString("XCARD".getBytes(), 1));
    }
}
