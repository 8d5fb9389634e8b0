package com.fenrolix.cab9.driversapp.utils;

/**
 * Text helpers.
 */
public class StringUtils {

    /**
     * Card-form type name (VISA, MASTERCARD, DINERS_CLUB, ...) to the card type stored with a
     * payment card, e.g. "Visa", "MasterCard", "Diners Club". EMPTY and UNKNOWN give "Unknown".
     */
    public static String getCardType(String cardTypeName) {
        switch (cardTypeName) {
            case "VISA": return "Visa";
            case "MASTERCARD": return "MasterCard";
            case "DISCOVER": return "Discover";
            case "AMEX": return "Amex";
            case "DINERS_CLUB": return "Diners Club";
            case "JCB": return "JCB";
            case "MAESTRO": return "Maestro";
            case "UNIONPAY": return "UnionPay";
            default: return "Unknown";
        }
    }
}
