// Stand-in for card_form_ui io.github.ynagarjuna1995.card_form_ui.view.CardEditText: the card number field;
// it works out the brand as the user types and tells a listener when it changes.
package io.github.ynagarjuna1995.card_form_ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import io.github.ynagarjuna1995.card_form_ui.utils.CardType;

public class CardEditText extends EditText implements TextWatcher {
    public interface OnCardTypeChangedListener {
        void onCardTypeChanged(CardType cardType);
    }

    private CardType cardType = CardType.EMPTY;
    private OnCardTypeChangedListener listener;

    public CardEditText(Context context) {
        super(context);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setHint("Card number");
        addTextChangedListener(this);
    }

    public void setOnCardTypeChangedListener(OnCardTypeChangedListener listener) {
        this.listener = listener;
    }

    public CardType getCardType() {
        return cardType;
    }

    public boolean isValid() {
        return cardType.validate(getText().toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the type and listener change here; the library field also spaces the digits, limits
        // length to the brand's maximum and shows the brand icon.
        CardType type = CardType.forCardNumber(s.toString());
        if (type != cardType) {
            cardType = type;
            if (listener != null) listener.onCardTypeChanged(type);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
