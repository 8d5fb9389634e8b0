/*
 * Collects a new payment card's number, expiry and CVV, plus the holder's name, address and postal
 * code, and sends the card to the server after the user confirms. onCreate binds the views,
 * creates the progress HUD and configures the card form through initCardForm. The submit button
 * checks the card form and the three holder fields before calling callAddCardApi. That method
 * builds a PaymentCard and shows a confirmation dialog whose OK action shows the HUD and starts
 * the request through RetrofitPaymentCardsHandler. The handler reports back through
 * processAddCardResponse, which dismisses the HUD, shows the response and closes the screen; the
 * other handler callbacks do nothing here.
 */
package com.fenrolix.cab9.driversapp.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.libs.AwesomeDialog.AwesomeSuccessDialog;
import com.fenrolix.cab9.driversapp.libs.interfaces.Closure;
import com.fenrolix.cab9.driversapp.models.PaymentCard;
import com.fenrolix.cab9.driversapp.network.networkhandlers.RetrofitPaymentCardsHandler;
import com.fenrolix.cab9.driversapp.utils.NotificationUtils;
import com.fenrolix.cab9.driversapp.utils.StringUtils;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.github.ynagarjuna1995.card_form_ui.OnCardFormSubmitListener;
import io.github.ynagarjuna1995.card_form_ui.utils.CardType;
import io.github.ynagarjuna1995.card_form_ui.view.CardEditText;
import io.github.ynagarjuna1995.card_form_ui.view.CardForm;

import java.util.ArrayList;

public class AddCardActivity extends AppCompatActivity implements OnCardFormSubmitListener,
		CardEditText.OnCardTypeChangedListener, RetrofitPaymentCardsHandler.viewInteract {

	protected CardForm mCardForm;
	private EditText mCHName;
	private EditText mCHAddress1;
	private EditText mCHPostalCode;
	Button btnSubmit;
	ImageView backArrow_img;
	KProgressHUD progressLayout;
	/**
	 * Matches any text of at least three characters other than line breaks, so "ab" fails and
	 * "abc" passes; it is applied to the name, address and postal code only.
	 */
	String inputRegex = "^.{3,}$";
	RetrofitPaymentCardsHandler retrofitHandler;
	AwesomeSuccessDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_card);
		backArrow_img = (ImageView) findViewById(R.id.backArrow_img);
		mCardForm = (CardForm) findViewById(R.id.card_form);
		mCHName = findViewById(R.id.card_holder_name);
		mCHAddress1 = findViewById(R.id.card_holder_address1);
		mCHPostalCode = findViewById(R.id.card_holder_postalcode);
		btnSubmit = findViewById(R.id.btnSubmit);
		// The HUD is created hidden here and shown only from the confirmation's OK action.
		progressLayout = SweetAlertUtils.showProgressWheel(this, false);
		initCardForm();

		backArrow_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The card fields are checked first, and the holder fields only when they pass;
				// both kinds of failure show the same warning.
				if (mCardForm.isValid())
				{
					if (mCHName.getText().toString().matches(inputRegex) && mCHAddress1.getText().toString().matches(inputRegex) && mCHPostalCode.getText().toString().matches(inputRegex)){
						callAddCardApi();
					}
					else {
						SweetAlertUtils.showAlert(AddCardActivity.this,
								"Invalid Details", "Please fill valid details and try again","OK", SweetAlertUtils.LightSwitch.WARN, new Closure() {
									@Override
									public void exec() {
									}
								});
					}

				} else {

					SweetAlertUtils.showAlert(AddCardActivity.this,
							"Invalid Details", "Please fill valid details and try again","OK", SweetAlertUtils.LightSwitch.WARN, new Closure() {
								@Override
								public void exec() {
								}
							});
				}
			}
		});
	}

	/**
	 * Requires card number, expiry and CVV but not the form's own postal code or mobile number,
	 * and registers this activity for submit and card-type events. The holder's postal code is a
	 * separate field checked in onCreate.
	 */
	void initCardForm() {
		mCardForm.cardRequired(true)
				.expirationRequired(true)
				.cvvRequired(true)
				.postalCodeRequired(false)
				.mobileNumberRequired(false)
				.setup(this);

		mCardForm.setOnCardFormSubmitListener(this);
		mCardForm.setOnCardTypeChangedListener(this);


		// setTextAppearance(int) exists only from API 23 (M), so older devices need the overload
		// that takes a Context.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			mCardForm.getCardEditText().setTextAppearance(this, android.R.style.TextAppearance_Small);
		} else
		{
			mCardForm.getCardEditText().setTextAppearance(android.R.style.TextAppearance_Small);
		}

		// Colours are set after the text appearance because applying a text appearance can replace
		// the text colour.
		mCardForm.getCardEditText().setTextColor(Color.BLACK);
		mCardForm.getPostalCodeEditText().setTextColor(Color.BLACK);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			mCardForm.getCvvEditText().setTextAppearance(this, android.R.style.TextAppearance_Small);
		} else
		{
			mCardForm.getCvvEditText().setTextAppearance(android.R.style.TextAppearance_Small);
		}

		mCardForm.getCvvEditText().setTextColor(Color.BLACK);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			mCardForm.getExpirationDateEditText().setTextAppearance(this, android.R.style.TextAppearance_Small);
		} else
		{
			mCardForm.getExpirationDateEditText().setTextAppearance(android.R.style.TextAppearance_Small);
		}

		mCardForm.getExpirationDateEditText().setTextColor(Color.BLACK);
	}

	void callAddCardApi() {
		try {
			// Joins address and postal code with a comma, e.g. "1 High St" and "AB1 2CD" give "1
			// High St,AB1 2CD"; the postal code is also passed to the card on its own.
			String address = mCHAddress1.getText().toString() + "," + mCHPostalCode.getText().toString();
			// The card type is worked out from the card number by CardType.forCardNumber and
			// turned into the stored string by StringUtils.getCardType.
			PaymentCard paymentCard = new PaymentCard(mCardForm.getCardNumber(), mCardForm.getExpirationMonth(),
					mCardForm.getExpirationYear(), mCardForm.getCvv(), mCHName.getText().toString(), address,
					mCHPostalCode.getText().toString(), false, StringUtils.getCardType(CardType.forCardNumber(mCardForm.getCardNumber()).toString()));
			dialog=SweetAlertUtils.getActionableAlerts(this, "Are you Sure?", "You can use this card to pay for your future Payments.Make sure you select this card if you have added more than one card.",
					"OK", "Cancel", SweetAlertUtils.LightSwitch.WARN, new Closure() {
						@Override
						public void exec() {
							progressLayout.show();
							// A handler is created for each confirmed request, with this activity
							// as its callback target so the result comes back to
							// processAddCardResponse.
							retrofitHandler = new RetrofitPaymentCardsHandler(AddCardActivity.this);
							retrofitHandler.addNewCard(paymentCard);
						}
					}, new Closure() {
						@Override
						public void exec() {

						}
					});
			dialog.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Runs when the card form reports a submit. A valid card moves focus on to the address field;
	 * otherwise validate() marks the bad fields and a toast asks for valid details.
	 */
	@Override
	public void onCardFormSubmit() {
		if (mCardForm.isValid()) {
			mCHAddress1.requestFocus();
		}
		else {
			mCardForm.validate();
			NotificationUtils.showCustomToast(ApplicationClass.getInstance().getApplicationContext(), getApplicationContext(), "Invalid Details , Please fill valid details and try again");
		}
	}

	@Override
	public void onCardTypeChanged(CardType cardType) {

	}

	@Override
	public void processDeleteCardResponse(String response) {

	}

	@Override
	public void processgetSavedCardsResponse(ArrayList<PaymentCard> savedCards) {

	}

	/**
	 * Dismisses the HUD shown before the request, shows the server's response text as a toast, and
	 * closes the screen.
	 */
	@Override
	public void processAddCardResponse(String response) {
		progressLayout.dismiss();
		NotificationUtils.showCustomToast(ApplicationClass.getInstance().getApplicationContext(), getApplicationContext(), response);
		finish();
	}

	@Override
	public void processDefaultCardResponse(String response) {

	}

	@Override
	public void processPaymentCardErrorResponse(String response) {

	}
}
