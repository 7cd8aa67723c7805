package cordova.plugin.hello_world;

public class PaymentResponse {

    /**the payment amount*/
    public String paymentAmount = "";

    /**the masked card number*/
    public String maskedCardNumber = "";

    /**the cardholder's name*/
    public String cardHolderName = "";
    /**the tip of the payment*/
    public String tipPayment = "";
    /**The Approval Code*/
    public String authCode = "";
    /**Transaction Reference ID*/
    public String transactionId = "";
    /**the card type of payment*/
    public String cardType = "";
    /**the payment type of transaction*/
    public String transactionType = "";
    /**the tokenString of the payment*/
    public String tokenString = "";

    /**the complete payload response of the payment*/
    public String payloadResponse = "";

}
