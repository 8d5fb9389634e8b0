package com.fenrolix.cab9.driversapp.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;

/**
 * Keeps an amount field as the currency symbol (R.string.pound_symbol) followed by a number: other
 * characters are dropped, a second decimal point is dropped, and the decimals are cut to as many
 * digits as the pattern has characters ("##" allows two). The symbol stays in front even if the
 * user deletes it.
 */
public class NumberTextWatcher implements TextWatcher {

    private final EditText editText;
    private final String symbol;
    private final int decimals;

    public NumberTextWatcher(EditText editText, String pattern) {
        this.editText = editText;
        this.symbol = editText.getContext().getString(R.string.pound_symbol);
        this.decimals = pattern.length();
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            String number = s.toString().replaceAll("[^0-9.]", "");
            int dot = number.indexOf('.');
            if (dot >= 0) {
                String fraction = number.substring(dot + 1).replace(".", "");
                number = number.substring(0, dot + 1) + fraction.substring(0, Math.min(decimals, fraction.length()));
            }
            String text = symbol + number;
            // Replacing the text calls this again, which then finds nothing to change.
            if (!text.equals(s.toString())) {
                s.replace(0, s.length(), text);
                editText.setSelection(s.length());
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
