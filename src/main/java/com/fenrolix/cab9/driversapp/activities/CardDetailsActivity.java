/*
 * Shows one saved payment card, passed as JSON in the "card_details" extra, and lets the user
 * delete it or make it the default after confirming. init binds the views and creates the single
 * RetrofitPaymentCardsHandler (with this activity as its callback) and the progress HUD.
 * setUpCardData then parses the card and fills the screen. Each button opens a confirmation whose
 * confirm action shows the HUD and sends paymentCard.Id through the handler. The delete and
 * default callbacks dismiss the HUD, turn the response into a toast and close the screen.
 */
package com.fenrolix.cab9.driversapp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.libs.AwesomeDialog.AwesomeSuccessDialog;
import com.fenrolix.cab9.driversapp.libs.interfaces.Closure;
import com.fenrolix.cab9.driversapp.models.PaymentCard;
import com.fenrolix.cab9.driversapp.network.networkhandlers.RetrofitPaymentCardsHandler;
import com.fenrolix.cab9.driversapp.utils.NotificationUtils;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;

public class CardDetailsActivity extends AppCompatActivity implements RetrofitPaymentCardsHandler.viewInteract{

	TextView txtName;
	TextView txtCardNo;
	TextView txtAddress;
	TextView txtType;
	TextView txtDate;
	Button btnDefault;
	Button btnDelete;
	LinearLayout linearLayout;
	RetrofitPaymentCardsHandler paymentCardsHandler;
	KProgressHUD progressLayout;
	ImageView backArrow_img;
	PaymentCard paymentCard;
	AwesomeSuccessDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_card_details);
		// init must run first because setUpCardData writes into the views it looks up, and the
		// button actions use the handler and HUD it creates.
		init();
		setUpCardData();

		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog field is replaced on every click; the Cancel action does nothing,
				// leaving the card unchanged.
				dialog=SweetAlertUtils.getActionableAlerts(CardDetailsActivity.this, "Are you Sure?", "Your Card will be permanently deleted. You can always add again.",
						"Confirm", "Cancel", SweetAlertUtils.LightSwitch.WARN, new Closure() {
							@Override
							public void exec() {
								progressLayout.show();
								paymentCardsHandler.deleteCard(paymentCard.Id);
							}
						}, new Closure() {
							@Override
							public void exec() {

							}
						});
				dialog.show();
			}
		});


		btnDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog=SweetAlertUtils.getActionableAlerts(CardDetailsActivity.this, "Are you Sure?", "This card will be automatically chosen by default for your future Payments.You can always change card when ever you want.",
						"Confirm", "Cancel", SweetAlertUtils.LightSwitch.WARN, new Closure() {
							@Override
							public void exec() {
								progressLayout.show();
								paymentCardsHandler.makeDefaultCard(paymentCard.Id);
							}
						}, new Closure() {
							@Override
							public void exec() {
							}
						});
				dialog.show();
			}
		});
	}

	void init() {
		backArrow_img=(ImageView)findViewById(R.id.backArrow_img);
		txtName = findViewById(R.id.txt_cardName);
		txtCardNo = findViewById(R.id.txt_cardNo);
		txtAddress = findViewById(R.id.txt_address);
		txtType = findViewById(R.id.txt_cardType);
		txtDate = findViewById(R.id.txt_expiryDate);
		btnDefault = findViewById(R.id.btnDefault);
		btnDelete = findViewById(R.id.btnDelete);
		linearLayout = findViewById(R.id.backLayout);
		// One handler serves both delete and make-default requests for the life of the screen.
		paymentCardsHandler = new RetrofitPaymentCardsHandler(this);
		progressLayout = SweetAlertUtils.showProgressWheel(this, false);
	}

	void setUpCardData() {
		try {
			// If the extra is missing, Gson returns null and the next line throws; that and any
			// bad JSON are caught below, leaving whatever fields were already filled.
			paymentCard = new Gson().fromJson(getIntent().getStringExtra("card_details"), PaymentCard.class);
			txtName.setText(paymentCard.BillingName);
			txtCardNo.setText(paymentCard.CardNumber);
			txtAddress.setText(paymentCard.BillingAddress);
			// A null or empty type is shown as "Unknown".
			if (paymentCard.Type == null || paymentCard.Type.isEmpty()) {
				txtType.setText("Unknown");
			} else {
				txtType.setText(paymentCard.Type);
			}
			// Month and year are joined as given, e.g. 3 and 27 show "3/27"; no zero padding is
			// added.
			txtDate.setText(paymentCard.ExpirationMonth+"/"+paymentCard.ExpirationYear);
			// A card that is already the default gets a dimmed (40% alpha) disabled button, so it
			// cannot be made default again.
			if (paymentCard.DefaultCard) {
				btnDefault.setAlpha(0.4f);
				btnDefault.setEnabled(false);
			} else {
				btnDefault.setAlpha(1.0f);
				btnDefault.setEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * "Error" is checked before "Failure", so a response containing both gets the delete-failed
	 * message; any other text is shown as-is, and the screen closes in every case.
	 */
	@Override
	public void processDeleteCardResponse(String response) {
		progressLayout.dismiss();
		if (response.contains("Error")){
			NotificationUtils.showCustomToast(ApplicationClass.getInstance().getApplicationContext(), getApplicationContext(), "Unable to delete the card.. please try again");
		}
		else if(response.contains("Failure")){
			NotificationUtils.showCustomToast(ApplicationClass.getInstance().getApplicationContext(),getApplicationContext(),"Something went wrong.. please try again");
		}
		else {
			NotificationUtils.showCustomToast(ApplicationClass.getInstance().getApplicationContext(),getApplicationContext(),response);
		}
		finish();
	}

	@Override
	public void processgetSavedCardsResponse(ArrayList<PaymentCard> savedCards) {

	}

	@Override
	public void processAddCardResponse(String response) {

	}

	/**
	 * Uses the same order of checks as the delete callback: "Error", then "Failure", then the raw
	 * response. It closes the screen so the card list can be reloaded elsewhere.
	 */
	@Override
	public void processDefaultCardResponse(String response) {

		progressLayout.dismiss();
		if (response.contains("Error")){
			NotificationUtils.showCustomToast(ApplicationClass.getInstance().getApplicationContext(), getApplicationContext(), "Unable to make the card default.. please try again");
		}
		else if(response.contains("Failure")){
			NotificationUtils.showCustomToast(ApplicationClass.getInstance().getApplicationContext(),getApplicationContext(),"Something went wrong.. please try again");
		}
		else {
			NotificationUtils.showCustomToast(ApplicationClass.getInstance().getApplicationContext(),getApplicationContext(),response);
		}
		finish();
	}

	@Override
	public void processPaymentCardErrorResponse(String response) {

	}
}
