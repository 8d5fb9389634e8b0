// Stand-in for card_form_ui io.github.ynagarjuna1995.card_form_ui.OnCardFormSubmitListener.
package io.github.ynagarjuna1995.card_form_ui;

/** Told when the user presses the keyboard's Go key on the form's last field. */
public interface OnCardFormSubmitListener {
    void onCardFormSubmit();
}
