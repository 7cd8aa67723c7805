/*
 * Feeds the response parser hand-built XML replies and checks the JSON it returns; reply wraps an
 * entity-escaped payload together with the message, approval and output-details elements, using
 * namespace prefixes.
 */
package cordova.plugin.hello_world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;

public class MagtekXMLParserTest {
    private static String reply(String payload) {
        // The payload goes inside b:value with its markup written as entities, so the parser has
        // to read XML that is nested as text.
        return "<r xmlns:a=\"urn:a\" xmlns:b=\"urn:b\"><a:TransactionMessage>Success</a:TransactionMessage>"
                + "<a:IsTransactionApproved>true</a:IsTransactionApproved><a:TransactionOutputDetails><b:value>"
                + payload + "</b:value></a:TransactionOutputDetails></r>";
    }

    @Test
    public void tsysPayloadsAreReadFromTheSaleOrTheAuthBlock() throws Exception {
        String payload = "&lt;SaleResponse&gt;&lt;maskedCardNumber&gt;1111&lt;/maskedCardNumber&gt;&lt;/SaleResponse&gt;"
                + "&lt;AuthResponse&gt;&lt;maskedCardNumber&gt;2222&lt;/maskedCardNumber&gt;&lt;/AuthResponse&gt;"
                + "x CARD TYPE : VISA\\n";
        MagtekXMLParser parser = new MagtekXMLParser();

        // The last argument picks the block: SALE reads SaleResponse, giving 1111, and AUTH reads
        // AuthResponse, giving 2222.
        JSONObject sale = parser.parseXMLResponseForMagtek(reply(payload), "SWIPE", "TSYS", "{}", "SALE");
        JSONObject auth = parser.parseXMLResponseForMagtek(reply(payload), "SWIPE", "TSYS", "{}", "AUTH");

        assertEquals("1111", sale.getString("AcctNum"));
        // AthNtwkNm takes the text between "CARD TYPE :" and the literal backslash-n, leading
        // space included.
        assertEquals(" VISA", sale.getString("AthNtwkNm"));
        assertEquals("2222", auth.getString("AcctNum"));
    }

    @Test
    public void aCreditResponseThatEndsThePayloadIsRead() throws Exception {
        String payload = "&lt;CreditResponse&gt;&lt;AthNtwkNm&gt;VISA&lt;/AthNtwkNm&gt;&lt;AcctNum&gt;XXXX1111"
                + "&lt;/AcctNum&gt;&lt;PymtType&gt;Credit&lt;/PymtType&gt;&lt;/CreditResponse&gt;";
        // With a different gateway value, fields come from the CreditResponse block at the end of
        // the payload. AthNtwkNm is expected to be "Credit", taken from PymtType, not the block's
        // own "VISA".
        JSONObject response = new MagtekXMLParser().parseXMLResponseForMagtek(reply(payload), "SWIPE", "FDMS", "{}", "SALE");
        assertEquals("XXXX1111", response.getString("AcctNum"));
        assertEquals("Credit", response.getString("AthNtwkNm"));
    }

    @Test
    public void anUnreadableReplyGivesAnEmptyUnapprovedResponse() throws Exception {
        // Input that is not XML gives an unapproved response with an empty transactionID instead
        // of an exception.
        JSONObject response = new MagtekXMLParser().parseXMLResponseForMagtek("not xml", "EMV", "", "{}", "");
        assertFalse(response.getBoolean("isTrasactionApproved"));
        assertEquals("", response.getString("transactionID"));
    }
}
