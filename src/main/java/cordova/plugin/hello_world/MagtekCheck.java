/*
 * Holds the settings for one card payment request: credentials, amount text, mcc, gateway and
 * processor names, reader device and connection details, and a transaction id. The no-arg
 * constructor sets every String to "" and both booleans to false, so an object that Gson parses
 * from JSON keeps those values for any key the JSON leaves out.
 */
package cordova.plugin.hello_world;

public class MagtekCheck {
    public String customerCode;
    public String passWord;
    public String userName;
    public String totalSaleAmountStr;
    public String mcc;
    public String paymentGateWay;
    public boolean testAccount;
    public String deviceId;
    public String processorName;
    public boolean isTdynamo;
    public String processType;
    public String connectionType;
    public String customerTransactionId;

    public MagtekCheck() {
        customerCode = "";
        passWord = "";
        userName = "";
        totalSaleAmountStr = "";
        mcc = "";
        paymentGateWay = "";
        testAccount = false;
        deviceId = "";
        processorName = "";
        isTdynamo = false;
        processType = "";
        connectionType = "";
        customerTransactionId = "";
    }

    /**
     * Lists every field except testAccount, in a fixed order, as name:'value' pairs joined by
     * commas.
     */
    @Override
    public String toString() {
        return "{"
                + ", totalSaleAmountStr:'"+totalSaleAmountStr+"'"
                + ", customerCode:'"+customerCode+"'"
                + ", passWord:'"+passWord+"'"
                + ", userName:'"+userName+"'"
                + ", processorName:'"+processorName+"'"
                + ", mcc:'"+mcc+"'"
                + ", paymentGateWay:'"+paymentGateWay+"'"
                + ", deviceId:'"+deviceId+"'"
                + ", isTdynamo:'"+isTdynamo+"'"
                + ", processType:'"+processType+"'"
                + ", connectionType:'"+connectionType+"'"
                + ", customerTransactionId:'"+customerTransactionId+"'"
                + "}";
    }
}
