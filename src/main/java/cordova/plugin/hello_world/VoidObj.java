/*
 * Holds the details of one void or refund as thirteen public string fields. Each field has a
 * getter that returns it unchanged, with no checks or conversion. Because the fields are public, a
 * JSON binder can fill them directly, and other code reads them through the getters.
 */
package cordova.plugin.hello_world;

/**
 * Gson target for the voidData text of a void or refund. The constructor gives every field a
 * non-null default, so absent JSON keys read as "".
 */
public class VoidObj {
    public String paymentGateWay;
    public String payLoadString;
    public String customerCode;
    public String passWord;
    public String userName;
    public String customerTransactionId;
    public String token;
    /**
     * The amount is kept as text and is never parsed or checked here, so "12.50" stays "12.50" and
     * a malformed amount is not caught by this class.
     */
    public String authorizedAmount;
    public String processorName;
    public String mccKeyString;
    public String mcc;
    public String authCode;
    public String transactionId;

    /**
     * Every field starts as the empty string, so a key missing from the JSON leaves "" in place.
     * Code that reads a getter can then compare or concatenate the value without a null check.
     */
    public VoidObj() {
        paymentGateWay = "";
        payLoadString = "";
        customerCode = "";
        passWord = "";
        userName = "";
        customerTransactionId = "";
        token = "";
        authorizedAmount = "";
        processorName = "";
        mccKeyString = "";
        mcc = "";
        authCode = "";
        transactionId = "";
    }

    public String getPaymentGateWay() {
        return paymentGateWay;
    }

    public String getPayLoadString() {
        return payLoadString;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getPassWord() {
        return passWord;
    }

    public String getUserName() {
        return userName;
    }

    public String getCustomerTransactionId() {
        return customerTransactionId;
    }

    public String getToken() {
        return token;
    }

    public String getAuthorizedAmount() {
        return authorizedAmount;
    }

    public String getProcessorName() {
        return processorName;
    }

    public String getMccKeyString() {
        return mccKeyString;
    }

    public String getMcc() {
        return mcc;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
