/*
 * Holds the data from one card-read event: key serial number, MagnePrint values, parsed card
 * fields, raw and masked track strings, device serial, SDK version and battery level. Each private
 * field has a getter/setter pair that stores and returns the value with no checks or conversion.
 * The three masked-track fields are public as well, so callers can set or read them directly or
 * through their accessors. No method derives one field from another. toString flattens every field
 * into one string.
 */
package cordova.plugin.hello_world;

public class MscraObj {
    private String KSN;
    private String MagnePrint;
    private String MagnePrintStatus;
    private String CardName;
    private String CardPAN;
    /**
     * A primitive, so it reads 0 until set, while the String fields start as null; nothing ties it
     * to the actual length of CardPAN.
     */
    private int CardPANLength;
    private String CardServiceCode;
    private String CardStatus;
    private String Track1;
    private String Track2;
    private String Track3;
    private String DeviceSerial;
    private String TrackDecodeStatus;
    private String SDKVersion;
    /**
     * Defaults to 0 until setBatteryLevel is called, so 0 does not tell an unset reading from a
     * real one.
     */
    private long BatteryLevel;
    private String cardholderName;

    /**
     * Public, so direct assignment and the setters below write the same field, and the last write
     * wins.
     */
    public String maskedCardTrack1;
    public String maskedCardTrack2;
    public String maskedCardTrack3;

    public String getKSN() {
        return KSN;
    }


    /**
     * Stored separately from CardName; setting one leaves the other unchanged, and toString prints
     * both.
     */
    public void setCardholderName(String ch)
    {
        cardholderName=ch;
    }

    public String getCardholderName()
    {
        return cardholderName;
    }


    public void setKSN(String KSN) {
        this.KSN = KSN;
    }

    public String getMagnePrint() {
        return MagnePrint;
    }

    public void setMagnePrint(String magnePrint) {
        MagnePrint = magnePrint;
    }

    public String getMagnePrintStatus() {
        return MagnePrintStatus;
    }

    public void setMagnePrintStatus(String magnePrintStatus) {
        MagnePrintStatus = magnePrintStatus;
    }

    public String getCardName() {
        return CardName;
    }

    public void setCardName(String cardName) {
        CardName = cardName;
    }

    public String getCardPAN() {
        return CardPAN;
    }

    public void setCardPAN(String cardPAN) {
        CardPAN = cardPAN;
    }

    public int getCardPANLength() {
        return CardPANLength;
    }

    /**
     * Whatever the caller passes is kept, for example 16 even if CardPAN holds fewer digits.
     */
    public void setCardPANLength(int cardPANLength) {
        CardPANLength = cardPANLength;
    }

    public String getCardServiceCode() {
        return CardServiceCode;
    }

    public void setCardServiceCode(String cardServiceCode) {
        CardServiceCode = cardServiceCode;
    }

    public String getCardStatus() {
        return CardStatus;
    }

    public void setCardStatus(String cardStatus) {
        CardStatus = cardStatus;
    }

    public String getTrack1() {
        return Track1;
    }

    public void setTrack1(String track1) {
        Track1 = track1;
    }

    public String getTrack2() {
        return Track2;
    }

    public void setTrack2(String track2) {
        Track2 = track2;
    }

    public String getTrack3() {
        return Track3;
    }

    public void setTrack3(String track3) {
        Track3 = track3;
    }

    public String getDeviceSerial() {
        return DeviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        DeviceSerial = deviceSerial;
    }

    public String getTrackDecodeStatus() {
        return TrackDecodeStatus;
    }

    public void setTrackDecodeStatus(String trackDecodeStatus) {
        TrackDecodeStatus = trackDecodeStatus;
    }

    public String getSDKVersion() {
        return SDKVersion;
    }

    public void setSDKVersion(String SDKVersion) {
        this.SDKVersion = SDKVersion;
    }

    public long getBatteryLevel() {
        return BatteryLevel;
    }

    public void setBatteryLevel(long batteryLevel) {
        BatteryLevel = batteryLevel;
    }


    public void setMaskedCardTrack3(String maskedCardTrack3) {
        this.maskedCardTrack3 = maskedCardTrack3;
    }

    public void setMaskedCardTrack2(String maskedCardTrack2) {
        this.maskedCardTrack2 = maskedCardTrack2;
    }

    public void setMaskedCardTrack1(String maskedCardTrack1) {
        this.maskedCardTrack1 = maskedCardTrack1;
    }


    public String getMaskedCardTrack3() {
        return maskedCardTrack3;
    }

    public String getMaskedCardTrack2() {
        return maskedCardTrack2;
    }

    public String getMaskedCardTrack1() {
        return maskedCardTrack1;
    }


    /**
     * String concatenation turns any unset String field into the text "null".
     */
    @Override
    public String toString() {
        // Output opens with the bare KSN value followed by a quote, with no label. For example,
        // with only KSN "A1" set it begins A1', MagnePrint:'null'. From cardHolderName onward,
        // pieces are joined with no commas or quotes, as in
        // BatteryLevel:0cardHolderName:nullmaskedCardTrack1null, and the string ends with '}'.
        return "" +
                KSN + '\'' +
                 ", MagnePrint:'" + MagnePrint + '\'' +
                ", MagnePrintStatus:'" + MagnePrintStatus + '\'' +
                ", CardName:'" + CardName + '\'' +
                ", CardPAN:'" + CardPAN +  '\'' +
                ", CardPANLength:" + CardPANLength +
                ", CardServiceCode:'" + CardServiceCode + '\'' +
                ", CardStatus:'" + CardStatus + '\'' +
                ", Track1:'" + Track1 + '\'' +
                ", Track2:'" + Track2 + '\'' +
                ", Track3:'" + Track3 + '\'' +
                ", DeviceSerial:'" + DeviceSerial + '\'' +
                ", TrackDecodeStatus:'" + TrackDecodeStatus + '\'' +
                ", SDKVersion:'" + SDKVersion + '\'' +
                ", BatteryLevel:" + BatteryLevel +

                "cardHolderName:"+cardholderName+
                "maskedCardTrack1"+maskedCardTrack1+
                "maskedCardTrack2"+maskedCardTrack2+
                "maskedCardTrack3"+maskedCardTrack3+
                '}';
    }
}
