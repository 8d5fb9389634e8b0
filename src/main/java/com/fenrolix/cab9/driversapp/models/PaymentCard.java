/*
 * Holds a card as the payment-card calls send and receive it. Every detail is kept as text, so a
 * month such as "07" or a CVV with leading zeros keeps all its digits.
 */
package com.fenrolix.cab9.driversapp.models;

/**
 * A saved payment card (driver-api/payment-cards). Type is a card brand name such as "Visa".
 */
public class PaymentCard {
    public String Id;
    public String CardNumber;
    public String ExpirationMonth;
    public String ExpirationYear;
    public String Cvv;
    public String BillingName;
    public String BillingAddress;
    public String Postcode;
    public boolean DefaultCard;
    public String Type;

    /**
     * Declared because the full constructor below removes Java's implicit no-argument one.
     */
    public PaymentCard() {
    }

    /**
     * Leaves Id null; every other field is set from its argument.
     */
    public PaymentCard(String cardNumber, String expirationMonth, String expirationYear, String cvv, String billingName,
                       String billingAddress, String postcode, boolean defaultCard, String type) {
        CardNumber = cardNumber;
        ExpirationMonth = expirationMonth;
        ExpirationYear = expirationYear;
        Cvv = cvv;
        BillingName = billingName;
        BillingAddress = billingAddress;
        Postcode = postcode;
        DefaultCard = defaultCard;
        Type = type;
    }
}
