/*
 * Holds the fields of one payment-gateway reply and turns them into a JSONObject. MagtekXMLParser
 * creates an instance, fills it through the setters, and then calls getJSONData on both its
 * approved path and its fault path. Each String starts as "", and paymentType is a fixed constant.
 * isTrasactionApproved is the only non-String value.
 */
package cordova.plugin.hello_world;

import org.json.JSONException;
import org.json.JSONObject;

public class MagtekResponse {

    /**
     * Every String field starts as "", so an unset value is serialized as an empty string instead
     * of being left out. If a setter is given null, the field stores null, and getJSONData then
     * drops that key, because org.json's put removes the mapping for a null value.
     */
    private String transactionID = "";
    private String token = "";
    private String authCode = "";
    private String authorizedAmount = "";
    private String transactionMessage = "";
    private String value = "";
    private String AthNtwkNm = "";
    private String AcctNum = "";
    private String faultReason = "";
    private String TransactionType = "";
    private String cardPaymentType = "";

    /**
     * Fixed for every instance: it has no setter, and both toString and getJSONData write it.
     */
    private final String paymentType = "MPPG Credit Card";

    private  String payLoadString = "";
    /**
     * Defaults to false, so a response whose approval element was never read reports not approved.
     */
    private boolean isTrasactionApproved = false;
    private String cardHolderName = "";

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public void setAcctNum(String acctNum) {
        AcctNum = acctNum;
    }

    public void setAthNtwkNm(String athNtwkNm) {
        AthNtwkNm = athNtwkNm;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setAuthorizedAmount(String authorizedAmount) {
        this.authorizedAmount = authorizedAmount;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setCardPaymentType(String cardPaymentType) {
        this.cardPaymentType = cardPaymentType;
    }

    public void setFaultReason(String faultReason) {
        this.faultReason = faultReason;
    }

    public void setPayLoadString(String payLoadString) {
        this.payLoadString = payLoadString;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTransactionMessage(String transactionMessage) {
        this.transactionMessage = transactionMessage;
    }

    public void setTransactionType(String transactionType) {
        TransactionType = transactionType;
    }

    public void setTrasactionApproved(boolean trasactionApproved) {
        isTrasactionApproved = trasactionApproved;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAcctNum() {
        return AcctNum;
    }

    public String getAthNtwkNm() {
        return AthNtwkNm;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAuthorizedAmount() {
        return authorizedAmount;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getCardPaymentType() {
        return cardPaymentType;
    }

    public String getFaultReason() {
        return faultReason;
    }

    public String getPayLoadString() {
        return payLoadString;
    }

    public String getToken() {
        return token;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getTransactionMessage() {
        return transactionMessage;
    }

    public String getTransactionType() {
        return TransactionType;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, including payLoadString and AcctNum; null
        // fields appear as the text null.
        return "MagtekResponse{" +
                "transactionID='" + transactionID + '\'' +
                ", token='" + token + '\'' +
                ", authCode='" + authCode + '\'' +
                ", authorizedAmount='" + authorizedAmount + '\'' +
                ", transactionMessage='" + transactionMessage + '\'' +
                ", value='" + value + '\'' +
                ", AthNtwkNm='" + AthNtwkNm + '\'' +
                ", AcctNum='" + AcctNum + '\'' +
                ", faultReason='" + faultReason + '\'' +
                ", TransactionType='" + TransactionType + '\'' +
                ", cardPaymentType='" + cardPaymentType + '\'' +
                ", paymentType='" + paymentType + '\'' +
                ", payLoadString='" + payLoadString + '\'' +
                ", isTrasactionApproved=" + isTrasactionApproved +
                ", cardHolderName='" + cardHolderName + '\'' +
                '}';
    }

    /**
     * Builds a fresh JSONObject on each call and uses the field names as keys, keeping mixed
     * capitalisation such as AthNtwkNm and TransactionType, so whoever reads the JSON must use
     * these exact keys.
     */
    JSONObject  getJSONData() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("transactionID", transactionID);
        jsonObject.put("token", token);
        jsonObject.put("authCode", authCode);
        jsonObject.put("authorizedAmount", authorizedAmount);
        jsonObject.put("transactionMessage", transactionMessage);
        jsonObject.put("value", value);
        jsonObject.put("AthNtwkNm", AthNtwkNm);
        jsonObject.put("AcctNum", AcctNum);
        jsonObject.put("faultReason", faultReason);
        jsonObject.put("TransactionType", TransactionType);
        jsonObject.put("cardPaymentType", cardPaymentType);
        jsonObject.put("paymentType", paymentType);
        jsonObject.put("payLoadString", payLoadString);
        // Stored as a JSON boolean, unlike every other entry, which is a string.
        jsonObject.put("isTrasactionApproved", isTrasactionApproved);
        jsonObject.put("cardHolderName", cardHolderName);

        return  jsonObject;
    }

    public String getPaymentType() {
        return paymentType;
    }
}
