// Stand-in for card_form_ui io.github.ynagarjuna1995.card_form_ui.utils.CardType: card brands recognised by
// number prefix, each with its allowed number lengths and CVV length.
package io.github.ynagarjuna1995.card_form_ui.utils;

import java.util.regex.Pattern;

public enum CardType {
    VISA("^4", 13, 19, 3),
    MASTERCARD("^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720)", 16, 16, 3),
    DISCOVER("^(6011|65|64[4-9]|622)", 16, 19, 3),
    AMEX("^3[47]", 15, 15, 4),
    DINERS_CLUB("^(36|38|30[0-5])", 14, 19, 3),
    JCB("^35", 16, 19, 3),
    MAESTRO("^(5018|5020|5038|5[6-9]|6020|6304|6703|6759|676[1-3])", 12, 19, 3),
    UNIONPAY("^62", 16, 19, 3),
    UNKNOWN("^\\d", 0, 0, 3),
    EMPTY("^$", 0, 0, 3);

    private final Pattern prefix;
    private final int minLength;
    private final int maxLength;
    private final int cvvLength;

    CardType(String prefix, int minLength, int maxLength, int cvvLength) {
        this.prefix = Pattern.compile(prefix);
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.cvvLength = cvvLength;
    }

    /** The first brand whose prefix the digits of the number start with; EMPTY for no digits. */
    public static CardType forCardNumber(String cardNumber) {
        String digits = cardNumber == null ? "" : cardNumber.replaceAll("\\D", "");
        for (CardType type : values()) {
            if (type.prefix.matcher(digits).find()) return type;
        }
        return UNKNOWN;
    }

    public int getSecurityCodeLength() {
        return cvvLength;
    }

    /** A number is valid when it is of this brand, its length fits the brand and it passes the Luhn check. */
    public boolean validate(String cardNumber) {
        String digits = cardNumber == null ? "" : cardNumber.replaceAll("\\D", "");
        return this != UNKNOWN && this != EMPTY && forCardNumber(digits) == this
                && digits.length() >= minLength && digits.length() <= maxLength && isLuhnValid(digits);
    }

    /** Luhn: doubling every second digit from the right, the digit sum is a multiple of ten. */
    public static boolean isLuhnValid(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return digits.length() > 0 && sum % 10 == 0;
    }
}
