/*
 * Holds the results of one card read as plain values: every field is public and also has a
 * matching getter and setter, so callers may read or write it either way, and nothing here checks,
 * derives or links values, so the masked tracks, card number and its length agree only if the code
 * filling them keeps them so.
 */
package cordova.plugin.hello_world;

public class CardInfo {
    public String cardKSN;
    public String cardMagnePrint;
    public String cardMagnePrintStatus;
    public String cardTrack1;
    public String cardTrack2;
    public String cardTrack3;
    public String maskedCardTrack1;
    public String maskedCardTrack2;
    public String maskedCardTrack3;
    public String cardServiceCode;
    public String cardNo;
    public String cardName;
    /**
     * Left unset, this stays 0 while every String field stays null; no setter updates it from
     * cardNo, so it must be set on its own.
     */
    public int cardNoLength;
    /**
     * Unlike the other fields this name starts upper-case, while its accessors are still
     * getDeviceSerial and setDeviceSerial.
     */
    public String DeviceSerial;
    public String cardStatus;

    public String getCardKSN() {
        return cardKSN;
    }

    public void setCardKSN(String cardKSN) {
        this.cardKSN = cardKSN;
    }

    public String getCardMagnePrint() {
        return cardMagnePrint;
    }

    public void setCardMagnePrint(String cardMagnePrint) {
        this.cardMagnePrint = cardMagnePrint;
    }

    public String getCardMagnePrintStatus() {
        return cardMagnePrintStatus;
    }

    public void setCardMagnePrintStatus(String cardMagnePrintStatus) {
        this.cardMagnePrintStatus = cardMagnePrintStatus;
    }

    public String getCardTrack1() {
        return cardTrack1;
    }

    public void setCardTrack1(String cardTrack1) {
        this.cardTrack1 = cardTrack1;
    }

    public String getCardTrack2() {
        return cardTrack2;
    }

    public void setCardTrack2(String cardTrack2) {
        this.cardTrack2 = cardTrack2;
    }

    public String getCardTrack3() {
        return cardTrack3;
    }

    public void setCardTrack3(String cardTrack3) {
        this.cardTrack3 = cardTrack3;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public int getCardNoLength() {
        return cardNoLength;
    }

    public void setCardNoLength(int cardNoLength) {
        this.cardNoLength = cardNoLength;
    }

    public String getDeviceSerial() {
        return DeviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        // The parameter deviceSerial differs in case from the field, so the field is assigned
        // without this and nothing is shadowed.
        DeviceSerial = deviceSerial;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getCardServiceCode() {
        return cardServiceCode;
    }

    public void setCardServiceCode(String cardServiceCode) {
        this.cardServiceCode = cardServiceCode;
    }

    /**
     * The masked track setters are separate from the raw track ones; setting either never changes
     * the other.
     */
    public void setMaskedCardTrack1(String maskedCardTrack1) {
        this.maskedCardTrack1 = maskedCardTrack1;
    }

    public void setMaskedCardTrack2(String maskedCardTrack2) {
        this.maskedCardTrack2 = maskedCardTrack2;
    }

    public void setMaskedCardTrack3(String maskedCardTrack3) {
        this.maskedCardTrack3 = maskedCardTrack3;
    }

    public String getMaskedCardTrack1() {
        return maskedCardTrack1;
    }

    public String getMaskedCardTrack2() {
        return maskedCardTrack2;
    }

    public String getMaskedCardTrack3() {
        return maskedCardTrack3;
    }
}
