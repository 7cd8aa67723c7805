/*
 * Carries the data of one encrypted card read: encryption type, ksn, number of padded bytes,
 * payment mode, the encrypted data, card number, cardholder name and expiry date, all as strings.
 * Every field has a getter and a setter, and only cardNumber is private, so outside code can
 * change it only through setCardNumber. No field is given a default value, so unset fields stay
 * null.
 */
package cordova.plugin.hello_world;

public class MagtekEMVCardData {
    public String encryptionType;
    public String ksn;
    public String numberOfPaddedBytes;
    public String paymentMode;
    public String encryptedREDData;
    private String cardNumber;
    public String cardholderName;
    public String expDate;

    public String getEncryptedREDData() {
        return encryptedREDData;
    }

    public void setEncryptedREDData(String encryptedREDData) {
        this.encryptedREDData = encryptedREDData;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getEncryptionType() {
        return encryptionType;
    }

    public void setEncryptionType(String encryptionType) {
        this.encryptionType = encryptionType;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getNumberOfPaddedBytes() {
        return numberOfPaddedBytes;
    }

    public void setNumberOfPaddedBytes(String numberOfPaddedBytes) {
        this.numberOfPaddedBytes = numberOfPaddedBytes;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setCardholderName(String cardHolderName) {
        this.cardholderName = cardHolderName;
    }

    public String getCardholderName() {
        return cardholderName;
    }
    
     public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expData) {
        this.expDate = expData;
    }

    /**
     * Unset fields print as 'null' because string concatenation turns null into that text, so a
     * new instance gives encryptedREDData:'null'; the last three entries are joined by "," with no
     * space after it.
     */
    @Override
    public String toString() {
        return "{"
                + "encryptedREDData:'" + encryptedREDData + "'"
                + ", encryptionType:'" + encryptionType + "'"
                + ", ksn:'" + ksn + "'"
                + ", numberOfPaddedBytes:'" + numberOfPaddedBytes + "'"
                + ", paymentMode:'" + paymentMode + "'"
                + ",cardholderName:'" + cardholderName + "'"
                + ",expDate:'" + expDate + "'"
                + ",cardNumber:'" + cardNumber + "'"
                + "}";
    }
}
