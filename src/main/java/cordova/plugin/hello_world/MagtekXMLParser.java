/*
 * Turns a SOAP XML reply from the payment gateway into the JSON produced by MagtekResponse.
 * parseXMLResponseForMagtek parses the reply and takes the cardholder name from the caller's key
 * JSON. When the transaction message is APPROVAL or Success, it also reads the IDs, the amount and
 * the embedded payload text. That payload is cut down to one response element by getResponseXML,
 * parsed again by getParsedPayloadDocument, and read for card details according to the gateway.
 * Both parses use newDocumentBuilderFactory, and tag names are matched with their prefixes as
 * literal text.
 */
package cordova.plugin.hello_world;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MagtekXMLParser {


    /**
     * Returns the JSON of a MagtekResponse in three cases: filled in on approval; with only the
     * message, cardholder name and fault reason otherwise; and with all fields at their defaults
     * if parsing or JSON handling fails. magtekKeys must be a JSON object string. magtekKeysValue
     * is passed on to getCardDetailsFromPayload, which compares it with SALE.
     */
    public JSONObject parseXMLResponseForMagtek(String xmlString, String transactionType, String paymentGateway, String magtekKeys,
                                                String magtekKeysValue) throws JSONException {

        try {

            DocumentBuilderFactory docFactory = null;
            docFactory = newDocumentBuilderFactory();
            MagtekResponse magtekResponse = new MagtekResponse();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8)));
            JSONObject magtekKeysJSON = new JSONObject(magtekKeys);

            // An EMV transaction prefers the cardholderName key. Any other type, or EMV without
            // that key, falls back to CardName. With neither key, the name stays "".
            if (transactionType.equals("EMV") && magtekKeysJSON.has("cardholderName")) {
                String cardHolderName = magtekKeysJSON.getString("cardholderName");
                magtekResponse.setCardHolderName(cardHolderName);
            } else if (magtekKeysJSON.has("CardName")) {
                String cardHolderName = magtekKeysJSON.getString("CardName");
                magtekResponse.setCardHolderName(cardHolderName);
            }
            // getNodeValueByTagName returns "" when the tag is absent and null when the element's
            // first child is not text, which is why the null check below is needed.
            String TranMessage = getNodeValueByTagName(doc,"a:TransactionMessage");
            String faultDetail = getNodeValueByTagName(doc,"a:FaultReason");
            magtekResponse.setTransactionMessage(TranMessage);
            // Only these two exact, case-sensitive messages take the success path; anything else,
            // including "" from a missing element, is stored as a fault.
            if (TranMessage != null && (TranMessage.equals("APPROVAL") || TranMessage.equals(
                    "Success"))) {

                String IsTransactionApproved = getNodeValueByTagName(doc,
                        "a:IsTransactionApproved");
                // The flag is true only for the exact text "true"; "True" or a missing element
                // give false.
                boolean isTransactionApproved =
                        IsTransactionApproved != null && IsTransactionApproved.equals("true");
                magtekResponse.setTrasactionApproved(isTransactionApproved);
                magtekResponse.setTransactionID(getNodeValueByTagName(doc, "a:TransactionID"));
                magtekResponse.setToken(getNodeValueByTagName(doc, "a:Token"));
                magtekResponse.setAuthCode(getNodeValueByTagName(doc, "a:AuthCode"));
                magtekResponse.setAuthorizedAmount(getNodeValueByTagName(doc, "a:AuthorizedAmount"));
                magtekResponse.setTransactionType(transactionType);

                NodeList outputDetailsNodeList =
                        doc.getElementsByTagName("a:TransactionOutputDetails");

                // Only the first TransactionOutputDetails element is used, and its b:value text is
                // stored as both payLoadString and value.
                if (outputDetailsNodeList != null && outputDetailsNodeList.getLength() > 0) {
                    String xml = getPayloadString(outputDetailsNodeList.item(0));
                    magtekResponse.setPayLoadString(xml);
                    magtekResponse.setValue(xml);
                    if (xml != null && xml.length() > 0) {
                        JSONObject cardDataJson = getCardDetailsFromPayload(xml, paymentGateway,
                                                                            magtekKeysValue);

                        String cardPaymentType =
                                cardDataJson.has("cardPaymentType") ? cardDataJson.getString(
                                        "cardPaymentType") : "";
                        String accountNumber = cardDataJson.has("accountNumber") ? cardDataJson.getString("accountNumber") : "";
                        String cardType = cardDataJson.has("cardType") ?  cardDataJson.getString("cardType") : "";
                        // The call on 258 replaces the value set here, so the response's
                        // cardPaymentType and AthNtwkNm both end up holding the cardType entry.
                        magtekResponse.setCardPaymentType(cardPaymentType);
                        magtekResponse.setAcctNum(accountNumber);
                        magtekResponse.setCardPaymentType(cardType);
                        magtekResponse.setAthNtwkNm(cardType);
                    }
                }
                return magtekResponse.getJSONData();
            } else {
                magtekResponse.setFaultReason(faultDetail);
                return magtekResponse.getJSONData();
            }
        } catch (ParserConfigurationException | SAXException | IOException | JSONException e) {
            // Errors are only printed; control then falls through to return a response with every
            // field at its default.
            e.printStackTrace();
        }

        return  new MagtekResponse().getJSONData();
    }

    // Refuses DOCTYPE declarations where the parser supports it, so responses cannot pull in external entities
    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        factory.setExpandEntityReferences(false);
        return factory;
    }

    /**
     * Returns the full text content of the first b:value descendant of the list's first node, or
     * "" if there is none. getTextContent joins all descendant text, whereas getPayloadString
     * takes only the first child's value.
     */
    String getPayload(NodeList outputDetailsNodeList) {

        Node keyValueNode = outputDetailsNodeList.item(0);
        String value = "";

        if (keyValueNode != null && keyValueNode.getNodeType() == Node.ELEMENT_NODE) {

            Element keyValueNodeElement = (Element) keyValueNode;
            if (keyValueNodeElement.getElementsByTagName("b:value").getLength() > 0) {

                value = keyValueNodeElement.getElementsByTagName("b:value").item(0).getTextContent();
                return value;
            }
        }
        return value;
    }

    /**
     * Returns the node value of the first child of the first b:value descendant. For an element
     * child this is null, and when the text is split into several nodes only the first piece is
     * returned. Returns "" when the node is not an element or has no b:value.
     */
    String getPayloadString(Node keyValueNode) {

        String value = "";
        if (keyValueNode != null && keyValueNode.getNodeType() == Node.ELEMENT_NODE) {

            Element keyValueNodeElement = (Element) keyValueNode;
            NodeList valueNodeList = keyValueNodeElement.getElementsByTagName("b:value");
            if(valueNodeList != null && valueNodeList.getLength() > 0){

                Node valueNOde = valueNodeList.item(0);
                if(valueNOde.getChildNodes() != null && valueNOde.getChildNodes().getLength() > 0) {
                    value = valueNOde.getChildNodes().item(0).getNodeValue();
                }
            }
        }
        return value;
    }

    /**
     * For TSYS, the payload is cut to SaleResponse when transactionType is SALE and to
     * AuthResponse otherwise; any other gateway uses CreditResponse. When the response element is
     * found, the JSON has the keys cardPaymentType, accountNumber and cardType; when it is not
     * found, the JSON is empty.
     */
    JSONObject getCardDetailsFromPayload(String payload, String paymentMethod, String transactionType) throws ParserConfigurationException, IOException, SAXException, JSONException {

        Document parserDocPayload = null;

        if(paymentMethod.equals("TSYS")){

            if(transactionType.equals("SALE")) {
                parserDocPayload = getParsedPayloadDocument(payload, "<SaleResponse>", "</SaleResponse>");
            } else {
                parserDocPayload =  getParsedPayloadDocument(payload, "<AuthResponse>", "</AuthResponse>");
            }

            JSONObject cardDetailsJSON = new JSONObject();
            if (parserDocPayload != null) {
                String cardType =
                        getNodeValueByTagName(parserDocPayload, "cardType");
                String accountNumber =
                        getNodeValueByTagName(parserDocPayload, "maskedCardNumber");
                // This value is replaced on 343 by the network read from the raw payload text, so
                // the cardType tag ends up unused.
                cardDetailsJSON.put("cardPaymentType", cardType);
                cardDetailsJSON.put("accountNumber", accountNumber);
                String cardNetwork = getCardForTSYS(payload);
                cardDetailsJSON.put("cardType", cardNetwork);
                cardDetailsJSON.put("cardPaymentType", cardNetwork);
            }
            return cardDetailsJSON;
        } else {
            parserDocPayload = getParsedPayloadDocument(payload, "<CreditResponse>", "</CreditResponse>");

            JSONObject cardDetailsJSON = new JSONObject();
            if (parserDocPayload != null) {
                String AthNtwkNm =
                        getNodeValueByTagName(parserDocPayload, "AthNtwkNm");
                String AcctNum =
                        getNodeValueByTagName(parserDocPayload, "AcctNum");
                String PymtType =
                        getNodeValueByTagName(parserDocPayload, "PymtType");
                cardDetailsJSON.put("cardPaymentType", AthNtwkNm);
                cardDetailsJSON.put("accountNumber", AcctNum);
                cardDetailsJSON.put("cardType", PymtType);
            }
            return cardDetailsJSON;
        }
    }

     /**
      * Returns null without parsing when getResponseXML finds no usable tag span. A span that is
      * not well-formed XML throws SAXException to the caller.
      */
     Document getParsedPayloadDocument(String payload, String startTag, String endTag) throws ParserConfigurationException, IOException, SAXException {
        Document parserDocPayload = null;
        DocumentBuilderFactory docFactoryPayload = newDocumentBuilderFactory();
        DocumentBuilder docBuilderPayload = docFactoryPayload.newDocumentBuilder();

        String creditResponseStr = getResponseXML(payload, startTag, endTag);
        if(creditResponseStr != null){
            parserDocPayload = docBuilderPayload.parse(new ByteArrayInputStream(creditResponseStr.getBytes(
                    StandardCharsets.UTF_8)));
        }
        return parserDocPayload;
    }

     /**
      * Takes the last occurrence of each tag. For "x<A>1</A>y" with "<A>" and "</A>", startIndex
      * is 1 and endIndex 5 + 4 = 9, giving "<A>1</A>". A payload may end exactly with endTag.
      */
     String getResponseXML(String payload, String startTag, String endTag) {

        int startIndex = payload.lastIndexOf(startTag);
        int endIndex =  payload.lastIndexOf(endTag) + endTag.length();
        String creditResponseStr = null;

        // A missing startTag makes startIndex -1, so null is returned and getParsedPayloadDocument
        // skips parsing.
        if(payload.length() > 0 && startIndex >= 0 && endIndex >= 0 && payload.length() > startIndex && payload.length() >= endIndex) {
            creditResponseStr =
                    payload.substring(startIndex,
                            endIndex);
        }

        return creditResponseStr;
    }

    /**
     * Uses the first element whose qualified name, including the prefix, equals tagName. Returns
     * its first child's node value: text for a text child, null for an element child, and "" when
     * nothing matches or the element has no children.
     */
    private String getNodeValueByTagName(Document doc, String tagName) {
        String nodeValue = "";
        NodeList nList = doc.getElementsByTagName(tagName);
        if(nList != null && nList.getLength() > 0){

            Node tagNOde = nList.item(0);
            if(tagNOde.getChildNodes() != null && tagNOde.getChildNodes().getLength() > 0){
                nodeValue = tagNOde.getChildNodes().item(0).getNodeValue();
            }
        }
        return nodeValue;
    }

     /**
      * Reads the card network from the raw payload after "CARD TYPE :" up to the two-character
      * sequence backslash followed by n, not a newline. For "xCARD TYPE : VISA\n..." with a
      * literal backslash, the colon sits at 10 and the backslash at 16 in the substring, which
      * gives " VISA" with its leading space. A missing label, a label at index 0, or no following
      * backslash-n all yield "".
      */
     String getCardForTSYS(String paylodString){

        String cardNetwork = "";
        if(paylodString != null){
            int startInt = paylodString.indexOf("CARD TYPE :");
            if(paylodString.length() > startInt && startInt > 0){
               String startIntString = paylodString.substring(startInt);
               int startStringint = startIntString.indexOf(":");
                int endIntString = startIntString.indexOf("\\n");
                if(startIntString.length() > 0 && endIntString != -1){
                    cardNetwork = startIntString.substring(startStringint + 1, endIntString);
                }
            }
        }
        return cardNetwork;
    }

}
