// Stand-in for card_form_ui io.github.ynagarjuna1995.card_form_ui.view.CardForm: a vertical form with card number,
// expiry (MM/YY), CVV and postcode fields; setup() shows the required ones, and the checks are real.
package io.github.ynagarjuna1995.card_form_ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.github.ynagarjuna1995.card_form_ui.OnCardFormSubmitListener;
import io.github.ynagarjuna1995.card_form_ui.utils.CardType;

import java.util.Calendar;

public class CardForm extends LinearLayout {
    private final CardEditText cardNumber;
    private final EditText expiration;
    private final EditText cvv;
    private final EditText postalCode;
    private boolean cardRequired, expirationRequired, cvvRequired, postalCodeRequired;
    private OnCardFormSubmitListener submitListener;

    public CardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        cardNumber = new CardEditText(context);
        expiration = field(context, "Expiration date (MM/YY)", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        cvv = field(context, "CVV", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        postalCode = field(context, "Postal code", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        for (EditText f : new EditText[]{cardNumber, expiration, cvv, postalCode}) {
            f.setVisibility(GONE);
            addView(f, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private static EditText field(Context context, String hint, int inputType) {
        EditText f = new EditText(context);
        f.setHint(hint);
        f.setInputType(inputType);
        return f;
    }

    public CardForm cardRequired(boolean required) {
        cardRequired = required;
        return this;
    }

    public CardForm expirationRequired(boolean required) {
        expirationRequired = required;
        return this;
    }

    public CardForm cvvRequired(boolean required) {
        cvvRequired = required;
        return this;
    }

    public CardForm postalCodeRequired(boolean required) {
        postalCodeRequired = required;
        return this;
    }

    /** No mobile number field in this stand-in; only "not required" is asked for. */
    public CardForm mobileNumberRequired(boolean required) {
        return this;
    }

    /** Shows the required fields; the last one gets the Go key, which submits the form. */
    public void setup(Activity activity) {
        // The activity is not used; the library's setup also sets FLAG_SECURE on its window, so
        // screenshots of the form are blocked there but not here.
        boolean[] shown = {cardRequired, expirationRequired, cvvRequired, postalCodeRequired};
        EditText last = null;
        for (int i = 0; i < shown.length; i++) {
            EditText f = (EditText) getChildAt(i);
            f.setVisibility(shown[i] ? VISIBLE : GONE);
            f.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            if (shown[i]) last = f;
        }
        if (last != null) {
            last.setImeOptions(EditorInfo.IME_ACTION_GO);
            last.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId != EditorInfo.IME_ACTION_GO || submitListener == null) return false;
                submitListener.onCardFormSubmit();
                return true;
            });
        }
    }

    public void setOnCardFormSubmitListener(OnCardFormSubmitListener listener) {
        submitListener = listener;
    }

    public void setOnCardTypeChangedListener(CardEditText.OnCardTypeChangedListener listener) {
        cardNumber.setOnCardTypeChangedListener(listener);
    }

    public CardEditText getCardEditText() {
        return cardNumber;
    }

    public EditText getExpirationDateEditText() {
        return expiration;
    }

    public EditText getCvvEditText() {
        return cvv;
    }

    public EditText getPostalCodeEditText() {
        return postalCode;
    }

    public String getCardNumber() {
        return cardNumber.getText().toString().replaceAll("\\D", "");
    }

    /** First two digits of the expiry, e.g. "04" of "04/27". */
    public String getExpirationMonth() {
        String d = expiration.getText().toString().replaceAll("\\D", "");
        return d.length() >= 2 ? d.substring(0, 2) : d;
    }

    /** The digits after the month, as typed: "27" of "04/27", "2027" of "04/2027". */
    public String getExpirationYear() {
        String d = expiration.getText().toString().replaceAll("\\D", "");
        return d.length() > 2 ? d.substring(2) : "";
    }

    public String getCvv() {
        return cvv.getText().toString();
    }

    private boolean expirationValid() {
        String month = getExpirationMonth(), year = getExpirationYear();
        if (month.length() != 2 || (year.length() != 2 && year.length() != 4)) return false;
        int m = Integer.parseInt(month), y = Integer.parseInt(year) + (year.length() == 2 ? 2000 : 0);
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR), thisMonth = now.get(Calendar.MONTH) + 1;
        // A card is good to the end of its expiry month, and no card runs more than 20 years ahead.
        return m >= 1 && m <= 12 && (y > thisYear || (y == thisYear && m >= thisMonth)) && y <= thisYear + 20;
    }

    private boolean cvvValid() {
        String code = getCvv();
        CardType type = cardNumber.getCardType();
        boolean known = type != CardType.UNKNOWN && type != CardType.EMPTY;
        return code.matches("\\d+") && (known ? code.length() == type.getSecurityCodeLength() : code.length() == 3 || code.length() == 4);
    }

    public boolean isValid() {
        return (!cardRequired || cardNumber.isValid()) && (!expirationRequired || expirationValid())
                && (!cvvRequired || cvvValid()) && (!postalCodeRequired || postalCode.getText().toString().trim().length() > 0);
    }

    /** Marks each required field that fails its check with an error message. */
    public void validate() {
        if (cardRequired) cardNumber.setError(cardNumber.isValid() ? null : "Card number is invalid");
        if (expirationRequired) expiration.setError(expirationValid() ? null : "Expiration date is invalid");
        if (cvvRequired) cvv.setError(cvvValid() ? null : "CVV is invalid");
        if (postalCodeRequired) postalCode.setError(postalCode.getText().toString().trim().length() > 0 ? null : "Postal code is required");
    }
}
