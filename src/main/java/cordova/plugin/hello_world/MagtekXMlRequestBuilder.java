/*
 * Builds SOAP request envelopes for the gateway's web service as plain strings: a void or
 * reference request, an EMV sale from encrypted reader data, and a swipe sale from encrypted track
 * data. Each method joins fixed markup with values read from the objects passed in. Optional
 * key/value pairs and elements are added depending on the gateway name, the merchant category code
 * and a test-account flag. Only the void payload is XML-escaped; every other value is inserted as
 * element text exactly as given.
 */
package cordova.plugin.hello_world;

import org.apache.commons.lang3.StringEscapeUtils;

public class MagtekXMlRequestBuilder {


    /**
     * Returns "" if anything throws, for example when a null gateway name reaches equals on 440.
     */
    public String voidPaymentRequest(VoidObj voidObj, String transactionType) {

        try {
            String token = "";
            // TSYS uses the ReferenceID operation; any other gateway, including "", uses Token.
            // This string is spliced into the operation, wrapper and request element names, such
            // as ProcessReferenceIDRequest.
            if (voidObj.getPaymentGateWay().equals("TSYS")) {
                token = "ReferenceID";
            } else {
                token = "Token";
            }
            // The CDATA wrapper is escaped together with the payload, so it travels as plain text:
            // "a<b" becomes "&lt;![CDATA[a&lt;b]]&gt;".
            String value = String.format("<![CDATA[%s]]>",
                    voidObj.getPayLoadString());
            value = StringEscapeUtils.escapeXml10(value);

            // FDMS, in any letter case, adds AdditionalRequestData carrying a decrypt action and
            // the escaped payload, plus a Token element. Any other non-empty gateway instead adds
            // ReferenceAuthCode and ReferenceTransactionID inside TransactionInput, and an empty
            // gateway gets neither. The MCC key name comes from VoidObj rather than being fixed as
            // in the sale builders, and this is the only builder that begins with an XML
            // declaration.
            String string = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>\n<soapenv:Envelope " +
                    "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"\r\n" +
                    "xmlns:mpp=\"http://www.magensa.net/MPPGv3/\"\r\n" +
                    "xmlns:mpp1=\"http://schemas.datacontract.org/2004/07/MPPGv3WS.Core\"\r\n" +
                    "xmlns:sys=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\r\n" +
                    "<soapenv:Header/>\r\n" +
                    "<soapenv:Body>\r\n" +
                    " <mpp:Process" + token + ">\r\n" +
                    "<mpp:Process" + token + "Requests>\r\n" +
                    "<mpp1:Process" + token + "Request>\r\n" +
                    ((!voidObj.getPaymentGateWay().isEmpty() && voidObj.getPaymentGateWay().equalsIgnoreCase("FDMS")) ?
                    "<mpp1:AdditionalRequestData>\n" +
                                "<sys:KeyValuePairOfstringstring>\n" +
                                "<sys:key>PosDecryptAction</sys:key>\n" +
                                "<sys:value>$Hex2ASCII({DecryptData})</sys:value>\n" +
                                "</sys:KeyValuePairOfstringstring>\r\n" +
                                "<sys:KeyValuePairOfstringstring>\n" +
                                "<sys:key>PayloadResponse</sys:key>\n" +
                                "<sys:value Encoding=\"cdata\">" + value + "</sys:value>\n" +
                                "</sys:KeyValuePairOfstringstring>\r\n" +
                            "</mpp1:AdditionalRequestData>\n" : "") +
                    "<mpp1:Authentication>\r\n" +
                    "<mpp1:CustomerCode>" + voidObj.getCustomerCode() + "</mpp1:CustomerCode>\r\n" +
                    "<mpp1:Password>" + voidObj.getPassWord() + "</mpp1:Password>\r\n" +
                    "<mpp1:Username>" + voidObj.getUserName() + "</mpp1:Username>\r\n" +
                    "</mpp1:Authentication>\r\n" +
                    "<mpp1:CustomerTransactionID>" + voidObj.getCustomerTransactionId() + "</mpp1:CustomerTransactionID>\r\n" +
                    ((!voidObj.getPaymentGateWay().isEmpty() && voidObj.getPaymentGateWay().equalsIgnoreCase("FDMS")) ? "<mpp1:Token>" + voidObj.getToken() + "</mpp1:Token>\r\n" : "") +
                    "<mpp1:TransactionInput>\r\n" +
                    "<mpp1:Amount>" + voidObj.getAuthorizedAmount() + "</mpp1:Amount>\n" +
                    "<mpp1:ProcessorName>" + voidObj.getProcessorName() + "</mpp1:ProcessorName>\n" +
                    "<mpp1:TransactionInputDetails>\r\n" +
                    "<sys:KeyValuePairOfstringstring>\n" +
                    "<sys:key>" + voidObj.getMccKeyString() + "</sys:key>\n" +
                    "<sys:value>" + voidObj.getMcc() + "</sys:value>\n" +
                    "</sys:KeyValuePairOfstringstring>\n" +
                    "</mpp1:TransactionInputDetails>\r\n" +
                    "<mpp1:TransactionType>" + transactionType + "</mpp1:TransactionType>\r\n" +
                    (!voidObj.getPaymentGateWay().isEmpty() && !voidObj.getPaymentGateWay().equalsIgnoreCase("FDMS") ? "<mpp1:ReferenceAuthCode>" + voidObj.getAuthCode() + "</mpp1:ReferenceAuthCode>\r\n" +
                            "<mpp1:ReferenceTransactionID>" + voidObj.getTransactionId() + "</mpp1:ReferenceTransactionID>\r\n" : "") +
                    "</mpp1:TransactionInput>\r\n" +
                    "</mpp1:Process" + token + "Request>\r\n" +
                    "</mpp:Process" + token + "Requests>\r\n" +
                    "</mpp:Process" + token + ">\r\n" +
                    "</soapenv:Body>\r\n" +
                    "</soapenv:Envelope>";
            return string;
        } catch (Exception e) {
            // Callers get "" instead of an exception, so an empty string means the build failed.
            return "";
        }
    }

    /**
     * There is no catch here, so a null mcc or paymentGateWay throws NullPointerException from
     * equals or isEmpty. Other null fields are concatenated as the text null.
     */
    public String formEMVSaleRequest(MagtekEMVCardData emvCardData, MagtekCheck check) {
        // MerchCatCode is added only when mcc is not "". deviceID is added only when the gateway
        // equals TSYS ignoring case and testAccount is false. For example, "tsys" with testAccount
        // false includes deviceID, while "TSYS" with testAccount true, or "", omits it; with both
        // pairs left out, TransactionInputDetails is empty.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" \n" +
                "xmlns:mpp=\"http://www.magensa.net/MPPGv3/\" \n" +
                "xmlns:mpp1=\"http://schemas.datacontract.org/2004/07/MPPGv3WS.Core\" \n" +
                "xmlns:sys=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n" +
                "<soapenv:Header/>\n" +
                "<soapenv:Body> \n" +
                "<mpp:ProcessEMVSRED>\n" +
                "<mpp:ProcessEMVSREDRequests>\n" +
                "<mpp1:ProcessEMVSREDRequest>\n" +
                "<mpp1:Authentication>\r\n" +
                "<mpp1:CustomerCode>" + check.customerCode + "</mpp1:CustomerCode>\r\n" +
                "<mpp1:Password>" + check.passWord + "</mpp1:Password>\r\n" +
                "<mpp1:Username>" + check.userName + "</mpp1:Username>\r\n" +
                "</mpp1:Authentication>\r\n" +
                "<mpp1:CustomerTransactionID>" + (check.customerTransactionId) + "</mpp1:CustomerTransactionID>\r\n" +
                "<mpp1:EMVSREDInput>\n" +
                "<mpp1:EMVSREDData>" + emvCardData.encryptedREDData + "</mpp1:EMVSREDData>\n" +
                "<mpp1:EncryptionType>" + emvCardData.encryptionType + "</mpp1:EncryptionType>\n" +
                "<mpp1:KSN>" + emvCardData.ksn + "</mpp1:KSN>\n" +
                "<mpp1:NumberOfPaddedBytes>" + emvCardData.numberOfPaddedBytes + "</mpp1:NumberOfPaddedBytes>\n" +
                "<mpp1:PaymentMode>" + emvCardData.paymentMode + "</mpp1:PaymentMode>\n" +
                "</mpp1:EMVSREDInput>\n" +
                "<mpp1:TransactionInput>\n" +
                "<mpp1:Amount>" + check.totalSaleAmountStr + "</mpp1:Amount>\n" +
                "<mpp1:ProcessorName>" + check.processorName + "</mpp1:ProcessorName>\n" +
                "<mpp1:TransactionInputDetails>\n" +
                (check.mcc.equals("") ? "" :
                        ("<sys:KeyValuePairOfstringstring>\n" +
                                "<sys:key>MerchCatCode</sys:key>\n" +
                                "<sys:value>" + check.mcc + "</sys:value>\n" +
                                "</sys:KeyValuePairOfstringstring>\n")) +
                (((check.paymentGateWay.isEmpty() || !check.paymentGateWay.equalsIgnoreCase("TSYS") || check.testAccount))
                        ? "" : ("<sys:KeyValuePairOfstringstring>\n" +
                        "<sys:key>deviceID</sys:key>\n" +
                        "<sys:value>" + check.deviceId + "</sys:value>\n" +
                        "</sys:KeyValuePairOfstringstring>\n")
                ) +
                "</mpp1:TransactionInputDetails>\n" +
                "<mpp1:TransactionType>" + check.processType + "</mpp1:TransactionType>\n" +
                "</mpp1:TransactionInput>\n" +
                "</mpp1:ProcessEMVSREDRequest>\n" +
                "</mpp:ProcessEMVSREDRequests>\n" +
                "</mpp:ProcessEMVSRED>\n" +
                "</soapenv:Body> \n" +
                "</soapenv:Envelope>";
    }


    /**
     * Fills CardSwipeInput from CardInfo, with the CVV element taking getCardServiceCode, and the
     * transaction input from MagtekCheck. The MerchCatCode and deviceID pairs follow the same
     * conditions as formEMVSaleRequest, and null mcc or gateway values throw the same way.
     */
    public String formSaleRequest(CardInfo cardInfo, MagtekCheck check) {

        // CustomerTransactionID comes after CardSwipeInput here, whereas the EMV request places it
        // before its EMV input.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"\r\n" +
                "xmlns:mpp=\"http://www.magensa.net/MPPGv3/\"\r\n" +
                "xmlns:mpp1=\"http://schemas.datacontract.org/2004/07/MPPGv3WS.Core\"\r\n" +
                "xmlns:sys=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\r\n" +
                "<soapenv:Header/>\r\n" +
                "<soapenv:Body>\r\n" +
                " <mpp:ProcessCardSwipe>\r\n" +
                " <mpp:ProcessCardSwipeRequests>\r\n" +
                " <mpp1:ProcessCardSwipeRequest>\r\n" +
                " <mpp1:Authentication>\r\n" +
                " <mpp1:CustomerCode>" + check.customerCode + "</mpp1:CustomerCode>\r\n" +
                " <mpp1:Password>" + check.passWord + "</mpp1:Password>\r\n" +
                "<mpp1:Username>" + check.userName + "</mpp1:Username>\r\n" +
                "</mpp1:Authentication>\r\n" +
                " <mpp1:CardSwipeInput>\r\n" +
                "<mpp1:CVV>" + cardInfo.getCardServiceCode() + "</mpp1:CVV>\r\n" +
                "<mpp1:EncryptedCardSwipe>\r\n" +
                "<mpp1:DeviceSN>" + cardInfo.getDeviceSerial() + "</mpp1:DeviceSN>\r\n" +
                "<mpp1:KSN>" + cardInfo.getCardKSN() + "</mpp1:KSN>\r\n" +
                "<mpp1:MagnePrint>" + cardInfo.getCardMagnePrint() + "</mpp1:MagnePrint>\r\n" +
                "<mpp1:MagnePrintStatus>" + cardInfo.getCardMagnePrintStatus() + "</mpp1:MagnePrintStatus>\r\n" +
                "<mpp1:Track1>" + cardInfo.getCardTrack1() + "</mpp1:Track1>\r\n" +
                "<mpp1:Track2>" + cardInfo.getCardTrack2() + "</mpp1:Track2>\r\n" +
                "<mpp1:Track3>" + cardInfo.getCardTrack3() + "</mpp1:Track3>\r\n" +
                "</mpp1:EncryptedCardSwipe>\r\n" +
                " </mpp1:CardSwipeInput>\r\n" +
                " <mpp1:CustomerTransactionID>" + (check.customerTransactionId) + "</mpp1:CustomerTransactionID>\r\n" +
                "<mpp1:TransactionInput>\r\n" +
                "<mpp1:Amount>" + check.totalSaleAmountStr + "</mpp1:Amount>\r\n" +
                "<mpp1:ProcessorName>" + check.processorName + "</mpp1:ProcessorName>\r\n" +
                "<mpp1:TransactionInputDetails>"
                + "\n" +
                (check.mcc.equals("") ? "" :
                        "<sys:KeyValuePairOfstringstring>\n" +
                                "<sys:key>MerchCatCode</sys:key>\n" +
                                "<sys:value>" + check.mcc + "</sys:value>\n" +
                                "</sys:KeyValuePairOfstringstring>\n"
                )
                + (check.paymentGateWay.isEmpty() || !check.paymentGateWay.equalsIgnoreCase("TSYS") || check.testAccount ? "" :
                "<sys:KeyValuePairOfstringstring>\n" +
                        "<sys:key>deviceID</sys:key>\n" +
                        "<sys:value>" + check.deviceId + "</sys:value>\n" +
                        "</sys:KeyValuePairOfstringstring>\n"
        ) +
                "</mpp1:TransactionInputDetails>\n" +
                "<mpp1:TransactionType>" + check.processType + "</mpp1:TransactionType>\r\n" +
                "</mpp1:TransactionInput>\r\n" +
                " </mpp1:ProcessCardSwipeRequest>\r\n" +
                " </mpp:ProcessCardSwipeRequests>\r\n" +
                " </mpp:ProcessCardSwipe>\r\n" +
                " </soapenv:Body>\r\n" +
                "</soapenv:Envelope>";

    }

}
